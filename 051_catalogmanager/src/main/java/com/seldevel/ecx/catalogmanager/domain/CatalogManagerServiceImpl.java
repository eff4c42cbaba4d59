/*
 * Runs catalog backup and restore by passing argument arrays to shell scripts under the admin
 * scripts directory through SystemHelper, always with sudo. Dry runs call executeScript. Real
 * backups and restores call executeScriptWithOutputStream and also pass a timestamped --log file.
 * backupCatalog first calls getProductInfo, which fetches product details over REST with the
 * session id, and builds the dump directory name from them. restoreFromJob chooses cloud or host
 * arguments from its inputs and runs the restore-catalog script.
 */
package com.seldevel.ecx.catalogmanager.domain;

import com.seldevel.ecx.catalogmanager.controller.exception.ProcessException;
import com.seldevel.ecx.catalogmanager.helper.ECXSdk;
import com.seldevel.ecx.catalogmanager.helper.SystemHelper;
import com.seldevel.ecx.catalogmanager.type.CommandOutput;
import com.seldevel.ecx.catalogmanager.type.ProductInfo;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.json.simple.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CatalogManagerServiceImpl implements CatalogManagerService  {
	
	/**
	 * Both collaborators are injected only through the setters at the end of the class and must be
	 * set before use. checkBackupDirectory and the dry runs need only systemHelper, while
	 * backupCatalog needs both.
	 */
	private SystemHelper systemHelper;
	private ECXSdk ecxSDK;
	private static final Logger logger = LoggerFactory.getLogger(CatalogManagerServiceImpl.class);

	/**
	 * Passes the target directory unchanged with --dry-run and no log file.
	 */
	@Override
	public HashMap<String, CommandOutput> backupDryrun(String cBackupTarget) {
		HashMap<String, CommandOutput> mapReturned = systemHelper.executeScript(Constants.SUDO, 
				Constants.ECXADMIN_SCRIPTS_LOCATION, Constants.MANAGEDB_WRAPPER_SCRIPT,
				new String[] {"--mode","backup","--dump-dir",cBackupTarget,"--dry-run"});
		return mapReturned;
	}

	@Override
	public HashMap<String, CommandOutput> backupCatalog(String cBackupTarget, boolean excludeFACatalog, String sessionId) {
		String[] cBackupArguments = null;
		Date date = new Date();
		ProductInfo productInfo = getProductInfo(sessionId);
		// Builds the dump directory as target/name-version-updatelevel-seconds-backup, with spaces
		// in the name turned into underscores. For example, target "/bk", product "Cat Tool",
		// version "2.1", level "3" and getTime() 5000 ms give "/bk/Cat_Tool-2.1-3-5-backup".
		String actualBackupTarget = cBackupTarget+"/"+productInfo.getProductname().replaceAll(" ", Constants.UNDERSCORE) +
				"-"+productInfo.getProductversion() +"-"+ productInfo.getProductupdatelevel()+"-"+Long.toString(date.getTime()/1000)+"-"+"backup";
		// The only difference between the two argument arrays is the extra
		// --filter-catalogs-backup pair, which leaves one catalog out of the dump. The log name
		// takes a second clock reading in milliseconds, for example
		// "/data/log/adminconsole/managedb-catalogbackup-1234.log".
		if(excludeFACatalog) {
			cBackupArguments = new String[] {"--mode","backup","--dump-dir",actualBackupTarget, "--filter-catalogs-backup", "!NetappFile",
					"--log", Constants.CATALOG_BACKUP_LOG_FILENAME_PREFIX+System.currentTimeMillis()+".log"};
		}
		else {
			cBackupArguments = new String[] {"--mode","backup","--dump-dir",actualBackupTarget, 
					"--log", Constants.CATALOG_BACKUP_LOG_FILENAME_PREFIX+System.currentTimeMillis()+".log"};
		}
		HashMap<String, CommandOutput> mapReturned = systemHelper.executeScriptWithOutputStream(Constants.SUDO, 
				Constants.ECXADMIN_SCRIPTS_LOCATION, Constants.MANAGEDB_WRAPPER_SCRIPT,cBackupArguments);
		return mapReturned;
	}

	/**
	 * Restore dry run takes the existing directory directly and, unlike backup, adds no
	 * product-based subdirectory.
	 */
	@Override
	public HashMap<String, CommandOutput> restoreDryrun(String cRestoreTarget) {
		HashMap<String, CommandOutput> mapReturned = systemHelper.executeScript(Constants.SUDO, 
				Constants.ECXADMIN_SCRIPTS_LOCATION, Constants.MANAGEDB_WRAPPER_SCRIPT,
				new String[] {"--mode","restore","--restore-dir",cRestoreTarget,"--dry-run"});
		return mapReturned;
	}

	/**
	 * Real restore uses the same wrapper script in restore mode, with a log file named from the
	 * restore prefix and the current milliseconds.
	 */
	@Override
	public HashMap<String, CommandOutput> restoreCatalog(String cRestoreTarget) {
		HashMap<String, CommandOutput> mapReturned = systemHelper.executeScriptWithOutputStream(Constants.SUDO, 
				Constants.ECXADMIN_SCRIPTS_LOCATION, Constants.MANAGEDB_WRAPPER_SCRIPT,
				new String[] {"--mode","restore","--restore-dir",cRestoreTarget, "--log",
						Constants.CATALOG_RESTORE_LOG_FILENAME_PREFIX+System.currentTimeMillis()+".log"});
		return mapReturned;
	}

	@Override
	public HashMap<String, CommandOutput> restoreFromJob(Map<?, ?> input,String cRestoreTarget, String cRemoteHost) {
		String[] arguments = null;
		String endpoint;
		String apiKey;
		String apiSecret;
		String provider;
		String bucket;
		String uid;
		String sla;
		String timestamp;
		String stagingFolder;
		String certificateFile;
		logger.info("cRestoreTarget: " + cRestoreTarget + " cRemoteHost: " + cRemoteHost);
		// The match ignores case, so "Cloud" also takes this branch, and a null target throws
		// NullPointerException here. Each value is cast to String, so a non-String entry throws
		// ClassCastException, while a missing key yields null in the arguments.
		if (cRestoreTarget.equalsIgnoreCase("cloud")){
			endpoint = (String)input.get("CLOUD_ENDPOINT");
			apiKey = (String)input.get("CLOUD_APIKEY");
			apiSecret = (String)input.get("CLOUD_APISECRET");
			provider = (String)input.get("CLOUD_PROVIDER");
			bucket = (String)input.get("CLOUD_BUCKET");
			uid = (String)input.get("CLOUD_UUID");
			sla = (String)input.get("CLOUD_SLANAME");
			timestamp = (String)input.get("CLOUD_TIMESTAMP");
			stagingFolder = (String)input.get("CLOUD_STAGINGFOLDER");
			certificateFile = (String)input.get("CLOUD_CERTIFICATE");
			logger.info("endpoint: " + endpoint);
			logger.info("apiKey: " + apiKey);
			logger.info("apiSecret: ****");
			logger.info("provider: " + provider);
			logger.info("bucket: " + bucket);
			logger.info("uid: " + uid);
			logger.info("sla: " + sla);
			logger.info("timestamp: " + timestamp);
			logger.info("stagingFolder: " + stagingFolder);
			arguments = new String[] {"-d", stagingFolder, "-e", endpoint, "-k", apiKey, "-s", apiSecret, "-b", bucket, "-v", provider, "-l", sla, "-t", timestamp, "-u", uid};
			// The certificate flag is inserted after the staging folder only when the value is
			// neither null nor empty. Otherwise the array built just above stands.
			if(certificateFile != null && !certificateFile.isEmpty()) {
				arguments = new String[] {"-d", stagingFolder, "-c", certificateFile, "-e", endpoint, "-k", apiKey, "-s", apiSecret, "-b", bucket, "-v", provider, "-l", sla, "-t", timestamp, "-u", uid};
			}
		}
		else {
			// A non-cloud target is treated as a path and sent with the remote host as -p and -h.
			arguments = new String[] {"-p", cRestoreTarget, "-h", cRemoteHost};
		}
		// mask the value following "-s" so the secret does not reach the log
		String[] loggedArguments = arguments.clone();
		// The bound i + 1 < length stops a trailing "-s" from indexing past the end. For example,
		// ["-k","K","-s","S"] logs as "-k K -s ****". Only the cloud arrays contain "-s", and the
		// real arguments passed below keep the secret.
		for (int i = 0; i + 1 < loggedArguments.length; i++) {
			if ("-s".equals(loggedArguments[i])) {
				loggedArguments[i + 1] = "****";
			}
		}
		logger.info("command arguments: " + String.join (" ",loggedArguments));
		HashMap<String, CommandOutput> mapReturned = systemHelper.executeScript(Constants.SUDO, 
				Constants.ECXADMIN_SCRIPTS_LOCATION, Constants.NEW_RESTORE_FROM_JOB_SCRIPT,arguments);
		return mapReturned;
	}

	@Override
	public HashMap<String, CommandOutput> checkBackupDirectory(String cRestoreTarget) {
		CommandOutput commandOutput = new CommandOutput();
		// The result is reported only through the error code: "0" when the directory exists and
		// "1" otherwise, under the key "commandoutput".
		if(systemHelper.checkDirectoryExists(cRestoreTarget)){
			commandOutput.setErrorCode("0");
		}else {
			commandOutput.setErrorCode("1");
		}
		HashMap<String, CommandOutput> returnMap = new HashMap<String, CommandOutput>();
		returnMap.put("commandoutput",commandOutput);
		return returnMap;
	}

	/**
	 * Sends a GET to the product info endpoint with the session id header, then maps the
	 * response's "productinfo" entry onto ProductInfo with Jackson. Any Jackson failure is
	 * rethrown as ProcessException, with a message naming the stage.
	 */
	public ProductInfo getProductInfo(String sessionId) {
		HttpUriRequest request = RequestBuilder.get()
				.setUri(Constants.PRODUCT_INFO_API )
				.setHeader(Constants.SESSIONID_HEADER, sessionId)
				.build();
		JSONObject productInfoResponseObject =
				ecxSDK.processRESTRequest(request, "");
		ObjectMapper m = new ObjectMapper();
		ProductInfo productInfo = null;
		try {			
			// The entry is turned back into JSON text with toString, so a missing "productinfo"
			// key throws NullPointerException instead of ProcessException.
			productInfo = m.readValue(productInfoResponseObject.get("productinfo").toString(), ProductInfo.class);
			return productInfo;		

		}catch(JsonParseException jpe) {
			throw new ProcessException("getProductInfo: Exception in Parsing Json",jpe);
		}catch(JsonMappingException jme) {
			throw new ProcessException("getProductInfo: Exception in Mapping Json",jme);
		}catch(IOException ioe) {
			throw new ProcessException("getProductInfo: IO Exception in handling Json",ioe);
		}
	}
	public void setSystemHelper(SystemHelper systemHelper) {
		this.systemHelper = systemHelper;
	}

	public void setEcxSDK(ECXSdk ecxSDK) {
		this.ecxSDK = ecxSDK;
	}
}
