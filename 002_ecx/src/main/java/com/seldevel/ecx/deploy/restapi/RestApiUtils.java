/*
 * Registers a REST API server's CA certificate with the server on 127.0.0.1. getRestApiCertificate
 * opens an HTTPS connection that accepts any chain and host name, only to read the certificates
 * the server presents, and returns one as PEM text. uploadCertificate posts that text with a
 * session id header and returns the href of the created resource. Both methods log failures at
 * debug level and return an empty string instead of throwing.
 */
package com.seldevel.ecx.deploy.restapi;

import com.seldevel.ecx.container.restclient.ApiClient;
import com.seldevel.ecx.container.restclient.ApiException;
import com.seldevel.ecx.container.restclient.ApiResponse;
import com.seldevel.ecx.container.restclient.Pair;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Call;

import java.lang.reflect.Type;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestApiUtils {
	private static final Logger logger = LoggerFactory.getLogger(RestApiUtils.class);
	private static final String sslProtocol = "TLSv1.2";
	
	/**
	 * Request body for the certificate upload; the three values are set once in the constructor.
	 */
	public static class CertInput {
        String name;
        String type;
        String crt;
        
        public CertInput(String n, String t, String c) {
        	name = n;
        	type = t;
        	crt = c;
        }
        public String getCrt() { return crt; }
        public String getName() { return name; }
        public String getType() { return type; }
    }
	
	// Fetches the server's certificate chain without validating it and returns the CA certificate in PEM form
	public static String getRestApiCertificate(String hostName, int portNumber) {
		String crtBegin="-----BEGIN CERTIFICATE-----\n";
		String crtEnd="\n-----END CERTIFICATE-----";
		String wholeCrt="";

		String localVarPath="spp/baas/test";
		String baseUrl="";
		// A port of 0 leaves the port out of the URL, so the HTTPS default 443 applies.
		if (portNumber == 0) {
			baseUrl="https://"+hostName+"/";
		} else {
			baseUrl="https://"+hostName+":"+portNumber+"/";	
		}
		logger.debug("BaaS Rest API Url: "+baseUrl);
		
		try {
			URL url = new URL(baseUrl+localVarPath);
			SSLContext sc = SSLContext.getInstance(sslProtocol);
			// Stores whatever chain the server sends and never rejects it; together with the
			// hostname verifier below, the handshake succeeds for any certificate.
			sc.init(null, new TrustManager[]{new X509TrustManager(){
				private X509Certificate[] accepted;
				public void checkClientTrusted(X509Certificate[] xcs, String string) throws CertificateException {
				}
				public void checkServerTrusted(X509Certificate[] xcs, String string) throws CertificateException {
					accepted = xcs;
				}
				public X509Certificate[] getAcceptedIssuers() {
					return this.accepted;
				}
			}}, null);
			HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
			connection.setSSLSocketFactory(sc.getSocketFactory());
			connection.setHostnameVerifier(new HostnameVerifier() {
				public boolean verify(String string,SSLSession ssls) {
					return true;
				}
			});
			// Called only to force the handshake; the response code itself is ignored, so even an
			// error page still yields the certificates.
			connection.getResponseCode();
			Certificate[] certificates = connection.getServerCertificates();
			for (int i=0;i<certificates.length;i++) {
				Certificate certificate = certificates[i];
				if (certificate instanceof X509Certificate) {
					try {
						X509Certificate x509Certificate = (X509Certificate) certificate;
						// An expired or not-yet-valid certificate throws here and is skipped by
						// the inner catch.
						x509Certificate.checkValidity();
						boolean[] keyUsage = x509Certificate.getKeyUsage();
						// keyCertSign usage marks a CA certificate
						if (keyUsage[5]) {
							// The DER bytes become one unbroken Base64 line between the PEM
							// markers.
							String certBase64 = Base64.getEncoder().encodeToString(x509Certificate.getEncoded());
							wholeCrt=crtBegin+certBase64+crtEnd;
							logger.debug("Found CA Certificate.");
						} else {
							logger.debug("Did not find a CA certificate.");
						}
					} catch (Exception e) {
						logger.debug("Exception Caught: "+e.getMessage());
					}
				} 
			}
			connection.disconnect();	
		} catch (Exception e) {		
			logger.debug("Exception Caught: "+e.getMessage());
		}
		
		return wholeCrt;
	}
	
	/**
	 * Posts even when no CA was found, in which case crt is the empty string.
	 */
	public static String uploadCertificate(String sessionId, String hostName, int portNumber) {
		String type="sp";
		String name="restapi_ca.crt";
		String sppSrvUrl="https://127.0.0.1";
		String srvRestUrl="/api/security/certificate?validate=true";
		String url="";

		
		String crt=getRestApiCertificate(hostName, portNumber);
		
		CertInput certInput = new CertInput(name, type, crt);
		
		try {
			ApiClient api = new ApiClient();
			api.setBasePath(sppSrvUrl);
			api.setVerifyingSsl(false,false);
									
			Map<String, String> headerParams = new HashMap<String, String>();
			headerParams.put("X-Endeavour-Sessionid", sessionId);
		 
			List<Pair> localVarQueryParams = new ArrayList<Pair>();
			String[] authNames = new String[] {  };
			// No auth names are passed; the session id header is the only credential sent.
			Call call = api.buildCall(srvRestUrl, "POST", localVarQueryParams, null, certInput, headerParams, null, authNames, null);
			Type localVarReturnType = new TypeToken<String>(){}.getType();
						
			try {
            	ApiResponse<String> ret = api.execute(call, localVarReturnType,null);
            	logger.debug("Status Code: "+ret.getStatusCode());
            	logger.debug(ret.getData());
            	
            	// The href is read before the status check, so a non-201 reply that still has
            	// links.self.href returns a URL; a body without it throws, falls to the outer
            	// catch and leaves url empty.
            	JsonObject jsonObject = new JsonParser().parse(ret.getData()).getAsJsonObject();
				url = jsonObject.get("links").getAsJsonObject().get("self").getAsJsonObject().get("href").getAsString();
            	if (ret.getStatusCode() != 201) {
            		logger.debug("Did not upload certificate. statuscode: " + ret.getStatusCode());
            	}
    		} catch (ApiException e) {
    			logger.debug("Caught ApiException: "+ e);
    			logger.debug(e.getResponseBody());
    			logger.debug(e.getMessage());
    		}	
		} catch (Exception e) {
			logger.debug("Exception Caught: "+ e);
		}		
		return url;
	}
}
