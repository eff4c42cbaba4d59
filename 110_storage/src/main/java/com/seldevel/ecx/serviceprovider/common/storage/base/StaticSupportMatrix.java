/*
 * Reports a fixed set of storage capabilities. Throttling and automatic statistics updates are
 * chosen once at construction and held in final fields, while every management capability method
 * returns true regardless of those arguments.
 */
package com.seldevel.ecx.serviceprovider.common.storage.base;

import com.seldevel.ecx.serviceprovider.common.storage.SupportMatrix;

public class StaticSupportMatrix implements SupportMatrix
{
    private final boolean throttling;
    private final boolean autoUpdateOfStatistics;    
    
    /**
     * Both flags are set once and the object cannot change afterwards, so a different capability
     * set needs a new instance.
     */
    public StaticSupportMatrix(final boolean throttling, final boolean autoUpdateOfStatistics)
    {
        this.throttling = throttling;
        this.autoUpdateOfStatistics = autoUpdateOfStatistics;
    }

    @Override
    public boolean throttling()
    {
        return this.throttling;
    }

    @Override
    public boolean autoUpdateOfStatistics()
    {
        return this.autoUpdateOfStatistics;
    }


	@Override
	public boolean managenmentInterface() {
		// Generic support true
		return true;
	}

	@Override
	public boolean managenmentPool() {
		// Generic support true
		return true;
	}

	@Override
	public boolean managenmentPartner() {
		// Generic support true
		return true;
	}

	@Override
	public boolean managenmentDisk() {
		// Generic support true
		return true;
	}

	@Override
	public boolean managenmentPreference() {
		// Generic support true
		return true;
	}

	@Override
	public boolean managenmentNetwork() {
		// Generic support true
		return true;
	}

	@Override
	public boolean managenmentRescan() {
		// Generic support true
		return true;
	}
}
