/*
 * Reports which throttling, statistics-update and management features a storage backend supports,
 * one boolean per feature.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

public interface SupportMatrix {

	boolean throttling();

	boolean autoUpdateOfStatistics();

	boolean managenmentInterface();

	boolean managenmentPool();

	boolean managenmentPartner();

	boolean managenmentDisk();

	boolean managenmentPreference();

	boolean managenmentNetwork();

	boolean managenmentRescan();

}
