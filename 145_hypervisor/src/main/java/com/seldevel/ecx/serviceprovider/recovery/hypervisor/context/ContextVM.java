/*
 * Converts a hypervisor VM and its nested parts (target settings, mount state, guest NIC settings,
 * subnet mappings) to and from flat Jackson-annotated context objects that can be written to and
 * read back from JSON. Each class implements ContextObject: fromObject copies values out of a live
 * domain object into private fields, and toObject builds a fresh domain object from those fields.
 * Nested parts go through ContextUtil, which wraps single objects and lists into their context
 * class and unwraps them again. The usual order is fromObject then JSON serialization, or JSON
 * deserialization then toObject.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor.context;

import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextObject;
import com.seldevel.ecx.serviceprovider.recovery.common.context.ContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.PolicyMappings;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.PolicySpec;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

/**
 * Context form of a VM; unknown JSON keys are skipped when reading instead of failing, so JSON
 * with extra properties still loads. No constructor is declared, so the implicit no-argument
 * constructor is what Jackson uses before filling the annotated private fields directly. A field
 * added here takes part in the round trip only if it is also copied in fromObject and set in
 * toObject.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContextVM implements ContextObject<VM> {
    
    /**
     * Identity of the VM; toObject passes it to the VM constructor rather than to a setter, so it
     * is fixed when the VM is built.
     */
    @JsonProperty
    private String uri;
    @JsonProperty
    private String sourceUri;
    @JsonProperty
    private String credentialUris;
    @JsonProperty
    private String copiesUri;
    @JsonProperty
    private List<String> copyUris; 
    /**
     * Boxed so that an unset order stays null through the round trip instead of becoming 0.
     */
    @JsonProperty
    private Integer order;
    @JsonProperty
    private String name;
    @JsonProperty
    private String uniqueId;
    @JsonProperty
    private String uuid;
    @JsonProperty
    private String guestFullName;
    @JsonProperty
    private String guestId;
    @JsonProperty
    private String guestHostName;
    /*
    * Note: not set by fromObject, avoid using as reliable source of info!
     */
    @JsonProperty
    private String instanceUuid;
    @JsonProperty
    private String vmSnapshot;
    @JsonProperty
    private String managementServerUri;
    @JsonProperty
    private String hypervisorManagmentServerKey;
    @JsonProperty
    private String hypervisorVmKey;
    @JsonProperty
    private String hypervisorFolderPath;
    @JsonProperty
    private String vmxPath;
    @JsonProperty
    private String copyVmxPath;
    /**
     * Carries the VM's resource pool key: it is read with getHypervisorResourcePoolKey and written
     * back with setHypervisorResourcePoolKey.
     */
    @JsonProperty
    private String hypervisorRpKey;
    @JsonProperty
    private int version;
    /**
     * Holds the string that VM.getVersion returns and that toObject gives to VM.setVersion.
     */
    @JsonProperty
    private String vmVersion;
    @JsonProperty
    private String cbtBackupVmx;
    @JsonProperty
    private String cbtSourceVmx;
    @JsonProperty
    private String cbtBackupVmxf;
    @JsonProperty
    private String cbtSourceVmxf;
    @JsonProperty
    private String backupPath;

    /**
     * Filled from getDatastoreUris(0) in fromObject and restored through the single-argument
     * setDatastoreUris in toObject.
     */
    @JsonProperty
    private List<String> datastoreUris;
    @JsonProperty
    private List<String> vdiskUris;
    @JsonProperty
    private String vAppUri;
    /**
     * Protection method enum of the job source, copied unchanged in both directions and written by
     * Jackson like any other property.
     */
    @JsonProperty
    private HypervisorJobContext.Source.ProtectionMethod pm;
    /**
     * Boxed so that a missing protection time stays null rather than 0.
     */
    @JsonProperty
    private Long protectionTime;
    @JsonProperty
    private String recoveryPointUri;
    @JsonProperty
    private boolean isRelocated;
    @JsonProperty
    private boolean isReadyToRelocate;
    @JsonProperty
    private boolean isOverwritten;
    @JsonProperty
    private String fcmId;
    /**
     * Nested context form of VM.Target, built by ContextUtil in fromObject and unwrapped in
     * toObject.
     */
    @JsonProperty
    private Target target;
    /**
     * Nested context form of VM.Mounted, converted the same way as target.
     */
    @JsonProperty
    private Mounted mounted;
    /**
     * Per-NIC guest settings, converted element by element through ContextUtil list helpers.
     */
    @JsonProperty
    private List<GuestNicConfiguration> guestNicConfigurations;
    @JsonProperty
    private boolean isCatalogOnly;
    @JsonProperty
    private boolean isTemplate;
    @JsonProperty
    private String sppoBackupId;
    @JsonProperty
    private String sppoDataCenter;
    @JsonProperty
    private String sppoDataMover;
    @JsonProperty
    private String vmGroupChildConfigKey;
    @JsonProperty
    private String originalHypervisorHostKey;
    @JsonProperty
    private String destVolumeKey;
    @JsonProperty
    private String destVolumeUri;
    @JsonProperty
    private String datacenterName;
    @JsonProperty
    private String fileDirPath;
    /**
     * Tags are stored as ContextTag context objects and turned back into domain objects by
     * ContextUtil.getObjectList in toObject.
     */
    @JsonProperty
    private List<ContextTag> tags;
    @JsonProperty
    private String encryptProfileId;
    @JsonProperty
    private String encryptKeyId;
    @JsonProperty
    private String encryptKeyProviderId;
    @JsonProperty
    private Map<String, String> customAttributes;
    /**
     * Metadata is kept as a JSON string, not an object, so this class does not need to know its
     * structure to serialize it.
     */
    @JsonProperty
    private String metadata;

    /**
     * Copies the VM's values field by field into this context; nested target, mount, NIC and tag
     * objects are wrapped into their context classes. Any field not assigned here keeps its
     * default (null, false or 0), and toObject still writes that default into the VM it builds.
     */
    @Override
    public void fromObject(VM vm) {
        this.uri = vm.getUri();
        this.sourceUri = vm.getSourceUri();
        this.credentialUris = vm.getCredentialUris();
        this.copiesUri = vm.getCopiesUri();
        this.copyUris = vm.getCopyUris();
        this.order = vm.getOrder();
        this.name = vm.getName();
        this.uniqueId = vm.getUniqueId();
        this.guestFullName = vm.getGuestFullName();
        this.guestId = vm.getGuestId();
        this.guestHostName = vm.getGuestHostName();
        this.vmSnapshot = vm.getVMSnapshot();
        this.managementServerUri = vm.getManagementServerUri();
        this.hypervisorManagmentServerKey = vm.getHypervisorManagmentServerKey();
        this.hypervisorVmKey = vm.getHypervisorVmKey();
        this.hypervisorFolderPath = vm.getHypervisorFolderPath();
        this.vmxPath = vm.getVmxPath();
        this.copyVmxPath = vm.getCopyVmxPath();
        this.destVolumeKey = vm.getDestVolumeKey();
        this.destVolumeUri = vm.getDestVolumeUri();
        this.hypervisorRpKey = vm.getHypervisorResourcePoolKey();
        this.vmVersion = vm.getVersion();
        this.cbtBackupVmx = vm.getCbtBackupVmx();
        this.cbtSourceVmx = vm.getCbtSourceVmx();
        this.cbtBackupVmxf = vm.getCbtBackupVmxf();
        this.cbtSourceVmxf = vm.getCbtSourceVmxf();
        this.backupPath = vm.getBackupPath();
        // Both URI lists are fetched with the argument 0, so only the lists returned for that
        // argument are carried into the context.
        this.datastoreUris = vm.getDatastoreUris(0);
        this.vdiskUris = vm.getVDiskUris(0);
        this.vAppUri = vm.getVAppUri();
        this.pm = vm.getProtectionMethod();
        this.protectionTime = vm.getProtectionTime();
        this.recoveryPointUri = vm.getRecoveryPointUri();
        this.isRelocated = vm.isRelocated();
        this.isReadyToRelocate = vm.isReadyToRelocate();
        this.isOverwritten = vm.isOverwritten();
        this.fcmId = vm.getFcmId();
        // ContextUtil builds a Target context from the VM's target; the same pattern is used for
        // the mount state on the next line.
        this.target = ContextUtil.getContextObject(vm.getTarget(), Target.class);
        this.mounted = ContextUtil.getContextObject(vm.getMounted(), Mounted.class);
        this.guestNicConfigurations = ContextUtil.getContextList(vm.getGuestNicConfigurations(), GuestNicConfiguration.class);
        this.isCatalogOnly = vm.isCatalogOnly();
        this.isTemplate = vm.isTemplate();
        this.sppoBackupId = vm.getSppoBackupId();
        this.sppoDataCenter = vm.getSppoDataCenter();
        this.vmGroupChildConfigKey = vm.getVmGroupChildConfigKey();
        this.originalHypervisorHostKey = vm.getOriginalHypervisorHostKey();
        this.datacenterName = vm.getDatacenterName();
        this.fileDirPath = vm.getFileDirPath();
        this.tags = ContextUtil.getContextList(vm.getTags(), ContextTag.class);
        this.encryptProfileId = vm.getEncryptProfileId();
        this.encryptKeyId = vm.getEncryptKeyId();
        this.encryptKeyProviderId = vm.getEncryptKeyProviderId();
        this.customAttributes = vm.getCustomAttributes();
        // A present metadata object becomes a JSON string; a null one stays null instead of
        // becoming the text "null". Reading back in toObject reverses this, so null maps to null
        // in both directions.
        this.metadata = vm.getMetadata() != null ? Util.jsonStringFromObject(vm.getMetadata()) : null;
    }

    /**
     * Builds a new VM from the stored fields, passing the URI to the constructor and every other
     * value through setters. Each call returns a separate VM, so changing the result does not
     * touch this context.
     */
    @Override
    public VM toObject() {
        // The VM is created from the URI first because the remaining values are applied to that
        // instance through setters.
        VM vm = new VM(this.uri);
        vm.setSourceUri(this.sourceUri);
        vm.setCredentialUris(this.credentialUris);
        vm.setCopiesUri(this.copiesUri);
        vm.setCopyUris(this.copyUris);
        vm.setOrder(this.order);
        vm.setName(this.name);
        vm.setUniqueId(this.uniqueId);
        vm.setGuestFullName(this.guestFullName);
        vm.setGuestId(this.guestId);
        vm.setGuestHostName(this.guestHostName);
        // A value arrives here only through JSON deserialization, because fromObject never assigns
        // it.
        vm.setInstanceUuid(this.instanceUuid);
        vm.setVMSnapshot(this.vmSnapshot);
        vm.setManagementServerUri(this.managementServerUri);
        vm.setHypervisorManagmentServerKey(this.hypervisorManagmentServerKey);
        vm.setHypervisorVmKey(this.hypervisorVmKey);
        vm.setHypervisorFolderPath(this.hypervisorFolderPath);
        vm.setVmxPath(this.vmxPath);
        vm.setCopyVmxPath(this.copyVmxPath);
        vm.setDestVolumeKey(this.destVolumeKey);
        vm.setDestVolumeUri(this.destVolumeUri);
        vm.setHypervisorResourcePoolKey(this.hypervisorRpKey);
        vm.setVersion(this.vmVersion);
        vm.setCbtBackupVmx(this.cbtBackupVmx);
        vm.setCbtSourceVmx(this.cbtSourceVmx);
        vm.setCbtBackupVmxf(this.cbtBackupVmxf);
        vm.setCbtSourceVmxf(this.cbtSourceVmxf);
        vm.setBackupPath(this.backupPath);
        vm.setDatastoreUris(this.datastoreUris);
        vm.setVDiskUris(this.vdiskUris);
        vm.setVAppUri(this.vAppUri);
        vm.setProtectionMethod(this.pm);
        vm.setProtectionTime(this.protectionTime);
        vm.setRecoveryPointUri(this.recoveryPointUri);
        vm.setRelocated(this.isRelocated);
        vm.setReadyToRelocate(this.isReadyToRelocate);
        vm.setOverwritten(this.isOverwritten);
        vm.setFcmId(this.fcmId);
        // ContextUtil.getObject is cast to the expected domain class; Class.cast lets null pass
        // and throws ClassCastException if the unwrapped object is of another type.
        vm.setTarget(VM.Target.class.cast(ContextUtil.getObject(this.target)));
        vm.setMounted(VM.Mounted.class.cast(ContextUtil.getObject(this.mounted)));
        // The unwrapped NIC list is handed to the VM together with the argument 0, while
        // fromObject read it with the no-argument getter.
        vm.setGuestNicConfigurations(ContextUtil.getObjectList(this.guestNicConfigurations), 0);
        vm.setCatalogOnly(this.isCatalogOnly);
        vm.setTemplate(this.isTemplate);
        vm.setSppoBackupId(this.sppoBackupId);
        vm.setSppoDataCenter(this.sppoDataCenter);
        vm.setVmGroupChildConfigKey(this.vmGroupChildConfigKey);
        vm.setOriginalHypervisorHostKey(this.originalHypervisorHostKey);
        vm.setDatacenterName(this.datacenterName);
        vm.setFileDirPath(this.fileDirPath);
        vm.setTags(ContextUtil.getObjectList(this.tags));
        vm.setEncryptProfileId(this.encryptProfileId);
        vm.setEncryptKeyId(this.encryptKeyId);
        vm.setEncryptKeyProviderId(this.encryptKeyProviderId);
        vm.setCustomAttributes(this.customAttributes);
        // Parses the stored JSON string back into an object only when one was saved; a null string
        // sets null metadata.
        vm.setMetadata(this.metadata != null ? Util.objectFromJsonString(this.metadata) : null);
        return vm;
    }

    
    
    /**
     * Context form of one guest NIC setting; fromObject and toObject copy the same eight fields in
     * both directions.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GuestNicConfiguration implements ContextObject<VM.GuestNicConfiguration> {
        @JsonProperty
        private String network;
        @JsonProperty
        private boolean connected;
        @JsonProperty
        private String macAddress;
        /**
         * The field name, and the getter and setter it pairs with, keep this spelling, so the JSON
         * property is "ipAdddress".
         */
        @JsonProperty
        private String ipAdddress;
        @JsonProperty
        private String subnetMask;
        @JsonProperty
        private String gateWay;
        @JsonProperty
        private String bootProto;
        /**
         * Stored as an array, so Jackson reads and writes it as a JSON array of strings.
         */
        @JsonProperty
        private String[] dnsList;
        
        /**
         * Copies every NIC field from the domain object; subnetMask is assigned last, but the
         * order has no effect because each field is independent.
         */
        @Override
        public void fromObject(VM.GuestNicConfiguration guestNicConfiguration) {
            this.network = guestNicConfiguration.getNetwork();
            this.connected = guestNicConfiguration.isConnected();
            this.macAddress = guestNicConfiguration.getMacAddress();
            this.ipAdddress = guestNicConfiguration.getIpAdddress();
            this.gateWay = guestNicConfiguration.getGateWay();
            this.bootProto = guestNicConfiguration.getBootProto();
            this.dnsList = guestNicConfiguration.getDnsList();
            this.subnetMask = guestNicConfiguration.getSubnetMask();
        }

        /**
         * Creates a new domain NIC setting and fills all eight fields, including the subnet mask.
         */
        @Override
        public VM.GuestNicConfiguration toObject() {
            VM.GuestNicConfiguration guestNicConfiguration = new VM.GuestNicConfiguration();
            guestNicConfiguration.setNetwork(this.network);
            guestNicConfiguration.setConnected(this.connected);
            guestNicConfiguration.setMacAddress(this.macAddress);
            guestNicConfiguration.setIpAdddress(this.ipAdddress);
            guestNicConfiguration.setGateWay(this.gateWay);
            guestNicConfiguration.setBootProto(this.bootProto);
            guestNicConfiguration.setDnsList(this.dnsList);
            guestNicConfiguration.setSubnetMask(this.subnetMask);
            return guestNicConfiguration;
        }
    }

    /**
     * Context form of a VM target; it holds the scalar settings plus a Nic list and a
     * SubnetMappings object, each converted through ContextUtil.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Target implements ContextObject<VM.Target> {
        @JsonProperty
        private boolean isNameSpecified;
        @JsonProperty
        private String name;
        /**
         * Boxed so that an unset CPU count or memory size survives as null rather than 0.
         */
        @JsonProperty
        private Integer cpu;
        @JsonProperty
        private Long memory;
        @JsonProperty
        private String vmFolderPath;
        @JsonProperty
        private String uniqueId;
        @JsonProperty
        private String uuid;
        @JsonProperty
        private String datastoreUri;
        @JsonProperty
        private String destVolumeUri;
        /**
         * Maps to the target's resource pool key through getHypervisorResourcePoolKey and
         * setHypervisorResourcePoolKey.
         */
        @JsonProperty
        private String hypervisorRpKey;
        @JsonProperty
        private List<String> datastoreUris;
        @JsonProperty
        private String vAppUri;
        @JsonProperty
        private String vAppInstanceUuid;
        /**
         * Target NICs kept as Nic context objects and unwrapped in toObject.
         */
        @JsonProperty
        private List<Nic> nics;
        @JsonProperty
        private String vmSnapshot;
        @JsonProperty
        private HypervisorJobContext.Source.ProtectionMethod pm;
        @JsonProperty
        private String vmxPath;
        @JsonProperty
        private String cbtBackupVmx;
        @JsonProperty
        private String cbtSourceVmx;
        @JsonProperty
        private String cbtBackupVmxf;
        @JsonProperty
        private String cbtSourceVmxf;
        @JsonProperty
        private String backupPath;
        // Field name is also the serialized property name
        @JsonProperty
        private SubnetMappings SubnetMappings;

        /**
         * Copies the target's scalar values and wraps its NICs and subnet mappings into their
         * context classes.
         */
        @Override
        public void fromObject(VM.Target target) {
            this.isNameSpecified = target.isNameSpecified();
            this.name = target.getName();
            this.cpu = target.getCpu();
            this.memory = target.getMemory();
            this.vmFolderPath = target.getVmFolderPath();
            this.uniqueId = target.getUniqueId();
            this.datastoreUri = target.getDatastoreUri();
            this.destVolumeUri = target.getDestVolumeUri();
            this.hypervisorRpKey = target.getHypervisorResourcePoolKey();
            this.datastoreUris = target.getDatastoreUris();
            this.vAppUri = target.getVAppUri();
            this.vAppInstanceUuid = target.getVAppInstanceUuid();
            this.nics = ContextUtil.getContextList(target.getNics(), Nic.class);
            this.vmSnapshot = target.getVMSnapshot();
            this.pm = target.getProtectionMethod();
            this.vmxPath = target.getVmxPath();
            this.cbtBackupVmx = target.getCbtBackupVmx();
            this.cbtSourceVmx = target.getCbtSourceVmx();
            this.cbtBackupVmxf = target.getCbtBackupVmxf();
            this.cbtSourceVmxf = target.getCbtSourceVmxf();
            this.backupPath = target.getBackupPath();
            // The capitalized field name is on the left; the SubnetMappings.class literal resolves
            // to the nested context class, not to PolicyMappings.Subnet.
            this.SubnetMappings = ContextUtil.getContextObject(target.getSubnetMappings(),
                    SubnetMappings.class);
        }

        /**
         * Builds a new domain target; the NIC list and subnet mappings are unwrapped by
         * ContextUtil before being set.
         */
        @Override
        public VM.Target toObject() {
            VM.Target target = new VM.Target();
            target.setNameSpecified(this.isNameSpecified);
            target.setName(this.name);
            target.setCpu(this.cpu);
            target.setMemory(this.memory);
            target.setVmFolderPath(this.vmFolderPath);
            target.setUniqueId(this.uniqueId);
            target.setDatastoreUri(this.datastoreUri);
            target.setDestVolumeUri(this.destVolumeUri);
            target.setHypervisorResourcePoolKey(this.hypervisorRpKey);
            target.setDatastoreUris(this.datastoreUris);
            target.setVAppUri(this.vAppUri);
            target.setVAppInstanceUuid(this.vAppInstanceUuid);
            target.setNics(ContextUtil.getObjectList(this.nics));
            target.setVMSnapshot(this.vmSnapshot);
            target.setProtectionMethod(this.pm);
            target.setVmxPath(this.vmxPath);
            target.setCbtBackupVmx(this.cbtBackupVmx);
            target.setCbtSourceVmx(this.cbtSourceVmx);
            target.setCbtBackupVmxf(this.cbtBackupVmxf);
            target.setCbtSourceVmxf(this.cbtSourceVmxf);
            target.setBackupPath(this.backupPath);
            // No cast is applied here, unlike the target and mount conversions in
            // ContextVM.toObject; the unwrapped object is passed straight to setSubnetMappings.
            target.setSubnetMappings(ContextUtil.getObject(this.SubnetMappings));
            return target;
        }

        /**
         * Context form of one target NIC, copying its device id, connection flags, source and
         * destination MAC addresses, and source, recovery and test network URIs.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Nic implements ContextObject<VM.Target.Nic> {
            @JsonProperty
            private String vmDeviceId;
            @JsonProperty
            private String srcAddressType;
            @JsonProperty
            private boolean startConnected;
            @JsonProperty
            private boolean connected;
            @JsonProperty
            private String srcMacAddress;
            @JsonProperty
            private String dstMacAddress;
            @JsonProperty
            private String sourceNetworkUri;
            @JsonProperty
            private String recoveryNetworkUri;
            @JsonProperty
            private String testNetworkUri;

            /**
             * Copies each NIC field from the domain object without any conversion.
             */
            @Override
            public void fromObject(VM.Target.Nic nic) {
                this.vmDeviceId = nic.getVmDeviceId();
                this.srcAddressType = nic.getSrcAddressType();
                this.startConnected = nic.isStartConnected();
                this.connected = nic.isConnected();
                this.srcMacAddress = nic.getSrcMacAddress();
                this.dstMacAddress = nic.getDstMacAddress();
                this.sourceNetworkUri = nic.getSourceNetworkUri();
                this.recoveryNetworkUri = nic.getRecoveryNetworkUri();
                this.testNetworkUri = nic.getTestNetworkUri();
            }

            /**
             * Creates a new domain NIC and sets the same nine values that fromObject read.
             */
            @Override
            public VM.Target.Nic toObject() {
                VM.Target.Nic nic = new VM.Target.Nic();
                nic.setVmDeviceId(this.vmDeviceId);
                nic.setSrcAddressType(this.srcAddressType);
                nic.setStartConnected(this.startConnected);
                nic.setConnected(this.connected);
                nic.setSrcMacAddress(this.srcMacAddress);
                nic.setDstMacAddress(this.dstMacAddress);
                nic.setSourceNetworkUri(this.sourceNetworkUri);
                nic.setRecoveryNetworkUri(this.recoveryNetworkUri);
                nic.setTestNetworkUri(this.testNetworkUri);
                return nic;
            }
        }

        /**
         * Wraps a PolicyMappings.Subnet, whose only carried content is the list of mappings.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class SubnetMappings implements ContextObject<PolicyMappings.Subnet> {
            @JsonProperty
            private List<SubnetMapping> mappings;

            /**
             * Each domain mapping is turned into a SubnetMapping context object by
             * ContextUtil.getContextList.
             */
            @Override
            public void fromObject(PolicyMappings.Subnet subnet) {
                this.mappings = ContextUtil.getContextList(subnet.getMappings(), SubnetMapping.class);
            }

            /**
             * Builds a new PolicyMappings.Subnet and fills it with the unwrapped mapping list.
             */
            @Override
            public PolicyMappings.Subnet toObject() {
                PolicyMappings.Subnet subnet = new PolicyMappings.Subnet();
                subnet.setMappings(ContextUtil.getObjectList(this.mappings));
                return subnet;
            }

            /**
             * One source-to-target subnet mapping; only the source side is wrapped in a context
             * class, while the target is stored as its own type.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class SubnetMapping implements ContextObject<PolicyMappings.Subnet.Mapping> {
                @JsonProperty
                private Subnet source;
                /**
                 * Kept as the policy's DestinationSubnet type, so Jackson writes and reads it
                 * using that class's own mapping rather than a context class.
                 */
                @JsonProperty
                private PolicySpec.Subpolicy.Destination.DestinationSubnet target;

                @Override
                public void fromObject(PolicyMappings.Subnet.Mapping mapping) {
                    // The source subnet is converted into the nested Subnet context class; the
                    // target is assigned as the same object the mapping holds.
                    this.source = ContextUtil.getContextObject(mapping.getSource(), Subnet.class);
                    this.target = mapping.getTarget();
                }

                /**
                 * Builds a new mapping with an unwrapped source subnet and the stored target.
                 */
                @Override
                public PolicyMappings.Subnet.Mapping toObject() {
                    PolicyMappings.Subnet.Mapping mapping = new PolicyMappings.Subnet.Mapping();
                    mapping.setSource(ContextUtil.getObject(this.source));
                    mapping.setTarget(this.target);
                    return mapping;
                }

                /**
                 * Inside SubnetMapping, the simple name Subnet refers to this nested class, which
                 * is why the domain Subnet type is written with its full package name.
                 */
                @JsonIgnoreProperties(ignoreUnknown = true)
                public static class Subnet
                        implements ContextObject<com.seldevel.ecx.serviceprovider.recovery.hypervisor.Subnet> {
                    @JsonProperty
                    private String uri;
                    @JsonProperty
                    private String subnet;

                    /**
                     * Copies the subnet's URI and subnet value.
                     */
                    @Override
                    public void fromObject(com.seldevel.ecx.serviceprovider.recovery.hypervisor.Subnet subnet) {
                        this.uri = subnet.getUri();
                        this.subnet = subnet.getSubnet();
                    }

                    @Override
                    public com.seldevel.ecx.serviceprovider.recovery.hypervisor.Subnet toObject() {
                        // The fully qualified name is required here because the simple name Subnet
                        // would name this context class itself.
                        com.seldevel.ecx.serviceprovider.recovery.hypervisor.Subnet subnet = new com.seldevel.ecx.serviceprovider.recovery.hypervisor.Subnet();
                        subnet.setUri(this.uri);
                        subnet.setSubnet(this.subnet);
                        return subnet;
                    }
                }
            }
        }
    }
    
    /**
     * Context form of the mount state of a VM: its hypervisor key, unique id, name and the flags
     * describing configuration, move and revert steps.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Mounted implements ContextObject<VM.Mounted> {
        @JsonProperty
        private String hypervisorVmKey;
        @JsonProperty
        private String uniqueId;
        @JsonProperty
        private boolean isConfig;
        @JsonProperty
        private boolean isReconfig;
        @JsonProperty
        private boolean isMovedToProduction;
        @JsonProperty
        private boolean isMovedToClone;
        @JsonProperty
        private boolean isSnapshotRevert;
        @JsonProperty
        private String name;
        @JsonProperty
        private boolean supportsTestToProduction;
        @JsonProperty
        private boolean isNetworkMapSetAtRegister;
        
        /**
         * Copies the key, id, name and every mount flag from the domain object.
         */
        @Override
        public void fromObject(VM.Mounted mounted) {
            this.hypervisorVmKey = mounted.getHypervisorVmKey();
            this.uniqueId = mounted.getUniqueId();
            this.isConfig = mounted.isConfig();
            this.isReconfig = mounted.isReconfig();
            this.isMovedToProduction = mounted.isMovedToProduction();
            this.isMovedToClone = mounted.isMovedToClone();
            this.isSnapshotRevert = mounted.isSnapshotRevert();
            this.name = mounted.getName();
            // The getter for this flag has no "is" prefix, unlike the other flags, but it is
            // copied the same way.
            this.supportsTestToProduction = mounted.supportsTestToProduction();
            this.isNetworkMapSetAtRegister = mounted.isNetworkMapSetAtRegister();
        }

        /**
         * Creates a new domain mount state and sets each field that fromObject read, so a round
         * trip carries all ten values.
         */
        @Override
        public VM.Mounted toObject() {
            VM.Mounted mounted = new VM.Mounted();
            mounted.setHypervisorVmKey(this.hypervisorVmKey);
            mounted.setUniqueId(this.uniqueId);
            mounted.setConfig(this.isConfig);
            mounted.setReconfig(this.isReconfig);
            mounted.setMovedToProduction(this.isMovedToProduction);
            mounted.setMovedToClone(this.isMovedToClone);
            mounted.setSnapshotRevert(this.isSnapshotRevert);
            mounted.setName(this.name);
            mounted.setSupportsTestToProduction(this.supportsTestToProduction);
            mounted.setNetworkMapSetAtRegister(this.isNetworkMapSetAtRegister);
            return mounted;
        }
    }

    
}
