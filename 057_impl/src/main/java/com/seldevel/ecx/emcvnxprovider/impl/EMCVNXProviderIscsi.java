/*
 * Lists or fetches iSCSI portals through EMCVNXConnection under the iscsiPortal collection,
 * returning the connection's objects without rewriting any keys.
 */
package com.seldevel.ecx.emcvnxprovider.impl;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIscsiPortal;

import java.util.List;

public class EMCVNXProviderIscsi {
    public List<EMCVNXIscsiPortal> getIscsiPortals(EMCVNXClient client) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        // A null filter returns every portal.
        return conn.getObjectList(EMCVNXConstants.ISCSI_PORTAL, EMCVNXIscsiPortal.class, null, false);
    }

    public EMCVNXIscsiPortal getIscsiPortal(EMCVNXClient client, String iscsiPortalId) {
        EMCVNXConnection conn = (EMCVNXConnection) client.getConnection();
        return conn.getObject(EMCVNXConstants.ISCSI_PORTAL, iscsiPortalId, EMCVNXIscsiPortal.class);
    }
}
