/*
 * Loads, once per instance, the storages a storage session returns for a filter, then fetches each
 * storage's servers. It keeps one info record per server id, holding either the server or the
 * exception its fetch threw. The session is opened for the job's run-as user and closed when
 * loading ends. After that, queries filter the kept server map in memory; only
 * getStorageServerById goes back to the session, when an id is missing, to report why. Prototype
 * scope gives each factory request a new instance, so one job session's loaded state is never
 * shared with another's.
 */
package com.seldevel.ecx.serviceprovider.common.storage.factory.loader;

import com.seldevel.ecx.serviceprovider.common.storage.Storage;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSessionFactory;
import com.seldevel.ecx.serviceprovider.common.storage.exception.RetrievalFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageNotFoundException;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component("storageServerLoaderImpl")
@Scope("prototype")
public class StorageServerLoaderImpl implements StorageServerLoader {
	
	
	@Autowired
	private StorageSessionFactory storageSessionFactory;
	
	/**
	 * Opened at load and closed at its end, yet kept and still returned by getJobStorageSession.
	 */
	private StorageSession session;
	
	private List<Storage> registeredStoragesOfType = null;
	/**
	 * Server id to info; null until loading builds it, and still null if loading fails before that
	 * point.
	 */
	private  Map<String,StorageServerLoaderInfo> serverMap = null;

	private static final Logger logger = LoggerFactory.getLogger(StorageServerLoaderImpl.class);
	@Override
	public void initializeLoader(TaskContext taskContext,StorageServerLoaderFilter filter) {

		try {
			loadAllStorageServers(taskContext,filter);
		} catch (Exception ex) {
			logger.info("reason " +ex);
			// Any load failure surfaces as a StorageLoaderException that carries only the message.
			throw new StorageLoaderException(ex.getMessage());
		}
	
	}
	

	@Override
	public Map<String,StorageServerLoaderInfo> getAllStorageServers(TaskContext taskContext) {

		if(serverMap == null) return Collections.emptyMap();
			return serverMap;
	}
	
	@Override
	public Map<String, StorageServerLoaderInfo> getAllStorageServersForType(TaskContext taskContext,String type) {

		if(serverMap == null) return Collections.emptyMap();
		return	this.serverMap.entrySet()
				.stream()
				.filter(e -> e.getKey() != null && e.getValue() != null)
				.filter(e -> e.getValue().getStorageType() != null  && e.getValue().getStorageType().equalsIgnoreCase(type))
				.collect(Collectors.toMap(e -> e.getKey(), e-> e.getValue()));

		
	}	
	
	@Override
	public Map<String, StorageServerLoaderInfo> getAllStorageServersForType(TaskContext taskContext,List< String> storageTypes) {

		// A null or empty list returns an empty map. Matching checks whether the list holds the
		// type's all-lower or all-upper form.
		if(storageTypes == null || storageTypes.isEmpty() ) return Collections.emptyMap();
		return	this.serverMap.entrySet()
				.stream()
				.filter(e -> e.getKey() != null && e.getValue() != null)
				.filter(e -> e.getValue().getStorageType() != null && (storageTypes.contains(e.getValue().getStorageType().toLowerCase()) || storageTypes.contains(e.getValue().getStorageType().toUpperCase())))
				.collect(Collectors.toMap(e -> e.getKey(), e-> e.getValue()));

		
	}	
	
	
	public void loadAllStorageServers(TaskContext taskContext,StorageServerLoaderFilter filter) {

		UserContext userContext = taskContext.getJobsessionContext()
				.getRunAsUserContext();

		// A new session for each load; the finally block closes it whether or not loading
		// succeeds.
		this.session = storageSessionFactory.getStorageSession(userContext);
		
		
		logger.info("Getting all Storage servers for job "
				+ taskContext.getJobsessionContext().getJobId());

		try {
			
			// The filter is passed to the session, which decides which storages come back.
			List<Storage> storages = time("Loading storages",() -> this.session.getStorages(filter));

			this.registeredStoragesOfType = storages;

			time("Loading servers",()->{

				// Null storages are skipped, and storages whose server ids can't be read or are
				// empty drop out. The per-storage maps are merged into one map keyed by server id.
				this.serverMap = storages.stream()
						.filter(s -> s != null)
						.map(s -> getStorageServerForStorage(s))
						.filter(m -> (m != null && m.entrySet() != null && !m.isEmpty()))
						.flatMap(m -> m.entrySet().stream())
						.collect(Collectors.toMap(
				                 e -> e.getKey(), 
				                 e -> e.getValue(),
				                 (eVal1, eVal2) -> {
				                	logger.info("duplicate key found ");
				                    return eVal1;
				                 }));		
			});	
		} catch (Exception e) {
			logger.info("reason ::: " + e);
			throw new StorageLoaderException(
					"Unable to load Storage Servers for the job"
							+ e.getMessage());
		}finally {
			this.session.close();
		}
	}

	/**
	 * Runs the callable and logs its time, e.g. "Loading storages [completed in 40 ms]". An
	 * XSBException passes through; any other exception is wrapped in one, with its cause kept.
	 */
	private static <T> T time(String message, Callable<T> func) {
		try {
			long start = System.currentTimeMillis();
			T result = func.call();
			long end = System.currentTimeMillis();
			long executionTime = (end - start);
			logger.info(message + " [completed in " + executionTime + " ms]");		
			return result;
		} catch (Exception e) {

			if (e instanceof XSBException) {
				throw (XSBException) e;
			} else {
				throw new XSBException("Error occurred", e);
			}
		}
	}
	/**
	 * Same as the callable form, for work that returns nothing.
	 */
	private static void time(String message, Runnable func) {
		try {
			long start = System.currentTimeMillis();
			func.run();
			long end = System.currentTimeMillis();
			long executionTime = (end - start);
			logger.info(message + " [completed in " + executionTime + " ms]");		
		} catch (Exception e) {

			if (e instanceof XSBException) {
				throw (XSBException) e;
			} else {
				throw new XSBException("Error occurred", e);
			}
		}
	}


	@Override
	public StorageServer getStorageServerById(TaskContext taskContext, String serverId,String storageId) throws StorageConnectionException, StorageNotFoundException {

		if(serverId == null) {
			throw new StorageConnectionException("Server Id is null");
		}
		if(storageId ==  null) {
			throw new StorageConnectionException("Storage Id is null");
		}
		// Server ids are matched ignoring case.
		StorageServerLoaderInfo  serverLoaderInfoMap = serverMap.entrySet()
				.stream()
				.filter(e -> e.getKey() != null)
				.filter(e -> serverId.equalsIgnoreCase(e.getKey()))
				.map(e -> e.getValue())
				.findFirst()
				.orElse(null);

		// For a missing id, the session is asked for the server only to turn a not-found or
		// retrieval failure into a typed exception. Otherwise the call still ends in the
		// not-loaded exception below.
		if(serverLoaderInfoMap == null) {

			if(session != null) {
				try {
					session.getStorageServer(storageId, serverId);
				}catch (StorageNotFoundException e) {
					logger.info("Storage not found exception " +e);
					throw new StorageNotFoundException("Failed to retrive Storage server "+e.getMessage(),e);
				}catch (RetrievalFailedException e1) {
					logger.info("Storage RetrievalFailedException "+e1);
					throw new StorageConnectionException("Failed to retrive Storage server "+e1.getMessage(),e1);
				}
			}
			throw new StorageConnectionException("Storage Server "+serverId+" not loaded during initalization ");

		}
		// An info with no server is one whose fetch threw before setServer ran.
		if(serverLoaderInfoMap.getServer() == null) {
			throw new StorageConnectionException("Storage Server  with id "+serverId+" not loaded during initalization");
		}
		// The server can be set together with an exception: if getStorageServer succeeds but
		// reading its type throws, this branch reports that exception's message.
		if (serverLoaderInfoMap.getServerLoaderException() != null) {
			throw new StorageConnectionException (serverLoaderInfoMap.getServerLoaderException() !=null? serverLoaderInfoMap.getServerLoaderException().getMessage():"unabled to get Storage server ");
		}
		return serverLoaderInfoMap.getServer();
	}

	/**
	 * Returns null when the storage's server ids can't be read or there are none, and the caller
	 * drops such storages.
	 */
	private Map<String,StorageServerLoaderInfo> getStorageServerForStorage(Storage storage) {
		
		Map<String, StorageServerLoaderInfo> storageServerLoaderInfoMap = new HashMap<String, StorageServerLoaderInfo>();
		String [] serverIdsForStorage = null;
		logger.info("Storage :: "+storage.getName()+" key "+storage.getKey());
		try {
			serverIdsForStorage = storage.getStorageServersIds();
		}catch (Exception e) {
			logger.info("Unable to get Storage ServerIds for Storage "+storage.getName() +" reason "+e);
			return null;
		}
		if(serverIdsForStorage == null || serverIdsForStorage.length == 0 ) {
			logger.info("Number of Storage ServerIds for Storage "+storage.getName() +" is 0");
			return null;
		}
		try {
		
			logger.info("Getting server for serverIds"+serverIdsForStorage.length);
		
		Stream.of(serverIdsForStorage).forEach(id -> {

			StorageServerLoaderInfo storageServerLoaderInfo = new StorageServerLoaderInfo();
			storageServerLoaderInfo.setServerId(id);
			storageServerLoaderInfo.setStorageId(storage.getStorageId());
			// The storage's type is a default, replaced by the server's own type once the server
			// is fetched.
			storageServerLoaderInfo.setStorageType(storage.getStorageType());
			
				try {
					logger.info("Server id "+id);
					StorageServer server = storage.getStorageServer(id);
					storageServerLoaderInfo.setServer(server);
					storageServerLoaderInfo.setStorageType(server.getStorageType());

				}catch (Exception e1) {
					storageServerLoaderInfo.setServerLoaderException(e1);
					logger.info("Failed to load storage server: " + storage.getName() + "id: " + id, e1);
				}
				// Every id gets an entry, loaded or not; a repeated id within one storage keeps
				// the later entry.
				storageServerLoaderInfoMap.put(id, storageServerLoaderInfo);
		});
		
		logger.info("resturing storageServerLoaderInfoMap "+storageServerLoaderInfoMap.size());
		
		return storageServerLoaderInfoMap;
		
		}catch (Exception e) {
			logger.info("Storage Server loader exception "+e);
		}	
		
		return storageServerLoaderInfoMap;

	}

	@Override
	public List<Storage> getAllRegisteredStoragesForJobByStorageType() {
		// Null until loading sets it; returns the same list reference the session gave.
		return this.registeredStoragesOfType;
	}
	
	@Override
	public StorageSession getJobStorageSession() {

		 return this.session;
	}
	
	@Override
	public Map<String, StorageServerLoaderInfo> getAllStorageServersForStorageIds(TaskContext taskContext,
			List<String> storageIds) {
		
		// Null or empty ids give an empty map.
		if(storageIds == null || storageIds.isEmpty() ) return Collections.emptyMap();

		this.serverMap.forEach((k,v) -> {
			 logger.info("StorageIds loaeded " +k+"serverMap ::::: "+v.getStorageId());
			});
		storageIds.stream().forEach(s -> logger.info("Loaded storage is :::: "+s));
		
		// For each non-null id, collects the servers whose info storage id equals it ignoring
		// case, then merges them. The merge has no duplicate rule, so ids "a" and "A" pick the
		// same servers and Collectors.toMap throws IllegalStateException.
		Map<String, StorageServerLoaderInfo> sserverMap =	storageIds.stream().filter(s -> s != null)
			.map(s -> this.serverMap.entrySet()
					.stream()
					.filter(e -> e.getKey() != null && e.getValue() != null )
					.filter(e -> s.equalsIgnoreCase(e.getValue().getStorageId()))
					.map (e -> e)
					.collect(Collectors.toMap(e -> e.getKey(), e-> e.getValue())))
			.flatMap(maps -> maps.entrySet().stream())
			.collect(Collectors.toMap(e -> e.getKey(),e -> e.getValue()));
		
		sserverMap.forEach((k,v) -> {
			 logger.info("StorageId included :: " + k+"::::: "+v.getStorageId());
			});
		return sserverMap;
		
	}

}
