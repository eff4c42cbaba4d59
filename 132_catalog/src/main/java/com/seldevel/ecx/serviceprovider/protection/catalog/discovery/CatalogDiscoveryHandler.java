/*
 * Builds the list of catalog sources to protect, pairing each name in catalogToProtect with the
 * ProtectionContext that handles it. Where a file system of the same name is reported, it also
 * records that file system's used and total size. performDiscovery rebuilds the name-to-handler
 * map, fetches file system stats through the REST helper, and only then creates the source
 * objects, handing each context the current task context.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog.discovery;

import com.seldevel.ecx.serviceprovider.protection.catalog.FileSystemStat;
import com.seldevel.ecx.serviceprovider.protection.catalog.FileSystemStats;
import com.seldevel.ecx.serviceprovider.protection.catalog.ProtectionContext;
import com.seldevel.ecx.serviceprovider.protection.catalog.RestApiUtils;
import com.seldevel.ecx.serviceprovider.protection.catalog.SourceCatalogObject;
import com.seldevel.ecx.serviceprovider.protection.catalog.protection.ConfigurationProtection;
import com.seldevel.ecx.serviceprovider.protection.catalog.protection.OrientProtection;
import com.seldevel.ecx.serviceprovider.protection.catalog.protection.SearchProtection;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dao.LogDAO;
import com.syncsort.dp.xsb.service.preference.PreferenceServiceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CatalogDiscoveryHandler {
	
	private static final Logger logger = LoggerFactory.getLogger(CatalogDiscoveryHandler.class);
	/**
	 * init looks names up by position, so reordering this array changes which handler each name
	 * gets.
	 */
	public static String[] catalogToProtect = {"Configuration", "Recovery", "Search", "Association", "Certificate", "AuxiliaryData"};
	
	@Autowired
	private RestApiUtils restApiUtils;
	
	@Autowired
	private OrientProtection orientProtection;
	
	@Autowired
	SearchProtection searchProtection;
	
	@Autowired
	private LogDAO logDAO;
	
	@Autowired
	private PreferenceServiceFactory preferenceServiceFactory;
	
	/**
	 * Maps Search and Association to the injected beans, and the other four names to
	 * ConfigurationProtection objects built with their own name.
	 */
	Map<String, ProtectionContext> protectionTask = new HashMap<>();
	
	private void init(){
		protectionTask.put(catalogToProtect[0],new ConfigurationProtection(catalogToProtect[0],logDAO,preferenceServiceFactory));
		protectionTask.put(catalogToProtect[1],new ConfigurationProtection(catalogToProtect[1],logDAO,preferenceServiceFactory));
		protectionTask.put(catalogToProtect[2], searchProtection);
		protectionTask.put(catalogToProtect[3], orientProtection);
		protectionTask.put(catalogToProtect[4],new ConfigurationProtection(catalogToProtect[4],logDAO,preferenceServiceFactory));
		protectionTask.put(catalogToProtect[5],new ConfigurationProtection(catalogToProtect[5],logDAO,preferenceServiceFactory));
	}
	
	/**
	 * Adds a source catalog object for each catalog to protect, with its file system usage where known.
	 * 
	 * @param sourceObjects
	 */
	public void performDiscovery(List<SourceCatalogObject> sourceObjects, TaskContext taskContext){
		// Runs on every call, replacing the four ConfigurationProtection entries with new objects
		// while reusing the two injected beans.
		init();
		try{
			  FileSystemStats stats = restApiUtils.getFileSystemStats();
			  Map<String, FileSystemStat> statInfoHash = new HashMap<>();
			  // Indexed by name so each catalog finds its file system in one lookup; if two file
			  // systems share a name, the later one wins.
			  for(FileSystemStat stat:stats.getFilesystems()){
				  logger.info("File System Info :"+stat.getName()+":::"+stat.getUsedSize());
				  statInfoHash.put(stat.getName(), stat);
			  }
			  for(String st:catalogToProtect){
				  SourceCatalogObject src = new SourceCatalogObject();
				  src.setName(st);
				  src.setContext(protectionTask.get(st));
				  // Catalogs with no matching file system get no size or max size set here.
				  if(statInfoHash.containsKey(st)){
					  src.setSize(statInfoHash.get(st).getUsedSize());
					  src.setMaxSize(statInfoHash.get(st).getTotalSize());
				  }
				  // For Search and Association this sets the task context on the injected beans
				  // themselves.
				  src.getContext().setTaskContext(taskContext);
				  sourceObjects.add(src);
			  }
		  }catch(Exception e){
			  // Any failure ends discovery after being logged at info level. If the stats call
			  // fails, no objects are added; if a later step fails, objects added before it stay
			  // in sourceObjects.
			  logger.info("",e);
		  }
	}
}
