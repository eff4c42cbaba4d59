/*
 * Declares one way to obtain an SSLContext; building it may fail with NoSuchAlgorithmException or
 * KeyManagementException.
 */
package com.seldevel.ecx.websocket.client.security;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

public interface SslConfigurer {
	
	SSLContext certificateIgnoringContext() throws NoSuchAlgorithmException, KeyManagementException;

}
