/*
 * Binds a storage recovery policy's spec to a tree of Jackson objects and checks it before a job
 * uses it. parse converts the policy snapshot's spec with an ObjectMapper and then hands the
 * result to verify. verify walks the sources, the single subpolicy, its options, and the
 * destination mappings that apply to that subpolicy's type, writing to the job log as it goes.
 * Each broken rule logs a localized message and throws InvalidPolicyDefinitionException, so the
 * first bad field stops validation. The nested classes hold data read through getters, and the map
 * classes gather named entries through @JsonAnySetter and refuse a name they have already seen.
 */
package com.seldevel.ecx.serviceprovider.recovery.storage;

import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeMounter;
import com.seldevel.ecx.serviceprovider.recovery.storage.messages.LogMessages;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.env.XSBEnv;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the policy spec information for Storage Recovery service provider.
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicySpec {
    
    /**
     * Shared by the outer class and its static nested map classes. Their any-setters log duplicate
     * mapping names through this logger, so all policy messages go to one logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(PolicySpec. class);
    
    /**
     * Source resource types. verify accepts a source only when its resourceType equals one of
     * these four, ignoring case, so "VOLUME" and "volume" both pass.
     */
    public static final String TYPE_LUN            = "lun";
    public static final String TYPE_VOLUME         = "volume";
    public static final String TYPE_FILE           = "file";
    public static final String TYPE_FILESYSTEM     = "filesystem";
    
    /**
     * Upper-case labels for a file and a directory entry, kept apart from the lower-case resource
     * type strings above.
     */
    public static final String TYPE_FILE_FILE      = "FILE";
    public static final String TYPE_FILE_DIR       = "DIRECTORY";
    
    /**
     * TYPE_PRIMARY, TYPE_VAULT and TYPE_MIRROR are the only values verify accepts for a source
     * version copy's latestcopyPriority, compared without regard to case.
     */
    public static final String TYPE_RECOVERYPOINT  = "recoveryPoint";
    public static final String TYPE_PRIMARY        = "primary";
    public static final String TYPE_VAULT          = "vault";
    public static final String TYPE_MIRROR         = "mirror";
    
    /**
     * Destination-side types used by verify. A destination target or mapvolume target must be a
     * vserver. NFS and CIFS share mappings must carry nfsexport and cifsshare. Destination
     * resources must be an aggregate, a resourcepool or a pool.
     */
    public static final String TYPE_VSERVER        = "vserver";
    public static final String TYPE_NFSSHARE       = "nfsexport";
    public static final String TYPE_CIFSSHARE      = "cifsshare";
    public static final String TYPE_AGGREGATE      = "aggregate";
    public static final String TYPE_STORAGEPOOL    = "resourcepool";
    public static final String TYPE_POOL           = "pool";
    
    /**
     * Value a view may carry. The view field is exposed only through getView, and verify does not
     * check it.
     */
    public static final String VIEW_STORAGE        = "netappstorageview";
    
    /**
     * Top-level properties filled from the spec. verify dereferences source and subpolicy
     * directly, so a spec lacking either fails with a NullPointerException. parse reports that as
     * a generic verification failure, not a missing-list message.
     */
    private String view;
    private List<Source> source;
    private List<Subpolicy> subpolicy;
    
    /**
     * Convenience entry point that validates the policy snapshot held by the job session context.
     * Its results and exceptions are those of the DTO overload it delegates to.
     */
    public static PolicySpec parse(JobsessionContext jc, EnumMessageSource ems) throws InvalidPolicyDefinitionException {
        return parse(jc.getPolicySnapshot(), ems);
    }
    
    /**
     * Works in two phases, and each phase has its own localized message. A spec that Jackson
     * cannot bind is reported apart from one that binds but breaks a rule. On success the returned
     * object has already passed every check in verify.
     */
    public static PolicySpec parse(EndeavourPolicyDTO ep, EnumMessageSource ems) throws InvalidPolicyDefinitionException {
        
        // If the spec itself is null, convertValue returns null. verify's first dereference then
        // throws, and the failure ends in the generic verification branch below.
        PolicySpec policy = null;
        String     errMsg = "";

        LogUtil.jobLog(logger, "Parse storage recovery policy.");
        
        try {
            // A new mapper with default settings is made for each call. Unknown properties are
            // still tolerated because every bound class carries ignoreUnknown.
            ObjectMapper mapper = new ObjectMapper();
            // convertValue reports any binding problem as an IllegalArgumentException, which the
            // catch below turns into an invalid-definition error. That includes an exception
            // thrown by the nested any-setters when a mapping name repeats.
            policy = mapper.convertValue(ep.getSpec(), PolicySpec.class);
            
        } catch (IllegalArgumentException e) {
            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_DEFN);
            // The Jackson message is appended in parentheses after the localized text, so the job
            // log shows which property failed to bind.
            errMsg += (" Exception = (" + e.getMessage() + ").");
            LogUtil.jobLogError(logger, errMsg);
            throw new InvalidPolicyDefinitionException(errMsg);            
        }
        
        try {
            // verify throws InvalidPolicyDefinitionException without declaring it, so that
            // exception type must be unchecked. It is caught first and rethrown untouched to keep
            // the specific message verify built.
            verify(policy, ems);
            
        } catch (InvalidPolicyDefinitionException e) {
            // This catch must stay ahead of the generic one. Otherwise each rule-specific message
            // would be replaced by the single verification-failed text.
            throw e;

        } catch (Exception e) {
            // Any other runtime failure gets one generic verification-failed message. A typical
            // case is a null list or a null element dereferenced inside verify. The original
            // exception's text is not carried into the new exception.
            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_VERIFICATION_FAILED);
            // Logs the enum constant's name through the typed overload, not the localized text
            // held in errMsg.
            LogUtil.jobLog(logger, LogUtil.LogType.ERROR, null, LogMessages.ERROR_INVALID_POLICY_VERIFICATION_FAILED.name());
            throw new InvalidPolicyDefinitionException(errMsg);                        
        }
        
        // Reached only after verify completes. Callers may therefore rely on a non-empty source
        // list, sources with href, type and version, and exactly one subpolicy of a known type.
        return policy;   
    }

    /**
     * Validates in a fixed order and stops at the first violation, so later problems show up only
     * after earlier ones are corrected. The order is: each source, the subpolicy count and type,
     * option logging, the shared destination target and resources, then the mapping block for the
     * subpolicy type. Rules that pass only log; the policy object is never modified.
     */
    public static void verify(PolicySpec policy, EnumMessageSource ems) {
        
        String errMsg  = "";
        String infoMsg = "";
        
        LogUtil.jobLog(logger, "Verify storage recovery policy.");
        
        // An empty list gets the missing-sources message. A spec with no source property yields
        // null here, and the isEmpty call then throws NullPointerException, which parse maps to
        // its generic failure.
        List<Source> sources = policy.getSource();
        if (sources.isEmpty()) {
            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCES);
            LogUtil.jobLogError(logger, errMsg);
            throw new InvalidPolicyDefinitionException(errMsg);  
        }
        
        for (Source source : sources) {
            
            // href must be non-null and non-empty. A string of spaces still passes, because
            // verifyString does not trim.
            if (!verifyString(source.getHref())) {
                errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_HREF, source.toString());
                LogUtil.jobLogError(logger, errMsg);
                throw new InvalidPolicyDefinitionException(errMsg);                   
            }
        
            // The type is checked for presence first, so the membership test below never calls
            // equalsIgnoreCase on null.
            String resourceType = source.getresourceType();
            if (!verifyString(resourceType)) {
               errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_RESOURCETYPE, source.toString());
               LogUtil.jobLogError(logger, errMsg);
               throw new InvalidPolicyDefinitionException(errMsg);                                   
            }
        
            // Case-insensitive membership test against lun, volume, file and filesystem. For
            // example, "FileSystem" passes, while "share" is rejected and the source's toString is
            // placed in the message.
            if (!resourceType.equalsIgnoreCase(TYPE_VOLUME) && !resourceType.equalsIgnoreCase(TYPE_LUN) && 
                !resourceType.equalsIgnoreCase(TYPE_FILE)   && !resourceType.equalsIgnoreCase(TYPE_FILESYSTEM)) {
                errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_INVALID_SOURCE_RESOURCETYPE, source.toString());
                LogUtil.jobLogError(logger, errMsg);
                throw new InvalidPolicyDefinitionException(errMsg);                                   
            }

            // Every source must point at a version. A missing version object and a version without
            // an href are reported with separate message keys.
            Source.Version version = source.getVersion();
            if (version == null) {
                errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION, source.toString());
                LogUtil.jobLogError(logger, errMsg);
                throw new InvalidPolicyDefinitionException(errMsg);                                   
            }
            
            if (!verifyString(version.getHref())) {
                errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_HREF, source.toString());
                LogUtil.jobLogError(logger, errMsg);
                throw new InvalidPolicyDefinitionException(errMsg);                                                   
            }
            
            // The copy is optional. When it is present, a non-empty latestcopyPriority removes the
            // need for a copy href. Only when the priority is null or empty must the copy carry
            // its own href.
            Source.Version.Copy versionCopy = version.getCopy();
            if (versionCopy != null) {
                // Examples: priority "Vault" passes, priority "tape" fails, and an empty priority
                // with href "x" passes through the else branch. An empty priority with no href
                // fails there.
                if (verifyString(versionCopy.getlatestcopyPriority())) {
                    if (!versionCopy.getlatestcopyPriority().equalsIgnoreCase(TYPE_PRIMARY) && 
                        !versionCopy.getlatestcopyPriority().equalsIgnoreCase(TYPE_VAULT) &&
                        !versionCopy.getlatestcopyPriority().equalsIgnoreCase(TYPE_MIRROR)) {
                        errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_INVALID_SOURCE_VERSION_COPY_LATEST, version.toString(), versionCopy.getlatestcopyPriority());
                        LogUtil.jobLogError(logger, errMsg);
                        throw new InvalidPolicyDefinitionException(errMsg);                                                   
                    }

                } else {
                    if (!verifyString(versionCopy.getHref())) {
                        errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_COPY_HREF, version.toString());
                        LogUtil.jobLogError(logger, errMsg);
                        throw new InvalidPolicyDefinitionException(errMsg);                                                                           
                    }
                }
                
            } else {
                // With no copy, the version href is used as given. This case is logged and is not
                // an error.
                infoMsg = "Version copy not specified. Using selected version as is.";
                LogUtil.jobLog(logger, infoMsg);                
            }
            
            source.getMetadata();
        }

        // A missing subpolicy property is handled the same way as sources: isEmpty throws on null
        // and the failure surfaces as parse's generic error.
        List<Subpolicy> subpolicies = policy.getSubpolicy();
        if (subpolicies.isEmpty()) {
            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_MISSING_SUB_POLICY);
            LogUtil.jobLogError(logger, errMsg);
            throw new InvalidPolicyDefinitionException(errMsg);  
        }
        
        // Only one subpolicy is supported.
        if (subpolicies.size() > 1) {
            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_ONLY_1_SUB_POLICY_SUPPORTED);
            LogUtil.jobLogError(logger, errMsg);
            throw new InvalidPolicyDefinitionException(errMsg);  
        }
        
        // The two checks above guarantee exactly one element. Index 0 is therefore the subpolicy
        // whose type drives every remaining branch.
        Subpolicy subpolicy = subpolicies.get(0);
        // type is the key for every later dispatch. Each comparison against the Subpolicy
        // constants uses equalsIgnoreCase, so the stored casing does not matter.
        String type = subpolicy.getType();
        if (!verifyString(type)) {
            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TYPE);
            LogUtil.jobLogError(logger, errMsg);
            throw new InvalidPolicyDefinitionException(errMsg);                          
        }
        
        // The type must match one of the five Subpolicy constants, ignoring case. For example,
        // "restore_vol" is accepted as RESTORE_VOL; anything else fails with the raw type in the
        // message.
        if (!type.equalsIgnoreCase(Subpolicy.TYPE_IA_VOL) && !type.equalsIgnoreCase(Subpolicy.TYPE_IA_LUN)       && !type.equalsIgnoreCase(Subpolicy.TYPE_RESTORE_VOL) &&
            !type.equalsIgnoreCase(Subpolicy.TYPE_RESTORE_FILE) && !type.equalsIgnoreCase(Subpolicy.TYPE_MANAGE_MIRROR)) {
            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TYPE, type);
            LogUtil.jobLogError(logger, errMsg);
            throw new InvalidPolicyDefinitionException(errMsg);                                          
        }
        
        // Options are only logged here, never validated. A null option block logs a per-type
        // default message filled with fixed literals. A present block logs the getter results,
        // which apply their own defaults for absent Boolean fields.
        Subpolicy.Option option = subpolicy.getOption();
        if (option == null) {
            if (type.equalsIgnoreCase(Subpolicy.TYPE_IA_VOL)) {
                // The literal strings fill the message placeholders in order. They are log text
                // only and do not set anything on an Option.
                infoMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_LOG_IA_VOL_DEFAULT_OPTIONS,"false", "true", "false", "true", "true", "false");
                LogUtil.jobLog(logger, infoMsg);
                
            } else if (type.equalsIgnoreCase(Subpolicy.TYPE_IA_LUN)) {
                infoMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_LOG_IA_LUN_DEFAULT_OPTIONS, "false", "true", "false", "true", "true", "false");
                LogUtil.jobLog(logger, infoMsg);
                
            } else if (type.equalsIgnoreCase(Subpolicy.TYPE_RESTORE_VOL)) {
                // These literals follow the RESTORE_VOL order used below (autoMountNFS,
                // useSourceName, autocleanup, continueonerror). They equal what the getters return
                // for an empty block: false, false, true, false.
                infoMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_LOG_RESTORE_VOL_DEFAULT_OPTIONS, "false", "false", "true", "false");
                LogUtil.jobLog(logger, infoMsg);
                
            } else if (type.equalsIgnoreCase(Subpolicy.TYPE_RESTORE_FILE)) {
                // These literals follow the RESTORE_FILE order (autocleanup, continueonerror,
                // all2one). They equal the getter defaults true, false, false.
                infoMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_LOG_RESTORE_FILE_DEFAULT_OPTIONS, "true", "false", "false");
                LogUtil.jobLog(logger, infoMsg);
                
            } else if (type.equalsIgnoreCase(Subpolicy.TYPE_MANAGE_MIRROR)) {
                // MANAGE_MIRROR has no option message. A missing block is only noted, and a
                // present block is not logged at all.
                LogUtil.jobLog(logger, "Policy has no options.");                
            }
            
        } else {   
            if (type.equalsIgnoreCase(Subpolicy.TYPE_IA_VOL)) {
                // Each flag is written as the literal "true" or "false". For example, a block
                // holding only autocleanup false logs IR false, autocleanup false, continueonerror
                // false, allowsessoverwrite true, autocleanafterpost false and all2one false.
                infoMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_LOG_IA_VOL_OPTIONS, 
                                          (option.isIR() ? "true" : "false"), 
                                          (option.isAutoCleanUp() ? "true" : "false"), 
                                          (option.isContinueonerror() ? "true" : "false"),
                                          (option.isAllowsessoverwrite() ? "true" : "false"),
                                          (option.isAutocleanafterpost() ? "true" : "false"),
                                          (option.isAll2one() ? "true" : "false"));
                LogUtil.jobLog(logger, infoMsg);

            } else if (type.equalsIgnoreCase(Subpolicy.TYPE_IA_LUN)) {
                // IA_LUN logs the same six flags in the same order as IA_VOL, but through its own
                // message key.
                infoMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_LOG_IA_LUN_OPTIONS, 
                                          (option.isIR() ? "true" : "false"), 
                                          (option.isAutoCleanUp() ? "true" : "false"), 
                                          (option.isContinueonerror() ? "true" : "false"),
                                          (option.isAllowsessoverwrite() ? "true" : "false"),
                                          (option.isAutocleanafterpost() ? "true" : "false"),
                                          (option.isAll2one() ? "true" : "false"));
                LogUtil.jobLog(logger, infoMsg);

            } else if (type.equalsIgnoreCase(Subpolicy.TYPE_RESTORE_VOL)) {
                // RESTORE_VOL reports only four flags, in the order autoMountNFS, useSourceName,
                // autocleanup, continueonerror.
                infoMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_LOG_RESTORE_VOL_OPTIONS,                                  
                                         (option.isAutoMountNFS() ? "true" : "false"),
                                         (option.isUseSourceName() ? "true" : "false"), 
                                         (option.isAutoCleanUp() ? "true" : "false"), 
                                         (option.isContinueonerror() ? "true" : "false"));
                LogUtil.jobLog(logger, infoMsg);
 
            } else if (type.equalsIgnoreCase(Subpolicy.TYPE_RESTORE_FILE)) {
                // RESTORE_FILE reports three flags: autocleanup, continueonerror and all2one.
                infoMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.INFO_SESSION_LOG_RESTORE_FILE_OPTIONS, 
                                          (option.isAutoCleanUp() ? "true" : "false"),
                                          (option.isContinueonerror() ? "true" : "false"), 
                                          (option.isAll2one() ? "true" : "false"));
                LogUtil.jobLog(logger, infoMsg);

            } else if (type.equalsIgnoreCase(Subpolicy.TYPE_MANAGE_MIRROR)) {
            }
        }
        
        // The destination is optional for every type. When it is absent, all destination checks
        // are skipped, and each type branch below only logs that no destinations were defined.
        Subpolicy.Destination dest = subpolicy.getDestination();
        if (dest != null) {
            // A destination-level target is examined only for RESTORE_VOL, RESTORE_FILE and
            // MANAGE_MIRROR. For the two IA types, a target in the spec is bound but not read
            // here.
            if (type.equalsIgnoreCase(Subpolicy.TYPE_RESTORE_VOL)  || type.equalsIgnoreCase(Subpolicy.TYPE_RESTORE_FILE) ||
                type.equalsIgnoreCase(Subpolicy.TYPE_MANAGE_MIRROR)) {            
                Subpolicy.Destination.Target target = dest.getTarget();
                if (target != null) {
                    // With verifyType true, verifyTarget demands both href and resourceType. A
                    // target holding only an href therefore fails here with the invalid-target
                    // message.
                    if (!verifyTarget(target, true)) {
                        errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET, type);
                        LogUtil.jobLogError(logger, errMsg);
                        throw new InvalidPolicyDefinitionException(errMsg);                                                          
                    }
                    
                    String targetType = target.getResourceType();
                    if (!verifyString(targetType)) {
                        errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TARGET_TYPE, type);
                        LogUtil.jobLogError(logger, errMsg);
                        throw new InvalidPolicyDefinitionException(errMsg);                                                          
                    }
                    
                    // vserver is the only accepted destination target type, compared ignoring
                    // case. For example, "VServer" passes and "aggregate" fails, with both the
                    // subpolicy type and the target type in the message.
                    if (!targetType.equalsIgnoreCase(TYPE_VSERVER)) {
                        errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET_TYPE, new Object[]{type, targetType});
                        LogUtil.jobLogError(logger, errMsg);
                        throw new InvalidPolicyDefinitionException(errMsg);                                     
                    }
                    
                    LogUtil.jobLog(logger, "Destination target: type=(" + target.getResourceType()+"), href=(" + target.getHref()+").");                    

                } else {
                    // An absent target is allowed and only logged.
                    LogUtil.jobLog(logger, "Destination target: (not specified).");
                }
            }
            
            // Destination aggregate resources are checked only for RESTORE_VOL. A resource list on
            // any other type is bound but not read here.
            if (type.equalsIgnoreCase(Subpolicy.TYPE_RESTORE_VOL)) {
                List<Subpolicy.Destination.Resource> resources = dest.getResource();
                if (resources != null) {
                    // Example: two resources typed "aggregate" and "Pool" pass. A third typed
                    // "volume" fails the type check even though its href is present.
                    LogUtil.jobLog(logger, "Destination aggregate resource: (" + Integer.toString(resources.size()) + ") specified.");
                    for (Subpolicy.Destination.Resource resource : resources) {
                        if (!verifyResource(resource, true)) {
                           errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DESTAGGRRESOURCE, type);
                           LogUtil.jobLogError(logger, errMsg);
                           throw new InvalidPolicyDefinitionException(errMsg);                                                             
                        } else {
                            String resourceType = resource.getResourceType();
                            // && binds tighter than ||, so the condition reads as "null, or none
                            // of aggregate, resourcepool and pool". The null test comes first,
                            // which keeps equalsIgnoreCase from being called on null.
                            if (resourceType == null || !resourceType.equalsIgnoreCase(TYPE_AGGREGATE) && !resourceType.equalsIgnoreCase(TYPE_STORAGEPOOL) && !resourceType.equalsIgnoreCase(TYPE_POOL)) {
                                errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DESTAGGRRESOURCE_TYPE, new Object[]{type, resourceType});
                                LogUtil.jobLogError(logger, errMsg);
                                throw new InvalidPolicyDefinitionException(errMsg);                                                                                 
                            }
                        }
                    }
                } else {
                    LogUtil.jobLog(logger, "Destination aggregate resource: (not specified).");
                }
            }
        }
        
        // Per-type mapping checks. In each map the key is the name the spec uses for an entry, and
        // the value is that entry bound to its destination class.
        if (type.equalsIgnoreCase(Subpolicy.TYPE_IA_VOL)) {
            if (dest != null) {
                // A null NFS mapping object only logs that no mappings exist; it is not an error.
                Subpolicy.Destination.mapNFSShare mapNFS = dest.getmapNFSShare();
                if (mapNFS != null && mapNFS.getNFSShareMappings() != null) {
                    LogUtil.jobLog(logger, "IA volume policy has "+ Integer.toString(mapNFS.getNFSShareMappings().size()) + " destination NFS share mappings");
                    
                    for (Map.Entry<String, Subpolicy.Destination.DestinationNFSShare> NFSShare: mapNFS.getNFSShareMappings().entrySet()) {
                        Subpolicy.Destination.DestinationNFSShare DestShare = NFSShare.getValue();
                        // An entry with a null value or an empty key is rejected with the
                        // missing-share-name message.
                        if (DestShare == null || !verifyString(NFSShare.getKey())) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_SHARE_NAME, type);
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                                         
                        }
                        
                    // pathname may be omitted only when an option block exists and its all2one is
                    // true. For example, an empty pathname with all2one false, or with no option
                    // block at all, fails here.
                    if (!verifyString(NFSShare.getValue().getpathName()) && (option == null || !option.isAll2one())) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_SHARE_NAME, type);
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                                         
                        }
                        // The share type is required and must be nfsexport, ignoring case. A CIFS
                        // share placed under the NFS map fails on this check.
                        String shareType = DestShare.getresourceType();
                        if (!verifyString(shareType)) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_SHARE_TYPE, type);
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                                         
                        }
                    
                        if (!shareType.equalsIgnoreCase(TYPE_NFSSHARE)) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_SHARE_TYPE, new Object[]{type, shareType});
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                                                                 
                        }
                    }
                } else {
                    LogUtil.jobLog(logger, "IA volume policy has NO destination NFS share mappings.");
                }
                // CIFS mappings are checked independently of NFS ones, so an IA_VOL destination
                // may carry both kinds, either one, or neither.
                Subpolicy.Destination.mapCIFSShare mapCIFS = dest.getmapCIFSShare();
                if (mapCIFS != null && mapCIFS.getCIFSShareMappings() != null) {
                    LogUtil.jobLog(logger, "IA volume policy has "+ Integer.toString(mapCIFS.getCIFSShareMappings().size()) + " destination CIFS share mappings");
                    
                    for (Map.Entry<String, Subpolicy.Destination.DestinationCIFSShare> CIFSShare: mapCIFS.getCIFSShareMappings().entrySet()) {
                        Subpolicy.Destination.DestinationCIFSShare DestShare = CIFSShare.getValue();
                        if (DestShare == null || !verifyString(CIFSShare.getKey())) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_SHARE_NAME, type);
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                                                                 
                        }
                        // Applies the same all2one rule as the NFS loop, but to sharename instead
                        // of pathname.
                        if (!verifyString(CIFSShare.getValue().getshareName()) && (option == null || !option.isAll2one())) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_SHARE_NAME, type);
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                        
                        }
                        String shareType = DestShare.getresourceType();
                        if (!verifyString(shareType)) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_SHARE_TYPE, type);
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                                                                 
                        }
                    
                        // The CIFS share type must be cifsshare, ignoring case. An entry typed
                        // nfsexport fails here with both types in the message.
                        if (!shareType.equalsIgnoreCase(TYPE_CIFSSHARE)) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_SHARE_TYPE, new Object[]{type, shareType});
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                                                                                            
                        }
                        
                        // Rules are optional. When rules are present, every listed permission must
                        // name a user. A null or empty permission list passes.
                        Subpolicy.Destination.DestinationCIFSShare.CIFSRule cifsRule = DestShare.getrules();
                        if (cifsRule != null) {
                            List<Subpolicy.Destination.DestinationCIFSShare.CIFSRule.UserPermissions> permissions = cifsRule.getPermissions();
                            if (permissions != null) {
                                for (Subpolicy.Destination.DestinationCIFSShare.CIFSRule.UserPermissions permission: permissions) {
                                    if (!verifyString(permission.getuserName())) {
                                        // The message identifies the share by its sharename field,
                                        // which may itself be empty when all2one allowed it.
                                        errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_SHARE_CIFS_PERMISSION, new Object[] {DestShare.getshareName(), type});
                                        LogUtil.jobLogError(logger, errMsg);
                                        throw new InvalidPolicyDefinitionException(errMsg);                                                                                                                                            
                                    }
                                }
                            }                                                
                            // symlinks, when set, must be readwrite, readonly or hide, ignoring
                            // case. An absent CIFS option block or a null symlinks value passes
                            // unchecked, and the other CIFS flags are never examined.
                            Subpolicy.Destination.DestinationCIFSShare.CIFSRule.CFSOption cifsOption = cifsRule.getoption();
                            if (cifsOption != null && cifsOption.getsymlinks() != null &&
                                !cifsOption.getsymlinks().equalsIgnoreCase(Subpolicy.Destination.DestinationCIFSShare.CIFS_SYMLINK_READWRITE) &&
                                !cifsOption.getsymlinks().equalsIgnoreCase(Subpolicy.Destination.DestinationCIFSShare.CIFS_SYMLINK_READONLY)  &&
                                !cifsOption.getsymlinks().equalsIgnoreCase(Subpolicy.Destination.DestinationCIFSShare.CIFS_SYMLINK_HIDE)) {
                                errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_SHARE_CIFS_OPT_SYMLINK, new Object[] {DestShare.getshareName(), type});
                                LogUtil.jobLogError(logger, errMsg);
                                throw new InvalidPolicyDefinitionException(errMsg);                                                                                                                                            
                            }
                        }
                    }               
                } else {
                    LogUtil.jobLog(logger, "IA Volume policy has NO destination CIFS share mappings.");
                }
            } else {
                LogUtil.jobLog(logger, "IA volume policy has no destinations defined.");
            }
        
        } else if (type.equalsIgnoreCase(Subpolicy.TYPE_RESTORE_VOL)) {              
            if (dest != null) {
                // Volume mappings are validated only for RESTORE_VOL. Each key names a mapped
                // volume, and each value says where that volume is restored.
                Subpolicy.Destination.mapVolume mapvolume = dest.getmapvolume();
            
                if (mapvolume != null && mapvolume.getVolumeMappings() != null) {
                    LogUtil.jobLog(logger, "Restore volume policy has "+ Integer.toString(mapvolume.getVolumeMappings().size()) + " destination volume mappings");
                
                    for (Map.Entry<String, Subpolicy.Destination.DestinationVolume> Volume: mapvolume.getVolumeMappings().entrySet()) {
                        Subpolicy.Destination.DestinationVolume DestVolume = Volume.getValue();
                        // A null value fails first, before its type is read, so the later getters
                        // never run on null.
                        if (DestVolume == null) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_VOLUME_MAP, type);
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                         
                        }
                        String volumeType = DestVolume.getresourceType();
                        if (!verifyString(volumeType)) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_VOLUME_TYPE, type);
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                         
                        } 
                        // Mapped volumes must be typed volume, ignoring case.
                        if (!volumeType.equalsIgnoreCase(TYPE_VOLUME)) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_VOLUME_TYPE, new Object[]{type, volumeType});
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                     
                        }
                        // recoveryTarget decides which further checks apply. "new" validates an
                        // optional target and resource list, "mirror" requires a key and an href,
                        // and "source" and "none" need nothing more.
                        String recoveryTarget = DestVolume.getrecoveryTarget();
                        if (!verifyString(recoveryTarget)) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_VOLUME_RECOVERYTARGET, type);
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                     
                        }
                        
                        // The four accepted values are compared ignoring case. For example,
                        // "Source" passes and "copy" fails, with the raw value reported.
                        if (!recoveryTarget.equalsIgnoreCase(Subpolicy.Destination.MAP_RECOVERYTARGET_NEW)  && !recoveryTarget.equalsIgnoreCase(Subpolicy.Destination.MAP_RECOVERYTARGET_SOURCE) &&
                            !recoveryTarget.equalsIgnoreCase(Subpolicy.Destination.MAP_RECOVERYTARGET_MIRROR)&& !recoveryTarget.equalsIgnoreCase(Subpolicy.Destination.MAP_RECOVERYTARGET_NONE)) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_VOLUME_RECOVERYTARGET, new Object[]{type, recoveryTarget});
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                     
                        }
                        
                        // Mirror recovery needs both a non-empty key and an href on the mapped
                        // volume. For example, recoveryTarget "Mirror" with no href fails here.
                        if (recoveryTarget.equalsIgnoreCase(Subpolicy.Destination.MAP_RECOVERYTARGET_MIRROR)) {
                            if (!verifyString(Volume.getKey()) || !verifyString(DestVolume.gethref())) {
                                errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_VOLUME_HREF, type);
                                LogUtil.jobLogError(logger, errMsg);
                                throw new InvalidPolicyDefinitionException(errMsg);                                                                     
                            }
                        }
                    
                        // For "new", the mapping's own target and resources follow the same rules
                        // as the destination-level ones. They report through the MAP_ message
                        // keys, so the log shows that the failure came from a mapping.
                        if (recoveryTarget.equalsIgnoreCase(Subpolicy.Destination.MAP_RECOVERYTARGET_NEW)) {
                            Subpolicy.Destination.Target target = DestVolume.getTarget();
                            if (target != null) {
                                // As at destination level, the target is optional, but a target
                                // that is present needs both href and resourceType and must be a
                                // vserver.
                                if (!verifyTarget(target, true)) {
                                    errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MAP_INVALID_TARGET, type);
                                    LogUtil.jobLogError(logger, errMsg);
                                    throw new InvalidPolicyDefinitionException(errMsg);                                                          
                                }
                    
                                String targetType = target.getResourceType();
                                if (!verifyString(targetType)) {
                                    errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MAP_MISSING_TARGET_TYPE, type);
                                    LogUtil.jobLogError(logger, errMsg);
                                    throw new InvalidPolicyDefinitionException(errMsg);                                                          
                                }
                            
                                if (!targetType.equalsIgnoreCase(TYPE_VSERVER)) {
                                    errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MAP_INVALID_TARGET_TYPE, new Object[]{type, targetType});
                                    LogUtil.jobLogError(logger, errMsg);
                                    throw new InvalidPolicyDefinitionException(errMsg);                                     
                                }
                    
                                LogUtil.jobLog(logger, "Destination mapvolume target: type=(" + target.getResourceType()+"), href=(" + target.getHref()+").");                    

                            } else {
                                LogUtil.jobLog(logger, "Destination mapvolume target: (not specified).");
                            }
                
                            // The resource list is optional. When it is present, each entry must
                            // pass verifyResource and be typed aggregate, resourcepool or pool.
                            List<Subpolicy.Destination.Resource> resources = DestVolume.getResource();
                            if (resources != null) {
                                LogUtil.jobLog(logger, "Destination mapvolume aggregate resource: (" + Integer.toString(resources.size()) + ") specified.");
                                for (Subpolicy.Destination.Resource resource : resources) {
                                    if (!verifyResource(resource, true)) {
                                        errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MAP_INVALID_DESTAGGRRESOURCE, type);
                                        LogUtil.jobLogError(logger, errMsg);
                                        throw new InvalidPolicyDefinitionException(errMsg);                                                             
                                    } else {
                                        String resourceType = resource.getResourceType();
                                        // Uses the same precedence as the destination-level
                                        // resource check: the condition is true for null or for
                                        // any type outside the three accepted ones.
                                        if (resourceType == null || !resourceType.equalsIgnoreCase(TYPE_AGGREGATE) && 
                                            !resourceType.equalsIgnoreCase(TYPE_STORAGEPOOL) && !resourceType.equalsIgnoreCase(TYPE_POOL)) {
                                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MAP_INVALID_DESTAGGRRESOURCE_TYPE, new Object[]{type, resourceType});
                                            LogUtil.jobLogError(logger, errMsg);
                                            throw new InvalidPolicyDefinitionException(errMsg);                                                                                 
                                        }
                                    }
                                }
                            } else {
                                    LogUtil.jobLog(logger, "Destination mapvolume aggregate resource: (not specified).");
                            }
                        }                    
                    }
                }else {
                    LogUtil.jobLog(logger, "Restore volume policy has NO destination volume mappings.");
                }
            } else {
                LogUtil.jobLog(logger, "Restore volume policy has no destinations defined.");
           }
        } else if (type.equalsIgnoreCase(Subpolicy.TYPE_RESTORE_FILE)) {
            if (dest != null) {
                // Each file mapping needs a non-null value, a non-empty key and href, and a
                // resourceType. Unlike the other maps, the resourceType's value is not restricted.
                Subpolicy.Destination.mapFile mapfile = dest.getmapfile();
                if (mapfile != null && mapfile.getFileMappings() != null) {
                    LogUtil.jobLog(logger, "Restore file policy has "+ Integer.toString(mapfile.getFileMappings().size()) + " destination file mappings");

                    for (Map.Entry<String, Subpolicy.Destination.DestinationFile> File: mapfile.getFileMappings().entrySet()) {
                        Subpolicy.Destination.DestinationFile DestFile = File.getValue();
                        
                        // A null value, an empty key or a missing href share one message.
                        // Evaluation stops at the first failing term, so a null DestFile is never
                        // dereferenced.
                        if (DestFile == null || !verifyString(File.getKey()) || !verifyString(DestFile.gethref())) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_FILE_HREF, type);
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                 
                        }
                        
                        String fileType = DestFile.getresourceType();
                        if (!verifyString(fileType)) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_FILE_TYPE, type);
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                 
                        }
                    }
                } else {
                    LogUtil.jobLog(logger, "Restore file policy has NO destination file mappings.");
                }
            } else {
                LogUtil.jobLog(logger, "Restore file policy has no destinations defined.");
            }
        
        } else if (type.equalsIgnoreCase(Subpolicy.TYPE_IA_LUN)) {
            if (dest != null) {
                // IA_LUN validates initiator mappings. A mapping whose value or initiator list is
                // null is skipped without error, so only initiators that are actually listed are
                // checked.
                Subpolicy.Destination.mapInitiator mapinitiator = dest.getmapInitiator();
                if (mapinitiator !=null && mapinitiator.getInitiatorMappings() != null) {
                    LogUtil.jobLog(logger, "IA LUN policy has " + Integer.toString(mapinitiator.getInitiatorMappings().size()) + " destination initiator mappings.");
                    
                    for (Map.Entry<String, Subpolicy.Destination.DestinationInitiators> DestInitiators: mapinitiator.getInitiatorMappings().entrySet()) {
                        List<Subpolicy.Destination.Initiator> InitiatorList = null;
                        Subpolicy.Destination.DestinationInitiators Initiators = DestInitiators.getValue();
                        if (Initiators != null) {
                            InitiatorList = Initiators.getInitiators();
                        }
                        
                        if (InitiatorList != null) {
                            // Logs the mapping key and its initiator count before the entries are
                            // checked.
                            LogUtil.jobLog(logger, "Initiator Mapping (" + DestInitiators.getKey() + ") has " + Integer.toString(InitiatorList.size()) + " initiator settings.");
                        
                            for (Subpolicy.Destination.Initiator initiator : InitiatorList ) {
                                // Each initiator needs a name and a type of ISCSI or FC, compared
                                // ignoring case. For example, "iscsi" passes and "nvme" fails.
                                if (!verifyString(initiator.getName())) {
                                    errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_INITIATOR_NAME, type);
                                    LogUtil.jobLogError(logger, errMsg);
                                    throw new InvalidPolicyDefinitionException(errMsg);                                                                         
                                }
                    
                    
                                String initiatorType = initiator.getresourceType();
                                if (!verifyString(initiatorType)) {
                                    errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_INITIATOR_TYPE, type);
                                    LogUtil.jobLogError(logger, errMsg);
                                    throw new InvalidPolicyDefinitionException(errMsg);                                                                         
                                }
                    
                                if (!initiatorType.equalsIgnoreCase(Subpolicy.Destination.Initiator.TYPE_INITIATOR_ISCSI) && 
                                    !initiatorType.equalsIgnoreCase(Subpolicy.Destination.Initiator.TYPE_INITIATOR_FC)) {
                    
                                    errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_INITIATOR_TYPE, new Object[]{type, initiatorType});
                                    LogUtil.jobLogError(logger, errMsg);
                                    throw new InvalidPolicyDefinitionException(errMsg);                                                                                                         
                                }
                            }
                        }
                    }
                } else {
                    LogUtil.jobLog(logger, "IA LUN policy has NO destination Initiator mappings.");
                }
            } else {
                LogUtil.jobLog(logger, "IA LUN policy has no destinations defined.");
            }
       } else if (type.equalsIgnoreCase(Subpolicy.TYPE_MANAGE_MIRROR)) {
            if (dest != null) {
                // Mirror mappings have the same shape as file mappings, but their resourceType
                // must also be volume, ignoring case.
                Subpolicy.Destination.mapMirror mapmirror = dest.getmapmirror();
                if (mapmirror != null && mapmirror.getMirrorMappings() != null) {
                    LogUtil.jobLog(logger, "Manage Mirror policy has "+ Integer.toString(mapmirror.getMirrorMappings().size()) + " destination mirror volume mappings");
                    
                    for (Map.Entry<String, Subpolicy.Destination.DestinationMirror> Mirror: mapmirror.getMirrorMappings().entrySet()) {
                        Subpolicy.Destination.DestinationMirror DestMirror = Mirror.getValue();
                        
                        // As with files, one message covers a null value, an empty key and a
                        // missing href, and the order of the terms keeps the getter off a null
                        // value.
                        if (DestMirror == null || !verifyString(Mirror.getKey()) || !verifyString(DestMirror.gethref())) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_MIRROR_HREF, type);
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                 
                        }
                        
                        String mirrorType = DestMirror.getresourceType();
                        if (!verifyString(mirrorType)) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_DEST_MIRROR_TYPE, type);
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                 
                        }
                        
                        if (!mirrorType.equalsIgnoreCase(TYPE_VOLUME)) {
                            errMsg = ems.getMessage(XSBEnv.getLogLocale(), LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_DEST_MIRROR_TYPE, new Object[] {type, mirrorType});
                            LogUtil.jobLogError(logger, errMsg);
                            throw new InvalidPolicyDefinitionException(errMsg);                                                                                                                        
                        }                        
                    }
                } else {
                    LogUtil.jobLog(logger, "Manage Mirror policy has NO destination mirror volume mappings.");
                }
            } else {
                LogUtil.jobLog(logger, "Manage Mirror policy has no destinations defined.");
            }
            // Logged whenever a MANAGE_MIRROR subpolicy passes its checks, with or without a
            // destination.
            LogUtil.jobLog(logger, "Manage mirror policy is a future feature.");
        }
    }
    
    /**
     * Presence test used by every check in verify. It returns false for null and for zero-length
     * strings, and true for whitespace-only strings, because it does not trim.
     */
    public static boolean verifyString(String str) {
        return (str != null && !str.isEmpty());
    }
    
    /**
     * With verifyType true, the target also needs a resourceType; with false, only null and href
     * are checked. Both forms return false instead of throwing on a null target, leaving the
     * message choice to the caller.
     */
    public static boolean verifyTarget(Subpolicy.Destination.Target tgt, boolean verifyType) {
        if (verifyType) {
            return (tgt != null && verifyString(tgt.getHref()) && verifyString(tgt.getResourceType()));
        } else {
            return (tgt != null && verifyString(tgt.getHref()));
        }
    }
        
    /**
     * Mirrors verifyTarget for destination resources. Every call in verify passes true, so both
     * href and resourceType must be present.
     */
    public static boolean verifyResource(Subpolicy.Destination.Resource resource, boolean verifyType) {
        if (verifyType) {
            return (resource != null && verifyString(resource.getHref()) && verifyString(resource.getResourceType()));
        } else {
            return (resource != null && verifyString(resource.getHref()));
        }
    }
    
    public String getView() {
        return this.view;
    }

    /**
     * Returns the bound list itself, so verify and later callers work on the same instance.
     */
    public List<Source> getSource() {
        return this.source; 
    }
    
    /**
     * Returns the bound list itself. After verify it holds exactly one element.
     */
    public List<Subpolicy> getSubpolicy() {
        return this.subpolicy;
    }
    
    /**
     * Descriptive data attached to sources, versions, targets and resources; verify reads none of
     * its fields. protectionTime is a primitive long, so a spec that omits it reads as 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Metadata {
        
        private String name;
        private String path;
        private String documentType;
        private String type;
        private long   protectionTime;
        
        public String getName() {
            return this.name;
        }
        
        public String getPath() {
            return this.path;
        }
        
        public String getDocumentType() {
            return this.documentType;
        }
        
        public String getType() {
            return this.type;
        }
        
        public long getProtectionTime() {
            return this.protectionTime;
        }
    }
    
    /**
     * One item to recover. verify requires an href, one of the four source types, and a version
     * with an href. filepath, fileType and metadata are carried along but not checked.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Source {
        private String  href;
        private String  filepath;
        private String  fileType;
        private String  resourceType;
        private Metadata metadata;
        private Version  version;
        
        public String getHref() {
            return this.href;
        }
        
        public String getfilepath() {
            return this.filepath;
        }
        
        public String getfileType() {
            return this.fileType;
        }
        
        public String getresourceType() {
            return this.resourceType;
        }
        
        public Metadata getMetadata() {
            return this.metadata;
        }
        
        public Version getVersion() {
            return this.version;
        }
        
        /**
         * The chosen version of a source. copy narrows which copy of that version is used, either
         * by its href or by latestcopyPriority.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Version {
            @JsonProperty
            private String  href;
            @JsonProperty
            private Copy    copy;
            @JsonProperty
            private Metadata metadata;
            
            public String getHref() {
                return this.href;
            }
            
            public String getSite() {
                return "";
            }
            
            public Copy getCopy() {
                return this.copy;
            }
            
            public Metadata getMetadata() {
                return this.metadata;
            }
            
            /**
             * Either field satisfies verify. A non-empty latestcopyPriority must be primary, vault
             * or mirror; without one, href must be present.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class Copy {
                @JsonProperty
                private String  href;
                @JsonProperty
                private String  latestcopyPriority;
                
                public String getHref() {
                    return this.href;
                }
                
                public String getlatestcopyPriority() {
                    return this.latestcopyPriority;
                }
            }
        }
    }
    
    /**
     * The single operation a policy performs. type decides which parts of option and destination
     * matter. source is bound for callers, but verify does not check it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Subpolicy {
        
        /**
         * Accepted subpolicy types, matched ignoring case. verify dispatches on these to choose
         * the option message and the destination mapping checks.
         */
        public static final String TYPE_IA_VOL         = "IA_VOL";
        public static final String TYPE_IA_LUN         = "IA_LUN";
        public static final String TYPE_RESTORE_VOL    = "RESTORE_VOL";
        public static final String TYPE_RESTORE_FILE   = "RESTORE_FILE";
        public static final String TYPE_MANAGE_MIRROR  = "MANAGE_MIRROR";
        /**
         * Mirror action names kept alongside the subpolicy types. verify compares no field against
         * them.
         */
        public static final String MIRROR_ACTION_FAILBACK ="failback";
        public static final String MIRROR_ACTION_FAILOVER ="failover";
        public static final String MIRROR_ACTION_BRREAK = "break";
        public static final String MIRROR_ACTION_RESYNC  ="resync";
        
        @JsonProperty
        private String                     name;
        @JsonProperty
        private String                     description;
        @JsonProperty
        private String                     type;
        @JsonProperty
        private Option                     option;
        @JsonProperty
        private SubPolicySource                 source;
        @JsonProperty
        private Destination                destination;

        public String getName() {
            return this.name;
        }
        
        public String getDescription() {
            return this.description;
        }
        
        public String getType() {
            return this.type;
        }
        
        public SubPolicySource getSource() {
            return this.source;
        }
        
        public Option getOption() {
            return this.option;
        }
        
        public Destination getDestination() {
            return this.destination;
        }

        /**
         * Mixes boxed and primitive flags. A boxed field lets its getter tell an absent value from
         * false and supply a default, while overwrite, IR and autocleanafterpost read false when
         * absent.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Option {
            /**
             * Accepted makepermanent values, matched ignoring case by the three predicates at the
             * end of the class.
             */
            public static final String MAKE_PERMANENT_ENABLED = "enabled";
            public static final String MAKE_PERMANENT_DISABLED = "disabled";
            public static final String MAKE_PERMANENT_USER = "user";
            
            @JsonProperty
            private Boolean                 continueonerror; 
            @JsonProperty
            private Boolean                 autocleanup; 
            @JsonProperty
            private boolean                 overwrite;
            @JsonProperty
            private Boolean                 all2one;
            @JsonProperty
            private boolean                 IR;
            @JsonProperty
            private String                  makepermanent;
            @JsonProperty
            private Boolean                 allowsessoverwrite;
            @JsonProperty
            private boolean                 autocleanafterpost;
            @JsonProperty
            private Boolean                 autoMountNFS;
            @JsonProperty
            private Boolean                 useSourceName;
            
            /**
             * An absent autocleanup means true, so cleanup is on unless the spec sets it to false.
             */
            public boolean isAutoCleanUp() {
                return (this.autocleanup==null?true:this.autocleanup);
            }
            
            public boolean isOverwrite() {
                return this.overwrite;
            }
            
            public boolean isIR() {
                return this.IR;
            }
            
            /**
             * An absent allowsessoverwrite also defaults to true.
             */
            public boolean isAllowsessoverwrite() {
                return (this.allowsessoverwrite==null?true:this.allowsessoverwrite);
            }
            
            public boolean isAutocleanafterpost() {
                return this.autocleanafterpost;
            }

            /**
             * all2one defaults to false. verify uses it to relax the per-share pathname and
             * sharename requirement for IA_VOL.
             */
            public boolean isAll2one() {
                return (this.all2one==null?false:this.all2one);
            }
            
            /**
             * An absent continueonerror defaults to false.
             */
            public boolean isContinueonerror() {
                return (this.continueonerror==null?false:this.continueonerror);
            }
            
            /**
             * autoMountNFS and useSourceName both default to false when absent.
             */
            public boolean isAutoMountNFS() {
                return (this.autoMountNFS == null ? false : this.autoMountNFS);
            }
            
            public boolean isUseSourceName() {
                return (this.useSourceName == null ? false : this.useSourceName);
            }
            
            /**
             * The three makepermanent predicates compare ignoring case and cannot be true
             * together. A null or unrecognised value makes all three false; for example, "Enabled"
             * satisfies only this one.
             */
            public boolean isMakePermenantEnabled () {
                return (this.makepermanent != null && this.makepermanent.equalsIgnoreCase(MAKE_PERMANENT_ENABLED));
            }
            
            public boolean isMakePermenantDisabled () {
                return (this.makepermanent != null && this.makepermanent.equalsIgnoreCase(MAKE_PERMANENT_DISABLED));
            }
            
            public boolean isMakePermenantUser () {
                return (this.makepermanent != null && this.makepermanent.equalsIgnoreCase(MAKE_PERMANENT_USER));
            }
        }
        
        /**
         * Wrapper holding a single name, used as the element of the NFS rule host lists. Unlike
         * the other holders, it also has a setter.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class namevaluestring {
            @JsonProperty
            String name;
            
            public String getname() {
                return this.name;
            }
            
            public void setname(String name) {
                this.name = name;
            }
        }
        
        /**
         * Source selection on a subpolicy. primarysource is a primitive and reads false when
         * absent. copy names a site and a priority.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class SubPolicySource {
            @JsonProperty
            private boolean            primarysource;
            @JsonProperty
            private Copy               copy;
            
            public boolean getPrimarySource() {
                return this.primarysource;
            }
            
            public Copy getCopy() {
                return this.copy;
            }
        
            /**
             * A copy chosen by site and priority. Both values are returned as bound, with no
             * checks in this class.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class Copy {
                @JsonProperty
                private Site     site;                
                @JsonProperty
                private String   priority;
                
                public Site getSite() {
                    return this.site;
                }
                
                public String getPriority() {
                    return this.priority;
                }
                
                @JsonIgnoreProperties(ignoreUnknown = true)        
                public static class Site {
                    @JsonProperty
                    private String        href;                
                
                    public String getHref() {
                        return this.href;
                    }
                }            
            }
        }
        
        /**
         * Where a subpolicy's results go. The JSON property names are the field names, such as
         * mapNFS and mapvolume. verify reads only the maps that match the subpolicy type.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Destination {
            
            /**
             * Accepted recoveryTarget values for volume mappings, matched ignoring case by verify
             * and by DestinationVolume.isNew.
             */
            public static final String MAP_RECOVERYTARGET_NONE = "none";
            public static final String MAP_RECOVERYTARGET_SOURCE = "source";
            public static final String MAP_RECOVERYTARGET_NEW = "new";
            public static final String MAP_RECOVERYTARGET_MIRROR = "mirror";
            
            @JsonProperty
            Target                                target;
            @JsonProperty
            List<Resource>                        resource;
            @JsonProperty
            mapNFSShare                           mapNFS;
            @JsonProperty
            mapCIFSShare                          mapCIFS;
            @JsonProperty
            mapInitiator                          mapinitiator;
            @JsonProperty
            mapVolume                             mapvolume;
            @JsonProperty
            mapFile                               mapfile;
            @JsonProperty
            mapMirror                             mapmirror;
                    
            public Target getTarget() {
                return this.target;
            }
            
            public List<Resource> getResource() {
                return this.resource;
            }
            
            public mapNFSShare getmapNFSShare() {
                return this.mapNFS;
            }
            
            public mapCIFSShare getmapCIFSShare() {
                return this.mapCIFS;
            }
            
            public mapInitiator getmapInitiator() {
                return this.mapinitiator;
            }
            
            public mapVolume getmapvolume() {
                return this.mapvolume;
            }
            
            public mapFile getmapfile() {
                return this.mapfile;
            }
            
            public mapMirror getmapmirror() {
                return this.mapmirror;
            }
            
            /**
             * Gathers every property of the mapNFS object as a named share. Jackson passes each
             * unmatched name and its value to the any-setter, which binds the value on its own.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class mapNFSShare { 
                    /**
                     * Starts empty, so an empty mapNFS object gives an empty map, not null.
                     * HashMap keeps no order, so verify visits the shares in no fixed order.
                     */
                    private Map<String, DestinationNFSShare> NFSShares = new HashMap<String, DestinationNFSShare>();
                        
                    public Map<String, DestinationNFSShare> getNFSShareMappings() {
                        return this.NFSShares;
                    }
                        
                    /**
                     * Each call converts the raw value map with a new ObjectMapper. A name already
                     * present throws IllegalArgumentException, which aborts the outer conversion
                     * in parse.
                     */
                    @JsonAnySetter
                    public void setNFSShare(String name, Map<String, Object> value) {

                        if (NFSShares.containsKey(name)) {
                            String errMsg = "Policy destination contains a duplicate mapping for NFS share (" + name+") .";
                            LogUtil.jobLog(logger, errMsg);
                            throw new IllegalArgumentException(errMsg);
                        }

                        ObjectMapper mapper = new ObjectMapper();
                        NFSShares.put(name, mapper.convertValue(value, DestinationNFSShare.class));
                    }
            }
            
            /**
             * One NFS export to create. verify checks only resourceType and pathname; volume, the
             * prefix, defaultaccess, rules and permissions are carried for callers.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class DestinationNFSShare { 
                    /**
                     * Access level strings a caller can compare against defaultaccess or a
                     * permission's access. Nothing in this class checks them.
                     */
                    public static final String NFS_ACCESS_REAONLY      = "readOnly";
                    public static final String NFS_ACCESS_READWRITE    = "readWrite";
                    public static final String NFS_ACCESS_READWRITEROOT= "readWriteRoot";
                    public static final String NFS_ACCESS_NOACCESS     = "noAccess";
                    public static final String NFS_ACCESS_USEDEFAULT   = "useDefault";
                    
                    @JsonProperty
                    private String                 resourceType;
                    @JsonProperty
                    private String                 volume;
                    @JsonProperty
                    private String                 pathname;
                    @JsonProperty
                    private String                 volumeNamePrefix;
                    @JsonProperty
                    private String                 defaultaccess;
                    @JsonProperty
                    private List<NFSRule>          rules;
                    @JsonProperty
                    private List<Permission>       permissions;
                    
                    public String getresourceType() {
                        return this.resourceType;
                    }
                        
                    public String getpathName() {
                        return this.pathname;
                    }
                    
                    /**
                     * Returns the volumeNamePrefix field.
                     */
                    public String getpathNamePrefix() {
                        return this.volumeNamePrefix;
                    }
                    
                    public String getDefaultAccess() {
                        return this.defaultaccess;
                    }
                    
                    public List<NFSRule> getrules() {
                        return this.rules;
                    }
                    
                    public List<Permission> getPermissions() {
                        return this.permissions;
                    }
                    
                    /**
                     * Per-rule export settings. readOnly, readWrite and root hold host entries as
                     * namevaluestring items, and each getter returns the bound list or null.
                     */
                    @JsonIgnoreProperties(ignoreUnknown = true)
                    public static class NFSRule {
                        @JsonProperty
                        String                   anon;
                        @JsonProperty
                        String                   secFlavor;
                        @JsonProperty
                        List<namevaluestring>    readOnly;
                        @JsonProperty
                        List<namevaluestring>    readWrite;
                        @JsonProperty
                        List<namevaluestring>    root;
                        
                        public String getanon() {
                            return this.anon;
                        }
                        
                        public String getsecFlavor() {
                            return this.secFlavor;
                        }
                        
                        public List<namevaluestring> getreadonly() {
                            return this.readOnly;
                        }
                        
                        public List<namevaluestring> getreadwrite() {
                            return this.readWrite;
                        }
                        
                        public List<namevaluestring> getroot() {
                            return this.root;
                        }
                    }
            }
            
            /**
             * Client access entry for an NFS share: an address or a name paired with an access
             * string.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class Permission {
                @JsonProperty
                private String                clientaddress;
                @JsonProperty
                private String                clientname;
                @JsonProperty
                private String                access;
                
                public String getClientAddress() {
                    return this.clientaddress;
                }
                
                public String getClientName() {
                    return this.clientname;
                }
                
                public String getAccess() {
                    return this.access;
                }
            }
            
            /**
             * Same pattern as mapNFSShare: each property under mapCIFS becomes a named
             * DestinationCIFSShare, and a repeated name aborts the conversion.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class mapCIFSShare {
                private Map<String, DestinationCIFSShare> CIFSShares = new HashMap<String, DestinationCIFSShare>();
                                    
                public Map<String, DestinationCIFSShare> getCIFSShareMappings() {
                        return this.CIFSShares;
                }
                                    
                /**
                 * Converts each raw value with a new ObjectMapper. A duplicate name is logged and
                 * thrown as IllegalArgumentException before anything is stored.
                 */
                @JsonAnySetter
                public void setCIFSShare(String name, Map<String, Object> value) {

                    if (CIFSShares.containsKey(name)) {
                        String errMsg = "Policy destination contains a duplicate mapping for CIFS share (" + name+") .";
                        LogUtil.jobLog(logger, errMsg);
                        throw new IllegalArgumentException(errMsg);
                    }

                    ObjectMapper mapper = new ObjectMapper();
                    CIFSShares.put(name, mapper.convertValue(value, DestinationCIFSShare.class));
                }
            }
        
            /**
             * One CIFS share to create. verify checks resourceType, sharename, user names in rules
             * and the symlinks option. The other fields are carried for callers.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class DestinationCIFSShare { 
                /**
                 * The only symlinks values verify accepts, compared ignoring case.
                 */
                public static final String   CIFS_SYMLINK_READWRITE = "readwrite";
                public static final String   CIFS_SYMLINK_READONLY  = "readonly";
                public static final String   CIFS_SYMLINK_HIDE      = "hide";
                
                @JsonProperty
                private String                 resourceType;
                @JsonProperty
                private String                 sharename;
                @JsonProperty
                private String                 volumeNamePrefix;
                @JsonProperty
                private String                 pathname;
                @JsonProperty
                private String                 description;
                @JsonProperty
                private CIFSRule               rules;
                @JsonProperty
                private Option                 option;
                
                public String getresourceType() {
                    return this.resourceType;
                }
                    
                public String getshareName() {
                    return this.sharename;
                }
                
                /**
                 * Returns the volumeNamePrefix field.
                 */
                public String getshareNamePrefix() {
                    return this.volumeNamePrefix;
                }
                
                public String getDescription() {
                    return this.description;
                }
                
                public CIFSRule getrules() {
                    return this.rules;
                }       
                
                public Option getOptions() {
                    return this.option;
                }
                
                /**
                 * Share rules: an optional option block and a list of per-user permissions.
                 */
                @JsonIgnoreProperties(ignoreUnknown = true)
                public static class CIFSRule {
                    @JsonProperty
                    CFSOption                  option;
                    @JsonProperty
                    List<UserPermissions>      permissions;
                        
                    public CFSOption getoption() {
                        return this.option;
                    }        
                    
                    public List<UserPermissions> getPermissions() {
                        return this.permissions;
                    }
                    
                    /**
                     * All flags except symlinks are boxed and returned as bound, so a getter
                     * yields null when the spec omits that flag. Unboxing such a null into a
                     * boolean throws NullPointerException.
                     */
                    @JsonIgnoreProperties(ignoreUnknown = true)
                    public static class CFSOption {
                        @JsonProperty 
                        private Boolean                    continousavail;
                        @JsonProperty 
                        private Boolean                    enableoplocks;
                        @JsonProperty 
                        private String                     symlinks;
                        @JsonProperty 
                        private Boolean                    browseable;
                        @JsonProperty 
                        private Boolean                    showsnapshots;
                        @JsonProperty 
                        private Boolean                    notifychange;
                        @JsonProperty 
                        private Boolean                    allowsymlinkswithinshare;
                        @JsonProperty 
                        private Boolean                    allowsymlinksoutsideshare;
                        @JsonProperty 
                        private Boolean                    enablevirusscanforallfileaccess;
                        @JsonProperty 
                        private Boolean                    enablevirusscanforfileopensforread;
                        @JsonProperty 
                        private Boolean                    allowaccessbasedenumeration;

                        public Boolean iscontinousavail() {
                            return this.continousavail;
                        }
                            
                        public Boolean isenableoplocks() {
                            return this.enableoplocks;
                        }

                        public Boolean isbrowseable() {
                            return this.browseable;
                        }
                        
                        public Boolean isshowsnapshots() {
                            return this.showsnapshots;
                        }

                        public Boolean isnotifychange() {
                            return this.notifychange;
                        }

                        public String getsymlinks() {
                            return this.symlinks;
                        }

                        public Boolean isallowsymlinkswithinshare() {
                            return this.allowsymlinkswithinshare;
                        }

                        
                        public Boolean isallowsymlinksoutsideshare() {
                            return this.allowsymlinksoutsideshare;
                        }
                        
                        public Boolean isenablevirusscanforallfileaccess() {
                            return this.enablevirusscanforallfileaccess;
                        }                                        
                        
                        public Boolean isenablevirusscanforfileopensforread() {
                            return this.enablevirusscanforfileopensforread;
                        }
                        
                        public Boolean isallowaccessbasedenumeration() {
                            return this.allowaccessbasedenumeration;
                        }
                    }
                    
                    /**
                     * read, change and fullcontrol are primitives, so an absent flag reads false.
                     * verify checks only username.
                     */
                    @JsonIgnoreProperties(ignoreUnknown = true)
                    public static class UserPermissions {
                        @JsonProperty 
                        private String                username;
                        @JsonProperty 
                        private boolean               read;
                        @JsonProperty 
                        private boolean               change;
                        @JsonProperty 
                        private boolean               fullcontrol;
                        
                        public String getuserName() {
                            return this.username;
                        }

                        public boolean isRead() {
                            return this.read;
                        }
                        
                        public boolean isChange() {
                            return this.change;
                        }
                        
                        public boolean isFullcontrol() {
                            return this.fullcontrol;
                        }
                    }
                }
                
                /**
                 * Share-level CIFS options, all boxed. offlineavailability is meant to hold one of
                 * the three string constants.
                 */
                @JsonIgnoreProperties(ignoreUnknown = true)
                public static class Option {
                    public static final String OFFLINEAVAILABILITY_MANUAL = "manual";
                    public static final String OFFLINEAVAILABILITY_DOCUMENTS = "documents";
                    public static final String OFFLINEAVAILABILITY_PROGRAMS = "programs";
                    
                    @JsonProperty 
                    private  Boolean                    continousavailability;
                    @JsonProperty 
                    private  Boolean                    protocolencryption;
                    @JsonProperty 
                    private  Boolean                    accessbasedenumeration;
                    @JsonProperty 
                    private  Boolean                    branchcacheenabled;
                    @JsonProperty 
                    private String                    offlineavailability;
                    
                    public Boolean getContinousAvailability() {
                        return this.continousavailability;
                    }

                    public Boolean getProtocolEncryption() {
                        return this.protocolencryption;
                    }
                    
                    public Boolean getAccessBasedEnumeration() {
                        return this.accessbasedenumeration;
                    }
                    
                    public Boolean getBranchCacheEnabled() {
                        return this.branchcacheenabled;
                    }
                    
                    public String getOfflineAvailability() {
                        return this.offlineavailability;
                    }
                    
                    /**
                     * Maps offlineavailability to the mounter enum using case-sensitive equals.
                     * "manual", "documents" and "programs" map to their constants, while null,
                     * "Manual" or any other text returns null.
                     */
                    public StorageVolumeMounter.CifsOfflineAvailability CifsgetOfflineAvailability() {
                        if ("manual".equals(this.offlineavailability)) return 
                                StorageVolumeMounter.CifsOfflineAvailability.MANUAL;
                        else if ("documents".equals(this.offlineavailability)) return 
                                StorageVolumeMounter.CifsOfflineAvailability.DOCUMENTS;
                        else if ("programs".equals(this.offlineavailability)) return 
                                StorageVolumeMounter.CifsOfflineAvailability.PROGRAMS;
                         else return null;
                    }
                }
            }
            
            /**
             * Same any-setter pattern for initiator mappings. Each name maps to a
             * DestinationInitiators, and a repeated name aborts the conversion.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class mapInitiator { 
                    private Map<String, DestinationInitiators> Initiators = new HashMap<String, DestinationInitiators>();
                        
                    public Map<String, DestinationInitiators> getInitiatorMappings() {
                        return this.Initiators;
                    }
                        
                    @JsonAnySetter
                    public void setInitiator(String name, Map<String, Object> value) {
                         
                        if (Initiators.containsKey(name)) {
                            String errMsg = "Policy destination contains a duplicate mapping for initiator (" + name+") .";
                            LogUtil.jobLog(logger, errMsg);
                            throw new IllegalArgumentException(errMsg);
                        }

                        ObjectMapper mapper = new ObjectMapper();
                        Initiators.put(name, mapper.convertValue(value, DestinationInitiators.class));
                    }
            }
            
            /**
             * Lets each initiator mapping value be an object holding an initiators list. A null
             * list makes verify skip the whole mapping.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class DestinationInitiators {
                private List<Initiator>  initiators;
                
                public List<Initiator> getInitiators() {
                    return this.initiators;
                }
            }
            
            /**
             * One host initiator. verify requires name and resourceType, and the type must be
             * ISCSI or FC, ignoring case. hostname is carried but not checked.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class Initiator {
                public static final String TYPE_INITIATOR_ISCSI = "ISCSI";
                public static final String TYPE_INITIATOR_FC = "FC";
                             
                @JsonProperty
                private String                name;
                @JsonProperty
                private String                resourceType;
                @JsonProperty
                private String                hostname;
                
                public String getName() {
                    return this.name;
                }
                
                public String getresourceType() {
                    return this.resourceType;
                }
                
                public String gethostName() {
                    return this.hostname;
                }
            }
            
            /**
             * Same any-setter pattern for volume mappings. Each name maps to a DestinationVolume,
             * and a repeated name aborts the conversion.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class mapVolume { 
                    private Map<String, DestinationVolume> Volumes = new HashMap<String, DestinationVolume>();
                        
                    public Map<String, DestinationVolume> getVolumeMappings() {
                        return this.Volumes;
                    }
                        
                    @JsonAnySetter
                    public void setVolume(String name, Map<String, Object> value) {
                         
                        if (Volumes.containsKey(name)) {
                            String errMsg = "Policy destination contains a duplicate mapping for volume (" + name+") .";
                            LogUtil.jobLog(logger, errMsg);
                            throw new IllegalArgumentException(errMsg);
                        }
                        
                        ObjectMapper mapper = new ObjectMapper();
                        Volumes.put(name,mapper.convertValue(value, DestinationVolume.class));
                    }
            }
            
            /**
             * Where one restored volume goes. recoveryTarget chooses the mode. href is required
             * for mirror, while target and resource apply only to new.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class DestinationVolume {
                
                @JsonProperty
                private String                href;
                @JsonProperty
                private String                resourceType;
                @JsonProperty
                private String                recoveryTarget;
                @JsonProperty
                private String                newname;
                @JsonProperty
                Target                        target;
                @JsonProperty
                List<Resource>                resource;

                
                public String gethref() {
                    return this.href;
                }
                
                public String getresourceType() {
                    return this.resourceType;
                }
                
                public String getrecoveryTarget() {
                    return this.recoveryTarget;
                }
                
                /**
                 * True only when recoveryTarget equals new, ignoring case; null gives false. For
                 * example, "NEW" returns true and "source" returns false.
                 */
                public boolean isNew() {
                    if (this.recoveryTarget != null &&
                        this.recoveryTarget.equalsIgnoreCase(Destination.MAP_RECOVERYTARGET_NEW)) {
                        return true;
                    }
                    
                    return false;
                }
                
                public String getnewname() {
                    return this.newname;
                }
                
                public Target getTarget() {
                    return this.target;
                }
                
                public List<Resource> getResource() {
                    return this.resource;
                }
            }
            
            /**
             * Same any-setter pattern for file mappings. Each name maps to a DestinationFile, and
             * a repeated name aborts the conversion.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class mapFile {
                    private Map<String, DestinationFile> Files = new HashMap<String, DestinationFile>();
                        
                    public Map<String, DestinationFile> getFileMappings() {
                        return this.Files;
                    }
                        
                    @JsonAnySetter
                    public void setFile(String name, Map<String, Object> value) {
                         
                        if (Files.containsKey(name)) {
                            String errMsg = "Policy destination contains a duplicate mapping for file (" + name+") .";
                            LogUtil.jobLog(logger, errMsg);
                            throw new IllegalArgumentException(errMsg);
                        }
                        
                        ObjectMapper mapper = new ObjectMapper();
                        Files.put(name,mapper.convertValue(value, DestinationFile.class));
                    }
            }
            
            /**
             * Destination of one restored file. verify requires href and resourceType; filepath
             * and fileType are carried for callers.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class DestinationFile {
                @JsonProperty
                private String                href;
                @JsonProperty
                private String                resourceType;
                @JsonProperty
                private String                filepath;
                @JsonProperty
                private String                fileType;
                
                public String gethref() {
                    return this.href;
                }
                
                public String getresourceType() {
                    return this.resourceType;
                }
                
                public String getfilePath() {
                    return this.filepath;
                }
                
                public String getfileType() {
                    return this.fileType;
                }
            }
            
            /**
             * Same any-setter pattern for mirror mappings. Each name maps to a DestinationMirror,
             * and a repeated name aborts the conversion.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class mapMirror { 
                    private Map<String, DestinationMirror> Mirrors = new HashMap<String, DestinationMirror>();
                        
                    public Map<String, DestinationMirror> getMirrorMappings() {
                        return this.Mirrors;
                    }
                        
                    @JsonAnySetter
                    public void setMirror(String name, Map<String, Object> value) {
                         
                        if (Mirrors.containsKey(name)) {
                            String errMsg = "Policy destination contains a duplicate mapping for mirror (" + name+") .";
                            LogUtil.jobLog(logger, errMsg);
                            throw new IllegalArgumentException(errMsg);
                        }
                        
                        ObjectMapper mapper = new ObjectMapper();
                        Mirrors.put(name,mapper.convertValue(value, DestinationMirror.class));
                    }
            }
            
            /**
             * Destination of one mirror mapping. verify requires an href and a resourceType of
             * volume.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class DestinationMirror {                
                @JsonProperty
                private String                href;
                @JsonProperty
                private String                resourceType;
                
                public String gethref() {
                    return this.href;
                }
                
                public String getresourceType() {
                    return this.resourceType;
                }
            }
            
            /**
             * Target system reference shared by the destination and by volume mappings. verify
             * requires href and resourceType and accepts only vserver.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class Target {
                @JsonProperty
                private String              href;
                @JsonProperty
                private String              resourceType;
                @JsonProperty
                private Metadata            metadata;
                
                public String getHref() {
                    return this.href;
                }
                
                public String getResourceType() {
                    return this.resourceType;
                }
                
                public Metadata getMetadata() {
                    return this.metadata;
                }
            }
                
            /**
             * Storage resource reference. When verify checks it, href must be set and resourceType
             * must be aggregate, resourcepool or pool.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)    
            public static class Resource {
                @JsonProperty
                private String              href;
                @JsonProperty
                private String              resourceType;
                @JsonProperty
                private Metadata            metadata;
                
                public String getHref() {
                    return this.href;
                }
                    
                public String getResourceType() {
                    return this.resourceType;
                }
                
                public Metadata getMetadata() {
                    return this.metadata;
                }
            }
        }    
    }
}
