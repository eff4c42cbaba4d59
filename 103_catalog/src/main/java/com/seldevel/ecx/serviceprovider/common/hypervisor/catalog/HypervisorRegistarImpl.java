/*
 * Registers, updates, reads and removes hypervisor records kept in a hypervisor store, and builds
 * connection details and clients for them. Creation uses a per-type factory that is looked up once
 * and then cached. It fills in SSL and port defaults, checks certificate access when SSL is on,
 * and then calls connectVerifyRetrieveMoreInfo to settle the unique id, reject duplicates and set
 * the properties JSON before the store write. On request, a created record is then added to the
 * catalog job under a short-lived native admin session, and the record and any newly uploaded
 * certificate are rolled back if that fails. Deletion sets a logical delete, removes the catalog
 * node, and only when no incoming USES edges exist also drops the association vertex and latest
 * catalog instances.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.catalog.catalogprovider.hypervisor.HypervisorCatalogProvider;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.Operation;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCertificateHref;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorConnectionInfo;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCreateParams;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFactory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFactoryType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.HypervisorDuplicateHostException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.HypervisorHostnameNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.IdentityKeyRestClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorConnectionException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorTypeException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.SpectrumProtectVEServerInfo;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Edge;
import com.syncsort.dp.xsb.api.commons.base.BaseFilters;
import com.syncsort.dp.xsb.api.commons.exception.XSBProviderCannotBeDeregisteredInUseException;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJob;
import com.syncsort.dp.xsb.catalog.catalogprovider.Catalog;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.server.validation.ServerConfig;
import com.syncsort.dp.xsb.serviceprovider.commons.server.validation.ServerConfigFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.server.validation.ServerObject;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

@Component
public class HypervisorRegistarImpl implements HypervisorRegistar {
	private static final Logger logger = LoggerFactory
			.getLogger(HypervisorRegistarImpl.class);
	@Autowired
	private HypervisorStore hypervisorStore;
	@Autowired
	private RestTemplate restTemplate;
	@Autowired
	private SecurityHelper securityHelper;
	@Autowired
	private SiteDAO siteDAO;
	@Autowired
	private AssocLib assocLib;
	@Autowired
	private IdentityUserMisc identityUserMisc;
	@Autowired
	private HypervisorFactory hypervisorFactory;
	@Autowired
	ServerConfigFactory serverConfigFactory;
	@Autowired
	private HttpAuditLogger httpAuditLogger;
	@Autowired
	private AuthService authService;
	@Autowired
	private IdentityKeyRestClient identityKeyRestClient;

	/**
	 * Set through the autowired setter below, so it is in place before init runs.
	 */
	private CatalogFactory catalogFactory;

	/** Hypervisor catalog **/
	private HypervisorCatalogProvider provider;

	/** Hypervisor catalog **/
	private Catalog hypervisorCatalog;

	/**
	 * Cache of factory types keyed by the hypervisor type string, filled on first lookup by
	 * getHypervisorFactoryType.
	 */
	private ConcurrentMap<String, HypervisorFactoryType> hypervisorFactoryTypes = new ConcurrentHashMap<String, HypervisorFactoryType>();

	@Autowired
	public void setCatalogFactory(CatalogFactory catalogFactory) {
		this.catalogFactory = catalogFactory;
	}

	/**
	 * Runs after injection: opens the "hypervisor" catalog and connects, casting the result to the
	 * hypervisor provider used by removeLatestInstancesForHost.
	 */
	@PostConstruct
	public void init() {
		hypervisorCatalog = catalogFactory.getCatalog("hypervisor", null);
		provider = (HypervisorCatalogProvider) hypervisorCatalog.connect(null);
	}

	/**
	 * Releases the provider connection obtained in init.
	 */
	@PreDestroy
	public void destroy() {
		hypervisorCatalog.disconnect(provider);
	}

	/**
	 * Returns the cached factory type and asks hypervisorFactory only on a miss. ConcurrentHashMap
	 * rejects null values, so a null from the factory makes the put throw NullPointerException.
	 */
	private HypervisorFactoryType getHypervisorFactoryType(String hypervisorType) {
		HypervisorFactoryType ftype = hypervisorFactoryTypes.get(hypervisorType);
		if (ftype == null) {
			ftype = hypervisorFactory.getFactoryType(hypervisorType);
			hypervisorFactoryTypes.put(hypervisorType, ftype);
		}
		return ftype;
	}

	@Override
	public HypervisorCommon getHypervisor(String hypervisorId) {
		return hypervisorStore.read(hypervisorId);
	}

	@Override
	public HypervisorConnectionInfo getConenctionInfo(HypervisorCommon hypervisor) {
		return getConenctionInfo(hypervisor, false);
	}

	/**
	 * Combines the stored hypervisor fields with credentials resolved from the user href; the
	 * record must carry a user with a non-null href. isCachedMode is passed through unchanged.
	 */
	@Override
	public HypervisorConnectionInfo getConenctionInfo(HypervisorCommon hypervisor, boolean isCachedMode) {
		//read credentials using identity service
		String userHref = hypervisor.getUser().getHref();
		com.syncsort.dp.xsb.resourceprovider.misc.Credential cred = getCred(userHref);

		HypervisorConnectionInfo info = new HypervisorConnectionInfo(
				hypervisor.getType(), hypervisor.getHostAddress(),
				cred.getUsername(), cred.getPassword(),
				hypervisor.getSslConnection(), hypervisor.getPortNumber(),
				hypervisor.getId(), hypervisor.getName(), hypervisor.getUniqueId(), 
				hypervisor.isDirectHost(), isCachedMode, 
				hypervisor.getRegionName(), hypervisor.getCertificate());
		return info;
	}

	/**
	 * Hrefs containing "/key/" are resolved whole by the key REST client. Any other href is cut
	 * after its last '/', so "a/users/42" gives user id "42". An href with no '/' gives
	 * lastIndexOf -1, and substring(0) keeps the whole string.
	 */
	private com.syncsort.dp.xsb.resourceprovider.misc.Credential getCred(String userHref) {
		com.syncsort.dp.xsb.resourceprovider.misc.Credential cred;
		if (userHref.contains("/key/")) {
			cred = this.identityKeyRestClient.getCredential(userHref);
		} else {
			int index = userHref.lastIndexOf('/');
			String userId = userHref.substring(index + 1);
			cred = this.identityUserMisc.getCredential(userId);
		}
		return cred;
	}

	@Override
	public List<HypervisorCommon> getHypervisors(BaseFilters filters) {
		List<HypervisorCommon> hypervisors = hypervisorStore.listAll(filters);
		return hypervisors;
	}

	@Override
	public List<HypervisorCommon> getDeletedHypervisors() {
		List<HypervisorCommon> hypervisors = hypervisorStore.listDeleted();
		return hypervisors;
	}

	@Override
	public Map<String, HypervisorCommon> getAllHypervisorsById() {
		// A null filter lists every record the store returns; when two records share an id, the
		// later one overwrites the earlier in the map.
		List<HypervisorCommon> hypervisors = hypervisorStore.listAll(null);
		Map<String, HypervisorCommon> hypervisorMap = new HashMap<>();
		for (HypervisorCommon hypervisor : hypervisors) {
			hypervisorMap.put(hypervisor.getId(), hypervisor);
		}
		return hypervisorMap;
	}

	@Override
	public HypervisorCommon create(HypervisorCreateParams params) {
		try {
			HypervisorCommon hypervisor = new HypervisorCommon();
			hypervisor.setName(params.getName());
			hypervisor.setHostAddress(params.getHostAddress());
			hypervisor.setComment(params.getComment());
			hypervisor.setUser(params.getUser());
			hypervisor.setRegionName(params.getRegionName());
			hypervisor.setUniqueId(params.getUniqueId());
			hypervisor.setAdditionalInfo(params.getAdditionalInfo());
			
			Boolean sslConnection = params.getSslConnection();

			// The factory type is needed both for defaults here and for access checks and server
			// lookups further down.
			HypervisorFactoryType factoryType = getHypervisorFactoryType(params.getType());
			// A request without an SSL choice takes the factory default for this type.
			if (sslConnection == null) {
				sslConnection = factoryType.useSslByDefault();
				hypervisor.setSslConnection(sslConnection);
			}
			
			hypervisor.setSslConnection(sslConnection);
			int portNumber = params.getPortNumber();
			// Only ports 1 to 65535 are kept. For example 0 or 70000 fall back to the factory
			// default for the chosen SSL value, while 8443 is kept.
			if (portNumber <= 0 || portNumber >= 65536) {
				portNumber = factoryType.getDefaultPort(sslConnection);
			}
			hypervisor.setPortNumber(portNumber);
			hypervisor.setType(params.getType());
			
			hypervisor.setOpProperties(params.getOpProperties());
	
			HypervisorCertificateHref finalCert = null;
			ObjWithHref uploadedCert = null;
			
			// Certificate checks happen only for SSL connections; non-SSL records end up with a
			// null certificate.
			if (hypervisor.getSslConnection() != null
					&& hypervisor.getSslConnection() == Boolean.TRUE) {
				// When the request's certificate asks for get, the href returned by validateAccess
				// is a certificate fetched for this call. It is kept in uploadedCert so later
				// failures can clean it up.
				boolean getCert = false;
				if (params.getCertificate() != null)
					getCert = params.getCertificate().getGet();
	
				ObjWithHref href = factoryType.validateAccess(
						hypervisor.getHostAddress(), hypervisor.getPortNumber(),
						params.getCertificate(), getCert);
	
				// A null result from validateAccess leaves finalCert null, and the record is
				// stored without a certificate.
				if (href != null) {
					finalCert = new HypervisorCertificateHref();
					finalCert.setHref(href.getHref());
				}
				
				if (getCert)
					uploadedCert = href;
			}
			
			
			hypervisor.setCertificate(finalCert);
			
			// Must run before the store write: it fixes the unique id, rejects duplicates, may
			// contact the hypervisor and sets the properties JSON.
			connectVerifyRetrieveMoreInfo(factoryType, hypervisor);
	
			HypervisorCommon hypervisorAdded = null;
			// If the store write fails, only a certificate fetched in this call is cleaned up, and
			// the original exception is rethrown.
			try {
				hypervisorAdded = hypervisorStore.create(hypervisor);
			} catch (Exception e) {
				logger.info("create(): Failed to create hypervisor in DB. Error: " + e.getMessage());
				if (uploadedCert != null && uploadedCert.getHref()  != null 
						&& !uploadedCert.getHref().isEmpty()) {
					logger.info("create(): Delete the uploaded certificate '" + uploadedCert.getHref() + "'");
					factoryType.cleanupCertificate(uploadedCert);
				}
					
				throw e;			
			}
			
	
			// The catalog job is updated under a native admin session, which the finally block
			// deletes on both success and failure.
			if (params.getAddToCatJob()) {
				SessionIdentifier adminSessionId = authService.loginAsNativeAdminUser();
				try {
					AddToCatJob.addNode(hypervisorAdded, 
							restTemplate,
							adminSessionId.getID(), siteDAO, true);
				} catch (Exception e) {
					logger.info("create(): AddToCatJob.addNode() failed. Error: " + e.getMessage());
					if (uploadedCert != null && uploadedCert.getHref()  != null 
							&& !uploadedCert.getHref().isEmpty()) {
						logger.info("create(): Delete the uploaded certificate '" + uploadedCert.getHref() + "'");
						factoryType.cleanupCertificate(uploadedCert);
					}
					
					// Rolls back the stored record; a failure here is swallowed so the caller sees
					// the original addNode error.
					try {
						deleteNow(hypervisorAdded.getId());
					} catch (Exception e1) {
						//ignore
					}
					throw e;
				} finally {
					authService.deleteSession(adminSessionId);
				}
			}
	
			httpAuditLogger.logByKeyWithParameters(Operation.REGISTER, 
					com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.logger.Messages.Keys.REGISTER_SUCCESS, 
					new Object[]{hypervisor.getType(), hypervisor.getHostAddress()});
	
			return hypervisorAdded;
		} catch (HypervisorConnectionException e) {
			// if root cause is UnknownHostException, throw HypervisorHostnameNotFoundException instead
			Throwable rootCause = ExceptionUtils.getRootCause(e);
			// An unresolvable host is reported as hostname-not-found, using the port from the
			// request (possibly 0), not the defaulted one. Other connection errors, and exceptions
			// of other types, propagate unchanged.
			if (rootCause instanceof UnknownHostException) {
				throw HypervisorHostnameNotFoundException.forHost(params.getHostAddress(), params.getPortNumber());
			} else {
				throw e;
			}
		}
	}	

	@Override
	public List<HypervisorCommon> createmulti(final HypervisorCreateParams params) {
		final List<HypervisorCommon> hvAddedList = new ArrayList<HypervisorCommon>();

		if (params.getRegionList() != null) {
			logger.info("THREAD - hv registartion start -> storing to DB");
			for (String region : params.getRegionList()) {
				try {
					logger.info("Registering region: " + region);
					// On the first failing region, every record already created is logically
					// deleted and the error is rethrown, so none of the earlier regions stay
					// registered.
					HypervisorCommon hypervisorAdded = createForRegion(region, params);
					hvAddedList.add(hypervisorAdded);
				} catch (Exception e) {
					logger.info("Failed to register provider for region: " + region, e);
					deleteHypervisors(hvAddedList);
					throw e;
				}
			}

			// Catalog job additions run on a new background thread after this method has returned.
			// The caller gets the same list object the thread iterates, and entries may later be
			// removed from the store if addNode fails for them.
			if (params.getAddToCatJob()) {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {				

						SessionIdentifier adminSessionId = authService.loginAsNativeAdminUser();
	
						for (HypervisorCommon hvAdded : hvAddedList) {
							try {
								logger.info("Adding hv to inventory job: " + hvAdded.getRegionName());
								AddToCatJob.addNode(hvAdded, 
										restTemplate,
										adminSessionId.getID(), siteDAO, false);
							} catch (Exception e) {
								// A record that cannot be added to the catalog job is removed with
								// deleteNow; a failure there is only logged.
								try {
									logger.info("Failed to add hv to catalog job: ", e);
									deleteNow(hvAdded.getId());
								} catch (Exception e2) {
									logger.info("Failed to delete hv: ", e2);
								}
							}
						}
	
						authService.deleteSession(adminSessionId);
					}
				});
	
				t.start();
			}
		}

		return hvAddedList;
	} 

	/**
	 * Each record is deleted on its own, and a failure is logged and skipped so the remaining
	 * records are still processed.
	 */
	public void deleteHypervisors( List<HypervisorCommon> hypervisors ) {
        for ( HypervisorCommon hypervisor : hypervisors ) {
            try {
                delete(hypervisor.getId());
            }
            catch ( Exception e ) {
                logger.info("Failed to remove hypervisor: " + hypervisor.getId(), e);
            }
        }
    }
	
	/**
	 * Builds the record name and unique id from the request's unique id and the region. For
	 * example, "acct1" and "east" give name "acct1.east" and unique id "acct1@east". Because that
	 * unique id is never empty, connectVerifyRetrieveMoreInfo keeps it and does not ask the
	 * server. No certificate handling is done here.
	 */
	private HypervisorCommon createForRegion(String region, HypervisorCreateParams params) {
		HypervisorCommon hypervisor = new HypervisorCommon();
		hypervisor.setName(params.getUniqueId() + "." + region );
		hypervisor.setHostAddress(params.getHostAddress());
		hypervisor.setComment(params.getComment());
		hypervisor.setUser(params.getUser());
		hypervisor.setRegionName(region);
		hypervisor.setUniqueId(params.getUniqueId() + "@" + region);
		hypervisor.setAdditionalInfo(params.getAdditionalInfo());
		hypervisor.setAccountName(params.getAccountName());
		
		Boolean sslConnection = params.getSslConnection();

		HypervisorFactoryType factoryType = getHypervisorFactoryType(params.getType());
		if (sslConnection == null) {
			sslConnection = factoryType.useSslByDefault();
			hypervisor.setSslConnection(sslConnection);
		}
		
		hypervisor.setSslConnection(sslConnection);
		int portNumber = params.getPortNumber();
		if (portNumber <= 0 || portNumber >= 65536) {
			portNumber = factoryType.getDefaultPort(sslConnection);
		}
		hypervisor.setPortNumber(portNumber);
		hypervisor.setType(params.getType());
		
		hypervisor.setOpProperties(params.getOpProperties());
		
		connectVerifyRetrieveMoreInfo(factoryType, hypervisor);

		HypervisorCommon hypervisorAdded = null;
		hypervisorAdded = hypervisorStore.create(hypervisor);

		// The audit entry identifies the record as region:id instead of the host address.
		httpAuditLogger.logByKeyWithParameters(Operation.REGISTER, 
				com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.logger.Messages.Keys.REGISTER_SUCCESS, 
				new Object[]{hypervisor.getType(), hypervisor.getRegionName() + ":" + hypervisorAdded.getId()});

		return hypervisorAdded;
	}

	@Override
	public HypervisorCommon update(String hypervisorId,
			HypervisorCreateParams params) {

		// Fields left null in the request keep their stored values.
		HypervisorCommon hypervisorTmp = hypervisorStore.read(hypervisorId);

		String id = hypervisorTmp.getId();		

		if (params.getName() != null) {
			hypervisorTmp.setName(params.getName());
		}

		if (params.getHostAddress() != null) {
			hypervisorTmp.setHostAddress(params.getHostAddress());
		}

		if (params.getComment() != null) {
			hypervisorTmp.setComment(params.getComment());
		}

		if (params.getUser() != null) {
			hypervisorTmp.setUser(params.getUser());
		}
		
		if (params.getAccountName() != null) {
			hypervisorTmp.setAccountName(params.getAccountName());
		}

		
		// The factory type comes from the stored record: an update does not change the type.
		HypervisorFactoryType factoryType = getHypervisorFactoryType(hypervisorTmp.getType());

		Boolean sslConnection = params.getSslConnection();
		// Changing SSL resets the port to the factory default for the new setting. A non-zero port
		// in the request then overrides it. For example, switching to SSL with port 0 gives the
		// default, while switching with 5000 gives 5000.
		if (sslConnection != null
				&& !sslConnection.equals(hypervisorTmp.getSslConnection())) {
			hypervisorTmp.setSslConnection(sslConnection);
			hypervisorTmp.setPortNumber(factoryType.getDefaultPort(sslConnection));
		}

		if (params.getPortNumber() != 0) {
			hypervisorTmp.setPortNumber(params.getPortNumber());
		}

		// The certificate is re-validated only for SSL records whose request carries a non-empty
		// href or the get flag; otherwise the stored certificate is kept.
		if (hypervisorTmp.getSslConnection() != null
				&& hypervisorTmp.getSslConnection() == Boolean.TRUE
				&& params.getCertificate() != null
				&& ((params.getCertificate().getHref() != null && !params
						.getCertificate().getHref().isEmpty()) || params
						.getCertificate().getGet()) ) {

			ObjWithHref retCert = 
					factoryType.validateAccess(hypervisorTmp.getHostAddress(), 
							hypervisorTmp.getPortNumber(), params.getCertificate(), 
							params.getCertificate().getGet());

			// A null from validateAccess stores a certificate object with no href, not a null
			// certificate.
			HypervisorCertificateHref finalCert = new HypervisorCertificateHref();
			if(retCert != null) {
				finalCert.setHref(retCert.getHref());
			}
			hypervisorTmp.setCertificate(finalCert);
		}

		if (params.getOpProperties() != null) {
			hypervisorTmp.setOpProperties(params.getOpProperties());
		}

		// Re-runs unique-id, duplicate and VE-server checks. The duplicate scan skips this
		// record's own id, so an unchanged record does not collide with itself.
		connectVerifyRetrieveMoreInfo(factoryType, hypervisorTmp);

		hypervisorStore.update(hypervisorTmp);

		// Re-reads the stored record so the caller gets what the store holds, not the in-memory
		// copy.
		HypervisorCommon hypervUpdated = hypervisorStore.read(id);

		httpAuditLogger.logByKeyWithParameters(Operation.UPDATE, 
				com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.logger.Messages.Keys.UPDATE_SUCCESS, 
				new Object[]{hypervUpdated.getType(), hypervUpdated.getHostAddress()});

		return hypervUpdated;
	}

	@Override
	public HypervisorCommon read(String hypervisorId) {
		return hypervisorStore.read(hypervisorId);
	}

	@Override
	public HypervisorClient getClient(String hypervisorId, boolean isCachedMode) {
		// Reads the record by id and honours the cached-mode flag; the overload below always
		// builds non-cached connection info.
		HypervisorCommon hypervisor = hypervisorStore.read(hypervisorId);
		HypervisorConnectionInfo connectionInfo = getConenctionInfo(hypervisor, isCachedMode);
		String hypervisorType = hypervisor.getType();
		HypervisorFactoryType factoryType = getHypervisorFactoryType(hypervisorType);
		HypervisorClient client = new HypervisorClient(factoryType, hypervisor,
				connectionInfo);
		return client;
	}
	
	@Override
	public HypervisorClient getClient(HypervisorCommon hypervisor) {
		HypervisorConnectionInfo connectionInfo = getConenctionInfo(hypervisor);
		String hypervisorType = hypervisor.getType();
		HypervisorFactoryType factoryType = getHypervisorFactoryType(hypervisorType);
		HypervisorClient client = new HypervisorClient(factoryType, hypervisor,
				connectionInfo);
		return client;
	}

	@Override
	public void delete(String hypervisorId) {
		// The record is read first because its name, type and host are needed after the logical
		// delete.
		HypervisorCommon hyperv = hypervisorStore.read(hypervisorId);

		// Incoming USES edges are captured before the delete and decide below whether associations
		// are torn down.
		List<Edge> edges = assocLib.getIncomingEdges("hypervisor", hypervisorId, "USES");
		// Any store failure is reported as the provider being in use, naming the hypervisor.
		try {
			hypervisorStore.delete(hypervisorId);
		} catch (Exception e) {
			logger.error("There has been some problem setting logicalDelete flag ("
					+ hypervisorId + "), reason: ", e);
			throw new XSBProviderCannotBeDeregisteredInUseException(
					new String[] { hyperv.getName() });
		}

		// Catalog node removal is attempted whenever the logical delete succeeded, and its errors
		// are only logged.
		removeCatalogNode(hyperv);
		
		// If other objects still use this hypervisor, the vertex and latest instances are kept and
		// no delete audit entry is written.
		if (!edges.isEmpty())
			return;

		removeAssociations(hypervisorId);
		removeLatestInstancesForHost(hyperv);

		httpAuditLogger.logByKeyWithParameters(Operation.DELETE, 
				com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.logger.Messages.Keys.DELETE_SUCCESS, 
				new Object[]{hyperv.getType(), hyperv.getHostAddress()});
	}

	private void removeLatestInstancesForHost(HypervisorCommon hyperv) {
		// Skipped when init produced no provider; failures are logged and not rethrown.
		if (provider != null) {
			try {
				provider.deleteLatestInstancesForHost(hyperv.getName());
			} catch (Exception e1) {
				logger.error("There has been some problem in removing latest instance HyperV Server ("
						+ hyperv.getName() + "), reason: ", e1);
			}
		}
	}

	private void removeAssociations(String hypervisorId) {
		try {
			assocLib.deleteVertex("hypervisor", hypervisorId);
		} catch (Exception e) {
			logger.error("There has been some problem in removing vertex for HyperV Server ("
					+ hypervisorId + "), reason: ", e);
		}
	}

	private void removeCatalogNode(HypervisorCommon hyperv) {
		try {
			// Uses the current request's session from securityHelper, unlike create, which logs in
			// as the native admin.
			AddToCatJob.removeNode(hyperv, 
					restTemplate, 
					securityHelper.getSessionId());
		} catch (Exception e) {
			LogUtil.jobLogError(
					logger,
					"Failed to remove hypervisor node from default HLO catalog job.",
					e);
		}
	}

	@Override
	public void deleteNow(String hypervisorId) {
		try {
			// readIncludeDeleted lets this remove records already logically deleted, such as the
			// ones rolled back in createmulti. Any failure, including on the read, becomes an
			// in-use exception carrying the id.
			HypervisorCommon deletedHypervisor = hypervisorStore.readIncludeDeleted(hypervisorId);
			hypervisorStore.deleteNow(hypervisorId);

            httpAuditLogger.logByKeyWithParameters(Operation.DELETE, 
            		com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.logger.Messages.Keys.DELETE_SUCCESS, 
            		new Object[]{deletedHypervisor.getType(), deletedHypervisor.getHostAddress()});
		} catch (Exception e) {
			logger.error(
					"There has been some problem in removing HyperV Server ("
							+ hypervisorId + "), reason: ", e);
			throw new XSBProviderCannotBeDeregisteredInUseException(
					new String[] { hypervisorId });
		}
	}

	private void connectVerifyRetrieveMoreInfo(HypervisorFactoryType factoryType,
			HypervisorCommon hypervisor) {
		String uniqueId;
		// A stored unique id is trusted as is. Otherwise the factory's management server supplies
		// one, and only a null value is rejected as a type error.
		if (hypervisor.getUniqueId() != null
				&& !hypervisor.getUniqueId().isEmpty()) {
			uniqueId = hypervisor.getUniqueId();
		} else {
			HypervisorConnectionInfo connectionInfo = getConenctionInfo(hypervisor);
			HypervisorManagementServer server = factoryType.getServer(connectionInfo);
			uniqueId = server.getUniqueId();
			if (uniqueId == null) {
				throw new HypervisorTypeException(hypervisor.getType());
			}
		}
		// The VE server is validated only when op properties carry VE server info; validate()
		// failures propagate and stop the create or update.
		if (hypervisor.getOpProperties() != null && 
			hypervisor.getOpProperties().getVeServerInfo() != null) {
			logger.info("Validating spectrum protect VE server");
			ServerObject veServerConnectionInfo = 
					getServerObject(hypervisor.getOpProperties().getVeServerInfo(), 
							hypervisor.getId());
			
			ServerConfig veServerCfg = serverConfigFactory.getServerConfig(veServerConnectionInfo, identityUserMisc);

			veServerCfg.validate();
		}

		// The duplicate check runs before the unique id is written back onto the record.
		checkForDuplicateNodes(hypervisor, uniqueId);

		hypervisor.setUniqueId(uniqueId);
		ResourceProperties resProperties = hypervisorStore
				.getPropertiesAsObject(hypervisor);
		// A record with no stored properties gets empty ResourceProperties, so the properties JSON
		// is always set.
		if (resProperties == null) {
			resProperties = new ResourceProperties();
		}

		hypervisor.setPropertiesJson(resProperties.serializeAsJSON());
	}
	
	/**
	 * Copies the VE server's connection and OS login fields into a ServerObject under the
	 * hypervisor's id, which is null during create. It is marked as not catalog-eligible.
	 */
	private ServerObject getServerObject(SpectrumProtectVEServerInfo veServerInfo, String id) {
		ServerObject serverObject = new ServerObject();
		serverObject.setHostAddress(veServerInfo.getHostAddress());
		serverObject.setName(veServerInfo.getName());
		serverObject.setOsType(veServerInfo.getOsType());
		serverObject.setId(id);
		serverObject.setPortNumber(veServerInfo.getPortNumber());
		serverObject.setServerType("Spectrum Protect VE Server");
		serverObject.setUseKeyAuthentication(veServerInfo.isUseKeyAuthentication());
		serverObject.setOsuser(veServerInfo.getOsuser());
		serverObject.setOskey(veServerInfo.getOskey());
		serverObject.setCatalogEligible(false);
		return serverObject;
	}

	/**
	 * Duplicate node checker verifies that though from db perception we can
	 * have duplicate nodes, unique id should guarantee that we do not allow
	 * duplicate hypervisors registered on the system
	 */
	private void checkForDuplicateNodes(HypervisorCommon hypervisor,
			String uniqueID) {
		// A new record has a null id, so no entry is skipped. uniqueID must be non-null because it
		// is lower-cased for each comparison.
		String hypervisorId = hypervisor.getId();
		List<HypervisorCommon> hypervisors = hypervisorStore.listAllIncludeDeleted();
		for (HypervisorCommon hypervisorDb : hypervisors) {
			if (hypervisorId != null
					&& hypervisorDb.getId().equals(hypervisorId)) {
				continue;
			}
			// Matching ignores case, so "ABC" and "abc" collide. Logically deleted records are
			// listed but never count as duplicates.
			if (hypervisorDb.getUniqueId() != null
					&& hypervisorDb.getUniqueId().toLowerCase()
							.equals(uniqueID.toLowerCase())
					&& !hypervisorDb.isLogicalDelete()) {
				HypervisorDuplicateHostException ex = new HypervisorDuplicateHostException(
						hypervisor.getName() );
				String[] params = { hypervisor.getName() };
				ex.setParams(params);
				throw ex;
			}
		}
	}
}
