/*
 * Calls platform REST endpoints with a short-lived login session. Each method logs in, sends a
 * request that carries the session id in its headers, and deletes the session in a finally block,
 * even when the request throws. Before parsing, each href's https scheme is rewritten to http
 * through HttpUtil. The two GET methods log in as the caller's user and return the response body
 * as a typed object. executePostCommand logs in as the native admin instead and returns the raw
 * response map.
 */
package com.seldevel.ecx.serviceprovider.recovery.catalog;

import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class RestApiUtils {
    
     
    @Autowired
    private AuthService authService;
    
    public static final String RESTORE_URL = "http://localhost:8093/api/catalog?cmode=restorefromjob&ctarget={0}&remotehost={1}";
    
    public StorageSnapshotObject getRecoveryPoint(String href,UserContext userContext){
	
      
      // The login sits outside the try, so a failed login leaves no session to delete.
      SessionIdentifier sessionId = this.authService.loginAsUser(userContext);
      try{
  	HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
  	URI uri = getUriFromUriString(HttpUtil.replaceHttpsWithHttp(href)) ;
  	
  	// Jackson maps the response body onto StorageSnapshotObject; the body may be null if the
  	// response has none.
  	ResponseEntity<StorageSnapshotObject> response = 
  		new CustomRestTemplate().exchange(uri,HttpMethod.GET,request,  StorageSnapshotObject.class);   	
  	  StorageSnapshotObject snapshotObj = response.getBody();
  	  
  	  return snapshotObj;
      }finally{
	  this.authService.deleteSession(sessionId);
      }
    }
    
/**
 * Does the same as getRecoveryPoint, but deserializes the body into S3ObjectInfo.
 */
public S3ObjectInfo getS3RecoveryPoint(String href,UserContext userContext){
	
      
      SessionIdentifier sessionId = this.authService.loginAsUser(userContext);
      try{
  	HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
  	URI uri = getUriFromUriString(HttpUtil.replaceHttpsWithHttp(href)) ;
  	
  	ResponseEntity<S3ObjectInfo> response = 
  		new CustomRestTemplate().exchange(uri,HttpMethod.GET,request,  S3ObjectInfo.class);   	
  	  S3ObjectInfo snapshotObj = response.getBody();
  	  
  	  return snapshotObj;
      }finally{
	  this.authService.deleteSession(sessionId);
      }
    }

	/**
	 * URLCreationFailedException is thrown without a throws clause, so callers receive an
	 * unchecked exception for a malformed URI.
	 */
	private URI getUriFromUriString(String uriString){
	URI uri = null;
	    try {
		uri = new URI(uriString);
	    } catch (URISyntaxException e) {
		throw new URLCreationFailedException("URL creation failed", e);
	    }
	
	    return uri;
	}
	
	public Map executePostCommand(String hRef,Map requestBody){
	      
	  // Uses the native admin session, not a caller user, so the POST runs with that account's
	  // rights.
	  SessionIdentifier sessionId = this.authService.loginAsNativeAdminUser();

	  
	  try{
	      HttpEntity<Map> request = HttpUtil.getHttpRequestWithHeaders(requestBody, sessionId.getID());
	      hRef = HttpUtil.replaceHttpsWithHttp(hRef);
	      URI uri = getUriFromUriString(hRef) ;
	       	
	      ResponseEntity<Map> response = 
		      new CustomRestTemplate().exchange(uri,HttpMethod.POST,request, Map.class);   	
	      return response.getBody();
	    }finally{ 

		this.authService.deleteSession(sessionId);
	    }
	  

	  
	}

}
