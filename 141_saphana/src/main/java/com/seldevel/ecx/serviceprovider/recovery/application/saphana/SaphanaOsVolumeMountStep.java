/*
 * Mounts OS volumes for SAP HANA by clearing any requested mount points before delegating to
 * OsVolumeMountStep. It keeps the last restore output so that it can be returned as JSON.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.osvolume.OsVolumeMountStep;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/*
 * OsVolumeMountStep implementation specifically for SAP HANA.
 */
public class SaphanaOsVolumeMountStep extends OsVolumeMountStep implements HasJsonOutput {

    private OsVolumeRemoteExecutor.RestoreOutput restoreOutput;

    @Override
    public OsVolumeRemoteExecutor.RestoreOutput restore(AppHost host, OsVolumeRemoteExecutor.RestoreInput input) {
        // Force use of default mount options.
        List<OsVolumeRemoteExecutor.RestoreInput.Volume> volumes = input.getVolumes();
        // Each volume's new mount points are replaced with an empty list, changing the caller's
        // input object in place so that default mount options apply.
        for (OsVolumeRemoteExecutor.RestoreInput.Volume v : volumes) {
            v.setNewMountPoints(new ArrayList<>());
        }

        // Only the latest call's output is kept. It is null until restore has run.
        restoreOutput = super.restore(host, input);
        return restoreOutput;
    }

    @Override
    public JSONObject getRestoreOutput() {
        // The JSON view is built from the stored output, so it reflects only the most recent
        // restore.
        JSONObject retVal = JSONObject.fromObject(restoreOutput);
        return retVal;
    }

}
