/*
 * Keeps File objects in memory, keyed by URI, and persists them as ContextFile snapshots under
 * KEY. afterExecution stores the snapshots in context and nulls the live map. resumeExecution
 * rebuilds the files and then reattaches an OsVolumeRepository to each one. Between those calls,
 * file lookups, adds and removes throw NullPointerException because the live map is null.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.context;

import com.seldevel.ecx.serviceprovider.recovery.application.domain.File;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.FileRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolumeRepository;
import com.seldevel.ecx.serviceprovider.recovery.application.domain.OsVolumeRepositoryFactory;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextMapRepository;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.job.JobsessionContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ContextFileRepository implements ContextMapRepository<ContextFile, File>,
    RecoveryContextPersistentObject, FileRepository {

    public static String KEY = "APPLICATION_RECOVERY_FILES";

    @JsonProperty
    private Map<String, ContextFile> context;

    @JsonIgnore
    private Map<String, File> files = new HashMap<>();

    public String getKey() {return KEY;}

    public void afterExecution(JobsessionContext jc) {
        // The snapshot is built from files before it is nulled, and this order is required.
        context = getContextMap();
        files = null;
    }

    /**
     * ContextFile stores only uri, order and osVolumeUri, so each rebuilt File gets its
     * OsVolumeRepository here, obtained for this job session from the factory.
     */
    public void resumeExecution(JobsessionContext jc) {
        files = getObjectMap(context);

        // Update files
        OsVolumeRepository vr = OsVolumeRepositoryFactory.get(jc);
        for (File f: files.values()) {
            f.setOsVolumeRepository(vr);
        }
    }

    public Map<String, File> getObjectMap(Map<String, ContextFile> contextMap) {
        return ContextUtil.getObjectMap(contextMap);
    }

    public Map<String, ContextFile> getContextMap() {
        return ContextUtil.getContextMap(files, ContextFile.class);
    }

    @Override
    public File getFile(String uri) {
        return files.get(uri);
    }

    @Override
    public Collection<File> getFiles() {
        return files.values();
    }

    @Override
    public void remove(File file) {
        // Removes by the file's URI. Any stored File with that URI is removed, even if it is a
        // different object from the one passed in.
        files.remove(file.getUri());
    }

    @Override
    public File addFile(File file) {
        // A file with an existing URI replaces the earlier entry.
        files.put(file.getUri(),file);
        return file;
    }
}
