/*
 * Error handler for a RestTemplate; hasError answers false for every response.
 */
package com.seldevel.ecx.purestorageprovider.impl;

import com.syncsort.dp.xsb.commons.XSBException;

import java.io.IOException;

import org.apache.commons.compress.utils.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.ResponseErrorHandler;

public class PureStorageRestTemplateErrorHandler implements ResponseErrorHandler {
    private static final Logger logger = LoggerFactory.getLogger(PureStorageRestTemplateErrorHandler.class);

	@Override
	public boolean hasError(ClientHttpResponse response) throws IOException {
		return false;
	}

	/**
	 * Reads the whole body as text in the platform default charset and throws it as an
	 * XSBException.
	 */
	@Override
	public void handleError(ClientHttpResponse response) throws IOException {
		byte[] bytes = IOUtils.toByteArray(response.getBody());
		String errString = new String(bytes);
		throw new XSBException(errString);
	}
}
