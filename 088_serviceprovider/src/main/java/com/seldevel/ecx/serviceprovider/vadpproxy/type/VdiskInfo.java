/*
 * Carries one virtual disk's datastoreMORval and datastore name as plain get and set pairs, with
 * no checks on the values.
 */
package com.seldevel.ecx.serviceprovider.vadpproxy.type;

public class VdiskInfo {

    private String datastoreMORval;
    private String datastoreName;

    public String getDatastoreMORval() {
        return datastoreMORval;
    }

    public void setDatastoreMORval(String datastoreMORval) {
        this.datastoreMORval = datastoreMORval;
    }

    public String getDatastoreName() {
        return datastoreName;
    }

    public void setDatastoreName(String datastoreName) {
        this.datastoreName = datastoreName;
    }

}
