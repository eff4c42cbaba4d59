/*
 * Registers, edits, reads, lists and removes EMCVNX records, asserting EMCVNXRbac permissions
 * before each action. Create and update both normalise the port and connect through EMCVNXConnect
 * to verify the credentials. They read the system details and unique id, reject a unique id that
 * another record already uses, and only then write through EMCVNXStore. Create also grants
 * ownership permissions, undoing the insert if that fails, and can queue a catalog job under a
 * temporary native admin session. Delete is refused while USES edges point at the record.
 */
package com.seldevel.ecx.api.emcvnx.domain;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXSystemInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Edge;
import com.syncsort.dp.xsb.api.commons.exception.XSBProviderCannotBeDeregisteredInUseException;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJob;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

public class EMCVNXRegistar {
	private static final Logger logger = LoggerFactory.getLogger(EMCVNXRegistar.class);

	@Autowired
	private EMCVNXStore emcvnxStore;

	@Autowired
	private EMCVNXConnect emcvnxConnect;

	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private AuthService authService;

	@Autowired
	private SiteDAO siteDAO;

	@Autowired
	private EMCVNXRbac rbac;

	@Autowired
	private AssocLib assocLib;

	private static final Locale LOCALE = XSBEnv.getLogLocale();

	/**
	 * Applied by fillEmcvnxPortNumber whenever the port is 0, meaning none was given.
	 */
	public static final int SSH_DEFAULT_PORT = 443;

	public EMCVNX create(EMCVNXCreateParams emcvnxCreateParams) {

		// Without a site id the default site is used, and a given site id is verified first. The
		// permission check comes afterwards, so it always refers to a concrete site.
		if (emcvnxCreateParams.getSiteId() != null) {
			emcvnxStore.verifySite(emcvnxCreateParams.getSiteId());
		} else {
			emcvnxCreateParams.setSiteId(emcvnxStore.getDefaultSiteId());
		}

		// Check permissoins
		rbac.assertRegisterPermission(emcvnxCreateParams.getSiteId());

		EMCVNX emcvnx = new EMCVNX();
		emcvnx.setName(emcvnxCreateParams.getName());
		emcvnx.setHostAddress(emcvnxCreateParams.getHostAddress());
		emcvnx.setComment(emcvnxCreateParams.getComment());
		emcvnx.setUser(emcvnxCreateParams.getUser());
		emcvnx.setPortNumber(emcvnxCreateParams.getPortNumber());
		emcvnx.setSslConnection(emcvnxCreateParams.getSslConnection());

		// A missing SSL flag means SSL is on.
		if (emcvnx.getSslConnection() == null) {
			emcvnx.setSslConnection(true);
		}
		emcvnx.setSiteId(emcvnxCreateParams.getSiteId());
		fillEmcvnxPortNumber(emcvnx);
		// Runs before the insert, so unreachable systems, rejected credentials and duplicate
		// unique ids never reach the store.
		connectVerifyRetrieveMoreInfo(emcvnx);
		EMCVNX emcvnxAdded = emcvnxStore.create(emcvnx);

		try {
			// Give permissions
			rbac.giveOwnershipPermissions(emcvnxAdded);
		} catch (Exception e) {
			// Without ownership permissions the creator could not view or edit the record, so the
			// insert is rolled back before failing.
			emcvnxStore.delete(emcvnxAdded.getId());
			throw new XSBException("There has been some problem in giving ownership permissions", e);
		}

		if (emcvnxCreateParams.getAddToCatJob()) {
			SessionIdentifier admSessionId = authService.loginAsNativeAdminUser();
			try {
				JsonNode jobJson = AddToCatJob.addNode(emcvnxAdded, restTemplate, admSessionId.getID(), siteDAO);
				if (emcvnxCreateParams.getStartCatalog()) {
					AddToCatJob.startCatalog(restTemplate, jobJson, admSessionId.getID());
				}
			} finally {
				// The admin session is deleted even if adding the node or starting the catalog
				// throws.
				authService.deleteSession(admSessionId);
			}
		}

		return emcvnxAdded;
	}

	public EMCVNX update(EMCVNXCreateParams emcvnxCreateParams, String emcvnxId) {
		return update(emcvnxCreateParams, emcvnxId, false);
	}

	public EMCVNX update(EMCVNXCreateParams emcvnxCreateParams, String emcvnxId, Boolean upgradeIdentity) {
		// With upgradeIdentity only the user is replaced and stored; no connection is made, so the
		// new credentials are not verified on this path.
		if (upgradeIdentity != null && upgradeIdentity) {
			EMCVNX emcvnxTmp = emcvnxStore.read(emcvnxId);

			rbac.assertPermission(emcvnxTmp, EMCVNXRbac.PERM_EDIT);

			emcvnxTmp.setId(emcvnxId);
			if (emcvnxCreateParams.getUser() != null) {
				emcvnxTmp.setUser(emcvnxCreateParams.getUser());
			}

			emcvnxStore.update(emcvnxTmp);
			EMCVNX emcvnxUpdated = emcvnxStore.read(emcvnxId);
			return emcvnxUpdated;
		} else {
			EMCVNX emcvnxTmp = emcvnxStore.read(emcvnxId);

			rbac.assertPermission(emcvnxTmp, EMCVNXRbac.PERM_EDIT);

			// The id argument is written onto the record so that the duplicate check skips this
			// record itself.
			emcvnxTmp.setId(emcvnxId);
			if (emcvnxCreateParams.getName() != null) {
				emcvnxTmp.setName(emcvnxCreateParams.getName());
			}
			if (emcvnxCreateParams.getHostAddress() != null) {
				emcvnxTmp.setHostAddress(emcvnxCreateParams.getHostAddress());
			}
			if (emcvnxCreateParams.getComment() != null) {
				emcvnxTmp.setComment(emcvnxCreateParams.getComment());
			}
			if (emcvnxCreateParams.getUser() != null) {
				emcvnxTmp.setUser(emcvnxCreateParams.getUser());
			}
			// A port of 0 means unchanged, in the same way as the null checks on the other fields.
			if (emcvnxCreateParams.getPortNumber() != 0) {
				emcvnxTmp.setPortNumber(emcvnxCreateParams.getPortNumber());
			}
			if (emcvnxCreateParams.getSslConnection() != null) {
				emcvnxTmp.setSslConnection(emcvnxCreateParams.getSslConnection());
			}
			if (emcvnxCreateParams.getSiteId() != null) {
				emcvnxStore.verifySite(emcvnxCreateParams.getSiteId());
				// Moving the record to another site needs register permission on that site, on top
				// of edit permission on the record.
				if (!emcvnxCreateParams.getSiteId().equals(emcvnxTmp.getSiteId())) {
					rbac.assertRegisterPermission(emcvnxCreateParams.getSiteId());
				}
				emcvnxTmp.setSiteId(emcvnxCreateParams.getSiteId());
			}

			fillEmcvnxPortNumber(emcvnxTmp);
			connectVerifyRetrieveMoreInfo(emcvnxTmp);
			emcvnxStore.update(emcvnxTmp);

			EMCVNX emcvnxUpdated = emcvnxStore.read(emcvnxId);
			return emcvnxUpdated;
		}
	}

	public EMCVNX read(String emcvnxId) {
		EMCVNX emcvnx = emcvnxStore.read(emcvnxId);
		rbac.assertPermission(emcvnx, EMCVNXRbac.PERM_VIEW);
		return emcvnx;
	}

	public void delete(String emcvnxId) {
		EMCVNX emcvnx = emcvnxStore.read(emcvnxId);

		rbac.assertPermission(emcvnx, EMCVNXRbac.PERM_DEREGISTER);

		// Any incoming USES edge blocks deregistration, and the exception carries the record name.
		List<Edge> edges = assocLib.getIncomingEdges("emcvnx", emcvnxId, "USES");
		if (!edges.isEmpty()) {
			throw new XSBProviderCannotBeDeregisteredInUseException(new String[] { emcvnx.getName() });
		}

		emcvnxStore.delete(emcvnxId);

		// The record is already deleted here, so a failure to remove its association vertex is
		// only logged and not rethrown.
		try {
			assocLib.deleteVertex("emcvnx", emcvnxId);
		} catch (Exception e) {
			logger.error("There has been some problem in removing vertex for DellEMC Unity (" + emcvnxId + ")"
					+ ", reason: ", e);
		}
	}

	public List<EMCVNX> listAll() {
		List<EMCVNX> emcvnxs = new ArrayList<>();
		for (EMCVNX emcvnx : emcvnxStore.listAll()) {
			// Records the caller may not view are left out instead of failing the whole list.
			if (!rbac.hasPermission(emcvnx, EMCVNXRbac.PERM_VIEW)) {
				continue;
			}
			emcvnxs.add(emcvnx);
		}
		return emcvnxs;
	}

	private void connectVerifyRetrieveMoreInfo(EMCVNX emcvnx) {
		EMCVNXClient client = emcvnxConnect.login(emcvnx);

		// A null client fails with the host address as the message parameter.
		if (client == null) {
			EMCVNXLoginException ex = new EMCVNXLoginException("");
			String[] params = { emcvnx.getHostAddress() };
			ex.setParams(params);
			throw ex;
		}

		String uniqueId;
		Map<String, String> additionalInfo;
		try {
			EMCVNXSystemInfo info = client.getSystemInfo();
			uniqueId = info.getPrimaryKey();
			additionalInfo = getAdditionalInfo(info);
		} finally {
			emcvnxConnect.logout(client, emcvnx);
		}

		// The duplicate check runs after logout, so a rejected system leaves no open connection.
		checkForDuplicateNodes(emcvnx, uniqueId);

		emcvnx.setUniqueId(uniqueId);

		// Existing properties are kept and only the additional_info entry is replaced; a record
		// with no properties starts from an empty set.
		ResourceProperties resProperties = emcvnxStore.getPropertiesAsObject(emcvnx);
		if (resProperties == null) {
			resProperties = new ResourceProperties();
		}
		resProperties.setProperty("additional_info", additionalInfo);
		emcvnx.setPropertiesJson(resProperties.serializeAsJSON());
	}

	private Map<String, String> getAdditionalInfo(EMCVNXSystemInfo info) {
		Map<String, String> additionalInfo = new HashMap<>();

		additionalInfo.put(EMCVNXDomainConstants.NAME, info.getName());
		additionalInfo.put(EMCVNXDomainConstants.VERSION, info.getSoftwareVersion());
		additionalInfo.put(EMCVNXDomainConstants.MODEL, info.getModel());
		additionalInfo.put(EMCVNXDomainConstants.MAC_ADDRESS, info.getMacAddress());
		additionalInfo.put(EMCVNXDomainConstants.PLATFORM, info.getPlatform());

		return additionalInfo;
	}

	private void checkForDuplicateNodes(EMCVNX emcvnx, String uniqueID) {
		String emcvnxId = emcvnx.getId();
		List<EMCVNX> emcvnxs = emcvnxStore.listAll();

		for (EMCVNX emcvnxDb : emcvnxs) {
			// A record is skipped if it is the one being updated (same id) or has no unique id. A
			// case-insensitive match on any other record, such as ABC1 against abc1, throws. On
			// create the id is null, so every record is compared.
			if (((emcvnxId != null) && emcvnxDb.getId().equals(emcvnxId)) || ((emcvnxDb.getUniqueId() == null)
					|| !emcvnxDb.getUniqueId().toLowerCase().equals(uniqueID.toLowerCase()))) {
				continue;
			}

			EMCVNXDuplicateHostException ex = new EMCVNXDuplicateHostException("");
			String[] params = { emcvnx.getName() };
			ex.setParams(params);
			throw ex;
		}
	}

	private void fillEmcvnxPortNumber(EMCVNX emcvnx) {
		if (emcvnx.getPortNumber() == 0) {
			emcvnx.setPortNumber(SSH_DEFAULT_PORT);
		}
	}

	/**
	 * Reads the record, then asserts view permission; verifyAdminPermission does the same with
	 * edit permission.
	 */
	public void verifyReadPermission(String emcvnxId) {
		EMCVNX emcvnx = emcvnxStore.read(emcvnxId);
		rbac.assertPermission(emcvnx, EMCVNXRbac.PERM_VIEW);
	}

	public void verifyAdminPermission(String emcvnxId) {
		EMCVNX emcvnx = emcvnxStore.read(emcvnxId);
		rbac.assertPermission(emcvnx, EMCVNXRbac.PERM_EDIT);
	}
}
