/*
 * Exposes the cloud provider REST API as a Spring MVC controller: listing, creating, reading,
 * refreshing, inventorying, modifying and deleting provider records, plus schema, region, bucket
 * and "used by" lookups and an asynchronous connection test. Each handler follows the same path:
 * read the optional "from" query value and any query options, delegate the domain work to the
 * injected registrar, then hand the result to the matching assembler, which builds the JSON
 * resource wrapped in a ResponseEntity. Most read handlers first call checkLangType, which only
 * logs the session id and user locale. The test endpoint registers a job with the observer under a
 * fresh UUID and returns a link that clients poll through /test/{validateId}.
 */
package com.seldevel.ecx.api.cloud.controller;

import com.seldevel.ecx.api.cloud.domain.CloudProviderInfo;
import com.seldevel.ecx.api.cloud.domain.CloudProviderInfoCreateParams;
import com.seldevel.ecx.api.cloud.domain.CloudProviderInfoModifyParams;
import com.seldevel.ecx.api.cloud.domain.CloudProviderInfoRegistar;
import com.seldevel.ecx.api.cloud.domain.RelatedResources;
import com.seldevel.ecx.api.cloud.resource.cloudproviderinfo.CloudProviderBucketResource;
import com.seldevel.ecx.api.cloud.resource.cloudproviderinfo.CloudProviderBucketResourceAssembler;
import com.seldevel.ecx.api.cloud.resource.cloudproviderinfo.CloudProviderBucketsResource;
import com.seldevel.ecx.api.cloud.resource.cloudproviderinfo.CloudProviderBucketsResourceAssembler;
import com.seldevel.ecx.api.cloud.resource.cloudproviderinfo.CloudProviderInfoResource;
import com.seldevel.ecx.api.cloud.resource.cloudproviderinfo.CloudProviderInfoResourceAssembler;
import com.seldevel.ecx.api.cloud.resource.cloudproviderinfo.CloudProviderInfosResource;
import com.seldevel.ecx.api.cloud.resource.cloudproviderinfo.CloudProviderInfosResourceAssembler;
import com.seldevel.ecx.api.cloud.resource.cloudproviderschema.CloudProviderRegionsResource;
import com.seldevel.ecx.api.cloud.resource.cloudproviderschema.CloudProviderRegionsResourceAssembler;
import com.seldevel.ecx.api.cloud.resource.cloudproviderschema.CloudProviderSchemaResource;
import com.seldevel.ecx.api.cloud.resource.cloudproviderschema.CloudProviderSchemaResourceAssembler;
import com.seldevel.ecx.cloud.types.CloudContainer;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.testvalidate.cloud.CloudProviderTestInfo;
import com.seldevel.ecx.serviceprovider.testvalidate.observer.TestValidateObserverService;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureParams;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureStatusHref;
import com.seldevel.ecx.serviceprovider.testvalidate.util.TestAndConfigureTypes;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.association.ResourceRelationship;
import com.syncsort.dp.xsb.association.ResourceRelationshipData;
import com.syncsort.dp.xsb.commons.translation.locale.Locales;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * This class enables the Cloud Resource APIs. 
   FindAll, Get, Create, Modify and Delete CloudProviders are exposed by this
 * class.
 * 
 */

@Api(value = CloudController.Documentation.TITLE)
@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
public class CloudController {

	public static final class Documentation {
		public static final String TITLE = "API_DOCUMENTATION_OPERATIONS_CLOUD_TITLE";

		/**
		 * Private, yet the annotations in the enclosing class can read its constants, because Java
		 * grants a top-level class access to the private members of its nested classes.
		 */
		private static final class Operations {
			public static final String FIND_ALL = "<$key:API_DOCUMENTATION_OPERATIONS_CLOUD_FIND_ALL$>";
			public static final String CREATE = "<$key:API_DOCUMENTATION_OPERATIONS_CLOUD_CREATE$>";
			public static final String FIND_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_CLOUD_FIND_BY_ID$>";
			public static final String REFRESH_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_CLOUD_REFRESH_BY_ID$>";
			public static final String UPDATE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_CLOUD_UPDATE_BY_ID$>";
			public static final String DELETE_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_CLOUD_DELETE_BY_ID$>";
			public static final String FIND_REGIONS = "<$key:API_DOCUMENTATION_OPERATIONS_CLOUD_FIND_REGIONS$>";
			public static final String FIND_ALL_BUCKETS = "<$key:API_DOCUMENTATION_OPERATIONS_CLOUD_FIND_ALL_BUCKETS$>";
			public static final String FIND_BUCKET_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_CLOUD_FIND_BUCKET_BY_ID$>";
			public static final String FIND_BUCKET_BY_PROVIDER_ID_AND_ID = "<$key:API_DOCUMENTATION_OPERATIONS_CLOUD_FIND_BUCKET_BY_PROVIDER_ID_AND_ID$>";
		}
	}

	/** The logger. */
	private static final Logger logger = LoggerFactory.getLogger(CloudController.class);

	/** The cloud provider info registar. */
	@Autowired
	private CloudProviderInfoRegistar cloudProviderInfoRegistar;

	/** The cloud provider infos resource assembler. */
	@Autowired
	private CloudProviderInfosResourceAssembler cloudProviderInfosResourceAssembler;

	/** The cloud provider info resource assembler. */
	@Autowired
	private CloudProviderInfoResourceAssembler cloudProviderInfoResourceAssembler;
	
	/** The cloud provider schema resource assembler. */
	@Autowired
	private CloudProviderSchemaResourceAssembler cloudProviderSchemaResourceAssembler;

	/** The cloud provider regions resource assembler. */
	@Autowired
	private CloudProviderRegionsResourceAssembler cloudProviderRegionsResourceAssembler;

	/**
	 * Builds the bucket-list resource for both the POST action=getBuckets lookup (no saved
	 * provider) and the GET /{cloudProviderInfoId}/bucket lookup.
	 */
	@Autowired
	private CloudProviderBucketsResourceAssembler cloudProviderBucketsResourceAssembler;

	/**
	 * Builds the single-bucket resource returned by GET /{cloudProviderInfoId}/bucket/{bucketId}.
	 */
	@Autowired
	private CloudProviderBucketResourceAssembler cloudProviderBucketResourceAssembler;
	
	/** The relationship. */
	@Autowired
	private ResourceRelationship resourceRelationship;
	
	/**
	 * Read only by checkLangType, which tolerates it being null; the getter and setter at the end
	 * of the class also expose it for replacement.
	 */
	@Autowired
	private SecurityHelper securityHelper;

	/**
	 * Keeps connection-test jobs by id: testCloudProviderInfo registers a job and getTestStatus
	 * reads its state back with the same id.
	 */
	@Autowired
	private TestValidateObserverService testValidateObserver;

    /**
     * Get the Cloud providers.
     *
     * @param filters name based key value filters
     * @param sorters refer FiltersAndSorters.
     * @param embed refer FiltersAndSorters.
     * @param requestParams the request params
     * @return the cloud provider infos
     */
   @ApiOperation(value = Documentation.Operations.FIND_ALL)
   @RequestMapping(method = RequestMethod.GET, value = {"/" }, produces = "application/json;charset=UTF-8")
   public HttpEntity<CloudProviderInfosResource> getCloudProviderInfos(

            @RequestParam(value = "filter", required = false) JsonFilters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
	   // The returned locale is discarded here; the call exists only for its debug log line.
	   checkLangType();  // invoked for logging purposes only
	   // Stays null unless the query string carries a "from" parameter; the map receives every
	   // query parameter, so "from" is read from the same map that also holds filter, sort and
	   // embed.
	   String from = null;
	   if (requestParams != null) {
		from = (String) requestParams.get("from");
	   }
	   // Filters are passed as null here because they go to the assembler separately; the raw
	   // parameter map, sorters and embed make up the query options.
	   BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, sorters, embed); 
	   
	   // The registrar returns the full provider array; nothing is narrowed before the assembler
	   // receives it together with the filters, options and "from".
	   CloudProviderInfo[] cloudProviderInfos = this.cloudProviderInfoRegistar.getCloudProviderInfos();
       CloudProviderInfosResource resource = this.cloudProviderInfosResourceAssembler.toResource(cloudProviderInfos, filters, queryOptions, from);
       return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Creates the cloud provider info.
     *
     * @param createParams  params required for creating a cloud provider
     * @param requestParams the request params
     * @return the Cloud provider
     */
   @ApiOperation(value = Documentation.Operations.CREATE)
   @RequestMapping(method = RequestMethod.POST, value = {"/" }, produces = "application/json;charset=UTF-8")
   public HttpEntity<CloudProviderInfoResource> createCloudProviderInfo(
            @RequestBody @Valid CloudProviderInfoCreateParams createParams,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        // Same optional "from" lookup as the other handlers; it is forwarded to the assembler with
        // the created record.
        String from = null;
        if (requestParams != null) {
            from = (String) requestParams.get("from");
        }

        // @Valid on the body means a request failing its constraints is rejected by Spring before
        // this call runs.
        CloudProviderInfo cloudProviderInfoAdded = this.cloudProviderInfoRegistar.createCloudProviderInfo(createParams);
        CloudProviderInfoResource resource = this.cloudProviderInfoResourceAssembler.toResource(cloudProviderInfoAdded, from);
        HttpHeaders headers = new HttpHeaders();
        // With no path on the class-level mapping, the link starts at the servlet root, so a new
        // record with id 42 gets a Location URI ending in /42, the same path getCloudProviderInfo
        // serves.
        headers.setLocation(WebMvcLinkBuilder.linkTo(CloudController.class)
                .slash(cloudProviderInfoAdded.getId()).toUri());
        // 201 Created carries both the assembled resource and the Location header.
        return new ResponseEntity<>(resource, headers, HttpStatus.CREATED);
    }

    /**
     * Get the cloud provider info.
     *
     * @param cloudProviderInfoId the cloud provider info id
     * @param requestParams the request params
     * @return the  cloud provider info
     */
   @ApiOperation(value = Documentation.Operations.FIND_BY_ID)
   @RequestMapping(method = RequestMethod.GET, value = "/{cloudProviderInfoId}", produces = "application/json;charset=UTF-8")
   public HttpEntity<CloudProviderInfoResource> getCloudProviderInfo(
            @PathVariable String cloudProviderInfoId,
            @RequestParam(required = false) Map<String, Object> requestParams) {
	   // Logging only; the locale it returns is not used.
	   checkLangType();  // invoked for logging purposes only
	   
	   String from = null;
	   if (requestParams != null) {
		from = (String) requestParams.get("from");
	   }
        // If the registrar signals a missing id with one of the not-found exceptions mapped in
        // CloudControllerExceptionHandler, the client receives 404 instead of a resource.
        CloudProviderInfo cloudProviderInfo = this.cloudProviderInfoRegistar.getCloudProviderInfo(cloudProviderInfoId);
        CloudProviderInfoResource resource = this.cloudProviderInfoResourceAssembler.toResource(cloudProviderInfo, from);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Refresh the cloud. Refresh the cloud provider information to get the changed data.
     *
     * @param cloudProviderInfoId the cloud provider info id
     * @return the http entity
     */
   @ApiOperation(value = Documentation.Operations.REFRESH_BY_ID)
   @PostMapping(value = {"/{cloudProviderInfoId}" }, params="action=refresh")
   public HttpEntity<CloudProviderInfoResource> refreshCloud(
			@PathVariable String cloudProviderInfoId) {
	   // Only requests carrying action=refresh reach this method, which lets it share the POST
	   // /{cloudProviderInfoId} path with the inventory action.
	   CloudProviderInfo cloudProviderInfo = this.cloudProviderInfoRegistar.getCloudProviderInfo(cloudProviderInfoId);
       // Uses the assembler overload taking a boolean instead of the "from" string; the refresh
       // flag is always true on this path.
       CloudProviderInfoResource resource = this.cloudProviderInfoResourceAssembler.toResource(cloudProviderInfo, true);
       return new ResponseEntity<>(resource, HttpStatus.OK);
    }
   
   /**
    * Chosen when the query has action=inventory; the session header is required, so Spring answers
    * 400 when it is absent.
    */
   @PostMapping(value = {"/{cloudProviderInfoId}" }, params="action=inventory")
   public HttpEntity<Void> catalogCloudAccount(
			@PathVariable String cloudProviderInfoId,
			@RequestHeader("X-Endeavour-Sessionid") String sessionId) {
	   // Regions are checked and registered first; the inventory call follows, so any region added
	   // here already exists when the inventory runs. Both calls use the caller's session id.
	   this.cloudProviderInfoRegistar.checkForAndRegisterNewRegions(cloudProviderInfoId, sessionId);
	   this.cloudProviderInfoRegistar.inventory(cloudProviderInfoId, sessionId);
       // 204 No Content: the work's outcome is not returned in the body.
       return new ResponseEntity<>(HttpStatus.NO_CONTENT);
    }

    /**
     * Modify the Cloud Provider Info.
     *
     * @param modifyParams see CloudProviderInfoModifyParams for details.
     * @param cloudProviderInfoId the cloud provider info id
     * @param requestParams the request params
     * @return the modified cloud provider info
     */
   @ApiOperation(value = Documentation.Operations.UPDATE_BY_ID)
   @RequestMapping(method = RequestMethod.PUT, value = { "/{cloudProviderInfoId}" }, produces = "application/json;charset=UTF-8")
   public HttpEntity<CloudProviderInfoResource> modifyCloudProviderInfo(
            @RequestBody @Valid CloudProviderInfoModifyParams modifyParams,
            @PathVariable String cloudProviderInfoId,
            @RequestParam(required = false) Map<String, Object> requestParams) {

        // Optional "from", forwarded to the assembler with the updated record.
        String from = null;
        if (requestParams != null) {
            from = (String) requestParams.get("from");
        }

        // The body was validated by @Valid before this point; the registrar applies the changes
        // and returns the updated record that is then assembled.
        CloudProviderInfo cloudProviderInfoUpdated = this.cloudProviderInfoRegistar.update(cloudProviderInfoId, modifyParams);
        CloudProviderInfoResource resource = this.cloudProviderInfoResourceAssembler.toResource(cloudProviderInfoUpdated, from);
        return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Cloud Provider Information should be deleted.
     *
     * @param cloudProviderInfoId the cloud provider info id
     */
   @ApiOperation(value = Documentation.Operations.DELETE_BY_ID)
   @RequestMapping(method = RequestMethod.DELETE, value = "/{cloudProviderInfoId}",
            produces = "application/json;charset=UTF-8")
   @ResponseStatus(value = HttpStatus.NO_CONTENT)
   @ResponseBody
   public void deleteCloudProviderInfo(@PathVariable String cloudProviderInfoId) {
        // The method returns nothing; @ResponseStatus makes a successful delete answer 204 with no
        // body.
        this.cloudProviderInfoRegistar.delete(cloudProviderInfoId);
    }

    /**
     * Gets the cloud schema.
     *
     * @param filters the filters
     * @param sorters the sorters
     * @param embed the embed
     * @param requestParams the request params
     * @return the cloud schema
     */
   @ApiIgnore
   @RequestMapping(method = RequestMethod.GET, value = "/schema", produces = "application/json;charset=UTF-8")
   public HttpEntity<CloudProviderSchemaResource> getCloudSchema(
            @RequestParam(value = "filter", required = false) JsonFilters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed,
            @RequestParam(required = false) Map<String, Object> requestParams) {
	   // Logging only.
	   checkLangType();  // invoked for logging purposes only
	   BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, sorters, embed);
	   
	   // The schema resource is built from the query options alone; the provider registrar is not
	   // consulted.
	   CloudProviderSchemaResource resource = this.cloudProviderSchemaResourceAssembler.toResource(queryOptions);
       return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Get the Regions information related to the requested Provider.
     *
     * @param region the region
     * @param provider the provider
     * @param filters the filters
     * @param sorters the sorters
     * @param embed the embed
     * @param requestParams the request params
     * @return the cloud region
     */
   @ApiOperation(value = Documentation.Operations.FIND_REGIONS)
   @RequestMapping(method = RequestMethod.GET, value = "/", 
           params= "retrieve", produces = "application/json;charset=UTF-8")
   public HttpEntity<CloudProviderRegionsResource> getCloudRegion(
           @RequestParam(value = "retrieve", required = true) String region,
           @RequestParam(value = "provider", required = true) String provider,
           @RequestParam(value = "filter", required = false) JsonFilters filters,
           @RequestParam(value = "sort", required = false) Sorters sorters,
           @RequestParam(value = "embed", required = false) Embed embed,
           @RequestParam(required = false) Map<String, Object> requestParams) {
	   // Both this method and getCloudProviderInfos map GET "/", but this one also declares
	   // params="retrieve", so Spring prefers it whenever that parameter is present. Its value
	   // arrives as the region argument, and "provider" is also required.
	   checkLangType();  // invoked for logging purposes only
	   
	   // Same option building as the list endpoint: raw parameter map, sorters and embed, with
	   // filters left null.
	   BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, sorters, embed);
	   CloudProviderRegionsResource resource = this.cloudProviderRegionsResourceAssembler.toResource(region, provider, queryOptions);
       return new ResponseEntity<>(resource, HttpStatus.OK);
    }

    /**
     * Gets the cloud provider buckets based on the property sent in the params.
     * All buckets related to the property.
     *
     * @param createParams the create params
     * @return the cloud provider buckets
     */
   @ApiOperation(value = Documentation.Operations.FIND_ALL_BUCKETS)
   @RequestMapping(method = RequestMethod.POST, value = {"/" }, 
           params="action=getBuckets", produces = "application/json;charset=UTF-8")
   public HttpEntity<CloudProviderBucketsResource> getCloudProviderBuckets(
           @RequestBody CloudProviderInfoCreateParams createParams) {
       // Looks up buckets from unsaved creation parameters rather than from a stored provider, so
       // containers can be listed before any record exists.
       List<CloudContainer> cloudProviderBuckets = this.cloudProviderInfoRegistar.getCloudContainer(createParams);
       // No provider id or query options exist on this path, so the assembler gets null for both.
       CloudProviderBucketsResource resource = this.cloudProviderBucketsResourceAssembler.toResource(null, cloudProviderBuckets, null);
       return new ResponseEntity<>(resource, HttpStatus.OK);
   }
   
   /**
    * Lists the containers of an already saved provider, chosen by the id in the path.
    */
   @ApiOperation(value = Documentation.Operations.FIND_BUCKET_BY_ID)
   @RequestMapping(method = RequestMethod.GET, value = { "/{cloudProviderInfoId}/bucket" }, produces = "application/json;charset=UTF-8")
   public HttpEntity<CloudProviderBucketsResource> getCloudProviderBucketsById(
           @PathVariable String cloudProviderInfoId,
           @RequestParam(value = "filter", required = false) JsonFilters filters,
           @RequestParam(value = "sort", required = false) Sorters sorters,
           @RequestParam(value = "embed", required = false) Embed embed,
           @RequestParam(required = false) Map<String, Object> requestParams) {
	   checkLangType();  // invoked for logging purposes only
	   BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, sorters, embed); 
	   
       // The id-based overload of getCloudContainer; the id also goes to the assembler along with
       // the query options.
       List<CloudContainer> cloudProviderBuckets = this.cloudProviderInfoRegistar.getCloudContainer(cloudProviderInfoId);
       CloudProviderBucketsResource resource = this.cloudProviderBucketsResourceAssembler.toResource(cloudProviderInfoId, cloudProviderBuckets, queryOptions);
       return new ResponseEntity<>(resource, HttpStatus.OK);
   }
   
   @ApiOperation(value = Documentation.Operations.FIND_BUCKET_BY_PROVIDER_ID_AND_ID)
   @RequestMapping(method = RequestMethod.GET, value = { "/{cloudProviderInfoId}/bucket/{bucketId}" }, produces = "application/json;charset=UTF-8")
   public HttpEntity<CloudProviderBucketResource> getCloudProviderBucket(
           @PathVariable String cloudProviderInfoId,
           @PathVariable String bucketId) {
	   // Logging only.
	   checkLangType();  // invoked for logging purposes only
	   
       // Fetches one container by provider id and bucket id; the provider id is passed on to the
       // assembler as well.
       CloudContainer cloudProviderBucket = this.cloudProviderInfoRegistar.getCloudContainer(cloudProviderInfoId, bucketId);
       CloudProviderBucketResource resource = this.cloudProviderBucketResourceAssembler.toResource(cloudProviderInfoId, cloudProviderBucket);
       return new ResponseEntity<>(resource, HttpStatus.OK);
   }
   
	/**
	 * Reports which other resources reference this provider.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{cloudProviderInfoId}/usedby", produces = "application/json;charset=UTF-8")
	public HttpEntity<RelatedResources> getCloudUsingResources(HttpServletRequest request,
			@PathVariable String cloudProviderInfoId) {
		checkLangType();  // invoked for logging purposes only
		// The provider is loaded before the relationship query, so an id the registrar cannot
		// resolve fails here rather than yielding an empty list.
		CloudProviderInfo cloudProviderInfo = this.cloudProviderInfoRegistar.getCloudProviderInfo(cloudProviderInfoId);
		// Relationships are fetched for the STORAGE_COS resource type only.
		List<ResourceRelationshipData> nodes = this.resourceRelationship.getRelationship(cloudProviderInfoId, ResourceRelationship.ResourceType.STORAGE_COS);
		// The servlet request is passed through to RelatedResources together with the provider and
		// its related nodes.
		RelatedResources entitiesResource = RelatedResources.toResource(cloudProviderInfo, nodes, request);
		return new ResponseEntity<>(entitiesResource, HttpStatus.OK);
	}
	
	
   /**
    * Returns the session user's locale string, or null when there is no helper, no session data,
    * or reading them throws; its only visible effect is a debug log line.
    */
   public String checkLangType() {
	   String langType = null;
	   String sessionId = null;
	   try {
		  // getSessionData is called twice: once for the null check and once to read the locale.
		  if (securityHelper != null && securityHelper.getSessionData() != null) {
			   langType = securityHelper.getSessionData().getUserLocale();
			   sessionId = securityHelper.getSessionId();
		  }
	   }
	   catch (Exception e) {
		   //do nothing
	   }
	   // Any exception above is swallowed so this log call is always reached and logging can never
	   // fail a request; on that path both values are logged as null.
	   logger.debug("cloudapi: sessionid=" + sessionId + ", langtype=" + langType);
	   return langType;
   }
   

/**
 * @return the securityHelper
 */
public SecurityHelper getSecurityHelper() {
	return securityHelper;
}

/**
 * @param securityHelper the securityHelper to set
 */
public void setSecurityHelper(SecurityHelper securityHelper) {
	// Replaces the helper that checkLangType reads.
	this.securityHelper = securityHelper;
}
   
	/**
	 * Document options requests.
	 * 
	 * @return the http entity
	 */
	@ApiIgnore
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
	public HttpEntity handleOptionsRequest() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Allow", "GET, HEAD, POST, PUT, DELETE, OPTIONS");
		return new ResponseEntity<>(headers, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/test", produces = "application/json;charset=UTF-8")
	public ResponseEntity<TestAndConfigureStatusHref> testCloudProviderInfo(
			@RequestBody @Valid
			CloudProviderInfoCreateParams createParams,
			@RequestParam String siteId,
			@RequestParam(required = false) Map<String, Object> requestParams,
			Locale locale) {
		String from = null;
		if (requestParams != null) {
		  from = (String) requestParams.get("from");
		}
		// A random UUID names the test job; the same value appears in the returned status link.
		String id = UUID.randomUUID().toString();
		TestAndConfigureParams tcp = new TestAndConfigureParams();
		// Marks the job as a cloud test; the nested test info carries the name, properties and
		// provider from the body, plus the siteId query value.
		tcp.setTypeOfTest(TestAndConfigureTypes.CLOUD);
		CloudProviderTestInfo cloudProviderTestInfo = new CloudProviderTestInfo();
		cloudProviderTestInfo.setName(createParams.getName());
		cloudProviderTestInfo.setProperties(createParams.getProperties());
		cloudProviderTestInfo.setProvider(createParams.getProvider());
		cloudProviderTestInfo.setSiteId(siteId);
		tcp.setCloudProviderTestInfo(cloudProviderTestInfo);
		// No session id is attached to the test parameters.
		tcp.setSessionId(null);
		// Spring fills the locale argument from the request; it is formatted so the job can
		// translate its messages.
		tcp.setTranslationLocale(Locales.format(locale));
		// Kick off the test; its status is available under /test/{id}.
		this.testValidateObserver.register(id,tcp);
		// Answers 200 right after registration with the polling link; for id "abc" that link ends
		// in /test/abc, which getTestStatus serves.
		return new ResponseEntity<>(new TestAndConfigureStatusHref(
				WebMvcLinkBuilder.linkTo(CloudController.class).
				slash("test").slash(id).toString()), HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/test/{validateId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<TestAndConfigureResults> getTestStatus(
			@PathVariable String validateId) {
		// Returns whatever the observer reports for the id, with status 200.
		return new ResponseEntity<>(this.testValidateObserver.getStatus(validateId), HttpStatus.OK);
	}
}
