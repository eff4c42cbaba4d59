/*
 * Names one volume by a name and id given to the constructor, then carries its discovered
 * VolumeInfo and the set of disks beneath it. Equality and hash use only id, so two volumes with
 * the same id but different names or disks count as one in a set.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import java.util.Collections;
import java.util.Set;

import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;

/**
 * One volume a database of a backup run lies on: its discovered record and the disks under it.
 * Identity is id alone.
 */
public class SourceVolumeInfo {

    private String name;

    private String id;

    // source discovered VolumeInfo
    private VolumeInfo discoverVolumeInfo;

    /**
     * Starts as the shared immutable empty set, so getDisks returns an empty set rather than null
     * until setDisks is called; adding to it directly throws UnsupportedOperationException.
     */
    private Set<SourceDiskInfo> disks = Collections.emptySet();

    public SourceVolumeInfo(String name, String id) {
	this.name = name;
	this.id = id;
    }

    public String getName() {
	return name;
    }

    public String getId() {
	return id;
    }

    public VolumeInfo getDiscoverVolumeInfo() {
	return discoverVolumeInfo;
    }

    public void setDiscoverVolumeInfo(VolumeInfo discoverVolumeInfo) {
	this.discoverVolumeInfo = discoverVolumeInfo;
    }

    public Set<SourceDiskInfo> getDisks() {
	return disks;
    }

    /**
     * Stores the given set itself, so later changes the caller makes to it show through getDisks.
     */
    public void setDisks(Set<SourceDiskInfo> disks) {
	this.disks = disks;
    }

    @Override
    public boolean equals(Object obj) {
	if (obj == null)
	    return false;
	if (!(obj instanceof SourceVolumeInfo))
	    return false;
	if (obj == this)
	    return true;
	return this.id.equals(((SourceVolumeInfo) obj).getId());
    }

    @Override
    public int hashCode() {
	return this.id.hashCode();
    }

    @Override
    public String toString() {
	return this.name + " (" + this.id + ")";
    }
}
