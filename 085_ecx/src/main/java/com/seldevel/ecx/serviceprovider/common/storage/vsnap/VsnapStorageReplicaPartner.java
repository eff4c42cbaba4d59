/*
 * Wraps one replication partner reported by a vSnap server as a storage path object under that
 * server. The getters pass the partner record's fields through unchanged, deletion is handed to
 * the server, and the management view copies the address and id and scales both timestamps by
 * 1000.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPartner;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPartner;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapReplicaPartner;

public class VsnapStorageReplicaPartner extends BaseStoragePathObject implements StorageReplicaPartner,
        CommonStorageManagementPartner {

    private VsnapStorageServer storageServer;
    private VsnapReplicaPartner partner;

    public VsnapStorageReplicaPartner(VsnapStorageServer serverObj, VsnapReplicaPartner partner) {
        // The path id is the server id, the word partner and the partner id joined by dots, so
        // server "s1" and partner "7" give "s1.partner.7", and the partner's address is used as
        // the display name.
        super(StorageObjectType.REPLICATION_PARTNER, serverObj.getId() + "." + "partner" + "."
                + partner.getId(), partner.getId(), partner.getAddress(), "vsnap");
        this.storageServer = serverObj;
        this.partner = partner;
    }

    @Override
    public StoragePathObject getPathParent() {
        return storageServer;
    }

    @Override
    public String getPartnerId() {
        return this.partner.getId();
    }

    @Override
    public String getTimeCreated() {
        return this.partner.getTime_created();
    }

    @Override
    public String getTimeUpdated() {
        return this.partner.getTime_updated();
    }

    @Override
    public String getAddress() {
        return this.partner.getAddress();
    }

    @Override
    public String getPartnerType() {
        return this.partner.getPartner_type();
    }

    @Override
    public String getBucket() {
        return this.partner.getBucket();
    }

    @Override
    public String getApiPort() {
        return this.partner.getApi_port();
    }

    public String getCertificates() {
        return this.partner.getCertificates();
    }

    @Override
    public void deleteManagementPartner(String replicaPartnerId, String partnerType) {
        // Deletion uses the ids passed in, not this wrapper's own partner record.
        storageServer.deleteReplicationPartner(replicaPartnerId, partnerType);
    }

    @Override
    public Object getManagementPartnerObject() {
        StorageManagementPartner mgmtPartner = new StorageManagementPartner();
        mgmtPartner.setAddress(this.partner.getAddress());
        mgmtPartner.setId(this.partner.getId());
        // A null creation time becomes 0, and any other value must parse as a long.
        long createTime = partner.getTime_created() != null ? Long.parseLong(partner.getTime_created()) : 0;
        // Scaling multiplies by 1000, so 42 becomes 42000; the update time below is handled the
        // same way.
        createTime = createTime * 1000L;
        mgmtPartner.setTime_created(createTime);

        long updateTime = partner.getTime_updated() != null ? Long.parseLong(partner.getTime_updated()) : 0;
        updateTime = updateTime * 1000L;
        mgmtPartner.setTime_updated(updateTime);

        return mgmtPartner;
    }

}
