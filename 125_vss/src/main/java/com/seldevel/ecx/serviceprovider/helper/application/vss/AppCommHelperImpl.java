/*
 * Holds shared helper steps for guest application protection. It picks the SYSTEM credential out
 * of per-guest credential maps, records SQL instances with no matching login as failed
 * LogTruncationResult entries, and reads a JSON output file into a flat list of backup-document
 * and discovery paths. It also zips and then deletes a guest log, and builds dated per-VM log and
 * input folders under /data/log/ecxdeployer. getECXLogDir and getECXInputDir both call
 * getDateSuffix and then createLocalFolder, so the folder already exists when its path is
 * returned.
 */
package com.seldevel.ecx.serviceprovider.helper.application.vss;

import com.seldevel.ecx.deploy.DeployerFactory;
import com.seldevel.ecx.serviceprovider.helper.application.type.LogTruncationResult;
import com.seldevel.ecx.serviceprovider.helper.application.vss.mappedtypes.DocOutput;
import com.seldevel.ecx.serviceprovider.helper.application.vss.utils.AppCommonUtils;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class AppCommHelperImpl {

	private static final Logger logger = LoggerFactory.getLogger(AppCommHelperImpl.class);

    /**
     * Only archiveFiles reads this; it must be injected before that call, otherwise the failure is
     * caught there and logged as a warning.
     */
    @Autowired
    private AppCommonUtils appCommonUtils;	

	/**
	 * Copies the first map whose CREDENTIAL_TYPE is SYSTEM (any case) into systemCredential and
	 * stops there. It returns false only if a non-SYSTEM typed map came before that point; maps
	 * with no type do not change the result. Example: types [SQL, SYSTEM] copy the second map and
	 * return false, while [SYSTEM, SQL] return true. An empty list returns true and copies
	 * nothing.
	 */
	protected boolean getSystemCredential(List<Map<String, String>> guestInfos, Map<String, String> systemCredential) {
		boolean isSystemOnly = true;		
		for (Map<String, String> curAppInfo : guestInfos) {
			String type = curAppInfo.get("CREDENTIAL_TYPE");
			if ((type != null) && type.equalsIgnoreCase("SYSTEM")) {
				systemCredential.putAll(curAppInfo);
				logger.info("System credential is found");
				break;
			}
			// Maps after the SYSTEM one are never reached because of the break above.
			if ((type != null) && type.equalsIgnoreCase("SYSTEM") == false)
				isSystemOnly = false;
		}
		return isSystemOnly;
	}
	
	/**
	 * Appends one failed "SQL" result with db "*" for each entry of allSqlInstances that has no
	 * credential map. Nothing is returned; callers read the results from the list they passed in.
	 */
	public void isAllInstancesWithCredential(List<String> allSqlInstances, List<Map<String, String>> guestInfos,
			List<LogTruncationResult> result) {

		// Used as a set of upper-cased instance names; only the keys matter.
		Map<String, String> instancewithLogins = new HashMap<String, String>();
		for (Map<String, String> curMap : guestInfos) {
			if (curMap == null)
				continue;

			String instance = curMap.get("APP_INSTANCE");
			if (instance != null)
				instance = instance.toUpperCase();

			// A blank instance on a non-SYSTEM credential stands for the default instance
			// MSSQLSERVER. A blank instance on a SYSTEM or untyped credential keeps its null or
			// empty key, which matches no named instance.
			if ((instance == null || instance.length() < 1 || instance.equals(""))
					&& (curMap.get("CREDENTIAL_TYPE") != null
							&& !curMap.get("CREDENTIAL_TYPE").toUpperCase()
									.equals("SYSTEM")))
				instance = "MSSQLSERVER";
			instancewithLogins.put(instance, "");
		}

		// check if each instance has a login credentials
		logger.info("instancewithLogins size: " + instancewithLogins.size());
		for (String curInst : allSqlInstances) {
			logger.info("Current instance: " + curInst + "; " + instancewithLogins.get(curInst.toUpperCase()));
			// Both sides are upper-cased, so a credential for "sqlexpress" covers an instance
			// listed as "SQLExpress".
			if (instancewithLogins.get(curInst.toUpperCase()) != null)
				continue;
			logger.error(String.format("Skipping SQL instance (%s) because the login credential is not provided", curInst));
			
            if (result == null)
                result = new ArrayList<LogTruncationResult>();
            LogTruncationResult curResult = new LogTruncationResult();
            curResult.setInstance(curInst);
            curResult.setDb("*");
            curResult.setSuccess(false);
            curResult.setType("SQL");
            curResult.setMessage("This instance is skipped due to missing login credentials");
            result.add(curResult);			
		}
		
	}	

	/**
	 * Returns true only when USE_SYSTEM_FOR_ALL_APPS is present and Boolean.valueOf reads it as
	 * "true" in any case. An absent key or any other text gives false, so the initial true is
	 * always overwritten.
	 */
	protected boolean getUseSystemForAllOpt(Map<String, String> systemCredential) {
		boolean isUseSystemForAll = true;
		String strUseSystemForAll = systemCredential.get("USE_SYSTEM_FOR_ALL_APPS");
		if (strUseSystemForAll != null)
			isUseSystemForAll = Boolean.valueOf(strUseSystemForAll);
		else {
			isUseSystemForAll = false;
		}
		return isUseSystemForAll;
	}
	
    /**
     * Treats docs as the path of a JSON file, reads it as DocOutput and flattens its results into
     * a list of paths. It returns null when there are no results or when reading fails; the
     * failure is only logged.
     */
    List<String> parseBackupDocOutput(String docs) {
    	
    	List<String> backupDocFiles = null;
		ObjectMapper mapper = new ObjectMapper();
		// Lets a single result object stand where a list is expected, and lets fields that
		// DocOutput does not map be ignored.
		mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		try {
			DocOutput results = mapper.readValue(new File(docs), DocOutput.class);
	    	for (DocOutput.OutputDocuments curResults : results.getResults()) {
	    		if (backupDocFiles == null)
	    			backupDocFiles = new ArrayList<String>();
	    		
	    		// Each entry adds its backup document and then its discovery JSON, so even indexes
	    		// hold backup documents and the next odd index holds the matching discovery file.
	    		backupDocFiles.add(curResults.getBackupDoc());
	    		backupDocFiles.add(curResults.getDiscoverJson());
	    		logger.debug("Guest output file: " + curResults.getDiscoverJson());
	    	}			
		} catch (Exception e) {
			logger.warn(String.format("Failed to get backup document list, exception {%s} {%s}", 
					e.getClass().getName(), e.getMessage()));
		}
    	    	
    	return backupDocFiles;
    }
	
    /**
     * Zips locallogDir/guestLogFileName into the same path with ".log" replaced by ".zip", e.g.
     * /tmp/x/vm1.log gives /tmp/x/vm1.zip. The original log is deleted only when zipFiles reports
     * success, and errors are logged rather than thrown.
     */
    protected void archiveFiles(String locallogDir, String guestLogFileName) {        	
    	try {
	    	String logPath = locallogDir + "/" + guestLogFileName;
	    	String archLogFileName = logPath.replace(".log", ".zip");
	    	String[] fileList = {guestLogFileName};
	    	boolean bZip = appCommonUtils.zipFiles(locallogDir, fileList, locallogDir, archLogFileName, "sqlvdi");
	    	if (bZip) {
	    		File fLog = new File(logPath);
	    		if (fLog != null)
	    			fLog.delete();
	    	}
    	} catch (Exception e) {
			logger.warn(String.format("Error archiving client logs, exception (%s), err (%s)", 
					e.getClass().getName(), e.getMessage()));   		
    	}
    	
    }    
    
    /**
     * Returns /data/log/ecxdeployer/<vmName>/logs/<yyyy-MM-dd>, creating the folder first, so each
     * VM gets one log folder per day.
     */
    protected String getECXLogDir(String vmName) {
    	String logDir = "/data/log/ecxdeployer" +
            		File.separator + vmName + File.separator + "logs" +
            		File.separator + getDateSuffix();
        createLocalFolder(logDir);    	
    	return logDir;
    }

    /**
     * Uses the same layout as getECXLogDir but under "inputs", so logs and inputs from one day sit
     * side by side for each VM.
     */
    protected String getECXInputDir(String vmName) {
    	String inputDir = "/data/log/ecxdeployer" +
            		File.separator + vmName + File.separator + "inputs" +
            		File.separator + getDateSuffix();
        createLocalFolder(inputDir);    	
    	return inputDir;
    }    
    
    protected String getDateSuffix() {
        Calendar cal = Calendar.getInstance();
        StringBuilder currentTime = new StringBuilder();
        Formatter formatter = new Formatter(currentTime);
        // Calendar.MONTH counts from zero, hence the +1.
        formatter.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH)+1), cal.get(Calendar.DATE));
        formatter.close();
        return currentTime.toString();
    }
    
    /**
     * Returns local date and time to the second as 14 digits with no separators; two calls within
     * the same second return the same value.
     */
    protected String getLogDateSuffix() {
        Calendar cal = Calendar.getInstance();
        StringBuilder currentTime = new StringBuilder();
        Formatter formatter = new Formatter(currentTime);
        formatter.format("%04d%02d%02d%02d%02d%02d", cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH)+1), cal.get(Calendar.DATE),
        		cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
        formatter.close();
        return currentTime.toString();
    }    
    
    /**
     * Acts for Windows guests only, storing the directory, the fixed name output.json and their
     * backslash-joined path, e.g. "C:\out" gives "C:\out\output.json". For other OS types the map
     * is left unchanged.
     */
    protected void getGuestOutputPath(DeployerFactory.OSType ostype,
    		Map<String, String> outputMap, String guestOutputDir, String prefix) {
    	if (ostype == DeployerFactory.OSType.WINDOWS) {
    		String guestOutputFileName = "output.json";
			String guestOutputPath = guestOutputDir +  "\\" + guestOutputFileName;
			if (outputMap == null) outputMap = new HashMap<String, String>(); 
			outputMap.put("guestOutputDir", guestOutputDir);
			outputMap.put("guestOutputFileName", guestOutputFileName);
			outputMap.put("guestOutputPath", guestOutputPath);			
    	}    	
    }
    
    /**
     * Does nothing for a null or already existing path. mkdirs also creates any missing parent
     * folders, and exceptions are logged rather than thrown.
     */
    public void createLocalFolder(String localDir) {
        if (localDir == null)
        	return;
        
        File dFile = new File(localDir);
        if (!dFile.exists()) {
        	try {
        		dFile.mkdirs();
        	} catch (Exception e) {
        		logger.warn(String.format("Failed to create a local folder (%s), err (%s)(%s)", localDir, 
        				e.getClass().getName(), e.getMessage()));
        	}
        }    	
    }
    
    /**
     * A null list throws; null entries are passed on and ignored by createLocalFolder.
     */
    public void createLocalFolders(List<String> localDirs) {
    	for (String curDir: localDirs) 
    		createLocalFolder(curDir);    	
    }
    
    /**
     * Whitespace-only text counts as non-empty.
     */
    public boolean isNullOrEmpty(String field) {
        if (field == null || field.isEmpty())
            return true;
        
        return false;
    }
    
}
