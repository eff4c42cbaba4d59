package com.seldevel.ecx.api.script.controller;

import static org.springframework.http.MediaType.APPLICATION_JSON_VALUE;

import com.seldevel.ecx.api.script.domain.ControllerProvider;
import com.seldevel.ecx.api.script.domain.Script;
import com.seldevel.ecx.api.script.resource.MetadataUpdateRequest;
import com.seldevel.ecx.api.script.resource.ScriptResource;
import com.seldevel.ecx.api.script.resource.ScriptResourceAssembler;
import com.seldevel.ecx.api.script.resource.ScriptsResource;
import com.seldevel.ecx.api.script.resource.ScriptsResourceAssembler;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.XSBInvalidParameterException;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.MultipartFile;

/**
 * Serves the script endpoints and passes each call to ControllerProvider. The assemblers build the
 * returned resources from the request and the domain objects.
 */
@Controller
public class ScriptController {

	private static final Logger logger = LoggerFactory.getLogger(ScriptController.class);

	@Autowired
	private ControllerProvider controllerProvider;
	
	@Autowired
	private ScriptResourceAssembler ScriptResourceAssembler;
	
	
	@Autowired
	private ScriptsResourceAssembler ScriptsResourceAssembler;

	@Autowired
	private SecurityHelper securityHelper;

	/**
	 * Retrieves a list of all the Scripts stored in the Script store.
	 * 
	 * @param request	- Required for getting host and port.
	 * @param filters	- See {@Link JsonFilters}
	 * @param sort		- See {@Link Sorters}
	 * @return ScriptsResource
	 */
	@RequestMapping(method = RequestMethod.GET, value="/", produces = APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<ScriptsResource> getScripts(HttpServletRequest request, @RequestParam(value="filter", required=false) JsonFilters filters, 
			@RequestParam(value="sort", required=false) Sorters sort, @RequestParam(value="embed", required=false) Embed embed, @RequestParam(required=false) Map<String, Object> requestParams){	
		// The returned locale is not used here. The call only writes it to the debug log.
		checkLangType();
		// Sort and embed are set after the options are built from the raw parameter map, so the
		// typed values are the ones the options end up holding.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);
		List<Script> Scripts = controllerProvider.getScripts();
		// The provider returns only scripts the caller may view. The filters are applied by the
		// assembler to that full list.
		ScriptsResource resource = ScriptsResourceAssembler.toResource(request, Scripts.toArray(new Script[Scripts.size()]), queryOptions, filters);
		return new ResponseEntity<ScriptsResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Retrieves a Script object for a specific Script id from the Data Protection store.
	 * 
	 * @param request	- Required for getting host and port.
	 * @param scriptId	- The id of the Script.
	 * @return ScriptResource
	 */
	@RequestMapping(method = RequestMethod.GET, value="/{scriptId}", produces = APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public HttpEntity<ScriptResource> getScript(HttpServletRequest request, @PathVariable String scriptId){
		checkLangType();
		// An unknown or non-numeric id raises ScriptDoesNotExistException, which the exception
		// handler maps to 404.
		ScriptResource resource = ScriptResourceAssembler.toResource(request, controllerProvider.getScript(scriptId));
		return new ResponseEntity<ScriptResource>(resource, HttpStatus.OK);
	}

	/**
	 * Writes the file associated with a Script id to the servlet response.
	 * 
	 * @param response	- Servlet response object.
	 * @param scriptId 	- ID of the Script to be downloaded.
	 */
	@RequestMapping(method = RequestMethod.GET, value="/{scriptId}/download", produces = APPLICATION_JSON_VALUE + ";charset=UTF-8")
	public void downloadScript(HttpServletResponse response, @PathVariable String scriptId){
		checkLangType();
		// The provider writes the headers, body and status straight to the response. Nothing is
		// returned for Spring to render.
		controllerProvider.downloadScript(scriptId, response);
	}
	
	/**
	 * Creates a Script entry in the data protection store together with
	 * the uploaded blob file.
	 * 
	 * @param request		- Required for getting host and port.
	 * @param scriptFile 	- The blob file to be saved.
	 * @return ScriptResource	- The newly saved Script
	 */
	@RequestMapping(method = RequestMethod.POST, headers=("content-type=multipart/form-data"), value="/")
	public HttpEntity<ScriptResource> createScript(HttpServletRequest request, @RequestParam(value = "type", required = true) String type, @RequestParam(value = "fileName", required = false) String fileName, 
			@RequestParam(value = "comment", required = false) String comment, @RequestParam(value = "scriptFile", required = true) MultipartFile scriptFile, @RequestParam(value = "description", required = false) String description) {
		// Spring already rejects a request that lacks these required parameters. This check also
		// covers callers that pass null directly.
		if (scriptFile == null || type == null) {
			throw new XSBInvalidParameterException("Missing Script type or file.");
		}
		Script script = new Script();
		script.setType(type);
		script.setComment(comment);
		// An explicit fileName takes precedence over the uploaded file's original name.
		if (fileName != null) {
			script.setName(fileName);
		} else {
			script.setName(scriptFile.getOriginalFilename());
		}
		// A null description is left as is. The provider then defaults it to the name and adds a
		// suffix if it matches an existing one.
		if (description != null) {
			script.setDescription(description);
		}
		script = controllerProvider.createScript(script, scriptFile);
		ScriptResource resource = ScriptResourceAssembler.toResource(request, script);
		return new ResponseEntity<ScriptResource>(resource, HttpStatus.CREATED);
	}
	
	
	/**
	 * update a script metadata in the data protection store.
	 * 
	 * @param request		- Required for getting host and port.
	 * @param body		- The metadata to be updated
	 * @param scriptId	- The id of the Script.
	 * @return ScriptResource	- The updated Script
	 */
	@RequestMapping(method = RequestMethod.PUT, value="/{scriptId}")
	public HttpEntity<ScriptResource> updateMetadata(HttpServletRequest request, @RequestBody MetadataUpdateRequest body,  @PathVariable String scriptId) {

		// Only the description is copied from the body. If it is absent, the stored value stays.
		// The lastUpdated value read here is written back unchanged.
		Script script =controllerProvider.getScript(scriptId);
		
		if (body.getDescription() != null) {
			script.setDescription(body.getDescription());
		}
		
		// The resource is built from the local script object, not from the value updateScript
		// returns.
		controllerProvider.updateScript(script);
		ScriptResource resource = ScriptResourceAssembler.toResource(request, script);
		return new ResponseEntity<ScriptResource>(resource, HttpStatus.OK);
	}
	
	
	
	/**
	 * update a script, including metadata and file content, in the data protection store.
	 * 
	 * @param request		- Required for getting host and port.
	 * @param scriptId	- The id of the Script.
	 * @param scriptFile 	- The blob file to be saved.
	 * @return ScriptResource	- The updated Script
	 */
	@RequestMapping(method = RequestMethod.POST, headers=("content-type=multipart/form-data"), value="/{scriptId}", params="action=update")
	public HttpEntity<ScriptResource> updateScript(HttpServletRequest request, @PathVariable String scriptId, @RequestParam(value = "type", required = false) String type, @RequestParam(value = "fileName", required = false) String fileName, 
			@RequestParam(value = "comment", required = false) String comment, @RequestParam(value = "scriptFile", required = false) MultipartFile scriptFile, @RequestParam(value = "description", required = false) String description) {
		
		// Every field is optional. A null parameter keeps the stored value.
		Script script =controllerProvider.getScript(scriptId);
		
		if (type != null) {
			script.setType(type);
		}
		
		if (comment != null) {
			script.setComment(comment);
		}
		
		// Without an explicit fileName, uploading a new file renames the script after that file.
		if (fileName != null) {
			script.setName(fileName);
		} else if (scriptFile != null) {
			script.setName(scriptFile.getOriginalFilename());
		}
		
		if (description != null) {
			script.setDescription(description);
		}
		
		// The store keeps this timestamp instead of stamping its own.
		script.setLastUpdated(System.currentTimeMillis());
		
		// A null scriptFile makes this a metadata-only update, and the stored content is kept.
		controllerProvider.updateScript(script, scriptFile);
		ScriptResource resource = ScriptResourceAssembler.toResource(request, script);
		return new ResponseEntity<ScriptResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Deletes the Script with the specified id from the data protection store.
	 * 
	 * @param scriptId	- The Id of the Script to be deleted.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value="/{scriptId}", produces = APPLICATION_JSON_VALUE + ";charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteScript(@PathVariable String scriptId) {
		// Deletion is refused while anything has a USES edge to this script. That case is answered
		// with 400.
		controllerProvider.deleteScript(scriptId);
	}
	
	/**
	 * gets session language type
	 * @return
	 */
	public String checkLangType() {
		// Returns null when there is no helper or no session data, or when the lookup throws.
		String langType = null;
		
		try {
            if ((securityHelper != null) && (securityHelper.getSessionData() != null)) {            
	            langType = securityHelper.getSessionData().getUserLocale();
            }
		} catch (Exception ex) {
			// nothing to do
		}
		
		logger.debug("scriptapi: langtype="+langType);
		return langType;
	}
	
	/**
	 * @return securityHelper
	 */
    public SecurityHelper getSecurityHelper() {
        return securityHelper;
    }
    
    /**
     * Answers OPTIONS requests with the allowed methods.
     * 
     * @return - Allow - HEADER response
     */

    @RequestMapping(value="/**", method = RequestMethod.OPTIONS, produces = APPLICATION_JSON_VALUE + ";charset=UTF-8")
    public HttpEntity handleOptionsRequest() {

        HttpHeaders headers = new HttpHeaders();
        // Every path under this controller gets the same fixed Allow list.
        headers.add("Allow", "GET, HEAD, POST, PUT, DELETE, OPTIONS");

        return new ResponseEntity<>(headers, HttpStatus.OK);

    } 
	
	/**
	 * @param securityHelper
	 */
	public void setSecurityHelper(SecurityHelper securityHelper) {
		this.securityHelper = securityHelper;
	}
   
}
