/*
 * Describes the storage resource provider to the surrounding framework: fixed name, display name
 * and endpoint strings, RBAC paths built from a numeric site id, and permission strings formed by
 * prefixing "storage" to storage permission constants. Site id, identity hrefs and lookup by id
 * all read the provider record through the injected StorageDAO, so setStorageDao must be called
 * before any of them.
 */
package com.seldevel.ecx.api.storage;

import com.seldevel.ecx.serviceprovider.common.storage.auth.StoragePermission;
import com.seldevel.ecx.serviceprovider.common.storage.auth.StorageRbacPath;
import com.syncsort.dp.xsb.persistence.dao.StorageDAO;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.StorageCommonDTO;
import com.syncsort.dp.xsb.service.commons.AbstractResourceProviderInfo;
import com.syncsort.dp.xsb.service.commons.ResourceProviderInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceProviderInfoImpl extends AbstractResourceProviderInfo {

    /**
     * Serves both as the provider name and as the prefix of each permission string.
     */
    private static final String STORAGE = "storage";

    private StorageDAO storageDao;

    @Override
    public String getName() {
        return STORAGE;
    }

    @Override
    public String getDisplayName() {
        return "Storage";
    }

    @Override
    public String getEndpoint() {
        return "api/storage";
    }

    /**
     * Long.parseLong requires a decimal site id: "12" becomes 12L, while null or "abc" throws
     * NumberFormatException.
     */
    @Override
    public String getRbacPath(String siteId) {
        return StorageRbacPath.getStoragePath(Long.parseLong(siteId));
    }

    @Override
    public String getRbacPath(ResourceProviderInfo.Enlisted enlisted, String siteId) {
        return StorageRbacPath.getStoragePath(Long.parseLong(siteId), enlisted.getId());
    }

    @Override
    public String getSiteId(long providerId) {
        return storageDao.read(providerId).getSiteId();
    }

    /**
     * Yields a one-element fixed-size list holding the href of the record's user; adding to it
     * throws UnsupportedOperationException.
     */
    @Override
    public List<String> getIdentityHrefs(long providerId) {
        return Arrays.asList(storageDao.read(providerId).getUser().getHref());
    }

    /**
     * A new empty list on each call, so no enlisted items are reported and a caller may modify the
     * result freely.
     */
    @Override
    public List<ResourceProviderInfo.Enlisted> getEnlisted() {
        return new ArrayList<>();
    }

    @Override
    public String getCreateEndpoint() {
        return getEndpoint();
    }

    @Override
    public String getEditEndpoint(ResourceProviderInfo.Enlisted enlisted) {
        return enlisted.getEndpoint();
    }

    @Override
    public String getDeleteEndpoint(ResourceProviderInfo.Enlisted enlisted) {
        return enlisted.getEndpoint();
    }

    @Override
    protected DTOBase findById(long id) {
        return (DTOBase) storageDao.read(id);
    }

    @Override
    public String getCreatePermissionString() {
        return STORAGE + StoragePermission.REGISTER;
    }

    @Override
    public String getEditPermissionString() {
        return STORAGE + StoragePermission.UPDATE;
    }

    @Override
    public String getDeletePermissionString() {
        return STORAGE + StoragePermission.DEREGISTER;
    }

    public StorageDAO getStorageDao() {
        return this.storageDao;
    }

    public void setStorageDao(StorageDAO dao) {
        this.storageDao = dao;
    }
}
