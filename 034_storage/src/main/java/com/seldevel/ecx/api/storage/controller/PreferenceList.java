/*
 * Plain holder for a list of storage management preference resources, with a getter and setter
 * over the single package-visible values field.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.resource.management.preference.StorageManagementPreferenceResource;

import java.util.List;

public class PreferenceList {
    List<StorageManagementPreferenceResource> values;

    public List<StorageManagementPreferenceResource> getValues() {
        return values;
    }

    public void setValues(List<StorageManagementPreferenceResource> data) {
        this.values = data;
    }
}
