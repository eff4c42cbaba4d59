/*
 * Restores a protection catalog either from an S3-compatible cloud bucket or from a storage
 * snapshot, and removes catalog database records whose snapshots no longer exist in storage.
 * recoverCatalogs is the entry point: a policy subtype of "cloud" sends control to
 * recoverCatalogFromS3, which finds the registered cloud provider and the recovery point and
 * stores endpoint, credentials, bucket, SLA name, timestamp, id and staging folder as TaskContext
 * properties; other policies go through the injected DestinationHandler. restoreS3Data and its
 * helpers read those properties back, so they depend on recoverCatalogFromS3 having set them
 * first. The cloud path runs a Python script to stage files, posts association data, moves the
 * keystore, writes the restore options to a lock file and then starts the catalog restore.
 * condenseCatalog compares catalog snapshot records with the destination volume's snapshots and
 * deletes database entries tied to the missing ones.
 */
package com.seldevel.ecx.serviceprovider.recovery.catalog.protection;

import com.seldevel.ecx.serviceprovider.common.storage.StorageCloudPartnerInfo;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud.CloudProvider;
import com.seldevel.ecx.serviceprovider.common.storage.catalogbackup.cloud.CloudProviderService;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.recovery.catalog.PolicyUtils;
import com.seldevel.ecx.serviceprovider.recovery.catalog.RestApiUtils;
import com.seldevel.ecx.serviceprovider.recovery.catalog.S3ObjectInfo;
import com.seldevel.ecx.serviceprovider.recovery.catalog.StorageSnapshotObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.io.XSBFileStreamIO;
import com.syncsort.dp.xsb.commons.utility.HostUtils;
import com.syncsort.dp.xsb.commons.utility.ShellUtility;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOBase;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionCatalogProviderContext;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection or lookup its own handler, so the DestinationHandler state
 * read later (volume, mount path) belongs to one job run.
 */
@Component
@Scope(value = "prototype")
public class CatalogRecoveryHandler {

  private static final Logger logger =
      LoggerFactory.getLogger(CatalogRecoveryHandler.class);

  /**
   * Fixed path shared by all runs; writeToLockFile overwrites it with the restore options as JSON
   * just before the catalog restore is started.
   */
  private static final String LOCK_FILE = "/data/log/catalogrestore.lock";

  /**
   * Resolves the snapshot path, mounts it and performs the non-cloud restore; condenseCatalog also
   * takes the storage volume from it.
   */
  @Autowired
  DestinationHandler destinationHandler;


  /**
   * Used for the recovery-point lookups and for the local REST posts that restore associations and
   * start the restore.
   */
  @Autowired
  RestApiUtils restApiUtils;
  
  /**
   * Source of the registered cloud providers that recoverCatalogFromS3 matches against the
   * provider id in the policy selection.
   */
  @Autowired
  private CloudProviderService cloudProviderService;

  /** Hides the cloud API secret in text that is written to the log.
   * @param text -- text to log
   * @param secret -- secret to hide
   * @return text without the secret
   */
  private static String maskSecret(String text, String secret) {
    // A null or empty secret leaves the text unchanged; otherwise every occurrence is replaced, so
    // "key s and s" with secret "s" becomes "key **** and ****".
    if (secret == null || secret.isEmpty()) {
      return text;
    }
    return text.replace(secret, "****");
  }

  /** recover databases from S3.
   * @param taskContext -- taskContext
   * @throws IOException -- IOException
   */
  public void recoverCatalogFromS3(TaskContext taskContext) throws IOException {
    List<PolicyUtils.PolicySelection> policySelections = PolicyUtils.getSourceSelections(taskContext);    
    String sourceSel = null;
    String cloudProviderId = null;
    String bucketName = null;
    // Only the last selection's href, provider id and bucket survive the loop; with an empty list
    // all three stay null, no provider can match, and the method throws below.
    for (PolicyUtils.PolicySelection policySel : policySelections) {
      sourceSel = policySel.getHref();
      cloudProviderId = policySel.getCloudProviderId();
      bucketName = policySel.getBucketName();
    }
    CloudProvider selectedProvider = null;
    List<CloudProvider> providerList = cloudProviderService.getRegisteredProviders();
    for (CloudProvider provider : providerList) {
      String providerDetails = provider.getProviderDetails();
      // The provider id is taken as the text before the first hyphen, so details "p1-extra" match
      // a selection id of "P1" because the comparison ignores case.
      String[] tokens = providerDetails.split("-");
      if (tokens[0].equalsIgnoreCase(cloudProviderId)) {
        selectedProvider = provider;
        break;
      }
    }
    logger.info("S3 HRef: " + sourceSel);
    logger.info("S3 Cloudprovider id: " + cloudProviderId);
    logger.info("S3 Bucket: " + bucketName);
    
    // Whole seconds since the epoch keep certificate file names from different runs apart, e.g.
    // 1234567890 ms gives "1234567".
    String epochTime = String.valueOf(System.currentTimeMillis() / 1000L);    
    if (selectedProvider == null) {
      throw new XSBException("No registered cloud provider matches: " + cloudProviderId);
    }
    StorageCloudPartnerInfo cloudInfo = selectedProvider.toStorageCloud();
    logger.info("CLOUD_ENDPOINT: " + cloudInfo.getEndpoint());
    logger.info("CLOUD_APIKEY: " + cloudInfo.getKey());
    // Passing the secret as both arguments means a non-empty secret is logged only as "****"; a
    // null or empty one is logged as it stands.
    logger.info("CLOUD_APISECRET: " + maskSecret(cloudInfo.getSecret(), cloudInfo.getSecret()));
    logger.info("CLOUD_BUCKET: " + cloudInfo.getBucket());
    logger.info("CLOUD_PROVIDER: " + cloudInfo.getProvider());
    String certificateData = cloudInfo.getCertData();
    String certFileName = "/data/log/catalogprotection/cloud-provider-" + epochTime + ".crt";
    // The certificate is written only when the provider carries certificate data;
    // CLOUD_CERTIFICATE is then set, and its presence later selects the command variants that pass
    // a certificate file.
    if (certificateData != null && !certificateData.isEmpty()) {
      File certFile = new File(certFileName);
      // createNewFile does nothing if the file already exists, and FileWriter overwrites it either
      // way; a missing parent directory makes one of them throw IOException.
      certFile.createNewFile();
      FileWriter fileWriter = new FileWriter(certFileName);
      try {
        fileWriter.write(certificateData);
      } finally {
        fileWriter.close();
      }
      
      taskContext.setProperty("CLOUD_CERTIFICATE", certFileName);
      logger.info("CLOUD_CERTIFICATE: " + certFileName);      
    }
    
    // Staging folder is keyed by session id, so concurrent sessions restore into separate
    // directories.
    String cloud_staging_folder = "/data/log/catalogprotection/" + taskContext.getSessionId();
    taskContext.setProperty("CLOUD_STAGINGFOLDER", cloud_staging_folder);

    taskContext.setProperty("CLOUD_ENDPOINT", cloudInfo.getEndpoint());
    taskContext.setProperty("CLOUD_APIKEY", cloudInfo.getKey());
    // The secret is kept in the context because restoreS3Data, restoreAssociationData and
    // restoreFromJob each need it again.
    taskContext.setProperty("CLOUD_APISECRET", cloudInfo.getSecret());
    taskContext.setProperty("CLOUD_BUCKET", cloudInfo.getBucket());
    taskContext.setProperty("CLOUD_PROVIDER", cloudInfo.getProvider());

    String S3_ENDPOINT = cloudInfo.getEndpoint();
    String S3_APIKEY = cloudInfo.getKey();
    String S3_APISECRET = cloudInfo.getSecret();
    String S3_BUCKET = cloudInfo.getBucket();
    String S3_PROVIDER = cloudInfo.getProvider();

    S3ObjectInfo s3StorageObject = null;
    // Any lookup failure is logged and swallowed, leaving the object null so the check below turns
    // it into a single XSBException.
    try {
      s3StorageObject = restApiUtils.getS3RecoveryPoint(sourceSel,
          taskContext.getJobsessionContext().getRunAsUserContext());
    } catch (Exception e) {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
          "Load_Recovery_Point_Failed");
    }

    if (s3StorageObject == null) {
      throw new XSBException("Failed to load recovery point.");
    }
    
    String slaName = s3StorageObject.getSlaPolicyName();
    // Creation time arrives as a millisecond string and is reduced to whole seconds, e.g.
    // "1700000123456" becomes "1700000123"; a non-numeric value throws NumberFormatException.
    long timeInMilli = Long.parseLong(s3StorageObject.getCreationTime());
    long timeInSec = timeInMilli / 1000;
    String timeStamp = String.valueOf(timeInSec); 
    String uuid = s3StorageObject.getId();

    taskContext.setProperty("CLOUD_SLANAME", slaName);
    taskContext.setProperty("CLOUD_TIMESTAMP", timeStamp);
    taskContext.setProperty("CLOUD_UUID", uuid);

    // All cloud settings now sit in the context, which is the only input restoreS3Data reads.
    restoreS3Data(taskContext);
  }

  /** restore Data.
   * @param taskContext -- taskContext
   */
  public void restoreS3Data(TaskContext taskContext) {
    // Runs the Python restore script in file mode to download the recovery point into the staging
    // folder; every argument comes from context properties set by recoverCatalogFromS3.
    String[] cmd = {
      "/opt/ECX/tools/scripts/cloudvenv/bin/python3",
      "/opt/ECX/tools/scripts/managedb-cloud.pyc", "--mode", "restore",
      "--select=files", "--log", "/data/log/catalogprotection/managedb-restore-files.log",
      "--restore-dir", (String) taskContext.getProperty("CLOUD_STAGINGFOLDER"),
      "--cloud-endpoint", (String) taskContext.getProperty("CLOUD_ENDPOINT"),
      "--cloud-api-key", (String) taskContext.getProperty("CLOUD_APIKEY"),
      "--cloud-api-secret", (String) taskContext.getProperty("CLOUD_APISECRET"),
      "--cloud-bucket", (String) taskContext.getProperty("CLOUD_BUCKET"),
      "--cloud-provider", (String) taskContext.getProperty("CLOUD_PROVIDER"),
      "--cloud-sla", (String) taskContext.getProperty("CLOUD_SLANAME"),
      "--cloud-timestamp", (String) taskContext.getProperty("CLOUD_TIMESTAMP"),
      "--cloud-uid", (String) taskContext.getProperty("CLOUD_UUID")
    };
    String certificate = (String) taskContext.getProperty("CLOUD_CERTIFICATE");
    // When a certificate file was written, the same command is rebuilt with an extra
    // certificate-file option right after the restore directory.
    if (certificate != null && !certificate.isEmpty()) {
      cmd = new String[] {
        "/opt/ECX/tools/scripts/cloudvenv/bin/python3",
        "/opt/ECX/tools/scripts/managedb-cloud.pyc", "--mode", "restore",
        "--select=files", "--log", "/data/log/catalogprotection/managedb-restore-files.log",
        "--restore-dir", (String) taskContext.getProperty("CLOUD_STAGINGFOLDER"),
        "--cloud-cert-file", certificate,
        "--cloud-endpoint", (String) taskContext.getProperty("CLOUD_ENDPOINT"),
        "--cloud-api-key", (String) taskContext.getProperty("CLOUD_APIKEY"),
        "--cloud-api-secret", (String) taskContext.getProperty("CLOUD_APISECRET"),
        "--cloud-bucket", (String) taskContext.getProperty("CLOUD_BUCKET"),
        "--cloud-provider", (String) taskContext.getProperty("CLOUD_PROVIDER"),
        "--cloud-sla", (String) taskContext.getProperty("CLOUD_SLANAME"),
        "--cloud-timestamp", (String) taskContext.getProperty("CLOUD_TIMESTAMP"),
        "--cloud-uid", (String) taskContext.getProperty("CLOUD_UUID")
      };
    }

    // The joined command contains the API secret, so it is masked before logging.
    logger.info("Restoring data from S3 using command: " + maskSecret(String.join(" ", cmd),
        (String) taskContext.getProperty("CLOUD_APISECRET")));    
    ShellUtility.ShellCommandResult cmdResult = ShellUtility.command(cmd);
    // A failed download stops the restore here by throwing, so association, keystore, lock-file
    // and restore steps run only after the files are staged.
    if (!ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
          "Failed to restore data from S3 command Failed error:" + cmdResult.getError());
      logger.info("S3 restore command Output: " + cmdResult.getOutput());
      logger.info("Failed to restore S3 data. command failed:  error:" + cmdResult.getError());
      throw new XSBException("Failed to restore S3 data");
    }

    logger.info("running S3 restoreAssociationData");
    // Association data is restored through a REST call before the keystore move and the catalog
    // restore.
    restoreAssociationData(taskContext);
    
    logger.info("running restoreCertificateData");
    restoreCertificateData(taskContext);
    
    // The lock file is written before restoreFromJob so the restore options are on disk when the
    // restore starts.
    writeToLockFile(PolicyUtils.getRestoreOptions(taskContext));
    
    logger.info("running restoreFromJob");
    restoreFromJob(taskContext);
  }

  /** write To Lock File.
   * @param options -- options
   * @return -- true
   */
  public boolean writeToLockFile(Map options) {
    // Serialises the options map to JSON with Jackson and writes it as bytes in the platform
    // default charset; any failure is logged and rethrown as XSBException, so the method returns
    // true or throws.
    try {
      XSBFileStreamIO output = new XSBFileStreamIO();
      // try-with-resources closes the stream even when serialisation or writing fails.
      try (OutputStream outStream = output.createOutputStream(LOCK_FILE)) {
        ObjectMapper mapper = new ObjectMapper();
        String metaData = mapper.writeValueAsString(options);
        byte[] metaDataBytes = metaData.getBytes();
        outStream.write(metaDataBytes, 0, metaDataBytes.length);
        outStream.flush();
      }
      return true;
    } catch (Exception e) {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
          "Create_Lock_Failed", e.getMessage());
      throw new XSBException(" Restore operation failed .");
    }
  }
  /**
   * Posts the cloud settings and staging folder as a string map to the local association endpoint;
   * properties missing from the context are sent as null values, and the certificate path is not
   * included.
   */
  public void restoreAssociationData(TaskContext taskContext) {
    String uriString =
        "http://localhost:8082/api/endeavour/association?action=restore";
    Map<String, String> requestBody = new HashMap<String, String>();
    requestBody.put("CLOUD_ENDPOINT",
        (String) taskContext.getProperty("CLOUD_ENDPOINT"));
    requestBody.put("CLOUD_APIKEY",
        (String) taskContext.getProperty("CLOUD_APIKEY"));
    requestBody.put("CLOUD_APISECRET",
        (String) taskContext.getProperty("CLOUD_APISECRET"));
    requestBody.put("CLOUD_BUCKET",
        (String) taskContext.getProperty("CLOUD_BUCKET"));
    requestBody.put("CLOUD_PROVIDER",
        (String) taskContext.getProperty("CLOUD_PROVIDER"));
    requestBody.put("CLOUD_SLANAME",
        (String) taskContext.getProperty("CLOUD_SLANAME"));
    requestBody.put("CLOUD_TIMESTAMP",
        (String) taskContext.getProperty("CLOUD_TIMESTAMP"));
    requestBody.put("CLOUD_UUID",
        (String) taskContext.getProperty("CLOUD_UUID"));
    requestBody.put("CLOUD_STAGINGFOLDER",
        (String) taskContext.getProperty("CLOUD_STAGINGFOLDER"));
    restApiUtils.executePostCommand(uriString, requestBody);
  }

  /** restore CertificateData.
   * @param taskContext -- taskContext
   */
  public void restoreCertificateData(TaskContext taskContext) {
    String KEY_PATH = "{0}/keystore";
    String cloud_staging_Folder = (String) taskContext.getProperty("CLOUD_STAGINGFOLDER");
    // MessageFormat puts the staging folder in place of {0}, so "/stage/7" yields
    // "/stage/7/keystore".
    String keyStore = MessageFormat.format(KEY_PATH, cloud_staging_Folder);
    String[] cmd = {"mv", "-f", keyStore, "/opt/virgo/configuration/keystore"};
    String[] sudo_cmd = {"sudo", "mv", "-f", keyStore, "/opt/virgo/configuration/keystore"};
    ShellUtility.ShellCommandResult cmdResult;
    // Outside a container deployment the move runs through sudo, presumably because the target
    // directory needs elevated rights; inside one the plain mv is used.
    if (!HostUtils.isDockerDeployment()) {
      cmdResult = ShellUtility.command(sudo_cmd);
    } else {
      cmdResult = ShellUtility.command(cmd);
    }
    // A failed move is only logged and the method returns normally, so restoreS3Data goes on to
    // the lock file and restore.
    if (!ShellUtility.isRunShellCommandSuccessful(cmdResult)) {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
          "Failed to rsync keystore from " + cloud_staging_Folder
              + " Error: " + cmdResult.getError());
      logger.info("Failed to rsync keystore from " + cloud_staging_Folder
          + cmdResult.getError());
      return;
    }
  }

  /** restore From Job.
   * @param taskContext -- taskContext
   */
  public void restoreFromJob(TaskContext taskContext) {
    // Request body for the non-container branch; it carries the same cloud settings as the
    // association call plus the mode and certificate path.
    Map requestBody = new HashMap();

    String remoteHost =
        (String) taskContext.getProperty("REMOTE_HOST");
    String destinationPath = (String) taskContext.getProperty("DESTINATION_PATH");
    requestBody.put("cmode", "restorefromjob");
    requestBody.put("CLOUD_ENDPOINT",
        (String) taskContext.getProperty("CLOUD_ENDPOINT"));
    requestBody.put("CLOUD_APIKEY",
        (String) taskContext.getProperty("CLOUD_APIKEY"));
    requestBody.put("CLOUD_APISECRET",
        (String) taskContext.getProperty("CLOUD_APISECRET"));
    requestBody.put("CLOUD_BUCKET",
        (String) taskContext.getProperty("CLOUD_BUCKET"));
    requestBody.put("CLOUD_PROVIDER",
        (String) taskContext.getProperty("CLOUD_PROVIDER"));
    requestBody.put("CLOUD_SLANAME",
        (String) taskContext.getProperty("CLOUD_SLANAME"));
    requestBody.put("CLOUD_TIMESTAMP",
        (String) taskContext.getProperty("CLOUD_TIMESTAMP"));
    requestBody.put("CLOUD_UUID",
        (String) taskContext.getProperty("CLOUD_UUID"));
    requestBody.put("CLOUD_STAGINGFOLDER",
        (String) taskContext.getProperty("CLOUD_STAGINGFOLDER"));
    requestBody.put("CLOUD_CERTIFICATE",
        (String) taskContext.getProperty("CLOUD_CERTIFICATE"));

    String certFile = (String) taskContext.getProperty("CLOUD_CERTIFICATE");
    String packageVersion = getClass().getPackage().getImplementationVersion();
    String jarName = "/opt/ECX/tools/scripts/com.seldevel.ecx.catalogrestore.jar";
    // Command for the catalog restore jar; options mirror the Python script's but use the
    // spellings --cloud-apikey and --cloud-apisecret.
    String[] restoreCatalogCmd = {
      "java", "-jar", jarName,"--restore-dir",
      (String) taskContext.getProperty("CLOUD_STAGINGFOLDER"),
      "--cloud-endpoint", (String) taskContext.getProperty("CLOUD_ENDPOINT"),
      "--cloud-apikey", (String) taskContext.getProperty("CLOUD_APIKEY"),
      "--cloud-apisecret", (String) taskContext.getProperty("CLOUD_APISECRET"),
      "--cloud-bucket", (String) taskContext.getProperty("CLOUD_BUCKET"),
      "--cloud-provider", (String) taskContext.getProperty("CLOUD_PROVIDER"),
      "--cloud-sla", (String) taskContext.getProperty("CLOUD_SLANAME"),
      "--cloud-timestamp", (String) taskContext.getProperty("CLOUD_TIMESTAMP"),
      "--cloud-uid", (String) taskContext.getProperty("CLOUD_UUID")
    };
    
    // As in restoreS3Data, a certificate path switches to a command variant that adds the
    // certificate-file option.
    if (certFile != null && !certFile.isEmpty()) {
      restoreCatalogCmd = new String[] {
        "java", "-jar", jarName, "--restore-dir",
        (String) taskContext.getProperty("CLOUD_STAGINGFOLDER"),
        "--certificate-file", certFile,
        "--cloud-endpoint", (String) taskContext.getProperty("CLOUD_ENDPOINT"),
        "--cloud-apikey", (String) taskContext.getProperty("CLOUD_APIKEY"),
        "--cloud-apisecret", (String) taskContext.getProperty("CLOUD_APISECRET"),
        "--cloud-bucket", (String) taskContext.getProperty("CLOUD_BUCKET"),
        "--cloud-provider", (String) taskContext.getProperty("CLOUD_PROVIDER"),
        "--cloud-sla", (String) taskContext.getProperty("CLOUD_SLANAME"),
        "--cloud-timestamp", (String) taskContext.getProperty("CLOUD_TIMESTAMP"),
        "--cloud-uid", (String) taskContext.getProperty("CLOUD_UUID")
      };
    }

    // In a container the restore jar is launched directly and not waited for, so only a failure to
    // start the process is reported as XSBException.
    if (HostUtils.isDockerDeployment()) {
      logger.info("Restoring databases from S3 using command: " + maskSecret(
          String.join(" ", restoreCatalogCmd), (String) taskContext.getProperty("CLOUD_APISECRET")));    
      try {
        Runtime.getRuntime().exec(restoreCatalogCmd);
      } catch (IOException e) {
        e.printStackTrace();
        throw new XSBException("Failed to restore databases.");
      }
    } else {
      // Outside a container the restore is requested from the local admin console endpoint with
      // the request body built above; a failed post is logged and rethrown.
      try {
        String requestURL = "http://localhost:8093/api/catalog?cmode=restorefromjob&ctarget=cloud&remotehost=s3";
        logger.info("admin console requestURL = " + requestURL);
        restApiUtils.executePostCommand(requestURL, requestBody);
      } catch (Exception e) {
        LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
            "Restore_Script_Failed", e.getMessage());
        throw new XSBException(" Restore operation failed .");
      }
      throw new XSBException(" Failed to restart the server .");
    }
  }

  /** recover databases.
   * @param taskContext --taskContext
   * @throws IOException -- IOException
   */
  public void recoverCatalogs(TaskContext taskContext) throws IOException {
    // The policy snapshot subtype selects the path: "cloud", in any case, delegates fully to
    // recoverCatalogFromS3.
    EndeavourPolicyDTO policyDTO = taskContext.getJobsessionContext()
        .getPolicySnapshot();
    String subType = policyDTO.getSubType();
    if (subType != null && subType.equalsIgnoreCase("cloud")) {
      recoverCatalogFromS3(taskContext);
      return;
    }
    List<PolicyUtils.PolicySelection> policySelections = PolicyUtils.getSourceSelections(taskContext);
    String sourceSel = null;
    // Each selection href is logged, but only the last one is used; an empty list leaves it null
    // and triggers the missing-selection error.
    for (PolicyUtils.PolicySelection policySel : policySelections) {
      sourceSel = policySel.getHref();
      LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
          "Source_Selection", sourceSel);
    }
    if (sourceSel == null) {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
          "Source_Selection_Missing");
      throw new XSBException("Source Selection is missing");
    }
    StorageSnapshotObject storageSnapshotObj = null;
    // As in the cloud path, lookup exceptions are logged and swallowed, and the null check below
    // turns them into one XSBException.
    try {
      storageSnapshotObj = restApiUtils.getRecoveryPoint(sourceSel,
          taskContext.getJobsessionContext().getRunAsUserContext());
    } catch (Exception e) {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
          "Load_Recovery_Point_Failed");
    }
    if (storageSnapshotObj == null) {
      throw new XSBException("Failed to load recovery point.");
    }
    // The destination handler prepares the snapshot for use; a null path means it could not, and
    // the restore stops before any data is touched.
    String path = destinationHandler.getPathForSnapshotOperation(taskContext, storageSnapshotObj);
    if (path == null) {
      LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null,
          "Get_Snapshot_Path_Failed");
      throw new XSBException("Failed to get the snapshot Path");
    }
    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null, "Handler_Mounted",
        destinationHandler.getLocalMountPath());
    // By this point the handler has its mount path and runs the actual data restore.
    destinationHandler.restoreData(taskContext);
  }

  /** get the snapshot which are present only in catalog, not in storage.
   * @param recoveryCatalogProviderContext -- recoveryCatalogProviderContext
   * @param storageVolume -- storageVolume
   * @param taskContext -- taskContext
   * @return snapshots
   */
  private Collection<StorageCatalogSnapshot> getStorageCatalogSnapshotsNotInStorage(
      ProtectionCatalogProviderContext recoveryCatalogProviderContext, StorageVolume storageVolume,
      TaskContext taskContext) {
    // Keyed by snapshot primary key, so catalog records with the same key collapse into one and
    // storage keys can be removed directly.
    Map<String, StorageCatalogSnapshot> result = new HashMap<String, StorageCatalogSnapshot>();
    List<Object> filter = new ArrayList<Object>();
    Map<String, Object> filterObj = new HashMap<String, Object>();
    // Values are wrapped in literal quotes because filter.toString() produces the query text, e.g.
    // [{op="=", property="jobId", value="42"}, ...], with entry order following HashMap iteration.
    filterObj.put("property", "\"jobId\"");
    filterObj.put("value",
        "\"" + taskContext.getJobsessionContext().getJobId() + "\"");
    filterObj.put("op", "\"=\"");
    filter.add(filterObj);
    filterObj = new HashMap<String, Object>();
    filterObj.put("property", "\"storageVolumeId\"");
    filterObj.put("value", "\"" + storageVolume.getId() + "\"");
    filterObj.put("op", "\"=\"");
    filter.add(filterObj);
    // Reads at most 4096 catalog snapshots from offset 0 matching both the job id and the volume
    // id; a null result yields an empty collection.
    List<? extends DTOBase> snapshotsInCatalog =
        recoveryCatalogProviderContext.query(new StorageCatalogSnapshot(), filter.toString(), null,
            0, 4096, FilterCriteria.CollectionCriteria.BASEANDVERSION.toString());
    if (snapshotsInCatalog == null) {
      return result.values();
    }
    for (DTOBase dtoCatalogSnapShot : snapshotsInCatalog) {
      StorageCatalogSnapshot catalogSnapshot = (StorageCatalogSnapshot) dtoCatalogSnapShot;
      result.put(catalogSnapshot.getPrimaryKey(), catalogSnapshot);
    }
    StorageSnapshot[] snapshotsInStorage = null;
    try {
      snapshotsInStorage = storageVolume.getSnapshots();
    } catch (StorageConnectionException | StorageSnapshotGetException e) {
      throw new XSBException(
          "Failed to get snapshots from storage volume " + storageVolume.getName());
    }
    if (snapshotsInStorage == null) {
      throw new XSBException(
          "Failed to get snapshots from storage volume " + storageVolume.getName());
    }
    // Removing every key still present in storage leaves only snapshots the catalog knows but the
    // volume no longer holds; e.g. catalog {A, B, C} and storage {B} leave {A, C}.
    for (StorageSnapshot storageSnapshot : snapshotsInStorage) {
      String key = storageSnapshot.getKey();
      result.remove(key);
    }
    return result.values();
  }

  /** delete the entries from databases where the snapshots are not present.
   * @param recoveryCatalogProviderContext -- recoveryCatalogProviderContext
   * @param storageCatalogSnapshot -- storageCatalogSnapshot
   */
  private void condenseCatalogForSnapshot(
      ProtectionCatalogProviderContext recoveryCatalogProviderContext,
      StorageCatalogSnapshot storageCatalogSnapshot) {
    List<Object> filter = new ArrayList<Object>();
    Map<String, Object> filterObj = new HashMap<String, Object>();
    // Matches database records whose protection info lists this snapshot id, and deletes them
    // including versions per BASEANDVERSION.
    filterObj.put("property", "\"protectionInfo.storageSnapshots.storageSnapshotId\"");
    filterObj.put("value", "\"" + storageCatalogSnapshot.getPrimaryKey() + "\"");
    filterObj.put("op", "\"=\"");
    filter.add(filterObj);
    recoveryCatalogProviderContext.delete(new DatabaseInfo(), filter.toString(),
        FilterCriteria.CollectionCriteria.BASEANDVERSION.toString());
    logger.info("Deleted all database objects with snapshot id:"
        + storageCatalogSnapshot.getPrimaryKey());
  }

  /** remove databases for which the snapshots are no longer present.
   * @param taskContext -- taskContext
   */
  public void condenseCatalog(TaskContext taskContext) {
    LogUtil.jobLog(logger, LogUtil.LogType.INFO, null,
        "catalog_Condensing");
    // With no volume from the destination handler, nothing is compared or deleted.
    StorageVolume storageVolume = destinationHandler.getVolume();
    if (storageVolume != null) {
      // The catalog provider context is read from the job session's RECOVERY_CATALOG_PROVIDER
      // property and is used for both the query and the deletions.
      ProtectionCatalogProviderContext recoveryCatalogProviderContext =
          (ProtectionCatalogProviderContext) taskContext.getJobsessionContext()
              .getProperty("RECOVERY_CATALOG_PROVIDER");
      Collection<StorageCatalogSnapshot> snapshotsNotInStorage =
          getStorageCatalogSnapshotsNotInStorage(recoveryCatalogProviderContext, storageVolume,
              taskContext);
      // Each catalog-only snapshot gets its own delete call, so the number of deletes equals the
      // number of missing snapshots.
      for (StorageCatalogSnapshot storageCatalogSnapshot : snapshotsNotInStorage) {
        condenseCatalogForSnapshot(recoveryCatalogProviderContext, storageCatalogSnapshot);
      }
    }
  }
}
