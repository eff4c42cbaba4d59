/*
 * Turns protection policy definitions, held as nested maps, into typed values. The maps are a
 * policy DTO's spec or a sub-policy's options from ProtectionJobHelper, and the results cover
 * source selections, retention, RMAN cataloging, log backup schedules, data masking and security
 * scan settings. Each public static method reads one section on its own. Malformed values raise
 * InvalidPolicyDefinitionException or XSBException, while absent optional sections mostly yield
 * null, an empty list or default values. Three small methods also store and read an
 * RMAN-cataloging flag in the job session context, so one task can see what an earlier task of the
 * same job session set.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.seldevel.ecx.serviceprovider.helper.application.type.ScheduleInfo;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.policy.ProtectionJobHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PolicyUtils {
    /**
     * Matched case-insensitively against a sub-policy's "type" option; a match marks that
     * sub-policy's retention as safeguarded.
     */
    private static final String SAFEGUARD = "SAFEGUARD";
    private static final String TYPE = "type";

    /**
     * Parses one source entry of a policy into a PolicySelection; main, log backup and data
     * masking sources all share this one shape. Anything other than a Map is rejected with
     * InvalidPolicyDefinitionException, so one bad entry fails the whole list it belongs to.
     */
    private static PolicySelection getSourceSelection(Object sourceObj) {
        if (!(sourceObj instanceof Map)) {
            throw new InvalidPolicyDefinitionException("Invalid policy, sources");
        }
        Map<?, ?> source = (Map<?, ?>)sourceObj;
        PolicySelection policySelection = new PolicySelection();
        policySelection.setHref((String)source.get("href"));
        String resType = (String)source.get("resourceType");
        policySelection.setResourceType(resType);
        policySelection.setId((String)source.get("id"));
        // The include flag is set only when the key is present, and it must then hold a Boolean
        // because of the primitive cast.
        if (source.get("include") != null) {
            policySelection.setInclude((boolean)source.get("include"));
        }
        Object objMetadata = source.get("metadata");
        // A display name is taken only from a nested "metadata" map whose "name" is a String;
        // other shapes are ignored rather than rejected.
        if (objMetadata != null && objMetadata instanceof Map) {
            Map<?, ?> metadata = (Map<?, ?>)objMetadata;
            Object objName = metadata.get("name");
            if (objName != null && objName instanceof String) {
                policySelection.setName((String)objName);
            }
        }
        // The variable is reused for the "properties" map. A Properties object is attached
        // whenever that map exists, even if neither "appserver" nor "mountpoint" is a String, so
        // callers may see a non-null Properties with both values null.
        objMetadata = source.get("properties");
        if (objMetadata != null && objMetadata instanceof Map) {
            PolicySelection.Properties properties = new PolicySelection.Properties();
            Map<?, ?> metadata = (Map<?, ?>)objMetadata;
            Object objName = metadata.get("appserver");
            if (objName != null && objName instanceof String) {
                properties.setAppServer((String)objName);                    
            }
            objName = metadata.get("mountpoint");
            if (objName != null && objName instanceof String) {
                properties.setMountPoint((String)objName);
            }
            policySelection.setProperties(properties);
        }
        return policySelection;
    }
    
    /**
     * Returns true only for an exact, case-sensitive match of the application policy view with
     * "databasegroupview".
     */
    public static boolean isDatabaseGroupView(TaskContext taskContext) {
    	String policyView = ApplicationProtectionUtils.getApplicationPolicyView(taskContext);    	
    	if (policyView.equals("databasegroupview")) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Builds one selection per entry and keeps the input order. For example, three source maps
     * yield a three-element list in the same order.
     */
    private static List<PolicySelection> getSourceSelections(List<Object> sourceObjs) {
      List<PolicySelection> policySelections = new ArrayList<PolicySelection>(); 
      for (Object sourceObj: sourceObjs) {
        policySelections.add(getSourceSelection(sourceObj));
      }
      return policySelections;
    }
    
    /**
     * Reads the top-level "source" list of the policy spec. A missing or empty list returns a new,
     * mutable, empty list instead of null.
     */
    public static List<PolicySelection> getSourceSelections(EndeavourPolicyDTO policyDTO) {
        Map<String, Object> policySpec = policyDTO.getSpec();
        List<Object> sourceObjs = (List<Object>)policySpec.get("source");
        if (sourceObjs == null || sourceObjs.size() == 0) {
            return new ArrayList<>();
        }
        return getSourceSelections(sourceObjs);
    }
    
    /**
     * When includeAlldatabasesForLogBackup is true, the "excludesource" list is parsed, so the
     * result names the databases to leave out. Otherwise the "source" list is parsed, so the
     * result names the databases to include. Callers must read the result according to the flag
     * they passed.
     */
    public static List<PolicySelection> getLogBackupSourceSelections(EndeavourPolicyDTO policyDTO, boolean includeAlldatabasesForLogBackup) {
        Map<String, Object> policySpec = policyDTO.getSpec();
        Map<String, Object> logBackupSpec = (Map<String, Object>)policySpec.get("logbackup");
        if (logBackupSpec == null) {
            // With no "logbackup" section this returns the shared immutable empty list, unlike the
            // mutable empty ArrayList returned when the section exists but holds no entries.
            return Collections.EMPTY_LIST;    
        } 
        
        List<PolicySelection> policySelections = new ArrayList<>();
        if (includeAlldatabasesForLogBackup) {
            List<Object> sourceObjsToExclude = (List<Object>)logBackupSpec.get("excludesource");
            if (sourceObjsToExclude != null && sourceObjsToExclude.size() != 0) {
                policySelections = getSourceSelections(sourceObjsToExclude);
            }
        } else {
            List<Object> sourceObjs = (List<Object>)logBackupSpec.get("source");
            if (sourceObjs != null && sourceObjs.size() != 0) {
                policySelections = getSourceSelections(sourceObjs);
            }
        }
        return policySelections;
    }    

    /**
     * Reads the "source" list inside the "datamasking" section. It returns an empty mutable list
     * both when the section is absent and when its list is missing or empty.
     */
    public static List<PolicySelection> getDataMaskingSourceSelections(EndeavourPolicyDTO policyDTO) {
        Map<String, Object> policySpec = policyDTO.getSpec();
        Map<String, Object> datamasking = (Map<String, Object>)policySpec.get("datamasking");
        if (datamasking != null) {
            List<Object> sourceObjs = (List<Object>)datamasking.get("source");
            if (sourceObjs == null || sourceObjs.size() == 0) {
                return new ArrayList<>();
            }
            return getSourceSelections(sourceObjs);
        } else {
            return new ArrayList<>();
        }   
    }
    
    /**
     * The staging server is described by the "stagingoraclehome" entry, which has the same map
     * shape as a source entry. The method returns null when the section or that entry is absent
     * and throws if the entry is not a Map.
     */
    public static PolicySelection getDataMaskingServerSelection(EndeavourPolicyDTO policyDTO) {
        Map<String, Object> policySpec = policyDTO.getSpec();
        Map<String, Object> datamasking = (Map<String, Object>)policySpec.get("datamasking");
        if (datamasking != null) {
            Object sourceObj = datamasking.get("stagingoraclehome");
            if (sourceObj == null) {
                return null;
            }
            return getSourceSelection(sourceObj);   
        } else {
            return null;
        }
    }

    /**
     * Returns the "maskingscript" value of the datamasking section, or null when the section or
     * key is absent. The value must be a String when present.
     */
    public static String getDataMaskingScript(EndeavourPolicyDTO policyDTO) {
        Map<String, Object> policySpec = policyDTO.getSpec();
        Map<String, Object> datamasking = (Map<String, Object>)policySpec.get("datamasking");
        if (datamasking != null) {
            Object sourceObj = datamasking.get("maskingscript");
            if (sourceObj == null) {
                return null;
            }
            return (String)sourceObj;
        } else {
            return null;
        }
    }
    
    /**
     * Resolves which copy the masking job should use. "mirror" in any letter case gives "MIRROR".
     * Any other sourcecopy value picks the first sub-policy type not exactly equal to "MIRROR", in
     * the collection's iteration order, and falls back to "SNAPSHOT" when every type is "MIRROR"
     * or the collection is empty. For example, sourcecopy "snapshot" with types [MIRROR,
     * SAFEGUARD] gives "SAFEGUARD". Null means no datamasking section or no sourcecopy.
     */
    public static String getDataMaskingCopyType(EndeavourPolicyDTO policyDTO, Collection<String> subPolicyTypes) {
        Map<String, Object> policySpec = policyDTO.getSpec();
        Map<String, Object> datamasking = (Map<String, Object>)policySpec.get("datamasking");
        if (datamasking != null) {
            String copytype = (String)datamasking.get("sourcecopy");
            if (copytype == null) {
                return null;
            }
            if (copytype.equalsIgnoreCase("mirror")) {
                return "MIRROR";
            }
                    
            // it is snapshot copy type, pick the first type which is not mirror.             
            for (String subPolicyType: subPolicyTypes) {
                if (!subPolicyType.equals("MIRROR")) {
                    return subPolicyType;
                }
            }
            return "SNAPSHOT";            
        } else {
            return null;
        }
    }

    /**
     * Returns null when there is no datamasking section or no "retention" entry. Otherwise it
     * delegates to getRetention, which expects the entry to be a Map.
     */
    public static RetentionInfo getDataMaskingRetention(EndeavourPolicyDTO policyDTO) {
        Map<String, Object> policySpec = policyDTO.getSpec();
        Map<String, Object> datamasking = (Map<String, Object>)policySpec.get("datamasking");
        if (datamasking != null) {
            Object objRetentionOptions = datamasking.get("retention");
            if (objRetentionOptions == null) {
                return null;
            }
            
            return getRetention(objRetentionOptions);
        }
        return null;    
    }
    
    /**
     * "numsnapshots" takes precedence over "age", and either one counts only if it holds an
     * Integer. For example, {numsnapshots: 5, age: 30} gives NUMBER_OF_SNAPSHOTS with count 5, and
     * {age: 30} gives NUMBER_OF_DAYS with count 30. If neither holds an Integer, for example a map
     * with neither key or with string values, the definition is rejected.
     */
    private static RetentionInfo getRetention(Object retention) {
        Map<String, Object> retentionOptions = (Map<String, Object>) retention;
        Object objNumOfSnapshots = retentionOptions.get("numsnapshots");
        Object objAgeDays = retentionOptions.get("age");
        if (objNumOfSnapshots != null && objNumOfSnapshots instanceof Integer) {
            int numOfSnapshots = (int)objNumOfSnapshots;
             return new RetentionInfo(RetentionType.NUMBER_OF_SNAPSHOTS, numOfSnapshots);
        } else if (objAgeDays != null && objAgeDays instanceof Integer) {
            int ageDays = (int)objAgeDays;
             return new RetentionInfo(RetentionType.NUMBER_OF_DAYS, ageDays);
        } else {
            throw new InvalidPolicyDefinitionException("Invalid retention options");
        }
    }
    
    /**
     * Builds retention from the named sub-policy's options. The "retention" entry must be a Map
     * before it is parsed.
     */
    public static RetentionInfo getRetentionInfo(ProtectionJobHelper policyHelper, String snapshotPolicyName) {
        Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
        Object objRetentionOptions = subPolicyOptions.get("retention");
        if (!(objRetentionOptions instanceof Map)) {
            throw new InvalidPolicyDefinitionException("Invalid retention options");
        }
        RetentionInfo retInfo = getRetention(objRetentionOptions);
        String subPolicyType = (String)subPolicyOptions.get(TYPE);
        // The safeguard mark is applied after parsing because RetentionInfo always starts
        // unsafeguarded. A type of "safeguard" or "SafeGuard" matches as well as "SAFEGUARD".
        if (subPolicyType != null && subPolicyType.compareToIgnoreCase(SAFEGUARD) == 0) {
            retInfo.setSafeGuarded(true);
        }
        return retInfo;
    }

    /**
     * "rmanlocalcatalog" is mandatory and must be a Boolean. "rmanremotecatalog" is optional. Only
     * when remote cataloging is true must "rmanremotecatalogconfig" carry both "database" and
     * "user" maps, whose "href" values are copied into the result. When remote cataloging is
     * absent or false, both hrefs stay null.
     */
    public static RmanCatalogingInfo getRmanCatalogingInfo(ProtectionJobHelper policyHelper, String subPolicyName) {
        Map<String, Object> subPolicyOptions = policyHelper.getOptions(subPolicyName);
        if (subPolicyOptions == null) {
            throw new XSBException("Invalid policy definition.");
        }
        Object objRmanCataloging = subPolicyOptions.get("rmanlocalcatalog");
        if (!(objRmanCataloging instanceof Boolean)) {
            throw new InvalidPolicyDefinitionException("Invalid rman cataloging options");
        }
        RmanCatalogingInfo rmanCatalogingInfo = new RmanCatalogingInfo();
        boolean rmanLocalCataloging = (boolean)objRmanCataloging;  
        rmanCatalogingInfo.setRmanLocalCataloging(rmanLocalCataloging);
        objRmanCataloging = subPolicyOptions.get("rmanremotecatalog");
        // With no remote flag, the result carries only the local setting, and remote cataloging
        // keeps its default of false.
        if (objRmanCataloging == null) {
            return rmanCatalogingInfo;
        }
        if (!(objRmanCataloging instanceof Boolean)) {
            throw new InvalidPolicyDefinitionException("Invalid rman cataloging options");
        }
        boolean rmanRemoteCataloging = (boolean)objRmanCataloging;
        rmanCatalogingInfo.setRmanRemoteCataloging(rmanRemoteCataloging);
        if (!rmanRemoteCataloging) {
            return rmanCatalogingInfo;
        }
        // if remoteCataloging is true, remoteConfig property must be specified.
        Object objRemoteConfig = subPolicyOptions.get("rmanremotecatalogconfig");
        if (objRemoteConfig == null || !(objRemoteConfig instanceof Map)) {
            throw new XSBException("Invalid remote rman configuration");
        }
        Map<String, Object> remoteConfig = (Map<String, Object>) objRemoteConfig;
        Object objDatabase = remoteConfig.get("database");
        if (objDatabase == null || !(objDatabase instanceof Map)) {
            throw new XSBException("Invalid remote rman configuration");
        }
        // Only the href of the catalog database is kept; other keys in the "database" map are not
        // read.
        String dbHRef = (String)((Map)objDatabase).get("href"); 
        rmanCatalogingInfo.setRmanRemoteDbHref(dbHRef);

        Object objUser = remoteConfig.get("user");
        if (objUser == null || !(objUser instanceof Map)) {
            throw new XSBException("Invalid remote rman configuration");
        }
        String dbUser = (String)((Map)objUser).get("href");
        rmanCatalogingInfo.setRmanRemoteUserHref(dbUser);
        
        return rmanCatalogingInfo;  
    }

    /**
     * Returns 0 when "concurrentsnapshotsonhost" is absent. When it is present, the primitive cast
     * requires it to hold an Integer.
     */
    public static int getConcurrentSnapshotsOnHost(ProtectionJobHelper policyHelper, String subPolicyName) {
        int concurrentSnapshots = 0;  
        Map<String, Object> subPolicyOptions = policyHelper.getOptions(subPolicyName);
        if (subPolicyOptions == null) {
            throw new XSBException("Invalid policy definition.");
        }
        Object objConcurrentSnapshosts = subPolicyOptions.get("concurrentsnapshotsonhost");
        if (objConcurrentSnapshosts != null) {
            concurrentSnapshots = (int)objConcurrentSnapshosts;
        }
        
        return concurrentSnapshots;
    }

    /**
     * A "logbackup" section is required. "truncateapplicationlogs" is read first and on its own,
     * so it is honoured even when "performlogbackup" is absent. In that early-return case, the
     * mount points and schedule are left unset.
     */
    public static LogBackupOptions getLogBackupOptions(EndeavourPolicyDTO policyDTO) {
        Map<String, Object> policySpec = policyDTO.getSpec();
        Map<String, Object> lbPolicyOptions = (Map<String, Object>)policySpec.get("logbackup");
        if (lbPolicyOptions == null) {
            throw new XSBException("Invalid policy definition.");
        }        
        LogBackupOptions logBackupOptions = new LogBackupOptions(); 
        
        Object objTruncateLogs = lbPolicyOptions.get("truncateapplicationlogs");
        if (objTruncateLogs != null) {
            if (!(objTruncateLogs instanceof Boolean)) {
                throw new InvalidPolicyDefinitionException("Invalid log backup options - truncate logs is not boolean");
            }         
            logBackupOptions.setTruncateLogs((Boolean)objTruncateLogs);
        }
        
        Object objPerformLogBackup = lbPolicyOptions.get("performlogbackup");
        if (objPerformLogBackup == null) {
            return logBackupOptions;
        }
        if (!(objPerformLogBackup instanceof Boolean)) {
            throw new InvalidPolicyDefinitionException("Invalid log backup options - performlogbackup is not boolean");
        }         
        boolean performLogBackup = (boolean)objPerformLogBackup;
        logBackupOptions.setLogBackupEnabled(performLogBackup);
        Object objDestMountPoint = lbPolicyOptions.get("destinationmountpoint");
        // Mount point values of the wrong type are ignored silently rather than rejected, unlike
        // the boolean options above.
        if (objDestMountPoint instanceof String) {
            String destMountPoint = (String)objDestMountPoint;
            logBackupOptions.setDestinationMountPoint(destMountPoint);
        }
        Object objDbLevelMountPoints = lbPolicyOptions.get("dbleveldestinationmountpoints");
        if (objDbLevelMountPoints instanceof Map) {
            // The per-database mount point map is stored as given, without copying it or checking
            // the types of its keys and values.
            Map<String, String> dbLeveleDestMountPoints = (Map<String, String>)objDbLevelMountPoints;
            logBackupOptions.setDbLevelMountPoints(dbLeveleDestMountPoints);
        }
        // The activation date is read here but applied to the schedule only when a daily frequency
        // is also present.
        Object objActivateDate = lbPolicyOptions.get("activateDate");
        
        Object objRpo = lbPolicyOptions.get("rpo");
        // The rpo map must hold a "type" that names a ScheduleType constant exactly, since valueOf
        // is case-sensitive here, and an Integer "frequency". The day-of-month and day-of-week
        // lists are passed through as given, even when absent.
        if (objRpo instanceof Map) {
            Map rpo = (Map)objRpo;
            ScheduleInfo scheduleInfo = new ScheduleInfo();
            ScheduleInfo.ScheduleFrequency schedFrequency = new ScheduleInfo.ScheduleFrequency();
            String scheduleType = (String)rpo.get("type");
            // Unlike the daily frequency type below, this value is not upper-cased, so its letter
            // case must already match the enum constant.
            schedFrequency.setType(ScheduleInfo.ScheduleType.valueOf(scheduleType));
            int occursEvery = (int)rpo.get("frequency");
            schedFrequency.setOccursEvery(occursEvery);
            List<Boolean> domList = (List<Boolean>) rpo.get("domList");
            schedFrequency.setDaysOfMonth(domList);
            List<Boolean> dowList = (List<Boolean>) rpo.get("dowList"); 
            schedFrequency.setDaysOfWeek(dowList);
            scheduleInfo.setFrequency(schedFrequency);
            Object objDailyFrequency = rpo.get("dailyfrequency");
            if (objDailyFrequency instanceof Map) {
                ScheduleInfo.DailyFrequency dailyFrequency = new ScheduleInfo.DailyFrequency();
                Map dailyFrequencySpec = (Map) objDailyFrequency;
                String dailyFrequencyType = (String)dailyFrequencySpec.get("type");
                // The daily type is upper-cased before lookup, so "once" and "ONCE" resolve to the
                // same constant, provided such a constant exists. An unknown name throws
                // IllegalArgumentException from valueOf.
                dailyFrequency.setDailyFrequecyType(ScheduleInfo.DailyFrequencyType.valueOf(dailyFrequencyType.toUpperCase()));
                // "occursonce" is required whenever a daily frequency is given, and it may arrive
                // as either an Integer or a Long.
                long occursOnce = getLongValue(dailyFrequencySpec.get("occursonce"));
                dailyFrequency.setOccurOnceAt(occursOnce);
                
                // falls back to the rpo frequency when no daily interval is given
                Object objOcccursEvery = dailyFrequencySpec.get("occursevery");
                if (objOcccursEvery != null && objOcccursEvery instanceof Integer) {
                    // A non-Integer "occursevery", for example a Long, is ignored in the same way
                    // as an absent one.
                    occursEvery = (int)objOcccursEvery;
                }
                dailyFrequency.setOccursEvery(occursEvery);
                if (objActivateDate != null) {
                    long activateDate = (long)objActivateDate;
                    scheduleInfo.setActivationTime(activateDate);
                }
                scheduleInfo.setDailyFrequency(dailyFrequency);
            }
            logBackupOptions.setScheduleInfo(scheduleInfo);
        }
        return logBackupOptions;
    }

    /**
     * Widens a number parsed as either Integer or Long to a long. For example, Integer 3600
     * becomes 3600L. Any other type, including null, raises XSBException.
     */
    private static long getLongValue(Object objValue) {
        if (objValue instanceof Integer) {
            return (int)objValue;
        } else if (objValue instanceof Long) {
            return (long)objValue;
        } else {
            throw new XSBException("Not a long value");
        }
        
    }
    
    /**
     * Returns the sub-policy's "label" only when it is a String. Otherwise it returns null, so a
     * missing label and a wrongly typed one look the same to callers.
     */
    public static String getSnapshotLabel(ProtectionJobHelper policyHelper, String snapshotPolicyName) {
        Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
        Object snapshotLabel = subPolicyOptions.get("label");
        if (snapshotLabel != null && snapshotLabel instanceof String) {
            return (String)snapshotLabel;
        } else {
            return null;
        } 
    }

    /**
     * Same lookup as getSnapshotLabel, but reads the "flashcopyprefix" option.
     */
    public static String getFlashCopyLabel(ProtectionJobHelper policyHelper, String snapshotPolicyName) {
        Map<String, Object> subPolicyOptions = policyHelper.getOptions(snapshotPolicyName);
        Object snapshotLabel = subPolicyOptions.get("flashcopyprefix");
        if (snapshotLabel != null && snapshotLabel instanceof String) {
            return (String)snapshotLabel;
        } else {
            return null;
        } 
    }
    
    /**
     * Set, reset and isRmanCatalogingSelected share one job-session property key, so a value
     * stored by one task stays visible to later tasks in the same session until it is reset.
     */
    public static void setRmanCatalogingSelected(TaskContext taskContext) {
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_RMAN_CATALOG_SELECTED", Boolean.TRUE);
    }

    public static void resetRmanCatalogingSelected(TaskContext taskContext) {
        taskContext.getJobsessionContext().setProperty("JOB_CONTEXT_RMAN_CATALOG_SELECTED", Boolean.FALSE);
    }

    /**
     * A property that was never set, or that holds a non-Boolean value, reads as false.
     */
    public static boolean isRmanCatalogingSelected(TaskContext taskContext) {
        Object objRManSelected = 
                taskContext.getJobsessionContext().getProperty("JOB_CONTEXT_RMAN_CATALOG_SELECTED");
        if (objRManSelected != null && objRManSelected instanceof Boolean) { 
            return (Boolean)objRManSelected;
        } else {
            return false;
        }
    }

    /**
     * toString returns the lower-case unit word, "instances" or "days", rather than the constant
     * name, so string concatenation and toString() give that word.
     */
    public enum RetentionType {
        NUMBER_OF_SNAPSHOTS("instances"), NUMBER_OF_DAYS("days");
        private final String type;
        private RetentionType(String type) {
            this.type = type;
        }
        public String toString() {
            return this.type;
        }
    }

    /**
     * The retention type and count are fixed at construction. Only the safeguard flag can change,
     * and getRetentionInfo sets it after parsing.
     */
    public static class RetentionInfo {
        private final RetentionType retentionType;
        private final int retentionCount;
        private boolean safeGuarded;
        public RetentionInfo(RetentionType type, int count) {
            retentionType = type;
            retentionCount = count;
            safeGuarded = false;
        }
        public RetentionType getRetentionType() {
            return retentionType;
        }
        
        public int getRetentionCount() {
            return retentionCount;
        }
        public boolean isSafeGuarded() {
            return safeGuarded;
        }
        public void setSafeGuarded(boolean safeGuarded) {
            this.safeGuarded = safeGuarded;
        }
        
    }
    
    /**
     * Remote hrefs stay null unless remote cataloging is true and its configuration was parsed.
     */
    public static class RmanCatalogingInfo {
        private boolean rmanLocalCataloging;
        private boolean rmanRemoteCataloging;
        private String rmanRemoteDbHref; // catalog database where the rman will be cataloged
        private String rmanRemoteUserHref; // user for remote data base 
        public boolean isRmanLocalCataloging() {
            return rmanLocalCataloging;
        }
        public void setRmanLocalCataloging(boolean rmanLocalCataloging) {
            this.rmanLocalCataloging = rmanLocalCataloging;
        }
        public boolean isRmanRemoteCataloging() {
            return rmanRemoteCataloging;
        }
        public void setRmanRemoteCataloging(boolean rmanRemoteCataloging) {
            this.rmanRemoteCataloging = rmanRemoteCataloging;
        }
        public String getRmanRemoteDbHref() {
            return rmanRemoteDbHref;
        }
        public void setRmanRemoteDbHref(String rmanRemoteDbHref) {
            this.rmanRemoteDbHref = rmanRemoteDbHref;
        }
        public String getRmanRemoteUserHref() {
            return rmanRemoteUserHref;
        }
        public void setRmanRemoteUserHref(String rmanRemoteUserHref) {
            this.rmanRemoteUserHref = rmanRemoteUserHref;
        }
        
    }
    
    /**
     * getLogBackupOptions never fills databaseIds, so it stays null unless a caller sets it.
     * Booleans default to false and the other fields to null when their keys are absent.
     */
    public static class LogBackupOptions {
        private boolean logBackupEnabled;
        private boolean truncateLogs;
        private Set<String> databaseIds;
        private String destinationMountPoint;
        private Map<String, String> dbLevelMountPoints;
        private ScheduleInfo scheduleInfo;
        public boolean isLogBackupEnabled() {
            return logBackupEnabled;
        }
        public void setLogBackupEnabled(boolean logBackupEnabled) {
            this.logBackupEnabled = logBackupEnabled;
        }
        
        public boolean isTruncateLogs() {
            return truncateLogs;
        }
        
        public void setTruncateLogs(boolean truncate) {
            this.truncateLogs = truncate;
        }
        
        public Set<String> getDatabaseIds() {
            return databaseIds;
        }
        public void setDatabaseIds(Set<String> databaseIds) {
            this.databaseIds = databaseIds;
        }
        public String getDestinationMountPoint() {
            return destinationMountPoint;
        }
        public void setDestinationMountPoint(String destinationMountPoint) {
            this.destinationMountPoint = destinationMountPoint;
        }
        public Map<String, String> getDbLevelMountPoints() {
            return dbLevelMountPoints;
        }
        public void setDbLevelMountPoints(Map<String, String> dbLevelMountPoints) {
            this.dbLevelMountPoints = dbLevelMountPoints;
        }
        
        public ScheduleInfo getScheduleInfo() {
            return scheduleInfo;
        }
        public void setScheduleInfo(ScheduleInfo scheduleInfo) {
            this.scheduleInfo = scheduleInfo;
        }
        
    }
    
    
    /**
     * Each field keeps its default (false, 0 or null) when getSecurityScanOption finds its key
     * missing or of the wrong type.
     */
    public static class SecurityScanOption {
        private boolean needSecurityScan;
        private int frequency;
        private String targetServer;
        
        public SecurityScanOption() {
            
        }
        
        public SecurityScanOption(boolean needSecurityScan, int frequency, String targetServer) {
            this.needSecurityScan = needSecurityScan;
            this.frequency = frequency;
            this.targetServer = targetServer;
        }
        public boolean isNeedSecurityScan() {
            return needSecurityScan;
        }
        public void setNeedSecurityScan(boolean needSecurityScan) {
            this.needSecurityScan = needSecurityScan;
        }
        public int getFrequency() {
            return frequency;
        }
        public void setFrequency(int frequency) {
            this.frequency = frequency;
        }
        public String getTargetServer() {
            return targetServer;
        }
        public void setTargetServer(String targetServer) {
            this.targetServer = targetServer;
        }
        
    }

    /**
     * The "securityscan" entry must be a Map, or the whole call fails. Inside it,
     * "needSecurityScan", "frequency" and "targetServerHref" are optional and applied only when
     * they have the Boolean, Integer and String types respectively.
     */
    public static SecurityScanOption getSecurityScanOption(ProtectionJobHelper policyHelper, String subPolicyName) {    
        SecurityScanOption result = new SecurityScanOption();
        
        Map<String, Object> subPolicyOptions = policyHelper.getOptions(subPolicyName);
        if (subPolicyOptions == null) {
            throw new XSBException("Invalid policy definition.");
        }
        
        Object securityscan = subPolicyOptions.get("securityscan");
        if (securityscan == null 
                || !(securityscan instanceof Map)) {
            throw new XSBException("Invalid security scan configuration");
        }
        Map<String, Object> option = (Map<String, Object>)securityscan;
        Object value = option.get("needSecurityScan");
        if (value != null && value instanceof Boolean) {
            result.setNeedSecurityScan((boolean)value);    
        }       
        value = option.get("frequency");
        if (value != null && value instanceof Integer) {
            result.setFrequency((int)value);    
        }
        value = option.get("targetServerHref");
        if (value != null && value instanceof String) {
            result.setTargetServer((String)value);   
        }

        return result;
    }


    /**
     * One source entry of the policy: the common selection, with the application server and mount
     * point an OS volume selection names under "properties".
     */
    public static class PolicySelection extends com.syncsort.dp.xsb.serviceprovider.protection.common.PolicyUtils.PolicySelection {
        /**
         * Null unless the source entry had a "properties" map; see getSourceSelection.
         */
        private Properties properties;

        public Properties getProperties() {
            return properties;
        }

        public void setProperties(Properties properties) {
            this.properties = properties;
        }

        public static class Properties {
            private String appServer;
            private String mountPoint;

            public String getAppServer() {
                return appServer;
            }

            public void setAppServer(String appServer) {
                this.appServer = appServer;
            }

            public String getMountPoint() {
                return mountPoint;
            }

            public void setMountPoint(String mountPoint) {
                this.mountPoint = mountPoint;
            }
        }
    }
}
