/*
 * Registers, updates, reads, lists and removes array records by combining PureStorageStore,
 * permission checks and a live login. create resolves the site, checks register permission, probes
 * the host and fills defaults. It then logs in to capture the system id, token and array details,
 * encrypts the token and persists the record. If the ownership grant fails, the new record is
 * deleted again. update merges only the fields that are supplied and repeats the login and
 * encryption. Stored tokens are encrypted, and read returns them decrypted.
 */
package com.seldevel.ecx.api.purestorage.domain;

import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureStorageCreateParams;
import com.seldevel.ecx.purestorageprovider.type.PureSystemInfo;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJob;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

public class PureStorageRegistar {
	private static final Logger   logger          = LoggerFactory.getLogger(PureStorageRegistar.class);

	@Autowired
	private PureStorageStore      pureStorageStore;

	@Autowired
	private PureStorageConnect    pureStorageConnect;

	@Autowired
	private RestTemplate          restTemplate;

	@Autowired
	private AuthService           authService;

	@Autowired
	private SiteDAO               siteDAO;

	@Autowired
	private PureStorageRbac       rbac;

	@Autowired
	private AssocLib              assocLib;

	private static final Locale   LOCALE          = XSBEnv.getLogLocale();

	// Default SSL port
	public static final int SSL_DEFAULT_PORT      = 443;

	private void validateHost (String hostAddr) {
		try {
			// Only opens and closes a plain TCP socket on port 443, whatever port the record uses.
			// Any failure, such as an unknown host or a refused connection, is wrapped with the
			// host as the message.
			Socket ss = new Socket(hostAddr,SSL_DEFAULT_PORT);
			ss.close();
		} catch (Exception e) {
			throw new PureStorageConnectionException(hostAddr, e);
		}
	}

	/**
	 *  Create and register a purestorage pure.
	 *
	 * @return PureStorage
	 */
	public PureStorage create(PureStorageCreateParams pureCreateParams) {

		if (pureCreateParams.getSiteId() != null) {
			// An explicit site must exist. Otherwise the store's default site is used.
			pureStorageStore.verifySite(pureCreateParams.getSiteId());
		} else {
			// set default site id if "site.id" is unspecified in input message
			pureCreateParams.setSiteId(pureStorageStore.getDefaultSiteId());
		}

		// Checked after the site is resolved, so a defaulted site is checked too.
		this.rbac.assertRegisterPermission(pureCreateParams.getSiteId());
		validateHost(pureCreateParams.getHostAddress());

		PureStorage pure = new PureStorage();

		pure.setName(pureCreateParams.getName());
		pure.setHostAddress(pureCreateParams.getHostAddress());
		pure.setUser(pureCreateParams.getUser());
		pure.setComment(pureCreateParams.getComment());
		pure.setPortNumber(pureCreateParams.getPortNumber());
		pure.setSslConnection(pureCreateParams.getSslConnection());
		if (pure.getSslConnection() == null) {
			// A missing SSL flag defaults to true.
			pure.setSslConnection(true);
		}
		pure.setSiteId(pureCreateParams.getSiteId());

		// A port of 0 means unset and becomes 443.
		fillPureStoragePortNumber(pure);

		// This login produces the token and system details. Encryption must come after it, because
		// the client returns a plaintext token.
		connectVerifyRetrieveMoreInfo (pure);
		encryptApiToken (pure);
		PureStorage pureAdded = pureStorageStore.create(pure);
		try {
            rbac.giveOwnershipPermissions(pureAdded);
        }
        catch (Exception e) {
            // Rolls back the record so that no array is left without an owner.
            pureStorageStore.delete(pureAdded.getId());
            throw new XSBException("There has been some problem in giving ownership permissions", e);
        }
		if (pureCreateParams.getAddToCatJob()) {
			SessionIdentifier admSessionId = authService.loginAsNativeAdminUser();
			try {
				JsonNode jobJson = AddToCatJob.addNode(pureAdded, restTemplate,
						admSessionId.getID(), siteDAO);
				if (pureCreateParams.getStartCatalog()) {
					AddToCatJob.startCatalog(restTemplate, jobJson, admSessionId.getID());
				}
			}
			finally {
				// The temporary admin session is deleted even if adding the job or starting the
				// catalog throws, and the array stays registered.
				authService.deleteSession(admSessionId);
			}
		}
		return pureAdded;
	}

	/**
	 * Update purestorage using the purestorage re-connection params.
	 */
	public PureStorage update(PureStorageCreateParams params, String pureId) {

		PureStorage pureTmp = pureStorageStore.read(pureId);
		// The edit check uses the stored site, before any fields change.
		rbac.assertPermission(pureTmp, PureStorageRbac.PERM_EDIT);
		pureTmp.setId(pureId);

		String hostAddress = params.getHostAddress();
		if (hostAddress != null) {
			// re-validate hostAddress
			validateHost(hostAddress);

			pureTmp.setHostAddress (hostAddress);

			// clear the token. It will be updated while calling connect
			pureTmp.setApi_token(null);
		}

		if (params.getName() != null) {
			pureTmp.setName (params.getName());
		}
		if (params.getUser() != null) {
			pureTmp.setUser (params.getUser());
			// clear the token. It will be updated while calling connect
			pureTmp.setApi_token(null);
		}
		if (params.getComment() != null) {
			pureTmp.setComment (params.getComment());
		}
		// 0 means no port was supplied, so the stored port is kept.
		if (params.getPortNumber() != 0) {
			pureTmp.setPortNumber (params.getPortNumber());
		}
		if (params.getSslConnection() != null) {
			pureTmp.setSslConnection (params.getSslConnection());
		}
		if (params.getSiteId() != null) {
			pureStorageStore.verifySite(params.getSiteId());
			if (!params.getSiteId().equals(pureTmp.getSiteId())) {
				// Moving the array to another site also needs register permission on the target
				// site.
				rbac.assertRegisterPermission(params.getSiteId());
			}
			pureTmp.setSiteId(params.getSiteId());
		}

		fillPureStoragePortNumber(pureTmp);
		// The stored token is decrypted so that login receives plaintext. A token cleared above is
		// null and is skipped.
		decryptApiToken (pureTmp);

		if (params.getApi_token() != null) {
			// A token supplied by the caller replaces the stored one after decryption, so it is
			// used as given.
			pureTmp.setApi_token(params.getApi_token());
		}

		connectVerifyRetrieveMoreInfo(pureTmp);
		encryptApiToken (pureTmp);

		pureStorageStore.update(pureTmp);
		// Read back again, so the caller gets the stored form with the token encrypted.
		PureStorage pureUpdated = pureStorageStore.read(pureId);
		return pureUpdated;
	}

	public void update (PureStorage pure) {
		// Encrypts the token in place, so the caller's object then holds ciphertext. No permission
		// check is made here.
		encryptApiToken (pure);
		pureStorageStore.update(pure);
	}

	/**
	 * Return this PureStorage pure mgmt's configuration.
	 */
	public PureStorage read (String pureId) {
		PureStorage pure = pureStorageStore.read(pureId);
		rbac.assertPermission(pure, PureStorageRbac.PERM_VIEW);
		// The caller receives the plaintext token.
		decryptApiToken (pure);
		return pure;
	}

	/**
	 * Remove an PureStorage pure.
	 */
	public void delete (String pureId) {
		PureStorage pure = pureStorageStore.read(pureId);
		rbac.assertPermission(pure, PureStorageRbac.PERM_DEREGISTER);
		pureStorageStore.delete(pureId);
		try {
			// The record is already deleted at this point, so a failure here is only logged and
			// the delete still counts as done.
			assocLib.deleteVertex("purestorage", pureId);
		} catch (Exception e) {
			logger.error("There has been some problem in removing vertex for Pure Storage FlashArray (" + pureId + "), reason: ", e);
		}
	}

	public List<PureStorage> listAll (String siteId) {
		List<PureStorage> pures = new ArrayList<PureStorage>();
		for (PureStorage pure : pureStorageStore.listAll(siteId)) {
			// Arrays the caller may not view are skipped silently instead of raising an error.
			if (! rbac.hasPermission(pure, PureStorageRbac.PERM_VIEW)) continue;
			pures.add(pure);
		}
		return pures;
	}


	private void connectVerifyRetrieveMoreInfo (PureStorage pure) {
		PureClient client = pureStorageConnect.login(pure);
		if (client == null) {
			PureStorageLoginException ex = new PureStorageLoginException();
			String[] params = new String[] { pure.getHostAddress() };
			// The host address becomes the exception's message parameter.
			ex.setParams(params);
			throw ex;
		}

		// Check for duplicate purestorage FlashArray based on the built-in
		// ID, capture the additional information.
		PureSystemInfo info = client.getSystemInfo();
		String uniqueId = info.getSystemId();
		Map<String, String> additionalInfo = getAdditionalInfo(info);

		// The client's token, possibly newly issued, replaces the record's token.
		pure.setApi_token(client.getApi_token());

		// The connection is needed only to read system info, so it is closed before the duplicate
		// check.
		pureStorageConnect.logout(client);

		// The store checks the system id for duplicates before it is set on the record.
		pureStorageStore.checkForDuplicateNodes(pure, uniqueId);
		pure.setUniqueId(uniqueId);

		ResourceProperties resProperties = pureStorageStore.getPropertiesAsObject(pure);
		if (resProperties == null) {
			resProperties = new ResourceProperties();
		}
		// Other properties are kept, and only the "additional_info" entry is overwritten.
		resProperties.setProperty("additional_info", additionalInfo);
		pure.setPropertiesJson(resProperties.serializeAsJSON());
	}

	private Map<String, String> getAdditionalInfo(PureSystemInfo info) {
		Map<String, String> additionalInfo = new HashMap<String, String>();
		// The keys are "name", "Version" and "Revision".
		additionalInfo.put( PureStorageDomainConstants.NAME, info.getArray_name() );
		additionalInfo.put( PureStorageDomainConstants.VERSION, info.getVersion() );
		additionalInfo.put( PureStorageDomainConstants.REVISION, info.getRevision() );
		return additionalInfo;
	}

	private void encryptApiToken (PureStorage pure) {
		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString( pure.getPropertiesJson() );
		String api_token = pure.getApi_token();
        // A null or empty token is left as it is.
        if (api_token != null && !api_token.isEmpty()) {
        	String enctypedApiToken = PasswordUtils.encryptPassword(api_token, resProps);
        	pure.setApi_token(enctypedApiToken);
        }
        // The properties are written back in every case, with or without a token.
        pure.setPropertiesJson( resProps.serializeAsJSON() );
	}

	private void decryptApiToken (PureStorage pure) {
        String api_token = pure.getApi_token();
        // Only a null token is skipped.
        if (api_token == null) return;

        ResourceProperties resProps = ResourceProperties.deserializeFromJSONString( pure.getPropertiesJson() );
        String decryptedApiToken = PasswordUtils.decryptPassword(api_token,resProps);
        pure.setApi_token(decryptedApiToken);
	}

	private void fillPureStoragePortNumber( PureStorage pure ) {
		if (pure.getPortNumber() == 0) {
			pure.setPortNumber(SSL_DEFAULT_PORT);
		}
	}

	public void verifyReadPermission (String pureId) {
		PureStorage pure = pureStorageStore.read(pureId);
		rbac.assertPermission(pure, PureStorageRbac.PERM_VIEW);
	}

	public void verifyAdminPermission (String pureId) {
		PureStorage pure = pureStorageStore.read(pureId);
		// Admin access here means edit permission.
		rbac.assertPermission(pure, PureStorageRbac.PERM_EDIT);
	}

}
