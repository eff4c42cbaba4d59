/*
 * Spring MVC controller serving JSON endpoints for storage profiles, coverage metrics and
 * application templates. Storage profile writes go to the injected store first. The saved profile
 * is then mirrored into the profile repository under the numeric form of its id. Last, an
 * assembler turns it into the response resource. Application template and coverage requests hand
 * all work to their assemblers. On create and update, a duplicate-record persistence exception is
 * rethrown as StorageProfileNameAlreadyExistException, which SpecControllerExceptionHandler maps
 * to 400.
 */
package com.seldevel.ecx.api.spec.controller;

import com.seldevel.ecx.api.spec.domain.ApplicationTemplate;
import com.seldevel.ecx.api.spec.domain.StorageProfileStore;
import com.seldevel.ecx.api.spec.domain.StorprofAssociationsUpgrade;
import com.seldevel.ecx.api.spec.exception.StorageProfileNameAlreadyExistException;
import com.seldevel.ecx.api.spec.resource.ApplicationTemplateResource;
import com.seldevel.ecx.api.spec.resource.ApplicationTemplateResourceAssembler;
import com.seldevel.ecx.api.spec.resource.ApplicationTemplatesResource;
import com.seldevel.ecx.api.spec.resource.ApplicationTemplatesResourceAssembler;
import com.seldevel.ecx.api.spec.resource.CoverageResource;
import com.seldevel.ecx.api.spec.resource.CoverageResourceAssembler;
import com.seldevel.ecx.api.spec.resource.StorageProfileResource;
import com.seldevel.ecx.api.spec.resource.StorageProfileResourceAssembler;
import com.seldevel.ecx.api.spec.resource.StorageProfilesResource;
import com.seldevel.ecx.api.spec.resource.StorageProfilesResourceAssembler;
import com.seldevel.ecx.resource.association.profile.repository.StorageProfileRepository;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationResourceAssociation;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryCriteria;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.util.PolicySpecUtility;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordAlreadyExistException;
import com.syncsort.dp.xsb.serviceprovider.commons.spec.storageprofile.StorageProfile;

import java.util.Map;

import javax.validation.Valid;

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
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * REST Controller implementation for the storage profile, coverage and
 * application template APIs.
 */
@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
public class SpecController {

	/**
	 * Query parameter names shared by the endpoints: TYPE_PARAM is read by both list endpoints and
	 * by coverage, NOREGEX_PARAM only by the storage profile list.
	 */
	private static final String NOREGEX_PARAM = "noregex";
	private static final String TYPE_PARAM = "type";

	/**
	 * Persistence for storage profiles; create, read, update and delete all go through it before
	 * the repository is touched.
	 */
	@Autowired
	StorageProfileStore storageProfileStore;

	@Autowired
	StorageProfileResourceAssembler storageProfileResourceAssembler;

	@Autowired
	StorageProfilesResourceAssembler storageProfilesResourceAssembler;

	@Autowired
	ApplicationTemplateResourceAssembler applicationTemplateResourceAssembler;

	@Autowired
	ApplicationTemplatesResourceAssembler applicationTemplatesResourceAssembler;

	@Autowired
	CoverageResourceAssembler coverageResourceAssembler;

	@Autowired
	StorprofAssociationsUpgrade assocUpgrade;

	/** storage profile repository */
	@Autowired
	StorageProfileRepository storageProfileRepository;

	/**
	 * Used only after an update, to refresh option associations for the updated profile id.
	 */
	@Autowired
	private ApplicationResourceAssociation applicationResourceAssociation;

	/**
	 * Fixed JSON description built from string literals; nothing from the request goes into it.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/", produces = "application/json;charset=UTF-8")
	public @ResponseBody String getHome() {
		String description = "{\"name\":\"Workflow " + "specs\""
				+ ",\"description\":\"provides CRUD operations on Workflows\""  +"}";
		return description;
	}

	/**
	 * The filter arrives here as a raw String, unlike the application list, which binds it to
	 * Filters. Since noregex is a primitive boolean, an absent parameter binds to false. The
	 * unnamed Map receives every query parameter, including filter, sort and embed.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/storageprofile", produces = "application/json;charset=UTF-8")
	public HttpEntity<StorageProfilesResource> getStorageProfiles(
			@RequestParam(value = "filter", required = false) String filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = TYPE_PARAM, required = false) String type,
			@RequestParam(value = NOREGEX_PARAM, required = false) boolean noregex,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// The criteria bundle the raw parameter map with the parsed filter, sort and embed. The
		// assembler receives the store itself and runs the query.
		BaseQueryCriteria queryOptions = new BaseQueryCriteria (requestParams, filters, sort, embed);
		StorageProfilesResource resource = storageProfilesResourceAssembler
				.toResource(storageProfileStore, type, noregex, queryOptions);

		return new ResponseEntity<StorageProfilesResource>(resource,
				HttpStatus.OK);
	}
	/**
	 * The store assigns the id, and the repository is updated only after the store create
	 * succeeds. The returned id must be numeric, because Long.parseLong throws
	 * NumberFormatException otherwise.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/storageprofile", produces = "application/json;charset=UTF-8")
	public HttpEntity<StorageProfileResource> createStorageProfile(@RequestBody @Valid StorageProfile storageProfile) {
		try {
		StorageProfile storageProfileAdded = storageProfileStore.create(storageProfile);

		// update the application resource association
		storageProfileRepository.addOrUpdateStorageProfile(Long.parseLong(storageProfileAdded.getId()), storageProfileAdded);
		
		StorageProfileResource resource = storageProfileResourceAssembler
				.toResource(storageProfileAdded);

		return new ResponseEntity<StorageProfileResource>(resource,
				HttpStatus.CREATED);
		} catch(XSBRecordAlreadyExistException e){
			// Only XSBRecordAlreadyExistException is translated, keeping its message and cause;
			// any other failure propagates unchanged.
			StorageProfileNameAlreadyExistException ex = new StorageProfileNameAlreadyExistException(e.getMessage(), e);
			throw ex;
		}
	}

	/**
	 * Reads the profile by its string id and builds the resource from it.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/storageprofile/{storageProfileId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<StorageProfileResource> getStorageProfile(
			@PathVariable String storageProfileId) {

		StorageProfile storageProfileResource = storageProfileStore
				.read(storageProfileId);
		StorageProfileResource resource = storageProfileResourceAssembler
				.toResource(storageProfileResource);
		// The resource's spec and the incoming URL derived for this controller are passed to
		// searchReplacePersistentURL after assembly. Its return value is ignored, so any rewrite
		// must happen on the spec in place.
		PolicySpecUtility
				.searchReplacePersistentURL(resource.getSpec(),
						PolicySpecUtility
								.getIncomingURLFromController(SpecController.class));
		return new ResponseEntity<StorageProfileResource>(resource,
				HttpStatus.OK);
	}

	/**
	 * The steps run in order: keep the stored demo entry, update the store, mirror into the
	 * repository, build the resource, then refresh option associations for the same numeric id.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/storageprofile/{storageProfileId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<StorageProfileResource> updateStorageProfile(
			@RequestBody @Valid StorageProfile storageProfile,
			@PathVariable String storageProfileId) {
		try {
			// Carries the stored spec's demo entry into the incoming body so a client update
			// cannot drop it. For example, if the stored spec has demo=true and the body omits
			// demo, the profile is saved with demo=true. Any failure here, such as a read error or
			// a body with no spec, is ignored, and the update goes ahead with the body as sent.
			try {
				// Check for demo and preserve it
				StorageProfile sp = storageProfileStore.read(storageProfileId);
				if (sp.getSpec().get("demo") != null) {
					storageProfile.getSpec().put("demo",
							sp.getSpec().get("demo"));
				}
			} catch (Exception e) {
			}

			// The id in the path, not any id in the body, selects the record to update.
			StorageProfile storageProfileUpdated = storageProfileStore.update(
					storageProfile, storageProfileId);

			// update the application resource association
			storageProfileRepository.addOrUpdateStorageProfile(
					Long.parseLong(storageProfileUpdated.getId()),
					storageProfileUpdated);

			// The option association refresh below uses the id returned by the update, which must
			// parse as a long.
			StorageProfileResource resource = storageProfileResourceAssembler
					.toResource(storageProfileUpdated);

			// update all the option associations
			applicationResourceAssociation
					.updateOptionsAssociationsForProfileId(Long
							.parseLong(storageProfileUpdated.getId()));

			return new ResponseEntity<StorageProfileResource>(resource,
					HttpStatus.OK);
		} catch (XSBDuplicateRecordException e) {
			// Update catches XSBDuplicateRecordException, whereas create catches
			// XSBRecordAlreadyExistException; both surface as the same name-exists error.
			StorageProfileNameAlreadyExistException ex = new StorageProfileNameAlreadyExistException(
					e.getMessage(), e);
			throw ex;
		}
	}


	/**
	 * Deletes from the store first, then removes the repository entry. A non-numeric path id makes
	 * Long.parseLong throw after the store delete has already run.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/storageprofile/{storageProfileId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteStorageProfile(@PathVariable String storageProfileId,
			@RequestBody(required = false) Map<String, Object> deleteParams) {
		storageProfileStore.delete(storageProfileId);

		storageProfileRepository
				.removeStorageProfile(Long.parseLong(storageProfileId));
	}

	/**
	 * The type parameter is optional and is passed to the assembler as null when absent.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/coverage", produces = "application/json;charset=UTF-8")
	public HttpEntity<CoverageResource> getCoverageMetrics(
			@RequestParam(value = TYPE_PARAM, required = false) String type) {

		CoverageResource resource = coverageResourceAssembler
				.buildCoverageResource(type);

		return new ResponseEntity<CoverageResource>(resource, HttpStatus.OK);
	}


	/**
	 * Filter, sort and embed are set one by one on a BaseQueryOptions built from the full
	 * parameter map, rather than passed to a criteria constructor as in the storage profile list.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/application", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationTemplatesResource> getAppliocationTemplates(
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sort,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(value = TYPE_PARAM, required = false) String type,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams);
		queryOptions.setFilters(filters);
		queryOptions.setSorters(sort);
		queryOptions.setEmbed(embed);

		ApplicationTemplatesResource resource = applicationTemplatesResourceAssembler
				.toResource(type, queryOptions);
		return new ResponseEntity<ApplicationTemplatesResource>(resource, HttpStatus.OK);
	}

	/**
	 * Validation runs on the body before the assembler creates and persists the template; the
	 * response status is 201.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/application", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationTemplateResource> createAppliocationTemplate(
			@RequestBody @Valid ApplicationTemplate applicationTemplate) {

		ApplicationTemplateResource resource = applicationTemplateResourceAssembler
				.createResource(applicationTemplate);
		return new ResponseEntity<ApplicationTemplateResource>(resource, HttpStatus.CREATED);
	}

	/**
	 * Lookup and conversion by id are both done in the assembler.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/application/{applicationTemplateId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationTemplateResource> getAppliocationTemplate(
			@PathVariable String applicationTemplateId) {
		ApplicationTemplateResource resource = applicationTemplateResourceAssembler
				.toResource(applicationTemplateId);
		return new ResponseEntity<ApplicationTemplateResource>(resource, HttpStatus.OK);
	}

	/**
	 * The path id and the validated body go to the assembler, which performs the update and
	 * returns the resource.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/application/{applicationTemplateId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationTemplateResource> updateAppliocationTemplate(
			@RequestBody @Valid ApplicationTemplate applicationTemplate,
			@PathVariable String applicationTemplateId) {

		ApplicationTemplateResource resource = applicationTemplateResourceAssembler
				.updateResource(applicationTemplateId, applicationTemplate);
		return new ResponseEntity<ApplicationTemplateResource>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.DELETE, value = "/application/{applicationTemplateId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deleteAppliocationTemplate(
			@PathVariable String applicationTemplateId) {

		applicationTemplateResourceAssembler
				.deleteResource(applicationTemplateId);

	}

	/**
	 * Answers OPTIONS for any path under this controller with a fixed Allow header and no body;
	 * the other mappings declare no HEAD handler.
	 */
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS)
	public HttpEntity handleOptionsRequest() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Allow", "GET, HEAD, POST, PUT, DELETE, OPTIONS");
		return new ResponseEntity(headers, HttpStatus.OK);
	}
}
