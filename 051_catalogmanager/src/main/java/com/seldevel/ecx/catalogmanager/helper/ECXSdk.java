/*
 * Sends an HTTP request with Apache HttpClient and returns the response body parsed as a JSON
 * object. processRESTRequest calls a private chain that builds a client for this one call, runs
 * the request, reads the body into a string, rejects status codes of 300 or above, and passes the
 * text to the json-simple parser. The client and the response are closed whether a result is
 * returned or an exception is thrown.
 */
package com.seldevel.ecx.catalogmanager.helper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ECXSdk {
	private static final Logger logger = LoggerFactory.getLogger(ECXSdk.class);
	private boolean production = true;
	private static final String ACCEPTHEADER = "application/json";
	public ECXSdk(){
	}

	public JSONObject processRESTRequest(HttpUriRequest request,String jsonPropertyOfInterest) {
		try {
			return _processRESTRequest(request,jsonPropertyOfInterest);
		} catch (Exception e) {
			// Every failure is wrapped once more, including the RuntimeException thrown for an
			// error status, so a caller may get a RuntimeException whose cause is itself a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}

	private JSONObject _processRESTRequest(HttpUriRequest request,String jsonPropertyOfInterest) throws Exception {
		CloseableHttpClient client;
		
		if (production){
			client = HttpClients.createDefault();
		}else{
			// use the TrustSelfSignedStrategy to allow Self Signed Certificates
			SSLContextBuilder builder = new SSLContextBuilder();
			builder.loadTrustMaterial(null, new TrustSelfSignedStrategy());
			
			// hostname verification is disabled outside production
			SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(builder.build(),
					SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
			
			client = HttpClients.custom()
				        .setSSLSocketFactory(sslsf)
				        .build();		}

		// Try-with-resources closes the response before the finally block closes the client, and
		// by then the body has already been read into a string.
		try(CloseableHttpResponse response = client.execute(request);){
			return processRESTResponse(response,jsonPropertyOfInterest);
		}finally{
			client.close();
		}
	}
		
	private JSONObject processRESTResponse(CloseableHttpResponse httpResponse,String jsonPropertyOfInterest) {
		HttpEntity entity = httpResponse.getEntity();
		int code = httpResponse.getStatusLine().getStatusCode();
		String json = null;
		if (null != entity) {
			try(InputStream instream = entity.getContent();) {
				json = convertStreamToString(instream);
				// The status is checked only after the body is read, so the server's error text
				// becomes the exception message; for example, a 404 with body {"error":"x"} throws
				// with that text, while any code below 300 goes on to parsing.
				if (code >= HttpStatus.SC_MULTIPLE_CHOICES){
					throw new RuntimeException(new Exception(json));
				}
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		}
		return parseJSONStreamForPropertyOfInterest(jsonPropertyOfInterest,json);
	}

	private String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		String line = null;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));) {
			while ((line = reader.readLine()) != null) {
				// Each line gets a trailing newline, so the text always ends with one, which JSON
				// treats as whitespace.
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	private JSONObject parseJSONStreamForPropertyOfInterest(String jsonPropertyOfInterest,String jsonRestResponse) {
		JSONParser parser = new JSONParser();
		try {
			// The cast assumes the top-level value is an object, so a body that parses to an array
			// throws ClassCastException, which processRESTRequest also wraps.
			JSONObject data = (JSONObject) parser.parse(jsonRestResponse);
			return data;
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}
	
}
