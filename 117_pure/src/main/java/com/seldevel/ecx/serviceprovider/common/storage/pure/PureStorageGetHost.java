/*
 * Adapts Pure host operations to the generic StorageGetHost. The constructor takes the storage, a
 * client and the provider from the given server, so a connection is opened when the object is
 * built. Hosts are created with a name formatted by PureStorageUtils and with their IQN or WWN
 * initiators. Results are wrapped as PureStorageHost objects tied to the same server.
 */
package com.seldevel.ecx.serviceprovider.common.storage.pure;

import com.seldevel.ecx.purestorageprovider.PureStorageProvider;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureHost;
import com.seldevel.ecx.purestorageprovider.type.PureHostCreateParam;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.pure.util.PureStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageGetHost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PureStorageGetHost extends StorageGetHost<PureHost> {

    private static final Logger logger = LoggerFactory.getLogger(PureStorageGetHost.class);
    private PureStorage storage;
    private PureStorageServer server;
    private PureClient client;
    private PureStorageProvider provider;

    /**
     * getClient may connect here, so a connection failure is thrown from the constructor. The
     * client is read once and reused by every later call on this object.
     */
    public PureStorageGetHost(PureStorageServer server) throws StorageConnectionException {
        this.storage = server.getStorage();
        this.server = server;
        this.client = storage.getClient();
        this.provider = storage.getProvider();
    }

    public Map<String, PureHost> getInitiatorHostMap() {
        // The map is built by PureStorageLun from the same provider and client.
        return PureStorageLun.getInitiatorHostMap(provider, client);
    }

    @Override
    public StorageHost newStorageHost(PureHost host) {
        return new PureStorageHost(server, host);
    }

    @Override
    public PureHost createStorageHost(String name, String iScsiInitiator) {
    	String formattedName = PureStorageUtils.formatHostName(name);
    	PureHostCreateParam param = new PureHostCreateParam();
    	param.setName(formattedName);
    	List<String> iqnList = new ArrayList<>();
    	iqnList.add(iScsiInitiator);
    	param.setIqnlist(iqnList);
    	PureHost host = provider.createHost(client, param);
    	return host;
    }

    @Override
    public PureHost createStorageHost(String name, String[] iqnList, String[] wwnList) {
    	String formattedName = PureStorageUtils.formatHostName(name);
    	PureHostCreateParam param = new PureHostCreateParam();
    	param.setName(formattedName);
    	if (iqnList != null) {
    		param.setIqnlist(Arrays.asList(iqnList));
    	}
    	if (wwnList != null) {
    		param.setWwnlist(Arrays.asList(wwnList));
    	}
    	PureHost host = provider.createHost(client, param);
    	return host;
    }

    public Storage getStorage() {
        return storage;
    }

    public StorageServer getServer() {
        return server;
    }

}
