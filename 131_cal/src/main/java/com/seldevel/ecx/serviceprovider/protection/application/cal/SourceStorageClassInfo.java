/*
 * Pairs the catalog record of a storage class with the one found by discovery. Name and id come
 * from the catalog record at construction, and only the discovered record can change later, since
 * the catalog record has no setter. Equality and hash use only id, so sets and maps keep one entry
 * per catalog primary key.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.StorageClass;

/**
 * One storage class for a backup run: its catalog and discovery records. Identity is the catalog
 * primary key.
 */
public class SourceStorageClassInfo {

    private String name;

    private String id;

    // source discovered StorageClass
    private StorageClass discoverStorageClass;

    // source catalog StorageClass
    private StorageClass catalogStorageClass;

    /**
     * With a null record the constructor returns at once and every field stays null.
     */
    public SourceStorageClassInfo(StorageClass catalogStorageClass) {
	if (catalogStorageClass == null) {
	    return;
	}
	this.catalogStorageClass = catalogStorageClass;
	this.name = catalogStorageClass.getName();
	this.id = catalogStorageClass.getPrimaryKey();
    }

    public StorageClass getDiscoverStorageClass() {
	return discoverStorageClass;
    }

    public void setDiscoverStorageClass(StorageClass discoverStorageClass) {
	this.discoverStorageClass = discoverStorageClass;
    }

    public StorageClass getCatalogStorageClass() {
	return catalogStorageClass;
    }

    public String getName() {
	return name;
    }

    public String getId() {
	return id;
    }

    @Override
    public boolean equals(Object obj) {
	if (obj == null)
	    return false;
	if (!(obj instanceof SourceStorageClassInfo))
	    return false;
	if (obj == this)
	    return true;
	// Only id is compared, so the discovered storage class never affects equality.
	return this.id.equals(((SourceStorageClassInfo) obj).getId());
    }

    @Override
    public int hashCode() {
	return this.id.hashCode();
    }

    @Override
    public String toString() {
	// For name gold and id 7 this yields "gold (7)".
	return this.name + " (" + this.id + ")";
    }
}
