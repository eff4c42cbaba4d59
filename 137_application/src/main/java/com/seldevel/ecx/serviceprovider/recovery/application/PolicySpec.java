/*
 * Turns a job's policy snapshot into a typed recovery-policy model and checks that the model is
 * well formed. parse converts the snapshot's spec with Jackson into PolicySpec and its nested
 * Subpolicy, Option and Destination classes, then calls verify. verify throws
 * InvalidPolicyDefinitionException at the first rule broken, so any PolicySpec returned by parse
 * has passed every check. Callers then read the model through the getters, and isOffload reads the
 * offload flag from the first sub-policy's source copy. Unknown JSON properties are ignored at
 * every level, so extra fields in a spec never break conversion.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.application.messages.LogMessages;
import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.PolicySpec.Subpolicy.Destination.Target;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ignoring unknown properties lets a spec carry fields that this model does not declare.
 * Conversion then only fails on type mismatches or on the duplicate-mapping errors raised below.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PolicySpec {
    /**
     * Shared by the outer class and by the static nested MapDatabase and MapOsVolume, which log
     * through it before throwing on duplicate mappings.
     */
    private final static Logger logger = LoggerFactory.getLogger(PolicySpec.class);

    /**
     * Resource-type names that verify compares case-insensitively. Sources may only be database,
     * volume, file or folder, a single target may only be applicationinstance, appserver, vm or
     * folder, and every entry of a target list must be appserver.
     */
    public static final String TYPE_APPLICATIONINSTANCE = "applicationinstance";
    public static final String TYPE_APPSERVER = "appserver";
    public static final String TYPE_DATABASE = "database";
    public static final String TYPE_DATABASEGROUP = "databasegroup";
    public static final String TYPE_OSVOLUME = "osvolume";
    public static final String TYPE_VOLUME = "volume";
    public static final String TYPE_FILE = "file";
    public static final String TYPE_VM = "vm";
    public static final String TYPE_ORACLE = "oracle";
    public static final String TYPE_SQL = "sql";
    public static final String TYPE_APPLICATION_FOLDER = "folder";

    public static final String VIEW_STANDALONE = "standalone";	
    /**
     * Key skipped in any letter case by the MapDatabase and MapOsVolume any-setters, so a metadata
     * entry beside the mappings never becomes a mapping.
     */
    public static final String METADATA = "metadata";

    // Application types that allow the overwrite database option in test mode
    public static final String[] TEST_OVERWRITE_APPLICATION_TYPES = { "db2" };

    /**
     * Fields are filled only by the Jackson conversion in parse, since the class has no setters.
     * They stay null when the spec omits them.
     */
    private String applicationType;
    private String view;
    /**
     * Must be non-empty for verify to pass, and each entry is checked for href or app-server
     * properties, resource type and version.
     */
    private List<PolicySpecTypes.Source> source;
    /**
     * Kept as a list to match the spec, but verify accepts exactly one entry, and both verify and
     * isOffload read only index 0.
     */
    private List<Subpolicy> subpolicy;

    /**
     * The single recovery step of the policy. Its type must be one of the five TYPE_ constants
     * below, matched case-insensitively, and its mode is what the test-overwrite check in verify
     * reads.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Subpolicy {
        /**
         * RESTORE and SEED are the only types for which verify lets a source omit its version.
         */
        public static final String TYPE_IA = "IA";
        public static final String TYPE_IA_OSVOLUME = "IA_OSVOLUME";
        public static final String TYPE_RESTORE = "RESTORE";
        public static final String TYPE_DEVOPS = "DEVOPS";
        public static final String TYPE_SEED = "SEED";
        
        public static final String SOURCE_TYPE_SNAPSHOT = "snapshot";

        public static final String MODE_PRODUCTION = "production"; 
        public static final String MODE_TEST = "test";
        public static final String MODE_GRANULAR = "granular";

        @JsonProperty
        private String name;
        @JsonProperty
        private String description;
        @JsonProperty
        private String type;
        @JsonProperty
        private String sourceType;
        @JsonProperty
        private Option option;
        @JsonProperty
        private PolicySpecTypes.SubPolicySource source;
        @JsonProperty
        private Destination destination;
        /**
         * Sub-policy mode, compared with MODE_TEST in verify. It is separate from Option.mode,
         * which the isMode helpers read.
         */
        @JsonProperty
        private String mode;


        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getType() {
            return type;
        }

        public String getSourceType() {
            return sourceType;
        }

        public String getMode() {
            return mode;
        }

        public Option getOption() {
            return option;
        }

        public PolicySpecTypes.SubPolicySource getSource() {
            return source;
        }

        public Destination getDestination() {
            return destination;
        }

        /**
         * Run-time switches of the sub-policy. The boolean helpers turn absent values into
         * defaults, so callers never handle null for them. continueonerror, autocleanup and
         * allowsessoverwrite default to true, while overwriteVDisk and overwriteExistingFile
         * default to false.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Option {
            public static final String TYPE_MODE_TEST = "test";
            public static final String TYPE_MODE_RECOVERY = "recovery";
            public static final String TYPE_MODE_CLONE = "clone";
            public static final String PROTOCOL_PRIORITY_ISCSI = "ISCSI";
            public static final String PROTOCOL_PRIORITY_FC = "FC";
            public static final String MAKE_PERMANENT_ENABLED = "enabled";
            public static final String MAKE_PERMANENT_DISABLED = "disabled";
            public static final String MAKE_PERMANENT_USER = "user";

            public static final String RECOVERY_TYPE = "recoveryType";
            public static final String RECOVERY_TYPE_NO_RECOVERY = "norecovery";
            public static final String RECOVERY_TYPE_RECOVERY = "recovery";
            public static final String RECOVERY_TYPE_FULL_RECOVERY = "fullrecovery";
            public static final String RECOVERY_TYPE_PIT_RECOVERY = "pitrecovery";

            @JsonProperty
            private Boolean continueonerror;
            @JsonProperty
            private Boolean autocleanup;
            @JsonProperty
            private String protocolpriority;
            @JsonProperty
            private String makepermanent;
            /**
             * Left as Boolean and returned as is by getCreateRmanEntries, so callers must tell
             * null apart from false.
             */
            @JsonProperty
            private Boolean createRmanEntries;
            @JsonProperty
            private Boolean overwriteExistingDb;
            /**
             * Free-form JSON kept untyped. verify casts it to Map and reads overwriteExistingDb as
             * Boolean, so a non-object value or a non-boolean flag makes that cast fail.
             */
            @JsonProperty
            private Object applicationOption;
            
            @JsonProperty
            private String recoverymode;
            
            @JsonProperty
            private Boolean overwriteExistingFile;
            @JsonProperty
            private String filePath;
            @JsonProperty
            private Boolean allowsessoverwrite;

            /**
             * Read by getMode and the isMode helpers. verify does not look at it; it checks
             * Subpolicy.mode instead.
             */
            @JsonProperty
            private String mode;

            @JsonProperty
            private Boolean overwriteVDisk;

            /**
             * Absent means true, so a spec has to set continueonerror to false explicitly to stop
             * on the first error.
             */
            public boolean isContinueonerror() {
                return continueonerror == null ? true : continueonerror.booleanValue();
            }

            /**
             * Case-insensitive match against enabled, so Enabled or ENABLED also count. A null or
             * unrecognised value makes all three makepermanent helpers return false.
             */
            public boolean isMakePermenantEnabled() {
                return (makepermanent != null && makepermanent.equalsIgnoreCase(MAKE_PERMANENT_ENABLED));
            }

            public boolean isMakePermenantDisabled() {
                return (makepermanent != null && makepermanent.equalsIgnoreCase(MAKE_PERMANENT_DISABLED));
            }

            public boolean isMakePermenantUser() {
                return (makepermanent != null && makepermanent.equalsIgnoreCase(MAKE_PERMANENT_USER));
            }

            public String getMode() {
                return mode;
            }

            /**
             * Each isMode helper is a null-safe, case-insensitive comparison with one TYPE_MODE
             * constant. At most one of the three can be true, and all are false when mode is
             * absent.
             */
            public boolean isModeTest() {
                if (mode != null && mode.equalsIgnoreCase(TYPE_MODE_TEST)) {
                    return true;
                }
                return false;
            }

            public boolean isModeRecovery() {
                if (mode != null && mode.equalsIgnoreCase(TYPE_MODE_RECOVERY)) {
                    return true;
                }
                return false;
            }

            public boolean isModeClone() {
                if (mode != null && mode.equalsIgnoreCase(TYPE_MODE_CLONE)) {
                    return true;
                }
                return false;
            }

            /**
             * Absent means true: cleanup happens unless the spec sets autocleanup to false.
             */
            public boolean isAutoCleanUp() {
                return autocleanup == null ? true : autocleanup.booleanValue();
            }

            /**
             * Absent means true, the same default as autocleanup.
             */
            public boolean isAllowsessoverwrite() {
                return allowsessoverwrite == null ? true : allowsessoverwrite.booleanValue();
            }

            public String getProtocolPriority() {
                return protocolpriority;
            }

            /**
             * Null-safe, case-insensitive test. With protocolpriority absent, both this and
             * isProtocolPriorityFc return false.
             */
            public boolean isProtocolPriorityIscsi() {
                return (protocolpriority != null && protocolpriority.equalsIgnoreCase(PROTOCOL_PRIORITY_ISCSI));
            }

            public boolean isProtocolPriorityFc() {
                return (protocolpriority != null && protocolpriority.equalsIgnoreCase(PROTOCOL_PRIORITY_FC));
            }

            public Boolean getCreateRmanEntries() {
                return createRmanEntries;
            }
            
            /**
             * Unlike the flag of the same name inside applicationOption, this value is not read by
             * verify. It is returned as a possibly null Boolean.
             */
            public Boolean getOverwriteExistingDb() {
                return overwriteExistingDb;
            }
            
            public Object getApplicationOption() {
            	return applicationOption;
            }
            
            public String getRecoveryMode() {
            	return recoverymode;
            }

            /**
             * Absent means false, the opposite of the defaults of the earlier flags.
             */
            public boolean isOverwriteVDisk() {
                return (overwriteVDisk != null) ? overwriteVDisk.booleanValue() : false;
            }

            public String getFilePath() { 
                return filePath;
            }

            /**
             * Absent means false. The primitive return type means callers never see null here.
             */
            public boolean getOverwriteExistingFile() { 
                return (overwriteExistingFile != null) ? overwriteExistingFile.booleanValue(): false;
            }
        }

        /**
         * Where the sub-policy restores to. verify checks target when it is present; otherwise it
         * checks every entry of targets. The other members are only carried to callers, apart from
         * mapdatabase, whose entry count is logged.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Destination {

            public static String TARGET_LOCATION_ORIGINAL = "original";

            public static String TARGET_LOCATION_ALTERNATE = "alternate";

            public static String TARGET_LOCATION_ORIGINAL_PRIMARY = "originalPrimary";

            @JsonProperty
            private Target target;
            
            @JsonProperty
            private Target proxytarget;

            /**
             * Only checked when target is null, and then each entry must be an appserver with href
             * and resource type.
             */
            @JsonProperty
            private List<Target> targets;
            
            @JsonProperty
            private Target targetGroup;

            @JsonProperty
            private Target storageserver;

            @JsonProperty
            private MapDatabase mapdatabase;

            @JsonProperty
            private MapOsVolume maposvolume;

            @JsonProperty
            private String targetLocation;
            
            @JsonProperty
            private String targetPath;
            
            @JsonProperty
            private TargetFolder targetFolder;
            
            @JsonProperty
            private TargetStorageClass targetStorageClass;

            public Target getTarget() {
                return target;
            }

            public Target getProxyTarget() {
                return proxytarget;
            }

            public List<Target> getTargets() {
                return targets;
            }
            
            public Target getTargetGroup() {
                return targetGroup;
            }
            
            public Target getStorageServer() {
                return storageserver;
            }

            public MapDatabase getMapDatabase() {
                return mapdatabase;
            }

            public MapOsVolume getMapOsVolume() {
                return maposvolume;
            }

            public String getTargetLocation() {
                return targetLocation;
            }

            public String getTargetPath() {
                return targetPath;
            }   

            public TargetFolder getTargetFolder() {
                return targetFolder;
            }
            
            public TargetStorageClass getTargetStorageClass() {
                return targetStorageClass;
            }

            /**
             * Collects the mapdatabase object's keys as database names through the any-setter,
             * because the names are data, not fixed properties.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class MapDatabase {

                /**
                 * Created eagerly, so getDatabaseMappings never returns null once the object
                 * exists. The map is returned directly, not copied.
                 */
                private Map<String, DestinationDatabase> databases = new HashMap<String, DestinationDatabase>();

                public Map<String, DestinationDatabase> getDatabaseMappings() {
                    return databases;
                }

                @JsonAnySetter
                public void setDatabase(String name, Map<String, Object> value) {
                    if (name.equalsIgnoreCase(METADATA))
                        return;
                    if (databases.containsKey(name)) {
                        String errMsg = "Policy destination contains a duplicate mapping for database (" + name + ") .";
                        logger.info(errMsg);
                        throw new IllegalArgumentException(errMsg);
                    }

                    ObjectMapper mapper = new ObjectMapper();
                    DestinationDatabase db = mapper.convertValue(value, DestinationDatabase.class);
                    databases.put(name, db);
                }

            }

            /**
             * Value side of one database mapping: a name plus pairs of source and destination
             * paths, all possibly null if omitted.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class DestinationDatabase {

                @JsonProperty
                private String name;
                @JsonProperty
                private List<DestinationDatabasePath> paths;

                public String getName() {
                    return name;
                }

                public List<DestinationDatabasePath> getPaths() {
                    return paths;
                }
            }

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class DestinationDatabasePath {

                @JsonProperty
                private String source;
                @JsonProperty
                private String destination;

                public String getSource() {
                    return source;
                }

                public String getDestination() {
                    return destination;
                }

            }

            /**
             * Same scheme as MapDatabase, keyed by OS-volume name, with each value converted into
             * a DestinationOsVolume.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class MapOsVolume {

                private Map<String, DestinationOsVolume> osVolumes = new HashMap<String, DestinationOsVolume>();

                public Map<String, DestinationOsVolume> getOsVolumeMappings() {
                    return osVolumes;
                }

                @JsonAnySetter
                public void setOsVolume(String name, Map<String, Object> value) {
                    if (name.equalsIgnoreCase(METADATA))
                        return;
                    if (osVolumes.containsKey(name)) {
                        String errMsg = "Policy destination contains a duplicate mapping for OS volume (" + name + ") .";
                        logger.info(errMsg);
                        throw new IllegalArgumentException(errMsg);
                    }

                    ObjectMapper mapper = new ObjectMapper();
                    DestinationOsVolume osVol = mapper.convertValue(value, DestinationOsVolume.class);
                    osVolumes.put(name, osVol);
                }

            }

            /**
             * Mount points for one mapped OS volume. The list is null when the spec omits it.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class DestinationOsVolume {

                @JsonProperty
                private List<String> mountpoints;

                public List<String> getMountPoints() {
                    return mountpoints;
                }
            }

            /**
             * Target-folder and storage-class details are carried for callers and not checked by
             * verify.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class TargetFolder {
                @JsonProperty
                private String name;
                @JsonProperty
                private String id;
                @JsonProperty
                private String location;
                
                public String getName() {
                    return name;
                }
                public String getId() {
                    return id;
                }
                public String getLocation() {
                    return location;
                }
            }

            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class TargetStorageClass {
                @JsonProperty
                private String name;
                @JsonProperty
                private String primaryKey;
                @JsonProperty
                private String provisioner;
                
                public String getName() {
                    return name;
                }
                public String getPrimaryKey() {
                    return primaryKey;
                }
                public String getProvisioner() {
                    return provisioner;
                }
            }

        }
    }

    /**
     * Parse and verify the policy snapshot of the given job session.
     * 
     * @param ctxt
     * @return the parsed policy.
     */
    public static PolicySpec parse(JobsessionContext ctxt) throws InvalidPolicyDefinitionException {
        // Reads the policy snapshot from the job session and delegates to
        // parse(EndeavourPolicyDTO), which does the conversion and checks.
        EndeavourPolicyDTO ep = ctxt.getPolicySnapshot();
        return parse(ep);
    }

    public static PolicySpec parse(EndeavourPolicyDTO ep) throws InvalidPolicyDefinitionException {
        // Stays null only if conversion throws, and in that case the method has already rethrown.
        PolicySpec policy = null;

        // Map the policy to our representation of it using the ObjectMapper
        try {
            ObjectMapper mapper = new ObjectMapper();
            // convertValue maps the spec's structure onto the annotated classes. It reports
            // conversion failures, including the duplicate-mapping errors from the any-setters, as
            // IllegalArgumentException, which the catch below logs and rethrows as
            // InvalidPolicyDefinitionException with the cause's message.
            policy = mapper.convertValue(ep.getSpec(), PolicySpec.class);
        } catch (IllegalArgumentException e) {
            LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_DEFN, e.getMessage());
            throw new InvalidPolicyDefinitionException(
                    LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_DEFN, e.getMessage()));
        }

        // Verify the parsed policy
        try {
            // Verification happens only after a successful conversion, so verify always receives
            // the mapped policy together with the DTO's sub-type, which drives the test-overwrite
            // check.
            verify(policy, ep.getSubType());
        } catch (InvalidPolicyDefinitionException e) {
            // A specific verification error is rethrown unchanged, keeping its detailed message.
            // Only unexpected exceptions fall through to the general verification-failed error
            // below.
            throw e;
        } catch (Exception e) {
            // Any other failure in verify, such as a ClassCastException from the
            // application-option casts or a NullPointerException from a missing object, is logged
            // and reported with the generic verification-failed message. The cause is not
            // attached.
            LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_VERIFICATION_FAILED);
            throw new InvalidPolicyDefinitionException(
                    LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_VERIFICATION_FAILED));
        }

        return policy;
    }

    /**
     * Checks run in a fixed order: sub-policy count, sub-policy type, sources, application
     * options, then destination targets. Each failure logs and throws
     * InvalidPolicyDefinitionException, so only the first problem is reported. Because the checks
     * dereference policy without a null test, parse's generic catch handles a null policy.
     */
    public static void verify(PolicySpec policy, String subType) {

        policy.getApplicationType();
        List<Subpolicy> subpolicies = policy.getSubpolicy();

        // Verify that a sub-policy is defined
        if (subpolicies == null || subpolicies.isEmpty()) {
            LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_MISSING_SUB_POLICY);
            throw new InvalidPolicyDefinitionException(
                    LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_MISSING_SUB_POLICY));
        }

        // We only support one sub-policy
        else if (subpolicies.size() > 1) {
            LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_ONLY_1_SUB_POLICY_SUPPORTED);
            throw new InvalidPolicyDefinitionException(
                    LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_ONLY_1_SUB_POLICY_SUPPORTED));
        }

        else {
            // Exactly one sub-policy exists at this point, so index 0 is the whole list.
            Subpolicy subpolicy = subpolicies.get(0);

            // Verify that the Sub-Policy has a type
            String subPolicyType = subpolicy.getType();
            if (!verifyString(subPolicyType)) {
                LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TYPE);
                throw new InvalidPolicyDefinitionException(
                        LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TYPE));
            }

            // Allowed types are compared case-insensitively. For example, restore or Ia pass,
            // while SNAPSHOT fails with the invalid-type error, which names the type.
            if (!subPolicyType.equalsIgnoreCase(Subpolicy.TYPE_RESTORE) &&
                !subPolicyType.equalsIgnoreCase(Subpolicy.TYPE_DEVOPS) &&
                !subPolicyType.equalsIgnoreCase(Subpolicy.TYPE_IA) &&
                !subPolicyType.equalsIgnoreCase(Subpolicy.TYPE_IA_OSVOLUME) &&
                !subPolicyType.equalsIgnoreCase(Subpolicy.TYPE_SEED)
                ){
                LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TYPE, subPolicyType);
                throw new InvalidPolicyDefinitionException(
                        LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TYPE, subPolicyType));
            }

            // Verify sources are defined
            List<PolicySpecTypes.Source> sources = policy.getSource();
            if (sources == null || sources.isEmpty()) {
                LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCES);
                throw new InvalidPolicyDefinitionException(
                        LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCES));
            }
            // Verify all source have the three parts we depend on
            else {
                // Each source needs an href, or else a key plus appServer and mountPoint
                // properties. It also needs an allowed resource type, and a version unless one of
                // the exemptions below applies.
                for (PolicySpecTypes.Source source : sources) {
                    // Records that the source was accepted through its app-server properties
                    // instead of an href. Such a source is also excused from having a version.
                    boolean isProp = false;
                    if (!verifyString(source.getHref())) {
                        // Only tried when href is missing or empty, so a source with an href never
                        // needs the properties.
                        if (verifyAppServerMountPointProps(source)) {
                            isProp = true;
                        } else {
                            LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_HREF,
                                    source.toString());
                            throw new InvalidPolicyDefinitionException(LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_HREF,
                                    source.toString()));
                        }
                    }
                    String resourceType = source.getResourceType();
                    if (!verifyString(resourceType)) {
                        LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_RESOURCETYPE,
                                source.toString());
                        throw new InvalidPolicyDefinitionException(LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_RESOURCETYPE,
                                source.toString()));
                    }

                    // Only database, volume, file and folder are accepted as source types, so, for
                    // example, a source of type vm or appserver is rejected here.
                    if (!(resourceType.equalsIgnoreCase(TYPE_DATABASE) || resourceType.equalsIgnoreCase(TYPE_VOLUME) || resourceType.equalsIgnoreCase(TYPE_FILE) || resourceType.equalsIgnoreCase(TYPE_APPLICATION_FOLDER))) {
                        LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_INVALID_SOURCE_RESOURCETYPE, source.toString());
                        throw new InvalidPolicyDefinitionException(
                                LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_INVALID_SOURCE_RESOURCETYPE,
                                        source.toString()));
                    }

                    PolicySpecTypes.Version version = source.getVersion();
                    if (version == null) {

                        // It is okay to not have a version for certain subtypes of policies
                        if (isProp == false && !subPolicyType.equalsIgnoreCase("RESTORE")
                                && !subPolicyType.equalsIgnoreCase("SEED")) {

                            LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION,
                                    source.toString());
                            throw new InvalidPolicyDefinitionException(
                                    LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION,
                                            source.toString()));
                        }
                        // Skips the version-href checks, which need a version object.
                        continue;
                    } else {
                        // A present version must have an href. Its copy may be absent, but a copy
                        // that is present must have an href of its own.
                        if (verifyString(version.getHref())) {
                            PolicySpecTypes.Copy versionCopy = version.getCopy();
                            if (versionCopy != null) {
                                if (!verifyString(versionCopy.getHref())) {
                                    LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_COPY_HREF,
                                            version.toString());
                                    throw new InvalidPolicyDefinitionException(LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_COPY_HREF,
                                            version.toString()));
                                }
                            }
                        } else {
                            LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_HREF,
                                    source.toString());
                            throw new InvalidPolicyDefinitionException(
                                    LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_MISSING_SOURCE_VERSION_HREF,
                                            source.toString()));
                        }
                    }
                }

                // Check if option is valid:
                Subpolicy.Option option = subpolicy.getOption();
                if (option != null) {

                    // Check if the option may cause problems in test mode:
                    boolean testOverwriteApplicable = false;
                    // Scans the whole array, with no early exit. With the single entry db2, a
                    // sub-type of DB2 sets the flag and db2 policies skip the overwrite check.
                    for (String type : TEST_OVERWRITE_APPLICATION_TYPES) {
                        if (type.equalsIgnoreCase(subType)) {
                            testOverwriteApplicable = true;
                        }
                    }

                    // If not DB2 and we are in test mode raise an error
                    if (option.getApplicationOption() != null && !testOverwriteApplicable) {
                        // Unchecked casts assume the application options are a JSON object and the
                        // flag is a boolean. Any other shape throws here and becomes parse's
                        // generic verification error.
                        Map appOptions = (Map) option.getApplicationOption();
                        if (appOptions.get("overwriteExistingDb") != null) {
                            boolean overwriteDb = (Boolean) appOptions.get("overwriteExistingDb");
                            // The check reads the sub-policy mode, not Option.mode. For example,
                            // sub-type oracle with mode test and overwriteExistingDb true throws,
                            // while the same option with mode production, or with sub-type db2,
                            // passes.
                            if (Subpolicy.MODE_TEST.equalsIgnoreCase(subpolicy.getMode()) && overwriteDb) {
                                String e = "Running a test restore with the overwrite database option enabled is not supported for this application type.";
                                LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_DEFN, e);
                                throw new InvalidPolicyDefinitionException(e);
                            }
                        }
                    }
                }

                // Check the destination target or targets:
                Subpolicy.Destination dest = subpolicy.getDestination();

                if (dest != null) {
                	Target target = dest.getTarget();
                	List<Target> targets = dest.getTargets();
                	
                	// A single target takes precedence, and the targets list is not examined when
                	// target is set. If both are absent, no target check runs.
                	if(target != null) {
                		// With verifyType true, the target must have both an href and a resource
                		// type to pass.
                		if (!verifyTarget(target, true)) {
                            LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET,
                                    subPolicyType);
                            throw new InvalidPolicyDefinitionException(LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET,
                                    subPolicyType));
                        }
                		
                		String targetType = target.getResourceType();
                        if (!verifyString(targetType)) {
                            LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TARGET_TYPE,
                                    subPolicyType);
                            throw new InvalidPolicyDefinitionException(LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TARGET_TYPE,
                                    subPolicyType));
                        }

                        // The accepted set for a single target differs from the one for multiple
                        // targets: applicationinstance, appserver, vm and folder are all allowed
                        // here.
                        if(!targetType.equalsIgnoreCase(TYPE_APPLICATIONINSTANCE) 
                        		&& !targetType.equalsIgnoreCase(TYPE_APPSERVER) 
                        		&& !targetType.equalsIgnoreCase(TYPE_VM) 
                        		&& !targetType.equalsIgnoreCase(TYPE_APPLICATION_FOLDER)) {
                        	LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET_TYPE,
                                    subPolicyType, targetType);
                            throw new InvalidPolicyDefinitionException(LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET_TYPE,
                                    subPolicyType, targetType));
                        }
                	}else if(targets != null) {
                		for (Target multiTarget : targets) {
                			if (!verifyTarget(multiTarget, true)) {
                                LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET,
                                        subPolicyType);
                                throw new InvalidPolicyDefinitionException(LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET,
                                        subPolicyType));
                            }
                			
                			String targetType = multiTarget.getResourceType();
                            if (!verifyString(targetType)) {
                                LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TARGET_TYPE,
                                        subPolicyType);
                                throw new InvalidPolicyDefinitionException(LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_MISSING_TARGET_TYPE,
                                        subPolicyType));
                            }

                            // Every entry of a target list must be an appserver. For example, a
                            // list holding one appserver and one vm fails on the vm entry, and the
                            // error names vm.
                            if(!targetType.equalsIgnoreCase(TYPE_APPSERVER) ) {
                            	LogUtil.jobLogError(logger, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET_TYPE,
                                        subPolicyType, targetType);
                                throw new InvalidPolicyDefinitionException(LogUtil.getMessage(null, LogMessages.ERROR_INVALID_POLICY_SUB_POLICY_INVALID_TARGET_TYPE,
                                        subPolicyType, targetType));
                            }
                		}
                	}
                }
                // Only logs how many database mappings were converted. The mappings themselves are
                // not checked here.
                if (dest != null) {
                    Subpolicy.Destination.MapDatabase mapDatabase = dest.getMapDatabase();
                    if (mapDatabase != null) {
                        LogUtil.jobLogDebug(logger, LogMessages.LOG_POLICY_HAS_DESTINATION_DATABASES,
                                Integer.toString(mapDatabase.getDatabaseMappings().size()));
                    }
                }
            }
        }
    }

    /**
     * Fallback for a source without an href: it needs a non-empty key and a properties object
     * whose appServer and mountPoint are both non-empty. Any missing piece returns false, which
     * makes verify throw the missing-href error.
     */
    private static boolean verifyAppServerMountPointProps(PolicySpecTypes.Source source) {
        if (!verifyString(source.getKey())) {
            return false;
        } else {
            PolicySpecTypes.Source.Properties props = source.getProperties();
            if (props == null) {
                return false;
            }
            return verifyString(props.getAppServer()) && verifyString(props.getMountPoint());
        }
    }

    /**
     * True only for a non-null, non-empty string. Whitespace is not trimmed, so a single space
     * counts as present.
     */
    public static boolean verifyString(String value) {
        return value == null || value.isEmpty() ? false : true;
    }

    /**
     * Null targets always fail. verifyType adds the resource-type requirement to the href
     * requirement. For example, a target with an href and no resource type passes with false and
     * fails with true.
     */
    public static boolean verifyTarget(Target target, boolean verifyType) {
        if(verifyType) {
            return target == null || !verifyString(target.getHref()) || !verifyString(target.getResourceType()) ? false : true;
        }else {
            return target == null || !verifyString(target.getHref()) ? false : true;
        }
    }


    public String getApplicationType() {
        return applicationType;
    }

    public List<PolicySpecTypes.Source> getSource() {
        return source;
    }

    public List<Subpolicy> getSubpolicy() {
        return subpolicy;
    }

    public String getView() {
        return view;
    }

    /**
     * Reads only the first sub-policy. An explicit isOffload value on the source copy decides the
     * answer, even when an offload object is also present. Without it, the mere presence of an
     * offload object means true. Any missing link along the way (sub-policies, source, copy) gives
     * false, so the method is usable on policies that never passed verify.
     */
    public boolean isOffload() {
        List<Subpolicy> policies = getSubpolicy();
        if (policies != null && !policies.isEmpty()) {
            Subpolicy sub = policies.get(0);
            PolicySpecTypes.SubPolicySource source = sub.getSource();
            if (source != null && source.getCopy() != null) {
                Boolean isOffload = source.getCopy().getIsOffload();
                if (isOffload != null)
                    return isOffload.booleanValue();
                PolicySpecTypes.SubPolicySource.Copy.Offload offload = source.getCopy().getOffload();
                if (offload != null)
                    return true;
            }
        }
        return false;
    }

}
