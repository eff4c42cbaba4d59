/*
 * Registers, updates, reads and removes NetApp storage entries held in netappStore, and wraps
 * stored entries as Storage objects. Both create and update copy the request fields onto a
 * NetAppStorageParams and fill in a default port. They then log in to the system through
 * netAppConnect to fetch its unique id, node type and additional info, and reject a unique id that
 * another entry already holds. Only after those steps is anything persisted. delete refuses to
 * remove an entry that still has incoming USES edges in the association graph, and getStorage
 * builds each returned Storage from looked-up credentials and a NetApp handle.
 */
package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageCreateParams;
import com.seldevel.ecx.serviceprovider.common.storage.association.AssociationNameGenerator;
import com.seldevel.ecx.serviceprovider.common.storage.netapp.exception.NetAppStorageDuplicateHostException;
import com.seldevel.ecx.serviceprovider.common.storage.netapp.exception.NetAppStorageLoginException;
import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Edge;
import com.syncsort.dp.xsb.api.commons.exception.XSBProviderCannotBeDeregisteredInUseException;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJob;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBAuthenticationException;
import com.syncsort.dp.xsb.commons.XSBCommunicationException;
import com.syncsort.dp.xsb.commons.XSBCommunicationTimeOutException;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.netappprovider.NetappProvider;
import com.syncsort.dp.xsb.netappprovider.NetappSession;
import com.syncsort.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.syncsort.dp.xsb.netappprovider.type.NetappSessionReq;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.NetappMisc;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetApp;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppUtil;
import com.syncsort.dp.xsb.serviceprovider.commons.NetAppProviderNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.client.RestTemplate;

public class NetAppStorageRegistar {
	private static final Logger logger = LoggerFactory.getLogger(NetAppStorageRegistar.class);
	@Autowired
	private NetAppStorageStore netappStore;

	@Autowired
	private NetAppStorageConnect netAppConnect;

	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private AuthService authService;
        
        @Autowired
        private SiteDAO siteDAO;
	
	@Autowired
	NetAppUtil netAppUtil;
	
	@Autowired
	private NetappMisc netappMisc;
        
        @Autowired 
        private NetappProvider netappProvider; 
        
        @Autowired
        private AssocLib assocLib;
            
        @Autowired
        private EnumMessageSource logMessages;
    private  static final Locale LOCALE = XSBEnv.getLogLocale();

	public Storage create(StorageCreateParams storageCreateParams) {
                // A given site id must pass verifySite. Without one, the default site id is
                // written back into the request itself, so the params built below and any later
                // use of the request see the same site.
                if(storageCreateParams.getSiteId() != null){
                    netappStore.verifySite(storageCreateParams.getSiteId());
                }
                else{
                    storageCreateParams.setSiteId(netappStore.getDefaultSiteId());
                }
                
		NetAppStorageParams netapp = new NetAppStorageParams();

		netapp.setName(storageCreateParams.getName());
		netapp.setHostAddress(storageCreateParams.getHostAddress());
		netapp.setComment(storageCreateParams.getComment());
		// The request's identity URL is kept as the entry's user; getStorage later resolves
		// credentials by entry id through netappMisc.
		netapp.setUser(storageCreateParams.getIdentityUrl());
		netapp.setPortNumber(storageCreateParams.getPortNumber());
		netapp.setSslConnection(storageCreateParams.getSslConnection());
                netapp.setSiteId(storageCreateParams.getSiteId());
                
                // A missing SSL flag defaults to true.
                if (storageCreateParams.getSslConnection() == null) {
			netapp.setSslConnection(true);
		}
                
		if (netapp.getSslConnection() == null) {
			try {
				if (netapp.getPortNumber() == 0) {
					netapp.setPortNumber(443);
					netapp.setSslConnection(true);
				} else {
					netapp.setSslConnection(true);
				}
				connectVerifyRetrieveMoreInfo(netapp);
			} catch (NetAppStorageLoginException | XSBAuthenticationException | XSBCommunicationException | XSBCommunicationTimeOutException e) {
				if (netapp.getPortNumber() == 0) {
					netapp.setPortNumber(80);
					netapp.setSslConnection(false);
				} else {
					netapp.setSslConnection(false);
				}
				connectVerifyRetrieveMoreInfo(netapp);
			}

		} else {
			// Once the SSL flag is known, a port of 0 becomes 443 or 80. The connection check then
			// sets the unique id, type and properties on netapp before netappStore.create persists
			// it, so a failed login or a duplicate stores nothing.
			fillPortNumber(netapp);
			connectVerifyRetrieveMoreInfo(netapp);
		}
		NetAppStorageParams netappAdded = netappStore.create(netapp);
               // A native admin session is opened only to add the stored node to a catalog job
               // and, if asked, start the catalog. The finally block deletes that session even
               // when a job call throws.
               if (storageCreateParams.getAddToCatJob() == true) { 
                  SessionIdentifier admSessionId = authService.loginAsNativeAdminUser();
                   try {
                       JsonNode jobJson = AddToCatJob.addNode(netappAdded, this.restTemplate, admSessionId.getID(), siteDAO);
                       if(storageCreateParams.getStartCatalog())
                           AddToCatJob.startCatalog(this.restTemplate, jobJson, admSessionId.getID());
                   } finally {
                        this.authService.deleteSession(admSessionId);
                   }
               }
		return getStorage(netappAdded);
	}

	/**
	 * Runs the full update path, with reconnect and duplicate check, and wraps the re-read entry
	 * as a Storage.
	 */
	public Storage update(StorageCreateParams netapp, String id) {
		return getStorage(update(netapp, id, false));
	}

	/**
	 * With upgradeIdentity true, only the user field is changed and saved, with no reconnect or
	 * duplicate check. Otherwise each request field overrides the stored value, except a null
	 * field or a port of 0. For example, a request holding only a name keeps the stored host, port
	 * and SSL flag. The entry is then re-verified, saved and re-read so the caller gets the stored
	 * state.
	 */
	public NetAppStorageParams update(StorageCreateParams netapp, String id, Boolean upgradeIdentity) {
		if (upgradeIdentity != null && upgradeIdentity == true) {
			NetAppStorageParams netappTmp = netappStore.read(id);
			if (netapp.getIdentityUrl() != null) {
				netappTmp.setUser(netapp.getIdentityUrl());
			}
			netappStore.update(netappTmp);
			NetAppStorageParams netappUpdated = netappStore.read(id);
			return netappUpdated;
		}

		NetAppStorageParams netappTmp = netappStore.read(id);

		if (netapp.getName() != null) {
			netappTmp.setName(netapp.getName());
		}
		if (netapp.getHostAddress() != null) {
			netappTmp.setHostAddress(netapp.getHostAddress());
		}
		if (netapp.getComment() != null) {
			netappTmp.setComment(netapp.getComment());
		}
		if (netapp.getIdentityUrl() != null) {
			netappTmp.setUser(netapp.getIdentityUrl());
		}
		// A port of 0 means "not given", so the stored port is kept.
		if (netapp.getPortNumber() != 0) {
			netappTmp.setPortNumber(netapp.getPortNumber());
		}
		if (netapp.getSslConnection() != null) {
			netappTmp.setSslConnection(netapp.getSslConnection());
		}
                if(netapp.getSiteId() != null){
                    netappStore.verifySite(netapp.getSiteId());
                    netappTmp.setSiteId(netapp.getSiteId());
                }
                     
		// A port that is still 0 here gets 443 or 80 according to the SSL flag.
		fillPortNumber(netappTmp);

		connectVerifyRetrieveMoreInfo(netappTmp);

		// The store is updated only after login, info retrieval and the duplicate check succeed,
		// so a failure leaves the stored entry unchanged.
		netappStore.update(netappTmp);
		NetAppStorageParams netappUpdated = netappStore.read(id);
		return netappUpdated;
	}

	public Storage read(String id) {

		return getStorage(netappStore.read(id));
	}

	/**
	 * Edges are checked in two places: the "netapp" vertex under the raw id and the "storage"
	 * vertex under the generated association name. Any incoming USES edge raises the in-use
	 * exception, naming the entry. Otherwise the entry is deleted first and the vertices
	 * afterwards; a vertex failure is only logged, so the entry stays deleted even if graph
	 * cleanup fails.
	 */
	public void delete(String id) {
		NetAppStorageParams netapp = netappStore.read(id);
                List<Edge> edges = assocLib.getIncomingEdges ("netapp", id, "USES");
                List<Edge> commonStorageEdges = assocLib.getIncomingEdges("storage", AssociationNameGenerator.generateName("netapp", id), "USES");
                if(edges.isEmpty()&&commonStorageEdges.isEmpty()){  //No other nodes use it
                    netappStore.delete(id);
                    try{
                        assocLib.deleteVertex ("netapp", id);
                        assocLib.deleteVertex("storage", AssociationNameGenerator.generateName("netapp", id));
                    }
                    catch (Exception e){
                       logger.error("There has been some problem in removing vertex for NetApp ONTAP (" + id + "), reason: ", e);
                    }
                }
                else{  //Still in use by other nodes
                    throw new XSBProviderCannotBeDeregisteredInUseException(new String[]{netapp.getName()});  
                }
	}	

	/**
	 * Copies the entries of all sites (null site filter) into a new list.
	 */
	public List<NetAppStorageParams> listAll() {
		List<NetAppStorageParams> netapps = new ArrayList<NetAppStorageParams>();
		for(NetAppStorageParams netapp: netappStore.listAll(null)){
			netapps.add(netapp);
		}
		return netapps;
	}

	public List<NetAppStorageParams> listAllBySite(String siteId, String[] permissions) {
		return netappStore.listAll(siteId);
	}

	/**
	 * Each entry goes through getStorage, which needs a credential lookup and a NetApp handle. A
	 * failure for any one entry throws XSBException and aborts the whole list.
	 */
	public List<Storage> getAllStorage(String siteId) {
		List<Storage> netapps = new ArrayList<Storage>();
		for(NetAppStorageParams emcvnx: netappStore.listAll(siteId)){
			netapps.add(getStorage(emcvnx));
		}
		return netapps;
	}

	public List<Storage> getAllStorage() {
		List<Storage> netapps = new ArrayList<Storage>();
		for(NetAppStorageParams emcvnx: netappStore.listAll()){
			netapps.add(getStorage(emcvnx));
		}
		return netapps;
	}

	/**
	 * A null session from login becomes a login exception carrying the host address. The session
	 * is always logged out, even when the system info or additional info calls throw. The
	 * duplicate check runs after logout, so a duplicate is reported without leaving a session
	 * open.
	 */
	private void connectVerifyRetrieveMoreInfo(NetAppStorageParams netapp) {

		NetappSession naClient = null;

			naClient = netAppConnect.login(netapp);
		if (naClient == null) {
			NetAppStorageLoginException ex = new NetAppStorageLoginException();
			String[] params = { netapp.getHostAddress() };
			ex.setParams(params);
			throw ex;
		}

		NetappNodeInfo systemInfo;
		String uniqueId;
		Map<String, String> additionalInfo;
		try {
			systemInfo = netAppConnect.getNetappSystemInfo(naClient);
			uniqueId = netAppConnect.getUniqueId(systemInfo);

			additionalInfo = netAppConnect.getAdditionalInfo(naClient, systemInfo);
		} finally {
			netAppConnect.logout(naClient, netapp);
		}

		// check for duplicate nodes
		checkForDuplicateNodes(netapp, uniqueId);

		netapp.setUniqueId(uniqueId);

		// Existing properties are loaded so that keys other than "additional_info" survive; only
		// that key is replaced before the whole set is serialized back as JSON.
		ResourceProperties resProperties = netappStore.getPropertiesAsObject(netapp);
		if (resProperties == null) {
			resProperties = new ResourceProperties();
		}
		resProperties.setProperty("additional_info", additionalInfo);
		netapp.setPropertiesJson(resProperties.serializeAsJSON());
		netapp.setType(systemInfo.getNodeType());
	}

	/**
	 * Scans the entries of every site. When netapp already has an id, the entry with that id is
	 * skipped so an update does not clash with itself. A stored entry without a unique id never
	 * matches. On a match, the exception carries the name of the entry being saved, not the stored
	 * one.
	 */
	private void checkForDuplicateNodes(NetAppStorageParams netapp, String uniqueID) {
		String netappId = netapp.getId();
		List<NetAppStorageParams> netapps = netappStore.listAll(null);
		for (NetAppStorageParams netappDb : netapps) {
			if (netappId != null && netappDb.getId().equals(netappId)) {
				continue; // ignore the same host for update purpose
			}
			// validate by UniqueId
			if (netappDb.getUniqueId() != null && netappDb.getUniqueId().equals(uniqueID)) {

				NetAppStorageDuplicateHostException ex = new NetAppStorageDuplicateHostException();
				String[] params = { netapp.getName() };
				ex.setParams(params);
				throw ex;

			}
		}
	}

	/**
	 * A non-zero port is left as is. For example, port 0 with SSL true becomes 443, and port 0
	 * with SSL false becomes 80.
	 */
	private void fillPortNumber(NetAppStorageParams netapp) {
		if (netapp.getPortNumber() == 0) {
			if (netapp.getSslConnection() == true) {
				netapp.setPortNumber(443);
			} else {
				netapp.setPortNumber(80);
			}
		}
	}

	/**
	 * Credentials are looked up by entry id and copied into both the session request and the
	 * provider node. The node's SSL flag defaults to true when the entry has none. Any exception
	 * from netAppUtil.getNetApp is wrapped in an XSBException.
	 */
	private NetAppStorage getStorage(NetAppStorageParams netapp) {
		Credential cred = netappMisc.getCredential(netapp.getId());
		NetappSessionReq param = new NetappSessionReq(netapp.getHostAddress(), cred.getUsername(), cred.getPassword());
                NetAppProviderNode node = new NetAppProviderNode();
                node.setName(netapp.getName());
                node.setId(netapp.getId());
                node.setHostAddress(netapp.getHostAddress());
                node.setUsername(cred.getUsername());
		node.setPassword(cred.getPassword());
		node.setSslConnection(netapp.getSslConnection() != null ? netapp.getSslConnection().booleanValue() : true);
		node.setPortNumber(netapp.getPortNumber());
                NetApp netApp = null;
                try {
                netApp = netAppUtil.getNetApp(node);
                }
                catch (Exception e){
                    throw  new XSBException("Failed to get NetApp by node",e);
                }
		NetAppStorage storage = new NetAppStorage (netApp, netappProvider, param, netapp.getId(), netapp.getName(), netapp.getSiteId());
		return storage;
	}
}
