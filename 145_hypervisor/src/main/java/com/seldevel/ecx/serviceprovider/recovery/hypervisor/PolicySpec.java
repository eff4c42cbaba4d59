/*
 * Turns the spec part of a recovery policy into a tree of Jackson-bound objects and checks it
 * before a job relies on it. parse converts the spec object of a policy DTO into a PolicySpec with
 * an ObjectMapper and then runs verify. verify walks the sources, the single subpolicy, its option
 * and its destination maps, logs the chosen options as it goes, and throws
 * InvalidPolicyDefinitionException at the first broken rule. The nested map classes collect
 * arbitrary JSON keys through JsonAnySetter, skip a key named metadata and reject a name already
 * seen. A second constructor builds a spec directly from version URLs, a target, a folder path and
 * a VM id map, and does not call verify.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes;
import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes.Copy;
import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes.Source;
import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes.SubPolicySource;
import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes.Version;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.PolicySpec.Subpolicy.Destination;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.PolicySpec.Subpolicy.Option;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.messages.LogMessages;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.LogUtil.LogType;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the .spec of a Endeavor policy for a recover 
 * of a VM as well as additional metadata/helper fields. 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class PolicySpec {

	/**
	 * Shared by the static checks and by the nested map classes, which log duplicate-mapping
	 * messages through it at info level.
	 */
	private static final Logger logger = LoggerFactory.getLogger(PolicySpec.class);

	/**
	 * Resource type names, always compared case-insensitively. verify accepts nine of them as
	 * source types (vm, vmgroup, datastore, vdisk, folder, volume, lun, filesystem, attachment)
	 * and three as destination target types (host, cluster, datacenter).
	 */
	public static final String 		TYPE_VCENTER 			= "vcenter";
	public static final String 		TYPE_ESXHOST 			= "host";
	public static final String 		TYPE_ESXCLUSTER 		= "cluster";
	public static final String 		TYPE_VM 				= "vm";
	public static final String 		TYPE_VAPP 				= "vmgroup";
	public static final String 		TYPE_VDISK 				= "vdisk";
	public static final String 		TYPE_VOLUME 			= "volume";
	public static final String 		TYPE_LUN 				= "lun";
	public static final String 		TYPE_FILESYSTEM 		= "filesystem";
	public static final String 		TYPE_DATASTORE 			= "datastore";
	public static final String 		TYPE_FOLDER 			= "folder";
	public static final String 		TYPE_RESOURCEPOOL 		= "resourcepool";
	public static final String 		TYPE_VIRTUALNETWORK 	= "virtualnetwork";
	public static final String 		TYPE_RECOVERYPOINT 		= "recoveryPoint";
	public static final String 		TYPE_DATACENTER 		= "datacenter";
	public static final String 		TYPE_ATTACHMENT 		= "attachment";
	

	/**
	 * Copy kinds. verify accepts only primary, vault and mirror as a version copy's
	 * latestcopyPriority; TYPE_CLOUD is not among the values it checks.
	 */
	public static final String 		TYPE_PRIMARY 			= "primary";
	public static final String 		TYPE_VAULT 				= "vault";
	public static final String 		TYPE_MIRROR 			= "mirror";
	public static final String 		TYPE_CLOUD 				= "cloud"; 

	/**
	 * VIEW_STORAGE_DATASTORE and VIEW_STORAGE_VM hold the same string, so a view value that
	 * matches one also matches the other.
	 */
	public static final String 		VIEW_STORAGE_DATASTORE 	= "vspherestorageview";
	public static final String 		VIEW_STORAGE_VM 		= "vspherestorageview";
	public static final String	 	VIEW_VMS 				= "vspherevmview";

	/**
	 * Key that every JsonAnySetter in the destination map classes skips, compared
	 * case-insensitively, so "metadata" or "METADATA" never becomes a mapping entry.
	 */
	public static final String 		METADATA 				= "metadata";

	private String 					view;
	/**
	 * verify rejects the spec when this list is null or empty.
	 */
	private List<Source> 			source;
	/**
	 * verify requires exactly one element; the PolicySpec constructor also builds a one-element
	 * list.
	 */
	private List<Subpolicy>			subpolicy;
	// Policy level metadata
	private Map<String,Object>		metadata;
	
	public Map<String,Object> getMetadata() {
		return metadata;
	}

	public void setMetadata(Map<String,Object> metadata) {
		this.metadata = metadata;
	}

	/**
	 * Takes the policy snapshot held by the job session and delegates to the DTO overload, so both
	 * entry points share the same conversion and checks.
	 */
	public static PolicySpec parse(JobsessionContext jc) throws InvalidPolicyDefinitionException {
		return PolicySpec.parse(jc.getPolicySnapshot()); 
	}

	/**
	 * Conversion and checking are two stages. Conversion errors surface from convertValue as
	 * IllegalArgumentException; this includes a duplicate name rejected by one of the map
	 * any-setters. Every such error becomes InvalidPolicyDefinitionException. On success the
	 * caller receives a spec that passed verify.
	 */
	public static PolicySpec parse(EndeavourPolicyDTO ep) throws InvalidPolicyDefinitionException {

		// The detail is written to the job log, and the thrown exception carries this string.
		String errMsg = "";				// Used for exception messages. 
		PolicySpec policy=null;			// Will contain our PolicySpec to return. 

		LogUtil.jobLogDebug(logger, LogMessages.INFO_POLICY_PARSE);
		try {
			ObjectMapper mapper = new ObjectMapper(); 				
			// JsonIgnoreProperties(ignoreUnknown) on every bound class lets extra keys pass. If
			// getSpec returns null, Jackson returns null here, and verify then fails with a
			// NullPointerException, which the second catch turns into an
			// InvalidPolicyDefinitionException.
			policy = mapper.convertValue(ep.getSpec(),PolicySpec.class);
		}
		catch (IllegalArgumentException e) {
			LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_DEFN,e.getMessage());
			throw new InvalidPolicyDefinitionException(errMsg);
		}
		
		// Now verify the Policy Spec.
		try {
			// verify declares no checked exception, so InvalidPolicyDefinitionException is
			// unchecked and is rethrown unchanged below to keep its specific message.
			verify(policy);
		} catch (InvalidPolicyDefinitionException e) {
			throw e;
		} catch (Exception e) {
			// Reached by any other runtime error during checking. An example is a
			// NullPointerException from a null element in the source list, which ends up here as a
			// generic verification failure.
			LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_VERIFICATION_FAILED);
			throw new InvalidPolicyDefinitionException(errMsg);
		}
		
		return policy; 

	}

	/**
	 * Runs the checks in a fixed order: sources, subpolicy count, subpolicy type, option and mode,
	 * destination target, then the type-specific destination mappings. The first failure logs an
	 * error and throws, so later checks never run on a bad spec. Passing returns normally, having
	 * logged the effective options at detail level and the mapping counts at debug level.
	 */
	public static void verify(PolicySpec policy) {

		LogUtil.jobLogDebug(logger,LogMessages.INFO_POLICY_VERIFY);

		// Check sources. Must have at least one mount points defined.
		List<Source> sources = policy.getSource();
		// A spec with no sources has nothing to recover, so this check runs before anything else.
		if (sources == null || sources.isEmpty()) {
			LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCES);
			throw new InvalidPolicyDefinitionException(
					LogUtil.getMessage(null, 
							LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCES));
		}

		// Verify each source 
		for (Source source : sources) {
			
			// Must be a valid HREF	
			if (!verifyString(source.getHref())) { 
				// verifyString rejects null and "", but a blank such as " " passes.
				LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_HREF,source.toString());
				throw new InvalidPolicyDefinitionException(
						LogUtil.getMessage(null, 
								LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_HREF,source.toString()));
			}
			
			// Must have a resource type: vm, vmgroup, datastore, vdisk, folder, volume, lun, filesystem or attachment.
			String resourceType = source.getResourceType();
			// A missing type is reported separately from an unknown one so the job log tells the
			// two cases apart.
			if ( !verifyString(resourceType) ) { 
				LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_RESOURCETYPE,source.toString());
				throw new InvalidPolicyDefinitionException(
						LogUtil.getMessage(null, 
								LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_RESOURCETYPE,source.toString()));
			}
			// Matching is case-insensitive: "VM" and "Datastore" pass, while "host" or "cluster"
			// fail here because they are valid only as destination targets.
			if (!resourceType.equalsIgnoreCase(TYPE_VM) &&
				!resourceType.equalsIgnoreCase(TYPE_VAPP) &&
				!resourceType.equalsIgnoreCase(TYPE_DATASTORE) &&
				!resourceType.equalsIgnoreCase(TYPE_VDISK) &&
				!resourceType.equalsIgnoreCase(TYPE_FOLDER) &&
				!resourceType.equalsIgnoreCase(TYPE_VOLUME) &&
				!resourceType.equalsIgnoreCase(TYPE_LUN) &&
				!resourceType.equalsIgnoreCase(TYPE_FILESYSTEM) && 
				!resourceType.equalsIgnoreCase(TYPE_ATTACHMENT) ) {
				LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_INVALID_SOURCE_RESOURCETYPE,source.toString());
				throw new InvalidPolicyDefinitionException(
						LogUtil.getMessage(null, 
								LogMessages.ERROR_INVALID_POLICY_INVALID_SOURCE_RESOURCETYPE,source.toString()));
			}

			// Sources MUST contain a version
			Version version = source.getVersion();
			// Checked before version.getHref() is called, so a missing version gives its own
			// message rather than a NullPointerException.
			if (version == null) {
				LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION,source.toString());
				throw new InvalidPolicyDefinitionException(
						LogUtil.getMessage(null, 
								LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION,source.toString()));

			}
			// The version href is required even when a copy block is present.
			if (!verifyString(version.getHref())) { 
				LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_HREF,source.toString());
				throw new InvalidPolicyDefinitionException(
						LogUtil.getMessage(null, 
								LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_HREF,source.toString()));
			}
	
			// Must have a valid copy.href OR a latestcopyPriority.
			Copy versionCopy = version.getCopy();
			// The copy block is optional. When it is present, a non-empty latestcopyPriority is
			// checked and its href is ignored; otherwise the copy href must be non-empty. Example:
			// {latestcopyPriority:"Vault"} passes, {latestcopyPriority:"cloud"} fails, and
			// {href:""} with no priority fails.
			if (versionCopy != null) {
				if (verifyString(versionCopy.getlatestcopyPriority())) {
					if (!versionCopy.getlatestcopyPriority().equalsIgnoreCase(TYPE_PRIMARY) && 
						!versionCopy.getlatestcopyPriority().equalsIgnoreCase(TYPE_VAULT)   && 
 						!versionCopy.getlatestcopyPriority().equalsIgnoreCase(TYPE_MIRROR)) {
						LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_INVALID_SOURCE_VERSION_COPY_LATEST,
                               version.toString(),versionCopy.getlatestcopyPriority());
						throw new InvalidPolicyDefinitionException(
								LogUtil.getMessage(null, 
										LogMessages.ERROR_INVALID_POLICY_INVALID_SOURCE_VERSION_COPY_LATEST,
                                         version.toString(),versionCopy.getlatestcopyPriority()));
					}
				} else {
					if (!verifyString(versionCopy.getHref())) { 
						LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_COPY_HREF,version.toString());
						throw new InvalidPolicyDefinitionException(
								LogUtil.getMessage(null, 
										LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_COPY_HREF,version.toString()));
					}
				}
			}
		}

		// Check sub policy. ONLY 1 is currently supported. 
		List<Subpolicy> subpolicies = policy.getSubpolicy();
		// Missing and empty lists are treated alike.
		if (subpolicies == null || subpolicies.isEmpty()) {
			LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_MISSING_SUB_POLICY);
			throw new InvalidPolicyDefinitionException(
					LogUtil.getMessage(null, 
							LogMessages.ERROR_INVALID_POLICY_MISSING_SUB_POLICY));
		}
		// Only support 1 sub policy at this time. 
		if (subpolicies.size() > 1) {
			// With two or more subpolicies the spec is rejected outright rather than only the
			// first being used.
			LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_ONLY_1_SUB_POLICY_SUPPORTED);
			throw new InvalidPolicyDefinitionException(
					LogUtil.getMessage(null, 
							LogMessages.ERROR_INVALID_POLICY_ONLY_1_SUB_POLICY_SUPPORTED));
		}
		// Safe after the two checks above, which guarantee exactly one element.
		Subpolicy subpolicy = subpolicies.get(0);
		
		// Check type of subpolicy - we currently only support IV, IA and LDIV.
		String type = subpolicy.getType();
		// The type decides which option and destination checks apply below, so it must be present.
		if (!verifyString(type)) { 
			LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TYPE);
			throw new InvalidPolicyDefinitionException(
					LogUtil.getMessage(null, 
							LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TYPE));
		}
		// Case-insensitive: "iv", "Ia" and "ldiv" are accepted.
		if (!type.equalsIgnoreCase(Subpolicy.TYPE_IV) && 
		    !type.equalsIgnoreCase(Subpolicy.TYPE_IA) && 
		    !type.equalsIgnoreCase(Subpolicy.TYPE_LDIV)) { 
			LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TYPE,type);
			throw new InvalidPolicyDefinitionException(
					LogUtil.getMessage(null, 
							LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TYPE,type));
		}
		
		// Check option. 
		Option option = subpolicy.getOption();
		// IV and LDIV need an option block because that block holds the mode. IA can run without
		// one, and the fixed strings logged here are its assumed defaults.
		if (option == null) {
			// If option not defined then IV and LDIV requires a mode to be specified.
			if (type.equalsIgnoreCase(Subpolicy.TYPE_IV) || type.equalsIgnoreCase(Subpolicy.TYPE_LDIV)) { 
				LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_IV_MODE,type);
				throw new InvalidPolicyDefinitionException(
						LogUtil.getMessage(null, 
								LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_IV_MODE,type));				
			} else if (type.equalsIgnoreCase(Subpolicy.TYPE_IA)) { 
				// Log default IA values.				
				LogUtil.jobLogDetail(logger,LogMessages.INFO_SESSION_LOG_IA_OPTIONS_DEFAULT,
										     "false",
										     "true",
										     "false",
										     "true",
										     "false");
			}				
		} else {
			// For IV any of the four modes passes. A mode of "recovery" with diskReplace=true
			// counts as disk replace through isModeDiskReplace, so it still passes. A null or
			// unknown mode such as "production" fails.
			if (type.equalsIgnoreCase(Subpolicy.TYPE_IV)) { 
				// Validate instant view mode. 
				if (option.isModeRecovery()    == false &&
    			    option.isModeTest()        == false &&
    			    option.isModeClone()       == false &&
    			    option.isModeDiskReplace() == false) {
					// In the log line that follows, recovery mode is printed as "production";
					// every other mode is printed as given.
					LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_IV_MODE,type,option.getMode());
					throw new InvalidPolicyDefinitionException(LogUtil.getMessage(null, 
							                                      LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_IV_MODE,type,option.getMode()));
				}
				// Validations ok; log iv options
				LogUtil.jobLogDetail(logger,LogMessages.INFO_SESSION_LOG_IV_OPTIONS,
										    (option.isModeRecovery()?"production":option.getMode()),
										     option.isRRP() ? "true" : "false",
										     option.isPowerdown() ? "true" : "false",
										     option.isPoweron() ? "true" : "false",
										     option.isAutoCleanUp() ? "true" : "false",
										     option.isContinueonerror() ? "true" : "false",
										     option.getVmscripts() ? "true" : "false",
										     option.isAllowsessoverwrite() ? "true" : "false",
										     option.isStreaming() ? "true" : "false",
										     option.isAutocleanafterpost() ? "true" : "false",
										     option.getProtocolPriority());
			} else if (type.equalsIgnoreCase(Subpolicy.TYPE_IA)) { 
				// Log IA options.
				LogUtil.jobLogDetail(logger,LogMessages.INFO_SESSION_LOG_IA_OPTIONS,   
				                                             option.isIR() ? "true" : "false",
						                                     option.isAutoCleanUp() ? "true" : "false",
						                                     option.isContinueonerror() ? "true" : "false",
						                                     option.isPoweron() ? "true" : "false",
						                                     option.isAllowsessoverwrite() ? "true" : "false",
						                                     option.isStreaming() ? "true" : "false",
						                                     option.isAutocleanafterpost() ? "true" : "false");
			} else if (type.equalsIgnoreCase(Subpolicy.TYPE_LDIV)) { 
				// Validate instant view mode. LDIV only supports recovery and clone modes.
				if (option.isModeRecovery()    == false &&
    			    option.isModeClone()       == false) {
					// LDIV accepts only recovery and clone. Because isModeRecovery returns false
					// when diskReplace=true, a mode of "recovery" with diskReplace set is rejected
					// here, and so are "test" and "diskreplace".
					LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_IV_MODE,type,option.getMode());
					throw new InvalidPolicyDefinitionException(LogUtil.getMessage(null, 
							                                      LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_IV_MODE,type,option.getMode()));
				}
				// Validations ok; log iv options
				LogUtil.jobLogDetail(logger,LogMessages.INFO_SESSION_LOG_IV_OPTIONS,
 										     option.getMode(),
										     option.isRRP() ? "true" : "false",
										     option.isPowerdown() ? "true" : "false",
										     option.isPoweron() ? "true" : "false",
										     option.isAutoCleanUp() ? "true" : "false",
										     option.isContinueonerror() ? "true" : "false",
										     option.getVmscripts() ? "true" : "false",
										     option.isAllowsessoverwrite() ? "true" : "false",
										     option.isStreaming() ? "true" : "false",
										     option.isAutocleanafterpost() ? "true" : "false",
										     option.getProtocolPriority());
			} 
		}

        // Check destination
		Destination dest = subpolicy.getDestination();
		// A destination is optional for every type; only the parts that are present are checked.
		if (dest != null) {
            
			// Optional ESX proxy target. If present it must be a host, cluster or dc. 
			Destination.Target target = dest.getTarget();
			if (target != null) {

				// Passing true makes verifyTarget require both a non-empty href and a non-empty
				// resource type.
				if ( !verifyTarget(target, true) ) { 
					LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET,type);
					throw new InvalidPolicyDefinitionException(
							LogUtil.getMessage(null, 
									LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET,type));
				}
                
				String targetType = target.getResourceType();
				if (!verifyString(targetType)) { 
					LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TARGET_TYPE,type);
					throw new InvalidPolicyDefinitionException(
							LogUtil.getMessage(null, 
									LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TARGET_TYPE,type));
				}

				// The target must be a host, a cluster or a datacenter, compared
				// case-insensitively; a target of type "vm" fails here.
				if (!targetType.equalsIgnoreCase(PolicySpec.TYPE_ESXHOST) && 
					!targetType.equalsIgnoreCase(PolicySpec.TYPE_ESXCLUSTER) && 
					!targetType.equalsIgnoreCase(PolicySpec.TYPE_DATACENTER)) { 
					LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET_TYPE,type,targetType);
					throw new InvalidPolicyDefinitionException(
							LogUtil.getMessage(null, 
									LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET_TYPE,type,targetType));

				}

			}

		}
		
		// Destination is optional; mappings that are present are verified.
		if (type.equalsIgnoreCase(Subpolicy.TYPE_IA)) { 		
			// Check datastore and vdisk destination mappings.
			if (dest != null) {
				
				// For IA only the datastore and vdisk maps are examined; any other maps in the
				// destination are not checked on this path.
				Destination.mapDatastore    mapDatastore = dest.getmapDatastore();
				Destination.mapVDISK        mapvmdk      = dest.getmapVDISK();
				
				if (mapDatastore != null) {
					
					// The count includes every name collected by the any-setter; a metadata key
					// has already been dropped.
					LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IA_POLICY_HAS_NO_OF_DESTINATION_DATASTORE_MAPPINGS,
							   Integer.toString(mapDatastore.getDatastoremappings().size()));					
					// Each datastore mapping must name a destination datastore; keys are not
					// checked.
					for (Destination.DestinationDatastore datastore : mapDatastore.getDatastoremappings().values()) {
						if ( !verifyString(datastore.getName()) ) {
							LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_DATASTORE_NAME,type);
							throw new InvalidPolicyDefinitionException(
									LogUtil.getMessage(null, 
											LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_DATASTORE_NAME,type));			
						}				
					}
				} else {
					LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IA_POLICY_HAS_NO_DESTINATION_DATASTORE_MAPPINGS);
				}
				
				if (mapvmdk != null) {

					LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IA_POLICY_HAS_NO_OF_DESTINATION_VDISK_MAPPINGS,
							   Integer.toString(mapvmdk.getVDISKmappings().size()));										
					// Passing false means a vdisk target needs only an href, not a resource type.
					for (Destination.DestinationVDISK vdisk : mapvmdk.getVDISKmappings().values()) {
						if (!verifyTarget(vdisk.getTargetVm(), false)) {
							LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_VDISK_TARGET,type);
							throw new InvalidPolicyDefinitionException(
									LogUtil.getMessage(null, 
											LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_VDISK_TARGET,type));			
						}	
					}
				} else {
					LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IA_POLICY_HAS_NO_DESTINATION_VMDK_MAPPINGS);
				}							
			} else {
            	LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IA_POLICY_HAS_NO_DESTINATIONS_DEFINED);
			}
		} else if (type.equalsIgnoreCase(Subpolicy.TYPE_IV) || type.equalsIgnoreCase(Subpolicy.TYPE_LDIV)) { 		
			// Check RRP, resource pool, network, subnet and vm destination mappings. 
			if (dest != null) {

				// For IV and LDIV these six destination parts are read; datastore, vdisk and
				// attachment maps are not checked on this path.
				Destination.mapRRPDatastore         mapRRPDatastore      = dest.getmapRRPdatastore();
				String                              vmFolderPath         = dest.getVmFolderPath();
				Map<String,String>                  mapResourcePool      = dest.getmapResourcePool();
				Destination.mapVirtualNetwork       mapVirtualNetwork    = dest.getmapVirtualNetwork();
				Destination.mapSubnet               mapSubnet            = dest.getmapSubnet();				
				Destination.mapVM                   mapvm                = dest.getmapVM();

				// RRP datastore mappings.
				if (mapRRPDatastore != null) {
					
					LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_NO_OF_DESTINATIONS_RRP_DATASTORE_MAPPINGS,
																		Integer.toString(mapRRPDatastore.getRRPdatastoreMappings().size()));					
					// Each RRP mapping value is a plain string and must be non-empty.
					for (String datastore : mapRRPDatastore.getRRPdatastoreMappings().values()) {
						if ( !verifyString(datastore) ) {
							LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_RRP_DATASTORE,type);
							throw new InvalidPolicyDefinitionException(
									LogUtil.getMessage(null, 
											LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_RRP_DATASTORE,type));			
						}				
					}					
				} else {
				    LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_NO_DESTINATIONS_RP_DATASTORE_MAPPINGS);
				}

				// The folder path is only logged; an empty string counts as present.
				if (vmFolderPath != null) {					
					LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_DESTINATIONS_VM_FOLDER);				
				} else {
					LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_NO_DESTINATIONS_VM_FOLDER);				
				}
				
				// This is a plain Map bound by Jackson rather than an any-setter class, so a key
				// named metadata is checked like any other entry and must also map to a non-empty
				// value.
				if (mapResourcePool != null) {
					LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_NO_OF_DESTINATIONS_RRP_DATASTORE_MAPPINGS,
							   Integer.toString(mapResourcePool.size()));										
					for (String rp : mapResourcePool.values()) {
						if ( !verifyString(rp) ) {
							LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_RESOURCEPOOL,type);
							throw new InvalidPolicyDefinitionException(
									LogUtil.getMessage(null, 
											LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_RESOURCEPOOL,type));			
						}	
					}
				} else {
					LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_NO_DESTINATIONS_RESOURCE_POOL_MAPPINGS);					
				}
				
				// Only the recovery network name is required; the test network name is not
				// checked.
				if (mapVirtualNetwork != null) {
					
					LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_NO_OF_DESTINATIONS_VIRTUALNETWORKS_MAPPINGS,
							Integer.toString(mapVirtualNetwork.getVirtualNetworkmappings().size()));										
					for (Destination.DestinationVirtualNetwork network : mapVirtualNetwork.getVirtualNetworkmappings().values()) {
						if ( !verifyString(network.getRecovery()) ) {
							LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_NETWORK,type);
							throw new InvalidPolicyDefinitionException(
									LogUtil.getMessage(null, 
											LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_NETWORK,type));			
						}	
					}
				} else {
					LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_NO_DESTINATIONS_VIRTUAL_NETWORK_MAPPINGS);					
				}
				
				// Static subnet mappings need both subnet and mask, while DHCP mappings skip both
				// checks. isDhcp treats a missing dhcp value as false, so a mapping that omits
				// dhcp must carry subnet and mask.
				if (mapSubnet != null) {
					
					LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_NO_OF_DESTINATIONS_SUBNET_MAPPINGS,
							   Integer.toString(mapSubnet.getSubnetmappings().size()));
						
					// 1-based position used only to label log lines. With two mappings, the first
					// is logged as 1 and the second as 2, in the map's iteration order.
					Integer subnetMappingNum = 1;
					for (Destination.DestinationSubnet subnet : mapSubnet.getSubnetmappings().values()) {			
						if (!subnet.isDhcp()) {
							if (!verifyString(subnet.getSubnet())) {
								LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_SUBNET,type);
								throw new InvalidPolicyDefinitionException(
										LogUtil.getMessage(null, 
												LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_SUBNET,type));			
							}	
							if (!verifyString(subnet.getSubnetmask())) {
								LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_SUBNETMASK,type);
								throw new InvalidPolicyDefinitionException(
										LogUtil.getMessage(null, 
												LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_SUBNETMASK,type));									
							}
						}
						// The DNS list is only counted for the log, never validated.
						List<String> dnslist = subnet.getDnslist(); 
						if (dnslist != null) {
							LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_SUBNET_MAPPINGS_HAS_DESTINATION_DNS_ADDRESS,
							                                  subnetMappingNum.toString(),Integer.toString(dnslist.size()));
						}
						else {
							LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_SUBNET_MAPPINGS_HAS_NO_DESTINATION_DNS_ADDRESS,
									                              subnetMappingNum.toString());							
						}
						subnetMappingNum++;
					}
				} else {
					LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_NO_DESTINATIONS_SUBNET_MAPPINGS);					
				}
				
				// Keys of the VM map are source identifiers and are used to label the log lines
				// for each VM.
				if (mapvm != null) {

					LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_DESTINATIONS_VM_MAPPINGS,
							   Integer.toString(mapvm.getVms().size()));										
					for (Map.Entry<String, Destination.DestinationVM> destVMEntry : mapvm.getVms().entrySet()) {
					
						// The destinatioVM is not required; but if present its mappings are verified. 
						String                             sourceID = destVMEntry.getKey();
																
						Destination.DestinationVM destVM = destVMEntry.getValue(); 
					
						// A VM key with a null value is allowed and only logged as an empty
						// mapping.
						if (destVM != null) {
							Map<String,String>                 mapRRPdatastore   = destVM.getmapRRPDatastore();
							Destination.mapNIC                 mapNic            = destVM.getmapNic();
							
							// Per-VM RRP datastore values must be non-empty, just as at
							// destination level.
							if (mapRRPdatastore != null) {
								LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_VM_DESTINATIONS_RRP_DATASTORE_MAPPINGS,
																					sourceID,Integer.toString(mapRRPdatastore.size()));
								for (String datastore : mapRRPdatastore.values()) {
									if ( !verifyString(datastore) ) {
										LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_VM_RRP_DATASTORE,type);
										throw new InvalidPolicyDefinitionException(
												LogUtil.getMessage(null, 
														LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_VM_RRP_DATASTORE,type));		
									}
								}
							} else {
								LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_VM_MAPPING_VM_DESTINATION_RRP_DATASTORE,sourceID);					
							}
							
							// Each NIC mapping must name a recovery virtual network; MAC address,
							// NIC type and test network are not checked.
							if (mapNic != null) {
								LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_VM_DESTINATIONS_HAS_DESTINATION_NIC_MAPPINGS,
										sourceID,Integer.toString(mapNic.getNICmappings().size()));
								for (Destination.DestinationNIC nic : mapNic.getNICmappings().values()) {
									if ( !verifyString(nic.getVirtualNetwork()) ) {
										LogUtil.jobLogError(logger,LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_VM_NIC,type);
										throw new InvalidPolicyDefinitionException(
												LogUtil.getMessage(null, 
														LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_VM_NIC,type));		
									}
								}								
							} else {
								LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_VM_DESTINATIONS_HAS_NO_DESTINATION_NIC_MAPPINGS,sourceID);
							}
						} else {
							LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_EMPTY_VM_MAPPINGS,sourceID);					
						}
					}
				} else {
					LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_NO_DESTINATIONS_VM_MAPPINGS);					
				}			
			} else {
            	LogUtil.jobLog(logger, LogType.DEBUG, null, LogMessages.IV_POLICY_HAS_NO_DESTINATIONS_DEFINED);
			}
		} 
	}
	
	/**
	 * Returns false for null and for "", and true for anything else, including whitespace such as
	 * " ".
	 */
	public static boolean verifyString(String str) {
		return (str != null && !str.isEmpty()); 
	}
	
	/**
	 * With verifyType true both href and resourceType must be non-empty; with false only href is
	 * needed. A null target fails in both cases.
	 */
	public static boolean verifyTarget(Destination.Target tgt, boolean verifyType) {
		if (verifyType) {
			return (tgt != null && verifyString(tgt.getHref()) && verifyString(tgt.getResourceType())); 
		} else {
			return (tgt != null && verifyString(tgt.getHref())); 
		}
	}

	// Default constructor required by Jackson JSON parser.
	
	public PolicySpec() {
		
	}

	/**
	 * Constructor to build and populate a PolicySpec Java object based on the passed inputs - source vm /vm 
	 * versions, target hypervisor, vm folder, and mapping of target vm Unique ID to source VM HREF.
	 */
	public PolicySpec(final List<String> vmVersionUrls, final Destination.Target target,
			final String vmFolderPath, final Map<String, String> vmUniqueId) {

		// The subpolicy name carries the current time in milliseconds, so two specs built in the
		// same millisecond share a name.
		String name = "VM_MOUNT_" + System.currentTimeMillis();

		// Create one vm source per version URL; the URL is used as both the source and the version href.
		source = new ArrayList<PolicySpecTypes.Source>(vmVersionUrls.size());  
		// An empty list leaves source empty, which verify would reject as missing sources; a null
		// list throws NullPointerException at size() above.
		for (String vmVersionUrl : vmVersionUrls) {
			PolicySpecTypes.Source vmSource = new PolicySpecTypes.Source(vmVersionUrl, TYPE_VM, vmVersionUrl, null);
			source.add(vmSource);
		}

		// Create Destination. Into this we fill in, if they are specified, the ESX Proxy, VM Folder and VM Map. 
		Destination destination = null;
		// The destination stays null when all three inputs are null, which verify treats as no
		// destination at all.
		if (target !=null || vmFolderPath != null || vmUniqueId != null) {
			destination = new Destination();
            // VM folder 
			destination.vmfolderpath = vmFolderPath;
			// Target - where the ESX proxy server for the session will reside.
			destination.target = target;
			// VM map
			if (vmUniqueId != null) {
				// Entries go straight into the vms map and bypass setVm, so no metadata skip or
				// duplicate check applies. Each key becomes the VM map key, and each value is
				// stored as that VM's uniqueId.
				Destination.mapVM mapvm = new Destination.mapVM();
				for (Map.Entry<String, String> entry : vmUniqueId.entrySet()) {
					Destination.DestinationVM destvm = new Destination.DestinationVM();
					destvm.uniqueId = entry.getValue();
					mapvm.vms.put(entry.getKey(), destvm);
				}
				destination.mapvm = mapvm;
			}
		}

		// Create Sub Policy - we currently support only 1 sub policy.
		Subpolicy theSubpolicy = new Subpolicy();
		// Type and option are left null here, so running verify on this spec would stop at the
		// missing-type check.
		theSubpolicy.name        = name;
		theSubpolicy.destination = destination;	

		// Capacity one matches the single-subpolicy rule that verify enforces.
		subpolicy = new ArrayList<Subpolicy>(1);
		subpolicy.add(theSubpolicy);

	}	

	public String getView() {
		return view;
	}
	
	public 	List<Source> getSource() {
		return source;
	}

	public List<Subpolicy> getSubpolicy() {
		return subpolicy;
	}
	
	/**
	 * Nested objects.
	 */
	
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Metadata {
		private String                   name;
		private String 					 path;
		private String 					 documentType;
		private String 			         type;
		/**
		 * A primitive, so it reads 0 when the JSON omits it.
		 */
		private long 					 protectionTime; 

		public String getName() {
			return name;
		}
		
		public String getPath() {
			return path;
		}
		
		public String getDocumentType() {
			return documentType;
		}
		
		public String getType() {
			return type;
		}
		
		public long getProtectionTime() {
			return protectionTime;
		}
		
	}	
	
	/**
	 * Holds the single subpolicy. Its type selects which option checks and which destination
	 * mappings verify applies.
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static class Subpolicy{
		/**
		 * Subpolicy types accepted by verify, compared case-insensitively.
		 */
		public static final String	TYPE_IV      = "IV";
		public static final String  TYPE_IA      = "IA";
		public static final String  TYPE_LDIV    = "LDIV";
				
        public static final String  SUBNET_MAPPINGTYPE_SUBNET    = "Subnet";
        public static final String  SUBNET_MAPPINGTYPE_IPADDRESS = "IPaddress";
		
		private String 				name;
		private String 				description;
		private String	 			type;
		private Option				option;
		private SubPolicySource     source;
		private Destination			destination;
		
		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getType() {
			return type;
		}

		public Option getOption() {
			return option;
		}		
		
		public SubPolicySource getSource() {
			return source;
		}	
		
		public Destination getDestination() {
			return destination;
		}		
		
		/**
		 * Boxed Boolean fields let the getters supply a default when the JSON omits the key, while
		 * primitive booleans read false. Defaults: continueonerror, autocleanup,
		 * allowsessoverwrite, restorevmtag and restorevmcustomattribute are true; streaming,
		 * vmscripts and allowvmoverwrite are false.
		 */
		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class Option {
			
			/**
			 * Mode strings are matched case-insensitively by the isMode methods below.
			 */
			public static final String 	TYPE_IV_MODE_TEST            = "test";
			public static final String 	TYPE_IV_MODE_RECOVERY        = "recovery";
			public static final String 	TYPE_IV_MODE_PRODUCTION      = "production";
			public static final String  TYPE_IV_MODE_CLONE           = "clone";
			public static final String 	TYPE_IV_MODE_DISK_REPLACE    = "diskreplace";
			/**
			 * Compared case-insensitively by isProtocolPriorityIscsi and isProtocolPriorityFc.
			 */
			public static final String  PROTOCOL_PRIORITY_ISCSI      = "ISCSI";
			public static final String  PROTOCOL_PRIORITY_FC         = "FC";
			/**
			 * Compared case-insensitively by the three isMakePermenant methods; a null or other
			 * value makes all three false.
			 */
			public static final String  MAKE_PERMANENT_ENABLED       = "enabled";
			public static final String  MAKE_PERMANENT_DISABLED      = "disabled";
			public static final String  MAKE_PERMANENT_USER          = "user";

			@JsonProperty
			private String 				proxyName;
			
			@JsonProperty
			private String 				proxyPort;			
		
			@JsonProperty
			private Boolean		 		continueonerror;
			
			@JsonProperty
			private Boolean				vmscripts;

			@JsonProperty
			private Boolean		 		autocleanup;			
						
			@JsonProperty
			private Boolean		 		allowsessoverwrite;

			/**
			 * A primitive, so a missing key means false.
			 */
			@JsonProperty
			private boolean		 		autocleanafterpost;
						
			@JsonProperty
			private Boolean				allowvmoverwrite;

			@JsonProperty
			private Boolean				restorevmtag;

			@JsonProperty
			private Boolean				restorevmcustomattribute;

			@JsonProperty
			private Boolean		 		streaming;
			
			@JsonProperty
			private boolean		 		IR;

            @JsonProperty
            private boolean             recoverAtDatastore;			

			@JsonProperty
			private boolean		 		powerdown;
			
			@JsonProperty
			private boolean		 		poweron;
			
			@JsonProperty
			private boolean		 		RRP;			
		
			@JsonProperty
			private String				mode;

			@JsonProperty
			private String				protocolpriority;
			
			@JsonProperty
			private String				makepermanent;

			@JsonProperty
			private String				vmNamePrefix;

			@JsonProperty
			private String				vmNameSuffix;
			
			// Together with a mode of recovery, diskReplace = true selects disk replace mode. 
			@JsonProperty
			private Boolean		 		diskReplace;

			public String getProxyName() {
				return proxyName;
			}

			public String getProxyPort() {
				return proxyPort;
			}

			/**
			 * A missing value counts as true.
			 */
			public boolean isContinueonerror() {
				return (continueonerror == null ? true : continueonerror);
			}

			public boolean isRecoverAtDatastore() {
			    return recoverAtDatastore;
			}

			public boolean isPowerdown() {
				return powerdown;
			}
			
			public boolean isPoweron() {
				return poweron;
			}

			public boolean isIR() {
				return IR;
			}

			public boolean isRRP() {
				return RRP;
			}
			
			public String getMode() {
				return mode;
			}

			/**
			 * Null-safe; a null mode makes this and the other isMode checks return false.
			 */
			public boolean isModeTest() {
				if (mode != null && mode.equalsIgnoreCase(TYPE_IV_MODE_TEST)) {
					return true; 
				}
				return false;
			}
			
			/**
			 * Example: mode "Recovery" with diskReplace null returns true, but with diskReplace
			 * true it returns false because isModeDiskReplace claims it first. So at most one of
			 * recovery and disk replace is true for a given option.
			 */
			public boolean isModeRecovery() {
				// A mode of recovery with diskReplace=true means disk replace, not recovery. 
				if (isModeDiskReplace()) { 
					return false;
				}
				if (mode != null && mode.equalsIgnoreCase(TYPE_IV_MODE_RECOVERY)) {
					return true; 
				}
				return false;
			}
			
			public boolean isModeClone() {
				if (mode != null && mode.equalsIgnoreCase(TYPE_IV_MODE_CLONE)) {
					return true; 
				}
				return false;
			}
			
			/**
			 * Two spellings select disk replace: mode "diskreplace", or mode "recovery" with
			 * diskReplace true. Mode "clone" with diskReplace true returns false, because the flag
			 * alone is not enough.
			 */
			public boolean isModeDiskReplace() {
				if (mode != null && mode.equalsIgnoreCase(TYPE_IV_MODE_DISK_REPLACE)) {
					return true; 
				}
				// Disk replace may also be requested as a mode of recovery with diskReplace=true. 
				if (diskReplace != null && diskReplace == true && mode != null 
						&& mode.equalsIgnoreCase(TYPE_IV_MODE_RECOVERY)) {
					return true; 
				}
				return false;
			}
			
			public boolean isAutoCleanUp() {
				// A missing value counts as true.
				return (autocleanup == null ? true : autocleanup);
			}

			public boolean isStreaming() {
				// A missing value counts as false.
				return (streaming == null ? false : streaming);
			}

			public boolean isAllowsessoverwrite() {
				// A missing value counts as true.
				return (allowsessoverwrite == null ? true : allowsessoverwrite);
			}

			public boolean isAutocleanafterpost() {
				return autocleanafterpost;
			}

			public String getProtocolPriority() {
				return protocolpriority;			
			}
			
			/**
			 * Null-safe; a null or other value makes this and isProtocolPriorityFc both false.
			 */
			public boolean isProtocolPriorityIscsi() {
				return (protocolpriority != null && protocolpriority.equalsIgnoreCase(PROTOCOL_PRIORITY_ISCSI));
			}

			public boolean isProtocolPriorityFc() {
				return (protocolpriority != null && protocolpriority.equalsIgnoreCase(PROTOCOL_PRIORITY_FC));
			}
			
			public boolean isMakePermenantEnabled() {
				return (makepermanent != null && makepermanent.equalsIgnoreCase(MAKE_PERMANENT_ENABLED));
			}
			
			public boolean isMakePermenantDisabled() {
				return (makepermanent != null && makepermanent.equalsIgnoreCase(MAKE_PERMANENT_DISABLED));
			}
			
			public boolean isMakePermenantUser() {
				return (makepermanent != null && makepermanent.equalsIgnoreCase(MAKE_PERMANENT_USER));
			}

			/**
			 * A missing value counts as false.
			 */
			public boolean getVmscripts() {
				return vmscripts != null ? vmscripts : false;
			}

			public void setVmscripts(Boolean vmscripts) {
				this.vmscripts = vmscripts;
			}

			public boolean isAllowVmOverwrite() {
				return allowvmoverwrite != null ? allowvmoverwrite : false;
			}

			/**
			 * A missing value counts as true, as it does for isRestoreVmCustomAttribute.
			 */
			public boolean isRestoreVmTag() {
				return restorevmtag != null ? restorevmtag : true;
			}

			public boolean isRestoreVmCustomAttribute() {
				return restorevmcustomattribute != null ? restorevmcustomattribute : true;
			}

			public String getVmNamePrefix() {
				return vmNamePrefix;
			}

			public String getVmNameSuffix() {
				return vmNameSuffix;
			}

		}	
		
		/**
		 * Where and how the recovered objects are placed. verify examines target, the datastore
		 * and vdisk maps for IA, and the RRP, folder, resource pool, network, subnet and VM maps
		 * for IV and LDIV; proxytarget, storageserver and the attachment map are not examined
		 * there.
		 */
		@JsonIgnoreProperties(ignoreUnknown=true)
		public static class Destination {
			/**
			 * Public no-arg constructor, used both by Jackson and by the PolicySpec constructor.
			 */
			public  Destination() {}
			
			/**
			 * When present, verify requires an href and a type of host, cluster or datacenter.
			 */
			@JsonProperty
			private Target							target;

			@JsonProperty
			private Target							proxytarget;
			
			@JsonProperty
			private Target							storageserver;
			
			@JsonProperty
			private mapDatastore					mapdatastore;
			
			@JsonProperty
			private mapVDISK						mapvdisk;
			
			@JsonProperty
			private MapAttachment					mapattachment;
			
			@JsonProperty
		    private mapRRPDatastore					mapRRPdatastore;
		    
			@JsonProperty
			private String							vmfolderpath;
		
			/**
			 * A plain Map bound directly by Jackson, so unlike the map classes it has no metadata
			 * skip and no duplicate check of its own.
			 */
			@JsonProperty
			private Map<String,String>				mapresourcepool;
		
			@JsonProperty
			private mapVirtualNetwork				mapvirtualnetwork;			
			
			@JsonProperty
			private mapVM							mapvm;
			
            @JsonProperty
            private mapSubnet						mapsubnet;

            /**
             * Boolean with a setter, so Jackson binds this key as a normal property.
             */
            @JsonProperty
			private Boolean 						systemDefined;


            public Target getTarget() {
				return target;
			}	
			
            public Target getProxyTarget() {
			    return proxytarget;
            }
			
			public Target getStorageServer() {
			    return storageserver;
			}

            public mapDatastore getmapDatastore() {
				return mapdatastore;
			}			

            public mapVDISK getmapVDISK() {
				return mapvdisk;
			}	

            public MapAttachment getMapAttachment() {
                return mapattachment;
            }
			
	        public mapRRPDatastore getmapRRPdatastore() {
	    		return mapRRPdatastore;
	        }

	        public String getVmFolderPath() {
	    		return vmfolderpath;
	        }

	        public Map<String,String> getmapResourcePool() {
	    		return mapresourcepool;
	        }

	        public mapVirtualNetwork getmapVirtualNetwork() {
	    		return mapvirtualnetwork;
	        }
	        
			public mapVM getmapVM() {
				return mapvm;
			}
			
            public mapSubnet getmapSubnet() {
                return mapsubnet;
            }
			
			/**
			 * Reference to an object by href and resource type. It is used for the destination
			 * target and also for vdisk, attachment and per-VM targets, where verify checks only
			 * the href.
			 */
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class Target {
				private String 				href;
				private String 				resourceType;
				private String				user;
				private Metadata 			metadata;
	
				/**
				 * No-arg constructor needed by Jackson; all fields start null.
				 */
				public Target() {};
	
				// Constructor for PolicySpec; use null metadata.
				public Target(String ecxtargeturl, String resourcetype) {
					// user and metadata stay null on this path.
					this.href           = ecxtargeturl;
					this.resourceType   = resourcetype;
				}
				
				public String getHref() {
					return href;
				}
				
				public String getResourceType() {
					return resourceType;
				}

				public String getUser() {
					return user;
				}
	
				public Metadata getMetadata() {
					return metadata;
				}
			}
			
			/**
			 * Each JSON key other than metadata becomes one entry. Its value is converted to
			 * DestinationDatastore with a fresh ObjectMapper. A name already present throws
			 * IllegalArgumentException, which convertValue in parse surfaces and parse turns into
			 * InvalidPolicyDefinitionException.
			 */
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class mapDatastore {
				private Map<String,DestinationDatastore> datastores = new HashMap<String,DestinationDatastore>();

				public Map<String,DestinationDatastore> getDatastoremappings() {
					return datastores;
				}
				
				@JsonAnySetter
				public void setDatastore(String name, Map<String,Object> value) {
					// Checked before the duplicate test, so repeated metadata keys are silently
					// ignored.
					if (name.equalsIgnoreCase(PolicySpec.METADATA)){
						return;
					}
					// containsKey is case-sensitive, so "ds1" and "DS1" are kept as two separate
					// mappings while a second "ds1" is rejected.
					if (datastores.containsKey(name)) {
						// Error, already an entry with this name!
						final String errMsg = "Policy destination contains a duplicate mapping for datastore (" + name + ") .";
						logger.info(errMsg);
						throw new IllegalArgumentException(errMsg);
					}
					// A conversion failure here, such as a field of the wrong type, also throws
					// IllegalArgumentException and fails the parse.
					ObjectMapper mapper = new ObjectMapper();
					datastores.put(name, mapper.convertValue(value, DestinationDatastore.class));
				}							
			}
			
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class DestinationDatastore {
				private String                      name;

				public String getName() {
					return name;
				}
			}

			/**
			 * Same any-setter pattern as mapDatastore, producing DestinationVDISK entries whose
			 * targets verify checks for an href.
			 */
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class mapVDISK {
                private Map<String, DestinationVDISK> vdisks = new HashMap<String, DestinationVDISK>();

                public Map<String, DestinationVDISK> getVDISKmappings() {
					return vdisks;
				}
				
				@JsonAnySetter
				public void setVDISK(String name, Map<String,Object> value) {
					if (name.equalsIgnoreCase(PolicySpec.METADATA)){
						return;
					}
					if (vdisks.containsKey(name)) {
						// Error, already an entry with this name!
						final String errMsg = "Policy destination contains a duplicate mapping for vdisk (" + name + ") .";
						logger.info(errMsg);
						throw new IllegalArgumentException(errMsg);
					}
					ObjectMapper mapper = new ObjectMapper();
					vdisks.put(name, mapper.convertValue(value, DestinationVDISK.class));
				}							
			}
			
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class DestinationVDISK {
				
				@JsonProperty
				private Target 					target;
	
				@JsonProperty
				private Integer					address;

				@JsonProperty
				private Integer					lun;
				
				@JsonProperty
				private String					controllertype;
				
	            @JsonProperty
	            private String                  mode;

                
	            /**
	             * Returns the target field; for IA, verify requires its href to be non-empty.
	             */
	            public Target getTargetVm() {
					return target;
				}

	            public Integer getAddress() {
	                return address;
	            }
	            
	            public Integer getLun() {
	                return lun;
	            }
	            
	            public String getControllerType() {
	                return controllertype;
	            }

	            public String getMode() {
	                return mode;
	            }
	            
			}

			/**
			 * Same any-setter pattern as mapDatastore; verify does not walk these mappings.
			 */
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class MapAttachment {
				private Map<String,DestinationAttachment> attachments = new HashMap<>();

				public Map<String,DestinationAttachment> getAttachmentMappings() {
					return attachments;
				}

				@JsonAnySetter
				public void setAttachment(String name, Map<String,Object> value) {
					if (name.equalsIgnoreCase(PolicySpec.METADATA)){
						return;
					}
					if (attachments.containsKey(name )) {
						// Error, already an entry with this name!
						final String errMsg = "Policy destination contains a duplicate mapping for attachment (" + name + ") .";
						logger.info(errMsg);
						throw new IllegalArgumentException(errMsg);
					}
					ObjectMapper mapper = new ObjectMapper();
					attachments.put(name,mapper.convertValue(value, DestinationAttachment.class));
				}
			}

			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class DestinationAttachment {

				@JsonProperty
				private Target 					target;

				@JsonProperty
				private String					device;


				public Target getTargetVm() {
					return target;
				}

				public String getDevice() {
					return device;
				}
			}

			/**
			 * Same any-setter pattern, except that each value is a single string rather than an
			 * object, which is why the setter takes Object.
			 */
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class mapRRPDatastore {
				private Map<String,String> rrpdatastore = new HashMap<String,String>();

                public Map<String, String> getRRPdatastoreMappings() {
					return rrpdatastore;
				}
				
				@JsonAnySetter
				public void setRRPDatastore(String name, Object value) {
					if (name.equalsIgnoreCase(PolicySpec.METADATA)){
						return;
					}
					if (rrpdatastore.containsKey(name)) {
						// Error, already an entry with this name!
						final String errMsg = "Policy destination contains a duplicate mapping for RRP datastore (" + name + ") .";
						logger.info(errMsg);
						throw new IllegalArgumentException(errMsg);
	                }
					ObjectMapper mapper = new ObjectMapper();
					rrpdatastore.put(name, mapper.convertValue(value, String.class));
				}							
			}
			
			/**
			 * Same any-setter pattern for subnet mappings. systemDefined has its own setter, so
			 * Jackson binds that key as a property and it never reaches setSubnet.
			 */
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class mapSubnet {
				private Map<String,DestinationSubnet>   subnets = new HashMap<String,DestinationSubnet>();
				private Boolean                         systemDefined;

                public Map<String, DestinationSubnet> getSubnetmappings() {
					return subnets;
				}

                @JsonAnySetter
				public void setSubnet(String name, Map<String,Object> value) {
					if (name.equalsIgnoreCase(PolicySpec.METADATA)){
						return;
					}
					if (subnets.containsKey(name)) {
						// Error, already an entry with this name!
						final String errMsg = "Policy destination contains a duplicate mapping for subnet (" + name + ") .";
						logger.info(errMsg);
						throw new IllegalArgumentException(errMsg);
	                }
					ObjectMapper mapper = new ObjectMapper();
					subnets.put(name,mapper.convertValue(value, DestinationSubnet.class));			
				}
                
                public Boolean isSystemDefined() {
                    return systemDefined;
                }

                public void setSystemDefined(Boolean systemDefined) {
                    this.systemDefined = systemDefined;
                }
			}
			
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class DestinationSubnet {
				@JsonProperty
                private String          mappingtype;

                @JsonProperty
                private String          subnet;

				@JsonProperty
				private String			subnetmask;
				
	            @JsonProperty
	            private Boolean         dhcp;

	            @JsonProperty
	            private String          gateway;

                @JsonProperty
                private List<String>    dnslist;
                
                public String getMappingtype() {
                    return mappingtype;
                }
                
                public String getSubnet() {
                    return subnet;
                }
	            
	            public String getSubnetmask() {
                    return subnetmask;
                }
	            
                public String getGateway() {
                    return gateway;
                }
                
                /**
                 * A missing dhcp counts as false, which makes verify require subnet and
                 * subnetmask.
                 */
                public boolean isDhcp() {
                    return (dhcp == null ? false : dhcp);
                }

                public List<String> getDnslist() {
                    return dnslist;
                }
			}
			
			/**
			 * Same any-setter pattern; verify requires the recovery network name of each mapping.
			 */
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class mapVirtualNetwork {
				private Map<String,DestinationVirtualNetwork> virtualnetworks = new HashMap<String, DestinationVirtualNetwork>();

                public Map<String, DestinationVirtualNetwork> getVirtualNetworkmappings() {
					return virtualnetworks;
				}
				
				@JsonAnySetter
				public void setVirtualNetwork(String name, Map<String,Object> value) {
					if (name.equalsIgnoreCase(PolicySpec.METADATA)){
						return;
					}
					if (virtualnetworks.containsKey(name)) {
						// Error, already an entry with this name!
						final String errMsg = "Policy destination contains a duplicate mapping for virtual network (" + name + ") .";
						logger.info(errMsg);
						throw new IllegalArgumentException(errMsg);
	                }
					ObjectMapper mapper = new ObjectMapper();
					virtualnetworks.put(name, mapper.convertValue(value, DestinationVirtualNetwork.class));					
				}							
			}
		
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class DestinationVirtualNetwork {
				private String            recovery;
				private String            test;

				public String getRecovery() {
					return recovery;
				}

				public String getTest() {
					return test;
				}
			}
			
			/**
			 * Same any-setter pattern for a VM's NIC mappings; verify requires the virtual network
			 * of each.
			 */
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class mapNIC {
				private Map<String,DestinationNIC>   NICs = new HashMap<String, DestinationNIC>();

                public Map<String, DestinationNIC> getNICmappings() {
					return NICs;
				}
				
				@JsonAnySetter
				public void setNIC(String name, Map<String,Object> value) {
					if (name.equalsIgnoreCase(PolicySpec.METADATA)){
						return;
					}
					if (NICs.containsKey(name)) {
						// Error, already an entry with this name!
						final String errMsg = "Policy destination contains a duplicate mapping for NIC (" + name + ") .";
						logger.info(errMsg);
						throw new IllegalArgumentException(errMsg);
	                }
					ObjectMapper mapper = new ObjectMapper();
					NICs.put(name, mapper.convertValue(value, DestinationNIC.class));					
				}							
			}
			
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class DestinationNIC {

				@JsonProperty
				private String				macaddress;
                
				@JsonProperty
				private String 			    nictype;
				
                @JsonProperty
                private String              virtualnetwork;
                
                @JsonProperty
                private String               virtualtestnetwork;

				public String getMacAddress() {
					return macaddress;
				}

				public String getNictype() {
					return nictype;
				}
                
				public String getVirtualNetwork() {
					return virtualnetwork;
				}

				public String getVirtualTestNetwork() {
					return virtualtestnetwork;
				}
			}
			
			/**
			 * Same any-setter pattern for per-VM destinations, keyed by source identifier. The
			 * PolicySpec constructor fills vms directly, bypassing setVm.
			 */
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class mapVM {
				private Map<String,DestinationVM> vms = new HashMap<String, DestinationVM>();

				public Map<String, DestinationVM> getVms() {
					return vms;
				}

				@JsonAnySetter
				public void setVm(String name, Map<String,Object> value) {
					if (name.equalsIgnoreCase(PolicySpec.METADATA)){
						return;
					}
					if (vms.containsKey(name)) {
						// Error, already an entry with this name!
						final String errMsg = "Policy destination contains a duplicate mapping for VM (" + name + ") .";
						logger.info(errMsg);
						throw new IllegalArgumentException(errMsg);
					}

					ObjectMapper mapper = new ObjectMapper();
					vms.put(name, mapper.convertValue(value, DestinationVM.class));
				}				
			}			
			
			/**
			 * Per-VM destination settings. verify checks only its RRP datastore map and its NIC
			 * map; the other fields are passed through as parsed.
			 */
			@JsonIgnoreProperties(ignoreUnknown=true)
			public static class DestinationVM {
				@JsonProperty
				private String				name;
				
				@JsonProperty
				private Integer 			cpu;
				
				@JsonProperty
				private Long 				memory;
				
				@JsonProperty
				private Target 				target;
				
				@JsonProperty
				private String				vmfolderpath;

                @JsonProperty
				private String				resourcepool;
				
				@JsonProperty
				private GuestOS				guestos;
				
				/**
				 * A plain map bound by Jackson; verify requires every value to be non-empty.
				 */
				@JsonProperty
				private Map<String,String>	mapRRPdatastore;
				
				@JsonProperty
				private mapNIC				mapnic;

				/**
				 * Public so the PolicySpec constructor can set it without a setter; it is also
				 * bound from JSON.
				 */
				@JsonProperty
				public String            uniqueId;

				public String getName() {
					return name;
				}

				public Integer getCpu() {
					return cpu;
				}

				public Long getMemory() {
					return memory;
				}
				
				public Target getTarget() {
					return target;
				}
				
				public String getVmFolderPath() {
					return vmfolderpath;
				}
                
				public String getResourcepool() {
					return resourcepool;
				}
				
				public GuestOS getGuestos() {
					return guestos;
				}
				
				public Map<String,String> getmapRRPDatastore() {
					return mapRRPdatastore;				
				}
		
				public mapNIC getmapNic() {
					return mapnic;				
				}

				public String getUniqueId() {
					return uniqueId;
				}

				@JsonIgnoreProperties(ignoreUnknown=true)
				public static class GuestOS {
					private String						hostname;
					private List<Network>				networks;
					private List<Mountpoint>			mountpoints;
						
					public String getHostname() {
						return hostname;
					}
					
					public List<Network> getNetworks() {
						return networks;
					}
					
					public List<Mountpoint> getMountpoints() {
						return mountpoints;
					}
					
					@JsonIgnoreProperties(ignoreUnknown=true)
					public static class Network {
						private String macaddress;
						/**
						 * A primitive, so a missing value reads false.
						 */
						private boolean isdhcp; 
						private String ipaddress;
						private String subnet;
						private String gateway;
						private List<String> dns;
						private List<String> wins;
						
						public String getMacAddress() {
							return macaddress;
						}
						
						public boolean isDhcp() {
							return isdhcp;
						}
						
						public String getIpAddress() {
							return ipaddress;
						}
						
						public String getSubnet() {
							return subnet;
						}
						
						public String getGateway() {
							return gateway;
						}
						
						public List<String> getDns() {
							return dns;
						}
						
						public List<String> getWins() {
							return wins;
						}
						
					}
					
					@JsonIgnoreProperties(ignoreUnknown=true)
					public static class Mountpoint {
						private String			name;
						private String			path;
						
						public String getName() {
							return name;
						}

						public String getPath() {
							return path;
						}
					}				
				}			
			}

            /**
             * A Boolean that stays null when the JSON omits it.
             */
            public Boolean isSystemDefined() {
                return systemDefined;
            }

            public void setSystemDefined(Boolean systemDefined) {
                this.systemDefined = systemDefined;
            }			
		}
	}
}
