package com.seldevel.ecx.emcvnxprovider.impl;

import com.syncsort.dp.xsb.commons.XSBException;

import java.io.IOException;

import org.apache.commons.compress.utils.IOUtils;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

//-- Customized ResponseErrorHandler class for spring rest template.
public class EMCVNXRestTemplateErrorHandler implements ResponseErrorHandler {

    @Override
    //-- No response is reported as an error, so every response is passed back to the caller
    public boolean hasError(ClientHttpResponse response) throws IOException {
        return false;
    }

    @Override
    //-- Here we turn response returned from server into xsb_exception
    public void handleError(ClientHttpResponse response) throws IOException {
        // Because hasError always returns false, RestTemplate never calls this method by itself.
        // Callers have to check the status themselves.
        byte[] bytes = IOUtils.toByteArray(response.getBody());
        // Decoded with the platform default charset.
        String errString = new String(bytes);
        throw new XSBException(errString);
    }
}
