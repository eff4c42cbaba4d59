/*
 * Holds the fixed values used across the hypervisor protection service provider: policy type
 * identifiers, task and chunk type codes, names of executor, worker, provider and handler objects,
 * option and spec keys, job-context keys, display labels, separators and status strings. There is
 * no behaviour and no mutable state; every member is a public static final field read directly by
 * other classes. Nothing here depends on call order, since all values are fixed when the class is
 * initialised. Several distinct constants hold identical values, so they are interchangeable at
 * runtime even though their names differ.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor;

/**
 * Every field is a static final String or int set from a literal, so each is a compile-time
 * constant that javac copies into the classes that use it. Changing a value here has no effect on
 * a class that was compiled earlier until that class is recompiled too.
 */
public class ProtectionServiceProviderConstants {

    /**
     * By design, setting the constructor as private so this class cannot be
     * instantiated.
     */
    private ProtectionServiceProviderConstants() {
    }

    /**
     * POLICY_TYPE and POLICY_TYPE_1_2 are two unrelated strings, a dotted lower-case form and an
     * upper-case dotted form, so an equals check against one never matches the other.
     */
    public static final String POLICY_TYPE = "serviceprovider.protection.hypervisor";
    public static final String POLICY_TYPE_NAME = "Protection Hypervisor";
    public static final String POLICY_TYPE_1_2 = "PROTECTION.HYPERVISOR";
    /**
     * Each task type value from here to TASK_TYPE_MAINTENANCE starts with HYPERVISOR_PROTECTION_
     * and ends with _TASK, so a prefix or suffix test on these values covers all nine of them.
     */
    public static final String TASK_TYPE_RESOLVE = "HYPERVISOR_PROTECTION_RESOLVE_TASK";
    public static final String TASK_TYPE_SNAPSHOT = "HYPERVISOR_PROTECTION_SNAPSHOT_TASK";
    public static final String TASK_TYPE_REPLICATION = "HYPERVISOR_PROTECTION_REPLICATION_TASK";
    public static final String TASK_TYPE_HYEPRVISOR_INVENTORY = "HYPERVISOR_PROTECTION_INVENTORY_TASK";
    public static final String TASK_TYPE_SPPOFFLOAD = "HYPERVISOR_PROTECTION_SPPOFFLOAD_TASK";
    public static final String TASK_TYPE_SPPARCHIVEOFFLOAD = "HYPERVISOR_PROTECTION_SPPARCHIVE_OFFLOAD_TASK";
    public static final String TASK_TYPE_GM_CATALOG = "HYPERVISOR_PROTECTION_GM_CATALOG_TASK";
    public static final String TASK_TYPE_COMMONSTORAGE_REPLICATION_CATALOG = "HYPERVISOR_PROTECTION_COMMONSTORAGE_REPLICATION_CATALOG_TASK";

    public static final String TASK_TYPE_MAINTENANCE = "HYPERVISOR_PROTECTION_MAINTENANCE_TASK";

    /**
     * Chunk type codes are a separate set of strings from the task type codes above; a value from
     * one set never equals a value from the other.
     */
    public static final String CHUNK_TYPE_RESOLVE = "HYPERVISOR_PROTECTION_RESOLVE_CHUNK";
    public static final String CHUNK_TYPE_INVENTROY = "HYPERVISOR_PROTECTION_INVENTORY_CHUNK";
    public static final String CHUNK_TYPE_SNAPSHOT = "HYPERVISOR_PROTECTION_SNAPSHOT_CHUNK";
    public static final String CHUNK_TYPE_REPLICATION = "HYPERVISOR_PROTECTION_REPLICATION_CHUNK";
    public static final String CHUNK_TYPE_SPPOFFLOAD = "HYPERVISOR_PROTECTION_SPPOFFLOAD_CHUNK";
    public static final String CHUNK_TYPE_MAINTENANCE = "HYPERVISOR__PROTECTION_MAINTENANCE_CHUNK";
    public static final String CHUNK_TYPE_GM_CATALOG = "HYPERVISOR_PROTECTION_GM_CATALOG_CHUNK";
    public static final String CHUNK_TYPE_CS_REPL_CATALOG = "HYPERVISOR_PROTECTION_CS_REPL_CATALOG_CHUNK";

    /**
     * These values are plain strings, so nothing at compile time checks that they match the name
     * under which the matching object is registered; a mismatch shows up only when the lookup
     * runs.
     */
    public static final String PROTECTION_RESOLVE_CHUNK_EXECUTOR_BEAN_NAME = "hypervisorProtectionResolveChunkExecutor";
    public static final String PROTECTION_HYPERVISOR_INVENTORY_CHUNK_EXECUTOR_BEAN_NAME = "protectionHypervisorCatalogChunkExecutor";
    public static final String PROTECTION_SNAPSHOT_CHUNK_EXECUTOR_SC_BEAN_NAME = "hypervisorProtectionSnapshotChunkExecutorSC";
    public static final String PROTECTION_REPLICATION_CHUNK_EXECUTOR_NATIVE_BEAN_NAME = "hypervisorProtectionReplicationChunkExecutorNative";
    public static final String PROTECTION_SPPOFFLOAD_CHUNK_EXECUTOR_NATIVE_BEAN_NAME = "hypervisorProtectionSPPOffloadChunkExecutorNative";
    public static final String PROTECTION_SNAPSHOT_CHUNK_EXECUTOR_NATIVE_BEAN_NAME = "hypervisorProtectionSnapshotChunkExecutorNative";
    public static final String VM_PROTECTION_MAINTENANCE_CHUNK_EXECUTOR_BEAN_NAME = "hypervisorVMProtectionMaintenanceChunkExecutor";
    public static final String PROTECTION_CATALOG_CHUNK_EXECUTOR_SC_BEAN_NAME = "hypervisorProtectionCatalogChunkExecutorSC";
    public static final String PROTECTION_GM_CATALOG_CHUNK_EXECUTOR_NATIVE_BEAN_NAME = "hypervisorProtectionGMCatalogChunkExecutorNative";

    public static final String PROTECTION_CS_REPL_CATALOG_CHUNK_EXECUTOR_NATIVE_BEAN_NAME = "hypervisorProtectionCSReplCatalogChunkExecutorNative";

    public static final String PROTECTION_TASK_EXECUTOR_BEAN_NAME = "hypervisorProtectionTaskExecutor";
    /**
     * The V20 name and the plain name are different strings, so each selects a separate entry.
     */
    public static final String PROTECTION_JOB_EXECUTOR_BEAN_NAME_V20 = "hypervisorProtectionJobExecutorV20";
    public static final String PROTECTION_JOB_EXECUTOR_BEAN_NAME = "hypervisorProtectionJobExecutor";

    public static final String VM_SNAPSHOT_WORKER_BEAN = "hypervisorSnapshotWorkerBean";

    public static final String CBT_BACKUP_WORKER_BEAN = "hypervisorCbtBackupWorkerBean";
    public static final String CBT_BACKUP_WORKER_CALLBACK_BEAN = "hypervisorCbtBackupWorkerCallbackBean";

    public static final String SP_OFFLOAD_WORKER_BEAN = "hypervisorSpOffloadWorkerBean";

    /**
     * The three provider names all end in SWF, and each is a separate string that must match its
     * registration exactly.
     */
    public static final String REPLICATION_PROVIDER_BEAN = "replicationProviderSWF";
    public static final String OFFLOAD_PROVIDER_BEAN = "offloadProviderSWF";
    public static final String ARCHIVE_OFFLOAD_PROVIDER_BEAN = "archiveOffloadProviderSWF";

    /**
     * Task names are mixed-case words rather than upper-case codes, and
     * TASK_NAME_HYPERVISOR_INVENTORY contains a space, so it cannot be used anywhere a
     * whitespace-free token is required.
     */
    public static final String TASK_NAME_RESOLVE = "Resolve";
    public static final String TASK_NAME_SNAPSHOT = "Snapshot";
    public static final String TASK_NAME_REPLICATION = "Replication";
    public static final String TASK_NAME_SPPOFFLOAD = "SPPOffload";
    public static final String TASK_NAME_SPPARCHIVE = "SPPArchive";
    public static final String TASK_NAME_CATALOG = "Catalog";
    public static final String TASK_NAME_HYPERVISOR_INVENTORY = "Hypervisor Inventory";
    public static final String TASK_NAME_JOB_TRIGGER_ASSOC = "JobTriggerCreate";

    public static final String ONE_STEP_JOB = "basicOneStepJob";
    public static final String POLICY_RESULT_FINISHED = "Completed";

    /**
     * Resource type labels contain spaces and capitals ("HA Pair", "Storage Controller"), and
     * String.equals is case-sensitive, so "ha pair" would not match.
     */
    public static final String RESOURCE_TYPE_STORAGE_CONTROLLER = "Storage Controller";
    public static final String RESOURCE_TYPE_VSERVER = "Vserver";
    public static final String RESOURCE_TYPE_CLUSTER = "Cluster";
    public static final String RESOURCE_TYPE_HA_PAIR = "HA Pair";

    /**
     * Spec keys are compared as exact strings, so the mixed casing within this group matters:
     * "preSnap" and "continueScriptsOnError" use camel case, while "vmsnapshot" and
     * "concurrentsnapshotsonesx" are all lower case.
     */
    public static final String POLICY_SPEC_SOURCE = "source";
    public static final String POLICY_SPEC_SOURCE_REGISTRATION_URI = "registration";
    public static final String POLICY_SPEC_SOURCE_PATH = "path";
    /**
     * POLICY_SPEC_SOURCE_OPTION and POLICY_DEF_OPTIONS both hold "option", so either constant
     * reads the same key.
     */
    public static final String POLICY_SPEC_SOURCE_OPTION = "option";
    public static final String POLICY_SPEC_SOURCE_EXCLUDE_CONTROLLERS = "excludeControllers";
    public static final String POLICY_SPEC_SOURCE_AGENT_NAME = "proxyName";
    public static final String POLICY_SPEC_SOURCE_AGENT_PORT = "proxyPort";
    public static final String POLICY_SPEC_SOURCE_BACKUP_DATASTORE = "datastoreBackup";
    public static final String POLICY_SPEC_SOURCE_VMSNAPSHOT = "vmsnapshot";
    public static final String POLICY_SPEC_SOURCE_TAKE_VMSNAPSHOT = "takesnapshot";
    public static final String POLICY_SPEC_SOURCE_INCLUDE_MEMORY = "includememory";
    public static final String POLICY_SPEC_SOURCE_TRUNCATE_APP_LOGS = "truncateapplicationlogs";
    public static final String POLICY_SPEC_SOURCE_CONSISTENCY = "consistency";
    public static final String POLICY_SPEC_SOURCE_CONCURRENT_SNAPSHOTS = "concurrentsnapshotsonesx";
    public static final String POLICY_SPEC_SOURCE_CONSISTENCY_VMS = "consistencyvms";
    /**
     * This "href" value equals POLICY_SPEC_SP_OFFLOAD_DEST_TARGET_HREF; the two names are
     * interchangeable at runtime, and changing one does not change the other.
     */
    public static final String POLICY_SPEC_SOURCE_CONSISTENCY_VM_HREF = "href";
    public static final String POLICY_SPEC_SOURCE_CONSISTENCY_VM_METADATA = "metadata";
    public static final String POLICY_SPEC_SOURCE_CONSISTENCY_VM_METADATA_NAME = "name";
    public static final String POLICY_SPEC_SOURCE_SCRIPTVMS = "scriptvms";
    public static final String POLICY_SPEC_SOURCE_SCRIPT_PRE_SNAP = "preSnap";
    public static final String POLICY_SPEC_SOURCE_SCRIPT_POST_SNAP = "postSnap";
    public static final String POLICY_SPEC_SOURCE_SCRIPT_PRE_GUEST_SNAP = "preGuestSnap";
    public static final String POLICY_SPEC_SOURCE_SCRIPT_POST_GUEST_SNAP = "postGuestSnap";
    public static final String POLICY_SPEC_SOURCE_SCRIPT_GUEST_SNAP_IDENTITY = "identity";
    public static final String POLICY_SPEC_SOURCE_SCRIPT_GUEST_SNAP_SCRIPT = "script";
    public static final String POLICY_SPEC_SOURCE_SCRIPT_CONTINUE_SCRIPTS_ON_ERROR = "continueScriptsOnError";

    public static final String POLICY_SPEC_VADP_TARGET_STORAGE_TYPE = "targetDatastoreType";

    public static final String POLICY_SPEC_OPTION_RUNINVENTORY = "runInventory";
    /**
     * The value, not the constant name, is the key that is actually read, so renaming the constant
     * is safe but editing the literal changes which key is looked up.
     */
    public static final String POLICY_SPEC_OPTION_PROTECTION_INVENTORY_WAIT_TIMEOUT = "protectionInvenotryWaitTimeout";

    public static final String POLICY_SPEC_VADP_TARGET_VMFS = "VMFS";

    /**
     * The protocol values are case-sensitive literals: "iSCSI" differs from "ISCSI", and "NFS" and
     * "CIFS" are upper case.
     */
    public static final String POLICY_SPEC_VADP_TARGET_PROTOCOL = "protocol";
    public static final String POLICY_SPEC_VADP_TARGET_ISCSI = "iSCSI";
    public static final String POLICY_SPEC_VADP_TARGET_FC = "FC";
    public static final String POLICY_SPEC_VADP_TARGET_NFS = "NFS";
    public static final String POLICY_SPEC_VADP_TARGET_CIFS = "CIFS";

    /**
     * POLICY_SPEC_VADP_FULL_COPY_METHOD and VM_OPTION_BACKUPMETHOD both hold "fullcopymethod", so
     * they name the same key.
     */
    public static final String POLICY_SPEC_VADP_FULL_COPY_METHOD = "fullcopymethod";
    public static final String POLICY_SPEC_VADP_FULL_COPY_METHOD_VADP = "vadp";

    public static final String POLICY_SPEC_SP_OFFLOAD_USE_VSNAP = "useVsnap";
    public static final String POLICY_SPEC_SP_OFFLOAD_DESTINATION = "destination";
    public static final String POLICY_SPEC_SP_OFFLOAD_DEST_TARGET = "target";
    public static final String POLICY_SPEC_SP_OFFLOAD_DEST_TARGET_HREF = "href";
    public static final String POLICY_SPEC_SP_OFFLOAD_DEST_TARGET_RESOURCE_TYPE = "resourceType";
    public static final String POLICY_SPEC_SP_OFFLOAD_DEST_TARGET_RESOURCE_TYPE_HOST = "host";
    public static final String POLICY_SPEC_SP_OFFLOAD_DEST_TARGET_RESOURCE_TYPE_CLUSTER = "cluster";
    public static final String POLICY_SPEC_SP_OFFLOAD_DEST_VM_FOLDER_PATH = "vmfolderpath";

    public static final String STORAGE_CLOUD = "cloud";

    /**
     * Task property labels include spaces and parentheses, for example "Datastore(s)", so they are
     * fit only where arbitrary text is allowed as a key.
     */
    public static final String TASK_PROPERTY_VCENTER = "VCenter";
    public static final String TASK_PROPERTY_DATASTORES = "Datastore(s)";
    public static final String TASK_PROPERTY_PROTECTED_VOLS = "Protected Volume(s)";
    public static final String TASK_PROPERTY_SOURCE_SELECTIONS = "Source Selection(s)";
    public static final String TASK_PROPERTY_VMS = "Virtual machine(s)";

    /**
     * Only some job-context values repeat the JOB_CONTEXT_ prefix of their constant names; compare
     * "NETAPP_PROTECTED_VOLUMES" with "JOB_CONTEXT_IBM_VOLS_TO_PROTECT". Code that reads these
     * keys must use the value as written rather than rebuild it from the constant name.
     */
    public static final String JOB_CONTEXT_CLOUDSTORAGEGATEWAY_PROTECTED_VOLS = "CLOUDSTORAGEGATEWAY_PROTECTED_VOLUMES";
    public static final String JOB_CONTEXT_NETAPP_PROTECTED_VOLS = "NETAPP_PROTECTED_VOLUMES";
    public static final String JOB_CONTEXT_IBM_PROTECTED_VOLS = "IBM_PROTECTED_VOLUMES";
    public static final String JOB_CONTEXT_COMMONSTORAGE_PROTECTED_VOLS = "COMMONSTORAGE_PROTECTED_VOLUMES";

    public static final String JOB_CONTEXT_SKIPSNAPSHOTVOLUME_CATALOGING = "SKIPSNAPSHOT_CATALOGING";

    public static final String JOB_CONTEXT_IBM_VOLS_TO_PROTECT = "JOB_CONTEXT_IBM_VOLS_TO_PROTECT";
    public static final String JOB_CONTEXT_COMMONSTORAGE_VOLS_TO_PROTECT = "JOB_CONTEXT_COMMONSTORAGE_VOLS_TO_PROTECT";
    public static final String JOB_CONTEXT_COMMONSTORAGE_VADPVOLS_TO_PROTECT = "JOB_CONTEXT_COMMONSTORAGE_VADPVOLS_TO_PROTECT";

    public static final String JOB_CONTEXT_SOURCE_SELECTIONS = "SOURCE_SELECTIONS";
    public static final String JOB_CONTEXT_ESX_HOSTS = "ESX_HOSTS";
    public static final String JOB_CONTEXT_SOURCE_SELECTION_PATHS = "SOURCE_SELECTION_PATHS";
    public static final String JOB_CONTEXT_SOURCE_DATASTORES = "SOURCE_DATASTORES";
    public static final String JOB_CONTEXT_PROTECTION_INFO = "PROTECTION_INFO";
    public static final String JOB_CONTEXT_VMS_NOT_IN_POLICY = "VMS_NOT_IN_POLICY";
    public static final String JOB_CONTEXT_DATASTORES_NOT_IN_POLICY = "DATASTORES_NOT_IN_POLICY";
    public static final String JOB_CONTEXT_POLICY_SPEC = "POLICY_SPEC";
    public static final String JOB_CONTEXT_NETAPP_NODES_TO_CATALOG = "NETAPP_NODES_TO_CATALOG";
    public static final String JOB_CONTEXT_IBM_NODES_TO_CATALOG = "IBM_NODES_TO_CATALOG";
    public static final String JOB_CONTEXT_COMMONSTORAGE_NODES_TO_CATALOG = "COMMONSTORAGE_NODES_TO_CATALOG";
    public static final String FILECATALOGHANDLER = "fileCatalogHandler";
    public static final String JOB_CONTEXT_CLOUDSTORAGEGATEWAY_NODES_TO_CATALOG = "CLOUDSTORAGEGATEWAY_NODES_TO_CATALOG";
    public static final String JOB_CONTEXT_VSERVERS_TO_CATALOG = "VSERVERS_TO_CATALOG";
    public static final String JOB_CONTEXT_SNAPSHOT_TASK_STATUS = "JOB_CONTEXT_SNAPSHOT_TASK_STATUS";
    public static final String JOB_CONTEXT_REPLICATION_TASK_STATUS = "JOB_CONTEXT_REPLICATION_TASK_STATUS";
    public static final String JOB_CONTEXT_STATUS_UPDATER = "STATUS_UPDATER";
    public static final String JOB_CONTEXT_IBM_MIRROR_TARGET_SYSTEMS = "JOB_CONTEXT_IBM_MIRROR_TARGET_SYSTEMS";
    /**
     * The value uses the shorter form CS_REPL, not COMMONSTORAGE_REPLICATION as in the constant
     * name, so a key built from the name would not match.
     */
    public static final String JOB_CONTEXT_COMMONSTORAGE_REPLICATION_TARGET_SYSTEMS = "JOB_CONTEXT_CS_REPL_TARGET_SYSTEMS";

    public static final String JOB_CONTEXT_EMC_REPLICATION_TARGET_SYSTEMS = "JOB_CONTEXT_EMC_REPLICATION_TARGET_SYSTEMS";

    public static final String JOB_CONTEXT_VMWARE_SNAPSHOT_TASK_STATUS_PARTIAL = "JOB_CONTEXT_VMWARE_SNAPSHOT_TASK_STATUS_PARTIAL";
    public static final String CATALOG_PROVIDER = "catalogProvider";
    public static final String CATALOG_HYPERVISOR_PROVIDER = "catalogHypervisorProvider";
    public static final String FILEAPPSERVERINFO = "fileappserverinfo";
    public static final String CATALOG_STORAGE_PROVIDER = "catalogStorageProvider";

    //View Types
    public static final String VIEW_VM = "vmView";
    // Resource Types
    public static final String RESTYPE_VSPHERE = "vsphere";
    /**
     * The resource type values are all lower case; the constant names switch between the RESTYPE_
     * and REST_TYPE_ spellings, but that has no effect on the values.
     */
    public static final String REST_TYPE_DC = "datacenter";
    public static final String REST_TYPE_DS = "datastore";
    public static final String REST_TYPE_DSC = "datastorecluster";
    public static final String REST_TYPE_FOLDER = "folder";
    public static final String RESTYPE_VAPP = "vapp";

    public static final int NETAPP_LS_MIRROR_UPDATE_MAX_WAIT_TIME = 600000;

    public static final String POLICY_SPEC_SOURCE_ID = "id";

    // Discovery Constant
    public static final String CATALOG_SELECTED_VCENTER = "Cataloging Selected vCenter";
    public static final String CATALOG_SELECTED_DC = "Cataloging Selected Datacenter";
    public static final String CATALOG_SELECTED_VM = "Cataloging Selected Virtual Machine";
    public static final String CATALOG_SELECTED_FOLDER = "Cataloging Selected Folder";
    public static final String CATALOG_SELECTED_VAPP = "Cataloging Selected vApp";
    public static final String CATALOG_CURRENT_OP = "Current Operation";
    public static final String CATALOG_TOTAL_DATACENTERS = "Total Datacenters";
    public static final String CATALOG_TOTAL_VSPHERE = "Total vSpheres";
    public static final String CATALOG_TOTAL_FOLDER = "Total Folders";
    public static final String CATALOG_TOTAL_VM = "Total VirtualMachines";
    public static final String CATALOG_TOTAL_VAPPS = "Total VirtualApps";
    public static final String CATALOG_TOTAL_RPS = "Total Recoverable Objects";

    public static final String POLICY_DEF_OPTIONS = "option";

    public static final String DATASTORE_READ_ONLY = "readOnly";
    public static final String DATASTORE_READ_WRITE = "readWrite";
    public static final String DATASTORE_NOT_MOUNTED = "";

    /**
     * The backup method values "vm" and "datastore" are lower case, and BACKUP_METHOD_DATASTORE
     * equals REST_TYPE_DS.
     */
    public static final String BACKUP_METHOD_VM = "vm";
    public static final String BACKUP_METHOD_DATASTORE = "datastore";

    /**
     * The separator and the replacement are both "_", so once a name has been rewritten, an
     * underscore that came from the name cannot be told apart by its character from one added as
     * the separator.
     */
    public static final String POLICY_NAME_ID_SEPARATOR = "_";
    /**
     * In the Java literal the pattern is (\s)|(\-), which matches one whitespace character or one
     * hyphen. With replaceAll and POLICY_NAME_REPLACE_WITH, "Daily Backup-01" becomes
     * "Daily_Backup_01", and two spaces in a row become two underscores, because each match is
     * replaced on its own.
     */
    public static final String POLICY_NAME_REPLACE_REGEX = "(\\s)|(\\-)";
    public static final String POLICY_NAME_REPLACE_WITH = "_";

    public static final String SNAPSHOT_PROVIDER_SNAPCREATOR = "snapcreator";

    /**
     * The path, record and URL separators are all "/", but they are separate constants, so
     * changing one leaves the others unchanged.
     */
    public static final String VCENTER_PATH_SEPARATER = "/";
    public static final String METADATA_PATH_RECORD_SEPARATOR = "/";
    public static final String METADATA_PATH_KEY_VALUE_SEPARATOR = ":";
    /**
     * This value is a regular-expression escape for a literal dot, so it suits String.split or
     * Pattern: "a.b.c".split("\\.") gives [a, b, c], whereas split(".") gives an empty array
     * because "." matches every character. Used with indexOf or contains, it would instead look
     * for a backslash followed by a dot.
     */
    public static final String METADATA_PATH_FIELD_SEPARATOR = "\\.";
    public static final String URL_PATH_SEPARATOR = "/";

    /**
     * Vendor names are upper case, so an equals check against "Pure" or "amazon" fails;
     * equalsIgnoreCase would be needed for other casings.
     */
    public static final String STORAGE_VENDOR_AMAZON = "AMAZON";
    public static final String STORAGE_VENDOR_PURE = "PURE";

    public static final String POLICY_SPEC_SUBPOLICY = "subpolicy";
    public static final String POLICY_SPEC_SCHEDULE = "schedule";
    /**
     * Both suffixes begin with "/", so appending one to a base that already ends in "/" by plain
     * concatenation produces a doubled slash.
     */
    public static final String TRIGGER_SUFFIX ="/api/endeavour/trigger";
    public static final String JM_SUFFIX = "/api/endeavour/job";
    public static final String POLICY_SPEC_SOURCE_SPEC = "spec";
    public static final String LIFECYCLE="LIFECYCLE";
    public static final String VAULT_SUBPOLICY="VAULT";
    public static final String SOURCE_OBJECT_ENTRY="SOURCE_ID";
    public static final String REPLICATION_TYPE = "REPLICATION_TYPE";
    public static final String SOURCE_OBJECTS = "SOURCE_OBJECTS";
    public static final String POLICY_SPEC_VIEW = "view";
    /**
     * POLICY_SUB_TYPE_VAULT holds the same "VAULT" as VAULT_SUBPOLICY, so either constant matches
     * it.
     */
    public static final String POLICY_SUB_TYPE_VMCOPY = "VMCOPY";
    public static final String POLICY_SUB_TYPE_HYBRID = "HYBRID";
    public static final String POLICY_SUB_TYPE_MIRROR = "MIRROR";
    public static final String POLICY_SUB_TYPE_REPLICATION = "REPLICATION";
    public static final String POLICY_SUB_TYPE_VAULT = "VAULT";

    public static final String POLICY_SUB_TYPE_CBT = "CBT_TO_NETAPP"; // Sub Policy Subtype for the VMCopy using CBT

    public static final String POLICY_SPEC_DATASTORE_VIEW = "vspherestorageview";
    public static final String POLICY_SPEC_SKIP_READONLY_DATASTORES = "skipreadonlydatastores";
    public static final String POLICY_SPEC_OPTION_TRANSPORT_HOTADD_ONLY = "transporthotaddonly";
    public static final String POLICY_SPEC_SKIP_IA_MOUNTS = "skipIAMounts";

    public static final String POLICY_SPEC_DISABLE_SYSTEM_POLICY = "disablesystemsnapshotpolicy";
    public static final String POLICY_SPEC_SNAPSHOT_LABEL = "label";

    public static final String POLICY_SPEC_SKIP_UNSUPPORTED_VMS = "skipunsupportedvms";

    /**
     * SUB_POICY_SUBTYPE_CBT_TO_NETAPP_VER21 holds the same "CBT_TO_NETAPP" as POLICY_SUB_TYPE_CBT,
     * so the two cannot be told apart by value.
     */
    public static final String SUB_POICY_SUBTYPE_NETAPP_SNAPSHOT_VER21 = "NETAPP_PRIMARY_SNAPSHOT";
    public static final String SUB_POICY_SUBTYPE_CBT_TO_NETAPP_VER21 = "CBT_TO_NETAPP";

    public static final String POLICY_SPEC_FILECATALO = "enableFH";
    public static final String POLICY_SPEC_FILECATALOG_USERIDENTITY_URL = "user";

    public static final String POLICY_SPEC_RUN_AS_SYSTEM ="runAsSystemUser";

    // CBT backup statuses
    public static final String CBT_BACKUP_STATUS_RUNNING = "running";
    public static final String CBT_BACKUP_STATUS_COMPLETE = "complete";
    public static final String CBT_BACKUP_STATUS_FAILED = "failed";
    public static final String CBT_BACKUP_STATUS_PENDING = "pending";

    // CBT Status Thresholds
    public static final int PERCENTAGE_COMPLETE_AFTER_BACKUPS = 60;
    public static final int PERCENTAGE_COMPLETE_AFTER_RESOLVING_DATASTORES = 25;
    public static final int PERCENTAGE_COMPLETE_AFTER_GETTING_DATASTORES_STORAGES = 10;
    public static final int PERCENTAGE_COMPLETE_AFTER_GETTING_VMS_AND_DATASTORES = 5;

    // CBT Datastore Target Handler beans names
    public static final String DATASTORE_HANDLER_IBM_ISCSI_BEAN_NAME = "cbtTargetDatastoreHandlerIbmIScsi"; // IBM iSCSI Target Datastore Handler
    public static final String DATASTORE_HANDLER_PURE_ISCSI_BEAN_NAME = "cbtTargetDatastoreHandlerPureIScsi"; // Pure iSCSI Target Datastore Handler
    public static final String DATASTORE_HANDLER_IBM_FC_BEAN_NAME = "cbtTargetDatastoreHandlerIbmFiberChannel"; // IBM Fiber Channel Target Datastore Handler
    public static final String DATASTORE_HANDLER_PURE_FC_BEAN_NAME = "cbtTargetDatastoreHandlerPureFiberChannel"; // Pure Fiber Channel Target Datastore Handler
    public static final String DATASTORE_HANDLER_NFS_BEAN_NAME = "cbtTargetDatastoreHandlerNfs"; // NFS Target Datastore Handler
    public static final String DATASTORE_HANDLER_CIFS_BEAN_NAME = "cbtTargetDatastoreHandlerCifs"; // CIFS Target Datastore Handler
    public static final String DATASTORE_HANDLER_NETAPP_VMFS_BEAN_NAME = "cbtTargetDatastoreHandlerNetAppVmfs"; // NetApp VMFS Target Datastore Handler
    public static final String DATASTORE_HANDLER_AWS_STORAGEGATEWAY_BEAN_NAME = "cbtTargetDatastoreHandlerAWSStorageGateway"; //AWS storage gateway NFS Target Datastore Handler

    /**
     * The credential type values are short upper-case codes, compared exactly.
     */
    public static final String VM_CREDENTIALS_TYPE_SYSTEM = "SYSTEM";
    public static final String VM_CREDENTIALS_TYPE_SQL = "SQL";
    public static final String VM_CREDENTIALS_TYPE_EXCH = "EXCH";

    public static final String VM_GUEST_64_BIT = "64-BIT";

    /**
     * Several option keys here differ from their constant names: VM_OPTION_SNAPSHOT_TAKESNAPSHOT
     * holds "tempVMwareSnapshot", and VM_OPTION_SKIP_IA_MOUNT holds the same "skipIAMounts" as
     * POLICY_SPEC_SKIP_IA_MOUNTS.
     */
    public static final String VM_OPTION_SNAPSHOT_NAME = "SNAPSHOT_NAME";
    public static final String VM_OPTION_SNAPSHOT_LABEL = "SNAPSHOT_LABEL";
    public static final String VM_OPTION_SNAPSHOT_DESCRIPTION = "SNAPSHOT_DESCRIPTION";
    public static final String VM_OPTION_SNAPSHOT_TAKESNAPSHOT = "tempVMwareSnapshot";
    public static final String VM_OPTION_SNAPSHOT_APPLICATIONCONSISTENT = "makeApplicationConsistent";
    public static final String VM_OPTION_FALLBACK_TO_UNQUIESCHED_SNAPSHOT = "fallbackToUnquiescedSnapshot";
    public static final String VM_OPTION_SNAPSHOT_RETRIES = "snapshotRetries";
    public static final String DS_OPTION_INCLUDE_VMS_MULTIPLE_DATASTORE = "includeVMsOnMultDatastores";
    public static final String VM_OPTION_SNAPSHOT_INCLUDEMEMORY = "snapshotIncludeMemory";
    public static final String VM_OPTION_SKIP_IA_MOUNT = "skipIAMounts";
    public static final String VM_OPTION_SKIP_READONLY_DS = "skipReadonlyDS";
    public static final String VM_OPTION_TRUNCATE_LOGS = "enableLogTruncate";
    public static final String VM_OPTION_FILECATALOG_EXCLUDEPATH = "FHExcludedPath";
    public static final String VM_OPTION_BACKUPMETHOD = "fullcopymethod";

    public static final int MINIMUM_VM_HARDWARE_VERSION = 7;

    public static final String FILECATALOG_STATUS = "fileCatalogStatus";
    /**
     * Neither prefix is a prefix of the other: "SPPBackup-x".startsWith("SPP-") is false because
     * the fourth character is 'B', not '-', so startsWith tests on the two prefixes never both
     * succeed for the same name.
     */
    public static final String VADP_SNAPSHOT_PREFIX = "SPP-";
    public static final String RCT_SNAPSHOT_PREFIX = "SPPBackup-";

    public static final String HYPERVISOR_ASSOCIATOION_WARAPPER = "wrapper";
    /**
     * The two job action values are upper-case codes with no separator, which differ from the task
     * names "SPPOffload" and "SPPArchive" only in case, so equals tells them apart but
     * equalsIgnoreCase does not.
     */
    public static final String JOB_ACTION_OFFLOAD = "SPPOFFLOAD";
    public static final String JOB_ACTION_ARCHIVE = "SPPARCHIVE";

    public static final String SNAPSHOT_SUBPOLICY = "Storage Snapshot";
    public static final String PARALLEL_CATALOG_WORKER = "parallelCatalogWroker";
    public static final String PARALLELCATALOGHANDLER = "parallelCatalogHandler";
    public static final String REPLICATION_RESOLVER = "replicationResolver";
}
