/*
 * Declares fixed capability flags for this storage type. Automatic statistics updates and
 * interface and partner management are reported as supported. Throttling and pool, disk,
 * preference, network and rescan management are not. Each answer is a constant, so nothing depends
 * on runtime state.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm;

import com.seldevel.ecx.serviceprovider.common.storage.SupportMatrix;

public class OssmSupportMatrix implements SupportMatrix {

	@Override
	public boolean throttling() {
		return false;
	}

	@Override
	public boolean autoUpdateOfStatistics() {
		return true;
	}

	@Override
	public boolean managenmentInterface() {
		return true;
	}

	@Override
	public boolean managenmentPool() {
		return false;
	}

	@Override
	public boolean managenmentPartner() {
		return true;
	}

	@Override
	public boolean managenmentDisk() {
		return false;
	}

	@Override
	public boolean managenmentPreference() {
		return false;
	}

	@Override
	public boolean managenmentNetwork() {
		return false;
	}

	@Override
	public boolean managenmentRescan() {
		return false;
	}
}
