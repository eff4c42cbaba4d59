/*
 * Spring ResponseErrorHandler that never flags a response as an error, so RestTemplate passes
 * error statuses back like any other response.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware.cis;

import com.syncsort.dp.xsb.commons.XSBException;

import java.io.IOException;

import org.apache.commons.compress.utils.IOUtils;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

public class VmwareRestTemplateErrorHandler implements ResponseErrorHandler {

	@Override
	public boolean hasError(ClientHttpResponse resp) throws IOException {
		// RestTemplate calls handleError only when this returns true, so handleError is not
		// reached through it.
		return false;
		
	}

	@Override
	public void handleError(ClientHttpResponse httpResponse) throws IOException {
		
		
		// Reads the whole body with the platform default charset and throws it as the XSBException
		// message.
		byte[] bytes = IOUtils.toByteArray(httpResponse.getBody());
		String errString = new String(bytes);
		throw new XSBException(errString);
		
	}


}
