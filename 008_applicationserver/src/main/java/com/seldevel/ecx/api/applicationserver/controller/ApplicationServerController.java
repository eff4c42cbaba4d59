/*
 * Exposes a JSON REST API for application servers: listing, registering, reading, updating and
 * unregistering them, discovering what runs on a host, fetching a host's SSH key or WinRM
 * certificate, starting and polling connection tests, starting catalog jobs, describing server
 * types, and managing per-server credentials. Every endpoint delegates to the injected registrar
 * and resource assemblers, which are shared by all handlers. Most server-scoped calls check a
 * permission on the registrar before touching data. A connection test is a two-call sequence: the
 * POST with action=test registers work under a random id and returns an href, and the GET on that
 * href reads the recorded status.
 */
package com.seldevel.ecx.api.applicationserver.controller;

import com.seldevel.ecx.api.applicationserver.exception.ApplicationCredentialDoesNotExistException;
import com.seldevel.ecx.api.applicationserver.resource.ApplicationServerResource;
import com.seldevel.ecx.api.applicationserver.resource.ApplicationServerResourceAssembler;
import com.seldevel.ecx.api.applicationserver.resource.ApplicationServerTypeSchemaResource;
import com.seldevel.ecx.api.applicationserver.resource.ApplicationServerTypesResource;
import com.seldevel.ecx.api.applicationserver.resource.ApplicationServersResourceAssembler;
import com.seldevel.ecx.api.applicationserver.resource.credential.ApplicationCredentialResource;
import com.seldevel.ecx.api.applicationserver.resource.credential.ApplicationCredentialResourceAssembler;
import com.seldevel.ecx.api.applicationserver.resource.credential.ApplicationCredentialsResourceAssembler;
import com.seldevel.ecx.api.applicationserver.type.ApplicationServerHostKey;
import com.seldevel.ecx.api.applicationserver.type.ApplicationServerInventoryParams;
import com.seldevel.ecx.deploy.winrm.WinRMUtils;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig;
import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServer;
import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServerRegistar;
import com.seldevel.ecx.serviceprovider.common.application.exception.ApplicationServerConnectException;
import com.seldevel.ecx.serviceprovider.common.application.resource.ApplicationServerTypeResource;
import com.seldevel.ecx.serviceprovider.common.application.resource.ServerDiscoverResult;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationCredentialCreateParams;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationServerCreateParams;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationServerGetKeyParams;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationServerTestParams;
import com.seldevel.ecx.serviceprovider.common.application.type.ServerDiscoverInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.AppServerObjects;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.testvalidate.observer.TestValidateObserverService;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureStatusHref;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureTypes;
import com.seldevel.ecx.ssh.SshUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJob;
import com.syncsort.dp.xsb.api.commons.job.NodeId;
import com.syncsort.dp.xsb.commons.translation.locale.Locales;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.client.RestTemplate;

/**
 * Spring MVC controller whose request mappings are relative to the base path it is mounted at,
 * which is also the base that WebMvcLinkBuilder uses for the Location and status links built here;
 * every response defaults to UTF-8 JSON.
 */
@Controller
@RequestMapping(produces="application/json;charset=UTF-8")
public class ApplicationServerController {
	/**
	 * Names that match the "types" and "schema" path segments used by the type endpoints below.
	 */
	public static final String TYPES_LINK = "types";
	public static final String TYPES_SCHEMA = "schema";
	
	/**
	 * Central collaborator for lookups, creation, deletion, discovery and the permission checks
	 * called before most server-scoped operations.
	 */
	@Autowired
	private ApplicationServerRegistar applicationServerRegistar;
	
	/**
	 * Turns a single ApplicationServer into the resource returned by the register, read and update
	 * endpoints.
	 */
	@Autowired
	private ApplicationServerResourceAssembler applicationServerResourceAssembler;
	
	/**
	 * Builds the list body as an already-serialized String, which is why the list endpoint returns
	 * HttpEntity<String>.
	 */
	@Autowired
	private ApplicationServersResourceAssembler applicationServersResourceAssembler;
	
	@Autowired
	private ApplicationCredentialsResourceAssembler applicationCredentialsResourceAssembler;
	
	@Autowired
	private ApplicationCredentialResourceAssembler applicationCredentialResourceAssembler;
	
	/**
	 * Holds the test runs registered by testAppServer under their generated ids, so getTestStatus
	 * can later read their results by the same id.
	 */
	@Autowired
	private TestValidateObserverService testValidateObserver;
	
	private static final Logger logger = LoggerFactory.getLogger(ApplicationServerController.class);
	
	//
	// List application servers
	//
	@RequestMapping(method = RequestMethod.GET, value = "/", produces="application/json;charset=UTF-8")
    public HttpEntity<String> getApplicationServers(
    		@RequestParam(value="filter", required=false) Filters filters,
    		@RequestParam(value="sort", required=false) Sorters sorters,
    		@RequestParam(value="embed", required=false) Embed embed,
    		@RequestParam(value="includeDeleted", required=false) String includeDeleted,
    		@RequestParam(required=false) Map<String,Object> requestParams
    		){
		// Spring fills the untyped map with every query parameter, including filter, sort and
		// embed, so BaseQueryOptions sees both the parsed and the raw values.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// Boolean.valueOf is true only for "true" in any case, so an absent includeDeleted (null)
		// or a value such as "yes" both list only non-deleted servers.
		String resource = applicationServersResourceAssembler.toResource(applicationServerRegistar, Boolean.valueOf(includeDeleted),
				queryOptions);
        return new ResponseEntity<String>(resource, HttpStatus.OK);
    }
	
	//
	//	Register an application server
	//
    @RequestMapping(method = RequestMethod.POST, value = "/", produces="application/json;charset=UTF-8")
    public HttpEntity<ApplicationServerResource> registerApplicationServer(
    		@RequestHeader(value="X-Endeavour-Sessionid") String sessionId,
    		@RequestBody @Valid ApplicationServerCreateParams appServerCreateParams){
    	// set session ID
    	appServerCreateParams.setxEndeavourSessionId(sessionId);
		// The session id must be set on the params before this call so the registrar can act with
		// the caller's session.
		ApplicationServer server = applicationServerRegistar.create(appServerCreateParams);
		ApplicationServerResource resource = applicationServerResourceAssembler.toResource(server);
		
		// Add self link.
		HttpHeaders headers = new HttpHeaders();
		// The Location header is the controller's base link plus the new id; it is exposed to
		// browsers by the OPTIONS handler at the end of this class.
		headers.setLocation(WebMvcLinkBuilder.linkTo(ApplicationServerController.class).slash(server.getId()).toUri());
		return new ResponseEntity<ApplicationServerResource>(resource, headers, HttpStatus.CREATED);
    }
    
    //action=discover returns the instances, databases and database groups on the appserver
	@RequestMapping(method = RequestMethod.POST, value = "/", params = "action=discover", produces="application/json;charset=UTF-8")
	public ResponseEntity<ServerDiscoverResult> discoverInstancesOnAppServer(
			@RequestParam(value="filter", required=false) Filters filters,
			@RequestParam(value="sort", required=false) Sorters sorters,
			@RequestParam(value="embed", required=false) Embed embed,
			@RequestHeader(value="X-Endeavour-Sessionid") String sessionId,
			@RequestBody @Valid ServerDiscoverInput submitParams){
		
		// The registrar does the actual host probing; this handler only copies its three result
		// collections into the response type.
		AppServerObjects appServerObjects = this.applicationServerRegistar.discover(submitParams, sessionId);
		ServerDiscoverResult discoverResult = new ServerDiscoverResult();
		
		discoverResult.setInstances(appServerObjects.getInstances());
		discoverResult.setDatabases(appServerObjects.getDatabases());
		discoverResult.setDatabaseGroups(appServerObjects.getDatabaseGroups());
		
		return (new ResponseEntity<ServerDiscoverResult>(discoverResult, HttpStatus.OK));
	}
	
	/**
	 * Fetches the identity a host presents (SSH host key or WinRM certificate), so it can be shown
	 * to the user before the server is registered.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/", params = "action=getserverkey", produces="application/json;charset=UTF-8")
	public ResponseEntity<ApplicationServerHostKey> getServerKey(
			@RequestBody ApplicationServerGetKeyParams applicationServerGetKeyParams,
			@RequestHeader(value="X-Endeavour-Sessionid") String sessionId){
		
		// Stays null only until one of the two branches below either fills it or throws.
		ApplicationServerHostKey appServerHostKey = null;
		
		List<String> addresses = applicationServerGetKeyParams.getHostAddresses();
		
		// Callers may send either a list of addresses or a single hostAddress; the single value is
		// wrapped so both cases share one loop.
		if (addresses == null) {
			addresses = new ArrayList<String>();
			addresses.add(applicationServerGetKeyParams.getHostAddress());
		}
		
		// Any osType other than "windows" in any case, including a null osType, takes the SSH
		// path, since equalsIgnoreCase(null) is false.
		if (!"windows".equalsIgnoreCase(applicationServerGetKeyParams.getOsType())) {	
			int port = 22;
			
			SshUtils.ServerHostKey shk = null;
			for (String addr : addresses) {
				shk = SshUtils.getKey(addr, port);
				if (shk != null) {
					break;
				}
			}
			
			if (shk == null ) {
				// When every address fails, the error names only the last address tried, together
				// with port 22.
				throw new ApplicationServerConnectException(addresses.get(addresses.size()-1), String.valueOf(port), "Failed to connect to server");
			}
			
			appServerHostKey = new ApplicationServerHostKey(shk.getKey(), shk.getKeyFingerprint(), shk.getType());
		} else {
						
			// for now winrm is the only thing that is supported
			WinRMUtils.WinRMCertificateInfo info = null;
			// A result counts as success only if it carries a fingerprint; a non-null info without
			// one moves the loop on to the next address.
			for (String addr : addresses) {
				info = WinRMUtils.getCertificateThumbprint(addr);
				if(info != null && info.getCertificateFingerprint() != null){
					break;
				}
			}
			if(info == null ||info.getCertificateFingerprint() == null){
				// As in the SSH branch, the failure reports the last address, here with port 5986.
				throw new ApplicationServerConnectException(addresses.get(addresses.size()-1), "5986", "Failed to connect to server");
			}
			appServerHostKey = new ApplicationServerHostKey(info.getCertificate(), info.getCertificateFingerprint(), info.getType());
		}
		
		return (new ResponseEntity<ApplicationServerHostKey>(appServerHostKey, HttpStatus.OK));
	}
	
	/**
	 * Starts an asynchronous connection test and returns at once with an href for polling instead
	 * of waiting for the test to finish.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{appServerId}", params = "action=test", produces="application/json;charset=UTF-8")
	public ResponseEntity<TestAndConfigureStatusHref> testAppServer(
			@RequestHeader(value="X-Endeavour-Sessionid") String sessionId,
			@RequestBody @Valid ApplicationServerTestParams applicationServerTestParams,
			@PathVariable String appServerId,
			Locale locale){
		
		// The read permission is checked before the server is loaded, so a caller without access
		// gets the permission error rather than any server data.
		applicationServerRegistar.verifyReadPermission(appServerId);
		ApplicationServer as = applicationServerRegistar.read(appServerId);
		
		// A random UUID keys this run in the observer and becomes the final path segment of the
		// returned status href.
		String id = UUID.randomUUID().toString();
		
		TestAndConfigureParams tcp = new TestAndConfigureParams();
		tcp.setTypeOfTest(TestAndConfigureTypes.APPLICATION);
		
		AppServer appServer =  applicationServerRegistar.convertToAppServer(as);
		
		// The identity href sent to the test depends on how the server authenticates: the OS key
		// resource for key authentication, otherwise the OS user resource.
		if(appServer.isUseKeyAuthentication()) tcp.setHostUserIdentityUrl(appServer.getOskey().getHref());
		else tcp.setHostUserIdentityUrl(appServer.getOsuser().getHref());
		
		tcp.setAppServer(appServer);
		tcp.setSessionId(sessionId);
		// The request Locale is stored in formatted form so that the test's messages can be
		// translated for this caller.
		tcp.setTranslationLocale(Locales.format( locale)); 

		// Registration must come before the href is returned, otherwise an immediate poll of
		// getTestStatus could find no entry for this id.
		testValidateObserver.register(id, tcp);

		// The href has the form <base>/{appServerId}/test/{uuid}, which matches the GET mapping of
		// getTestStatus.
		return (new ResponseEntity<TestAndConfigureStatusHref>(
				new TestAndConfigureStatusHref(
						WebMvcLinkBuilder.linkTo(ApplicationServerController.class)
						.slash(appServerId)
						.slash("test")
						.slash(id).toString()), 
				HttpStatus.OK));	
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/test/{validateId}", produces="application/json;charset=UTF-8")
	public HttpEntity<TestAndConfigureResults> getTestStatus( @PathVariable String appServerId, @PathVariable String validateId){
		
		// appServerId is used only for this permission check; the status itself is looked up by
		// validateId alone.
		applicationServerRegistar.verifyReadPermission(appServerId);
		
		return (new ResponseEntity<TestAndConfigureResults>(
				testValidateObserver.getStatus(validateId), HttpStatus.OK));	
	}

	/**
	 * Starts a catalog (inventory) job for one registered server and passes through optional
	 * resource registration info.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{appServerId}", params = "action=inventory", produces="application/json;charset=UTF-8")
	public HttpEntity<JsonNode> catalogAppServer(
			@PathVariable String appServerId,
			@RequestHeader(value="X-Endeavour-Sessionid") String sessionId,
			@RequestParam(required = false) Map<String,Object> requestParams,
			@RequestBody ApplicationServerInventoryParams params			
			){
		ApplicationServer server = applicationServerRegistar.read(appServerId);
		// The job calls back for each node to get extra properties, and the anonymous callback
		// reads the request body's params for this.
		JsonNode status = AddToCatJob.catalogNode(server, sessionId, new AddToCatJob.SourceNodeCallback() {
			@Override
			public Map<String, Object> getMap(NodeId nodeId) {
				// A fresh map is built on each callback call, so one node's entries never carry
				// over to another.
				Map<String, Object> map = new HashMap<String, Object>();
				// pass the resource registration info on to the catalog job when given
				if(params.getResourceRegistrationInfo() != null) {
					map.put("resourceRegistrationInfo", params.getResourceRegistrationInfo());
				}
				return map;
			}
		});

		// A null status from the catalog job is answered with 204 and no body; otherwise the job
		// status is returned with 201.
		if(status == null){
			return new ResponseEntity<JsonNode>(HttpStatus.NO_CONTENT);
		}

		return new ResponseEntity<JsonNode> (status, HttpStatus.CREATED);
	}

	
	//
	// Get server application types
	//
	@RequestMapping(method=RequestMethod.GET,value="/types")
	public HttpEntity<ApplicationServerTypesResource> getApplicationServerTypes() {
		ApplicationServerTypesResource result = new ApplicationServerTypesResource();
		// The list of supported types comes entirely from the registrar; this handler only wraps
		// it in a resource.
		result.setApplicationServerTypes(applicationServerRegistar.getApplicationServerTypes());
		
		return new ResponseEntity<ApplicationServerTypesResource>(result, HttpStatus.OK);
	}
	
	//
	// Returns information about a specific application type.
	//
	@RequestMapping(method=RequestMethod.GET,value="/types/{typeId}")
	public HttpEntity<ApplicationServerTypeResource> getApplicationServerType(@PathVariable String typeId){
		ApplicationServerTypeResource result = new ApplicationServerTypeResource();
		// The same registrar lookup serves this endpoint and the schema endpoint below, each
		// copying different parts of the type's config into its response.
		ApplicationServerConfig type = applicationServerRegistar.getApplicationServerByType(typeId);
		result.setApplicationServerType(type.getSupportedType());
		result.setProperties(type.getTypeInformation());
		result.setDisplayName(type.getDisplayName());

		return new ResponseEntity<ApplicationServerTypeResource>(result, HttpStatus.OK);
	}
	
	@RequestMapping(method=RequestMethod.GET,value="/types/{typeId}/schema")
	public HttpEntity<ApplicationServerTypeSchemaResource> getApplicationServerTypeSchema(@PathVariable String typeId){
		ApplicationServerTypeSchemaResource result = new ApplicationServerTypeSchemaResource();
		ApplicationServerConfig type = applicationServerRegistar.getApplicationServerByType(typeId);
		result.setApplicationServerType(type.getSupportedType());
		// Only the type id and its configuration schema are returned here, not the display name or
		// the type properties.
		result.setSchema(type.getConfigurationSchema());

		return new ResponseEntity<ApplicationServerTypeSchemaResource>(result, HttpStatus.OK);
	}

	//
	// Get an application server.
	//
	@RequestMapping(method = RequestMethod.GET, value = "/{appServerId}", produces="application/json;charset=UTF-8")
	public HttpEntity<ApplicationServerResource> getApplicationServer(@PathVariable String appServerId) {
		ApplicationServer server = applicationServerRegistar.read(appServerId);
		ApplicationServerResource resource = applicationServerResourceAssembler.toResource(server);
		return new ResponseEntity<ApplicationServerResource>(resource, HttpStatus.OK);
	}
	
	//
	//	Update application server
	//
    @RequestMapping(method = RequestMethod.PUT, value = "/{appServerId}", produces="application/json;charset=UTF-8")
    public HttpEntity<ApplicationServerResource> updateApplicationServer(
    		@RequestBody @Valid ApplicationServerCreateParams appServerCreateParams,
    		@PathVariable String appServerId) {
        
        // The path id picks which server is updated; the body uses the same params type as
        // registration and is validated the same way.
        ApplicationServer appServerUpdated = applicationServerRegistar.update(appServerCreateParams, appServerId);
        ApplicationServerResource resource = applicationServerResourceAssembler.toResource(appServerUpdated);
        
        return new ResponseEntity<ApplicationServerResource>(resource, HttpStatus.OK);
    }
    
	//
	//	Unregister (delete) an application server
	//
    @RequestMapping(method = RequestMethod.DELETE, value = "/{appServerId}", produces="application/json;charset=UTF-8")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public @ResponseBody void unregisterApplicationServer(@PathVariable String appServerId,
    		@RequestHeader(value = "X-Endeavour-Sessionid") String xSessionID,
    		@RequestParam(value="deleteNow", required=false) String deleteNow,
    		@RequestParam(value="application", required=false) String application,
    		@RequestParam(value="script", required=false) String script) {
        // Only "true" in any case chooses immediate deletion; a missing or other value, for
        // example "yes", takes the regular delete path.
        boolean deleteNowVal = Boolean.valueOf(deleteNow);
    	if(deleteNowVal) {
        	applicationServerRegistar.deleteNow(appServerId, xSessionID);
    	}
    	else {
    		applicationServerRegistar.delete(appServerId, xSessionID);
    	}
        // After deletion, the handler pauses the inventory job's schedule if no servers remain;
        // this runs only after the delete calls above return.
        try {
        	final String APPS_URL = "http://localhost:8082/api/appserver";
        	final String HOLD_URL = "http://localhost:8082/api/endeavour/job";
        	final String JOBS_URL = "http://localhost:8082/api/endeavour/job?filter={filter}";
        	final String APPLICATION_INVENTORY_NAME = "Application Server Inventory";
        	// The server count and the job are read over HTTP from a local API, with the caller's
        	// session id added to every request's headers.
        	RestTemplate restTemplate = new RestTemplate();
        	@SuppressWarnings("unchecked")
			Map <String,Object> response =  
        			restTemplate.exchange(APPS_URL, HttpMethod.GET, HttpUtil.getHttpRequestWithHeaders(xSessionID), Map.class).getBody();
        	// The count is read from the "total" field of the list response; a response without
        	// that field throws and ends up in the catch below.
        	int total = (Integer) (response.get("total"));
        	if (total == 0) { // only disable schedule if no application servers are left
	        	@SuppressWarnings("unchecked")
				String filter = "[{\"property\":\"name\",\"value\":\"" + APPLICATION_INVENTORY_NAME + "\"}]";
	        	response = restTemplate.exchange(JOBS_URL, HttpMethod.GET, HttpUtil.getHttpRequestWithHeaders(xSessionID), Map.class, filter).getBody();
	        	List<Object> jobs = (List<Object>) response.get("jobs");
	        	@SuppressWarnings("unchecked")
				Map<String,Object> map = (Map<String,Object>)jobs.get(0);
	        	String jobId = (String) map.get("id");
	        	logger.info("Disabling schedule for job " + jobId + " because there are no registered application servers.");
	        	// Posting action=hold to the job's URL puts the job's schedule on hold.
	        	response = restTemplate.exchange(HOLD_URL + "/" + jobId + "?action=hold", HttpMethod.POST, HttpUtil.getHttpRequestWithHeaders(xSessionID), Map.class).getBody();
        	}
        	else {
        		logger.info("Not disabling schedule" + APPLICATION_INVENTORY_NAME + "as there are currently " + total + " application servers registered"); 
        	}
        } catch (Exception e) {
        	// the schedule is left as it is if this fails
        };
    }
	
	
	/**
	 * Creating a credential needs admin permission on the server, a stricter check than the write
	 * permission used for updates.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{appServerId}/credential", produces="application/json;charset=UTF-8")
    public HttpEntity<ApplicationCredentialResource> createApplicationCredential(@PathVariable String appServerId, @RequestBody ApplicationCredentialCreateParams credentialParams) {
		applicationServerRegistar.verifyAdminPermission(appServerId);
        ApplicationCredentialResource resource = applicationCredentialResourceAssembler.createResource(appServerId, credentialParams);
        return new ResponseEntity<ApplicationCredentialResource>(resource, HttpStatus.CREATED);
    }
	
	  @RequestMapping(method = RequestMethod.PUT, value = "/{appServerId}/credential/{credentialId}", produces="application/json;charset=UTF-8")
	    public HttpEntity<ApplicationCredentialResource> updateApplicationCredential(@RequestBody @Valid ApplicationCredentialCreateParams credentialUpdateParams, @PathVariable String appServerId,@PathVariable String credentialId) {
		    applicationServerRegistar.verifyWritePermission(appServerId);
	        // The path id overrides any id in the body, so the body cannot redirect the update to
	        // a different credential.
	        credentialUpdateParams.setId(credentialId); // update only the credential named in the path
	        ApplicationCredentialResource resource = applicationCredentialResourceAssembler.updateResource(appServerId, credentialUpdateParams);
	        
	        return new ResponseEntity<ApplicationCredentialResource>(resource, HttpStatus.OK);
	    }
	  
	    @RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/credential", produces="application/json;charset=UTF-8")
	    public HttpEntity<JsonNode> getApplicationServerCredentials(@RequestParam(value="filter", required=false) Filters filters,
				@RequestParam(value="sort", required=false) Sorters sorters,
				@RequestParam(value="embed", required=false) Embed embed,
				@RequestParam(required=false) Map<String,Object> requestParams,@PathVariable String appServerId) {
	    	
	    	// As in the server list, the raw map holds every query parameter next to the parsed
	    	// filter, sort and embed values.
	    	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
	    	applicationServerRegistar.verifyReadPermission(appServerId);
	        JsonNode resource = applicationCredentialsResourceAssembler.toResource(appServerId, queryOptions);
	        return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	    }
	    
	    @RequestMapping(method = RequestMethod.GET, value = "/{appServerId}/credential/{credentialId}", produces="application/json;charset=UTF-8")
	    public HttpEntity<ApplicationCredentialResource> getCredential(@PathVariable String appServerId, @PathVariable String credentialId) {
	    	
	    	applicationServerRegistar.verifyReadPermission(appServerId);
	        ApplicationCredentialResource resource = applicationCredentialResourceAssembler.toResource(appServerId, credentialId);
	        return new ResponseEntity<ApplicationCredentialResource>(resource, HttpStatus.OK);
	    }
	    
	    /**
	     * Deletes every credential of the server in one call after a delete permission check;
	     * individual credential ids are not checked.
	     */
	    @RequestMapping(method = RequestMethod.DELETE, value = "/{appServerId}/credential", produces="application/json;charset=UTF-8")
	    @ResponseStatus(HttpStatus.NO_CONTENT)
	    public @ResponseBody void deleteVmCredentials(@PathVariable String appServerId) {
	    	applicationServerRegistar.verifyDeletePermission(appServerId);
	        applicationCredentialsResourceAssembler.deleteResources(appServerId);
	    }
	    
	    @RequestMapping(method = RequestMethod.DELETE, value = "/{appServerId}/credential/{credentialId}", produces="application/json;charset=UTF-8")
	    @ResponseStatus(HttpStatus.NO_CONTENT)
	    public @ResponseBody void deleteVmCredential(@PathVariable String appServerId, @PathVariable String credentialId) {
	    	applicationServerRegistar.verifyDeletePermission(appServerId);
	        // the credential must belong to the server in the path
	        if (!appServerId.equals(applicationCredentialResourceAssembler.toResource(appServerId, credentialId).getCredential().getAppServerId())) {
	        	throw new ApplicationCredentialDoesNotExistException("(id=" + credentialId + ")");
	        }
	        // The delete itself uses only the credential id, which is why the ownership check
	        // above has to come first.
	        applicationCredentialResourceAssembler.deleteResource(credentialId);
	    }
	
	/**
	 * Answers OPTIONS for every path under this controller with a fixed method list, without
	 * checking whether a route exists.
	 */
	@RequestMapping(value="/**", method=RequestMethod.OPTIONS, produces="application/json;charset=UTF-8")
    public HttpEntity handleOptionsRequest() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, POST, PUT, OPTIONS, DELETE" );
        // Exposing Location allows browser scripts on another origin to read the new server's URL
        // that registerApplicationServer sets.
        headers.add("Access-Control-Expose-Headers", "Location" );
        return new ResponseEntity<Object>(headers, HttpStatus.OK);
    }
}
