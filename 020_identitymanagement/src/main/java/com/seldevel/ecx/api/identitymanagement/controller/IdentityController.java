/*
 * REST controller for identity keys and identity users (credentials). Most handlers check
 * permissions through Authorize, call the provider instance fetched once at startup, and build
 * hypermedia responses through the assemblers. The list handlers fetch everything from the
 * provider and drop entries the caller may not read before assembling. Create handlers register
 * authorization for the new object and delete it again if that fails. Delete handlers look for
 * incoming USES association edges, refuse while any exist, then remove both the provider record
 * and its association vertex. init must have run before any handler, since provider is null until
 * then.
 */
package com.seldevel.ecx.api.identitymanagement.controller;

import com.seldevel.ecx.api.identitymanagement.error.InvalidSshKeyException;
import com.seldevel.ecx.api.identitymanagement.rbac.Authorize;
import com.seldevel.ecx.api.identitymanagement.rbac.Path;
import com.seldevel.ecx.api.identitymanagement.rbac.Permission;
import com.seldevel.ecx.api.identitymanagement.resource.IdentityKeyResource;
import com.seldevel.ecx.api.identitymanagement.resource.IdentityKeyResourceAssembler;
import com.seldevel.ecx.api.identitymanagement.resource.IdentityKeysResource;
import com.seldevel.ecx.api.identitymanagement.resource.IdentityKeysResourceAssembler;
import com.seldevel.ecx.api.identitymanagement.resource.IdentityUserResource;
import com.seldevel.ecx.api.identitymanagement.resource.IdentityUserResourceAssembler;
import com.seldevel.ecx.api.identitymanagement.resource.IdentityUsersResource;
import com.seldevel.ecx.api.identitymanagement.resource.IdentityUsersResourceAssembler;
import com.seldevel.ecx.identitymanagementprovider.IdentitymanagementProvider;
import com.seldevel.ecx.identitymanagementprovider.exception.IdentityCannotbeDeletedInUseException;
import com.seldevel.ecx.identitymanagementprovider.exception.IdentityKeyLoadException;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityKey;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityKeyCreateParams;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityKeyModifyParams;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityUser;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityUserCreateParams;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityUserModifyParams;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Edge;
import com.syncsort.dp.xsb.api.commons.association.Vertex;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class IdentityController {
	private static final Logger logger = LoggerFactory.getLogger(IdentityController.class);
	/**
	 * Set once in init and shared by every handler; null until the bean's post-construct step
	 * runs.
	 */
	private IdentitymanagementProvider provider;
	@Autowired
	ServiceInstances<IdentitymanagementProvider> identitymanagementProviderInstances;
	@Autowired
	private IdentityUserResourceAssembler identityUserResourceAssembler;
	@Autowired
	private IdentityUsersResourceAssembler identityUsersResourceAssembler;
	
	@Autowired
	private IdentityKeyResourceAssembler identityKeyResourceAssembler;
	@Autowired
	private IdentityKeysResourceAssembler identityKeysResourceAssembler;
	@Autowired
	private Authorize authorize;

  @Autowired
  private AssocLib assocLib;

	/**
	 * Runs after autowiring, so the service-instance registry is already injected when the
	 * instance named "IMPL" is looked up.
	 */
	@PostConstruct
	void init() {
		provider = identitymanagementProviderInstances.getSvcInstance("IMPL");
	}

	/**
	 * Fixed JSON text with no permission check and no provider call.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/", produces = "application/json;charset=UTF-8")
	public @ResponseBody  String getHome() {
		
		return "{\"name\":\"Identity management\",\"description\":\"provides management for identity\"}";
	}


	/**
	 * Keys the caller cannot read are removed before the assembler applies the caller's filter and
	 * sort, so the response only ever contains readable keys.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/key", produces = "application/json;charset=UTF-8")
	public HttpEntity<IdentityKeysResource> getKeys(HttpServletRequest request, @RequestParam(value = "filter", required = false) JsonFilters filters,
		  @RequestParam(value = "sort", required = false) Sorters sorters, 
			@RequestParam(value = "embed", required = false) Embed embed, @RequestParam(required = false) Map<String, Object> requestParams) {
  	BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, sorters, embed);
  	
    // All keys come back from the provider at once; the permission check below runs once per key.
    IdentityKey[] keys = provider.getKeys();
    
    ArrayList<IdentityKey> keyTmp = new ArrayList<IdentityKey>();
    for (IdentityKey key : keys) {
      if (hasReadPermissions(key)) {
        keyTmp.add(key);
      }
    }
    
    // Replaces the caller's filters with a copy that may carry extra keytype exclusions; see
    // getDefaultKeysFilter.
    filters = getDefaultKeysFilter(filters);
    
    IdentityKeysResource resource = identityKeysResourceAssembler.toResource(request, keyTmp.toArray(new IdentityKey[0]), queryOptions, filters);  
    return new ResponseEntity<IdentityKeysResource>(resource, HttpStatus.OK);
  }
	
	/**
	 * Key types hidden from listings unless the caller filters on keytype; each entry becomes one
	 * "<>" filter.
	 */
	private static final String[] FILTERED_KEYTYPES = {"ossm_key"};
	
	/**
	 * Never returns null, even for null input. Examples: no filter gives [keytype <> ossm_key];
	 * [name = x] gives [name = x, keytype <> ossm_key]; [keytype = ossm_key] is returned
	 * unchanged, so an explicit keytype filter lifts the default exclusion.
	 */
	private JsonFilters getDefaultKeysFilter(JsonFilters filters) {
	  List<JsonFilterWithOp> list = new ArrayList<JsonFilterWithOp>();
	  if (filters != null && filters.getFilters() != null) {
	    list.addAll(Arrays.asList(filters.getFilters()));
	  }
    boolean hasKeytype = false;
    for (JsonFilterWithOp filterOp : list) {
      // Case-insensitive, so a caller property of "KeyType" also suppresses the default exclusion.
      if (filterOp.getProperty().equalsIgnoreCase("keytype")) {
        hasKeytype = true;
        break;
      }
    }
    
    if (!hasKeytype) {
      for (String filteredKeytype : FILTERED_KEYTYPES) {
        list.add(new JsonFilterWithOp("keytype",  "<>", filteredKeytype));
      }
    }
    
    return new JsonFilters(list.toArray(new JsonFilterWithOp[list.size()]));
	}
	
	/**
	 * Exchange keys are listed for every caller; all others need READ on their own key path.
	 */
	private boolean hasReadPermissions(IdentityKey key) {
	  if (isExchangeKey(key)) {
	    return true;
	  }
	  return authorize.hasPermission(Path.getIdentityPath("key", key.getId()), Permission.READ);
	}
	
	/**
	 * A null keytype counts as not an exchange key; the comparison ignores case.
	 */
	private static boolean isExchangeKey(IdentityKey key) {
	  return key.getKeytype() != null && key.getKeytype().equalsIgnoreCase("exch_key");
	}

	/**
	 * The key is fetched before any permission check, so for a missing key the provider decides
	 * the outcome. Exchange keys skip the check entirely.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/key/{keyId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<IdentityKeyResource> getKey(HttpServletRequest request, @PathVariable String keyId) {
		IdentityKey key = provider.getKey(keyId);
		
		//We perform the following lines just to check permissions
		if (!isExchangeKey(key)) {
		  authorize.assertIdentity(Permission.READ, Path.getIdentityPath("key", key.getId()));
		}
		
    IdentityKeyResource resource = identityKeyResourceAssembler.toResource(request, key);

		return new ResponseEntity<IdentityKeyResource>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.POST, value = "/key", produces = "application/json;charset=UTF-8")
	public HttpEntity<IdentityKeyResource> createKey(HttpServletRequest request, @RequestBody @Valid IdentityKeyCreateParams createParams, @RequestParam(value = "force", required = false) Boolean force) {
	  // The CREATE check is on the key collection path, because the new key has no id yet.
	  authorize.assertIdentity(Permission.CREATE, Path.getIdentityPath("key"));
	  
		IdentityKey newKey = null;
		try {
		  // An absent force parameter is treated as false.
		  newKey = provider.createKey(createParams, force != null ? force : false);        
		  // Creation and authorization are two separate steps. If either fails after the key
		  // exists, the catch blocks delete the key so that no key is left without its
		  // authorization record.
		  authorize.authorizeIdentityKey(newKey);
		} catch(IdentityKeyLoadException e) {
		  // newKey is still null when createKey itself threw, so there is nothing to roll back.
		  if (newKey != null) {
		    provider.deleteKey(newKey.getId());
		  }
		  throw new InvalidSshKeyException("The supplied SSH key is invalid or is not in the PEM format.", e);
    } catch (Exception e) {
    	if(newKey != null) {
    		provider.deleteKey(newKey.getId());
    	}
    	// Any other failure, including from authorizeIdentityKey, is wrapped with the original as
    	// its cause.
    	throw new XSBException("Failure to create key", e);
    }
		
		IdentityKeyResource resource = identityKeyResourceAssembler.toResource(request, newKey);

		// Replies 200 with no Location header, unlike createUser, which replies 201.
		return new ResponseEntity<IdentityKeyResource>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.PUT, value = "/key/{keyId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<IdentityKeyResource> modifyKey(HttpServletRequest request, @RequestBody IdentityKeyModifyParams param, @PathVariable String keyId) {
	  // Unlike reads, updates have no exchange-key exemption: UPDATE on the key path is always
	  // checked. The body is not marked @Valid.
	  authorize.assertIdentity(Permission.UPDATE, Path.getIdentityPath("key", keyId));
	  
		IdentityKeyResource resource = identityKeyResourceAssembler.toResource(request, provider.modifyKey(keyId, param));

		return new ResponseEntity<IdentityKeyResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.DELETE, value = "/key/{keyId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deleteKey(@PathVariable String keyId, @RequestParam(value = "force", required = false) Boolean force) {
	  authorize.assertIdentity(Permission.DELETE, Path.getIdentityPath("key", keyId));
	  
    // Incoming USES edges point from the objects that use this key; their out vertices are those
    // users.
    List<Edge> edges = assocLib.getIncomingEdges("identitykey", keyId, "USES");
    // The in-use check runs when force is absent or false. Example: no force and two edges throws
    // with both using objects and deletes nothing; force=true deletes regardless.
    if (force == null || !force) {
      if (!edges.isEmpty()) {
        Vertex[] associatedObjects = edges.stream().map(edge -> edge.getOutVertex()).toArray(Vertex[]::new);
        IdentityCannotbeDeletedInUseException identityCannotbeDeletedInUseException = new IdentityCannotbeDeletedInUseException();
        identityCannotbeDeletedInUseException.setParams(associatedObjects);
        throw identityCannotbeDeletedInUseException;
      }	
    }
    
    // The provider record goes first; if that call throws, the association vertex is left in
    // place.
    provider.deleteKey(keyId);
    assocLib.deleteVertex("identitykey", keyId);
	}
	
	/**
	 * Same read-filtering pattern as getKeys, but with no exchange exemption and no default
	 * filter; the caller's filters, possibly null, go to the assembler unchanged.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/user", produces = "application/json;charset=UTF-8")
	public HttpEntity<IdentityUsersResource> getUsers(HttpServletRequest request, @RequestParam(value = "filter", required = false) JsonFilters filters,
	  @RequestParam(value = "sort", required = false) Sorters sorters, 
		@RequestParam(value = "embed", required = false) Embed embed, @RequestParam(required = false) Map<String, Object> requestParams) {
    
    BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, sorters, embed);
    
    IdentityUser[] users = provider.getUsers();
    ArrayList<IdentityUser> userTmp = new ArrayList<IdentityUser>();
    for (IdentityUser user : users) {
      if (authorize.hasPermission(Path.getIdentityPath("credential", user.getId()), Permission.READ)) {
        userTmp.add(user);
      }
    }
    
    IdentityUsersResource resource = identityUsersResourceAssembler.toResource(request, userTmp.toArray(new IdentityUser[0]), queryOptions, filters);
    
    return new ResponseEntity<IdentityUsersResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/user", produces = "application/json;charset=UTF-8")
	public HttpEntity<IdentityUserResource> createUser(HttpServletRequest request, @RequestBody @Valid IdentityUserCreateParams identityUserCreateParam) {
	  // CREATE is checked on the credential collection path, since the user has no id yet.
	  authorize.assertIdentity(Permission.CREATE, Path.getIdentityPath("credential"));
		IdentityUser userAdded = null;
		try {  
			userAdded = provider.createUser(identityUserCreateParam);
			
			// If registering authorization fails, the catch deletes the just-created user before
			// rethrowing.
			authorize.authorize(Path.getIdentityPath("credential", userAdded.getId()));
		} catch (Exception e) {
			// Null when createUser itself threw, so there is nothing to undo.
			if(userAdded != null) {
				provider.deleteUser(userAdded.getId());
			}			
			throw new XSBException("Failure to create user", e);
		}
		
		IdentityUserResource resource = identityUserResourceAssembler.toResource(request, userAdded);
		HttpHeaders headers = new HttpHeaders();
		// The Location header points at the new user's URI, built from this controller's base path
		// plus /user/{id}.
		headers.setLocation(WebMvcLinkBuilder.linkTo(IdentityController.class).slash("user").slash(userAdded.getId()).toUri());

		// Replies 201 Created, in contrast to createKey's 200.
		return new ResponseEntity<IdentityUserResource>(resource, headers, HttpStatus.CREATED);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/user/{userId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<IdentityUserResource> getUser(HttpServletRequest request, @PathVariable String userId) {
	  // The check needs only the id, so it runs before the provider lookup, unlike getKey, which
	  // must load the key to test its type.
	  authorize.assertIdentity(Permission.READ, Path.getIdentityPath("credential", userId));
	  
		IdentityUser user = provider.getUser(userId);
		
		IdentityUserResource resource = identityUserResourceAssembler.toResource(request, user);

		return new ResponseEntity<IdentityUserResource>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.PUT, value = "/user/{userId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<IdentityUserResource> modifyUser(HttpServletRequest request, @RequestBody @Valid IdentityUserModifyParams identityUserModificationParam, @PathVariable String userId) {
	  // The body is @Valid here, so bean-validation failures stop the request before the provider
	  // is called.
	  authorize.assertIdentity(Permission.UPDATE, Path.getIdentityPath("credential", userId));
	  
		IdentityUser userUpdated = provider.modifyUser(userId, identityUserModificationParam);
		IdentityUserResource resource = identityUserResourceAssembler.toResource(request, userUpdated);

		return new ResponseEntity<IdentityUserResource>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.DELETE, value = "/user/{userId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deleteUser(@PathVariable String userId) {
	  // There is no force option here; any USES edge blocks deletion.
	  authorize.assertIdentity(Permission.DELETE, Path.getIdentityPath("credential", userId));

    // The association type here is "identitycredential", whereas keys use "identitykey"; the same
    // id pattern applies.
    List<Edge> edges = assocLib.getIncomingEdges("identitycredential", userId, "USES");
    if (!edges.isEmpty()) {
      List<Vertex> uses= new ArrayList<Vertex>();
      // Every blocking edge is logged at error level with both vertices' details before the
      // exception is thrown.
      logger.error("IdentityCannotbeDeletedInUseException: associations found for "+userId);

      for(Edge edge : edges) {
        // Empty log line that visually separates consecutive edges.
        logger.error("");
        logger.error(MessageFormat.format("Edge Id({0}), label({1})", edge.getId(), edge.getLabel()));
        logger.error(MessageFormat.format("In vertex Id({0}), ResourceId({1}), Name({2}), Type({3})", 
          edge.getInVertex().getId(), edge.getInVertex().getResourceId(), edge.getInVertex().getName(), edge.getInVertex().getType()));
        logger.error(MessageFormat.format("Out vertex Id({0}), ResourceId({1}), Name({2}), Type({3})", 
          edge.getOutVertex().getId(), edge.getOutVertex().getResourceId(), edge.getOutVertex().getName(), edge.getOutVertex().getType()));
        // As in deleteKey, the out vertex is the object using this credential; these become the
        // exception's parameters.
        uses.add(edge.getOutVertex());
      }
      IdentityCannotbeDeletedInUseException execption = new IdentityCannotbeDeletedInUseException();
      execption.setParams(uses.toArray());
      throw execption;     
    }
    
    // Provider first, then the vertex; a provider failure leaves the vertex untouched.
    provider.deleteUser(userId);
    assocLib.deleteVertex("identitycredential", userId);
	}

	/**
	 * Answers OPTIONS for any path under this controller with one fixed Allow list, whatever that
	 * path actually supports, and an empty 200 body.
	 */
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
	public HttpEntity handleOptionsRequest() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Allow", "GET, HEAD, POST, PUT, DELETE, OPTIONS");
		return new ResponseEntity<>(headers, HttpStatus.OK);
	}


}
