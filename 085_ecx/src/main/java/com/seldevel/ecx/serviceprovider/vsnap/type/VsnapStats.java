package com.seldevel.ecx.serviceprovider.vsnap.type;

/**
 * vSnap Stats
 */
public class VsnapStats {

    String size_arc_max;
    String size_arc_used;
    /**
     * All six sizes are strings as received. Callers parse them and handle null for absent keys.
     */
    String size_zfs_arc_meta_max;
    String size_zfs_arc_meta_used;
    String size_ddt_core;
    String size_ddt_disk;

    /**
     * @return the size_arc_max
     */
    public String getSize_arc_max() {
        return size_arc_max;
    }

    /**
     * @return the size_arc_used
     */
    public String getSize_arc_used() {
        return size_arc_used;
    }

    /**
     * @return the size_zfs_arc_meta_max
     */
    public String getSize_zfs_arc_meta_max() {
        return size_zfs_arc_meta_max;
    }

    /**
     * @return the size_zfs_arc_meta_used
     */
    public String getSize_zfs_arc_meta_used() {
        return size_zfs_arc_meta_used;
    }

    /**
     * @return the size_ddt_core
     */
    public String getSize_ddt_core() {
        return size_ddt_core;
    }

    /**
     * @return the size_ddt_disk
     */
    public String getSize_ddt_disk() {
        return size_ddt_disk;
    }

    /**
     * @param size_arc_max
     *            the size_arc_max to set
     */
    public void setSize_arc_max(String size_arc_max) {
        this.size_arc_max = size_arc_max;
    }

    /**
     * @param size_arc_used
     *            the size_arc_used to set
     */
    public void setSize_arc_used(String size_arc_used) {
        this.size_arc_used = size_arc_used;
    }

    /**
     * @param size_zfs_arc_meta_max
     *            the size_zfs_arc_meta_max to set
     */
    public void setSize_zfs_arc_meta_max(String size_zfs_arc_meta_max) {
        this.size_zfs_arc_meta_max = size_zfs_arc_meta_max;
    }

    /**
     * @param size_zfs_arc_meta_used
     *            the size_zfs_arc_meta_used to set
     */
    public void setSize_zfs_arc_meta_used(String size_zfs_arc_meta_used) {
        this.size_zfs_arc_meta_used = size_zfs_arc_meta_used;
    }

    /**
     * @param size_ddt_core
     *            the size_ddt_core to set
     */
    public void setSize_ddt_core(String size_ddt_core) {
        this.size_ddt_core = size_ddt_core;
    }

    /**
     * @param size_ddt_disk
     *            the size_ddt_disk to set
     */
    public void setSize_ddt_disk(String size_ddt_disk) {
        this.size_ddt_disk = size_ddt_disk;
    }
}
