package com.seldevel.ecx.serviceprovider.common.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.SpectrumProtectVEServerInfo;

/**
 * POJO to hold basic key-value type info
 */
public class HypervisorOpProperties
{
    /**
     * info for the associated SPPO virtual environment
     */
    private SpectrumProtectVEServerInfo veServerInfo;

    /**
     * concurrency level for SPPO backup
     */
    private int snapshotConcurrency;

    /**
     * The server info stays null until it is set, and callers reading it before then get null.
     */
    public SpectrumProtectVEServerInfo getVeServerInfo () { return veServerInfo; }
    public void setVeServerInfo (SpectrumProtectVEServerInfo veServerInfo)  { this.veServerInfo = veServerInfo; }

    public int getSnapshotConcurrency () { return snapshotConcurrency; }
    /**
     * This defaults to 0 when it is never set. No range is checked here, so callers decide what 0
     * or a negative value means.
     */
    public void setSnapshotConcurrency (int snapshotConcurrency)  { this.snapshotConcurrency = snapshotConcurrency; }

}
