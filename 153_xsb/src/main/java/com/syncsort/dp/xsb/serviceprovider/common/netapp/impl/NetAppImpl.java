/*
 * Adapts one registered node to the NetApp interface by turning each call into a single provider
 * request on a freshly built context. Each provider XSBException is rethrown as the exception
 * named for that operation, carrying the node's name and the provider's message. The volume and
 * initiator-group wrappers keep this instance and the caller's vserver, so their own calls also go
 * through createNetappProvCtx. No session or context is kept between calls.
 */
package com.syncsort.dp.xsb.serviceprovider.common.netapp.impl;

import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.netappprovider.NetappProvider;
import com.syncsort.dp.xsb.netappprovider.NetappSession;
import com.syncsort.dp.xsb.netappprovider.type.NetappIGroup;
import com.syncsort.dp.xsb.netappprovider.type.NetappNetInterface;
import com.syncsort.dp.xsb.netappprovider.type.NetappProvCtx;
import com.syncsort.dp.xsb.netappprovider.type.NetappSessionReq;
import com.syncsort.dp.xsb.netappprovider.type.NetappVolume;
import com.syncsort.dp.xsb.netappprovider.type.NetappVserver;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetApp;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppIGroup;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppNetInterface;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.NetAppVolume;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppCreateSessionException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetIGroupException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetNetInterfacesException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVServersException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppGetVolumeException;
import com.syncsort.dp.xsb.serviceprovider.common.netapp.exception.NetAppVolumeNotFoundException;
import com.syncsort.dp.xsb.serviceprovider.commons.NetAppProviderNode;

import java.util.HashMap;
import java.util.Map;

/**
 * A registered NetApp system reached through a {@link NetappProvider}: every call opens a session with
 * the node's address and credentials and works on a context for the given vserver.
 */
public class NetAppImpl implements NetApp {

	/**
	 * Supplies the id and name returned here, plus the address, credentials, SSL flag and port
	 * read on every session request.
	 */
	private final NetAppProviderNode node;
	/**
	 * Shared with the wrappers through getProvider, so all of them talk to the same provider
	 * instance.
	 */
	private final NetappProvider provider;

	public NetAppImpl(NetAppProviderNode node, NetappProvider provider) {
		this.node = node;
		this.provider = provider;
	}

	public NetappProvider getProvider() {
		return provider;
	}

	/** Opens a session and gives a context on it for the vserver (null: the whole system). */
	public NetappProvCtx createNetappProvCtx(String vserver) throws NetAppCreateSessionException {
		NetappSessionReq req = new NetappSessionReq(node.getHostAddress(), node.getUsername(), node.getPassword());
		req.setLogicalHost(node.getName());
		Map<String, String> opts = new HashMap<String, String>();
		// NO_SSL is the negation of the node's SSL flag: a node set for SSL sends "false", and one
		// without SSL sends "true".
		opts.put("NO_SSL", String.valueOf(!node.getSslConnection()));
		// Sent as text, so a port of 8080 is passed as "8080".
		opts.put("PORT_NUMBER", String.valueOf(node.getPortNumber()));
		req.setOptions(opts);
		NetappSession session;
		try {
			session = provider.CreateSession(req);
		} catch (XSBException e) {
			// The provider failure is wrapped and nothing is returned, so callers never receive a
			// context without a session.
			throw new NetAppCreateSessionException(getName(), e.getMessage(), e);
		}
		NetappProvCtx ctx = new NetappProvCtx(session);
		// The vserver is applied after the session opens; callers that need a volume or LUN name
		// set it on the returned context.
		ctx.setVserver(vserver);
		return ctx;
	}

	@Override
	public String getId() {
		return node.getId();
	}

	@Override
	public String getName() {
		return node.getName();
	}

	@Override
	public NetAppProviderNode getNode() {
		return node;
	}

	@Override
	public String[] getVServers() throws NetAppCreateSessionException, NetAppGetVServersException {
		// getVServers passes null, so the listing is not limited to one vserver; the names keep
		// the provider's order.
		NetappProvCtx ctx = createNetappProvCtx(null);
		try {
			NetappVserver[] vservers = provider.getVservers(ctx);
			String[] names = new String[vservers.length];
			for (int i = 0; i < vservers.length; i++) {
				names[i] = vservers[i].getName();
			}
			return names;
		} catch (XSBException e) {
			throw new NetAppGetVServersException(getName(), e.getMessage(), e);
		}
	}

	@Override
	public NetAppNetInterface[] getNetInterfaces(String vserver) throws NetAppCreateSessionException, NetAppGetNetInterfacesException {
		NetappProvCtx ctx = createNetappProvCtx(vserver);
		try {
			NetappNetInterface[] nifs = provider.getNetInterfaces(ctx);
			NetAppNetInterface[] result = new NetAppNetInterface[nifs.length];
			for (int i = 0; i < nifs.length; i++) {
				result[i] = new NetAppNetInterfaceImpl(nifs[i]);
			}
			return result;
		} catch (XSBException e) {
			throw new NetAppGetNetInterfacesException(getName(), e.getMessage(), e);
		}
	}

	@Override
	public NetAppVolume getVolume(String name, String vserver)
			throws NetAppCreateSessionException, NetAppGetVolumeException, NetAppVolumeNotFoundException {
		NetappProvCtx ctx = createNetappProvCtx(vserver);
		NetappVolume volume;
		try {
			volume = provider.getVolume(ctx, name);
		} catch (XSBException e) {
			throw new NetAppGetVolumeException(getName(), e.getMessage(), e);
		}
		// A provider error and an absent volume are told apart: the first becomes
		// NetAppGetVolumeException above, and a null result becomes NetAppVolumeNotFoundException
		// with no cause.
		if (volume == null) {
			throw new NetAppVolumeNotFoundException(getName(), "Volume " + name + " not found", null);
		}
		// The wrapper keeps the caller's vserver, so its later operations open sessions on that
		// same vserver.
		return new NetAppVolumeImpl(this, vserver, volume);
	}

	@Override
	public long resizeVolume(String name, String vserver, long size) throws NetAppCreateSessionException, NetAppGetVolumeException {
		NetappProvCtx ctx = createNetappProvCtx(vserver);
		// The provider resizes the volume named in the context, and its long result is returned
		// unchanged; failures surface as NetAppGetVolumeException.
		ctx.setVolume(name);
		try {
			return provider.resizeVolume(ctx, size);
		} catch (XSBException e) {
			throw new NetAppGetVolumeException(getName(), e.getMessage(), e);
		}
	}

	@Override
	public NetAppIGroup[] getIGroups(String vserver, String serverGroupKey) throws NetAppCreateSessionException, NetAppGetIGroupException {
		NetappProvCtx ctx = createNetappProvCtx(vserver);
		try {
			NetappIGroup[] igroups = provider.getIGroups(ctx);
			NetAppIGroup[] result = new NetAppIGroup[igroups.length];
			for (int i = 0; i < igroups.length; i++) {
				// Each group is bound to this system and the caller's vserver so that its mapLun
				// reaches the same vserver.
				result[i] = new NetAppIGroupImpl(this, vserver, igroups[i]);
			}
			return result;
		} catch (XSBException e) {
			throw new NetAppGetIGroupException(getName(), e.getMessage(), e);
		}
	}

	@Override
	public NetAppIGroup createIGroup(String vserver, String serverGroupKey, String name, String initiator)
			throws NetAppCreateSessionException, NetAppGetIGroupException {
		NetappProvCtx ctx = createNetappProvCtx(vserver);
		try {
			return new NetAppIGroupImpl(this, vserver, provider.createIGroup(ctx, name, initiator));
		} catch (XSBException e) {
			// Creation failures use NetAppGetIGroupException, the same type as listing failures,
			// so the two cannot be told apart by type.
			throw new NetAppGetIGroupException(getName(), e.getMessage(), e);
		}
	}

	@Override
	public boolean isNfsServiceEnabled(String vserver) throws NetAppCreateSessionException {
		// Only opening the session can raise a declared exception here; the provider's answer is
		// returned as is.
		return provider.isNfsServiceEnabled(createNetappProvCtx(vserver));
	}

	@Override
	public boolean isIscsiServiceEnabled(String vserver) throws NetAppCreateSessionException {
		return provider.isIscsiServiceEnabled(createNetappProvCtx(vserver));
	}
}
