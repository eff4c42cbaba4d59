/*
 * Mounts OS volumes for SAP HANA in production by forcing default mount points before delegating
 * to OsVolumeProdMountStep. It also keeps the last restore output so that it can be returned as
 * JSON.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.saphana;

import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.osvolume.OsVolumeProdMountStep;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

/*
 * OsVolumeProdMountStep implementation specifically for SAP HANA.
 */
public class SaphanaOsVolumeMountProdStep extends OsVolumeProdMountStep implements HasJsonOutput {

    private OsVolumeRemoteExecutor.RestoreOutput restoreOutput;

    @Override
    public OsVolumeRemoteExecutor.RestoreOutput restore(AppHost host, OsVolumeRemoteExecutor.RestoreInput input) {

        // Force use of default mount options.
        List<OsVolumeRemoteExecutor.RestoreInput.Volume> volumes = input.getVolumes();
        // Replacing each volume's new mount points with an empty list changes the caller's input
        // object in place. Any custom mount points it held are dropped.
        for (OsVolumeRemoteExecutor.RestoreInput.Volume v : volumes) {
            v.setNewMountPoints(new ArrayList<>());
        }

        // Only the latest call's output is kept. It is null until restore has run.
        restoreOutput = super.restore(host, input);
        return restoreOutput;
    }

    @Override
    public JSONObject getRestoreOutput() {
        // Before any restore, this converts a null field.
        JSONObject retVal = JSONObject.fromObject(restoreOutput);
        return retVal;
    }

}
