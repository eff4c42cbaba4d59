/*
 * Holds the details of one storage system (id, version, model, serial number, usage, array name
 * and initialized status) as a DTO that Jackson can serialize. Setting the id also sets the
 * record's primary key. catalogObject copies the id, version, model and serial number, plus the
 * usage converted the same way, into a catalog record tagged with a storage id and type; the array
 * name and initialized status are not copied.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSystemInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

public class StorageSystemInfo extends DTOProviderBase {
    /**
     * In JSON this field appears under the name "id", not "systemId".
     */
    @JsonProperty("id")
    private String systemId;
    private String version;
    private String model;
    private String serialNumber;
    private StorageSystemUsage systemUsage;
    private String array_name;
    private String initalizedStatus;

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String id) {
        systemId = id;
        // The primary key tracks the id, so it changes each time the id is set.
        setPrimaryKey(systemId);
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public StorageSystemUsage getSystemUsage() {
        return systemUsage;
    }

    public void setSystemUsage(StorageSystemUsage systemUsage) {
        this.systemUsage = systemUsage;
    }

    public String getArray_name() {
        return array_name;
    }

    public void setArray_name(String array_name) {
        this.array_name = array_name;
    }

    public String getInitalizedStatus() {
        return initalizedStatus;
    }

    public void setInitalizedStatus(String initalizedStatus) {
        this.initalizedStatus = initalizedStatus;
    }

    @JsonIgnore
    public StorageCatalogSystemInfo catalogObject(String storageId, String storageType) {
        StorageCatalogSystemInfo dto = new StorageCatalogSystemInfo();
        dto.setStorageId(storageId);
        dto.setStorageType(storageType);
        dto.setSystemId(systemId);
        dto.setVersion(version);
        dto.setModel(model);
        dto.setSerialNumber(serialNumber);
        // systemUsage must be set first, since a null usage throws NullPointerException here.
        dto.setSystemUsage(systemUsage.catalogObject(storageId, storageType));
        return dto;
    }
}
