/*
 * Pairs the catalog record of a database label with the record found by discovery, plus any
 * discovery metadata. The constructor takes name and id from the catalog record; the discovered
 * record and the metadata are set afterwards through setters. Because equals and hashCode use only
 * id, two instances built from catalog records with the same primary key collapse to one entry in
 * a set or map, whatever their discovered records.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal;

import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;

/**
 * One database label for a backup run: its catalog and discovery records. Identity is the catalog
 * primary key.
 */
public class SourceDatabaseLabelInfo {

    private String name;

    private String id;

    // source discovered content DatabaseLabelInfo
    private DatabaseLabelInfo discoverDatabaseLabelInfo;

    // source catalog content DatabaseLabelInfo
    private DatabaseLabelInfo catalogDatabaseLabelInfo;

    private Object discoveryMetadata;

    /**
     * A null catalog record returns early, leaving name, id and the catalog record null; only the
     * setters can fill the object after that.
     */
    public SourceDatabaseLabelInfo(DatabaseLabelInfo catalogDatabaseLabelInfo) {
	if (catalogDatabaseLabelInfo == null) {
	    return;
	}
	this.catalogDatabaseLabelInfo = catalogDatabaseLabelInfo;
	this.name = catalogDatabaseLabelInfo.getName();
	this.id = catalogDatabaseLabelInfo.getPrimaryKey();
    }

    public DatabaseLabelInfo getDiscoverDatabaseLabelInfo() {
	return discoverDatabaseLabelInfo;
    }

    public void setDiscoverDatabaseLabelInfo(DatabaseLabelInfo discoverDatabaseLabelInfo) {
	this.discoverDatabaseLabelInfo = discoverDatabaseLabelInfo;
    }

    public DatabaseLabelInfo getCatalogDatabaseLabelInfo() {
	return catalogDatabaseLabelInfo;
    }

    public String getName() {
	return name;
    }

    public String getId() {
	return id;
    }

    public Object getDiscoveryMetadata() {
	return discoveryMetadata;
    }

    public void setDiscoveryMetadata(Object discoveryMetadata) {
	this.discoveryMetadata = discoveryMetadata;
    }

    @Override
    public boolean equals(Object obj) {
	if (obj == null)
	    return false;
	if (!(obj instanceof SourceDatabaseLabelInfo))
	    return false;
	if (obj == this)
	    return true;
	// Here obj is known to be non-null and of this type; names, discovered records and metadata
	// play no part.
	return this.id.equals(((SourceDatabaseLabelInfo) obj).getId());
    }

    @Override
    public int hashCode() {
	return this.id.hashCode();
    }

    @Override
    public String toString() {
	// For name sales and id 42 this yields "sales (42)".
	return this.name + " (" + this.id + ")";
    }
}
