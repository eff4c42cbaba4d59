/*
 * Supplies a support matrix that reports no capability at all, for storage types that offer none
 * of the optional features.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.SupportMatrix;

/**
 * Every query returns false, so a caller that checks the matrix before acting skips each optional
 * feature.
 */
public class AllUnsupportedMatrix implements SupportMatrix {

	@Override
	public boolean throttling() {
		return false;
	}

	@Override
	public boolean autoUpdateOfStatistics() {
		return false;
	}

	@Override
	public boolean managenmentInterface() {
		return false;
	}

	@Override
	public boolean managenmentPool() {
		return false;
	}

	@Override
	public boolean managenmentPartner() {
		return false;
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
