/*
 * Tracks free space on storage servers used as backup targets and throws StorageQuotaExceeded when
 * a server's cached free space is below configured limits. Spring builds a new instance for each
 * injection. initialize starts a Worker thread that recomputes free space for every registered
 * server every two minutes and asks the storage REST service to refresh capacities. This continues
 * until destroy marks the shared OperationStatus completed. addServer registers a server and fills
 * its cache, and checkSpace reads only those caches. The server set and both caches are guarded by
 * the CbtStorageSpaceHandler class lock, which all instances share.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.cbt;

import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.utility.ByteConversionUtil;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.restclient.service.RestAdminClient;
import com.syncsort.dp.xsb.restclient.service.RestClientFactory;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.StorageQuotaExceeded;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CbtStorageSpaceHandler {

	@Autowired
	private EnumMessageSource messageSource;

	private final static Logger logger = LoggerFactory.getLogger(CbtStorageSpaceHandler.class);
	/**
	 * Set membership relies on StorageServer equality, so adding the same server twice keeps one
	 * entry.
	 */
	Set<StorageServer> storageServers = new HashSet<StorageServer>();
	/**
	 * Whole percent free per server, from the last successful calculateSpace.
	 */
	Map<StorageServer,Integer> storageFreespacePC = new HashMap<StorageServer,Integer>();
	/**
	 * Free bytes per server, paired with storageFreespacePC; checkSpace needs both entries
	 * present.
	 */
	Map<StorageServer,Long> storageFreespaceSize = new HashMap<StorageServer,Long>();
	long minimumRequiredFreeSpace;
	Worker worker;
	OperationStatus operationStatus; 

	/**
	 * This value and the next three start from properties; checkPreferences replaces each with its
	 * preference value when one exists.
	 */
	@Autowired
	@Value("${protection.protectionprovider.targetfreespacewarnpercentage}")
	protected int freespaceWarnPercentage;

	@Autowired
	@Value("${protection.protectionprovider.targetfreespaceerrorpercentage}")
	protected int freeSpaceErrorPercentage;	

	@Autowired
	@Value("${protection.protectionprovider.enforcetargetfreespace}")
	protected boolean enforceTargetFreespace;	

	@Autowired
	@Value("${protection.protectionprovider.targetfreespaceerrorgb}")
	protected int freeSpaceErrorGB;	

	@Autowired
	private RestClientFactory restClientFactory;

	/**
	 * Connection settings for the REST admin client; init may replace any of them from
	 * preferences.
	 */
	@Autowired
	@Value("${storage.protocol}")
	private String storage_protocol;

	@Autowired 
	@Value("${storage.host}")
	private String storage_host;

	@Autowired 
	@Value("${storage.port}")
	private String storage_port;

	@Autowired 
	@Value("${storage.endpoint}")
	private String storage_endpoint;

	/**
	 * Suffix appended to a storage id to form the path refreshCapacity posts to.
	 */
	@Autowired 
	@Value("${storage.refreshparam}")
	private String storage_refreshparam;	

	@Autowired
	private StorageSessionFactory storageSessionFactory;

	private TaskContext taskContext;
	
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}
	
	/**
	 * Runs after injection: loads the free-space preferences, then overrides the connection
	 * settings one at a time. The first lookup or cast that throws stops the rest, so earlier
	 * overrides remain in place and later settings keep their property values.
	 */
	@PostConstruct
	private void init() {
		checkPreferences();
		try {
			String valueString = (String)preferenceServiceFactory.getService().getValue("pref.storage.protocol");  
			if (valueString != null) {
				storage_protocol = valueString;
			}
			
			valueString = (String)preferenceServiceFactory.getService().getValue("pref.storage.host");  
			if (valueString != null) {
				storage_host = valueString;
			}
			
			// The port preference is read as an Integer, but the client takes the port as a
			// string.
			Integer valueInt = (Integer)preferenceServiceFactory.getService().getValue("pref.storage.port");  
			if (valueInt != null) {
				storage_port = valueInt.toString();
			}
			
			valueString = (String)preferenceServiceFactory.getService().getValue("pref.storage.endpoint");  
			if (valueString != null) {
				storage_endpoint = valueString;
			}
		}
		catch (Exception ex) {
			// keep the configured storage connection settings
		}
	}

	/**
	 * Each getter returns the preference value. If the preference is absent or the lookup fails,
	 * it returns the field's current value, so a missing preference keeps the property default.
	 */
	private void checkPreferences() {
		freespaceWarnPercentage = getTargetFreeSpaceWarningPercentage();
		freeSpaceErrorPercentage = getTargetFreeSpaceErrorPercentage();
		enforceTargetFreespace = getEnforceTargetFreeSpace();
		freeSpaceErrorGB = getTargetFreeSpaceErrorGB();
	}

	private Integer getTargetFreeSpaceErrorGB() {
		Integer value =null;
		try {
			value = (Integer)preferenceServiceFactory.getService().getValue("pref.protection.protectionprovider.targetfreespaceerrorgb");
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		if(value!=null)
			return value; 
		logger.info("returning null value for :::: freeSpaceErrorGb");
		return freeSpaceErrorGB;
	}

	private Boolean getEnforceTargetFreeSpace() {
		Boolean value =null;
		try {
			value = (Boolean)preferenceServiceFactory.getService().getValue("pref.protection.protectionprovider.enforcetargetfreespace");
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		if(value!=null)
			return value; 
		return enforceTargetFreespace;
	}

	private Integer getTargetFreeSpaceWarningPercentage() {
		Integer value =null;
		try {
			value = (Integer)preferenceServiceFactory.getService().getValue("pref.protection.protectionprovider.targetfreespacewarnpercentage");
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		if(value!=null)
			return value;  
		logger.info("Returning null value for :::: freespaceWarnPercentage . value "+value);
		return freespaceWarnPercentage;
	}


	private Integer getTargetFreeSpaceErrorPercentage() {
		Integer value =null;
		try {
			value = (Integer)preferenceServiceFactory.getService().getValue("pref.protection.protectionprovider.targetfreespaceerrorpercentage");
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
		if(value!=null)
			return value;
		logger.info("Returning null value for :::: freespaceWarnPercentage . value "+value);
		return freeSpaceErrorPercentage;
	}

	/**
	 * Each call starts another Worker with a fresh OperationStatus. Only the latest status is
	 * reachable by destroy, so calling this twice leaves the first thread polling.
	 */
	public void initialize(TaskContext taskContext) {
		operationStatus = new OperationStatus();
		this.taskContext = taskContext;
		worker = new Worker(operationStatus,this);
		worker.start();
	}

	/**
	 * The worker is not interrupted: it leaves its loop the next time it checks the state, which
	 * can be up to two minutes later. The final refresh below runs on the calling thread.
	 */
	public void destroy() {
		operationStatus.setState(OperationStatus.OperationState.COMPLETED);
		refreshCapacities();
	}

	/**
	 * Copies the server set under the class lock and makes the REST calls outside it. Slow posts
	 * therefore don't block addServer or checkSpace, and a concurrent addServer can't disturb the
	 * iteration.
	 */
	public void refreshCapacities() {
		Set<StorageServer> servers;
		synchronized(CbtStorageSpaceHandler.class) {
			servers = new HashSet<StorageServer>(storageServers);
		}
		refreshCapacities(servers);
	}

	private void refreshCapacities(Set<StorageServer> storageservers) {
		// One client is built per pass from the current connection settings.
		RestAdminClient client = restClientFactory.createRestAdminClient(storage_protocol, storage_host, storage_port, storage_endpoint);
		Iterator<StorageServer> iter = storageservers.iterator();
		while (iter.hasNext()) {
			StorageServer s = iter.next(); 
			refreshCapacity(client, s.getStorageId());
		}		
	}

	/**
	 * A failed post is only logged, so one unreachable server doesn't stop the others from
	 * refreshing.
	 */
	private void refreshCapacity(RestAdminClient client, String storageId)  {
		try {
			client.postRemote("{}",storageId+storage_refreshparam, JSONObject.class);
		} catch (XSBException e) {
			logger.warn(String.format("Unable to update capacity for storage (id = %s): %s", storageId, e.getMessage()));
		}
	}

	/**
	 * Both callers hold the class lock while this runs. For each valid pool it stores percent and
	 * bytes free; with several valid pools the last one overwrites the others. On a connection or
	 * pool error the previous cached values stay.
	 */
	private void calculateSpace(StorageServer storageServer) {
		StoragePool[] sgPools;
		try {
			sgPools = storageServer.getStoragePools();
			for (StoragePool sg: sgPools) {
				if (sg.isValidSppPool()) {
					long currFreeSpace = sg.getFreeSpace();
					long size = sg.getSize(); 
					// Truncates toward zero: 25 GB free of 200 GB gives 12.5, stored as 12. A zero
					// size gives NaN or infinity before the cast, which becomes 0 or
					// Integer.MAX_VALUE.
					int pctFree = (int)((double)currFreeSpace/(double)size * 100);

					storageFreespacePC.put(storageServer,pctFree);
					storageFreespaceSize.put(storageServer,currFreeSpace);
					logger.info(String.format("Free space on server %s is %s", storageServer.getName(), pctFree));
				}
			}
		} catch (StorageConnectionException | StoragePoolGetException e) {
			// space stays unknown for this server
		}	
	}

	/**
	 * Holds the class lock through the space query, so a slow storage server delays other
	 * addServer and checkSpace calls. A server that is already cached skips the query and keeps
	 * its last values until the worker recomputes.
	 */
	public void addServer(StorageServer storageServer) {
		synchronized(CbtStorageSpaceHandler.class) {
			logger.info(String.format("addStorageServer %s", storageServer.getName()));
			storageServers.add(storageServer);
			try {
				Integer pctFree = storageFreespacePC.get(storageServer);
				Long freespace = storageFreespaceSize.get(storageServer); 
				if ((pctFree != null) && (freespace != null)) {
					logger.info(String.format("Skipping space check storage server %s. Using cached info", storageServer.getName()));
				}
				else {
					logger.info(String.format("Getting space for storage server %s", storageServer.getName()));	
					calculateSpace(storageServer);
				}
			} catch (Exception e) {
				logger.info(String.format("Exception during addServer space check %s", e.getMessage()));
			}
		}
	}

	/**
	 * Queries every registered server while holding the class lock, so checkSpace and addServer
	 * wait for the whole pass.
	 */
	private void calculateStorage() {
		synchronized(CbtStorageSpaceHandler.class) {
			Iterator<StorageServer> iter = storageServers.iterator();
			while (iter.hasNext()) {
				StorageServer storageServer = iter.next(); 
				logger.info(String.format("Checking space on storageServer: %s", storageServer.getName()));
				calculateSpace(storageServer);
			}
		}

	}

	/**
	 * Reloads preferences on every call, so changed limits apply to the next check. It returns
	 * silently when enforcement is off. It also returns, with only a warning, when this server has
	 * no cached values yet, so an unmeasured server passes.
	 */
	public void checkSpace(StorageServer storageServer) throws StorageQuotaExceeded {
		checkPreferences();
		if(!enforceTargetFreespace)
			return;
		synchronized(CbtStorageSpaceHandler.class) {
			Integer pctFree = storageFreespacePC.get(storageServer);
			Long freeSpace = storageFreespaceSize.get(storageServer);
			if (pctFree == null || freeSpace == null) {
				logger.warn(LogUtil.getMessage(null, LogMessages.UNABLE_GET_FREE_SPACE_STORAGE_CONTROLLER, new Object[] { storageServer.getName()}));
				return;
			}
			// For example, with pctFree 4 and freeSpaceErrorPercentage 5 this throws; the null
			// checks repeat what the earlier return already guarantees.
			if ((pctFree != null) && (pctFree <freeSpaceErrorPercentage) && freeSpace != null)
				throw new StorageQuotaExceeded("Storage Controller " + storageServer.getName()  + 
						" - Space quota exceeded. Free space " + pctFree + "% < " + freeSpaceErrorPercentage + "%");
			// The 1024L factors make the product a long, so large GB settings can't overflow int.
			// A setting of 10 becomes 10737418240 bytes, and a server with 8 GB free fails here
			// even when its percent check passed.
			if ((freeSpace < freeSpaceErrorGB*1024L*1024L*1024L))
				throw new StorageQuotaExceeded("Storage Controller " + storageServer.getName() + 
						" - Space quota exceeded. Free space " + ByteConversionUtil.byteToSize(freeSpace, 0) + " < " + freeSpaceErrorGB + ".");
				
		}
	}

	/**
	 * Polling thread for one handler; it receives the handler explicitly and stops once its
	 * OperationStatus reads COMPLETED or the thread is interrupted.
	 */
	private class Worker extends Thread
	{	
		private CbtStorageSpaceHandler storageSpaceHandler = null;
		private OperationStatus operationStatus; 
		private Worker(OperationStatus operationStatus,
				CbtStorageSpaceHandler storageHandler) {
			storageSpaceHandler = storageHandler;
			this.operationStatus = operationStatus;

		}

		public void run()
		{
			try {
				// The state is checked only at the top of each pass, so a running pass and its
				// sleep finish before the thread exits.
				while (!operationStatus.getState().equals(OperationStatus.OperationState.COMPLETED)) {
					storageSpaceHandler.calculateStorage();
					storageSpaceHandler.refreshCapacities();
					// 1000*60*2 is 120000 ms, a two-minute pause between passes.
					sleep(1000*60*2);
				}
			} 			
			catch (InterruptedException e) {
				// stop polling when interrupted
			}
		}

	}


	/**
	 * Shared by the handler and its worker; within this class only state is ever read.
	 */
	static class OperationStatus {

		enum OperationState { QUEUED, ACTIVE, CANCELLED, COMPLETED, UNKNOWN };

		/**
		 * Volatile so the worker sees COMPLETED written by destroy on another thread; it starts
		 * ACTIVE so the loop runs at once.
		 */
		private volatile OperationState state = OperationState.ACTIVE;
		private int percentComplete;
		private long resultCode;
		private String resultData;
		private String logDir;

		public OperationState getState() {
			return state;
		}

		public void setState(OperationState cancelled) {
			state = cancelled;
		}

		public int getPercentComplete() {
			return percentComplete;
		}

		public void setPercentComplete(int percentComplete) {
			this.percentComplete = percentComplete;
		}

		public long getResultCode() {
			return resultCode;
		}

		public void setResultCode(long l) {
			this.resultCode = l;
		}

		public String getResultData() {
			return resultData;
		}

		public void setResultData(String resultData) {
			this.resultData = resultData;
		}
		public String getLogDir() {
			return logDir;
		}

		public void setLogDir(String logDir) {
			this.logDir = logDir;
		}

	}
}
