/*
 * Holds a read-only copy of the system details a Vsnap server reports: host identity, component
 * versions and initialisation status. The constructor copies each value once from the given
 * VsnapSystemInfo and also keeps that object. The getters return only those copies, so later
 * changes to the source's fields are not seen through them, although the kept object still
 * reflects such changes.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapSystemInfo;

public class VsnapStorageSystemInfo {

    /**
     * Taken from the source's system id.
     */
    private final String hostId;
    private final String hostname;
    private final String fqdn;
    private final String nfs_version;
    private final String nginx_version;
    private final String os_name;
    private final String os_version;
    private final String samba_version;
    private final String uwsgi_version;
    private final String vsnap_version;
    private final String zfs_version;
    private final String api_version;
    private final String init_status;
    private final VsnapSystemInfo vSystemInfo;

    /**
     * The argument must not be null, since every field is read from it here.
     */
    public VsnapStorageSystemInfo(VsnapSystemInfo vSnapSystemInfo) {
        this.hostId = vSnapSystemInfo.getSystem_Id();
        this.hostname=vSnapSystemInfo.getHostname();
        this.fqdn=vSnapSystemInfo.getFqdn();
        this.nfs_version=vSnapSystemInfo.getNfs_version();
        this.nginx_version=vSnapSystemInfo.getNginx_version();
        this.os_name=vSnapSystemInfo.getOs_name();
        this.os_version=vSnapSystemInfo.getOs_version();
        this.samba_version=vSnapSystemInfo.getSamba_version();
        this.uwsgi_version=vSnapSystemInfo.getUwsgi_version();
        this.vsnap_version=vSnapSystemInfo.getVsnap_version();
        this.zfs_version=vSnapSystemInfo.getZfs_version();
        this.init_status=vSnapSystemInfo.getInit_status();
        this.vSystemInfo=vSnapSystemInfo;
        this.api_version=vSnapSystemInfo.getApi_version();
    }

    public String getHostId() {
        return hostId;
    }

    public String getHostname() {
        return hostname;
    }

    public String getFqdn() {
        return fqdn;
    }

    public String getNfs_version() {
        return nfs_version;
    }

    public String getNginx_version() {
        return nginx_version;
    }

    public String getOs_name() {
        return os_name;
    }

    public String getOs_version() {
        return os_version;
    }

    public String getSamba_version() {
        return samba_version;
    }

    public String getUwsgi_version() {
        return uwsgi_version;
    }

    public String getVsnap_version() {
        return vsnap_version;
    }

    public String getZfs_version() {
        return zfs_version;
    }

    /**
     * Returns the same source object that was passed to the constructor, not a copy.
     */
    public VsnapSystemInfo getvSystemInfo() {
        return vSystemInfo;
    }

    public String getApi_version() {
        return api_version;
    }

    public String getInit_status() {
        return init_status;
    }

}
