/*
 * Converts a hypervisor's virtual machine object into a catalog record that carries its host,
 * cluster, volumes, folder, datacenter, group, resource pool, power and storage figures, hardware
 * settings, attachments and metadata. The static from methods do the work: they fill the shared
 * common properties first, then copy each VM-specific part, with every risky lookup in its own try
 * block so that one failing lookup only leaves its own fields empty. FromOptions can stop the
 * conversion after the common properties. The nested summary classes are flat copies of related
 * objects, and the accessors then serve readers of the finished record.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCluster;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Jackson skips JSON properties this class does not declare when deserializing, so the nested
 * summary classes use the same setting and tolerate extra fields too. Most fields are filled only
 * by from, and a record built with the default constructor keeps null or zero values until its
 * setters are called.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class HypervisorVirtualMachineDTO extends HypervisorObjectDTO {

    /**
     * Shared by every conversion: the lookup warnings go through LogUtil.jobLog with this logger,
     * and the power, attachment and metadata failures go to it directly at info level.
     */
    private static final Logger logger = LoggerFactory.getLogger(HypervisorVirtualMachineDTO.class);

    @ECJsonIgnoreNullValue
    private boolean isTemplate;
    @ECJsonIgnoreNullValue
    private boolean isEncrypted;
    @ECJsonIgnoreNullValue
    private PowerSummary powerSummary;
    @ECJsonIgnoreNullValue
    private StorageSummary storageSummary;
    /**
     * Set only when vm.getHost() returns a host; a failed host lookup leaves both host fields
     * null.
     */
    @ECJsonIgnoreNullValue
    private String hypervisorHostKey;
    @ECJsonIgnoreNullValue
    private String hypervisorHostName;
    @ECJsonIgnoreNullValue
    private List<VolumeSummary> volumes;
    /**
     * Sum of the sizes in the volume list built by from. It stays 0 when the options ask for
     * common properties only, when the volume lookup throws, or when the VM reports no volumes.
     */
    @ECJsonIgnoreNullValue
    private long size;

    /**
     * Folder key and path are both set from the same folder object, so they are either both
     * present or both null.
     */
    @ECJsonIgnoreNullValue
    private String hypervisorFolderKey;
    @ECJsonIgnoreNullValue
    private String hypervisorFolderPath;
    @ECJsonIgnoreNullValue
    private String uniqueId;
    @ECJsonIgnoreNullValue
    private String profileId;
    @ECJsonIgnoreNullValue
    private String keyId;
    @ECJsonIgnoreNullValue
    private String keyProviderId;
    @ECJsonIgnoreNullValue
    private String configFilePath;
    @ECJsonIgnoreNullValue
    private String fileDirPath;
    @ECJsonIgnoreNullValue
    private ObjectSummary datacenter;
    /**
     * Taken from the VM's host, not from the VM itself, so it stays null when the host is missing
     * or has no cluster.
     */
    @ECJsonIgnoreNullValue
    private ObjectSummary cluster;
    @ECJsonIgnoreNullValue
    private VmGroupSummary vmGroup;
    @ECJsonIgnoreNullValue
    private ObjectSummary resourcePool;
    @ECJsonIgnoreNullValue
    private Integer cpu;
    @ECJsonIgnoreNullValue
    private Integer coresPerCpu;
    @ECJsonIgnoreNullValue
    private Long memory;
    @ECJsonIgnoreNullValue
    private String vmVersion;
    // Key => value structure, values serialized as strings
    @ECJsonIgnoreNullValue
    private Map<String, String> customAttributes;

    /**
     * from never sets this field; it holds a value only after setVmStorageUtilization is called.
     */
    @ECJsonIgnoreNullValue
    private Long vmStorageUtilization;

    /**
     * from sets this to the size of the volume list, so it is 0 for a VM that reports no volumes
     * and null when the volume lookup threw or only common properties were copied.
     */
    public Integer getNumberOfVolumes() {
        return numberOfVolumes;
    }

    public void setNumberOfVolumes(Integer numberOfVolumes) {
        this.numberOfVolumes = numberOfVolumes;
    }

    /**
     * Package-private, and from leaves it unset. Its accessors are named
     * getVmPoolDedupCompressionInfo and setVmPoolDedupCompressionInfo, not after the field.
     */
    @ECJsonIgnoreNullValue
    List<vmDedupCompressionInfo> vmDestVolDedupCompressionInfo;
    /**
     * from stores a new, empty config object here, and isLinux and isWindows read it; those two
     * return false only while the field is null.
     */
    @ECJsonIgnoreNullValue
    private HypervisorVirtualMachineConfigInfoDTO configInfo;
    @ECJsonIgnoreNullValue
    private List<Attachment> attachments;
    /**
     * Declared as Object, but from stores the Map returned by
     * HypervisorCatalogUtil.convertMetadataForCatalog.
     */
    @ECJsonIgnoreNullValue
    private Object vmMetadata;

    /**
     * A boxed Boolean so that null can mean "never set"; isSupportsDiskExclusion falls back to a
     * default by hypervisor type in that case.
     */
    @ECJsonIgnoreNullValue
    private Boolean supportsDiskExclusion;

    private Integer numberOfVolumes;

    /**
     * Conversion switches passed to from. With commonPropertiesOnly set to true, from returns
     * right after HypervisorCatalogUtil.setCommonProperties, so every VM-specific field keeps its
     * default: null, false or 0.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class FromOptions {
        @ECJsonIgnoreNullValue
        private final boolean commonPropertiesOnly;

        /**
         * Defaults to a full conversion, which is what the option-less from overloads use.
         */
        public FromOptions() {
            this(false);
        }
        public FromOptions(boolean commonPropertiesOnly) {
            this.commonPropertiesOnly = commonPropertiesOnly;
        }
        public boolean isCommonPropertiesOnly() {
            return commonPropertiesOnly;
        }
    }

    /**
     * Per-volume deduplication and compression figures, kept as strings exactly as they are given
     * to the setters; nothing in this class parses or fills them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class vmDedupCompressionInfo {
        @ECJsonIgnoreNullValue
        private String volName;
        @ECJsonIgnoreNullValue
        private String poolId;
        @ECJsonIgnoreNullValue
        private String storageId;
        @ECJsonIgnoreNullValue
        private String deduplicationRatio;
        @ECJsonIgnoreNullValue
        private String compressionRation;

        public String getVolName() {
            return volName;
        }

        public void setVolName(String volName) {
            this.volName = volName;
        }

        public String getPoolId() {
            return poolId;
        }

        public void setPoolId(String poolId) {
            this.poolId = poolId;
        }

        public String getDeduplicationRatio() {
            return deduplicationRatio;
        }

        public void setDeduplicationRatio(String deduplicationRatio) {
            this.deduplicationRatio = deduplicationRatio;
        }

        public String getCompressionRation() {
            return compressionRation;
        }

        public void setCompressionRation(String compressionRation) {
            this.compressionRation = compressionRation;
        }

        public String getStorageId() {
            return storageId;
        }

        public void setStorageId(String storageId) {
            this.storageId = storageId;
        }

    }


    /**
     * Full conversion without path data: same as calling from with a default FromOptions.
     */
    public static HypervisorVirtualMachineDTO from(HypervisorVirtualMachine vm, HypervisorCommon hypervisor, HypervisorManagementServer server) {
        return from(new FromOptions(), vm, hypervisor, server);
    }

    /**
     * Builds the record step by step from vm. Apart from the common-properties step, the storage
     * summary and the plain property copies, a failure in any one lookup is logged and the next
     * step still runs, so callers always get a record back for those failures, possibly with some
     * fields null. An exception from setCommonProperties, from StorageSummary, or from one of the
     * unguarded property reads propagates to the caller instead.
     */
    public static HypervisorVirtualMachineDTO from(FromOptions options, HypervisorVirtualMachine vm, HypervisorCommon hypervisor, HypervisorManagementServer server) {
        HypervisorVirtualMachineDTO catalogVM = new HypervisorVirtualMachineDTO();

        // Runs before the options check so that a common-properties-only record still has the
        // shared identity fields.
        HypervisorCatalogUtil.setCommonProperties(vm, catalogVM, hypervisor, server);

        if (options.isCommonPropertiesOnly()) {
            return catalogVM;
        }

        try {
            // Host key, host name and cluster are read inside one try block. If host.getCluster()
            // throws, the host key and name have already been set and stay set; only the cluster
            // is missing.
            HypervisorHost host = vm.getHost();
            HypervisorCluster cluster = null;
            if (host != null) {
                catalogVM.setHypervisorHostKey(host.getKey());
                catalogVM.setHypervisorHostname(host.getName());

                // get the cluster out of the host if available.  if the host is not part of a cluster
                // then catalogVM.cluster will be null
                cluster = host.getCluster();
            }
            if (cluster != null) {
                catalogVM.setCluster(new ObjectSummary(cluster));
            }
        } catch (Exception e) {
            // The failure is classified by a case-insensitive substring match on the exception
            // message. For example, a message containing "NoPermission" becomes the "has no
            // permission" warning. A null message, or one that matches none of the three names,
            // gets the generic warning, which also includes the exception's text. The same pattern
            // repeats for volumes, folder, datacenter, group and resource pool.
            String errorMessage = e.getMessage();
            if (errorMessage != null) {
                errorMessage = errorMessage.toLowerCase();
                if (errorMessage.contains("ManagedObjectNotFound".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " did not find managed object when getting host.");
                } else if (errorMessage.contains("NoPermission".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " has no permission when getting host.");
                } else if (errorMessage.contains("InvalidLogin".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " invalid login when getting host.");
                } else {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " failed when getting host. " + e);
                }
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " failed when getting host. " + e);
            }
        }

        // Plain property copies with no try block: an exception from any of these four calls ends
        // the whole conversion.
        catalogVM.setTemplate(vm.isTemplate());

        catalogVM.setEncrypted(vm.isEncrypted());
        catalogVM.setSupportsDiskExclusion(vm.supportsDiskExclusion());
        catalogVM.setAccountName(hypervisor.getAccountName());

        // Only the power summary is guarded here; on failure powerSummary stays null and the error
        // is logged at info level, not as a job warning.
        try {
            catalogVM.setPowerSummary(new PowerSummary(vm));
        }catch (Exception e) {
            logger.info("Failed to set power summary: ", e);
        }
        // Unlike the power summary, this is not guarded, so an exception from any of the VM's size
        // getters propagates out of from.
        catalogVM.setStorageSummary(new StorageSummary(vm));

        // Always an empty config object, never null, after a full conversion; nothing in this
        // method fills it in.
        catalogVM.setConfigInfo(new HypervisorVirtualMachineConfigInfoDTO());

        // Collections.emptyList() returns immutable lists, so a caller that wants to add tags must
        // first replace them through the setters.
        catalogVM.setTagCategories(Collections.emptyList());
        catalogVM.setTags(Collections.emptyList());

        try {
            // The config volume is fetched once and used twice: to derive the file directory path
            // and to flag the matching entry in the volume list. If anything later in this block
            // throws, fileDirPath may already be set while the volume fields and size stay unset.
            HypervisorVolume configVolume = vm.getVolume();
            catalogVM.setFileDirPath(vm.getFileDirPath(configVolume));

            List<VolumeSummary> volumes = getVolumes(vm, configVolume);
            catalogVM.setVolumes(volumes);
            catalogVM.setNumberOfVolumes(volumes.size());

            // Adds up the primitive sizes of the summaries; for example, volumes of 10 and 20 give
            // 30. An empty list gives 0.
            Long size = volumes.stream().collect(Collectors.summingLong(vol -> vol.getSize()));
            catalogVM.setSize(size);

        } catch (Exception e) {
            String errorMessage = e.getMessage();
            if (errorMessage != null) {
                errorMessage = errorMessage.toLowerCase();
                if (errorMessage.contains("ManagedObjectNotFound".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " did not find managed object when getting volumes.");
                } else if (errorMessage.contains("NoPermission".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " has no permission when getting volumes.");
                } else if (errorMessage.contains("InvalidLogin".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " invalid login when getting volumes.");
                } else {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " failed when getting volumes. " + e);
                }
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " failed when getting volumes. " + e);
            }
        }

        try {
            // A null folder is not an error: both folder fields simply stay null.
            HypervisorFolder folder = vm.getFolder();
            if (folder != null) {
                catalogVM.setHypervisorFolderKey(folder.getKey());
                catalogVM.setHypervisorFolderPath(folder.getFolderPath());
            }
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            if (errorMessage != null) {
                errorMessage = errorMessage.toLowerCase();
                if (errorMessage.contains("ManagedObjectNotFound".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " did not find managed object when getting folder.");
                } else if (errorMessage.contains("NoPermission".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " has no permission when getting folder.");
                } else if (errorMessage.contains("InvalidLogin".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " invalid login when getting folder.");
                } else {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " failed when getting folder. " + e);
                }
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " failed when getting folder. " + e);
            }
        }

        try {
            // Only the datacenter's shared summary fields are kept, through ObjectSummary, not the
            // datacenter object itself.
            HypervisorVirtualDatacenter datacenter = vm.getDatacenter();
            if (datacenter != null) {
                catalogVM.setDatacenter(new ObjectSummary(datacenter));
            }
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            if (errorMessage != null) {
                errorMessage = errorMessage.toLowerCase();
                if (errorMessage.contains("ManagedObjectNotFound".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " did not find managed object when getting data center.");
                } else if (errorMessage.contains("NoPermission".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " has no permission when getting data center.");
                } else if (errorMessage.contains("InvalidLogin".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " invalid login when getting data center.");
                } else {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " failed when getting data center. " + e);
                }
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " failed when getting data center. " + e);
            }
        }

        // Unguarded copies: the identifiers, encryption key fields and config file path are stored
        // exactly as the VM returns them, null included.
        catalogVM.setUniqueId(vm.getUniqueId());
        catalogVM.setProfileId(vm.getProfileId());
        catalogVM.setKeyId(vm.getKeyId());
        catalogVM.setKeyProviderId(vm.getKeyProviderId());
        catalogVM.setConfigFilePath(vm.getConfigFilePath());

        try {
            // The group summary pairs the group with the VM's own child config key, which is read
            // from vm, not from the group.
            HypervisorVirtualMachineGroup vmGroup = vm.getVirtualMachineGroup();
            if (vmGroup != null) {
                catalogVM.setVmGroup(new VmGroupSummary(vmGroup, vm.getVmGroupChildConfigKey()));
            }
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            if (errorMessage != null) {
                errorMessage = errorMessage.toLowerCase();
                if (errorMessage.contains("ManagedObjectNotFound".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " did not find managed object when getting virtual machine group.");
                } else if (errorMessage.contains("NoPermission".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " has no permission when getting virtual machine group.");
                } else if (errorMessage.contains("InvalidLogin".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " invalid login when getting virtual machine group.");
                } else {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " failed when getting virtual machine group. " + e);
                }
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " failed when getting virtual machine group. " + e);
            }
        }

        try {
            // Same guarded pattern: a null pool leaves resourcePool null, and an exception is
            // logged by message as above.
            HypervisorResourcePool rp = vm.getResourcePool();
            if (rp != null) {
                catalogVM.setResourcePool(new ObjectSummary(rp));
            }
        } catch (Exception e) {
            String errorMessage = e.getMessage();
            if (errorMessage != null) {
                errorMessage = errorMessage.toLowerCase();
                if (errorMessage.contains("ManagedObjectNotFound".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " did not find managed object when getting resource pool.");
                } else if (errorMessage.contains("NoPermission".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " has no permission when getting resource pool.");
                } else if (errorMessage.contains("InvalidLogin".toLowerCase())) {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " invalid login when getting resource pool.");
                } else {
                    LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " failed when getting resource pool. " + e);
                }
            } else {
                LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, "vm: " + vm.getName() + " failed when getting resource pool. " + e);
            }
        }

        // Hardware figures are copied as boxed values, so null from the VM stays null here.
        catalogVM.setCpu(vm.getCpu());
        catalogVM.setCoresPerCpu(vm.getCoresPerCpu());
        catalogVM.setMemory(vm.getMemory());
        catalogVM.setVmVersion(vm.getVersion());

        // The map reference returned by vm is stored as is; this method builds no new map around
        // it.
        catalogVM.setCustomAttributes(vm.getCustomAttributes());

        try {
            // A null attachment list from vm leaves the field null rather than setting an empty
            // list; each entry is copied into the flat Attachment type.
            List<Attachment> catalogAttachments = null;
            List<HypervisorVirtualMachine.Attachment> attachments = vm.getAttachments();
            if (attachments != null) {
                catalogAttachments = new ArrayList<>(attachments.size());
                for (HypervisorVirtualMachine.Attachment attachment : attachments) {
                    catalogAttachments.add(new Attachment(attachment));
                }
                catalogVM.setAttachments(catalogAttachments);
            }
        } catch (Exception e) {
            // Attachment and metadata failures are logged at info level with the stack trace, not
            // through the job log.
            logger.info("getAttachments() failed for vm: " + vm.getName(), e);
        }

        try {
            // Whatever shape vm returns is passed to
            // HypervisorCatalogUtil.convertMetadataForCatalog, and its Map result is what gets
            // stored.
            Object metadata = vm.getVmMetadata();
            Map<String, Object> catalogMetadata = HypervisorCatalogUtil.convertMetadataForCatalog(metadata);
            catalogVM.setVmMetadata(catalogMetadata);
        } catch (Exception e) {
            logger.info("getVmMetadata() failed for vm: " + vm.getName(), e);
        }

        return catalogVM;
    }

    /**
     * Full conversion plus path data: same as the five-argument form with a default FromOptions.
     */
    public static HypervisorVirtualMachineDTO from(
            HypervisorVirtualMachine vm,
            HypervisorCommon hypervisor,
            HypervisorManagementServer server,
            HypervisorPathBuilder pathBuilder)
    {
        return from(new FromOptions(), vm, hypervisor, server, pathBuilder);
    }

    public static HypervisorVirtualMachineDTO from(
            FromOptions options,
            HypervisorVirtualMachine vm,
            HypervisorCommon hypervisor,
            HypervisorManagementServer server,
            HypervisorPathBuilder pathBuilder)
    {
        // The record is built first and then handed, together with vm, to
        // HypervisorCatalogUtil.addPaths; the value returned by addPaths is what the caller gets.
        return HypervisorCatalogUtil.addPaths(
            vm,
            from(options, vm, hypervisor, server),
            pathBuilder);
    }

    /**
     * Three storage sizes copied straight from the VM's committed, uncommitted and shared size
     * getters; there is no arithmetic between them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class StorageSummary {
        @ECJsonIgnoreNullValue
        private Long commited;
        @ECJsonIgnoreNullValue
        private Long uncommited;
        @ECJsonIgnoreNullValue
        private Long shared;

        public StorageSummary() {
        }

        public StorageSummary(HypervisorVirtualMachine vm) {
            setCommited(vm.getCommitedSize());
            setUncommited(vm.getUncommitedSize());
            setShared(vm.getSharedSize());
        }

        public Long getCommited() {
            return commited;
        }

        public void setCommited(Long commited) {
            this.commited = commited;
        }

        public Long getUncommited() {
            return uncommited;
        }

        public void setUncommited(Long uncommited) {
            this.uncommited = uncommited;
        }

        public Long getShared() {
            return shared;
        }

        public void setShared(Long shared) {
            this.shared = shared;
        }
    }

    /**
     * Power state and timing values copied from the VM; the state is turned into its toString
     * text, and the times keep the VM's Long values.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PowerSummary {
        @ECJsonIgnoreNullValue
        private String powerState;
        @ECJsonIgnoreNullValue
        private Long lastPowerOnTime;
        @ECJsonIgnoreNullValue
        private Long lastPowerOffTime;
        @ECJsonIgnoreNullValue
        private Long lastSuspendTime;
        @ECJsonIgnoreNullValue
        private Long uptime;

        public PowerSummary() {
        }

        public PowerSummary(HypervisorVirtualMachine vm) {
            // getPowerState is called twice, once for the null check and once for the text; a null
            // state gives a null powerState.
            setPowerState(vm.getPowerState() != null ? vm.getPowerState().toString() : null);
            setLastPowerOnTime(vm.getLastPowerOnTime());
            setLastPowerOffTime(vm.getLastPowerOffTime());
            setLastSuspendTime(vm.getLastSuspendTime());
            setUptime(vm.getUptime());
        }

        public String getPowerState() {
            return powerState;
        }

        public void setPowerState(String powerState) {
            this.powerState = powerState;
        }

        public Long getLastPowerOnTime() {
            return lastPowerOnTime;
        }

        public void setLastPowerOnTime(Long lastPowerOnTime) {
            this.lastPowerOnTime = lastPowerOnTime;
        }

        public Long getLastPowerOffTime() {
            return lastPowerOffTime;
        }

        public void setLastPowerOffTime(Long lastPowerOffTime) {
            this.lastPowerOffTime = lastPowerOffTime;
        }

        public Long getLastSuspendTime() {
            return lastSuspendTime;
        }

        public void setLastSuspendTime(Long lastSuspendTime) {
            this.lastSuspendTime = lastSuspendTime;
        }

        public Long getUptime() {
            return uptime;
        }

        public void setUptime(Long uptime) {
            this.uptime = uptime;
        }
    }

    public boolean isTemplate() {
        return isTemplate;
    }

    public void setTemplate(boolean isTemplate) {
        this.isTemplate = isTemplate;
    }

    public boolean isEncrypted() {
        return isEncrypted;
    }

    public void setEncrypted(boolean isEncrypted) {
        this.isEncrypted = isEncrypted;
    }

    public PowerSummary getPowerSummary() {
        return powerSummary;
    }

    public void setPowerSummary(PowerSummary powerSummary) {
        this.powerSummary = powerSummary;
    }

    public StorageSummary getStorageSummary() {
        return storageSummary;
    }

    public void setStorageSummary(StorageSummary storageSummary) {
        this.storageSummary = storageSummary;
    }

    public String getHypervisorHostKey() {
        return hypervisorHostKey;
    }

    public void setHypervisorHostKey(String hypervisorHostKey) {
        this.hypervisorHostKey = hypervisorHostKey;
    }

    /**
     * The getter and setter are spelled Hostname, while the field is hypervisorHostName.
     */
    public String getHypervisorHostname() {
        return hypervisorHostName;
    }

    public Long   getVmStorageUtilization() { return vmStorageUtilization;}

    public void   setVmStorageUtilization(Long vmStorageUtilization){this.vmStorageUtilization=vmStorageUtilization;}

    public void setHypervisorHostname(String hypervisorHostname) {
        this.hypervisorHostName = hypervisorHostname;
    }

    public List<VolumeSummary> getVolumes() {
        return volumes;
    }

    public void setVolumes(List<VolumeSummary> volumes) {
        this.volumes = volumes;
    }

    /**
     * Called by from with the summed volume sizes; the field is a primitive, so an unset size
     * reads as 0, not null.
     */
    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    /**
     * One entry of the volume list: the shared object summary, plus a flag for the volume that
     * holds the VM's configuration, plus its size.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VolumeSummary extends ObjectSummary{
        @ECJsonIgnoreNullValue
        private boolean isConfigVolume;
        /**
         * There is no setter, so only the three-argument constructor sets it; the empty
         * constructor leaves it 0.
         */
        private long size;
        public VolumeSummary() {
        }
        public VolumeSummary(HypervisorObject object, boolean isConfigVolume, long size) {
            super(object);
            setConfigVolume(isConfigVolume);
            this.size = size;
        }
        public boolean isConfigVolume() {
            return isConfigVolume;
        }
        public void setConfigVolume(boolean isConfigVolume) {
            this.isConfigVolume = isConfigVolume;
        }
        public long getSize() {
            return size;
        }
    }

    /**
     * Builds one summary per volume the VM reports, in the order the collection returns them. A
     * null collection gives an empty list, never null.
     */
    private static List<VolumeSummary> getVolumes(HypervisorVirtualMachine vm, HypervisorVolume configVolume) {
        Collection<HypervisorVolume> volumes = vm.getVolumes();
        List<VolumeSummary> list = new ArrayList<>();
        if (volumes != null) {
            for (HypervisorVolume volume : volumes) {
                // Matches by key with equals, so at most the volumes whose key equals the config
                // volume's key are flagged. When configVolume is null, no volume is flagged. A
                // volume with a null key throws a NullPointerException here, which the volume try
                // block in from catches and logs.
                boolean isConfig = configVolume != null ? volume.getKey().equals(configVolume.getKey()) : false;
                list.add(new VolumeSummary(volume, isConfig, volume.getSize()));
            }
        }
        return list;
    }

    /**
     * Says which content types a VM record holds: VM, TAG and HOST give true, STORAGE gives false.
     * Switching on a null type throws a NullPointerException.
     */
    public boolean hasContents(ContentType type) {
        switch(type) {
            case VM:
                return true;
            case STORAGE:
                return false;
            case TAG:
                return true;
            case HOST:
                return true;
        }
        // Reached for any ContentType constant not listed in the switch, so every other type
        // counts as absent.
        return false;
    }

    public String getHypervisorFolderKey() {
        return hypervisorFolderKey;
    }

    public void setHypervisorFolderKey(String hypervisorFolderKey) {
        this.hypervisorFolderKey = hypervisorFolderKey;
    }

    public String getHypervisorFolderPath() {
        return hypervisorFolderPath;
    }

    public void setHypervisorFolderPath(String hypervisorFolderPath) {
        this.hypervisorFolderPath = hypervisorFolderPath;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getKeyProviderId() {
        return keyProviderId;
    }

    public void setKeyProviderId(String keyProviderId) {
        this.keyProviderId = keyProviderId;
    }

    public String getConfigFilePath() {
        return configFilePath;
    }

    public void setConfigFilePath(String configFilePath) {
        this.configFilePath = configFilePath;
    }

    public String getFileDirPath() {
        return fileDirPath;
    }

    public void setFileDirPath(String fileDirPath) {
        this.fileDirPath = fileDirPath;
    }

    public ObjectSummary getDatacenter() {
        return datacenter;
    }

    public void setDatacenter(ObjectSummary datacenter) {
        this.datacenter = datacenter;
    }

    public ObjectSummary getCluster() {
        return cluster;
    }

    public void setCluster(ObjectSummary cluster) {
        this.cluster = cluster;
    }

    public VmGroupSummary getVmGroup() {
        return vmGroup;
    }

    public void setVmGroup(VmGroupSummary vmGroup) {
        this.vmGroup = vmGroup;
    }

    public ObjectSummary getResourcePool() {
        return resourcePool;
    }

    public void setResourcePool(ObjectSummary resourcePool) {
        this.resourcePool = resourcePool;
    }

    public Integer getCpu() {
        return cpu;
    }

    public void setCpu(Integer cpu) {
        this.cpu = cpu;
    }

    public Integer getCoresPerCpu() {
        return coresPerCpu;
    }

    public void setCoresPerCpu(Integer coresPerCpu) {
        this.coresPerCpu = coresPerCpu;
    }

    public Long getMemory() {
        return memory;
    }

    public void setMemory(Long memory) {
        this.memory = memory;
    }

    public String getVmVersion() {
        return vmVersion;
    }

    public void setVmVersion(String vmVersion) {
        this.vmVersion = vmVersion;
    }

    public Map<String, String> getCustomAttributes() {
        return customAttributes;
    }

    public void setCustomAttributes(Map<String, String> customAttributes) {
        this.customAttributes = customAttributes;
    }

    /**
     * Group summary that also keeps the VM's own child config key, passed in by from alongside the
     * group object.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VmGroupSummary extends ObjectSummary {
        @ECJsonIgnoreNullValue
        private String childConfigKey;

        public VmGroupSummary() {}
        public VmGroupSummary(HypervisorObject object, String childConfigKey) {
            super(object);
            setChildConfigKey(childConfigKey);
        }

        public String getChildConfigKey() {
            return childConfigKey;
        }

        public void setChildConfigKey(String childConfigKey) {
            this.childConfigKey = childConfigKey;
        }
    }

    /**
     * Accessor pair for the dedup field, named differently from that field.
     */
    public List<vmDedupCompressionInfo> getVmPoolDedupCompressionInfo() {
        return vmDestVolDedupCompressionInfo;
    }

    public void setVmPoolDedupCompressionInfo(List<vmDedupCompressionInfo> vmPoolDedupCompressionInfo) {
        this.vmDestVolDedupCompressionInfo = vmPoolDedupCompressionInfo;
    }

    public HypervisorVirtualMachineConfigInfoDTO getConfigInfo() {
        return configInfo;
    }

    public void setConfigInfo(HypervisorVirtualMachineConfigInfoDTO configInfo) {
        this.configInfo = configInfo;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }

    public Object getVmMetadata(){
        return vmMetadata;
    }

    public void setVmMetadata(Object vmMetadata){
        this.vmMetadata = vmMetadata;
    }

    /**
     * Flat copy of one VM attachment; the copying constructor reads the five storage fields once
     * and keeps no link to the source attachment.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Attachment {
        @ECJsonIgnoreNullValue
        private String deviceName;
        @ECJsonIgnoreNullValue
        private String storageVolumeId;
        @ECJsonIgnoreNullValue
        private String storageSystemId;
        @ECJsonIgnoreNullValue
        private String storageSubsystemId;
        @ECJsonIgnoreNullValue
        private String storageType;

        public Attachment() {}

        public Attachment(HypervisorVirtualMachine.Attachment attachment) {
            this.deviceName = attachment.getDeviceName();
            this.storageVolumeId = attachment.getStorageVolumeId();
            this.storageSystemId = attachment.getStorageSystemId();
            this.storageSubsystemId = attachment.getStorageSubsystemId();
            this.storageType = attachment.getStorageType();
        }

        public String getDeviceName() {
            return deviceName;
        }

        public void setDeviceName(String deviceName) {
            this.deviceName = deviceName;
        }

        public String getStorageVolumeId() {
            return storageVolumeId;
        }

        public void setStorageVolumeId(String storageVolumeId) {
            this.storageVolumeId = storageVolumeId;
        }

        public String getStorageSystemId() {
            return storageSystemId;
        }

        public void setStorageSystemId(String storageSystemId) {
            this.storageSystemId = storageSystemId;
        }

        public String getStorageSubsystemId() {
            return storageSubsystemId;
        }

        public void setStorageSubsystemId(String storageSubsystemId) {
            this.storageSubsystemId = storageSubsystemId;
        }

        public String getStorageType() {
            return storageType;
        }

        public void setStorageType(String storageType) {
            this.storageType = storageType;
        }
    }
    /**
     * Combines the primary key and session id from the parent class; for example, key "k1" and
     * session "s9" give "vm.k1.s9". With Java string concatenation, a null part shows up as the
     * text "null".
     */
    @Override
    public String getVersionId() {
        return "vm." + getPrimaryKey() + "." + getSessionId();
    }

    /**
     * False whenever configInfo is null; otherwise the answer comes from the config object.
     * isWindows below follows the same rule.
     */
    public boolean isLinux() {
        return (this.configInfo != null && this.configInfo.isLinux());
    }

    public boolean isWindows() {
        return (this.configInfo != null && this.configInfo.isWindows());
    }

    /**
     * An explicit value wins, whether it came from from, from the setter or from deserialization.
     * For example, a stored false returns false even for VMware. Otherwise the result depends on
     * whether getHypervisorType() equals exactly "vmware" (case-sensitive), and a null hypervisor
     * type throws a NullPointerException.
     */
    public boolean isSupportsDiskExclusion() {
        if (supportsDiskExclusion != null) {
            return supportsDiskExclusion;
        }

        // Default when supportsDiskExclusion has not been explicitly set:
        // supported for VMware only, off for all other hypervisors.
        if (getHypervisorType().equals("vmware")) {
            return true;
        }
        return false;
    }

    /**
     * Takes a primitive, so once this is called the field can no longer be null and the type-based
     * fallback no longer applies.
     */
    public void setSupportsDiskExclusion(boolean supportsDiskExclusion) {
        this.supportsDiskExclusion = supportsDiskExclusion;
    }
}
