/*
 * Exposes two HTTP endpoints for catalog backup and restore, each gated by a session check against
 * a local service before any work is done. The catalog endpoint reads and parses the raw request
 * body, then dispatches on the mode. The restorefromjob mode checks the other session header
 * against a diagnostics URL and hands the parsed map to the injected service. Every other mode
 * first posts the session id to a validation URL. The restore-point endpoint lists backup
 * directories under a given path, newest first, and returns the fields parsed from their names as
 * JSON inside a CommandOutput. Session failures surface as SessionDoesNotExistsException, which
 * the exception handler turns into a 401.
 */
package com.seldevel.ecx.catalogmanager.controller;

import com.seldevel.ecx.catalogmanager.controller.exception.ProcessException;
import com.seldevel.ecx.catalogmanager.controller.exception.SessionDoesNotExistsException;
import com.seldevel.ecx.catalogmanager.domain.CatalogManagerServiceImpl;
import com.seldevel.ecx.catalogmanager.domain.SessionStatus;
import com.seldevel.ecx.catalogmanager.type.CommandOutput;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.messaging.handler.annotation.SendTo;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.client.RestTemplate;

@RestController
public class CatalogManagerController {

	private static final Logger logger = LoggerFactory.getLogger(CatalogManagerController.class);
	/**
	 * Matches backup directory names such as catalog-10.1.5-2043-1573849201-backup; splitting that
	 * name on hyphens gives the version at index 1, the build at 2 and the restore point of ten or
	 * more digits at 3.
	 */
	Pattern pattern=Pattern.compile("\\S+-\\d+.\\d+.\\d+-\\d+-\\d{10,}+-backup");

	@Autowired
	private CatalogManagerServiceImpl catalogManagerServiceImpl;

	@CrossOrigin
	@PostMapping("/api/catalog")
	@SendTo("/topic/catalogmanagerprogress")
	public HashMap<String, CommandOutput> manageCatalog(HttpServletRequest request,
			@RequestParam(value = "cmode", required = true) String cmode,
			@RequestParam(value = "ctarget", required = true) String ctarget,
			@RequestParam(value = "remotehost", required = true) String cremotehost,
			@RequestParam(value = "excludeFACatalog", required = false) boolean excludeFACatalog,
			@RequestHeader(value="X-Endeavour-SessionId",required = false) String sppSessionId,
			@RequestHeader(value = "x-ac-sessionid", required = false) String sessionId)
			throws Exception {
		// The body is read and parsed before any branch, but the parsed map is used only by the
		// restorefromjob path; a body that is empty or not a JSON object yields an empty map.
		String stringRequest = processHttpServletRequest(request);
		Map<?, ?> input = getRequestAsMap(stringRequest);
		logger.info("cloud request : " + stringRequest);

		// Skip central session check for a remotehost restore; validate the session against SPP instead.
		if("restorefromjob".equals(cmode)){
			// Throws SessionDoesNotExistsException, answered as 401, unless the diagnostics call
			// carrying this header returns 200.
			assertSppSessionIdValid(sppSessionId);
			logger.info("running restoreFromJob");
			return catalogManagerServiceImpl.restoreFromJob(input, ctarget, cremotehost);
		}
		else if (!isValidSessionId(sessionId)) {
			throw new SessionDoesNotExistsException("SessionId Timeout", "1");
		} else {
			logger.info("manageCatalog: Executing " + cmode);
			if (cmode.equals("backup")) {
				return catalogManagerServiceImpl.backupCatalog(ctarget, excludeFACatalog,sessionId);
			} else if (cmode.equals("restore")) {
				return catalogManagerServiceImpl.restoreCatalog(ctarget);
			}else if(cmode.equals("backupdryrun")){
		    	return catalogManagerServiceImpl.backupDryrun(ctarget);
		    }
		    else if(cmode.equals("restoredryrun")){
		    	return catalogManagerServiceImpl.restoreDryrun(ctarget);
		    }
			else {
				// An unrecognised mode is not treated as an error: it returns an empty map without
				// running any command.
				return new HashMap<String, CommandOutput>();
			}
		}
	}	
	
	/**
	 * Returns a map with the single key commandoutput. It holds error code 0 and a JSON
	 * restorepoints array when the location is an existing directory, or code 2 with an error text
	 * otherwise. An empty location throws ProcessException instead, which the handler turns into a
	 * 500.
	 */
	@CrossOrigin
	@GetMapping("/api/getrestorepoints")
	public HashMap<String, CommandOutput> getRestorePoints(
			@RequestParam(value = "backuplocation", required = true) String backupLocation,
			@RequestHeader(value = "x-ac-sessionid", required = true) String sessionId){
	
		HashMap<String, CommandOutput> returnMap = new HashMap<String, CommandOutput>();
    	if (!isValidSessionId(sessionId)) {
			throw new SessionDoesNotExistsException("SessionId Timeout", "1");
		}
    	else{
    		if((backupLocation.isEmpty())){
    			throw new ProcessException("Empty Backup Location Specified", null);
    		}
    		else{
    			File directory=new File(backupLocation);
    			CommandOutput commandOutput=new CommandOutput();	
    			JSONObject jObj=new JSONObject();
    			JSONArray jArray=new JSONArray();
    			if(directory.exists() && directory.isDirectory()){
    				File[] listOfFiles=directory.listFiles();
    				
    				// Newest first
    				Arrays.sort(listOfFiles, new Comparator<File>(){
    					
    				    @Override
    				    public int compare(File f1, File f2)
    				    {
    				        // Sorts by last-modified time, descending, because f2 is compared to
    				        // f1: a file stamped 2000 ms sorts before one stamped 1000 ms.
    				        return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
    				    } });

    				for(File file:listOfFiles){
    					Matcher m=pattern.matcher(file.getName());
    					// Plain files and directories whose names do not match the pattern are
    					// skipped, so the array can be empty while the error code is still 0.
    					if((file.isDirectory()) && m.matches()){
    						JSONObject jSubObj=new JSONObject();
    						String[] restorePoint=file.getName().split("-");
    						jSubObj.put("restorepoint", restorePoint[3]);
    						jSubObj.put("productversion", restorePoint[1]);
    						jSubObj.put("buildnumber", restorePoint[2]);
    						// sizeOfDirectory sums file sizes recursively, so this walks the whole
    						// backup tree of every listed restore point.
    						jSubObj.put("size", FileUtils.sizeOfDirectory(file));
    						jSubObj.put("absolutepath", file.getAbsolutePath());
    						jArray.put(jSubObj);
    					}
    				}	
    				jObj.put("restorepoints", jArray);
    				commandOutput.setErrorCode("0");
    				commandOutput.setCommandOutput(jObj.toString());
    			}
    			else{
    				commandOutput.setErrorCode("2");
    				commandOutput.setCommandErrorOutput("Invalid backup location");	
    			}
				returnMap.put("commandoutput",commandOutput);
    		}
    	}
    	return returnMap;
	}
	

	/**
	 * A failed call comes back from getWithSession as null, which assertHttpStatusOK rejects the
	 * same way as a non-200 status.
	 */
	private static void assertSppSessionIdValid(String sessionId){
		assertHttpStatusOK(getWithSession(sessionId, "http://localhost:8082/api/endeavour/sysdiag", HttpStatus.OK));
		logger.info("assertSppSessionIdValid: session id is SPP valid.");

	}

	private static void assertHttpStatusOK(ResponseEntity<?> response){
		if( response == null || !response.getStatusCode().equals(HttpStatus.OK) ){
			throw new SessionDoesNotExistsException("Invalid SessionId", "1");
		}
	}

	/**
	 * Sends a GET with the session id in the request header and returns the response, or null when
	 * the call throws; by default RestTemplate throws on 4xx and 5xx replies, so those also come
	 * back as null.
	 */
	private static ResponseEntity<String> getWithSession(String sessionId, String url, HttpStatus expect) {

		ResponseEntity<String> retVal = null;
		RestTemplate restTemplate = new RestTemplate();
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_JSON);
		headers.setAccept(Collections.singletonList(MediaType.APPLICATION_JSON));
		headers.set("X-Endeavour-SessionId", sessionId);

		HttpEntity<?> request = new HttpEntity<Object>(headers);

		try
		{
			retVal = restTemplate.exchange(url, HttpMethod.GET, request, String.class);
		}
		catch (Exception e)
		{
			logger.info("getWithSession: SessionId validation exception: "+e.getMessage());
		}
		return retVal;
	}

	/**
	 * Posts the id as the form field acsessionid and reports the validSession flag from the reply.
	 * Connection errors, error statuses and a missing body all throw inside the try and are only
	 * logged, which leaves the result false.
	 */
	private static boolean isValidSessionId(String sessionId)
	{
		String sessionIdValidateUrl = "http://localhost:8092/api/validatesession";
		boolean sessionIdValid = false;

		RestTemplate restTemplate = new RestTemplate();

		// Request Headers
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
		MultiValueMap<String, String> map = new LinkedMultiValueMap<String, String>();

		// Params
		map.add("acsessionid", sessionId);

		HttpEntity<MultiValueMap<String, String>> requestEntity = new HttpEntity<MultiValueMap<String, String>>(map, headers);

		try {
			ResponseEntity<SessionStatus> response = restTemplate.exchange(sessionIdValidateUrl, HttpMethod.POST, requestEntity, SessionStatus.class);
			SessionStatus sessionStatus = response.getBody();

			if ( sessionStatus.getValidSession() ){
				logger.info("isValidSessionId: Valid sessionId");
				sessionIdValid = true;
			}else {	
				logger.info("isValidSessionId: Invalid sessionId");
			}
		}
		catch (Exception e) {
			logger.info("isValidSessionId: SessionId validation exception: "+e.getMessage());
		}
		return sessionIdValid;
	}
	

	/**
	 * Copies the request body into a string in 128-character chunks until the reader reports end
	 * of stream; an IOException is printed and whatever was read so far is returned.
	 */
	public String processHttpServletRequest(HttpServletRequest request) {
		StringBuilder stringBuilder = new StringBuilder();
		BufferedReader bufferedReader = null;
		try {
			InputStream inputStream = request.getInputStream();
			if (inputStream != null) {
				bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
				char[] charBuffer = new char[128];
				int bytesRead = -1;
				while ((bytesRead = bufferedReader.read(charBuffer)) > 0) {
					stringBuilder.append(charBuffer, 0, bytesRead);
				}
			} else {
				stringBuilder.append("");
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// Closing the reader also closes the request input stream it wraps.
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		return stringBuilder.toString();
	}

@SuppressWarnings("unchecked")
private Map<?, ?> getRequestAsMap(String jsonReq)
{
Map<?, ?> result = new HashMap<Object, Object>();

try {
ObjectMapper mapper = new ObjectMapper();
result = (Map<?, ?>) mapper.readValue(jsonReq, Map.class);
} catch (Exception e) {
logger.info("Parsing of request failed: ", e);
}
return result;

}

}
