/*
 * Maps storage-protection chunk type names to the executors that run them. Spring injects the
 * common factory, the provider property and the application context, and init may then replace the
 * provider with a stored preference. acceptType and getChunkExecutor test the same six names
 * ignoring case. Five executors are fetched from the context by bean name on each call; the
 * pre/post-snapshot one comes from the common factory.
 */
package com.seldevel.ecx.serviceprovider.protection.storage;

import com.syncsort.dp.xsb.job.executor.ChunkExecutor;
import com.syncsort.dp.xsb.job.executor.ChunkExecutorInstanceFactory;
import com.syncsort.dp.xsb.service.preference.PreferenceService;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;
import com.syncsort.dp.xsb.serviceprovider.protection.common.ProtectionCommonFactory;

import javax.annotation.PostConstruct;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class ProtectionChunkExecutorInstanceFactory implements ChunkExecutorInstanceFactory, ApplicationContextAware {


	@Autowired
	private ProtectionCommonFactory protectionCommonFactory;
	
	/**
	 * Starts as the configured property value; init overwrites it whenever the preference store
	 * returns a non-null value.
	 */
	@Autowired
	@Value("${protection.protectionprovider}")
	private String protectionProvider;
	
	private ApplicationContext appContext;
	
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	
	public void setPreferenceServiceFactory(PreferenceServiceFactory preferenceServiceFactory) {
		this.preferenceServiceFactory = preferenceServiceFactory;
	}
	
	@PostConstruct
	private void init(){
		// Any failure while reading the preference is swallowed, so bean creation still succeeds
		// and the property value is kept.
		try{
			PreferenceService prefService = this.preferenceServiceFactory.getService();
			String currentProtectionProvider = (String) prefService.getValue("pref.protection.protectionprovider");
			if(currentProtectionProvider != null){
				protectionProvider = currentProtectionProvider;
			}
		}catch(Exception e){
			//Ignore
		}
	}
	
	@Override
	public ChunkExecutor getChunkExecutor(String chunkType) {
		
		ChunkExecutor  chunkExecutor = null;
		
		// Matching ignores case, so "storage_snapshot_chunk" selects the
		// storageSnapshotChunkExecutor bean; a null chunkType throws NullPointerException here.
		if(chunkType.equalsIgnoreCase("STORAGE_RESOLVE_CHUNK")){
			chunkExecutor = appContext.getBean("storageResolveChunkExecutor",ChunkExecutor.class);
		}else if(chunkType.equalsIgnoreCase("PRE_AND_POST_SNAP_CHUNK")){
			chunkExecutor = protectionCommonFactory.getPreAndPostSnapChunkExecutor();
		}else if(chunkType.equalsIgnoreCase("STORAGE_SNAPSHOT_CHUNK")){
			chunkExecutor = getSnapshotChunkExecutor();	
		}else if(chunkType.equalsIgnoreCase("STORAGE_REPLICATION_CHUNK")){
			chunkExecutor = getReplicationChunkExecutor();	
		}else if(chunkType.equalsIgnoreCase("STORAGE_REPLICATION_CHUNK_CG")){
			chunkExecutor = getReplicationChunkExecutorCG();		
		}else if(chunkType.equalsIgnoreCase("STORAGE_MAINTENANCE_CHUNK")){
			chunkExecutor = getMaintenanceChunkExecutor();
		}
		// Stays null for any name outside the six handled above.
		return chunkExecutor;
	}

	private ChunkExecutor getReplicationChunkExecutor() {
		// getBean with a required type throws a BeansException if no bean has this name or it is
		// not a ChunkExecutor.
		return appContext.getBean("storageReplicationChunkExecutor",ChunkExecutor.class);
	}

	private ChunkExecutor getReplicationChunkExecutorCG() {
		return appContext.getBean("storageReplicationChunkExecutorCG",ChunkExecutor.class);
	}
	private ChunkExecutor getSnapshotChunkExecutor() {
		return appContext.getBean("storageSnapshotChunkExecutor",ChunkExecutor.class);
	}
	private ChunkExecutor getMaintenanceChunkExecutor() {
		return appContext.getBean("storageMaintenanceChunkExecutor",ChunkExecutor.class);
	}

	@Override
	public boolean acceptType(String chunkType) {
		// This list must stay in step with the branches in getChunkExecutor, or an accepted type
		// would yield a null executor.
		return chunkType.equalsIgnoreCase("STORAGE_RESOLVE_CHUNK") ||
			   chunkType.equalsIgnoreCase("PRE_AND_POST_SNAP_CHUNK") ||
			   chunkType.equalsIgnoreCase("STORAGE_SNAPSHOT_CHUNK") || 
			   chunkType.equalsIgnoreCase("STORAGE_REPLICATION_CHUNK") ||
			   chunkType.equalsIgnoreCase("STORAGE_REPLICATION_CHUNK_CG") ||
			   chunkType.equalsIgnoreCase("STORAGE_MAINTENANCE_CHUNK"); 			
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		// getChunkExecutor depends on this context being set before it is called.
		this.appContext = applicationContext; 
	}	

}
