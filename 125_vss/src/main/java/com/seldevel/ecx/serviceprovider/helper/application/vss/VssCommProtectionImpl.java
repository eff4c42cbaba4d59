/*
 * Discovers SQL Server and Exchange instances on a Windows host by running a VSS requester command
 * there, either directly over WinRM or through a vCenter guest channel, and turns VSS writer
 * backup documents into instance, database and file records. discoverApp checks the node list and
 * calls getBackupDocuments. getBackupDocuments builds session options from the node credentials
 * and optional vCenter details, opens a remote session, runs execGetBackupDoc, and removes the
 * session in a finally block. The remoteExecutor field is set in getBackupDocuments and read in
 * execGetBackupDoc, so the session must be opened first. parseBackupDocXmls is a separate path: it
 * parses writer XML documents and sends each one to the SQL or Exchange builder, and both builders
 * append to a list the caller supplies.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorConstants;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.helper.application.ApplicationCallBack;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppMetadata;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverInput;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo.DatabaseInfo.DatafilesInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DiscoverResult.InstanceInfo.DatabaseInfo.LogfilesInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta.VssBackupLocations;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta.VssBackupLocations.VssFileGroup;
import com.seldevel.ecx.serviceprovider.helper.application.type.VssWriterDocMetadata.VssWriterMeta.VssBackupLocations.VssFileList;
import com.seldevel.ecx.serviceprovider.helper.application.vss.utils.XmlJsonUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.XSBException;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VssCommProtectionImpl extends AppProtectionImpl {

    public static final Logger                  log = LoggerFactory.getLogger(VssCommProtectionImpl.class);

    /**
     * Set only by the two-argument constructor, so getBackupDocuments needs an instance built with
     * it.
     */
    private RemoteExecutorFactory               remoteExecutorFactory;
    
    /**
     * Wrapped in a VssRemoteExecCallBack for each remote exec, which gives the executor
     * cancellation, progress and timeout from it.
     */
    private ApplicationCallBack                 callBack;
    
    public VssCommProtectionImpl () {
    }
    
    public VssCommProtectionImpl (ApplicationCallBack callBack,
            RemoteExecutorFactory remoteExecutorFactory) {
        this.callBack                      = callBack;
        this.remoteExecutorFactory         = remoteExecutorFactory;
    }
    
    /**
     * Default parser used by parseBackupDocXmls; it can be swapped through
     * setVssMdataProviderImpl.
     */
    private VssMetadataProviderImpl             vssMetadataProviderImpl = new VssMetadataProviderImpl();

    private AppCommHelperImpl                   appCommHelper = new AppCommHelperImpl();
    
    private XmlJsonUtils                        xmlJsonUtils = new XmlJsonUtils();

    /**
     * Holds the executor chosen by the most recent getBackupDocuments call; execGetBackupDoc runs
     * its command on this executor.
     */
    private RemoteExecutor                      remoteExecutor;

    /**
     * set vssMdataProvImpl
     * @param vssMdataProvImpl
     */
    @Override
    public void setVssMdataProviderImpl (VssMetadataProviderImpl vssMdataProvImpl) {
        this.vssMetadataProviderImpl = vssMdataProvImpl;
    }
    
    /**
     * getvssMetadataProviderImpl
     * @return vssMetadataProviderImpl. 
     */
    @Override
    public VssMetadataProviderImpl getVssMdataProviderImpl() {
        return (this.vssMetadataProviderImpl);
    }
    
    @Override
    public DiscoverResult discoverApp(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfo, String encoding,
            Map<String,Object> options) throws Exception {
        // Rejects a null or empty node list before any remote work is attempted.
        if ((nodeInfo == null) || (nodeInfo.size() < 1)) {
            throw new XSBException("Node information is empty");
        }
        
        // Get all backup documents
        return getBackupDocuments(vCenterInfo, nodeInfo, options);
    }
    
    /**
     * The functionality is supposed to loop for discovering the writer xml files and create an instanceInfo(SQL or EXCH)
     * @param xmlFiles
     * @param nodeUUID
     * @param encoding
     * @param nodeInfo
     * @param oStreams
     * @param instInfoList
     * @return String
     */
    public String parseBackupDocXmls(List<String> xmlFiles, String nodeUUID, String encoding, List<Map<String, String>> nodeInfo,
            OutputStream[] oStreams, List<InstanceInfo> instInfoList) {

        // Uses only the first node's GUESTHOST. The non-empty check in discoverApp does not cover
        // direct callers of this method, and nodeInfo.get(0) throws on an empty list.
        VssWriterDocMetadata[] vssWrtMetaArray = vssMetadataProviderImpl.getVssWriterDocMetadatas(
                xmlFiles.toArray(new String[0]), oStreams, nodeUUID, nodeInfo.get(0).get("GUESTHOST"), encoding);
        // A null or empty parse result is treated as a failure rather than as zero applications.
        if ((vssWrtMetaArray == null) || (vssWrtMetaArray.length < 1)) {
            throw new XSBException("Failed to parse backup documents");
        }

        List<VssWriterDocMetadata> vssWriterDocList = Arrays.asList(vssWrtMetaArray);
        // Holds the instance id of the last document whose identification could be read; a
        // document that fails this read leaves the earlier value.
        String discoverPk = null;
        for (VssWriterDocMetadata vssDMdata : vssWriterDocList) {
            AppMetadata aMdata = new AppMetadata();
            aMdata.setVssWriterDocMetadata(vssDMdata);
            aMdata.setVmId(vssDMdata.getVmId());
            // Get BackupLocations
            VssWriterMeta vssWmdata = vssDMdata.getWriterMetadata();
            List<VssBackupLocations> vssBkLocations = vssWmdata.getBackupLocations();
            // Any exception here, for example an empty identification list, is swallowed, so the
            // document is still mapped and processed below.
            try {
            	discoverPk = vssWmdata.getIdentification().get(0).getInstanceId();
            } catch (Exception e) {
            }
            // Create app InstanceInfo list
            String appType = null;
            // If mapping throws, appType stays null and the document takes the unsupported branch
            // instead of aborting the loop.
            try {
                appType = vssMetadataProviderImpl.mapApplicationType(
                        vssWmdata.getIdentification().get(0).getWriterId());
            } catch (Exception e) {
                String eMsg = "Failed to map to a known application. e=" + e;
                log.warn(eMsg);
                log.info(eMsg, e);
            }
            // an unmapped application falls through to the unsupported case
            switch (appType == null ? "" : appType) {
            case "SQL":
                getSqlDiscoveryData(vssBkLocations, instInfoList);
                break;
            case "EXCH":
                getExchDiscoveryData(vssBkLocations, instInfoList);
                break;
            default:
                log.error("The discovery result of the application is not supported");
            }
        }
        // Null when no document yielded an instance id.
        return discoverPk;
    }
    
    /**
     * The below functionality should get only InstanceInfo for SQL. 
     * It should get only FileGroup[ComponentName=all db] with in BackupLocations
     * @param vssBkLocations
     * @param instInfoList
     */

    @Deprecated
    public void getSqlDiscoveryData(List<VssBackupLocations> vssBkLocations, List<InstanceInfo> instInfoList) {
        // instMap is rebuilt for each backup location, so the same logical path in two locations
        // yields two separate InstanceInfo entries.
        for (VssBackupLocations curBkloc : vssBkLocations) {
            List<VssFileGroup> dbList = curBkloc.getFileGroup();
            Map<String, List<DatabaseInfo>> instMap = new HashMap<String, List<DatabaseInfo>>();
            // First pass creates one empty database list for each distinct logical path. A
            // repeated path keeps its first list, so all of its groups share it.
            for (VssFileGroup curDb : dbList) {
                String instance = curDb.getLogicalPath();
                if(instMap.get(instance) == null) {
                    List<DatabaseInfo> curDbInfos = new ArrayList<DatabaseInfo>();
                    instMap.put(instance, curDbInfos);
                }
            }
            // Second pass builds one DatabaseInfo per file group and adds it to its instance's
            // list.
            for (VssFileGroup curDb : dbList) {
                DatabaseInfo curDbInfo = new DatabaseInfo();
                String instance = curDb.getLogicalPath();
                List<DatabaseInfo> dbInfos = instMap.get(instance);
                String db = curDb.getComponentName();
                List<VssFileList> dbfiles = curDb.getFileList();
                curDbInfo.setName(db);
                String dbId = instance + "_" + db;
				// The key is the absolute hash of "instance_db". For example, instance
				// "HOST\INST1" with db "sales" hashes the string "HOST\INST1_sales". Math.abs
				// leaves Integer.MIN_VALUE unchanged, so that one hash keeps its minus sign.
				curDbInfo.setPrimaryKey(String.valueOf(Math.abs((dbId.hashCode()))));
				
				List<DatafilesInfo> datafilesinfos = new ArrayList<DatafilesInfo>();
                List<LogfilesInfo> logfilesinfos = new ArrayList<LogfilesInfo>();
                
                for(VssFileList vssdbfile : dbfiles){
                    
                	if(vssdbfile == null){
                		continue;
                	}
                	
                    DatafilesInfo datafilesinfo = null;
                    LogfilesInfo logfilesinfo =  null;
                    
                    // For example, path "C:\Data" and filespec "sales.mdf" give
                    // "C:\Data\sales.mdf".
                    String filepath  = vssdbfile.getPath() + "\\" + vssdbfile.getFilespec();                	
                	// Any filespec containing ".ldf" in any letter case counts as a log file, so
                	// "sales_log.LDF" is a log and "*.ndf" is a data file.
                	if(vssdbfile.getFilespec().toLowerCase().contains(".ldf")){
                		logfilesinfo = new LogfilesInfo();
                		logfilesinfo.setName(filepath);
                		logfilesinfo.setPrimaryKey(String.valueOf(Math.abs((filepath.hashCode()))));
                	}else{
                         datafilesinfo = new DatafilesInfo();   
                 		datafilesinfo.setName(filepath);
                 		datafilesinfo.setPrimaryKey(String.valueOf(Math.abs((filepath.hashCode()))));
                	}
                	
                	
                	// Each file gets its own one-element list holding a placeholder disk.
                	List<DisksInfo> disksinfos = mapDisksInfo();
					
					if(logfilesinfo != null){
						logfilesinfo.setDisks(disksinfos);
						logfilesinfos.add(logfilesinfo);
						// The same accumulating list is set again on each pass. A database with no
						// log files never has setLogfiles called, and the same holds for data
						// files.
						curDbInfo.setLogfiles(logfilesinfos);
					}else{
						datafilesinfo.setDisks(disksinfos);
						datafilesinfos.add(datafilesinfo);  
						curDbInfo.setDatafiles(datafilesinfos);
					}                  
                }

                // dbInfos is the list already stored in the map, so the remove and put that follow
                // leave the mapping as it was.
                dbInfos.add(curDbInfo);
                instMap.remove(instance);
                instMap.put(instance, dbInfos);
            }

            // Emits one SQL InstanceInfo per distinct logical path, in HashMap iteration order
            // rather than input order.
            for (String curInst : instMap.keySet()) {
                InstanceInfo curInstanceInfo = new InstanceInfo();
                List<DatabaseInfo> dbInfos = instMap.get(curInst);
                curInstanceInfo.setDatabases(dbInfos);
                curInstanceInfo.setApplicationType("SQL");
                curInstanceInfo.setName(curInst);
                curInstanceInfo.setPrimaryKey(String.valueOf(Math.abs((curInst.hashCode()))));
                instInfoList.add(curInstanceInfo);
            }
        }
    }
    
    /**
     * given the inFile which is a volume mountpoint and replace
     * it with a volume guid name instead
     * @param inFile
     * @param volGuid
     * @return updated inFile with a volume guid
     */
    public String updateFilePathVolGuid(String inFile, String volGuid, String volMnt) {

        // A null path, GUID or mount point returns inFile unchanged.
        if (inFile == null) return (inFile);
        if (volGuid == null) return (inFile);
        if (volMnt == null) return (inFile);

        // if filename starts with \\?\Volume, then no need to do
        // anything, just return to the caller..
        if (inFile.toUpperCase().contains("\\\\?\\VOLUME")) {
            return (inFile);
        }

        String updatedFilePath = inFile;

        // ensure mount point has no trailing slash
        if (volMnt != null && volMnt.endsWith("\\")) {
                volMnt = volMnt.substring(0, volMnt.length() - 1);
        }
        
        // ensure volume guid has no trailing slash
        if (volGuid != null && volGuid.endsWith("\\")) {
        		volGuid = volGuid.substring(0, volGuid.length() - 1);
        }
        
        // Now replace the volume mount point with 
        // the volume guid in the inFile file path
        updatedFilePath = inFile.replace(volMnt, volGuid);

        return (updatedFilePath);
    }

    public void getExchDiscoveryData(List<VssBackupLocations> vssBkLocations, List<InstanceInfo> instInfoList) {
        // A single InstanceInfo gathers databases from all locations. Its name and key come from
        // the last group that is neither FILES nor LOGS, and stay unset if there is no such group.
        InstanceInfo curInstInfo = new InstanceInfo();
        List<DatabaseInfo> dbInfos = new ArrayList<DatabaseInfo>();
        for (VssBackupLocations curBkloc : vssBkLocations) {
            List<VssFileGroup> fileGroups = curBkloc.getFileGroup();
            // One DatabaseInfo per location. FILES groups fill its data files, LOGS groups fill
            // its log files, and each other group names it and adds it to dbInfos.
            DatabaseInfo dbInfo = new DatabaseInfo();
            for (VssFileGroup curFg : fileGroups) {
                // Exchange uses Files and Logs as ComponentNames
                if (curFg.getComponentName().toUpperCase().equals("FILES")) {
                    List<VssFileList> dbfiles = curFg.getFileList();
                    
                    // The list is new for each FILES group, so a later FILES group in the same
                    // location replaces the earlier data file list.
                    List<DatafilesInfo> datafilesinfos = new ArrayList<DatafilesInfo>();
         
                    for(VssFileList vssdbfile : dbfiles){
                    	if(vssdbfile == null){
                    		continue;
                    	}
                    	
                        DatafilesInfo datafilesinfo = null;
                        
                        String filepath  = vssdbfile.getPath() + "\\" + vssdbfile.getFilespec();                	
                        		
                             // Every file in a FILES group is recorded as a data file, whatever
                             // its extension.
                             datafilesinfo = new DatafilesInfo();   
                     		datafilesinfo.setName(filepath);
                     		datafilesinfo.setPrimaryKey(String.valueOf(Math.abs((filepath.hashCode()))));
                    	
                    	
                    	List<DisksInfo> disksinfos = mapDisksInfo();
                        
                        datafilesinfo.setDisks(disksinfos);
                        datafilesinfos.add(datafilesinfo);
                        dbInfo.setDatafiles(datafilesinfos);
                       
                    }
                   
                } else if (curFg.getComponentName().toUpperCase().equals("LOGS")) {
                    List<VssFileList> dbfiles = curFg.getFileList();
                    
		            List<LogfilesInfo> logfilesinfos = new ArrayList<LogfilesInfo>();
		 
		            for(VssFileList vssdbfile : dbfiles){
		            	if(vssdbfile == null){
		            		continue;
		            	}
		            
		                LogfilesInfo logfilesinfo =  null;
		                
		                String filepath  = vssdbfile.getPath() + "\\" + vssdbfile.getFilespec();                	
		                
		            		// Every file in a LOGS group is recorded as a log file, whatever its
		            		// extension.
		            		logfilesinfo = new LogfilesInfo();
		            		logfilesinfo.setName(filepath);
		            		logfilesinfo.setPrimaryKey(String.valueOf(Math.abs((filepath.hashCode()))));
		            	
		            	
		            	List<DisksInfo> disksinfos = mapDisksInfo();
		                
		            	logfilesinfo.setDisks(disksinfos);
		            	logfilesinfos.add(logfilesinfo);
		            	dbInfo.setLogfiles(logfilesinfos);
		              
		            }
			           
                } else {            
	                // Each naming group overwrites the instance name and key, so the last one
	                // wins.
	                String instance = curFg.getLogicalPath();
	                curInstInfo.setName(instance);
	                curInstInfo.setPrimaryKey(String.valueOf(Math.abs((instance.hashCode()))));
	                String db = curFg.getCaption();
	                dbInfo.setName(db);
	                String dbinst = instance + "_" + db;
	            	// Same key scheme as for SQL: the absolute hash of "instance_db".
	            	dbInfo.setPrimaryKey(String.valueOf(Math.abs((dbinst.hashCode()))));
	                
	                dbInfos.add(dbInfo);
                }
            }

        }

        // Appends exactly one instance per call, even when there are no locations.
        curInstInfo.setDatabases(dbInfos);
        instInfoList.add(curInstInfo);
    }
    
    
    /**
     * Returns a new list with one DisksInfo whose string fields are all empty. Each call builds
     * fresh objects, so files never share disk entries.
     */
    public List<DisksInfo> mapDisksInfo(){
    	List<DisksInfo> disksinfos = new ArrayList<DisksInfo>();
    	DisksInfo diskinfo =  new DisksInfo();
	 	 diskinfo.setName("");
	 	diskinfo.setPrimaryKey("");
	 	diskinfo.setVendor("");
	 	diskinfo.setUuid("");
	 	diskinfo.setScsiid("");
	 	diskinfo.setMountedvolumename("");
	 	diskinfo.setCovervolumeguid("");
	 	diskinfo.setCoverdiskguid("");
	 	diskinfo.setCoverdiskname("");
	 	diskinfo.setName("");
	 	diskinfo.setScsibusid("");
	 	diskinfo.setScsilogicalunitno("");
	 	diskinfo.setScsiportno("");
	 	diskinfo.setScsitargetid("");
	 	disksinfos.add(diskinfo);
	 	return disksinfos;
    }
    
    public DiscoverResult getBackupDocuments(Map<String, String> vCenterInfo, List<Map<String, String>> nodeInfos,
            Map<String,Object> options) throws Exception {
        Map<String, String> xOpts = new HashMap<String, String>();
        Map<String, String> systemInfo = new HashMap<String, String>();
        // Fills systemInfo from the node list. The GUEST* keys read below come from that map.
        appCommHelper.getSystemCredential(nodeInfos, systemInfo);
        xOpts.put("GUEST_HOST", systemInfo.get("GUESTHOST"));
        xOpts.put("uuid", systemInfo.get("GUESTUUID"));
        xOpts.put("instanceUuid", systemInfo.get("GUESTINSTANCEUID"));
        xOpts.put("GUEST_USER", systemInfo.get("GUESTUSER"));
        xOpts.put("GUEST_PASSWORD", systemInfo.get("GUESTPASSWD"));

        // No vCenter details means a physical host reached over WinRM. Otherwise the guest is
        // reached through vCenter.
        if (vCenterInfo == null) {
            remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.WINRM_WIN_X64);
            xOpts.put("GUEST_TYPE", RemoteExecutorConstants.GuestType.PHYSICAL.toString());
        } else {
            // Anything other than "true", in any letter case, including a missing value, gives
            // http.
            String scheme = (Boolean.parseBoolean(vCenterInfo.get("SSL"))) ? "https" : "http";
            String port = "";
            if (vCenterInfo.get("VCENTERPORT") != null)
                port = String.valueOf(Integer.parseInt(vCenterInfo.get("VCENTERPORT")));
            String url = scheme + "://" + vCenterInfo.get("VCENTERHOST") + ":" + port + "/" + "sdk";
            log.debug("URL: " + url);

            xOpts.put("GUEST_TYPE", RemoteExecutorConstants.GuestType.VIRTUAL.toString());
            xOpts.put("vCenterURL", url);
            xOpts.put("vCenterUsername", vCenterInfo.get("VCENTERUSER"));
            xOpts.put("vCenterPassword", vCenterInfo.get("VCENTERPASSWD"));
            remoteExecutor = remoteExecutorFactory.getRemoteExecutor(RemoteExecutorType.VMWARE_WINRM_WIN_X64);
        }

        // If createSession throws, the try is never entered and removeSession is not called.
        remoteExecutor.createSession(xOpts);
        DiscoverResult appResult = null;
        try {
            // GUESTDBCREDS is the JSON credential list that execGetBackupDoc parses.
            appResult = execGetBackupDoc(systemInfo.get("GUESTDBCREDS"), options);
        } finally {
            remoteExecutor.removeSession();
        }

        return appResult;
    }

    /**
     *
     * @param dbCreds JSON list of application credentials, may be null
     * @param options discovery options, may be null
     * @return the discovery result
     * @throws Exception
     */
    protected DiscoverResult execGetBackupDoc(String dbCreds, Map<String,Object> options) throws Exception {

        String cmd = "ecxvssreq.exe";
        log.info("Discovery cmd: " + cmd);
        String eMsg = "The command of obtaining backup documents failed (%s)";
        DiscoverInput inParams = new DiscoverInput();
        
        if ( options != null ) {
	        // limitApps must hold a List; any other type throws ClassCastException here.
	        if  (options.get("limitApps") != null) {
	            inParams.setLimitapps((List<String>)options.get("limitApps"));
	        }
        }
        if (dbCreds != null) {
            /**
             * Sample data: [{"applicationName":"SampleSqlInstance","dbUser":"sa","dbEncryptedPasswd":"XXXXXX"}]
             */
            ObjectMapper om = new ObjectMapper();
            // Jackson maps each JSON object to a credential entry. Malformed JSON throws before
            // the remote command runs.
            List<AppServer.AppCredsWithEncryptedPasswd> credsWithPass =
                    om.readValue(dbCreds, om.getTypeFactory().constructCollectionType(List.class,AppServer.AppCredsWithEncryptedPasswd.class));
            inParams.setAppCredsWithEncryptedPasswd(credsWithPass);
        }

        // Execute command in local or remote server
        DiscoverResult dr = remoteExecutor.exec(cmd, inParams, DiscoverResult.class,
                new VssRemoteExecCallBack(callBack));
        // A missing result and an unsuccessful result both become an XSBException whose message
        // uses the eMsg template.
        if (dr == null) {
            throw new XSBException(String.format(eMsg, "remoteExector.exec result unknown"));
        }

        if (!dr.isIssuccess()) {
            throw new XSBException(String.format(eMsg, dr.getMessage()));
        }

        return (dr);
    }

}
