/*
 * Serves the Pure Storage REST resources: list, register, read, usage, update and delete, plus a
 * CORS preflight reply. Each handler hands the work to one of the two resource assemblers. It then
 * writes an audit line through HttpAuditLogger, built from an OperationMessages template and the
 * caller's session id. Delete runs an extra guard, checkAssociatedPolicy, which scans the stored
 * policies' JSON specs and the storage profiles they name. The guard throws
 * PureStorageExistsInPolicyException when any of them still points at this storage, so the
 * assembler's delete is reached only for unreferenced records.
 */
package com.seldevel.ecx.api.purestorage.controller;

import com.seldevel.ecx.api.purestorage.domain.PureStorageExistsInPolicyException;
import com.seldevel.ecx.api.purestorage.resource.PureStorageResource;
import com.seldevel.ecx.api.purestorage.resource.PureStorageResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.PureStoragesResourceAssembler;
import com.seldevel.ecx.purestorageprovider.type.PureStorageCreateParams;
import com.seldevel.ecx.purestorageprovider.type.PureSystemUsage;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.syncsort.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.syncsort.dp.xsb.persistence.dao.StorageProfileDAO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.StorageProfileDTO;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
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

@Controller
public class PureStorageController {
	
	private static final Logger logger = LoggerFactory.getLogger(PureStorageController.class);
	/**
	 * These keys and values let checkAssociatedPolicy walk policy and storage-profile JSON.
	 * APIPURE is the href prefix that identifies a Pure Storage record.
	 */
	public static final String STORAGEWORKFLOW = "storageworkflow";
	public static final String STORAGETYPE = "type";
	public static final String STORAGEPROFILE = "/storageprofile";
	public static final String STORAGEPROFILEID = "id";
	public static final String SOURCE = "source";
	public static final String HREF = "href";
	public static final String RECOVERY = "recovery";
	public static final String PURE = "pure";
	public static final String APIPURE = "/api/pure";
	public static final String SUBPOLICY = "subpolicy";
	public static final String SPEC = "spec";
	public static final String DESTINATION = "destination";
	public static final String TARGET = "target";
   

	@Autowired
	private PureStoragesResourceAssembler pureStoragesResourceAssembler;
	@Autowired
	private PureStorageResourceAssembler pureStorageResourceAssembler;

	@Autowired
	private HttpAuditLogger httpAuditLogger;

	@Autowired
	private SecurityHelper securityHelper;
	
	@Autowired
	private EndeavourPolicyDAO policyDAO;
	

    @Autowired
    private StorageProfileDAO storageProfileDAO;
    
	/**
	 * Holds the audit message templates. Each handler formats one with MessageFormat, passing a
	 * resource label and usually the storage name.
	 */
	private OperationMessages om = new OperationMessages();

	@RequestMapping(method = RequestMethod.GET, value = "/", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<JsonNode> getPureStorages(@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// Raw request parameters travel together with the parsed filter, sort and embed options,
		// so the assembler sees the whole query.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		JsonNode resource = pureStoragesResourceAssembler.toResource(queryOptions);

		final MessageFormat mf = new MessageFormat(om.RETRIEVED_ALL);
		// The audit line is logged only after the assembler returns, so a failing lookup writes
		// none.
		httpAuditLogger.logAuditMessage("GET", mf.format(new Object[] { "Pure Storages" }), securityHelper.getSessionId());
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.POST, value = "/", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<PureStorageResource> createPureStorage(@RequestBody @Valid PureStorageCreateParams params) {
		PureStorageResource resource = pureStorageResourceAssembler.createResource(params);
        HttpHeaders headers = new HttpHeaders();
        // Location is the controller's base link with the new record's id appended, e.g. /12 for
        // id 12, and the reply carries status 201.
        headers.setLocation(ControllerLinkBuilder.linkTo(PureStorageController.class).slash(resource.getPure().getId()).toUri());

		final MessageFormat mf = new MessageFormat(om.CREATED_RESOURCE);
		httpAuditLogger.logAuditMessage("POST", mf.format(new Object[] { "Pure Storage", resource.getPure().getName() }), securityHelper.getSessionId());

		return new ResponseEntity<PureStorageResource>(resource, headers, HttpStatus.CREATED);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<PureStorageResource> getPureStorage(@PathVariable String pureId) {
		PureStorageResource resource = pureStorageResourceAssembler.toResource(pureId);

		final MessageFormat mf = new MessageFormat(om.RETRIEVED_RESOURCE);
		httpAuditLogger.logAuditMessage("GET", mf.format(new Object[] { "Pure Storage", resource.getPure().getName() }), securityHelper.getSessionId());
		return new ResponseEntity<PureStorageResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/usage", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<PureSystemUsage> getPureUsage(@PathVariable String pureId) {
		PureSystemUsage resource = pureStorageResourceAssembler.getUsage(pureId);
		// The full resource is loaded only to put the storage name in the audit line. The reply
		// body is the usage object alone.
		PureStorageResource psR = pureStorageResourceAssembler.toResource(pureId);

		final MessageFormat mf = new MessageFormat(om.RETRIEVED_RESOURCE);
		httpAuditLogger.logAuditMessage("GET", mf.format(new Object[] { "Pure Storage usage for", psR.getPure().getName() }), securityHelper.getSessionId());
		return new ResponseEntity<PureSystemUsage>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.PUT, value = "/{pureId}", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<PureStorageResource> modifyPureStorage(@PathVariable String pureId, @RequestBody @Valid PureStorageCreateParams params) {
		// Update takes the same parameter type as create and is validated the same way through
		// @Valid.
		PureStorageResource resource = pureStorageResourceAssembler.modifyResource(pureId, params);

		final MessageFormat mf = new MessageFormat(om.UPDATED_RESOURCE);
		httpAuditLogger.logAuditMessage("PUT", mf.format(new Object[] { "Pure Storage", resource.getPure().getName() }), securityHelper.getSessionId());
		return new ResponseEntity<PureStorageResource>(resource, HttpStatus.OK);
	}

	@ResponseStatus( HttpStatus.NO_CONTENT )
	@RequestMapping(method = RequestMethod.DELETE, value = "/{pureId}", produces = { "application/json;charset=UTF-8" })
	public void deletePureStorage(@PathVariable String pureId) {
		// Loading the resource first supplies the name for both the audit line and the policy
		// message. The audit line is written before the policy check, so a refused delete is still
		// logged as a delete.
		PureStorageResource resource = pureStorageResourceAssembler.toResource(pureId);

		final MessageFormat mf = new MessageFormat(om.DELETED_RESOURCE);
		httpAuditLogger.logAuditMessage("DELETE", mf.format(new Object[] { "Pure Storage", resource.getPure().getName() }), securityHelper.getSessionId());

        // Refuse deletion while a policy still references this storage
        checkAssociatedPolicy(pureId, resource.getPure().getName());

        pureStorageResourceAssembler.deleteResource(pureId);
	}

	private void checkAssociatedPolicy(String id, String name) {
		String message = "";
		// A null id ends the check at once and lets the delete go ahead.
		if (id == null) return;

		// There are two match forms for id 5: an href ending in /api/pure/5, or one containing
		// /api/pure/5/ for sub-paths. An href ending in /api/pure/50 matches neither, so ids that
		// share a prefix are not confused.
		String pureId = PureStorageController.APIPURE + "/" + id;
		String pureIdPath = PureStorageController.APIPURE + "/" + id + "/";

		Boolean found = false;
		String policyName = "";
		// A match does not stop the scan over policies. Later matching policies overwrite
		// policyName, so the thrown message names the last one found.
		List<EndeavourPolicyDTO> policies = policyDAO.listAll();
		for (EndeavourPolicyDTO policy : policies) {
			// Recovery policies with bit 0x01 set in their flags are passed over and never block a
			// delete.
			if ((policy.getType().equalsIgnoreCase(PureStorageController.RECOVERY)) && (policy.getFlags() & 0x01) != 0) {
				continue;
			}
			if (policy.getSpecStr() == null)
				continue;

			try {
			    // Any parse or cast failure lands in the outer catch and skips the rest of this
			    // policy. A match already recorded for it stays recorded.
			    Map<String, Object> spec = (Map<String, Object>)new ObjectMapper().readValue(policy.getSpecStr(), Map.class);
			    
				List<Object> sources = (List<Object>)spec.get(PureStorageController.SOURCE);
				if (sources != null) {
					// Sources are checked first, and each entry is a map whose href may name this
					// storage. The break leaves only this loop, so the workflow check below still
					// runs.
					for (Object source : sources) {
						Map<String, Object> s = (Map<String, Object>)source;
						if (s == null || s.get(PureStorageController.HREF) == null)
							continue;
						String href = (String)s.get(PureStorageController.HREF);
						if (href == null)
							continue;

						if (href.contains(pureIdPath) || href.endsWith(pureId)) {
							found = true;
							policyName = policy.getName();
							message = "Pure storage " + name + "("+ id + ") exists in policy (" + policyName + ") source.";
							logger.info(message);
							break;
						}
					}
				}

				// Workflow entries of type pure refer to a storage profile by numeric id. The
				// target href of each of that profile's subpolicies is tested with the same two
				// match forms.
				List<Object> workFlows = (List<Object>) spec.get(PureStorageController.STORAGEWORKFLOW);
				if (workFlows != null) {
					for (Object workFlow : workFlows) {
						Map<String, Object> s = (Map<String, Object>)workFlow;
						String storageType = (String)s.get(PureStorageController.STORAGETYPE);
						if ((storageType == null) || (!storageType.equalsIgnoreCase(PureStorageController.PURE))) {
							continue;
						}

						String storageProfileId = (String)s.get(PureStorageController.STORAGEPROFILEID);
						if (storageProfileId != null) {
							// An id that fails parsing, or a profile spec without a subpolicy
							// list, throws here. The inner catch then skips just this workflow
							// entry and the scan goes on.
							try {
    								Long profileId = Long.parseLong(storageProfileId);
    								StorageProfileDTO dto = storageProfileDAO.read(profileId);

    							    Map<String, Object> sp = dto.getSpec();

    							    List<Map<String, Object>> subPolicies = (List<Map<String, Object>>)sp.get(PureStorageController.SUBPOLICY);
    							    if (subPolicies.size() > 0) {
    							        // Each subpolicy is followed from spec to destination to
    							        // target to href. A missing level moves on to the next
    							        // subpolicy.
    							        for (Map<String, Object> subPolicy : subPolicies) {
    							            Map<String, Object> subPolicySpec = (Map<String, Object>)subPolicy.get(PureStorageController.SPEC);
    							            if (subPolicySpec == null) {
    							                continue;
    							            }

                                            Map<String, Object> dest = (Map<String, Object>)subPolicySpec.get(PureStorageController.DESTINATION);
                                            if (dest == null) {
                                                continue;
                                            }

                                            Map<String, Object> target = (Map<String, Object>)dest.get(PureStorageController.TARGET);
                                            if (target == null) {
                                                continue;
                                            }
                                            
                                            String href = (String)target.get(PureStorageController.HREF);
                                            if (href == null) {
                                                continue;
                                            }

                                            if (href.contains(pureIdPath) || href.endsWith(pureId)) {
                                                found = true;
                                                policyName = policy.getName();
                                                message = "Pure storage " +  name + "(" + id + ") exists in policy (" + policyName + ") destination.";
                                                logger.info(message);
                                                break;
                                            } 
    							        }
    							    }
							}
							catch (Exception e2) {
							    // unreadable storage profiles are skipped
							}
						}
					}
				}

			} catch (Exception e) {
				// unreadable policy specs are skipped
			} 
		}

		// The exception is raised only after all policies are scanned. Its message leaves out the
		// source or destination detail that was logged above.
		if (found) {
			message = "Pure storage " + name + "(" + id + ") exists in policy (" + policyName + ").";
			throw new PureStorageExistsInPolicyException(message);
		}
	}

	// Support CORS
	@RequestMapping(value = "/**", method = RequestMethod.OPTIONS, produces = {
			"application/json;charset=UTF-8" })
	public HttpEntity handleOptionsRequest(){
		HttpHeaders headers = new HttpHeaders();
		// Any origin may call, and Location is exposed so browser clients can read the URI that
		// POST sets on a created record.
		headers.add("Access-Control-Allow-Methods", "GET, POST, PUT, OPTIONS, DELETE");
		headers.add("Access-Control-Allow-Origin", "*");
		headers.add("Access-Control-Expose-Headers", "Location");
		return new ResponseEntity<>(headers, HttpStatus.OK);
	}
}
