/*
 * Spring component that associates storage profiles and options with application resources such as
 * database instances and databases, under the fixed type "application". The constructor builds the
 * catalog manager, and init then creates the association repository and loads default options from
 * JSON properties, so init must have run before the other methods. The association calls look up
 * each resource's catalog object by primary key, attach it as the resource's DTO, delegate to the
 * repository and disconnect the catalog manager. For the sql subtype, a second pass derives the
 * logBackupSLA option from each resource's included profiles and cascades from instances to their
 * child databases.
 */
package com.seldevel.ecx.serviceprovider.common.application;

import com.seldevel.ecx.resource.association.Associable;
import com.seldevel.ecx.resource.association.AssociationCatalogManager;
import com.seldevel.ecx.resource.association.ResourceAssociationRepository;
import com.seldevel.ecx.resource.association.ResourceAssociationRepositoryFactory;
import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.resource.association.name.NameRepository;
import com.seldevel.ecx.resource.association.name.catalog.CatalogNameRepository;
import com.seldevel.ecx.resource.association.name.catalog.NameDtoCatalogProvider;
import com.seldevel.ecx.resource.association.option.AssociableOptions;
import com.seldevel.ecx.resource.association.option.AssociableOptionsFactory;
import com.seldevel.ecx.resource.association.option.AssociatedOptions;
import com.seldevel.ecx.resource.association.option.DefaultOptionsManager;
import com.seldevel.ecx.resource.association.profile.AssociatedProfile;
import com.seldevel.ecx.resource.association.profile.resource.AssociableProfile;
import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.resource.AssociableResource;
import com.seldevel.ecx.serviceprovider.helper.application.type.ApplicationObjectDTO;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.catalog.catalogprovider.BaseCatalogProvider;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ApiFilterUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stores storage profiles for given resource
 *
 */
@Component
public class ApplicationResourceAssociationImpl implements ApplicationResourceAssociation {
    private static final Logger logger = LoggerFactory.getLogger(ApplicationResourceAssociationImpl.class);

    @Autowired
    private ResourceAssociationRepositoryFactory resourceAssociationRepositoryFactory;
    

    /**
     * Raw JSON text of the options shared by all application types; init parses it into a map, so
     * it must hold a JSON object.
     */
    @Autowired
    @Value("${application.common.options}")
    private String commonOptionsStr;
    
    /**
     * This and the oracle, db2 and exchange strings below are parsed the same way and registered
     * under those lowercase resource type names.
     */
    @Autowired
    @Value("${application.sql.options}")
    private String sqlOptionsStr;
    
    @Autowired
    @Value("${application.oracle.options}")
    private String oracleOptionsStr;
    
    @Autowired
    @Value("${application.db2.options}")
    private String db2OptionsStr;
    
    @Autowired
    @Value("${application.exchange.options}")
    private String exchangeOptionsStr;
    
    /**
     * Filled by the constructor with the same five type-code pairs that
     * ApplicationSupportedObjectManager holds.
     */
    private Map<String, String> typeToSupportedObject;
    /**
     * Type key passed to both the catalog manager and the repository factory.
     */
    private final String type = "application";
    /**
     * Filled in init and read by findOptions as the base for each subtype's options.
     */
    private final DefaultOptionsManager defaultOptionsManager = new DefaultOptionsManager();
    private final AssociationCatalogManager catalogManager;

    /**
     * Assigned only in init; nearly every method here delegates to it, so it stays null if
     * repository creation fails.
     */
    private ResourceAssociationRepository repository;

   
    @Autowired
    public ApplicationResourceAssociationImpl(CatalogFactory catalogFactory) {
        // The catalog manager is built here, before init, because init's createNameRepository call
        // reads it.
        this.catalogManager = new AssociationCatalogManager(type, catalogFactory);
        initTypeToSupObjMap();
    }
    
    /**
     * Runs after injection. All five strings are parsed before any default is registered, so a
     * single malformed property leaves this method with no defaults registered at all; any
     * exception is logged at info level and startup continues.
     */
    @PostConstruct
    public void init() throws IOException{
    	try {
    		repository = resourceAssociationRepositoryFactory.createRepository(type, createNameRepository()); 
    		System.out.println("Initalizing default application options");
    		ObjectMapper om = new ObjectMapper();
    	
    		Map<String,Object> sqlOptions= om.readValue(sqlOptionsStr,new TypeReference<Map<String, Object>>(){});
    		Map<String,Object> oracleOptions= om.readValue(oracleOptionsStr,new TypeReference<Map<String, Object>>(){});
    		Map<String,Object> db2Options= om.readValue(db2OptionsStr,new TypeReference<Map<String, Object>>(){});
    		Map<String,Object> exchangeOptions= om.readValue(exchangeOptionsStr,new TypeReference<Map<String, Object>>(){});
    		Map<String,Object> commonOptions= om.readValue(commonOptionsStr,new TypeReference<Map<String, Object>>(){});
    	
    		// The common options are set as the base, then each per-type map is added under a
    		// fixed lowercase key.
    		defaultOptionsManager.setDefaultOptions(commonOptions);
    		defaultOptionsManager.addOptionsByResourceType("sql", sqlOptions);
    		defaultOptionsManager.addOptionsByResourceType("oracle", oracleOptions);
    		defaultOptionsManager.addOptionsByResourceType("db2", db2Options);
    		defaultOptionsManager.addOptionsByResourceType("exchange", exchangeOptions);
    	} catch (Exception e) {
    		logger.info("Exception occured while init "+ e);
    	}
    }
    
    /**
     * Builds the catalog-backed name repository from the catalog manager and an application type
     * mapper; init passes it to the repository factory.
     */
    @Override
    public NameRepository createNameRepository() {
        NameDtoCatalogProvider nameProvider = NameDtoCatalogProvider.from(catalogManager);
        return new CatalogNameRepository(nameProvider, new ApplicationSupportedObjectMapper(catalogManager));
    }
    
    
    /**
     * subType must be non-null, because after the repository call it is compared ignoring case
     * with "sql" to decide whether the option pass runs.
     */
    public void associateStorageProfile(List<AssociableResource> resourceList, List<AssociableProfile> storageProfileList, String subType) {    	
    	Map<AssociableResource, Set<String>> resourceMap = new HashMap<AssociableResource, Set<String>>();
    	BaseCatalogProvider catalogprovider = (BaseCatalogProvider)catalogManager.getCatalogProvider();
    	ApplicationSupportedObjectMapper supportedObjectMapper = new ApplicationSupportedObjectMapper(catalogManager);    	
    	for(AssociableResource resource : resourceList) {
            String metadataPath = resource.getMetadataPath();
            String resourceType = ResourceAssociationUtil.getResourceType(metadataPath);
            Set<String> relPaths = new HashSet<String>();
            
            // The filter matches the catalog object whose pk equals the primary key taken from the
            // metadata path.
            String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", ResourceAssociationUtil.getResourcePk(metadataPath)));
    		// The resource type from the path must be one of the mapper's type codes in exact
    		// case, such as "DBINST" or "DB".
    		List<ApplicationObjectDTO> appObjects = catalogprovider.query(supportedObjectMapper.from(resourceType), jsonFilterData, null, 0, 0, null);
	        	if(!appObjects.isEmpty()) {
	        		// Only the first match becomes the DTO; with no match the resource keeps
	        		// whatever DTO it already had.
	        		ApplicationObjectDTO objectDTO = appObjects.get(0);
	        		resource.setDto(objectDTO);
	        	}
	        	resourceMap.put(resource, relPaths);
	    }
    	
	    // Receives the whole input list, including resources for which the catalog returned no
	    // object.
	    repository.associateStorageProfile(resourceList, storageProfileList, subType);
        catalogManager.disconnect();
        
    	// Associate the log backup SLA options.
    	if(subType.equalsIgnoreCase("sql")) {
    		associateOptions(resourceList);
    	}
    }
    
    
    /**
     * Recomputes logBackupSLA for each resource in turn, and for an instance also for each of its
     * databases found in the catalog, then disconnects once at the end.
     */
    private void associateOptions(List<AssociableResource> resourceList) { 	
    	BaseCatalogProvider catalogprovider = (BaseCatalogProvider)catalogManager.getCatalogProvider();
    	ApplicationSupportedObjectMapper supportedObjectMapper = new ApplicationSupportedObjectMapper(catalogManager);    	
    	for(AssociableResource resource : resourceList) {
    		associateOptions(resource);
    		
            String metadataPath = resource.getMetadataPath();
            
    		String resourceType = ResourceAssociationUtil.getResourceType(metadataPath);
    		// The comparison ignores case here, while the mapper lookups need exact codes such as
    		// "DB".
    		if(resourceType.equalsIgnoreCase("dbinst")) {
    			List<AssociableResource> resourceListDb = new ArrayList<AssociableResource>();
                // Selects the databases whose parentPk equals the parent primary key taken from
                // the instance's metadata path.
                String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("parentPk", "=", ResourceAssociationUtil.getParentPk(metadataPath)));
        		List<ApplicationObjectDTO> appObjects = catalogprovider.query(supportedObjectMapper.from("DB"), jsonFilterData, null, 0, 0, null);
    	        	if(!appObjects.isEmpty()) {                   
    	                for(ApplicationObjectDTO objectDTO : appObjects) {
    	                    AssociableResource resourceDb = new AssociableResource();
    	                    resourceDb.setDto(objectDTO); 
    	                    // These resources are built here rather than passed in, so their
    	                    // metadata path is copied from the catalog DTO.
    	                    resourceDb.setMetadataPath(objectDTO.getMetadataPath());
    	                    resourceListDb.add(resourceDb);    	        		
    	                }
    		    	}
    	        	
	                for(AssociableResource resourceDb : resourceListDb) {
	            		associateOptions(resourceDb);
	                }
    	        	
    		}
    		
    	}
    	
        catalogManager.disconnect();
    	
    }
    
    /**
     * Compares the profiles included for the path with the stored logBackupSLA and writes the
     * option only when it would change.
     */
    private void associateOptions(AssociableResource resource) {    	
    	List<Long> storageProfileId = getIncludedStorageProfileIds(resource.getMetadataPath());
    	
    	Long logBackupSLAId = repository.getLogBackupSLA(resource.getMetadataPath());
    	
    	// For example, with no included profiles and a stored SLA of 7, the option is rewritten
    	// with a null profile id.
    	if(storageProfileId.isEmpty() && logBackupSLAId != null) {
    		associateOptionsWithLogbackupPolicy(resource, null);
    	} else if(!storageProfileId.isEmpty()) {
    		// Keeps the included ids that the repository marks as log backup SLAs, in list order;
    		// for example, included [5, 9] where only 9 qualifies gives profileId 9.
    		List<Long> profileIds = storageProfileId.stream().filter(p-> repository.isLogBackupSLA(p)).collect((Collectors.toList()));
    		Long profileId = null;
    		if(profileIds != null && !profileIds.isEmpty()) {
    			profileId = profileIds.get(0);
    		}
    		// Objects.equals treats two nulls as equal. With profileId 9, a stored 5 is replaced
    		// while a stored 9 is left alone; if no included id qualifies and a value is stored,
    		// null is written.
    		if(!Objects.equals(profileId, logBackupSLAId)) {
    			associateOptionsWithLogbackupPolicy(resource, profileId);
    		}
    		
    	} else {
    		// Reached only when no profiles are included and no logBackupSLA is stored, so nothing
    		// is written.
    		logger.info("Skipping.... Log Backup SLA already exists for resource:" + resource.getMetadataPath());
    	}
    }
    
    /**
     * Stores a one-entry option map whose logBackupSLA value may be null.
     */
    private void associateOptionsWithLogbackupPolicy(AssociableResource resource, Long profileId) {
    	Map<String,Object> options = new HashMap<String,Object>();
    	options.put("logBackupSLA", profileId);
    	repository.associateOptions(resource, AssociableOptionsFactory.from(options));
    }

    
    /**
     * Unlike associateStorageProfile, catalog lookup failures are caught and logged for each
     * resource, so the rest still get their DTOs; the finally block disconnects even when the
     * repository call throws.
     */
    public void associateOptions(List<AssociableResource> resourceList, AssociableOptions options, String resourceSubType) {    	
    	BaseCatalogProvider catalogprovider = (BaseCatalogProvider)catalogManager.getCatalogProvider();
    	ApplicationSupportedObjectMapper supportedObjectMapper = new ApplicationSupportedObjectMapper(catalogManager);    	
    	for(AssociableResource resource : resourceList) {
            String metadataPath = resource.getMetadataPath();
            String resourceType = ResourceAssociationUtil.getResourceType(metadataPath);
            
            String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", ResourceAssociationUtil.getResourcePk(metadataPath)));
	 		try {
	    		List<ApplicationObjectDTO> appObjects = catalogprovider.query(supportedObjectMapper.from(resourceType), jsonFilterData, null, 0, 0, null);
	        	if(!appObjects.isEmpty()) {
	        		ApplicationObjectDTO objectDTO = appObjects.get(0);
	        		resource.setDto(objectDTO);                        		
	        	}
	        } catch(Exception e) {
				logger.error("Failed to get hypervisor object", e);
			}
	    }
        
	    // Set the database specific options for the resource.
        try {
            repository.associateOptions(resourceList, options);
        } finally {
            catalogManager.disconnect();
        }
    }

    /**
     * Starts from the defaults for the subtype and applies over them the options the repository
     * holds for the path, passing null as the second lookup argument.
     */
    public AssociatedOptions findOptions(String metadataPath, String resourceSubType) {
        AssociatedOptions options = defaultOptionsManager.defaultOptionsFor(resourceSubType);
        options.overwriteWith(repository.getAssociatedOptions(metadataPath, null));
        return options;
    }
    
    private void initTypeToSupObjMap() {
        typeToSupportedObject = new HashMap<String, String>();        
        typeToSupportedObject.put("DBINST", "instance");
        typeToSupportedObject.put("DBGROUP", "databasegroup");
        typeToSupportedObject.put("DB", "database");
        typeToSupportedObject.put("DBFLDR", "databasefolder");
        typeToSupportedObject.put("DBLABEL", "databaselabel");
    }

    @Override
    public DTOCatalogProvider getCatalogProvider() {
        return catalogManager.getCatalogProvider();
    }
    
    public AssociatedOptions getParentOptions(String metadataPath, URL serverUrl) {
    	return repository.getParentOptions(metadataPath, serverUrl);
    }

    /**
     * Updates the storage profile associations with the latest info of the given targets.
     */
    public void updateStorageProfileAssociations(Collection<Associable> targets) {
        // Each target is passed to the repository on its own, in the collection's iteration order.
        for (Associable target : targets) {
            repository.latestInfoToStorageProfileAssociation(target);
        }
    }

    public void updateOptionsAssociations(Collection<Associable> targets) {
        for (Associable target : targets) {
            repository.latestInfoToOptionsAssociation(target);
        }
    }

    public List<Long> getIncludedStorageProfileIds(String metadataPath) {
        return repository.getIncludedStorageProfileIds(metadataPath);
    }    
    
    public List<Long> getIncludedStorageProfileIds(String metadataPath, Set<String> relatedPaths) {
        return repository.getIncludedStorageProfileIds(metadataPath, relatedPaths);
    }

    public List<String> getStorageProfileNames(List<Long> associatedPolicies) {
        return repository.getStorageProfileNames(associatedPolicies);
    }

    public void removeAssociatedResourceForProviderId(String providerNodeId) {
        repository.removeAssociatedResourceForProviderId(providerNodeId);
    }

    /**
     * Hands a prebuilt map from resource to related paths straight to the repository, with no
     * catalog lookup, disconnect or option pass.
     */
    public void associateStorageProfile(List<AssociableProfile> storageProfileList, String subType,
            Map<AssociableResource, Set<String>> resourceMap) {
        repository.associateStorageProfile(resourceMap, storageProfileList, subType);
    }

    @Override
    public void removeAssociatedResourceForProviderIds(List<String> providerNodeIds) {
        repository.removeAssociatedResourceForProviderIds(providerNodeIds);
    }

    public List<AssociatedProfile> getAssociatedResourcesForProfile(Long storageProfileId, String subType) {
        return repository.getAssociatedResourcesForProfile(storageProfileId, subType);
    }
    
    public List<AssociatedProfile> getAssociatedResourcesForProfile(Long storageProfileId, String subType, String resourceType) {
        return repository.getAssociatedResourcesForProfile(storageProfileId, subType, resourceType);
    }

    public void removeAssociatedResourcesByPk(List<String> pks) {
        repository.removeAssociatedResourcesByPk(pks);
    }

    public void removeAssociatedResourcesByMetadataPath(List<String> metadataPaths) {
        repository.removeAssociatedResourcesByMetadataPath(metadataPaths);

    }

    public List<AssociatedProfile> findStorageProfileAssociations(Query<? super AssociatedProfile> query) {
        return repository.findStorageProfileAssociations(query);
    }

    public Optional<Long> findStorageProfileIdByName(String name) {
        return repository.findStorageProfileIdByName(name);
    }
 
    public Set<Long> findStorageProfilesAssociatedWithChildren(String metadataPath) {
        return repository.findStorageProfilesAssociatedWithChildren(metadataPath);
    }

    /**
     * Union of the directly included ids and the ids on child resources; for example, direct [3,
     * 4] and children {4, 8} give {3, 4, 8}.
     */
    public Set<Long> findAssociatedStorageProfilesOrStorageProfilesAssociatedWithChildren(String metadataPath) {

        List<Long> includedProfileIds = getIncludedStorageProfileIds(metadataPath);
        Set<Long> includedChildProfileIds = findStorageProfilesAssociatedWithChildren(metadataPath);

        Set<Long> ids = new HashSet<Long>(includedProfileIds);
        ids.addAll(includedChildProfileIds);
        return ids;
    }
    
    public Set<Long> findAssociatedStorageProfilesOrStorageProfilesAssociatedWithChildren(String metadataPath, Set<String> relatedPaths) {    	
    	// Only the direct lookup uses relatedPaths; the child lookup still goes by metadataPath
    	// alone.
    	List<Long> includedProfileIds = getIncludedStorageProfileIds(metadataPath, relatedPaths);
        Set<Long> includedChildProfileIds = findStorageProfilesAssociatedWithChildren(metadataPath);
        Set<Long> ids = new HashSet<Long>(includedProfileIds);
        ids.addAll(includedChildProfileIds);
        return ids;
    }
    
    
    public Optional<AssociatedProfile> findAssociatedProfileByPk(String pk) {
        return repository.findAssociatedProfileByPk(pk);
    }

    public void saveAssociatedProfile(AssociatedProfile profile) {
        repository.saveAssociatedProfile(profile);    	
    }

	public Long getLogBackupSLA(String metadataPath) {
		return repository.getLogBackupSLA(metadataPath);
	}

    public void updateOptionsAssociationsForProfileId(Long storageProfileId) {
		List<AssociableResource> resourceList = new ArrayList<AssociableResource>();
    	BaseCatalogProvider catalogprovider = (BaseCatalogProvider)catalogManager.getCatalogProvider();
    	ApplicationSupportedObjectMapper supportedObjectMapper = new ApplicationSupportedObjectMapper(catalogManager);    	
    	
		// Fetches every association for the profile, then narrows to sql-subtype resources whose
		// included ids contain it.
		List<AssociatedProfile> associatedProfiles = repository.getAssociatedResourcesForProfile(storageProfileId);
		List<String> metadataPaths = associatedProfiles.stream().filter(p-> p.getIncludedProfileIds().contains(storageProfileId) && 
				"sql".equalsIgnoreCase(p.getSubType())).map(p-> p.getMetadataPath()).collect(Collectors.toList());
    	for(String metadataPath : metadataPaths) {
    		String resourceType = ResourceAssociationUtil.getResourceType(metadataPath);
    		String jsonFilterData = ApiFilterUtils.getFilterString(ApiFilterUtils.getFilterSpec("pk", "=", ResourceAssociationUtil.getResourcePk(metadataPath)));
    		// Unlike associateStorageProfile, every catalog match becomes a resource, not just the
    		// first.
    		List<ApplicationObjectDTO> appObjects = catalogprovider.query(supportedObjectMapper.from(resourceType), jsonFilterData, null, 0, 0, null);
    		if(!appObjects.isEmpty()) {                   
	            for(ApplicationObjectDTO objectDTO : appObjects) {
	                AssociableResource resourceDb = new AssociableResource();
	                resourceDb.setDto(objectDTO); 
	                resourceDb.setMetadataPath(objectDTO.getMetadataPath());
	                resourceList.add(resourceDb);    	        		
	            }
	    	}
    	 }   	
    	 // With no resources left, the option step is skipped and the catalog is disconnected here.
    	 if(!resourceList.isEmpty()) {
    		 // associateOptions disconnects the catalog manager itself, so this branch needs no
    		 // separate disconnect.
    		 associateOptions(resourceList);
    	 } else {
    		 catalogManager.disconnect();
    	 }
	}
}
