/*
 * HttpClient that fetches an endpoint through a RestTemplate with a fixed session id and language,
 * reads the whole response body into a byte array, and writes it to the destination file. Write
 * failures become FailedToPersistResponseException, which keeps a destination that cannot be
 * opened apart from other I/O errors.
 */
package com.seldevel.ecx.log.collect.step.collector.http.any;

import com.seldevel.ecx.log.collect.step.collector.http.HttpClient;
import com.seldevel.ecx.log.collect.step.collector.http.client.Endpoint;
import com.seldevel.ecx.log.collect.step.collector.http.client.EndpointConnection;
import com.seldevel.ecx.log.collect.step.collector.http.client.FailedToPersistResponseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.springframework.web.client.RestTemplate;

class AnyDataHttpClient implements HttpClient {

	private final RestTemplate template;
	private final String sessionId;
	private final String language;
	
	public AnyDataHttpClient(RestTemplate template, String sessionId, String language) {
		this.template = template;
		this.sessionId = sessionId;
		this.language = language;
	}

	@Override
	public void downloadTo(Endpoint endpoint, File destination) {
		// A new connection is made for each download, carrying this client's session id and
		// language.
		EndpointConnection connection = new EndpointConnection(template, endpoint, sessionId, language);

		byte[] data = connection.getResponseBody(byte[].class);
		persist(destination, data);
	}

	private void persist(File destination, byte[] data) {
		// The whole body is held in memory and written in one call; try-with-resources closes the
		// stream whether the write succeeds or fails.
		try (FileOutputStream os = new FileOutputStream(destination)) {
			os.write(data);
		} catch (FileNotFoundException fne) {
			throw new FailedToPersistResponseException("Destination file cannot be found: " + destination.getAbsolutePath(), fne);
		} catch (IOException e) {
			throw new FailedToPersistResponseException("Failed to write response to destination: " + destination.getAbsolutePath(), e);
		}
	}
}
