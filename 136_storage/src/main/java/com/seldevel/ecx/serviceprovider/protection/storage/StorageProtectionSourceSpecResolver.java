/*
 * Resolves a storage protection policy's source selection into storage servers and volumes,
 * handling catalog association entries itself and leaving other selections to the base class.
 * initalize must run first: it stores the task context, reads the workflow id and job helper,
 * loads the source selection and fills in the session id. For association entries, each catalog
 * volume is grouped by provider node id in includedCatVolumes, and one catalog server per node is
 * recorded in catalogStorageMap. The volume lookups read those maps and fall back to the base
 * class when a server has none.
 */
package com.seldevel.ecx.serviceprovider.protection.storage;

import com.seldevel.ecx.resource.association.AssociationObjectWrapper;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSession;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogServer;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.PluginStorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.StorageCatalogVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.seldevel.ecx.serviceprovider.protection.storage.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.protection.storage.util.StorageUtils;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelperSWF;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionSourceSpecResolver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class StorageProtectionSourceSpecResolver extends ProtectionSourceSpecResolver {
	private final Map<String, PluginStorageCatalogServer> 	catalogStorageMap		= new HashMap<String, PluginStorageCatalogServer>();	
	
	private final Map<String, List<PluginStorageCatalogVolume>>	includedCatVolumes	= new HashMap<String, List<PluginStorageCatalogVolume>>();
	private final Map<String, List<PluginStorageCatalogVolume>>	excludedCatVolumes	= new HashMap<String, List<PluginStorageCatalogVolume>>();
	private ProtectionJobHelperSWF jobHelper;

	private TaskContext taskContext;
	private String swfID;
	List<Object> sourceSelection;
	
	@Autowired
	private StorageUtils utils ;
	
	private static final Logger	logger = LoggerFactory.getLogger(StorageProtectionSourceSpecResolver.class.getSimpleName());

	public StorageProtectionSourceSpecResolver(List<Object> spec, String sessionId,UserContext userContext) {
		super(spec, sessionId,userContext);
	}
	
	/**
	 * The order matters: swfID and jobHelper must be set before getSourceSelection, which reads
	 * both, and the session id cast only happens when the inherited platSessionId is still null.
	 */
	public void initalize(TaskContext taskContext){
		this.taskContext = taskContext;
		this.swfID = (String ) taskContext.getParameters().getParameter("storageworkflowid");
		this.jobHelper = (ProtectionJobHelperSWF) taskContext.getJobsessionContext().getProperty("JOB_HELPER");
		getSourceSelection();
		Object sessionIdObj = this.taskContext.getJobsessionContext().getProperty("userSessionId");
		this.platSessionId = this.platSessionId == null ? ((SessionIdentifier) sessionIdObj).getID():this.platSessionId;
		
	}
	/**
	 * Takes the fourth element of the URL path split on slashes and splits it on dots; for the
	 * path /api/x/pure.7/volume the split gives an empty first element, so index 3 is pure.7 and
	 * the result is [pure, 7]. A path with fewer parts throws ArrayIndexOutOfBoundsException.
	 */
	private String[] getStorageKey(String entry) throws MalformedURLException{
		
		String path = new URL(entry).getPath();
		String[] pathComps = path.split("/");
				
		return  pathComps[3].split("\\.");
	}
	
	@Override
	public List<PluginStorageCatalogServer> getStorageNodes(){
		
		// The check uses exact class equality on the first element only, so a subclass of
		// AssociationObjectWrapper goes down the base-class path; the selection must be non-empty,
		// which initalize ensures or else throws.
		if(sourceSelection.get(0).getClass().equals(AssociationObjectWrapper.class)){ 
			return getCatalogStorageNodes();
		}
		else{
			return super.getStorageNodes();
		}
		
	}
	public List<PluginStorageCatalogServer> getOldStorageNodes(){
		List<PluginStorageCatalogServer> storageNodes = super.getStorageNodes();
		
		for (Map.Entry<String, List<Object>> volumeEntry : includedVolumes.entrySet()) {
			List<Object> value = volumeEntry.getValue(); 
		}
		return storageNodes;
	}
	
	public List<PluginStorageCatalogServer> getCatalogStorageNodes() {
        // The map is filled lazily on the first call; if every volume failed and the map is still
        // empty, the next call tries again. The returned list is new on each call and follows
        // HashMap order, not source order.
        if (this.catalogStorageMap.isEmpty()) {
            processAssociatedStorageServers();
        }
        List<PluginStorageCatalogServer> nodes = new ArrayList<>();
        for (Map.Entry<String, PluginStorageCatalogServer> entry : this.catalogStorageMap.entrySet())
        {
            nodes.add(entry.getValue());
        }
        return nodes;
    }
	private List<PluginStorageCatalogServer> processAssociatedStorageServers() {
        processAssociatedStorageVolumes();

        List<PluginStorageCatalogServer> nodes = new ArrayList<>();
        for (Map.Entry<String, PluginStorageCatalogServer> entry : this.catalogStorageMap.entrySet())
        {
            nodes.add(entry.getValue());
        }
        return nodes;
    }
	
	private void processAssociatedStorageVolumes() {
        // Skips catalog processing when the base class has already filled its own included or
        // excluded volumes.
        if ((this.includedVolumes.size() > 0) || (this.excludedVolumes.size() > 0)) {
            return;
        }

        for (Object srcObj : this.sourceSelection)
        {
        	// Every entry is cast, so a selection that mixes AssociationObjectWrapper with other
        	// types fails here with ClassCastException.
        	AssociationObjectWrapper source = (AssociationObjectWrapper) srcObj;
            StorageCatalogVolume volume = (StorageCatalogVolume) source.getDtoObject();
            
            source.getOptions();

            String volumeId = volume.getPrimaryKey();

            boolean include = true;

            String storageType = volume.getStorageType();

            String providerNodeId = volume.getProviderNodeId();

            // The href only serves as the key for recording a failure in
            // failedToResolveSourceSelection; the loop then moves on to the next source.
            String href = "http://localhost:8082/api/" + storageType + "/" + providerNodeId + "/volume/" + volumeId;
            PluginStorageCatalogVolume volumeInfo = null;
            try
            {
                volumeInfo = getStorageVolumeInfo(volume);
            }
            catch (Exception e)
            {
                this.failedToResolveSourceSelection.put(href, e.getMessage());
                continue;
            }
            List<PluginStorageCatalogVolume> volumes;
            // include is always true here, so each volume is appended to includedCatVolumes under
            // its provider node id; for example, two volumes on node 1001 and one on node 1002
            // give {1001: [v1, v2], 1002: [v3]}.
            if (include) {
                volumes = this.includedCatVolumes.get(providerNodeId);
            }
            else {
                volumes = this.excludedCatVolumes.get(providerNodeId);
            }

            if (volumes == null) {
                volumes = new ArrayList<>();
            }

            volumes.add(volumeInfo);

            if (include)
            {
                this.includedCatVolumes.put(providerNodeId, volumes);
            }
            else
            {
                this.excludedCatVolumes.put(providerNodeId, volumes);
            }
        }
    }
	
	
	public PluginStorageCatalogVolume getStorageVolumeInfo(StorageCatalogVolume volume) {

       PluginStorageCatalogVolume storageVolume = null;
       try
       {
           String providerNodeId = volume.getProviderNodeId();
           String storageType = volume.getStorageType();
           // The first volume seen for a provider node creates that node's catalog server entry,
           // built from storageType plus a dot plus the node id, and later volumes reuse it. Any
           // exception is logged and null is returned.
           PluginStorageCatalogServer storageServer = catalogStorageMap.get(providerNodeId);
           if (storageServer == null)
           {
               storageServer = new PluginStorageCatalogServer(storageType + "." + providerNodeId, volume);
               this.catalogStorageMap.put(providerNodeId, storageServer);
           }
           storageVolume = new PluginStorageCatalogVolume(volume);
       }
       catch (Exception e)
       {
           logger.error("Failed to get the storage volume: (" + volume.getPrimaryKey() + " storageId " + volume.getProviderNodeId() + ") Reason=" + e.getMessage());
       }
       return storageVolume;
   }
	
	@Override
	public List<StorageVolume> getStorageVolumes(StorageServer storageServer) throws StorageConnectionException,
			StorageVolumeGetException, StorageVolumeNotFoundException {
		 
		List<StorageVolume> volumes = new ArrayList<StorageVolume>();
		// includedCatVolumes is keyed by provider node id, so catalog volumes are found only when
		// the server's storage id equals that node id; if none are found, resolution is left to
		// the base class.
		List<PluginStorageCatalogVolume> catVolumes = this.includedCatVolumes.get(storageServer.getStorageId());
		
		
		if ((catVolumes == null) || (catVolumes.isEmpty())) {
            return super.getStorageVolumes(storageServer);
        }

        for (PluginStorageCatalogVolume volume : catVolumes)
        {
            // Each catalog volume is fetched live from the server by its primary key; connection
            // or lookup exceptions from getVolume propagate to the caller.
            volumes.add(storageServer.getVolume(volume.getPrimaryKey(), null));
        }

        return volumes;
	}
	
	
	public List<PluginStorageCatalogVolume> getStorageVolumes(PluginStorageCatalogServer storageServer)
   {
       List<PluginStorageCatalogVolume> volumes = this.includedCatVolumes.get(storageServer.getStorageId());

       if ((volumes == null) || (volumes.isEmpty()))
       {
           // Falls back to the inherited includedVolumesNew through a raw cast; the result is null
           // when neither map has an entry for the server.
           volumes = (List) this.includedVolumesNew.get(storageServer.getStorageId());
       }
       return volumes;
   }
	
	public void fetchSourceSelection() {
        this.sourceSelection = this.jobHelper.getSourceSelection();

        if ((this.sourceSelection == null) || (this.sourceSelection.isEmpty()))
        {
        	// The workflow id is parsed as a long, so a missing or non-numeric storageworkflowid
        	// parameter throws NumberFormatException before the second lookup runs.
        	this.sourceSelection = utils.getSourceObjectAsList(Long.parseLong(swfID));
          
            if ((this.sourceSelection == null) || (this.sourceSelection.isEmpty()))
            {
                // Reached only when both the job helper and the workflow lookup return nothing;
                // the policy is then rejected as having no source.
                String message = LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_DEFN_BASIC, new Object[0]) +
                        " (no source specified)";
                throw new InvalidPolicyDefinitionException(message);
            }
        }
    }
	private List<Object> getSourceSelection() {
		
        // Fetches only when nothing is cached, so a selection loaded once is reused on later
        // calls.
        if ((this.sourceSelection == null) || (this.sourceSelection.isEmpty()))
        {
            fetchSourceSelection();
        }
        return this.sourceSelection;
    }
	

	
	public StorageServer getLiveStorageServer(PluginStorageCatalogServer node) {
        StorageServer storageServer = null;
        try
        {
            // The inherited storageMap caches live servers by storage id; on a miss, a session is
            // opened for the user context and the server is fetched and stored. If that fails, the
            // error is logged, null is returned and nothing is cached, so the next call tries
            // again.
            storageServer = (StorageServer) this.storageMap.get(node.getStorageId());

            if (storageServer == null)
            {
                StorageSession storageSession = this.storageSessionFactory.getStorageSession(this.userContext);
                storageServer = storageSession.getStorageServer(node.getStorageId(), null);
                this.storageMap.put(node.getStorageId(), storageServer);
            }
        }
        catch (Exception e)
        {
            logger.error("Failed to get the storage server: (" + node.getStorageId() + ") Reason=" + e.getMessage());
        }

        return storageServer;
    }
}
