/*
 * Tears down an application-volume mount: initialize marks the shared job context as ending and
 * decides clone preservation, and addSteps lists the NetApp and VMware data loads followed by the
 * end chunk executor's steps.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.volumemounter;

import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.IAEndChunkExecutor;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("RECOVERY_APPLICATION_UnmountSteps")
@Scope("prototype")
public class UnmountSteps extends AppHostBaseSteps {
    /**
     * Defaults to false, so clones are preserved unless setRemoveClones(true) is called before
     * initialize reads it.
     */
    private boolean removeClones;

    @Override
    public void initialize() {
        super.initialize();
        HypervisorJobContext hjc = getRecoveryJobContext();
        hjc.setEnding(true);
        hjc.setPreserveClones(!removeClones);
    }

    public List<String> addSteps() {
        List<String> steps = new ArrayList<String>();
        steps.add("RECOVERY_HYPERVISOR_loadNetAppDataStep");
        steps.add("RECOVERY_HYPERVISOR_loadVMwareDataStep");
        steps.addAll(IAEndChunkExecutor.getRunSteps());

        return steps;
    }

    public List<String> addCleanupSteps() {
        return new ArrayList<String>();
    }

    public void setRemoveClones(boolean removeClones) {
        this.removeClones = removeClones;
    }

    @Override
    public boolean isVolumeSource() {
        return true;
    }
}
