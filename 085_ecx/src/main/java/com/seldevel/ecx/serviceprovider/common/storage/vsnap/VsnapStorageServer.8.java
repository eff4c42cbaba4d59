package com.seldevel.ecx.serviceprovider.common.storage.vsnap;
import com.seldevel.ecx.serviceprovider.common.storage.BaseStoragePathObject;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFileDownloader;
import com.seldevel.ecx.serviceprovider.common.storage.StorageFolder;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePathFolderParams;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottle;
import com.seldevel.ecx.serviceprovider.common.storage.StorageThrottleParam;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageFolderPathException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageOffloadException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageReplicationCompletedAbortException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageThrottleException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementPartner;
import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;
import com.seldevel.ecx.serviceprovider.common.storage.management.exception.StorageManagementException;
import com.seldevel.ecx.serviceprovider.common.storage.management.util.ModifyPartnerParam;
import com.seldevel.ecx.serviceprovider.common.storage.vsnap.util.VsnapCommonUtil;
import com.seldevel.ecx.serviceprovider.storage.vsnap.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.vsnap.exception.VsnapObjectNotFoundException;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapCloudSession;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapPath;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapSnapshot;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapThrottle;
import com.seldevel.ecx.serviceprovider.vsnap.type.VsnapVolume;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * vSnap implementation of the storage and management server interfaces, delegating every call to
 * the vSnap REST connection. Partner types used here are "vsnap", "cloud" and "archive".
 */
public class VsnapStorageServer extends BaseStoragePathObject implements StorageServer, CommonStorageManagementServer {

    private static final Logger logger = LoggerFactory.getLogger(VsnapStorageServer.class);

    private VsnapStorageClient vsnapClient;

    /**
     * Lets both log download variants share one save routine while keeping the checked connection
     * exception.
     */
    private interface LogDownloadFunction {
        StorageFileDownloader download() throws StorageConnectionException;
    }

    /**
     * A null param or a null partner server returns an empty list and creates nothing. Otherwise
     * the partnership is created first, and the list returned is a fresh read of partners of that
     * type.
     */
    @Override
    public List<CommonStorageManagementPartner> updatePartnerActions(String mgmtPartnerId, ModifyPartnerParam modifyPartnerParam) throws StorageManagementException {
        ArrayList<CommonStorageManagementPartner> partners = new ArrayList<>();

        if (modifyPartnerParam == null) {
            return partners;
        }

        CommonStorageManagementServer targetMgmtServer =  modifyPartnerParam.getPartnerServer();
        if (targetMgmtServer == null) {
            return partners;
        }

        String partnerType = modifyPartnerParam.getPartnerType();
        // A missing partner type means vSnap-to-vSnap replication.
        if (partnerType == null)
            partnerType = "vsnap";

        createPartnership(getServerSystemId(), targetMgmtServer, partnerType, modifyPartnerParam.getTags_list());

        List<CommonStorageManagementPartner> mgmtPartners = getManagementPartners(partnerType);
        return mgmtPartners;
    }

    @Override
    public String getSystemId() {
        return getServerSystemId();
    }

    @Override
    public void deletePartner(String partnerId, String partnerType) {
        deleteReplicationPartner(partnerId,partnerType);
    }

    /**
     * Deletes by the partner server's own system id. The partner server must be a
     * VsnapStorageServer or the cast throws ClassCastException. A null param or partner server
     * returns an empty list without contacting vSnap.
     */
    @Override
    public List<CommonStorageManagementPartner> removePartner(String partnerId, ModifyPartnerParam modifyPartnerParam){

        ArrayList<CommonStorageManagementPartner> partners = new ArrayList<>();

        if (modifyPartnerParam == null)
            return partners;

        CommonStorageManagementServer targetPartnerServer =  modifyPartnerParam.getPartnerServer();
        if (targetPartnerServer == null)
            return partners;

        String partnerType = modifyPartnerParam.getPartnerType();
        if(partnerType== null)
            partnerType = "vsnap";

        StorageServer targetStorageServer = (StorageServer) targetPartnerServer;

        VsnapStorageServer vsnapStorageServer = (VsnapStorageServer) targetStorageServer;

        deleteReplicationPartner(vsnapStorageServer.getServerSystemId(), partnerType);

        List<CommonStorageManagementPartner> mgmtPartners = getManagementPartners(partnerType);
        return mgmtPartners;
    }

    @Override
    public String getObjectCatalogPk(String objType, String objId) {

        vsnapClient.getvSnapConnection();
        // Plain concatenation with no separator, e.g. id "5", type "volume", objId "12" gives
        // "5volume12".
        String objPk = getId() + objType + objId;
        return objPk;
    }

    @Override
    public String getUserName() {
        return vsnapClient.getvSnapConnection().getUserName();
    }

    @Override
    public String getPassCode() {
        return vsnapClient.getvSnapConnection().getPassCode();
    }

    @Override
    public String getHostAddress() {
        return vsnapClient.getHostAddress();
    }

    @Override
    public String getPortNumber() {
       return vsnapClient.getPortNumber();
    }

    /**
     * Every exception, including runtime ones, is wrapped as StorageConnectionException.
     */
    @Override
    public StorageFileDownloader logCollect() throws StorageConnectionException {
        try {
            VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
            return conn.getStorageFileDownloader("logcollect");
        } catch (Exception e) {
            throw new StorageConnectionException("Failed to download log files", e);
        }
    }

    /**
     * start and end are appended to the query string unchanged. Any exception from the connection
     * is rethrown as StorageConnectionException.
     */
    public StorageFileDownloader logCollect(long start, long end) throws StorageConnectionException {
        try {
            VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
            return conn.getStorageFileDownloader("logcollect?start=" + start + "&end=" + end);
        } catch (Exception e) {
            throw new StorageConnectionException("Failed to download log files", e);
        }
    }

    /**
     * Volumes held by cloud partners, as opposed to archive partners.
     */
    @Override
    public List<StorageVolume> getCloudPartnerVolumes() throws StorageVolumeGetException {
        return getPartnerVolumes("cloud");
    }

    @Override
    public List<StorageVolume> getArchivePartnerVolumes() throws StorageVolumeGetException {
        return getPartnerVolumes("archive");
    }

    /**
     * The sessionId is a catalog key and is turned back into the vSnap session id before the
     * lookup. Only "cloud" or "archive" (any case) are passed on as partner_type. Null or any
     * other value is sent as "cloud".
     */
    public VsnapCloudSession getCloudSession(String sessionId,String partnerType) {

        VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
        String repSessionId = VsnapCommonUtil.getObjectIdFromPk("session",getId(),sessionId);

        Map<String, Object> params = new HashMap<>();
        if(partnerType != null && (partnerType.equalsIgnoreCase("cloud") || partnerType.equalsIgnoreCase("archive")))
            params.put("partner_type", partnerType);
        else
            params.put("partner_type","cloud");

        VsnapCloudSession session = conn.getObject("session", repSessionId, params, VsnapCloudSession.class, true);
        return session;
    }

    /**
     * The replicaSessionId is sent as given, unlike getCloudSession, which first converts its id.
     * A null partnerType defaults to "cloud", but other values are passed through unchecked. Posts
     * action=cancel, then blocks until the session is seen as aborted.
     */
    public VsnapCloudSession cancelCloudSession(String replicaSessionId,String partnerType) throws StorageOffloadException,StorageReplicationCompletedAbortException {

        VsnapCloudSession session=null;
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("action", "cancel");

            VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
            Map<String, Object> queryParams = new HashMap<>();
            if(partnerType == null)
                partnerType = "cloud"; // default to cloud
            queryParams.put("partner_type", partnerType);
            session = conn.createTargetObjectOnBaseObject("session", replicaSessionId, null, null, param, VsnapCloudSession.class, queryParams, true);

            waitAnCheckReplicaSessionAbrorted(session.getSession_id(), partnerType);
        } catch (StorageReplicationAbortException e){
            logger.info("reason abort vsnap offload failed ::: " + e);
            // The match is exact apart from case, so any other server wording for an already
            // finished session falls into the generic offload failure below.
            if(e.getMessage() !=null && (e.getMessage().equalsIgnoreCase("status COMPLETED does not support this operation: cancel"))) {
                throw new StorageReplicationCompletedAbortException(getStorage(), this, "Unable to Cancel cloud offload data transfer ,reason: replication already completed", e);
            }
            else {
                throw new StorageOffloadException(this, "Failed to cancel Vsnap Cloud Offload "+e.getMessage(),e);
            }
        }
        return session;
    }

    @Override
    public Optional<File> downloadLogsTo(Path targetDirectory, String filename) {
        return downloadVsnapLogsTo(targetDirectory, filename, () -> logCollect());
    }

    /**
     * Shared by the full and ranged log downloads. A null directory or filename and any connection
     * or I/O failure are logged as warnings and give Optional.empty(); these are never thrown.
     */
    private Optional<File> downloadVsnapLogsTo(Path targetDirectory, String filename, LogDownloadFunction downloadFunction) {
        if (targetDirectory == null || filename == null) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.CANNOT_DOWNLOAD_VSNAP_LOGS_NULL_PATH_LOG_DOWNLOAD.toString(), new Object[] { targetDirectory, filename });
            return Optional.empty();
        }
        // The archive name always gets ".tar.gz" appended, e.g. directory "logs" and filename
        // "vsnap1" give "<absolute logs>/vsnap1.tar.gz".
        Path absoluteTarget = Paths.get(targetDirectory.toAbsolutePath().toString(), filename + ".tar.gz");
        try {
            // Creates missing parents and does nothing when the directory already exists.
            Files.createDirectories(targetDirectory);
            // The download is requested before the output file is opened, so a failed request
            // leaves no file. A failure during the copy can leave a partial file, and an existing
            // file of the same name is truncated.
            try (InputStream is = downloadFunction.download().getInputStream();
                 OutputStream os = Files.newOutputStream(absoluteTarget)) {
                IOUtils.copy(is,os);
                os.flush();
            }
        } catch (StorageConnectionException|IOException e) {
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.ERROR_OCCURRED_TRYING_DOWNLOAD_VSNAP_LOG.toString(), new Object[] { e });
            return Optional.empty();
        }
        logger.info("Downloaded vSnap logs to " + absoluteTarget);
        return Optional.of(absoluteTarget.toFile());
    }

    @Override
    public Optional<File> downloadLogsInRangeTo(long start, long end, Path targetDirectory, String filename) {
        return downloadVsnapLogsTo(targetDirectory, filename, () -> logCollect(start, end));
    }

    private List<VsnapThrottle> getVsnapThrottles() throws StorageException {
        VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
        List<VsnapThrottle> throttles = connect.getObjectList("throttle", null, VsnapThrottle.class, true);
        return throttles;
    }

    private VsnapThrottle getVsnapThrottleById(String throttle_id)  {

        VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
        VsnapThrottle throttle = connect.getObject("throttle", throttle_id, null, VsnapThrottle.class, true);
        return throttle;
    }

    /**
     * Both fields are always sent: a null rate becomes "0" and null schedules become an empty
     * list. A null param throws StorageException before any request.
     */
    private VsnapThrottle createVsnapThrottle(StorageThrottleParam throttleParam) throws StorageException {

        VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
        Map<String, Object> param = new HashMap<>();

       if (throttleParam == null)
          throw new StorageException(getStorage(), getServer(), "Vsnap throttle param missing", null);

        if (throttleParam.getRate() != null)
            param.put("rate", throttleParam.getRate());
        else
            param.put("rate", "0"); // default 0

        if (throttleParam.getSchedules() != null)
            param.put("schedule",throttleParam.getSchedules());
        else
            param.put("schedule", Collections.EMPTY_LIST);

        VsnapThrottle throttle =connect.createObject("throttle",param,VsnapThrottle.class,null,false,true);

        return throttle;
    }

    /**
     * Sends the whole throttle, not a patch, so a null rate or schedule in the param resets that
     * field to "0" or an empty list. Both the id and the param must be non-null.
     */
    private VsnapThrottle updateVsnapThrottle(String throttle_id,StorageThrottleParam throttleParam) throws StorageException {
        VsnapStorageConnection connect = vsnapClient.getvSnapConnection();
        Map<String, Object> param = new HashMap<>();

        if (throttle_id == null)
            throw new StorageException(getStorage(), getServer(), "Vsnap throttle id is null", null);

        if (throttleParam == null)
             throw new StorageException(getStorage(), getServer(), "Vsnap throttle param missing", null);

        if (throttleParam.getRate() != null)
            param.put("rate", throttleParam.getRate());
        else
            param.put("rate", "0"); // default 0

        if (throttleParam.getSchedules() != null)
            param.put("schedule",throttleParam.getSchedules());
        else
            param.put("schedule", Collections.EMPTY_LIST);

        VsnapThrottle throttle= connect.modifyObject("throttle", throttle_id, param, VsnapThrottle.class, null, true);

        return throttle;
    }

    /**
     * A null id throws before any delete request is sent.
     */
    private void  deleteVSnapThrottle(String throttle_id) throws StorageException {
        VsnapStorageConnection connect = vsnapClient.getvSnapConnection();

        if (throttle_id == null)
            throw new StorageException(getStorage(), getServer(), "Vsnap throttle id is null", null);

        connect.deleteObject("throttle",throttle_id,null, null, true);
    }

    /**
     * Each vSnap throttle is wrapped as a VsnapStorageThrottle. A failure from the list call is
     * rethrown as StorageThrottleException.
     */
    @Override
    public List<StorageThrottle> getStorageThrottles() throws StorageThrottleException {
        List<VsnapThrottle> vsnapStorageThrottles = null;
        List<StorageThrottle> storageThrottles = new ArrayList<StorageThrottle>();
        try {
            vsnapStorageThrottles = getVsnapThrottles();
        } catch (StorageException e) {
            throw new StorageThrottleException(getStorage(), getServer(),  e.getMessage(), e);
        }

        for (VsnapThrottle throttle : vsnapStorageThrottles) {
            storageThrottles.add(new VsnapStorageThrottle(this, throttle));
        }
        return storageThrottles;
    }

    /**
     * Returns null when the lookup yields nothing. Every exception from the lookup is rethrown as
     * StorageThrottleException.
     */
    @Override
    public StorageThrottle getStorageThrottle(String throttle_id) throws StorageThrottleException {
        try {

            VsnapThrottle vsnapThrottle = getVsnapThrottleById(throttle_id);
            if (vsnapThrottle == null) {

                return null;
            }
            return new VsnapStorageThrottle(this,vsnapThrottle);

        } catch (Exception e) {
            throw new StorageThrottleException(getStorage(), getServer(), "Failed to get Vsnap Storage Throttle "+e.getMessage(), e);

        }

    }

    /**
     * Any failure, including the null id or param checks, surfaces as StorageThrottleException.
     */
    @Override
    public void updateStorageThrottle(String throttle_id,StorageThrottleParam storageThrottleParam) throws StorageThrottleException{
       try{
           updateVsnapThrottle(throttle_id,storageThrottleParam);
       } catch (Exception e){
           throw new StorageThrottleException(getStorage(), getServer(), "Failed to update vsnap storage throttle ." +e.getMessage(), e);
       }

    }

    /**
     * Any failure, including a null param, surfaces as StorageThrottleException.
     */
    @Override
    public StorageThrottle createStorageThrottle(StorageThrottleParam storageThrottleParam) throws StorageThrottleException {
        try{
            VsnapThrottle vsnapThrottle = createVsnapThrottle(storageThrottleParam);
            return new VsnapStorageThrottle(this,vsnapThrottle);

        } catch (Exception e){
            throw new StorageThrottleException(getStorage(), getServer(), "Failed to create vsnap storage throttle ." +e.getMessage(), e);
        }

    }

    @Override
    public void deleteStorageThrottle(String thorttleId) throws StorageThrottleException {
        try{
            deleteVSnapThrottle(thorttleId);
        } catch (Exception e){
            throw new StorageThrottleException(getStorage(), getServer(), "Failed to delete Storage Throttle ." +e.getMessage(), e);
        }

    }

    /**
     * Null params are rejected. A path vSnap cannot find is reported as
     * StorageFolderNotFoundException rather than as a path error.
     */
    @Override
    public StorageFolder getStorageFolder(StoragePathFolderParams pathFolderParams) throws StorageFolderPathException{
        VsnapPath path = null;

        if(pathFolderParams == null){
            String eMsg = "Unable to get Vsnap path folder , StoragePathFolderParams is null";
            throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));
        }
        try {
            path = getVsnapPath(pathFolderParams.getPath(), pathFolderParams.getVolumeId());
            VsnapStorageFolder storageFolder = new VsnapStorageFolder(this, path);
            return storageFolder;
        } catch (VsnapObjectNotFoundException e) {
            throw new StorageFolderNotFoundException(e.getMessage());
        }
    }


    /**
     * Both path and volumeId are required. The path goes as a query parameter on the volume's path
     * sub-resource.
     */
    public VsnapPath getVsnapPath(String path, String volumeId) throws StorageFolderPathException {

        VsnapStorageConnection conn = vsnapClient.getvSnapConnection();
        Map<String, Object> params = new HashMap<>();

        if(path == null){
            String eMsg = "Unable to get Vsnap path folder , path parameter is missing";
            throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));
        }
        if(volumeId == null){
            String eMsg = "Unable to get Vsnap path folder , volumeId is missing";
            throw new StorageFolderPathException(getStorage(), getServer(), eMsg, new Throwable(eMsg));

        }
        params.put("path", path);
        VsnapPath vsnapPath = conn.getObjectOnObject("volume", volumeId, "path", null, params, VsnapPath.class, true);
        return vsnapPath;
    }

    /**
     * partnerType must be non-null, and case is ignored. A type other than vsnap, cloud or archive
     * yields null.
     */
    public VsnapStorageSnapshot makeStorageSnapshot(String partnerType, VsnapSnapshot vsnapSnapshot) throws StorageException {

        VsnapStorageSnapshot vsnapsStorageSnapshot = null;
        if(partnerType.equalsIgnoreCase("vsnap"))
            vsnapsStorageSnapshot = new VsnapStorageSnapshot(this, vsnapSnapshot);
        else if(partnerType.equalsIgnoreCase("cloud"))
            vsnapsStorageSnapshot = new VsnapCloudStorageSnapshot(this, vsnapSnapshot);
        else if(partnerType.equalsIgnoreCase("archive"))
            vsnapsStorageSnapshot = new VsnapArchiveStorageSnapshot(this, vsnapSnapshot);

        return vsnapsStorageSnapshot;
    }

    /**
     * Same type mapping as makeStorageSnapshot. A null partnerType throws NullPointerException,
     * and an unknown one yields null.
     */
    public VsnapStorageVolume makeStorageVolume(String partnerType, VsnapVolume vol) throws StorageException {
        VsnapStorageVolume vsnapStorageVolume = null;
        if(partnerType.equalsIgnoreCase("vsnap"))
            vsnapStorageVolume = new VsnapStorageVolume(this, vol);
        else if(partnerType.equalsIgnoreCase("cloud"))
            vsnapStorageVolume = new VsnapCloudStorageVolume(this, vol);
        else if(partnerType.equalsIgnoreCase("archive"))
            vsnapStorageVolume = new VsnapArchiveStorageVolume(this, vol);

        return vsnapStorageVolume;
    }

    /**
     * Routing: a null partnerId or a partnerType of "vsnap" reads the local volume. A partnerId
     * with "cloud" or "archive" reads that partner's volume. A partnerId with a null or any other
     * type matches no branch, so null is returned.
     */
    @Override
    public StorageVolume getStorageVolumeByPartnerVolumeId(String volumeId,String partnerId, String partnerType) throws StorageVolumeGetException, StorageVolumeNotFoundException {

        StorageVolume storageVolume = null;

        // A null partnerType only falls through to the local lookup when partnerId is also null.
        if(partnerId != null && (partnerType == null || !partnerType.equalsIgnoreCase("vsnap"))) {
            if(partnerType != null && partnerType.equalsIgnoreCase("cloud"))
                storageVolume = (VsnapStorageVolume) getCloudVolume(partnerId, volumeId);
            else if (partnerType != null && partnerType.equalsIgnoreCase("archive"))
                storageVolume = (VsnapStorageVolume) getArchiveVolume(partnerId, volumeId);
        } else //default
            storageVolume = getVsnapStorageVolume(volumeId);

        return storageVolume;
    }

    /**
     * Same lookup as getArchiveSnapshot with the partner type fixed to "cloud".
     */
    @Override
    public StorageSnapshot getCloudSnapshot(String partner_id, String snapshotId, String snapshotName) throws StorageSnapshotGetException,StorageSnapshotNotFoundException {
        StorageSnapshot vsnapStorageSnapshot = getGenericCloudSnapshotByType("cloud",partner_id,snapshotId,snapshotName);
        return vsnapStorageSnapshot;
    }

    /**
     * Same lookup as getCloudSnapshot with the partner type fixed to "archive".
     */
    @Override
    public StorageSnapshot getArchiveSnapshot(String partner_id, String snapshotId, String snapshotName) throws StorageSnapshotGetException,StorageSnapshotNotFoundException {
        StorageSnapshot vsnapStorageSnapshot = getGenericCloudSnapshotByType("archive",partner_id,snapshotId,snapshotName);
        return vsnapStorageSnapshot;
    }
}
