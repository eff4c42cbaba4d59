/*
 * Spring response error handler whose hasError reports every response as successful, so
 * RestTemplate returns non-2xx responses to the calling code. handleError reads the whole body as
 * text in the platform default charset and throws it as an XSBException.
 */
package com.seldevel.ecx.cloud.azure.impl;

import com.syncsort.dp.xsb.commons.XSBException;

import java.io.IOException;

import org.apache.commons.compress.utils.IOUtils;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

public class AzureBlobRestTemplateErrorHandler implements ResponseErrorHandler{

    // status codes are evaluated by the caller
    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        return false;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        byte[] bytes = IOUtils.toByteArray(response.getBody());
        String errString = new String( bytes );
        throw new XSBException(errString);        
    }
}
