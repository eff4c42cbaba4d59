/*
 * Holds a node's id and name and the id and name of its site, all set through the one constructor,
 * and exposes them through getters for use as a NodeId.
 */
package com.seldevel.ecx.serviceprovider.common.storage.catalog;

import com.syncsort.dp.xsb.api.commons.job.NodeId;

public class CatNode implements NodeId {
    /**
     * These fields have package access and are not final, so other classes in this package can
     * change them after construction.
     */
    String id;
    String nodeName;
    String siteId;
    String siteName;
    
    public CatNode (String id, String nodeName, String siteId, String siteName) {
        this.id = id;
        this.nodeName = nodeName;
        this.siteId = siteId;
        this.siteName = siteName;
    }
    public String getName() {
        return nodeName;
    }
    public String getNodeId() {
        return id;
    }
    public String getSiteId() {
        return siteId;
    }
    public String getSiteName() {
        return siteName;
    }
}
