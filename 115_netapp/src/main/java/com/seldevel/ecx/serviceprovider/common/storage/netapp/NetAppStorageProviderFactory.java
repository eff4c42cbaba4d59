package com.seldevel.ecx.serviceprovider.common.storage.netapp;

import com.seldevel.ecx.serviceprovider.common.storage.StorageEndpointDescriptor;
import com.seldevel.ecx.serviceprovider.common.storage.StorageMetadata;
import com.seldevel.ecx.serviceprovider.common.storage.StorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.auth.UsernamePasswordAuthenticationData;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageProvider;
import com.seldevel.ecx.serviceprovider.common.storage.base.BaseStorageProviderFactory;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.netapp.util.NetAppStorageUtils;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.netappprovider.NetappSession;
import com.syncsort.dp.xsb.netappprovider.type.NetappNodeInfo;
import com.syncsort.dp.xsb.netappprovider.type.NetappSessionReq;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Makes the storage type "netapp" known to the storage framework (113 collects the StorageProviderFactory
 * beans). A registration opens a session to the NetApp system through the ONTAP provider and reads its
 * system information, as NetAppStorageRegistar does: the unique id becomes the host id and the system
 * information the "additional_info" property.
 */
public class NetAppStorageProviderFactory extends BaseStorageProviderFactory {

    @Autowired
    private NetAppStorageUtils netAppStorageUtils;

    @Autowired
    private NetAppStorageConnect netAppConnect;

    @Override
    public String getStorageType() {
        return NetAppCommonStorageProvider.RESOURCE_TYPE;
    }

    @Override
    public StorageProviderFactoryDescription getDescription() {
        return new StorageProviderFactoryDescription(NetAppCommonStorageProvider.RESOURCE_TYPE, "NetApp Storage", "",
                new String[] { "NetApp Storage" }, "1.0.0", null);
    }

    @Override
    public StorageProvider createStorageProvider(StorageEndpointDescriptor endpoint, UsernamePasswordAuthenticationData authData) {
        return new BaseStorageProvider() {
            @Override
            public StorageMetadata getMetadata() throws StorageConnectionException {
                NetappSessionReq req = new NetappSessionReq(endpoint.getHostAddress(), authData.getUsername(), authData.getPassword());
                Map<String, String> opts = new HashMap<String, String>();
                opts.put("NO_SSL", String.valueOf(!endpoint.isSslConnection()));
                opts.put("PORT_NUMBER", String.valueOf(endpoint.getPortNumber()));
                req.setOptions(opts);
                try {
                    NetappSession session = netAppStorageUtils.getONTAP().CreateSession(req);
                    NetappNodeInfo systemInfo = netAppConnect.getNetappSystemInfo(session);
                    StorageMetadata metadata = new StorageMetadata();
                    metadata.setHostId(netAppConnect.getUniqueId(systemInfo));
                    Map<String, Object> properties = new HashMap<String, Object>();
                    properties.put("additional_info", netAppConnect.getAdditionalInfo(session, systemInfo));
                    metadata.setProperties(properties);
                    netAppStorageUtils.getONTAP().DestroySession(session);
                    return metadata;
                } catch (XSBException e) {
                    throw new StorageConnectionException(e.getMessage(), e);
                }
            }
        };
    }
}
