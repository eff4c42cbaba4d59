/*
 * Turns stored NetApp records into live NetApp objects. Each record's fields and its credential
 * are copied into a provider node, which is wrapped in a NetAppImpl bound to the injected
 * provider. getAllNetAppsById filters the records by the id taken from an href and keys the result
 * by id, in the DAO's list order.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp;

import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.netappprovider.NetappProvider;
import com.syncsort.dp.xsb.persistence.dao.NetappDAO;
import com.syncsort.dp.xsb.persistence.dto.NetappDTO;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.NetappMisc;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetNetAppException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.impl.NetAppImpl;
import com.syncsort.dp.xsb.serviceprovider.commons.NetAppProviderNode;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/** Builds the NetApp objects of registered NetApp systems on the NetApp provider. */
public class NetAppUtil {

	@Autowired
	private NetappProvider netappProvider;

	@Autowired
	private NetappDAO netappDAO;

	@Autowired
	private NetappMisc netappMisc;

	public NetApp getNetApp(NetAppProviderNode node) {
		return new NetAppImpl(node, netappProvider);
	}

	/**
	 * The registered NetApp systems by id: the one the href names (its last path segment is the id), or
	 * all of them for a null href.
	 */
	public Map<String, NetApp> getAllNetAppsById(UserContext user, String href)
			throws NetAppCreateSessionException, NetAppGetNetAppException {
		// Cuts off any query or fragment, then trailing slashes, then everything up to the last
		// slash; e.g. "/api/storage/7/?x=1" becomes "/api/storage/7/", then "/api/storage/7", then
		// "7".
		String id = href == null ? null : href.replaceAll("[?#].*$", "").replaceAll("/+$", "").replaceAll(".*/", "");
		Map<String, NetApp> netapps = new LinkedHashMap<String, NetApp>();
		try {
			for (NetappDTO dto : netappDAO.listAll()) {
				// Ids are compared as text, so "07" matches no record with id 7, and an href that
				// matches nothing gives an empty map rather than an error.
				if (id == null || id.equals(String.valueOf(dto.getId()))) {
					Credential cred = netappMisc.getCredential(dto.getId());
					NetAppProviderNode node = new NetAppProviderNode();
					node.setId(String.valueOf(dto.getId()));
					node.setName(dto.getName());
					node.setSiteId(dto.getSiteId());
					node.setHostAddress(dto.getHostAddress());
					node.setUsername(cred.getUsername());
					node.setPassword(cred.getPassword());
					node.setSslConnection(dto.isSSLConnection());
					// A null port is stored as 0; port text that is not a number throws
					// NumberFormatException, which the catch below turns into
					// NetAppGetNetAppException.
					node.setPortNumber(dto.getPortNumber() == null ? 0 : Integer.parseInt(dto.getPortNumber()));
					netapps.put(node.getId(), getNetApp(node));
				}
			}
		} catch (RuntimeException e) {
			// Runtime failures from the DAO, the credential lookup or node setup are all reported
			// as this one exception, carrying the parsed id (null when all were asked for).
			throw new NetAppGetNetAppException(id, e.getMessage(), e);
		}
		return netapps;
	}
}
