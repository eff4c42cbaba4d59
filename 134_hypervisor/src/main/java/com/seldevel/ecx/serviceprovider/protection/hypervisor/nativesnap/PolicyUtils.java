/*
 * Reads protection-policy settings for VM snapshot jobs out of the loosely typed maps that a
 * ProtectionJobHelper and a TaskContext expose, and turns them into plain option objects or yes/no
 * answers. Most static methods look up a sub-policy by name, read one key, check its runtime type
 * and fall back to a fixed default. getVmSnapshotPolicyOptions, getReplicationSpec,
 * getRetentionInfo, getSpOffLoadOptions and getSourceSelections build the nested value classes
 * from nested maps and lists. The methods keep no state between calls; each call reads the helper
 * or context again. Several classifiers decide the kind of backup from the sub-policy type and
 * subtype strings, and getRetentionInfo checks one of them before it reads any options.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.nativesnap;

import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;
import com.syncsort.dp.xsb.serviceprovider.protection.common.RetentionInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PolicyUtils {

    /**
     * Membership is tested with List.contains, so it relies on String.equals. A null selection
     * list means no VM is selected, so the result is false rather than an exception.
     */
    public static boolean isVmSelectedForBackup(String vmPk, List<String> selectedVmPks) {
        if (selectedVmPks != null && selectedVmPks.contains(vmPk)) {
            return true;
        }
        return false;
    }

    public static String getSnapshotPolicyName(TaskContext taskContext) {
        // Reads the jobsession property "subpolicyName". The cast means a value of any other type
        // throws ClassCastException, and an absent property returns null.
        String subPolicyName = (String)taskContext.getJobsessionContext().getProperty("subpolicyName");
        return subPolicyName;
    }

    public static String getSubPolicyId(TaskContext taskContext) {

        // Unlike the name, the id comes from the task parameters, not from the jobsession
        // properties.
        String subPolicyId = (String)taskContext.getParameters().getParameter("id");
        return subPolicyId;
    }

    public static boolean isDatastoreView(Map<String, Object> policySpec) {
        // Only a String value counts. The match ignores case, so "vSphereStorageView" also returns
        // true. A missing key or a non-String value yields false.
        Object objPolicyView = policySpec.get("view");
        if (objPolicyView != null && objPolicyView instanceof String) {
            String policyView = (String) objPolicyView;
            return (policyView.equalsIgnoreCase("vspherestorageview"));
        }
        return false;
    }

    /**
     * Immutable holder for the options that getVmSnapshotPolicyOptions builds. The lists and the
     * map are stored as the references passed in, so callers that keep those references can still
     * change the contents.
     */
    public static class VmSnapshotPolicyOptions {
        private final boolean takeSnapshot;
        private final boolean includeMemory;
        private final boolean consistency;
        /**
         * Comes from "concurrentsnapshotsonesx" and defaults to 1 when that key is absent.
         */
        private final int concurrentSnapshotsEsx;
        /**
         * Filled in parallel with consistencyVmNames from the same "consistencyvms" entries. An
         * entry that has an href but no name adds only to this list, so the two lists need not
         * line up index by index.
         */
        private final List<String> consistencyVmHrefs;
        private final List<String> consistencyVmNames;
        /**
         * Keyed by the non-empty "id" of each "scriptvms" entry. Only entries that have at least
         * one script are present.
         */
        private final Map<String, Script> scripts;
        private final boolean truncateApplicationLogs;
        private final VmFileCatalogOptions vmFileCatalogOptions;


        public VmSnapshotPolicyOptions(boolean takeSnapshot, boolean includeMemory,
                boolean consistency, int concurrentSnapshots, List<String> consistencyVmHrefs,
                List<String> consistencyVmNames, Map<String, Script> scripts,
                boolean truncateApplicationLogs, VmFileCatalogOptions vmFileCatalogOptions) {
            super();
            this.takeSnapshot = takeSnapshot;
            this.includeMemory = includeMemory;
            this.consistency = consistency;
            this.concurrentSnapshotsEsx = concurrentSnapshots;
            this.consistencyVmHrefs = consistencyVmHrefs;
            this.consistencyVmNames = consistencyVmNames;
            this.scripts = scripts;
            this.truncateApplicationLogs = truncateApplicationLogs;
            this.vmFileCatalogOptions = vmFileCatalogOptions;
        }
        public boolean isTakeSnapshot() {
            return takeSnapshot;
        }
        public boolean isIncludeMemory() {
            return includeMemory;
        }
        public boolean isConsistency() {
            return consistency;
        }
        public int getConcurrentSnapshotsEsx() {
            return concurrentSnapshotsEsx;
        }
        public List<String> getConsistencyVmHrefs() {
            return consistencyVmHrefs;
        }
        public List<String> getConsistencyVmNames() {
            return consistencyVmNames;
        }
        public Map<String, Script> getScripts() {
            return scripts;
        }
        public boolean isTruncateApplicationLogs() {
            return truncateApplicationLogs;
        }
        public VmFileCatalogOptions getVmFileCatalogOptions() {
            return vmFileCatalogOptions;
        }
        /**
         * Pairs the "enableFH" flag with the "user" identity href from the same snapshot options
         * map.
         */
        public static class VmFileCatalogOptions {
            private final boolean vmFileCtalaog;
            private final String vmUserIdentityUrl;

            public VmFileCatalogOptions(boolean vmFileCtalaog, String vmUserIdentityUrl) {
                this.vmFileCtalaog = vmFileCtalaog;
                this.vmUserIdentityUrl = vmUserIdentityUrl;
            }

            public boolean isVmFileCtalaog() {
                return vmFileCtalaog;
            }
            public String getVmUserIdentityUrl() {
                return vmUserIdentityUrl;
            }
        }
    }

    /**
     * Mutable bean for one VM's snapshot scripts. preSnap and postSnap are non-empty strings or
     * null.
     */
    public static class Script {
        private String preSnap;
        private String postSnap;
        /**
         * getVmSnapshotPolicyOptions always sets both guest-snap fields to non-null objects, even
         * when no guest script is configured.
         */
        private GuestSnapScript preGuestSnap;
        private GuestSnapScript postGuestSnap;
        /**
         * Stays null, not false, when the policy gives no Boolean for "continueScriptsOnError", so
         * readers must handle three states.
         */
        private Boolean continueScriptsOnError;

        public String getPreSnap() {
            return preSnap;
        }
        public void setPreSnap(String preSnap) {
            this.preSnap = preSnap;
        }
        public String getPostSnap() {
            return postSnap;
        }
        public void setPostSnap(String postSnap) {
            this.postSnap = postSnap;
        }
        public GuestSnapScript getPreGuestSnap() {
            return preGuestSnap;
        }
        public void setPreGuestSnap(GuestSnapScript preGuestSnap) {
            this.preGuestSnap = preGuestSnap;
        }
        public GuestSnapScript getPostGuestSnap() {
            return postGuestSnap;
        }
        public void setPostGuestSnap(GuestSnapScript postGuestSnap) {
            this.postGuestSnap = postGuestSnap;
        }
        public Boolean getContinueScriptsOnError() {
            return continueScriptsOnError;
        }
        public void setContinueScriptsOnError(Boolean continueScriptsOnError) {
            this.continueScriptsOnError = continueScriptsOnError;
        }
    }

    /**
     * Describes one guest-side script: where the script lives, the arguments it takes, and the
     * identity used to run it.
     */
    public static class GuestSnapScript {
        private String identityUsername;
        private String identityHref;
        private String scriptHref;
        /**
         * Null when no script href is present. Otherwise it is an empty list or the policy's own
         * list object.
         */
        private List<String> args;
        public String getIdentityUsername() {
            return identityUsername;
        }
        public void setIdentityUsername(String identityUsername) {
            this.identityUsername = identityUsername;
        }
        public String getIdentityHref() {
            return identityHref;
        }
        public void setIdentityHref(String identityHref) {
            this.identityHref = identityHref;
        }
        public String getScriptHref() {
            return scriptHref;
        }
        public void setScriptHref(String scriptHref) {
            this.scriptHref = scriptHref;
        }
        public List<String> getArgs() {
            return args;
        }
        public void setArgs(List<String> args) {
            this.args = args;
        }
    }

    /**
     * Builds the guest script for one "scriptvms" entry from its "preGuestSnap" or "postGuestSnap"
     * map, chosen by isPreSnap. It never returns null: when a map is missing, the returned object
     * has every field null. The identity is read only after a non-empty script href is found, so
     * an identity without a script is ignored.
     */
    private static GuestSnapScript getGuestSnap(Map<?, ?> vmSpec, boolean isPreSnap) {
        GuestSnapScript gsc = new GuestSnapScript();
        Map<?, ?> guestSnap = (Map<?, ?>)vmSpec.get(isPreSnap ? "preGuestSnap" : "postGuestSnap");
        if (guestSnap != null) {
            String href = "href";
            Map<?, ?> s = (Map<?, ?>) guestSnap.get("script");
            if (s != null) {
                // A blank or whitespace-only href becomes null, and that null stops all further
                // parsing for this script.
                gsc.setScriptHref(getNonEmptyString(s.get("href")));
                if(gsc.getScriptHref() != null) {
                    // The empty list is the default, used when "args" is missing, is not a list,
                    // or is an empty list.
                    gsc.setArgs(Collections.<String>emptyList());
                    Object o = s.get("args");
                    if(o instanceof List) {
                        if(!((List<?>)o).isEmpty() && ((List<?>)o).get(0) instanceof String) { // only check 1st value for String type
                            gsc.setArgs((List<String>)o); // just cast, no conversion
                        }

                    }
                    s = (Map<?, ?>) guestSnap.get("identity");
                    if (s != null) {
                        // The type of identity depends on this flag. A missing or non-Boolean flag
                        // leaves both the username and the identity href null.
                        o = s.get("useKeyAuthentication");
                        if(o instanceof Boolean) {
                            if((Boolean)o) { // true
                                // Key authentication reads both the username and the key href from
                                // "oskey".
                                s = (Map<?, ?>) s.get("oskey");
                                if (s != null) {
                                    gsc.setIdentityUsername(getNonEmptyString(s.get("username")));
                                    gsc.setIdentityHref(getNonEmptyString(s.get("href")));
                                }
                            } else { // false
                                // User authentication reads only the href from "osuser". The
                                // username stays null.
                                s = (Map<?, ?>) s.get("osuser");
                                if (s != null) {
                                    gsc.setIdentityHref(getNonEmptyString(s.get("href")));
                                }
                            }
                        }
                    }
                }
            }
        }

        return gsc;

    }

    /**
     * Returns the original string untrimmed when it has visible content. For example, " a " comes
     * back as " a ", while "   " and non-strings come back as null.
     */
    private static String getNonEmptyString(Object o) {
        if(isNonEmptyString(o)) {
            return (String)o;
        }
        return null;
    }

    private static boolean isNonEmptyString(Object o) {
        // The instanceof check makes null return false, so callers need no separate null check.
        return o instanceof String && !((String)o).trim().isEmpty();
    }

    /**
     * Builds VmSnapshotPolicyOptions from the "vmsnapshot" map of the named sub-policy, unless the
     * jobsession already carries a snapshot options object. In that case the carried object is
     * used and the policy helper is not asked at all. Whatever the source, a value that is not a
     * Map throws InvalidPolicyDefinitionException. Boolean and integer keys are cast directly, so
     * a value of the wrong type, such as the string "true", throws ClassCastException instead of
     * falling back to the default.
     */
    public static VmSnapshotPolicyOptions getVmSnapshotPolicyOptions(TaskContext taskContext,
            ProtectionJobHelper policyHelper, String snapshotPolicyName) {

        // The vm snapshot options may come from another policy via a jobsession property
        Object objSnapshotOptions = taskContext.getJobsessionContext()
                .getProperty("JOB_CONTEXT_VM_SNAPSHOT_OPTIONS_FROM_ANOTHER_POLICY");

        if (objSnapshotOptions == null) {
            // Not set: get the options for vm snapshot from the current policy
            Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
            if (subPolicyOptions == null) {
                // A missing options map is rejected here. A present options map that lacks
                // "vmsnapshot" is rejected by the Map check below, because null is not an instance
                // of Map.
                throw new InvalidPolicyDefinitionException(
                        "Invalid policy definition. No vm snapshot options specified");
            }

            objSnapshotOptions = subPolicyOptions.get("vmsnapshot");
        }

        if (false == (objSnapshotOptions instanceof Map<?, ?>)) {
            throw new InvalidPolicyDefinitionException("Invalid policy options for vm snapshot");
        }

        Map<String, Object> snapshotOptions = (Map<String, Object>) objSnapshotOptions;

        Object objOption = snapshotOptions.get("takesnapshot");
        boolean takeVmSnapshot = (objOption == null) ? false : (Boolean) objOption;

        objOption = snapshotOptions.get("includememory");
        boolean includeMemory = (objOption == null) ? false : (Boolean) objOption;

        objOption = snapshotOptions.get("consistency");
        boolean consistency = (objOption == null) ? false : (Boolean) objOption;

        objOption = snapshotOptions.get("concurrentsnapshotsonesx");
        // Absent means 1, so snapshots run one at a time per host unless the policy says
        // otherwise.
        int concurrentSnapshots = (objOption == null) ? 1 : (Integer) objOption;

        objOption = snapshotOptions.get("enableFH");
        boolean isFileCatalogEnabled = (objOption == null) ? false : (Boolean) objOption;

        // The identity href for file cataloging is read even when "enableFH" is false. A
        // non-String value throws ClassCastException.
        String vmUserIdentityUrl = (String) snapshotOptions.get("user");
        List<String> consistencyVmHrefs = new ArrayList<String>();
        List<String> consistencyVmNames = new ArrayList<String>();

        objOption = snapshotOptions.get("consistencyvms");
        // A missing or non-list "consistencyvms" leaves both lists empty rather than null. Entries
        // that are not maps are skipped silently.
        if (objOption instanceof List<?>) {
            List<?> vmHrefs = (List<?>) objOption;

            for (Object vm : vmHrefs) {
                if (vm instanceof Map<?, ?>) {
                    Map<?, ?> vmSpec = (Map<?, ?>) vm;

                    Object hRef = vmSpec.get("href");
                    if (hRef instanceof String) {
                        consistencyVmHrefs.add((String) hRef);
                    }

                    Object objMetadata = vmSpec.get("metadata");
                    if (objMetadata instanceof Map<?, ?>) {
                        Map<?, ?> metadata = (Map<?, ?>) objMetadata;
                        Object objName = metadata.get("name");
                        if (objName instanceof String) {
                            consistencyVmNames.add((String) objName);
                        }
                    }
                }
            }

        }
        
    	// scripts
    	Map<String, Script> scriptVms = new HashMap<>();

    	// Each map entry with a non-empty "id" becomes one Script. Entries without an id are
    	// dropped, even if they contain scripts.
    	objOption = snapshotOptions.get("scriptvms");
    	
        if (objOption instanceof List<?>) {
            List<?> vmHrefs = (List<?>) objOption;
            for (Object vm : vmHrefs) {
            	if (vm instanceof Map<?, ?>) {
            		String id = null;
            		Script script = new Script();
            		Map<?, ?> vmSpec = (Map<?, ?>) vm;
            		Object obj = vmSpec.get("id");
            		if (isNonEmptyString(obj)) {
            			id = (String) obj;
            			obj = vmSpec.get("postSnap");
            			script.setPostSnap(getNonEmptyString(obj));
            			obj = vmSpec.get("preSnap");
            			script.setPreSnap(getNonEmptyString(obj));
            			// getGuestSnap never returns null, so the getScriptHref calls in the check
            			// below cannot fail on these two fields.
            			script.setPreGuestSnap(getGuestSnap(vmSpec, true));
            			script.setPostGuestSnap(getGuestSnap(vmSpec, false));
            			obj = vmSpec.get("continueScriptsOnError");
            			if (obj instanceof Boolean) {
            				script.setContinueScriptsOnError((Boolean) obj);
            			}
    			
            			// An entry is kept only if at least one of the four script sources is
            			// present. For example, an entry that has only "continueScriptsOnError":
            			// true is dropped. When two entries share an id, the later one replaces
            			// the earlier one in the HashMap.
            			if (script.getPreSnap() != null || script.getPostSnap() != null || script.getPreGuestSnap().getScriptHref() != null || script.getPostGuestSnap().getScriptHref() != null) {
            				scriptVms.put(id, script);
            			}
            		}
            	}
            }
        }
   
        objOption = snapshotOptions.get("truncateapplicationlogs");
        // Same null-defaults-to-false rule as the other Boolean options. A non-Boolean value
        // throws ClassCastException.
        boolean truncateLogs = (objOption == null) ? false : (Boolean) objOption;

        VmSnapshotPolicyOptions.VmFileCatalogOptions vmFileCatalogOptions = new VmSnapshotPolicyOptions.VmFileCatalogOptions(isFileCatalogEnabled,
                vmUserIdentityUrl);

        return new VmSnapshotPolicyOptions(takeVmSnapshot, includeMemory, consistency,
                concurrentSnapshots, consistencyVmHrefs, consistencyVmNames, 
                scriptVms, truncateLogs, vmFileCatalogOptions);
    }

    /**
     * Mutable result of getSpOffLoadOptions. Any field the policy does not provide keeps its Java
     * default: false for useVsnap and null for the strings.
     */
    public static class SpOffLoadOptions {
        private boolean useVsnap;
        private String destinationUrl;
        private String destinationResourceType;
        private String vmfolderpath;

        public boolean isUseVsnap() {
            return useVsnap;
        }
        public void setUseVsnap(boolean useVsnap) {
            this.useVsnap = useVsnap;
        }
        public String getDestinationUrl() {
            return destinationUrl;
        }
        public void setDestinationUrl(String destinationUrl) {
            this.destinationUrl = destinationUrl;
        }
        public String getDestinationResourceType() {
            return destinationResourceType;
        }
        public void setDestinationResourceType(String destinationResourceType) {
            this.destinationResourceType = destinationResourceType;
        }
		public String getVmfolderpath() {
			return vmfolderpath;
		}
		public void setVmfolderpath(String vmfolderpath) {
			this.vmfolderpath = vmfolderpath;
		}
    }

    /**
     * Reads the whole sub-policy object rather than its options map. Each value is copied only
     * when it has the expected type, so malformed entries are ignored silently instead of
     * throwing. The taskContext argument is not read.
     */
    public static SpOffLoadOptions getSpOffLoadOptions(TaskContext taskContext,
            ProtectionJobHelper policyHelper, String spOffLoadSubPOlicyName) {

        SpOffLoadOptions spOffLoadOptions = new SpOffLoadOptions();

        // Get the subpolicy object for sp offload policy
        Map<String, Object> subPolicyObject = policyHelper.getSubPolicyObject(spOffLoadSubPOlicyName);

        Object obj = subPolicyObject.get("useVsnap");
        if (obj instanceof Boolean) {
            spOffLoadOptions.setUseVsnap(((Boolean) obj).booleanValue());
        }

        // "vmfolderpath" sits beside "target" under "destination", so it is read even when
        // "target" is missing or is not a map.
        obj = subPolicyObject.get("destination");
        if (obj instanceof Map<?, ?>) {
            Map<String, Object> destination = (Map<String, Object>) obj;

            obj = destination.get("target");
            if (obj instanceof Map<?, ?>) {
                Map<String, Object> target = (Map<String, Object>) obj;

                obj = target.get("href");
                if (obj instanceof String) {
                    spOffLoadOptions.setDestinationUrl((String) obj);
                }
                
                obj = target.get("resourceType");
                if (obj instanceof String) {
                    spOffLoadOptions.setDestinationResourceType((String) obj);
                }
            }
            
            obj = destination.get("vmfolderpath");
            if (obj instanceof String) {
                spOffLoadOptions.setVmfolderpath((String) obj);
            }
        }

        return spOffLoadOptions;
    }

    /**
     * Mutable result of getReplicationSpec. The destination fields come from the sub-policy's
     * target, and the retention comes from its destination options.
     */
    public static class CopySpec {
        private String destinationUrl;
        private String destinationResourceType;
        private String destinationResourceId;
        private RetentionInfo retentionInfo;
        private String source;

        public String getDestinationUrl() {
            return destinationUrl;
        }
        public void setDestinationUrl(String destinationUrl) {
            this.destinationUrl = destinationUrl;
        }
        public String getDestinationResourceType() {
            return destinationResourceType;
        }
        public void setDestinationResourceType(String destinationResourceType) {
            this.destinationResourceType = destinationResourceType;
        }
        public String getDestinationResourceId() {
            return destinationResourceId;
        }
        public void setDestinationResourceId(String destinationResourceId) {
            this.destinationResourceId = destinationResourceId;
        }
        public RetentionInfo getRetentionInfo() {
            return retentionInfo;
        }
        public void setRetentionInfo(RetentionInfo retentionInfo) {
            this.retentionInfo = retentionInfo;
        }
		public String getSource() {
			return source;
		}
		public void setSource(String source) {
			this.source = source;
		}
    }

    /**
     * Fills the destination fields by plain casts from the target map, so a non-String value
     * throws ClassCastException and a missing key leaves the field null. Retention follows the
     * same precedence as getRetentionInfo. Unlike getRetentionInfo, when neither a usable count
     * nor a usable age is found, the spec is returned with a null RetentionInfo instead of
     * throwing.
     */
    public static CopySpec getReplicationSpec(ProtectionJobHelper policyHelper, String replicationSubPolicy) {
        CopySpec replicationSpec = new CopySpec();
        // Get the subpolicy target information for the replication subpolicy
        Map<String, Object> replicationSubPolicyTarget = policyHelper.getDestinationTarget(replicationSubPolicy);
        replicationSpec.setDestinationUrl((String) replicationSubPolicyTarget.get("href"));
        replicationSpec.setDestinationResourceType((String) replicationSubPolicyTarget.get("resourceType"));
        replicationSpec.setDestinationResourceId((String) replicationSubPolicyTarget.get("id"));

        Map<String, Object> replicationRetention = policyHelper.getDestinationOptions(replicationSubPolicy);
        replicationSpec.setSource(policyHelper.getSubPolicySource(replicationSubPolicy));


        Object objRetentionOptions = replicationRetention.get("retention");
        // Only the presence of a "retention" map is checked here. Missing or non-map retention
        // throws InvalidPolicyDefinitionException before any retention value is read.
        if (objRetentionOptions instanceof Map<?, ?>) {
            //ignore
        } else {
            throw new InvalidPolicyDefinitionException("Invalid retention options");
        }

        RetentionInfo retentionInfo = null;

        Map<String, Object> retentionOptions = (Map<String, Object>) objRetentionOptions;
        Object objNumOfSnapshots = retentionOptions.get("numsnapshots");
        Object objAgeDays = retentionOptions.get("age");

        // A snapshot count takes priority. An Integer "age" is used only when "numsnapshots" is
        // missing or is not an Integer.
        if (objNumOfSnapshots != null && objNumOfSnapshots instanceof Integer) {
            int numOfSnapshots = ((Integer) objNumOfSnapshots).intValue();
            retentionInfo = new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_SNAPSHOTS, numOfSnapshots);

        } else if (objAgeDays != null && objAgeDays instanceof Integer) {
            int ageDays = ((Integer) objAgeDays).intValue();
            retentionInfo = new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_DAYS, ageDays);
        } else if (objAgeDays != null && objAgeDays instanceof Double) { // age may also be given as a Double
            Double ageDays = (Double) objAgeDays;
            // intValue truncates toward zero, so an age of 7.9 days becomes 7.
            int iAgeDays = ageDays.intValue();
            retentionInfo = new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_DAYS, iAgeDays);
        }
        replicationSpec.setRetentionInfo(retentionInfo);

        return replicationSpec;

    }
    /**
     * A PURE replication sub-policy skips the options map entirely and uses the helper's source
     * retention instance count as a snapshot count. Every other sub-policy needs a "retention" map
     * in its options holding an Integer "numsnapshots", or an Integer or Double "age". Any other
     * shape throws InvalidPolicyDefinitionException, so this method never returns null.
     */
    public static RetentionInfo getRetentionInfo(ProtectionJobHelper policyHelper,
            String snapshotPolicyName) {

        if (isCommonStorageReplicationBackup(policyHelper, snapshotPolicyName)) {
            // For Common Storage Snapshot Replication get retention from the source retention instances option.
            int retentionSrcInstances = policyHelper.getSourceRetentionInstanceOption(snapshotPolicyName);
            return new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_SNAPSHOTS, retentionSrcInstances);
        }

        Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
        Object objRetentionOptions = subPolicyOptions.get("retention");
        if (objRetentionOptions instanceof Map<?, ?>) {

        } else {
            throw new InvalidPolicyDefinitionException("Invalid retention options");
        }

        Map<String, Object> retentionOptions = (Map<String, Object>) objRetentionOptions;
        Object objNumOfSnapshots = retentionOptions.get("numsnapshots");
        Object objAgeDays = retentionOptions.get("age");

        // "numsnapshots" wins when both keys are present. For example, {numsnapshots: 5, age: 30}
        // gives a retention of 5 snapshots.
        if (objNumOfSnapshots != null && objNumOfSnapshots instanceof Integer) {
            int numOfSnapshots = ((Integer) objNumOfSnapshots).intValue();
            return new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_SNAPSHOTS, numOfSnapshots);

        } else if (objAgeDays != null && objAgeDays instanceof Integer) {
            int ageDays = ((Integer) objAgeDays).intValue();
            return new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_DAYS, ageDays);
        } else if (objAgeDays != null && objAgeDays instanceof Double) { // age may also be given as a Double
            Double ageDays = (Double) objAgeDays;
            // Truncates the same way as getReplicationSpec, so 2.5 days becomes 2.
            int iAgeDays = ageDays.intValue();
            return new RetentionInfo(RetentionInfo.RetentionType.NUMBER_OF_DAYS, iAgeDays);
        }
        throw new InvalidPolicyDefinitionException("Invalid retention options");
    }

    /**
     * Converts every source entry from the helper into a PolicySelection, keeping the source
     * order. A single non-map entry throws and stops the whole conversion. Each href must also
     * contain a hypervisor path, or getRegistrationUri throws URLCreationFailedException.
     */
    public static List<PolicySelection> getSourceSelections(ProtectionJobHelper policyHelper) {

        List<PolicySelection> policySelections = new ArrayList<PolicySelection>();

        List<Object> sourceObjs = policyHelper.getSourceSelection();

        for (Object sourceObj : sourceObjs) {
            if (false == (sourceObj instanceof Map<?, ?>)) {
                throw new InvalidPolicyDefinitionException("Invalid policy, sources");
            }

            Map<?, ?> source = (Map<?, ?>) sourceObj;

            PolicySelection policySelection = new PolicySelection();
            policySelection.setHref((String) source.get("href"));
            policySelection.setResourceType((String) source.get("resourceType"));
            // The Boolean is unboxed into a primitive setter, so a missing "include" throws
            // NullPointerException, and a non-Boolean value throws ClassCastException.
            policySelection.setInclude((Boolean) source.get("include"));
            // The href is read a second time here, so a null href fails inside getRegistrationUri,
            // where Pattern.matcher throws NullPointerException on null.
            policySelection.setRegistrationUri(getRegistrationUri((String) source.get("href")));

            Object objMetadata = source.get("metadata");
            if (objMetadata != null && objMetadata instanceof Map<?, ?>) {
                Map<?, ?> metadata = (Map<?, ?>) objMetadata;
                Object objName = metadata.get("name");
                if (objName != null && objName instanceof String) {
                    policySelection.setName((String) objName);
                }
            }
            policySelections.add(policySelection);
        }

        return policySelections;

    }

    /**
     * Cuts an href down to its hypervisor registration root. The protocol, host and port are kept,
     * and the path becomes the first "/api/hypervisor/<digits>" match. For example, a path of
     * /api/hypervisor/7/vm/3 becomes /api/hypervisor/7, and any query string is dropped. The
     * pattern is looked for with find, not with a full match.
     */
    private static String getRegistrationUri(String hRef) {
        Pattern pattern = Pattern
                .compile("/api/hypervisor/[0-9]+");
        Matcher matcher = pattern.matcher(hRef);

        if (!matcher.find()) {
            throw new URLCreationFailedException("Failed to create vsphere url");
        }

        try {
            URL url1 = new URL(hRef);
            // When the href has no explicit port, getPort returns -1, and the rebuilt URL also has
            // no port.
            URL url2 = new URL(url1.getProtocol(), url1.getHost(), url1.getPort(),
                    matcher.group());
            return url2.toString();
        } catch (MalformedURLException e) {
            throw new URLCreationFailedException("Failed to create vsphere url", e);
        }

    }

    /**
     * Defaults to true, so read-only datastores are skipped unless the policy sets the value to
     * false. A non-Boolean value also yields the default.
     */
    public static boolean isSkipReadOnlyDatastores(ProtectionJobHelper policyHelper,
            String snapshotPolicyName) {
        Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
        Object skipReadOnly = subPolicyOptions.get("skipreadonlydatastores");
        if (skipReadOnly != null && skipReadOnly instanceof Boolean) {
            return ((Boolean) skipReadOnly).booleanValue();
        }
        return true;
    }

    public static boolean isTransportHotaddOnly(ProtectionJobHelper policyHelper,
            String snapshotPolicyName) {
        // Defaults to false when the key is missing or is not a Boolean.
        Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
        Object transportHotaddOnly = subPolicyOptions.get("transporthotaddonly");
        if (transportHotaddOnly != null && transportHotaddOnly instanceof Boolean) {
            return ((Boolean) transportHotaddOnly).booleanValue();
        }
        return false;
    }

    public static boolean isSkipIAMounts(ProtectionJobHelper policyHelper,
            String snapshotPolicyName) {
        // The key is case-sensitive ("skipIAMounts"), unlike the lowercase keys that sit next to
        // it in the same options map.
        Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
        Object skipIAmounts = subPolicyOptions.get("skipIAMounts");
        if (skipIAmounts != null && skipIAmounts instanceof Boolean) {
            return ((Boolean) skipIAmounts).booleanValue();
        }
        return false;
    }

    public static String getSnapshotAccessType(ProtectionJobHelper policyHelper,
    		String snapshotPolicyName) {
    	Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
    	// Returns null when the key is missing. A non-String value throws ClassCastException.
    	return (String) subPolicyOptions.get("accesstype");
    }

    /**
     * Returns true when either the type or the subtype is missing, whatever the other one holds.
     * Otherwise only the exact, case-sensitive type "Storage Snapshot" counts, and the subtype
     * does not matter.
     */
    public static boolean isPrimarySnapshotBackup(ProtectionJobHelper policyHelper,
            String snapshotPolicyName) {
        String subPolicyType = policyHelper.getSubPolicyType(snapshotPolicyName);
        String subPolicySubType = policyHelper.getSubPolicySubType(snapshotPolicyName);

        // If subPolicyType or subPolicySubType is null, it is treated as a primary snapshot backup
        if (subPolicyType == null || subPolicySubType == null) {
            return true;
        }

        if (subPolicyType.equals("Storage Snapshot")) {
            return true;
        }
        return false;
    }

    /**
     * A missing or empty subtype counts as this kind of backup, as do three named subtypes. A
     * HYBRID or CBT_TO_NETAPP subtype also makes isCbtBackup return true, so a sub-policy can
     * match both checks.
     */
    public static boolean isNetAppBackup(ProtectionJobHelper policyHelper,String snapshotPolicyName) {
    	String subPolicySubType = policyHelper.getSubPolicySubType(snapshotPolicyName);

		if (subPolicySubType == null) {
			return true;
		}
		
		if (subPolicySubType.equals("") 
				|| subPolicySubType.equals("HYBRID")
				|| subPolicySubType.equals("NETAPP_PRIMARY_SNAPSHOT") 
				|| subPolicySubType.equals("CBT_TO_NETAPP")){
			return true;
		}
    	
    	return false;
    }
    
    public static boolean isIbmBackup(ProtectionJobHelper policyHelper,String snapshotPolicyName) {
    	String subPolicySubType = policyHelper.getSubPolicySubType(snapshotPolicyName);

    	if(subPolicySubType == null) {
    		return false;
    	}
    	return false;
    }
    
    /**
     * The sub-policy type is checked first: VMCOPY or HYBRID returns true without reading the
     * subtype. A missing type returns false without reading the subtype at all.
     */
    public static boolean isCbtBackup(ProtectionJobHelper policyHelper, String snapshotPolicyName){

    	String subPolicyType = policyHelper.getSubPolicyType(snapshotPolicyName);

    	if (subPolicyType == null) {
    		return false;
    	}
    	if(subPolicyType.equals("VMCOPY") || subPolicyType.equals ("HYBRID")) {
    		return true;
    	}
    	
    	String subPolicySubType = policyHelper.getSubPolicySubType(snapshotPolicyName);

    	if (subPolicySubType == null) {
    		return false;
    	}
    	if (subPolicySubType.equals("CBT_TO_NETAPP")|| subPolicySubType.equals("HYBRID")){
    		return true;
    	}
    	return false;
    }

    public static boolean isCommonStorageReplicationBackup(ProtectionJobHelper policyHelper,
            String subPolicyName) {
        // True only for the pair type "REPLICATION" and subtype "PURE". getRetentionInfo uses this
        // to choose where retention comes from.
        String subPolicyType = policyHelper.getSubPolicyType(subPolicyName);
        if (subPolicyType == null) {
            return false;
        }

        if (subPolicyType.equals("REPLICATION")) {
            String subPolicySubType = policyHelper.getSubPolicySubType(subPolicyName);
            if (subPolicySubType != null && subPolicySubType.equals("PURE")) {
                return true;
            }
        }

        return false;
    }
    
    public static boolean isDisableSystemPolicy(ProtectionJobHelper policyHelper,
            String snapshotPolicyName) {
        // Defaults to false when the key is missing or is not a Boolean.
        Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
        Object disableSystemPolicy = subPolicyOptions.get("disablesystemsnapshotpolicy");
        if (disableSystemPolicy != null && disableSystemPolicy instanceof Boolean) {
            return ((Boolean) disableSystemPolicy).booleanValue();
        }
        return false;
    }

    public static String getSnapshotLabel(ProtectionJobHelper policyHelper,
            String snapshotPolicyName) {
        
        Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);

        // Unlike the other option readers, this one tolerates a missing options map and returns
        // null instead of failing.
        if(subPolicyOptions == null) {
            return null;
        }
        
        Object snapshotLabel = subPolicyOptions.get("label");
        if (snapshotLabel != null && snapshotLabel instanceof String) {
            return (String) snapshotLabel;
        }
        return null;
    }

    public static String getSnapshotPolicyLabel(TaskContext taskContext) {
        // Read from the jobsession properties, so the label comes from the running session and not
        // from the policy options that getSnapshotLabel reads.
        String subPolicyLabel = (String) taskContext.getJobsessionContext().getProperty("subpolicylabel");
        return subPolicyLabel;
    }
    
    public static boolean isSkipUnsupportedVms(ProtectionJobHelper policyHelper,
            String snapshotPolicyName) {
        // Defaults to true, so unsupported VMs are skipped unless the policy explicitly sets
        // false.
        Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
        Object skipUnsupported = subPolicyOptions.get("skipunsupportedvms");
        if (skipUnsupported != null && skipUnsupported instanceof Boolean) {
            return ((Boolean) skipUnsupported).booleanValue();
        }
        return true;
    }
    
    public static boolean isStorgeWorkFlowPolicy(JobsessionContext sessionContext) {
        // Always treated as a storage workflow
        return true;
    }
    
    /**
     * Puts the job id at both ends of the key. For example, job "J1" and sub-policy "S" give
     * "J1_S_J1". Any code that looks up the key must build it in the same way.
     */
    public static String getVadpBackupInfoPrimaryKey(String jobId, String subPolicyName) {
    	return  jobId + "_" + subPolicyName + "_" + jobId;
    }
    /**
     * This will contain the users selection specified in the policy
     */
    public static class PolicySelection {
        private String href;
        private String resourceType;
        /**
         * Derived from href by getRegistrationUri when the selection is built, not read from the
         * policy.
         */
        private String registrationUri;
        private boolean include;
        /**
         * Taken from "metadata.name" when that value is a String. Otherwise it stays null.
         */
        private String name;

        public String getHref() {
            return href;
        }
        public void setHref(String href) {
            this.href = href;
        }
        public String getResourceType() {
            return resourceType;
        }
        public void setResourceType(String resourceType) {
            this.resourceType = resourceType;
        }
        public String getRegistrationUri() {
            return registrationUri;
        }
        public void setRegistrationUri(String uri) {
            this.registrationUri = uri;
        }
        public boolean getInclude() {
            return include;
        }
        public void setInclude(boolean include) {
            this.include = include;
        }
        public String getName() {
            return name;
        }
        public void setName(String name) {
            this.name = name;
        }
    }

}
