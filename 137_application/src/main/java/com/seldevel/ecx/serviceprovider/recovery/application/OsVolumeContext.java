package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextObject;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The OS volumes of one job session for the older application steps (the plug-ins 138-142), kept
 * on the session context by uri, as DatabaseContext keeps their databases.
 */
public class OsVolumeContext implements RecoveryContextObject, OsVolumeRepository {
    public static String KEY = "APPLICATION_RECOVERY_OSVOLUMES";

    private Map<String, OsVolume> osVolumes = new LinkedHashMap<String, OsVolume>();

    public String getKey() {
        return KEY;
    }

    public void afterExecution(JobsessionContext jc) {
    }

    public Collection<OsVolume> getOsVolumes() {
        return osVolumes.values();
    }

    public void remove(OsVolume osVolume) {
        osVolumes.remove(osVolume.getUri());
    }

    public OsVolume addOsVolume(OsVolume osVolume) {
        osVolumes.put(osVolume.getUri(), osVolume);
        return osVolume;
    }
}
