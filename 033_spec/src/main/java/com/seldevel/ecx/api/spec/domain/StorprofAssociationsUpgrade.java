/*
 * Upgrade step that, once per installation, records storage-profile associations in the
 * association graph and then marks the work done in the global product configuration. upgrade
 * reads a flag from the global config and returns early when it is set. Otherwise it links
 * policies to the storage profiles named in their specs, then asks the profile store to create
 * each profile's associations, and only then sets and saves the flag. All collaborators arrive
 * through setters and must be set before upgrade runs.
 */
package com.seldevel.ecx.api.spec.domain;

import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Edge;
import com.syncsort.dp.xsb.api.commons.association.Vertex;
import com.syncsort.dp.xsb.persistence.dao.EndeavourPolicyDAO;
import com.syncsort.dp.xsb.persistence.dao.ProductConfigDAO;
import com.syncsort.dp.xsb.persistence.dao.StorageProfileDAO;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.GlobalConfigDTO;
import com.syncsort.dp.xsb.persistence.dto.StorageProfileDTO;
import com.syncsort.dp.xsb.restclient.RestClientResourceNotFoundException;
import com.syncsort.dp.xsb.serviceprovider.commons.spec.storageprofile.StorageProfile;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorprofAssociationsUpgrade {
	private static final Logger logger = LoggerFactory.getLogger(StorprofAssociationsUpgrade.class);
	/**
	 * Key in a policy spec whose value is read as a list of maps, each carrying the "name" and
	 * "id" of a storage profile the policy uses.
	 */
	private static final String SPEC_STORAGE_WORKFLOW = "storageworkflow";
	private ProductConfigDAO productConfigDAO;
	private EndeavourPolicyDAO policyDAO;
	private AssocLib assocLib;
	private StorageProfileStore profileStore;
	private StorageProfileDAO profileDAO;
	
	public void setProductConfigDAO(ProductConfigDAO productConfigDAO) {
		this.productConfigDAO = productConfigDAO;
	}
	
	public void setPolicyDAO(EndeavourPolicyDAO policyDAO) {
		this.policyDAO = policyDAO;
	}
	
	public void setAssocLib(AssocLib assocLib) {
		this.assocLib = assocLib;
	}
	
	public void setProfileStore(StorageProfileStore profileStore) {
		this.profileStore = profileStore;
	}
	
	public void setProfileDAO(StorageProfileDAO profileDAO) {
		this.profileDAO = profileDAO;
	}
	
	private void createPolicyAssociations() {
		logger.info("Creating associations between policies and storage profiles...");
		// Policies lacking a spec or the storageworkflow entry are skipped and get no vertex at
		// all.
		for (EndeavourPolicyDTO policy: policyDAO.listAll()) {
			String policyName = policy.getName();
			logger.info("Handling policy (" + policyName + ")");
			Map<String, Object> policySpec = policy.getSpec();
			if (policySpec == null) {
				logger.info("    no spec");
				continue;
			}
			List<Map<String, Object>> workflows = (List<Map<String, Object>>) policySpec.get(SPEC_STORAGE_WORKFLOW); 
			if (workflows == null) {
				logger.info("    no workflows");
				continue;
			}
			// The policy vertex is created before its edges so each edge has both endpoints; a
			// policy with an empty workflow list still gets a vertex but no edges.
			String policyId = String.valueOf(policy.getId());
			Vertex policyVertex = new Vertex("policy", policyId, policyName);
			assocLib.createVertex(policyVertex);
			for (Map<String, Object> workflow: workflows) {
				String flowName = (String) workflow.get("name");
				String flowId = (String) workflow.get("id");
				logger.info(MessageFormat.format("Workflow name ({0}), id ({1})", flowName, flowId));
				Vertex workflowVertex = new Vertex("storageprofile", flowId, flowName);
				assocLib.createVertex(workflowVertex);
				// The edge runs from the policy vertex to the storage-profile vertex and is
				// labelled USES.
				assocLib.createEdge(new Edge(policyVertex, workflowVertex, "USES"));
			}
		}
	}
	
	/**
	 * Retries only on RestClientResourceNotFoundException; any other exception leaves at once.
	 * Attempts 1 to 11 each sleep 10 seconds after failing, so a profile that never succeeds waits
	 * 110 seconds before attempt 12 rethrows.
	 */
	private void createAssociations(StorageProfile profile) throws InterruptedException {
		for (int i = 1; i <= 12; i++) {
			logger.info("    Attempt #" + i);
			try {
				profileStore.createAssociations(profile);
			} catch (RestClientResourceNotFoundException e) {
				if (i == 12) {
					logger.error("    Could not create associations after many attempts, giving up...");
					throw e;
				}
				Thread.sleep(10000);
				continue;
			}
			// Reached only when createAssociations returned without throwing, which ends the
			// retries.
			break;
		}
	}
	
	private void createProviderAssociations() throws InterruptedException {
		logger.info("Creating associations between storage profiles and providers...");
		for (StorageProfileDTO dto: profileDAO.listAll()) {
			logger.info("Profile: " + dto.getName());
			// Each DTO is turned into a StorageProfile by the profile store before its
			// associations are made; a rethrown failure stops the loop for the remaining profiles.
			StorageProfile profile = profileStore.buildStorageProfile(dto);
			createAssociations(profile);
		}		
	}

	public void upgrade() throws InterruptedException {
		logger.info("Checking if associations need to be created for storage profiles...");
		GlobalConfigDTO globalConfig = productConfigDAO.getGlobalConfig();
		if (globalConfig.storprofAssociationsCreated()) {
			logger.info("No need to create associations for storage profiles");
			return;
		}
		logger.info("Will create associations for storage profiles");
		createPolicyAssociations();
		createProviderAssociations();
		// Set only after both phases finished without throwing, so an interrupted run is repeated
		// in full the next time upgrade is called.
		globalConfig.setStorprofAssociationsCreated(true);
		productConfigDAO.updateGlobalConfig(globalConfig);
	}
}
