/*
 * Contract for a management partner: its backend object, storage ID and own ID, plus deletion by
 * type and partnership ID.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management;

public interface CommonStorageManagementPartner {

    Object getManagementPartnerObject();

    String getStorageId();

    String getId();

    void deleteManagementPartner(String type, String partnershipId);
}
