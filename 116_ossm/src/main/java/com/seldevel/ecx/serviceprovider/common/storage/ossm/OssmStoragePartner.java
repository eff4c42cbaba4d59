/*
 * Wraps an OSSM replication Partner as a child of the storage server. It serves both as a replica
 * partner and as a management partner. Plain getters pass the partner's fields through as strings.
 * getManagementPartnerObject converts the creation and update timestamps to epoch milliseconds for
 * a StorageManagementPartner record. Storage id and deletion are handed to the owning server.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import com.seldevel.ecx.serviceprovider.common.storage.StorageObjectType;
import com.seldevel.ecx.serviceprovider.common.storage.StorageReplicaPartner;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPartner;
import com.seldevel.ecx.serviceprovider.common.storage.management.catalog.StorageManagementPartner;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.client.Partner;

import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OssmStoragePartner extends OssmBaseStoragePathObject implements StorageReplicaPartner,CommonStorageManagementPartner {
    private final static Logger logger = LoggerFactory.getLogger(OssmStoragePartner.class);

    private final Partner partner;
    private final OssmStorageServer ossmStorageServer;
    private final CommonStorageManagementPartner ossmStorageManagementPartner;


    public OssmStoragePartner(OssmStorageServer server, Partner partner) {
        // The path id joins the partner id and type, so id 3 of type X gives 3_X. The remote
        // address is used as the display name.
        super(server, StorageObjectType.REPLICATION_PARTNER, partner.getId() + "_" + partner.getPartnerType(), partner.getRemoteAddress());
        this.partner = partner;
        this.ossmStorageServer = server;
        ossmStorageManagementPartner = this;
    }

    @Override
    public String getPartnerId() {
        // Gives only the numeric partner id, without the type suffix used in the path id.
        return String.valueOf(partner.getId());
    }

    @Override
    public String getTimeCreated() {
        return partner.getTimeCreated();
    }

    @Override
    public String getTimeUpdated() {
        return partner.getTimeUpdated();
    }

    @Override
    public String getAddress() {
        return partner.getRemoteAddress();
    }

    @Override
    public String getPartnerType() {
        return partner.getPartnerType();
    }

    @Override
    public String getBucket() {
        throw new NotImplementedException();
    }

    @Override
    public String getApiPort() {
        // The numeric remote port rendered as text.
        return String.valueOf(partner.getRemotePort());
    }

    @Override
    public Object getManagementPartnerObject() {
        StorageManagementPartner mgmtPartner = new StorageManagementPartner();
        mgmtPartner.setAddress(partner.getRemoteAddress());
        mgmtPartner.setId(String.valueOf(partner.getId()));

        // Partner Creation Time in Long (Timestamp)
        long createTime = 0l;
        try {
            // ZonedDateTime.parse needs ISO-8601 text with an offset or zone. A null value throws
            // NullPointerException, which this catch does not handle.
            ZonedDateTime date = ZonedDateTime.parse(partner.getTimeCreated());
            createTime = date.toEpochSecond();
        } catch (DateTimeParseException e) {
            logger.info("time Parse exception : " + e);
        }
        // Seconds are scaled to milliseconds, so 1700 becomes 1700000. Any sub-second part was
        // already dropped by toEpochSecond.
        createTime = createTime * 1000l;
        mgmtPartner.setTime_created(createTime);

        // Partner Last Updation Time in Long (Timestamp)
        long updateTime = 0l;
        try {
            ZonedDateTime date = ZonedDateTime.parse(partner.getTimeUpdated());
            updateTime = date.toEpochSecond();
        } catch (DateTimeParseException e) {
            logger.info("time Parse exception : " + e);
        }
        updateTime = updateTime * 1000l;
        mgmtPartner.setTime_updated(updateTime);

        return mgmtPartner;
    }

    @Override
    public String getStorageId() {
        // Returns the server's storage id, not the dotted path id that was passed to the
        // superclass constructor.
        return ossmStorageServer.getStorageId();
    }

    @Override
    public String getId() {
        // Same value as getPartnerId, not the path id that carries the type suffix.
        return String.valueOf(partner.getId());
    }

    @Override
    public void deleteManagementPartner(String replicaPartnerId, String storageType) {
        // The server receives the ids passed in here, not this partner's own id.
        ossmStorageServer.deletePartner(replicaPartnerId, storageType);
    }
}
