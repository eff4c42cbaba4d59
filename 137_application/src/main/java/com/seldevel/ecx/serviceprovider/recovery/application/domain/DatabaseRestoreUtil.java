/*
 * Turns restore-job state and a list of chosen databases into the restore request sent to the
 * application agent, and interprets the agent's restore output afterwards. The first
 * getRestoreInput overload is the main path. It groups databases by source instance and fills one
 * request database per entry, with versions, metadata, targets, backup destinations, mount-point
 * mappings and related folders, reading the job's repositories and the policy spec. The second
 * overload clones that request and adds per-node credentials. The remaining public methods read a
 * RestoreOutput to report which databases and related folders failed or succeeded, and stage
 * backup documents as temporary zip files.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.common.storage.StorageNetInterface;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.AppCredential;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.Credential;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.RestoreInput;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.RestoreInput.CopyDestination;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.RestoreOutput;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.RestoreOutput.RelatedFolder;
import com.seldevel.ecx.serviceprovider.recovery.application.cal.CalObjects.UploadFile;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.StorageContext;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.RecoveryPoint;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rits.cloning.Cloner;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.utility.HostUtils;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dao.BlobDAO;
import com.syncsort.dp.xsb.persistence.dto.BlobDTO;
import com.syncsort.dp.xsb.restclient.CustomRestTemplate;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.preference.util.PreferenceUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public class DatabaseRestoreUtil {

	private final static Logger logger = LoggerFactory.getLogger(DatabaseRestoreUtil.class);

	/**
	 * Builds a comma-separated list of original names in the collection's iteration order, so a
	 * list or a set gives different orders.
	 */
	public static String getDatabaseNames(Collection<Database> databases) {
		List<String> names = new ArrayList<>();
		for (Database database : databases)
			names.add(database.getName());
		return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
	}
	
	/**
	 * Same as getDatabaseNames but uses getNameOrNewName, so renamed databases appear under their
	 * new name.
	 */
	public static String getDatabaseNewNames(Collection<Database> databases) {
		List<String> names = new ArrayList<>();
		for (Database database : databases)
			names.add(database.getNameOrNewName());
		return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
	}
	
	/**
	 * Groups databases by source instance id. Databases keep their input order within a group, but
	 * the groups come back in HashMap order. The first getRestoreInput builds one request instance
	 * per key.
	 */
	public static Map<String,List<Database>> getDatabasesBySourceInstance(List<Database> databases) {
		Map<String,List<Database>> map = new HashMap<String,List<Database>>();
		for (Database database : databases) {
			List<Database> list = map.get(database.getSourceInstanceId());
			if (list == null) {
				list = new ArrayList<Database>();
				map.put(database.getSourceInstanceId(), list);
			}
			list.add(database);
		}
		return map;
	}
	
	/**
	 * Builds the full restore request. It picks a recovery mode, merges global preferences into
	 * the application options and builds one request instance per source instance, with one
	 * request database per entry. It tracks object-storage volumes for mount-point mapping and
	 * caches storage tokens by URL in the local tokens map, so each identity URL gets one token
	 * per call. When isValidate is true, backup docs and backup destinations are skipped.
	 */
	public static RestoreInput getRestoreInput(
			AuthService authService, JobsessionContext jc, HypervisorJobContext hjc, 
			SessionIdentifier sessionId, boolean isValidate, 
			Instance targetInstance, List<Database> databases) {
		Options options = OptionsContext.get(jc);
		InstanceRepository ir = InstanceRepositoryFactory.get(jc);
		OsVolumeRepository vr = OsVolumeRepositoryFactory.get(jc);
		DatabaseGroupRepository gr = DatabaseGroupRepositoryFactory.get(jc);
		AppHostContext ac = AppHostContext.get(jc);
		StorageContext sc = StorageContext.get(jc);
		Map<String,String> tokens = new HashMap<String,String>();
		RestoreInput input = new RestoreInput(AppUtil.getJobInfo(hjc), isValidate);
        String recoveryMode;
        // Precedence matters: the snapshot option wins over granular, granular over production
        // mode, and in-place is the fallback when none is set.
        if (options.isSnapshot()) {
            recoveryMode = RestoreInput.RECOVERYMODE_AGENT_SNAPSHOT_COPY;
        } else if (options.isGranular()) {
            recoveryMode = RestoreInput.RECOVERYMODE_GRANULAR;
        } else if (options.isProductionMode()) {
        	recoveryMode = RestoreInput.RECOVERYMODE_COPY;
        } else {
        	recoveryMode = RestoreInput.RECOVERYMODE_IN_PLACE;
        }
        input.setRecoveryMode(recoveryMode);

		input.setPermanent(Boolean.FALSE);
		
		// restore application options
		Map<String,Object> appOptions = (Map<String,Object>) Util.objectFromJsonString(options.getApplicationOption(), Map.class);
		addGlobalPreference(appOptions);
		
		// restore group level target instance
		RestoreInput.Target restoreTargetInstance = new RestoreInput.Target(targetInstance.getName(), targetInstance.getId());
		
		// restore databases by instance
		Map<String,List<Database>> databasesBySourceInstance = getDatabasesBySourceInstance(databases);
		List<RestoreInput.Instance> restoreInstances = new ArrayList<RestoreInput.Instance>();
		Map<String,Map<String,OsVolume>> volumesForMountPointMapping = new HashMap<String,Map<String,OsVolume>>();
		String encPassPhraseUrl =  null;
		// specificTargetInstance is reset per source instance. After the inner loop it holds the
		// target of that instance's last database, and that value goes to getRelatedFolders.
		for (Entry<String,List<Database>> entry : databasesBySourceInstance.entrySet()) {
			List<RestoreInput.Database> restoreDatabases = new ArrayList<RestoreInput.Database>();
			RestoreInput.Target specificTargetInstance = null;
			for (Database database : entry.getValue()) {
				String dataVersion = Long.toString(database.getPointInTimeData());
				String logVersion = Long.toString(database.getPointInTimeLog());
				RestoreInput.Database restoreDatabase = new RestoreInput.Database();
				// set fields
				restoreDatabase.setName(database.getName());
				restoreDatabase.setSubType(database.getSubType());
				// The request's primary key is the domain source id. getSuccessDbIds later returns
				// these primary keys, and getFailedDatabases matches them against getSourceId.
				restoreDatabase.setPrimaryKey(database.getSourceId());
				// set component level target instance
				specificTargetInstance = restoreTargetInstance;
				// A per-database target is built only when the database carries a folder,
				// destination or storage class. Otherwise it shares the group-level target object.
				if (database.getFolder() != null || database.getTargetDestination() != null || database.getStorageClass() != null) {
					Database.Folder folder = database.getFolder();
					Database.StorageClass sto = database.getStorageClass();
					specificTargetInstance = new RestoreInput.Target(
							targetInstance.getName(), 
							targetInstance.getId(),
							database.getTargetDestination(),
							(folder != null) ? new RestoreInput.Folder(folder.getName(), folder.getId(), folder.getLocation(), folder.getSubType()) : null,
							(sto != null) ? new RestoreInput.StorageClass(sto.getName(), sto.getPrimaryKey(), sto.getProvisioner()) : null
							);
				}
				restoreDatabase.setTargetInstance(specificTargetInstance);
				restoreDatabase.setNewName(database.getNameOrNewName());
				
				restoreDatabase.setJobGroupName(database.getJobGroupName());
				restoreDatabase.setLocation(database.getLocation());
				restoreDatabase.setDataVersion(dataVersion);
				// getPointInTimeLog of 0 becomes the string "0", which triggers the fallback. The
				// log version is then the creation time of the snapshot behind the first log
				// volume, or 0 when none can be found.
				if (logVersion != null && !"0".equals(logVersion)) {
					restoreDatabase.setLogVersion(logVersion);
				} else {
					logVersion = getLogTimeFromSnasphot(hjc, vr, database.getOsVolumesIdsLog()).toString();
					restoreDatabase.setLogVersion(logVersion);
				}
				// A timestamp point in time takes precedence over a transaction id. When both are
				// null, no point-in-time fields are set.
				if (database.getPitRestore() != null) {
					restoreDatabase.setPointInTime(database.getPitRestore().toString());
					restoreDatabase.setPointInTimeType("timestamp"); 
				} else if (database.getTransactionId() != null) {
					restoreDatabase.setPointInTime(database.getTransactionId());
					restoreDatabase.setPointInTimeType("transaction");
				}
				DatabaseRestoreMetadata appDrm = DatabaseRestoreMetadata.Factory.createApp(ac , database);
				DatabaseRestoreMetadata logDrm = DatabaseRestoreMetadata.Factory.createLog(ac , database);
				restoreDatabase.setAppMetadata(appDrm.getMetadata());
				restoreDatabase.setAppMetadataType(appDrm.getMetadataType());
				restoreDatabase.setLogMetadata(logDrm.getMetadata());
				restoreDatabase.setLogMetadataType(logDrm.getMetadataType());
				if (!isValidate) {
					// The name is the backup doc key plus ".zip", the same name
					// createTempBackupDocFiles gives the staged upload file.
					restoreDatabase.setDataVersionBackupDoc(getBackupDocFilename(database.getBackupDocKeyData()));
				}
				if (options.isProductionMode()) {
					List<CopyDestination> cdList = getCopyDestinations(database);
					restoreDatabase.setCopyDestinations(cdList);
				}
				// Duplicate metadata and alternate paths are collapsed, and each distinct path is
				// rewritten to the agent's selection vocabulary.
				List<String> sourceSelections = getSourceSelections(database.getMetadataPath(), database.getAlternatePaths());
				for (String sourceSelection : sourceSelections) {
					restoreDatabase.addToSourceSelections(sourceSelection);
				}
				
				// add to list of databases for this instance
				restoreDatabases.add(restoreDatabase);
				
				// set up backup destinations
				if (!isValidate) {
					// Block-level databases get share-based data and log destinations. All others
					// register their volumes under their data and log version keys for mount-point
					// mapping.
					if (HypervisorJobContext.Source.ProtectionMethod.BLI == database.getProtectionMethod()) {
						// add backup destination
						restoreDatabase.setBackupDestination(getBackupDestination(authService, hjc, vr, sc, sessionId, tokens, database.getOsVolumesIdsData(), database.getAppType()));
						restoreDatabase.setLogDestination(getBackupDestination(authService, hjc, vr, sc, sessionId, tokens, database.getOsVolumesIdsLog(), database.getAppType()));
					} else {
						// keep track of the recovery points to mount
						addOsVolumes(volumesForMountPointMapping, vr, dataVersion, database.getOsVolumesIdsData());
						// logVersion here may be the snapshot-derived value from above, so the log
						// volumes are keyed by that fallback version.
						addOsVolumes(volumesForMountPointMapping, vr, logVersion, database.getOsVolumesIdsLog());
						// restore from object storage using the cloud registration
	                    if (database.getObjectStorageInfo() != null){
	                         if (database.getObjectStorageInfo().getCloudRegistrationUrl() != null) {
	                             restoreDatabase.setBackupDestination(getBackupDestinationObjectStorage(jc, authService, sessionId, database.getObjectStorageInfo()));
	                         }
	                         // Only one passphrase URL is kept for the whole request. When several
	                         // databases carry object storage info, the last one processed wins.
	                         encPassPhraseUrl = database.getObjectStorageInfo().getEncPassPhraseUrl(); 
	                    }
					}
				}
				
				// get the target database group from the group manager recovery options
				RestoreInput.Target restoreTargetGroup = null;
				if (database.getDestDatabaseGroupId() != null) {
					// When the group id does not resolve to a group, the target database group
					// stays null instead of failing.
					DatabaseGroup group = gr.getDatabaseGroup(database.getDestDatabaseGroupId());
					if (group != null) {
						restoreTargetGroup = new RestoreInput.Target(group.getName(), group.getId());
					}
				}
				restoreDatabase.setTargetDatabaseGroup(restoreTargetGroup);
				
				// set the source label details from the policy spec
				if (jc.getPolicySnapshot().getSpecStr() != null) {
					ObjectMapper mapper = new ObjectMapper();
					try {
						Map<String, Object> spec  = mapper.readValue(jc.getPolicySnapshot().getSpecStr(), Map.class);
						List<Map<String,Object>> source = (List<Map<String, Object>>) spec.get("source");
						if (source != null) {  // Check if source is null
							for (Map<String, Object> db: source) {
								if (database.getSourceId().equals((String)db.get("id"))) {
									Map<String, Object> label = (Map<String,Object>)db.get("labelInfo");
									if (label != null)
										restoreDatabase.setSourceLabel(new RestoreInput.SourceLabel(
												(String)label.get("name"), (String)label.get("id")));
								}
							}
						}
					} catch (IOException e) {}
				}
			}
			Instance instance = ir.getInstance(entry.getKey());
			RestoreInput.Instance restoreInstance = 
					new RestoreInput.Instance(instance.getAppType(), instance.getName(), instance.getId(), restoreDatabases);
            List<RestoreInput.Instance.RelatedFolder> relatedFolders = getRelatedFolders(
            		jc, entry.getKey(), specificTargetInstance, sessionId.getID());
			if(!relatedFolders.isEmpty()) {
				restoreInstance.setRelatedFolders(relatedFolders);
			}
			// The granular secret and address are created only while the job context has neither.
			// So only the first instance that supports the granular UI gets a secret, and later
			// instances skip this block.
			if(instance.getRestoreCapability() != null &&
					jc.getGranularSecret() == null &&
					jc.getGranularAddress() == null &&
					instance.getRestoreCapability().getGranualarRestoreUISupported()) {
				// set up the granular restore secret and address
				String secret = UUID.randomUUID().toString();
				String address = null;
				// The granular address comes from the target instance's first preferred host. It
				// stays null if that host is not in the app host context.
				String appServer = targetInstance.getHostsInPreferredOrder().get(0);
				if(ac.getHost(appServer) != null) address = 
					ac.getHost(appServer).getAddress();
				jc.setGranularSecret(secret);
				restoreInstance.setGranularSecret(secret);
				jc.setGranularAddress(address);
			}
			restoreInstances.add(restoreInstance);
		}
		
		// Registration info for the request comes from the target instance's first preferred
		// host's app server, when that host is known.
		String appserver = targetInstance.getHostsInPreferredOrder().get(0);
		if(ac.getHost(appserver) != null) {
			Catalog.AppServer appserv = ac.getHost(appserver).getAppServer();
			input.setAzureRegistrationInfo(Util.getAzureRegistrationInfo(appserv));
		}
		
		// Setting encryption Credential
		if (encPassPhraseUrl != null) {
			
			// Empty or null host means no rewrite, and the passphrase URL is then used as is.
			String localIpAddress = "";
			if(HostUtils.isDockerDeployment()) {
				localIpAddress = HostUtils.getRmqServerHost();
				if (localIpAddress != null) {
					logger.info("Getting local HostName for encPassPhraseUrl = "+localIpAddress);
				}
			} else {
				try {
					localIpAddress = HostUtils.getAzureStorageSppHost();
					if (localIpAddress != null) {
						logger.info("Getting azure storage spp host for encPassPhraseUrl = "+localIpAddress);
					}
				} catch (Exception e) {
					logger.info("Failed to get local IP address. Error: "+e.getMessage());
				}
			}
			// Replace IP address in encPassPhraseUrl
			if ((localIpAddress != null) && !localIpAddress.isEmpty()) {
				try {
					URL url = new URL(encPassPhraseUrl);	
					URL replacedUrl = new URL(url.getProtocol(), localIpAddress, url.getFile());
					encPassPhraseUrl = replacedUrl.toString();
				} catch (Exception e) {
					logger.info("Failed to convert encoded passphrase url. Error: "+e.getMessage());
				}
			}
			appOptions.put("encryptionCredential", getEncryptedCredential(authService, sessionId, encPassPhraseUrl));
		}
		
		// map the overwrite behavior to the overwriteExistingDb option
        if (appOptions.get("overwriteExistingBehavior")!=null){
        	String behavior = (String) appOptions.get("overwriteExistingBehavior");
        	if (behavior.equals("fail")) {
        		appOptions.put("overwriteExistingDb", false);
            } else if (behavior.equals("overwrite")) {
            	appOptions.put("overwriteExistingDb", true);
            } else if (behavior.equals("createnew")) {
            	appOptions.put("overwriteExistingDb", false);
            }
        }
		
		// now we actually do the building of the restore input
		input.setApplicationOptions(appOptions);
		input.setInstances(restoreInstances);
		// Mount-point mappings are keyed by version string. Each volume appears once per version,
		// because the inner map is keyed by volume id.
		if (!volumesForMountPointMapping.isEmpty()) {
			Map<String,List<RestoreInput.MountPointMapping>> mountPointMappings = new HashMap<String,List<RestoreInput.MountPointMapping>>();
			for (Entry<String,Map<String,OsVolume>> entry : volumesForMountPointMapping.entrySet()) {
				List<RestoreInput.MountPointMapping> list = new ArrayList<RestoreInput.MountPointMapping>();
				for (OsVolume volume : entry.getValue().values()) {
					list.add(new RestoreInput.MountPointMapping(volume.getOldMountPoints(), volume.getNewMountPoints()));
				}
				mountPointMappings.put(entry.getKey(), list);
			}
			input.setMountPointMappings(mountPointMappings);
		}
		return input;
	}
	
	/**
	 * Returns one selection per distinct path in HashSet order, not input order. Tokens are
	 * replaced longest first, because "DB" is a prefix of the others: "/DBINST:1/DBFLDR:2/DB:3"
	 * becomes "/Instance:1/Folder:2/Database:3".
	 */
	private static List<String> getSourceSelections(String metadataPath, List<String> alternatePaths) {
		List<String> sourceSelections = new ArrayList<String>();
		Set<String> dbMetadataPaths = new HashSet<String>();
		dbMetadataPaths.add(metadataPath);
		if (alternatePaths != null && alternatePaths.size() > 0) {
			dbMetadataPaths.addAll(alternatePaths);
		}
		
		for (String dbMetadataPath : dbMetadataPaths) {
			dbMetadataPath = dbMetadataPath.replaceAll("DBINST", "Instance");
	        dbMetadataPath = dbMetadataPath.replaceAll("DBFLDR", "Folder");
	        dbMetadataPath = dbMetadataPath.replaceAll("DBLABEL", "Label");
	        dbMetadataPath = dbMetadataPath.replaceAll("DBGROUP", "DatabaseGroup");
	        dbMetadataPath = dbMetadataPath.replaceAll("DB", "Database");
	        sourceSelections.add(dbMetadataPath);
		}

		return sourceSelections;
	}
	
	/**
	 * Describes where the agent finds a block-level backup. Only the first volume id is used. A
	 * volume that needs mounting resolves to its first new mount point. Otherwise the volume's
	 * snapshot share is used, with NFS or CIFS storage interfaces and a token-bearing credential.
	 * Null means no destination could be resolved.
	 */
	private static RestoreInput.BackupDestination getBackupDestination(
			AuthService authService,
			HypervisorJobContext hjc, OsVolumeRepository vr, StorageContext sc, 
			SessionIdentifier sessionId, Map<String,String> tokens, List<String> osVolumesIds, String appType) {
		if (osVolumesIds == null || osVolumesIds.isEmpty()) return null;
		OsVolume osVolume = vr.getOsVolume(osVolumesIds.get(0));
		if (osVolume.isMountNeeded()) {
			if (osVolume.getNewMountPoints() == null || osVolume.getNewMountPoints().isEmpty()) {
				return null;
			} else {
				return new RestoreInput.BackupDestination(osVolume.getNewMountPoints().get(0));
			}
		}
		RecoveryPoint.Snapshot snapshot = osVolume.getSnapshot(hjc);
		if (snapshot == null) return null;
		String shareName = null;
		if (snapshot.getMounted() != null) {
			shareName = snapshot.getMounted().getSharePath();
		}
		String shareType;
		Collection<StorageNetInterface> nis;
		// Snapshots that are neither NFS nor CIFS yield no destination.
		if (snapshot.isNfs()) {
			shareType = "nfs";
			nis = snapshot.getTarget().getStorageNfsNetInterfaces(sc);			
		} else if (snapshot.isCifs()){
			shareType = "cifs";
			nis = sc.getStorageCifsNetInterface(snapshot.getTarget().getStorageServerKey(), null);
		} else {
			return null;
		}
		if (nis == null || nis.isEmpty()) return null;
		List<String> remoteHostAddresses = getAllStorageIpAddresses(nis);
		Credential credential = null;
		String url = null;
        // CIFS shares on storage of type "vsnap" prefer the SSH identity URL and warn when it is
        // missing, then fall back to the normal identity URL. All other shares use the normal
        // identity URL directly.
        if (shareType != null && shareType.equalsIgnoreCase("cifs") &&
            snapshot.getTarget().getStorageType() != null &&
            snapshot.getTarget().getStorageType().equalsIgnoreCase("vsnap")) {
           if (sc.getStorageSshIdentityUrl(snapshot.getTarget().getStorageKey()) != null) {
              url = sc.getStorageSshIdentityUrl(snapshot.getTarget().getStorageKey());
           } else {
        	  LogUtil.jobLog(
					logger,
					LogUtil.LogType.WARN,
					null,
					"WARNING_CIFS_VSNAP10114_REQUIRED");
              url = sc.getStorageIdentityUrl(snapshot.getTarget().getStorageKey());
           }
        } else {
           url = sc.getStorageIdentityUrl(snapshot.getTarget().getStorageKey());
        }
		if (url != null) {
			// The tokens map is shared by every call within one getRestoreInput, so the data and
			// log destinations on the same storage reuse one token.
			String token = tokens.get(url);
			if (token == null) {
				token = Util.createSecureToken(authService, sessionId, url);
				tokens.put(url, token);
			}
			credential = new Credential(url, sessionId.getID(), token);
		}
        // The listed app types get the extra "SHARE" marker. All others pass null.
        if(appType.equals("k8s") || appType.equals("openshift")){
            return new RestoreInput.BackupDestination(shareType, remoteHostAddresses, shareName
				, credential, "SHARE");
        }
		return new RestoreInput.BackupDestination(shareType, remoteHostAddresses, shareName
				, credential, null);
	}

   /**
    * Fetches the cloud registration from osi's URL. It takes the access key href, makes a token
    * for it, and rewrites the href to https on the host of the policy's first source href with no
    * explicit port. The credential stays null if there is no access key href or the source href is
    * not a valid URI. A certificate href from the registration properties is attached when
    * present.
    */
   private static RestoreInput.BackupDestination getBackupDestinationObjectStorage(
   				JobsessionContext jc, AuthService auth, SessionIdentifier sessionId, Database.ObjectStorageInfo osi) {

         String url = osi.getCloudRegistrationUrl();
         Credential credential = null;
         HttpEntity<Object> request = HttpUtil.getHttpRequestWithHeaders(sessionId.getID());
		 ResponseEntity<Map> response = new CustomRestTemplate().exchange(url, HttpMethod.GET, request, Map.class);
         Map<String, Object> accessKey = (Map<String, Object>) response.getBody().get("accesskey");
         Map<String, Object> properties = (Map) response.getBody().get("properties");
         Map<String, Object> certificate = (Map) properties.get("certificate");

         url = (String)accessKey.get("href");
         if (url != null) {
            String token = null;
            // create a token
			token = Util.createSecureToken(auth, sessionId, url);

            Map<String, Object> map = jc.getPolicySnapshot().getSpec();
            List<Map<String, Object>> src = (List<Map<String, Object>>) map.get("source");
            // Only the first policy source is read, so the rewrite assumes it points at the same
            // server for all databases.
            Map<String, Object> source = src.get(0);

            String host = null;
           try {
              host = new URI((String)source.get("href")).getHost();
              // modify hrefs to point to SPP
              UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(url);
				url = builder.scheme("https").host(host).port(null).toUriString();
              // example uri: https://203.0.113.10/bli/dwc/repository/cloud
				credential = new Credential(url, sessionId.getID(), token);
           } catch (URISyntaxException e) {
               logger.info(e.toString());
           }
         }

         // Parse the certificate if available
         if (certificate != null && certificate.get("href") != null) {
            RestoreInput.BackupDestination.Certificate cert = new RestoreInput.BackupDestination.Certificate((String)certificate.get("href"), sessionId.getID());
            return new RestoreInput.BackupDestination(osi, credential, cert);
         } else {
            return new RestoreInput.BackupDestination(osi, credential, null);
         }
	}

	/**
	 * Forces https and removes any explicit port before minting the token, so the token is bound
	 * to the rewritten href. A null href yields a credential with null href and null token.
	 */
	private static Credential getEncryptedCredential(AuthService auth, SessionIdentifier sessionId, String href) {
		String token = null;
		if (href != null) {
			UriComponentsBuilder builder = UriComponentsBuilder.fromHttpUrl(href);
			href = builder.scheme("https").port(null).toUriString();
			// create a token
			token = Util.createSecureToken(auth, sessionId, href);
		}
		return new Credential(href, sessionId.getID(), token);
	}

	/**
	 * Returns the creation time of the snapshot behind the first listed volume. Any missing link,
	 * from ids to volume to snapshot to time, gives 0.
	 */
	private static Long getLogTimeFromSnasphot(HypervisorJobContext hjc, OsVolumeRepository vr, List<String> osVolumesIds) {
		if (osVolumesIds == null || osVolumesIds.isEmpty()) return 0L;
		OsVolume osVolume = vr.getOsVolume(osVolumesIds.get(0));
		if (osVolume == null) return 0L;
		RecoveryPoint.Snapshot snapshot = osVolume.getSnapshot(hjc);
		if (snapshot == null)
			return 0L;
		return
			(snapshot.getCreationTime() != null) ? snapshot.getCreationTime() : 0L;
	}

	/**
	 * One copy destination per entry of the database's path mapping, in that map's iteration
	 * order.
	 */
	private static List<CopyDestination> getCopyDestinations(Database database){
		List<CopyDestination> list = new ArrayList<CopyDestination>();
		Map<String, String> pathCopyMapping = database.getPathCopyMapping();
		for(Entry<String, String> entry: pathCopyMapping.entrySet()){
			String source = entry.getKey();
			String dest = entry.getValue();
			list.add(new CopyDestination(source, dest));
		}
		return list;
	}
	
	/**
	 * Adds each volume under version to the shared map, creating the inner map on first use. A
	 * volume id repeated across databases overwrites itself, so it is counted once.
	 */
	private static void addOsVolumes(Map<String,Map<String,OsVolume>> volumes,
			OsVolumeRepository vr, String version, List<String> osVolumesIds) {
		Map<String,OsVolume> volMap = volumes.get(version);
		if (volMap == null) {
			volMap = new HashMap<String,OsVolume>();
			volumes.put(version, volMap);
		}
		for (String osVolumesId : osVolumesIds) {
			OsVolume volume = vr.getOsVolume(osVolumesId);
			volMap.put(osVolumesId, volume);
		}
	}
	
	/**
	 * Deep-cloning keeps the original request unchanged, so it can be reused for several nodes,
	 * each with its own credentials, node id and metadata. A non-null maxConcurrency is written
	 * into the clone's application options under the max-parallel key.
	 */
	public static RestoreInput getRestoreInput(
			RestoreInput oldInput, 
			List<AppCredential> appCredentials, Credential systemCredential, int nodeId,
			Object restoreMetadata, Integer maxConcurrency) {
		Cloner cloner = new Cloner();
		RestoreInput input = cloner.deepClone(oldInput);
		input.setAppCredentials(appCredentials);
		input.setSystemCredential(systemCredential);
		input.setNodeId(String.valueOf(nodeId));
		input.setRestoreMetadata(restoreMetadata);
		Map<String,Object> applicationOptions = input.getApplicationOptions();
		if (maxConcurrency != null) {
			applicationOptions.put(RestoreInput.APP_OPTION_MAX_PARALLEL_DATABASES, maxConcurrency);
		}
		return input;
	}
	
	/**
	 * Returns the top-level message when non-empty. Otherwise it returns the first non-empty
	 * message of a database that is neither skipped nor successful. Null output or no such message
	 * gives null.
	 */
	public static String getErrorMessage(RestoreOutput output) {
		if (output == null) return null; // no output error message
		String msg = output.getMessage();
		// top level message
		if (msg != null && !msg.isEmpty()) return msg;
		// individual database message
		for (RestoreOutput.Instance instance : output.getInstances()) {
			for (RestoreOutput.Database database : instance.getDatabases()) {
				if ((database.getSkipped() != null && database.getSkipped())
						|| database.isSuccess()) {
					continue;
				}
				msg = database.getMessage();
				if (msg != null && !msg.isEmpty()) return msg;
			}
		}
		return null;
	}
	
	/**
	 * Same order as getErrorMessage, but the fallback scans unsuccessful related folders, in any
	 * instance.
	 */
	public static String getFolderErrorMessage(RestoreOutput output) {
		if (output == null) return null; // no output error message
		String msg = output.getMessage();
		// top level message
		if (msg != null && !msg.isEmpty()) return msg;
		// individual related folder message
		for (RestoreOutput.Instance instance : output.getInstances()) {
			for (RelatedFolder folder : instance.getRelatedFolders()) {
				if (!folder.isSuccess()) {
					msg = folder.getMessage();
					if (msg != null && !msg.isEmpty()) return msg;
				}
			}
		}
		return null;
	}
	
	/**
	 * True on the first database that is neither skipped nor successful. output must be non-null
	 * here, unlike in getErrorMessage.
	 */
	public static boolean isFailedDatabase(RestoreOutput output) {
		for (RestoreOutput.Instance instance : output.getInstances()) {
			for (RestoreOutput.Database database : instance.getDatabases()) {
				if ((database.getSkipped() != null && database.getSkipped())
						|| database.isSuccess()) {
					continue;
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Instances whose related folders list is null are skipped. Any unsuccessful folder returns
	 * true.
	 */
	public static boolean isFailedFolder(RestoreOutput output) {
		for (RestoreOutput.Instance instance : output.getInstances()) {
			if (instance.getRelatedFolders() != null) {
				for (RelatedFolder folder : instance.getRelatedFolders()) {
					if (!folder.isSuccess()) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * When the output is missing or unsuccessful, every database in the request is reported as
	 * failed. Example: two instances with databases a,b and c give "a,b,c" style output, whatever
	 * individual results exist. Otherwise only the non-skipped, unsuccessful output databases are
	 * listed.
	 */
	public static String getFailedDatabaseNames(RestoreInput input, RestoreOutput output) {
		List<String> names = new ArrayList<>();
		if (output != null && output.isSuccess()) {
			// restore output has been created and it is successful; get failed databases
			for (RestoreOutput.Instance instance : output.getInstances()) {
				for (RestoreOutput.Database database : instance.getDatabases()) {
					if ((database.getSkipped() != null && database.getSkipped())
							|| database.isSuccess()) {
						continue;
					}
					names.add(database.getName());
				}
			}
		} else {
			// catastrophic failure, all databases have failed
			for (RestoreInput.Instance instance : input.getInstances()) {
				for (RestoreInput.Database database : instance.getDatabases()) {
					names.add(database.getName());
				}
			}
		}
		return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
	}
	
	/**
	 * Same rule as getFailedDatabaseNames, applied to related folders. A missing or unsuccessful
	 * output reports every requested folder.
	 */
	public static String getFailedFolderNames(RestoreInput input, RestoreOutput output) {
		List<String> names = new ArrayList<>();
		if (output != null && output.isSuccess()) {
			// restore output has been created and it is successful; get failed related folders
			for (RestoreOutput.Instance instance : output.getInstances()) {
				for (RelatedFolder folder : instance.getRelatedFolders()) {
					if (!folder.isSuccess()) {
						names.add(folder.getName());
					}
				}
			}
		} else {
			// catastrophic failure, all related folders have failed
			for (RestoreInput.Instance instance : input.getInstances()) {
				for (RestoreInput.Instance.RelatedFolder folder : instance.getRelatedFolders()) {
					names.add(folder.getName());
				}
			}
		}
		return Util.createCommaSeperatedList(names.toArray(new String[names.size()]));
	}
	
	// now get the set of failed databases
	// if restore failure was a catastrophic failure successDbIds should be an empty set
	public static Collection<Database> getFailedDatabases(List<Database> databases, Set<String> successDbIds) {
		List<Database> failedDatabases = new ArrayList<Database>();
		for (Database database : databases) {
			// getSkipped is unboxed here, so each domain database must have a non-null skipped
			// flag.
			if (!successDbIds.contains(database.getSourceId()) && !database.getSkipped()) {
				failedDatabases.add(database);
			}
		}
		return failedDatabases;
	}
	
	// now get the set of successful databases
	// if restore is catastrophic failure, this method will return empty set
	public static Collection<Database> getSuccessDatabases(List<Database> databases, Set<String> successDbIds) {
		List<Database> successDatabases = new ArrayList<Database>();
		for (Database database : databases) {
			if (successDbIds.contains(database.getSourceId()) && !database.getSkipped()) {
				successDatabases.add(database);
			}
		}
		return successDatabases;
	}
	
	/**
	 * Collects primary keys of successful, non-skipped databases, and only when the overall output
	 * succeeded. A null or failed output therefore gives an empty list, which makes
	 * getFailedDatabases treat every non-skipped database as failed.
	 */
	public static Collection<String> getSuccessDbIds(RestoreOutput output) {
		List<String> successDbIds = new ArrayList<String>();
		if (output != null && output.isSuccess()) {
			for (RestoreOutput.Instance instance : output.getInstances()) {
				for (RestoreOutput.Database database : instance.getDatabases()) {
					if ((database.getSkipped() != null && database.getSkipped()) 
							|| !database.isSuccess()) {
						continue;
					}
					successDbIds.add(database.getPrimaryKey());
				}
			}
			
		}
		return successDbIds;
	}
	
	/**
	 * Sums request databases across all instances, which matches the number of request entries
	 * built by the first getRestoreInput.
	 */
	public static int getDatabasesCount(RestoreInput input) {
		int dbs = 0;
		for (RestoreInput.Instance instance : input.getInstances()) {
			dbs += instance.getDatabases().size();
		}
		return dbs;
	}
	
	private static String getBackupDocFilename(String backupDocKey) {
		if (backupDocKey == null) return null;
		return backupDocKey + ".zip";
	}
	
	/**
	 * Null when either the key or the temp directory is null or empty, so no upload is staged in
	 * that case.
	 */
	private static UploadFile getBackupDocUploadFile(String backupDocKey, String tempPath) {
		if (backupDocKey == null || backupDocKey.isEmpty() ||
				tempPath == null || tempPath.isEmpty()) {
			return null;
		}
		return new UploadFile(tempPath, getBackupDocFilename(backupDocKey));
	}
	
	private static String getBackupDocPath(UploadFile file) {
		if (file == null) return null;
		return file.getPath() + java.io.File.separator + file.getName();
	}

	/**
	 * Writes the blob behind backupDocKey to tempPath/key.zip. It returns null when the file
	 * already exists, so databases sharing a key stage the file once. The key must parse as a long
	 * blob id. Both streams are closed in the finally block even when the copy fails.
	 */
	private static UploadFile createBackupDoc(BlobDAO blobDAO, String backupDocKey, String tempPath) throws IOException {
		UploadFile uploadfile = getBackupDocUploadFile(backupDocKey, tempPath);
		if (uploadfile == null) return null;
		String path = getBackupDocPath(uploadfile);
		java.io.File file = new  java.io.File(path);
		if (file.exists()) return null;
		InputStream is = null;
		FileOutputStream os = null;
		try {
			BlobDTO blobDto = blobDAO.read(Long.parseLong(backupDocKey));
			is = blobDAO.getInputStream(blobDto);
			file.createNewFile();
			os = new FileOutputStream(file);
			IOUtils.copy(is, os);
			return uploadfile;
		} finally {
			Util.close(os);
			Util.close(is);
		}
	}
	
	/**
	 * Returns only newly written files, one per distinct backup doc key. Keys that are null, or
	 * whose file already exists, contribute nothing.
	 */
	public static List<UploadFile> createTempBackupDocFiles(BlobDAO blobDAO, List<Database> databases, String tempPath) throws IOException {
		List<UploadFile> files = new ArrayList<>();
		for (Database database : databases) {
			UploadFile file = createBackupDoc(blobDAO, database.getBackupDocKeyData(), tempPath);
			if (file != null) files.add(file);
		}
		return files;
	}
	
	/**
	 * Global preferences are merged into the options map in place and overwrite same-named keys.
	 * The caller ignores the return value and relies on that mutation.
	 */
	private static Map<String,Object> addGlobalPreference(Map<String,Object> applicationOptions) {
		Map<String,Object> globalPreferences = getGlobalPreferences();
		if (globalPreferences == null) {
			return applicationOptions;
		} else {
			try {
				applicationOptions.putAll(globalPreferences);
			} catch (Exception ex) {
				final String eMsg = "Couldn't add preference fields to application options" + ex.getLocalizedMessage();
				logger.error(eMsg);
				logger.info(eMsg, ex);
			}
			return applicationOptions;
		}	
	}
	
	/**
	 * The rename flag defaults to false when the preference is missing or the lookup throws, so
	 * the key is always present in the returned map.
	 */
	private static Map<String,Object> getGlobalPreferences() {
		Map<String,Object> globalPreferences = new HashMap<String,Object>();
		boolean renameSqlDbFiles = false;
		try {
			Boolean isRenameSqlDbFiles = (Boolean)PreferenceUtil.getValue("pref.protection.application.renameFilesOnDatabaseRename");
			if (isRenameSqlDbFiles != null) {
				renameSqlDbFiles = isRenameSqlDbFiles.booleanValue();
			}
			logger.info("preference option renameFilesOnDatabaseRename = " + String.valueOf(isRenameSqlDbFiles));
		} catch (Exception ex) {
			final String eMsg = "Couldn't get preference details " + ex.getLocalizedMessage();
			logger.error(eMsg);
			logger.info(eMsg, ex);
		}
		
		// Add common preferences to globalPreferences map object here
		globalPreferences.put("renameFilesOnDatabaseRename", renameSqlDbFiles);
		
		return globalPreferences;
	}
	
	/**
	 * Flattens every interface's addresses and removes duplicates, keeping first-seen order. For
	 * example, [[a,b],[b,c]] gives [a,b,c].
	 */
	public static List<String> getAllStorageIpAddresses(Collection<StorageNetInterface> nis) {
		List<String> storageIpAddresses = nis.stream()
		                                 .map(i -> i.getAllIpAddresses())
		                                 .flatMap(l -> l.stream())
		                                 .collect(Collectors.toList());			                                                          
		return storageIpAddresses.stream().distinct().collect(Collectors.toList());			
	}
	
	/**
	 * Builds related folders for one source instance from the policy spec. Source entries are
	 * paired by index with subpolicy entries. Only sources of type "folder" whose metadata
	 * instance id matches instanceKey are kept, and each one re-reads its version href for current
	 * name, id, subtype and app metadata.
	 */
	private static List<RestoreInput.Instance.RelatedFolder> getRelatedFolders(
			JobsessionContext jc, String instanceKey, RestoreInput.Target targetInstance, String sessionId) {
		Map<String,Object> spec = jc.getPolicySnapshot().getSpec();
		List<Map<String, Object>> sources = (List<Map<String, Object>>) spec.get("source");
		List<Map<String, Object>> subpolicy = (List<Map<String, Object>>) spec.get("subpolicy");
		
		List<RestoreInput.Instance.RelatedFolder> relatedFolders = new ArrayList<RestoreInput.Instance.RelatedFolder>();
		for (int i = 0; i < sources.size(); i++) {
			Map <String, Object> source = sources.get(i);
			if(source.get("resourceType").equals("folder")) {
				Map<String,Object> metadata = (Map<String, Object>) source.get("metadata");
				String href = (String) source.get("href");
				if (instanceKey.equals(metadata.get("instanceId"))) {
					String name = (String)metadata.get("name");
					String id = null;
					String subType = null;
					String newName = null;
					Object appMetadata = null;
					
					Map<String,Object> version = (Map<String,Object>)source.get("version");
					String versionHref = (String)version.get("href");
					// Make a new call to remote host to get updated metadata
					try {
						// The version href is switched to http on port 8082 before the call. If
						// the URI is invalid, the name from the spec metadata is kept and id,
						// subtype and app metadata stay null.
						URIBuilder uriBuilder = new URIBuilder(HttpUtil.replaceHttpsWithHttp(versionHref));
						uriBuilder.setPort(8082);
						versionHref = uriBuilder.build().toString();
					
						RestTemplate restTemplate = new RestTemplate();
						Map<String,Object> folderObj = 
								(Map<String,Object>)restTemplate.exchange(versionHref, HttpMethod.GET, HttpUtil.getHttpRequestWithHeaders(sessionId), Map.class).getBody();
						name = (String)folderObj.get("name");
						subType = (String)folderObj.get("subType");
						id = (String)folderObj.get("id");
						Map<String,Object> protectionInfo = (Map<String,Object>)folderObj.get("protectionInfo");
						if(protectionInfo.get("appMetadata") != null) {
							appMetadata = protectionInfo.get("appMetadata");
						}
					} catch(URISyntaxException e) {
						logger.error(e.toString());
					}
					
					// Extract the new folder name from the subpolicy destination
					Map<String,Object> destination = (Map<String,Object>)subpolicy.get(i).get("destination");
					Map<String,Object> mapdatabase = (Map<String,Object>)destination.get("mapdatabase");
					if(mapdatabase.get(href) != null) {
						Map<String,Object>map = (Map<String,Object>)mapdatabase.get(href);
						newName = (String) map.get("name");
					}
					
					relatedFolders.add(new RestoreInput.Instance.RelatedFolder(
							name, 
							id, 
							subType, 
							targetInstance, 
							newName,
							null,
							appMetadata));
				}
			}
		}
		return relatedFolders;
	}
}
