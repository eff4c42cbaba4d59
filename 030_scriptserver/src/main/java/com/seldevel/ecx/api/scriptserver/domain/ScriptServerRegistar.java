/*
 * Registers, reads, updates and deregisters script servers kept in ScriptServerStore, and checks
 * each operation with ScriptServerRbac. create first requires register permission and then
 * validates the credential for the chosen authentication mode. It refuses a host and port that
 * clash with an existing server, stores the new record and grants the caller ownership
 * permissions, deleting the record again if that grant fails. Reads and listings reject or drop
 * servers the caller cannot view. update merges only the non-null request fields into the stored
 * record and then re-reads it.
 */
package com.seldevel.ecx.api.scriptserver.domain;

import com.seldevel.ecx.api.scriptserver.exception.ScriptServerExistsException;
import com.seldevel.ecx.api.scriptserver.exception.ScriptServerInvalidArgumentException;
import com.seldevel.ecx.api.scriptserver.type.ScriptServerCreateParams;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.exception.XSBProviderCannotBeDeregisteredInUseException;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.commons.type.KeyWithHref;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.IdentityKeyDAO;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.VsphereDAO;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.syncsort.dp.xsb.resourceprovider.misc.OsKey;
import com.syncsort.dp.xsb.resourceprovider.misc.OsUser;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.server.validation.ServerConfig;
import com.syncsort.dp.xsb.serviceprovider.commons.server.validation.ServerConfigFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.server.validation.ServerObject;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.VsphereClient;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestTemplate;

/**
 * This class is meant to register the resource (here Script Server) in order to avail the respective capability.
 * 
 * It includes CRUD operations for resource.
 * 
 * This might as well contain method to give permissions to calling user to perform the operations.
 *
 */

@Component
public class ScriptServerRegistar {

	private static final Logger logger = LoggerFactory.getLogger(ScriptServerRegistar.class);

	@Autowired
	private ScriptServerStore scriptServerStore;

	@Autowired
	private ScriptServerRbac rbac;
	
	@Autowired
	private RestTemplate restTemplate;

	@Autowired
	private AuthService authService;

	@Autowired
	private SiteDAO siteDAO;

	@Autowired
	private IdentityUserDAO identityUserDAO;

	@Autowired
	private IdentityKeyDAO identityKeyDAO;

	@Autowired
	private VsphereDAO vsphereDAO;

	@Autowired
	private VsphereClient vClient;

	@Autowired
	private IdentityUserMisc identityUserMisc;

	@Autowired
	private ServerConfigFactory serverConfig;

	@Autowired
	private AssocLib assocLib;

	@Autowired
	private CatalogFactory catalogFactory;

	public void init() {}

	public void destroy() {}

	/**
	 * Compares the request only with servers that listAll returns, so servers the caller cannot
	 * view are never checked for a clash. The method throws on the first clash and otherwise
	 * returns null.
	 */
	private ScriptServer checkForDuplicateHost(ScriptServerCreateParams param) {
		List<ScriptServer> servers = listAll();
		for (ScriptServer server : servers) {
			ScriptServerExistsException ex = null;

			if (server.getHostAddress() != null && param.getHostAddress() != null) {
				InetAddress address;
				try {
					address = InetAddress.getByName(server.getHostAddress());
					InetAddress address2 = InetAddress.getByName(param.getHostAddress());
					// The request's port is unboxed here, so it must be non-null whenever both
					// host addresses are set.
					int port = param.getPortNumber();
					int parentport = server.getPortNumber();
					if (address.getHostAddress().equalsIgnoreCase(address2.getHostAddress()) && port == parentport) {
						ex = new ScriptServerExistsException(server.getOsType(), server.getHostAddress());
					}
				}
				catch (UnknownHostException e) {
					// If either name cannot be resolved, the raw strings are compared without
					// regard to case, together with the port.
					if (server.getHostAddress().equalsIgnoreCase(param.getHostAddress()) && server.getPortNumber() == param.getPortNumber().intValue()) {						
						ex = new ScriptServerExistsException(server.getOsType(), server.getHostAddress());
					}				
				}
			}
			// A stored server whose name equals the requested host address, on the same port, also
			// clashes.
			if (ex == null && server.getName() != null && server.getName().equalsIgnoreCase(param.getHostAddress())) {
				if (server.getPortNumber() == param.getPortNumber().intValue()) {
					ex = new ScriptServerExistsException(server.getOsType(), server.getName());
				}
			}
			if (ex != null) {
				throw ex;
			}
		}
		return null;
	}

	public ScriptServer create(ScriptServerCreateParams scriptServerCreateParams) {        	
		// Permission is checked before any lookup or validation, so an unauthorised caller gets no
		// feedback on the input.
		rbac.assertRegisterPermission();

		String hostAddress = scriptServerCreateParams.getHostAddress();
		String serverType = scriptServerCreateParams.getServerType();
		// The config may be null, and checkPort runs only when it is not.
		ServerConfig server = serverConfig.getServerConfig(getServerObject(scriptServerCreateParams), identityUserMisc);
		Integer port = scriptServerCreateParams.getPortNumber();
		ScriptServer scriptServer = new ScriptServer();
		scriptServer.setName(scriptServerCreateParams.getName());
		scriptServer.setHostAddress(hostAddress);
		scriptServer.setPortNumber(port);
		scriptServer.setComment(scriptServerCreateParams.getComment());
		scriptServer.setServerType(serverType);
		scriptServer.setVsphereId(scriptServerCreateParams.getVsphereId());
		scriptServer.setOsType(scriptServerCreateParams.getOsType());

		// The application type is filled from the OS type field of the request.
		scriptServer.setApplicationType(scriptServerCreateParams.getOsType());

		Boolean useKeyAuthentication = scriptServerCreateParams.getUseKeyAuthentication();
		scriptServer.setUseKeyAuthentication(useKeyAuthentication);

		// A null flag counts as password mode. A request with no key flag and no osuser fails with
		// ScriptServerInvalidArgumentException("osuser").
		if (useKeyAuthentication != null && useKeyAuthentication) {
			OsKey oskey = getOsKey(scriptServerCreateParams.getOskey());
			if (oskey == null) {
				throw new ScriptServerInvalidArgumentException("oskey");
			}
			scriptServer.setOskey(oskey);    			
		} else {
			OsUser osuser = getOsUser(scriptServerCreateParams.getOsuser());
			if (osuser == null) {
				throw new ScriptServerInvalidArgumentException("osuser");
			}
			scriptServer.setOsuser(osuser);
		}

		if (server != null) {
			server.checkPort();
		}

		scriptServer.setOpProperties(scriptServerCreateParams.getOpProperties());

		// Throws ScriptServerExistsException on a clash and returns null when there is none.
		ScriptServer scriptServerAdded = checkForDuplicateHost(scriptServerCreateParams);

		if (scriptServerAdded != null) {
			rbac.assertPermission(scriptServerAdded, ScriptServerRbac.PERM_EDIT);
			scriptServerStore.update(scriptServerAdded);
			scriptServerAdded = scriptServerStore.read(scriptServerAdded.getId());
		} else {
			scriptServerAdded = scriptServerStore.create(scriptServer);
		}

		try {
			// If the grant fails, the new record is deleted so no stored server is left without
			// owner permissions. The failure is then rethrown as XSBException.
			rbac.giveOwnershipPermissions(scriptServerAdded);
			return scriptServerAdded;
		} catch (Exception e) {
			scriptServerStore.delete(scriptServerAdded.getId());
			throw new XSBException("There has been some problem in giving ownership permissions", e);
		}
	}


	public ScriptServer read(String scriptServerId) {
		// The record is fetched before the check because the RBAC path is built from its id.
		ScriptServer scriptServer = scriptServerStore.read(scriptServerId);    	

		rbac.assertPermission(scriptServer, ScriptServerRbac.PERM_VIEW);

		return scriptServer;
	}


	public List<ScriptServer> read(Collection<String> scriptServerIds, boolean filter) {
		List<ScriptServer> scriptServers = scriptServerStore.read(scriptServerIds);
		List<ScriptServer> filteredServers = new ArrayList<>();
		// With filter on, a server that fails the view check is logged and left out; any exception
		// from the check is caught, not only authorization ones. With filter off, the store result
		// is returned unchecked.
		if (filter) {
			for (ScriptServer scriptServer: scriptServers) {
				try {
					rbac.assertPermission(scriptServer, ScriptServerRbac.PERM_VIEW);
					filteredServers.add(scriptServer);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				}
			}
			return filteredServers;
		}
		return scriptServers;
	}

	public void delete(String scriptServerId) {
		ScriptServer server = scriptServerStore.read(scriptServerId);
		// Deregister permission is asserted before anything is removed.
		rbac.assertPermission(server, ScriptServerRbac.PERM_DEREGISTER);
		assocLib.getIncomingEdges("scriptserver", scriptServerId, "USES");
		// Any store failure is logged and reported as
		// XSBProviderCannotBeDeregisteredInUseException with the server's name.
		try {
			scriptServerStore.delete(scriptServerId);
		} catch (Exception e) {
			logger.error("Failed to unregister script server (" + scriptServerId + "), reason: ", e);
			throw new XSBProviderCannotBeDeregisteredInUseException(new String[]{server.getName()});
		}
	}

	public List<ScriptServer> listAll() {
		List<ScriptServer> scriptServers = new ArrayList<>();
		for (ScriptServer server: scriptServerStore.listAll()) {
			// hasPermission does not throw, so servers the caller cannot view are silently skipped
			// instead of failing the listing.
			if (!rbac.hasPermission(server, ScriptServerRbac.PERM_VIEW)) {
				continue;
			}
			scriptServers.add(server);
		}
		return scriptServers;
	}

	public ScriptServer update(ScriptServerCreateParams scriptServerCreateParams, String scriptServerId) {
		// Verify that the item is in the store and the user has
		// edit permission on it.
		ScriptServer tmp = scriptServerStore.read(scriptServerId);
		rbac.assertPermission(tmp, ScriptServerRbac.PERM_EDIT);
		if (scriptServerCreateParams.getName() != null) {
			tmp.setName(scriptServerCreateParams.getName());
		}

		String serverType = scriptServerCreateParams.getServerType();
		if (serverType != null) {
			tmp.setServerType(serverType);
		} else {
			// The local serverType falls back to the stored value, so it is never null when the
			// stored type is set.
			serverType = tmp.getServerType();
		}    	

		String hostAddress = scriptServerCreateParams.getHostAddress();
		// a missing port counts as not given
		Integer portParam = scriptServerCreateParams.getPortNumber();
		int port = portParam != null ? portParam : 0;
		// The host and port are written together. A request with only a host stores port 0, and a
		// request with only port 22 keeps the stored host and sets port 22.
		if (hostAddress != null || port != 0) {
			tmp.setPortNumber(port);
			if (hostAddress == null) {
				hostAddress = tmp.getHostAddress();
			} else {
				tmp.setHostAddress(hostAddress);
			}
		}

		if (scriptServerCreateParams.getComment() != null) {
			tmp.setComment(scriptServerCreateParams.getComment());
		}

		if (scriptServerCreateParams.getVsphereId() != null) {
			tmp.setVsphereId(scriptServerCreateParams.getVsphereId());
		}

		if (scriptServerCreateParams.getOsType() != null) {
			tmp.setOsType(scriptServerCreateParams.getOsType());
		}

		if (scriptServerCreateParams.getUseKeyAuthentication() != null) {
			tmp.setUseKeyAuthentication(scriptServerCreateParams.getUseKeyAuthentication());
		}

		if (scriptServerCreateParams.getOpProperties() != null) {
			tmp.setOpProperties(scriptServerCreateParams.getOpProperties());
		}

		// keep only the credential that matches the authentication type
		Boolean useKeyAuth = tmp.getUseKeyAuthentication();
		if (useKeyAuth != null && useKeyAuth) {
			if (scriptServerCreateParams.getOskey() != null) {
				tmp.setOskey(getOsKey(scriptServerCreateParams.getOskey()));
			}
			tmp.setOsuser(null);
		} else {
			if (scriptServerCreateParams.getOsuser() != null) {
				tmp.setOsuser(getOsUser(scriptServerCreateParams.getOsuser()));
			}
			tmp.setOskey(null);
		}
		scriptServerStore.update(tmp);
		// The record is re-read so the caller gets what the store actually saved.
		ScriptServer updated = scriptServerStore.read(scriptServerId);        
		return updated;
	}

	public void verifyDeletePermission(String scriptServerId) {
		ScriptServer scriptServer = scriptServerStore.read(scriptServerId);
		rbac.assertPermission(scriptServer, ScriptServerRbac.PERM_DEREGISTER);
	}

	public void verifyReadPermission(String scriptServerId) {
		ScriptServer scriptServer = scriptServerStore.read(scriptServerId);
		rbac.assertPermission(scriptServer, ScriptServerRbac.PERM_VIEW);

	}

	public void verifyWritePermission(String scriptServerId) {
		ScriptServer scriptServer = scriptServerStore.read(scriptServerId);
		rbac.assertPermission(scriptServer, ScriptServerRbac.PERM_EDIT);
	}

	public void verifyAdminPermission(String scriptServerId) {
		ScriptServer scriptServer = scriptServerStore.read(scriptServerId);
		// Admin verification asserts the same edit permission as verifyWritePermission.
		rbac.assertPermission(scriptServer, ScriptServerRbac.PERM_EDIT);
	}


	/**
	 * Builds the object passed to ServerConfigFactory in create. The id is empty, the type is
	 * fixed to "Script Server", key authentication is always false and both credentials are copied
	 * when present.
	 */
	private ServerObject getServerObject(ScriptServerCreateParams params) {
		ServerObject serverObject = new ServerObject();
		serverObject.setHostAddress(params.getHostAddress());
		serverObject.setName(params.getName());
		serverObject.setOsType(params.getOsType());
		serverObject.setId("");
		serverObject.setPortNumber(params.getPortNumber());
		serverObject.setServerType("Script Server");
		serverObject.setUseKeyAuthentication(false);
		serverObject.setOsuser(getOsUser(params.getOsuser()));
		serverObject.setOskey(getOsKey(params.getOskey()));
		serverObject.setCatalogEligible(false);
		return serverObject;
	}

	/**
	 * Returns null for a null input, which create reports as an invalid osuser. Only the href is
	 * copied.
	 */
	public OsUser getOsUser(ObjWithHref objWithHref) {
		if (objWithHref == null) {
			return null;
		}            
		OsUser osUser = new OsUser();
		osUser.setHref(objWithHref.getHref());
		return osUser;
	}

	/**
	 * Copies the href and the username. A null input gives null, which create rejects in key mode.
	 */
	public OsKey getOsKey(KeyWithHref keyWithHref) {
		if (keyWithHref == null) {
			return null;
		}            
		OsKey osKey = new OsKey();
		osKey.setHref(keyWithHref.getHref());
		osKey.setUsername(keyWithHref.getUsername());
		return osKey;
	}

	/**
	 * The user id is the text after the last '/' in the href, so ".../users/42" reads user 42. An
	 * href with no '/' uses the whole string, and a non-numeric tail throws NumberFormatException.
	 */
	private Credential getCred(ObjWithHref user) {
		String userHref = user.getHref();
		int idx = userHref.lastIndexOf('/') + 1;
		String userId = userHref.substring(idx);
		IdentityUserDTO dto = identityUserDAO.read(Long.parseLong(userId));
		String userName = dto.getUsername();
		ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
		// The stored password is decrypted with the user's properties, which are parsed from their
		// JSON form.
		String pass = PasswordUtils.decryptPassword(dto.getPassword(), resProps);
		Credential cred = new Credential();
		cred.setUsername(userName);
		cred.setPassword(pass);
		return cred;
	}    	


}
