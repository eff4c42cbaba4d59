/*
 * Exposes a REST API for script servers: listing, registering, reading, updating and deleting
 * them, plus an asynchronous connection test. Most storage, permission and lookup work is
 * delegated to the injected registrar, and resource assemblers turn domain objects into response
 * bodies. A test is started by POST with action=test, which registers a job under a random id with
 * the observer service. The client then polls the returned href, which is served by getTestStatus
 * using that id. The GET handlers first call checkLangType, which only reads and logs the session
 * locale.
 */
package com.seldevel.ecx.api.scriptserver.controller;

import com.seldevel.ecx.api.scriptserver.domain.ScriptServer;
import com.seldevel.ecx.api.scriptserver.domain.ScriptServerRegistar;
import com.seldevel.ecx.api.scriptserver.resource.ScriptServerResource;
import com.seldevel.ecx.api.scriptserver.resource.ScriptServerResourceAssembler;
import com.seldevel.ecx.api.scriptserver.resource.ScriptServersResource;
import com.seldevel.ecx.api.scriptserver.resource.ScriptServersResourceAssembler;
import com.seldevel.ecx.api.scriptserver.type.ScriptServerCreateParams;
import com.seldevel.ecx.api.scriptserver.type.ScriptServerTestParams;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.testvalidate.observer.TestValidateObserverService;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureStatusHref;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureTypes;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.translation.locale.Locales;
import com.syncsort.dp.xsb.resourceprovider.misc.OsKey;
import com.syncsort.dp.xsb.resourceprovider.misc.OsUser;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class ScriptServerController
{
    /**
     * Used only by checkLangType for a debug line about the session.
     */
    private static final Logger logger = LoggerFactory.getLogger(ScriptServerController.class);

    @Autowired
    private ScriptServersResourceAssembler scriptServersResourceAssembler;
    @Autowired
    private ScriptServerResourceAssembler scriptServerResourceAssembler;
    @Autowired
    private ScriptServerRegistar scriptServerRegistar;
    @Autowired
    private TestValidateObserverService testValidateObserver;
    @Autowired
    private SecurityHelper securityHelper;
    
    /**
     * The filter, sort and embed strings become typed objects through the property editors
     * registered in ScriptServerControllerValidator. requestParams also receives every query
     * parameter, including those three.
     */
    @RequestMapping(method = RequestMethod.GET, value={"/"}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ScriptServersResource> getScriptServers(HttpServletRequest request, @RequestParam(value="filter", required=false) Filters filters, @RequestParam(value="sort", required=false) Sorters sorters, @RequestParam(value="embed", required=false) Embed embed, @RequestParam(required=false) Map<String, Object> requestParams)
    {
        checkLangType(); 

        // The options are not used to query the registrar; they go to the assembler together with
        // the full list from listAll.
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

        List<ScriptServer> scriptServers = scriptServerRegistar.listAll();
        ScriptServersResource resource = scriptServersResourceAssembler.toResource(scriptServers, queryOptions);

        return new ResponseEntity(resource, HttpStatus.OK);
    }    

    /**
     * Script Server registration 
     */
    @RequestMapping(method = RequestMethod.POST, value={"/"}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ScriptServerResource> registerScriptServer(@RequestBody @Valid ScriptServerCreateParams params)
    {
         // The Location header built below uses the id on the server returned by create, not any
         // id sent in the request.
         ScriptServer server = scriptServerRegistar.create(params);
         
         HttpHeaders headers = new HttpHeaders();
         // This yields the controller base path plus the new id, the same URI that getScriptServer
         // serves.
         headers.setLocation(WebMvcLinkBuilder.linkTo(ScriptServerController.class).slash(server.getId()).toUri());
         ScriptServerResource resource = scriptServerResourceAssembler.toResource(server);
         // Returns 201 with both the Location header and the assembled resource as the body.
         return new ResponseEntity(resource, headers, HttpStatus.CREATED);
    }

    /**
     * Script Server Details api
     */
    @RequestMapping(method = RequestMethod.GET, value={"/{scriptServerId}"}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ScriptServerResource> getScriptServer(HttpServletRequest request, @PathVariable String scriptServerId)
    {
        checkLangType(); 

        ScriptServer scriptServer = scriptServerRegistar.read(scriptServerId);
        ScriptServerResource resource = scriptServerResourceAssembler.toResource(scriptServer);
        return new ResponseEntity(resource, HttpStatus.OK);
    }   

    /**
     * The action=test parameter is what separates this mapping from a plain POST to the same path.
     * The session id header is required, so requests without it fail binding before this method
     * runs.
     */
    @RequestMapping(method = RequestMethod.POST, value={"/{scriptServerId}"}, params={"action=test"}, produces={"application/json;charset=UTF-8"})
    public ResponseEntity<TestAndConfigureStatusHref> testScriptServer(@RequestHeader("X-Endeavour-Sessionid") String sessionId, @RequestBody @Valid ScriptServerTestParams scriptServerTestParams, @PathVariable String scriptServerId, Locale locale)
    {
        // The permission check comes before the read, so a caller without read access is rejected
        // before any server data is loaded.
        scriptServerRegistar.verifyReadPermission(scriptServerId);
        
        ScriptServer existingServer = scriptServerRegistar.read(scriptServerId);
        
        // The random id keys the job in the observer service and is later passed back as
        // validateId in getTestStatus.
        String id = UUID.randomUUID().toString();
        TestAndConfigureParams tcp = new TestAndConfigureParams();
        tcp.setTypeOfTest(TestAndConfigureTypes.SCRIPT); 
        
        // Only name, id, host address, OS type, key flag, op properties and one credential
        // reference are copied into this server object. No other field of the stored server
        // reaches the test.
        ScriptServer scriptServer = new ScriptServer();
        scriptServer.setName(existingServer.getName());
        scriptServer.setId(existingServer.getId());
        scriptServer.setHostAddress(existingServer.getHostAddress());
        scriptServer.setOsType(existingServer.getOsType());
        

        // A null flag counts as false, so a server that never set it is tested with its OS user
        // rather than its key.
        boolean useKeyAuthentication = existingServer.getUseKeyAuthentication() == null ? false :  existingServer.getUseKeyAuthentication().booleanValue();
        scriptServer.setUseKeyAuthentication(useKeyAuthentication);
        scriptServer.setOpProperties(existingServer.getOpProperties());
        
    	// Only one credential kind is copied, chosen by the flag. If the chosen reference is null,
    	// no host identity URL is set on the test params.
    	if (useKeyAuthentication)
    	{
    		OsKey oskey = existingServer.getOskey();    		
    		if (oskey != null)
    		{
    			// The copy carries only the key's href and username. The href also becomes the
    			// identity URL used by the test.
    			OsKey ok = new OsKey();
    			ok.setHref(oskey.getHref());
    			ok.setUsername(oskey.getUsername());
    			scriptServer.setOskey(ok);
    			tcp.setHostUserIdentityUrl(ok.getHref()); 
    		}
    	}
    	else
    	{
    		OsUser osuser = existingServer.getOsuser();
    		if (osuser != null)
    		{
    			// For password-style users only the href is copied, and it becomes the identity
    			// URL.
    			OsUser ou = new OsUser();
    			ou.setHref(osuser.getHref());
    			scriptServer.setOsuser(ou);
    			tcp.setHostUserIdentityUrl(ou.getHref());
    		}
    	}
        
        // The trimmed server object is converted into the app-server form that
        // TestAndConfigureParams carries to the test.
        tcp.setAppServer(tcp.convertToAppServerObj(scriptServer));
        tcp.setSessionId(sessionId);
        // The request locale is stored in formatted form so that test results can be translated
        // for this caller.
        tcp.setTranslationLocale(Locales.format(locale));
        
        // Registering hands the job to the observer service. This method returns immediately and
        // does not wait for the test to finish.
        testValidateObserver.register(id, tcp);

        // For example, server 42 and job id abc produce a link ending in /42/test/abc, which
        // matches the getTestStatus mapping.
        return new ResponseEntity<TestAndConfigureStatusHref>(new TestAndConfigureStatusHref(WebMvcLinkBuilder.linkTo(ScriptServerController.class).slash(scriptServerId).slash("test").slash(id).toString()), HttpStatus.OK);
    }

    @RequestMapping(method = RequestMethod.GET, value={"/{scriptServerId}/test/{validateId}"}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<TestAndConfigureResults> getTestStatus(@PathVariable String scriptServerId, @PathVariable String validateId)
    {
        checkLangType();
        // Permission is checked against the path's server id. The validateId itself is looked up
        // directly in the observer, without any tie to that server.
        scriptServerRegistar.verifyReadPermission(scriptServerId);
        return new ResponseEntity<TestAndConfigureResults>(testValidateObserver.getStatus(validateId), HttpStatus.OK);
    }    
    
    /**
     * Script Server Update
     */
    @RequestMapping(method = RequestMethod.PUT, value={"/{scriptServerId}"}, produces={"application/json;charset=UTF-8"})
    public HttpEntity<ScriptServerResource> updateScriptServer(@PathVariable String scriptServerId, @RequestBody @Valid ScriptServerCreateParams params)
    {
         // Like registration, the response uses status 201 and a Location header built from the
         // returned server's id.
         ScriptServer server = scriptServerRegistar.update(params, scriptServerId);
         
         HttpHeaders headers = new HttpHeaders();
         headers.setLocation(WebMvcLinkBuilder.linkTo(ScriptServerController.class).slash(server.getId()).toUri());
         ScriptServerResource resource = scriptServerResourceAssembler.toResource(server);
         return new ResponseEntity(resource, headers, HttpStatus.CREATED);
    }
    
    @RequestMapping(method = RequestMethod.DELETE, value={"/{scriptServerId}"}, produces={"application/json;charset=UTF-8"})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void deleteScript(@PathVariable String scriptServerId)
    {
        // Exceptions thrown here, such as the in-use exception, are converted to HTTP errors by
        // ScriptServerControllerExceptionHandler. Otherwise the response is 204 with no body.
        scriptServerRegistar.delete(scriptServerId);
    }    
    
    
	/**
	 * Returns the session's user locale, or null when there is no security helper, no session
	 * data, or the lookup throws.
	 */
	public String checkLangType() 
	{
			String langType = null;
			String sessionId = null;
			// Any exception during the lookup is swallowed, so a missing session never fails the
			// GET request that called this.
			try {
				if (securityHelper != null && securityHelper.getSessionData() != null) {
					langType = securityHelper.getSessionData().getUserLocale();
					sessionId = securityHelper.getSessionId();
				}
			} catch (Exception e) {
				// session lookup is best effort; fall through with null values
			}
			// Only the presence of the session id is logged, not its value.
			logger.debug("scriptserverapi: sessionid present="+(sessionId != null)+", langtype=" + langType);
			return langType;
	}

	/**
	 * The accessor pair lets the helper be replaced after autowiring, and checkLangType reads
	 * whatever is currently set.
	 */
	public SecurityHelper getSecurityHelper() 
	{
		return securityHelper;
	}

	public void setSecurityHelper(SecurityHelper securityHelper) 
	{
		this.securityHelper = securityHelper;
	}    
	
    
	@RequestMapping(value = { "/**" }, method = { RequestMethod.OPTIONS }, produces = {"application/json;charset=UTF-8" })
	public HttpEntity handleOptionsRequest() 
	{
        HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, HEAD, POST, PUT, DELETE, OPTIONS");
        return new ResponseEntity(headers, HttpStatus.OK);
    }
}
