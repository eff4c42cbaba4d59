/*
 * Holds one VM's proxy request for a job session. The constructor derives a stream count and a
 * datastore map from the VM's disks, and keeps the storage IPs, action, host and host threshold it
 * is given. The selector reads these through getProperty and getPropertyThreshold. Those two
 * methods answer the storage, action and host keys themselves and pass any other key to the parent
 * class. getStreamCount reports the capped disk count.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.vadp.selector;

import com.seldevel.ecx.serviceprovider.proxymanager.type.ProxyRequester;
import com.seldevel.ecx.serviceprovider.vadpproxy.type.VdiskInfo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VadpProxyRequester extends ProxyRequester {

    /**
     * Property keys answered by getProperty; the selector's priority rules name them through these
     * constants.
     */
    public static String PROPERTY_STORAGE = "storage";
    public static String PROPERTY_ACTION = "action";
    public static String PROPERTY_HOST = "host";
    
     
    /**
     * Values of the action property; the selector's equality rules match the restore and
     * backup_adhoc values.
     */
    public static String VALUE_ACTION_BACKUP = "backup";
    public static String VALUE_ACTION_BACKUP_ADHOC = "backup_adhoc";
    public static String VALUE_ACTION_RESTORE = "restore";
    
    private final String                                    hypervisorManagementServerId;
    private final Map<String,Map<String,String>>            proxySelection;
    /**
     * Number of disks that may be handled at once, already capped in the constructor; 0 when no
     * disk map was given.
     */
    private final int                                       vmdkConcurrentCount;
    /**
     * Maps each distinct datastore MOR value among the disks to a datastore name.
     */
    private final Map<String,String>                        vmdkDatastores;
    private final Set<String> vsnapIps;
    
    private final String action;
    private final String host;
    private final Integer hostThreshold;
    private final List<String> storageVolIds;

    public VadpProxyRequester(String uniqueId, String jobSessionId, int vmdkConcurrentCount, Map<String,VdiskInfo> vmVmdkDisks, 
               String hypervisorManagementServerId, Set<String> storageIps, Map<String,Map<String,String>> proxySelection, Map<String,Map<String,String>> rules, String name, String action, String host, Integer hostThreshold, List<String> storageVolIds) {
        // The requester id is the unique id and the job session id joined by an underscore; for
        // example, vm1 and js7 give vm1_js7.
        super(uniqueId + "_"+ jobSessionId, uniqueId, jobSessionId);
        
        this.hypervisorManagementServerId = hypervisorManagementServerId;
        this.proxySelection = proxySelection;
        this.vmdkConcurrentCount = getVmVMDKConcurrentCount(vmdkConcurrentCount, vmVmdkDisks);
        this.vmdkDatastores         = getVmVMDKDatastores(vmVmdkDisks);
        this.vsnapIps  = storageIps;
        // The job session id is also recorded as the initiator id, which the selector logs and
        // passes along on assignment.
        this.setInitiatorId(jobSessionId);
        this.storageVolIds = storageVolIds;
        this.setRules(rules);
        this.setName(name);
        this.action=action;
        this.host=host;
        this.hostThreshold=hostThreshold;
    }

    public String getHypervisorManagementServerId() {
        return hypervisorManagementServerId;
    }
    
    public Map<String, Map<String, String>> getProxySelection() {
        return proxySelection;
    }

    public int getVmdkConcurrentCount() {
        return vmdkConcurrentCount;
    }
    
    public Map<String, String> getVmdkDatastores() {
        return vmdkDatastores;
    }
    
    public Set<String> getVsnapIps() {
        return vsnapIps;
    }
    
    /**
     * Returns the disk count, capped by the concurrent count. For example, 5 disks with a
     * concurrent count of 3 give 3, 2 disks with 3 give 2, 5 disks with 0 give 5, and a null map
     * gives 0.
     */
    private int getVmVMDKConcurrentCount(int vmdkConcurrentCount,
            Map<String, VdiskInfo> vmVmdkDisks) {
        int vmdkCount = 0;
        if (vmVmdkDisks != null) {
            int diskSize = vmVmdkDisks.size();
            // a positive concurrent count caps the number of disks
            if( vmdkConcurrentCount > 0 && diskSize > vmdkConcurrentCount) {
            	vmdkCount = vmdkConcurrentCount;
            } else {
            	vmdkCount =diskSize;
            }
       }
        return vmdkCount;
    }

    /**
     * Works in two steps: it first collects the distinct non-null MOR values, then looks up a name
     * for each one. Disks without a MOR value are left out, and a null or empty disk map gives an
     * empty map.
     */
    private Map<String, String> getVmVMDKDatastores(Map<String, VdiskInfo> vmVmdkDisks) {
        Map<String, String> vmVMDKDss = new HashMap<String, String>();
        Set<String> vmdkDsMorKeys = getVmVMDKDatastoreMorKeys(vmVmdkDisks);
        for (String vmdkDsMorKey : vmdkDsMorKeys) {
            String vmdkDsName = getVmVMDKDatastoreName(vmdkDsMorKey, vmVmdkDisks);
            vmVMDKDss.put(vmdkDsMorKey, vmdkDsName);
        }
        return vmVMDKDss;
    }
    
    private Set<String> getVmVMDKDatastoreMorKeys(Map<String, VdiskInfo> vmVmdkDisks) {
        Set<String> vmdkDsMorKeys = new HashSet<String>();
        if (vmVmdkDisks != null && !vmVmdkDisks.isEmpty()) {
            for (VdiskInfo disk : vmVmdkDisks.values()) {
                if (disk.getDatastoreMORval() != null) {
                    vmdkDsMorKeys.add(disk.getDatastoreMORval());
                }
            }
        }
        return vmdkDsMorKeys;
    }
    
    /**
     * Returns the name of the first disk found with this MOR value, or an empty string if none
     * matches. If disks sharing a MOR value carry different names, the map's iteration order
     * decides which name is returned.
     */
    private String getVmVMDKDatastoreName(String dsMorKey, Map<String, VdiskInfo> vmVmdkDisks) {
        if (vmVmdkDisks != null && !vmVmdkDisks.isEmpty()) {
            for (VdiskInfo disk : vmVmdkDisks.values()) {
                if (disk.getDatastoreMORval() != null && disk.getDatastoreMORval().equals(dsMorKey)) {
                    return disk.getDatastoreName();
                }
            }
        }
        return "";
    }

    @Override
    public String getProperty(String property) {
        if (PROPERTY_STORAGE.equals(property)) {
            // The storage property is the storage IPs joined with hyphens. Two requesters get
            // equal values only when their sets hold the same IPs in the same iteration order.
            return getVsnapId(vsnapIps);
        } else if (PROPERTY_ACTION.equals(property)) {
            return action;
        } else if (PROPERTY_HOST.equals(property)) {
            return host;
        }
        return super.getProperty(property);
    }

    @Override
    public Integer getPropertyThreshold(String property) {
        // Only the host property has its own threshold here, and it is whatever Integer the
        // constructor received, null included.
        if (PROPERTY_HOST.equals(property)) {
            return hostThreshold;
        } else {
            return super.getPropertyThreshold(property);
        }
    }

    public static String getVsnapId(Set<String> storageIps) {
        String vsnapId = String.join("-",  storageIps);
        return vsnapId;
    }

    @Override
    public int getStreamCount() {
        // The stream count is the capped disk count; for example, five disks with a concurrent
        // limit of 3 give 3.
        return vmdkConcurrentCount;
    }

    public List<String> getStorageVolIds() {
        return storageVolIds;
    }
}
