/*
 * Keeps credentials in the record store inherited from StoreDAOSupport, tagging each one with the
 * owning resource's type and id so it can be listed and deleted per resource. Storing first
 * deletes the resource's current credentials and then creates each given one, so the list passed
 * in becomes the complete set.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.syncsort.dp.xsb.persistence.dto.CredentialDTO;
import com.syncsort.dp.xsb.persistence.store.StoreDAOSupport;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Credentials of nodes and users, kept in the record store and keyed by the owning resource's
 * type (a DTOType name) and id.
 */
@Repository
@Scope("prototype")
public class CredentialDAOImpl extends StoreDAOSupport<CredentialDTO> {

    public CredentialDAOImpl() {
        super(CredentialDTO.class);
    }

    /** Replaces the resource's stored credentials by the given ones. */
    public void storeCredentialsForResource(String resourceType, Long resourceId, List<CredentialDTO> credentials) {
        // Because deletion comes first, a null or empty list simply clears the resource's
        // credentials.
        deleteCredentialsForResource(resourceType, resourceId);
        if (credentials == null) {
            return;
        }
        for (CredentialDTO credential : credentials) {
            // Each passed DTO is changed in place, taking the resource type and id, before its
            // record is created.
            credential.setResourceType(resourceType);
            credential.setResourceId(resourceId);
            createRecord(credential);
        }
    }

    public List<CredentialDTO> listCredentialsForResource(String resourceType, Long resourceId) {
        List<CredentialDTO> out = new ArrayList<CredentialDTO>();
        // The store filters by resourceId and this loop then filters by type; a null resourceType
        // matches every type for that id.
        for (CredentialDTO credential : filterRecords("resourceId", resourceId)) {
            if (resourceType == null || resourceType.equals(credential.getResourceType())) {
                out.add(credential);
            }
        }
        return out;
    }

    public void deleteCredentialsForResource(String resourceType, Long resourceId) {
        for (CredentialDTO credential : listCredentialsForResource(resourceType, resourceId)) {
            // Iterates a new list built by listCredentialsForResource rather than the store
            // itself, so deleting records during the loop does not disturb the iteration.
            deleteRecord(idOf(credential));
        }
    }
}
