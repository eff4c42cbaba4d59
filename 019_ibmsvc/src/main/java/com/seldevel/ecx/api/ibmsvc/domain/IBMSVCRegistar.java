/*
 * Registers, updates, reads, lists and deregisters IBM SVC systems, checking rights through
 * IBMSVCRbac before it touches IBMSVCStore. create and the full update share one path: default the
 * port, log in through IBMSVCConnect, read the system info, and reject duplicates by unique id.
 * Only after that path succeeds is the record saved. create then grants ownership rights and, if
 * asked, adds a catalog job under a short-lived native admin session. delete refuses while
 * incoming USES associations exist.
 */
package com.seldevel.ecx.api.ibmsvc.domain;

import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCIoGroup;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCNodeCanister;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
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
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

public class IBMSVCRegistar {

	private static final Logger logger = LoggerFactory
			.getLogger(IBMSVCRegistar.class);

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	@Autowired
	private IBMSVCStore ibmSvcStore;
	
	@Autowired
	private IBMSVCConnect ibmSvcConnect;

	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private AuthService authService;

	@Autowired
	private SiteDAO siteDAO;

	@Autowired
	private IBMSVCRbac rbac;
	
	@Autowired
	private AssocLib assocLib;

	private static final Locale LOCALE = XSBEnv.getLogLocale();
	
	public static final int SSH_DEFAULT_PORT = 22;

	/**
	 * The register right is checked on the chosen site, or the default site, before any connection
	 * is tried. SSL defaults to true when it is not given.
	 */
	public IBMSVC create(IBMSVCCreateParams ibmCreateParams) {
		if (ibmCreateParams.getSiteId() != null) {
			ibmSvcStore.verifySite(ibmCreateParams.getSiteId());
		} else {
			ibmCreateParams.setSiteId(ibmSvcStore.getDefaultSiteId());
		}
		rbac.assertRegisterPermission(ibmCreateParams.getSiteId());

		IBMSVC ibm = new IBMSVC();
		ibm.setName(ibmCreateParams.getName());
		ibm.setHostAddress(ibmCreateParams.getHostAddress());
		ibm.setComment(ibmCreateParams.getComment());
		ibm.setUser(ibmCreateParams.getUser());
		ibm.setPortNumber(ibmCreateParams.getPortNumber());
		ibm.setSslConnection(ibmCreateParams.getSslConnection());

		if (ibm.getSslConnection() == null) {
			ibm.setSslConnection(true);
		}

		ibm.setSiteId(ibmCreateParams.getSiteId());

		fillIbmPortNumber(ibm);
		// This runs before the store write, so a system that cannot be logged in to, or that is
		// already registered, is never persisted.
		connectVerifyRetrieveMoreInfo(ibm);
		IBMSVC ibmAdded = ibmSvcStore.create(ibm);

		// add ownership permissions to the newly added ibm svc
		try {
			rbac.giveOwnershipPermissions(ibmAdded);
		} catch (Exception e) {
			// remove the registered ibm svc if fails to give ownership
			// permissions
			ibmSvcStore.delete(ibmAdded.getId());
			throw new XSBException(
					"There has been some problem in giving ownership permissions",
					e);
		}

		if (ibmCreateParams.getAddToCatJob()) {
			// The admin session is deleted in the finally block even when adding the node or
			// starting the catalog throws. startCatalog runs only when the catalog job is also
			// requested.
			SessionIdentifier admSessionId = authService.loginAsNativeAdminUser();
			try {
				JsonNode jobJson = AddToCatJob.addNode(ibmAdded, restTemplate,
						admSessionId.getID(), siteDAO);
				if (ibmCreateParams.getStartCatalog()) {
					AddToCatJob.startCatalog(restTemplate, jobJson,
							admSessionId.getID());
				}
			} finally {
				authService.deleteSession(admSessionId);
			}
		}

		return ibmAdded;
	}

	public IBMSVC update(IBMSVCCreateParams ibmCreateParams, String ibmSvcId) {

		return update(ibmCreateParams, ibmSvcId, false);
	}

	/**
	 * When upgradeIdentity is true, only the user link is replaced, and the system is not
	 * contacted again. Otherwise, null fields and a port of 0 keep their stored values, and the
	 * merged record is re-verified against the live system before it is saved.
	 */
	public IBMSVC update(IBMSVCCreateParams ibmCreateParams, String ibmSvcId,
			Boolean upgradeIdentity) {

		if (upgradeIdentity != null && upgradeIdentity) {
			IBMSVC ibmTmp = ibmSvcStore.read(ibmSvcId);
			rbac.assertPermission(ibmTmp, IBMSVCRbac.PERM_EDIT);
			ibmTmp.setId(ibmSvcId);
			if (ibmCreateParams.getUser() != null) {
				ibmTmp.setUser(ibmCreateParams.getUser());
			}

			ibmSvcStore.update(ibmTmp);
			IBMSVC ibmUpdated = ibmSvcStore.read(ibmSvcId);

			return ibmUpdated;
		}

		IBMSVC ibmTmp = ibmSvcStore.read(ibmSvcId);
		rbac.assertPermission(ibmTmp, IBMSVCRbac.PERM_EDIT);
		ibmTmp.setId(ibmSvcId);
		if (ibmCreateParams.getName() != null) {
			ibmTmp.setName(ibmCreateParams.getName());
		}
		if (ibmCreateParams.getHostAddress() != null) {
			ibmTmp.setHostAddress(ibmCreateParams.getHostAddress());
		}
		if (ibmCreateParams.getComment() != null) {
			ibmTmp.setComment(ibmCreateParams.getComment());
		}
		if (ibmCreateParams.getUser() != null) {
			ibmTmp.setUser(ibmCreateParams.getUser());
		}
		if (ibmCreateParams.getPortNumber() != 0) {
			ibmTmp.setPortNumber(ibmCreateParams.getPortNumber());
		}
		if (ibmCreateParams.getSslConnection() != null) {
			ibmTmp.setSslConnection(ibmCreateParams.getSslConnection());
		}

		if (ibmCreateParams.getSiteId() != null) {
			ibmSvcStore.verifySite(ibmCreateParams.getSiteId());
			// Moving to a different site needs the register right there; keeping the same site
			// needs only the edit right already checked.
			if (!ibmCreateParams.getSiteId().equals(ibmTmp.getSiteId())) {
				rbac.assertRegisterPermission(ibmCreateParams.getSiteId());
			}
			ibmTmp.setSiteId(ibmCreateParams.getSiteId());
		}

		fillIbmPortNumber(ibmTmp);
		connectVerifyRetrieveMoreInfo(ibmTmp);
		ibmSvcStore.update(ibmTmp);
		// The record is read back after the update, so the caller gets the stored state, not the
		// merged object.
		IBMSVC ibmUpdated = ibmSvcStore.read(ibmSvcId);

		return ibmUpdated;
	}

	public IBMSVC read(String ibmSvcId) {
		IBMSVC ibmsvc = ibmSvcStore.read(ibmSvcId);
		rbac.assertPermission(ibmsvc, IBMSVCRbac.PERM_VIEW);

		return ibmsvc;
	}

	public void delete(String ibmSvcId) {
		IBMSVC ibm = ibmSvcStore.read(ibmSvcId);
		rbac.assertPermission(ibm, IBMSVCRbac.PERM_DEREGISTER);

		// refuse to deregister while anything still uses this ibm svc
		List<Edge> edges = assocLib.getIncomingEdges("ibmsvc", ibmSvcId, "USES");
		// Any incoming USES edge blocks deregistration, and the exception carries the system name
		// for the message.
		if (!edges.isEmpty()) {
			throw new XSBProviderCannotBeDeregisteredInUseException(
					new String[] { ibm.getName() });
		}

		ibmSvcStore.delete(ibmSvcId);

		// delete the association vertex
		try {
			// By this point the record is already deleted, so a failure here is only logged and
			// the call still succeeds.
			assocLib.deleteVertex("ibmsvc", ibmSvcId);
		} catch (Exception e) {
			logger.error(
					"There has been some problem in removing vertex for ibmsvc ("
							+ ibmSvcId + "), reason: ", e);
		}
	}

	public List<IBMSVC> listAll() {

		List<IBMSVC> ibmsvcs = new ArrayList<IBMSVC>();

		for (IBMSVC ibmsvc : ibmSvcStore.listAll()) {
			// Items without view rights are silently skipped instead of failing the whole listing.
			if (!rbac.hasPermission(ibmsvc, IBMSVCRbac.PERM_VIEW)) {
				continue;
			}
			ibmsvcs.add(ibmsvc);
		}

		return ibmsvcs;
	}

	private void connectVerifyRetrieveMoreInfo(IBMSVC ibmsvc) {
		IBMSVCClient client = ibmSvcConnect.login(ibmsvc);

		// A null client is turned into a login error whose only message parameter is the host
		// address.
		if (client == null) {
			IBMSVCLoginException ex = new IBMSVCLoginException("");
			String[] params = { ibmsvc.getHostAddress() };
			ex.setParams(params);
			throw ex;
		}

		IBMSVCSystemInfo info = client.getSystemInfo();
		String uniqueId = info.getPrimaryKey();
		IBMSVCNodeCanister[] nodes = ibmsvcUtils.getCliIbmsvcProvider()
				.getNodeCanisters(client);
		IBMSVCIoGroup[] ioGroups = ibmsvcUtils.getCliIbmsvcProvider()
				.getIoGroups(client);

		Map<String, String> additionalInfo = ibmSvcConnect.getAdditionalInfo(
				info, nodes.length, ioGroups.length);
		// Logout happens before the duplicate check, so a duplicate found later does not leave the
		// session out of the logout log.
		ibmSvcConnect.logout(client, ibmsvc);

		// check if there is an ibmsvc with the same unique id already
		// registered
		checkForDuplicateNodes(ibmsvc, uniqueId);
		ibmsvc.setUniqueId(uniqueId);
		ResourceProperties resProperties = ibmSvcStore
				.getPropertiesAsObject(ibmsvc);
		if (resProperties == null)
			resProperties = new ResourceProperties();
		// Other stored properties are kept, and only the additional_info entry is replaced with
		// the fresh summary.
		resProperties.setProperty("additional_info", additionalInfo);
		ibmsvc.setPropertiesJson(resProperties.serializeAsJSON());
	}

	private void checkForDuplicateNodes(IBMSVC ibmsvc, String uniqueID) {
		String ibmSvcId = ibmsvc.getId();
		List<IBMSVC> ibmsvcs = ibmSvcStore.listAll();
		for (IBMSVC ibmsvcDb : ibmsvcs) {
			// On update, the record's own row is skipped. On create the id is null, so every
			// stored row is compared.
			if ((ibmSvcId != null) && (ibmsvcDb.getId().equals(ibmSvcId))) {
				continue;
			}
			// The comparison ignores case, so "00000200A1" and "00000200a1" count as the same
			// system. Rows with no unique id never match.
			if ((ibmsvcDb.getUniqueId() != null)
					&& (ibmsvcDb.getUniqueId().toLowerCase().equals(
							uniqueID.toLowerCase()))) {
				IBMSVCDuplicateHostException ex = new IBMSVCDuplicateHostException(
						"");
				String[] params = { ibmsvc.getName() };
				ex.setParams(params);
				throw ex;
			}
		}
	}

	private void fillIbmPortNumber(IBMSVC ibmsvc) {
		// A port of 0 means unset and becomes 22.
		if (ibmsvc.getPortNumber() == 0) {
			ibmsvc.setPortNumber(SSH_DEFAULT_PORT);
		}
	}

	public void verifyReadPermission(String ibmSvcId) {
		IBMSVC ibmsvc = ibmSvcStore.read(ibmSvcId);
		rbac.assertPermission(ibmsvc, IBMSVCRbac.PERM_VIEW);
	}

	/**
	 * The admin check uses the edit right.
	 */
	public void verifyAdminPermission(String ibmSvcId) {
		IBMSVC ibmsvc = ibmSvcStore.read(ibmSvcId);
		rbac.assertPermission(ibmsvc, IBMSVCRbac.PERM_EDIT);
	}
}
