/*
 * Mounts OS volumes for a cache recovery, first clearing each volume's new mount points, and keeps
 * the result so it can be returned as JSON.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.iscache;

import com.seldevel.ecx.serviceprovider.recovery.application.AppHost;
import com.seldevel.ecx.serviceprovider.recovery.application.OsVolumeRemoteExecutor;
import com.seldevel.ecx.serviceprovider.recovery.application.osvolume.OsVolumeMountStep;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

public class CacheOsVolumeMountStep extends OsVolumeMountStep implements HasJsonOutput {
	private OsVolumeRemoteExecutor.RestoreOutput restoreOutput;
	@Override
	public OsVolumeRemoteExecutor.RestoreOutput restore(AppHost appHost, OsVolumeRemoteExecutor.RestoreInput restoreInput) {
		List<OsVolumeRemoteExecutor.RestoreInput.Volume> volumes = restoreInput.getVolumes();
		// Every volume gets a fresh empty list, so any new mount points in the input are dropped
		// before the superclass mounts.
		for (OsVolumeRemoteExecutor.RestoreInput.Volume v : volumes) {
			v.setNewMountPoints(new ArrayList<>());
		}
		restoreOutput = super.restore(appHost, restoreInput);
		return (restoreOutput);
	}
	@Override
    public JSONObject getRestoreOutput() {
		JSONObject retVal=JSONObject.fromObject(restoreOutput);
        return retVal;
    }
}
