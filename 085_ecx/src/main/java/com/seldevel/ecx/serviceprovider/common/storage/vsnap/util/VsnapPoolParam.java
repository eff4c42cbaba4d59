/*
 * Bean of pool settings: name, compression, deduplication, an action, a disk_list and an
 * old_disk/new_disk pair. Each has a getter and setter named after the field.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

import java.util.List;

public class VsnapPoolParam {
    String name;
    String compression;
    String deduplication;
    String action;
    /**
     * setDisk_list stores the caller's list by reference, so later changes to it show up here.
     */
    List<String> disk_list;
    /**
     * old_disk and new_disk are separate strings that stay null unless set; nothing here requires
     * both to be set together.
     */
    String old_disk;
    String new_disk;
    
    public String getOld_disk() {
        return old_disk;
    }
    
    public String getNew_disk() {
        return new_disk;
    }
    
    
    public void setOld_disk( String old_disk) {
        this.old_disk = old_disk;
    }
    
    public void setNew_disk( String new_disk) {
        this.new_disk = new_disk;
    }
    
    
    public String getAction() {
        return action;
    }
    
    public List<String> getDisk_list() {
        return disk_list;
    }
    
    public void setAction(String action) {
        this.action = action;
    }
    
    public void setDisk_list(  List<String> disk_list) {
        this.disk_list = disk_list;
    }
    
    public String getName(){
        return name;
    }
    
    public String getCompression(){
        return compression;
    }
    
    public String getDeduplication(){
        return deduplication;
    }
    
    public void setName(String name){
        this.name = name;
    }
    
    public void setCompression(String compression){
        this.compression = compression;
    }
    
    public void setDeduplication( String deduplication) {
        this.deduplication = deduplication;
    }
}
