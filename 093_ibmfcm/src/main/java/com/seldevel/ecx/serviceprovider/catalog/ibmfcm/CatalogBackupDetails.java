/*
 * Turns one FCM backup description into catalog records and hands them to the catalog provider to
 * persist. The records are the vCenter, datacenters, datastores, ESX hosts, folders or vApps, VMs,
 * virtual disks and VM snapshots, plus the IBM SVC systems, volumes and flash copies behind them.
 * catalogBackupDetails drives everything: it resets the per-type maps in vsphereObjectMap and
 * walks each VM to build the vSphere tree. It then maps every datastore's LUN to a storage volume
 * and each listed flash copy to a storage-side record, and pushes flash copy and volume ids down
 * from datastores to VMs, disks and folders. Live lookups through the VSphereObjectBrowser supply
 * real ids and metadata paths when available, with composite keys built from the datacenter key as
 * the fallback. The browser and helper must be set through their setters before a run, and run
 * state such as protectionInfo, fcmId, backupId and sessionId lives in fields that each call
 * overwrites.
 */
package com.seldevel.ecx.serviceprovider.catalog.ibmfcm;

import com.seldevel.ecx.ibmproviderfcm.Provider;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackup;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackupDetail;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmDatastore;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmFlashCopy;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmVM;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmVMDisk;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCSystemInfo;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.seldevel.ecx.serviceprovider.catalog.ibmfcm.utils.VSphereNode;
import com.seldevel.ecx.serviceprovider.catalog.ibmfcm.utils.VSphereObjectBrowser;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.commons.utility.GuidGenerator;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.serviceprovider.commons.CatalogProviderId;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.RecoveryPoint;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatacenter;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereDatastore;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereFolder;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereHost;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereNodeInfo;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVDisk;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVM;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVapp;
import com.syncsort.dp.xsb.serviceprovider.helper.vmware.type.VsphereVsnapShot;
import com.vmware.vim25.DatastoreInfo;
import com.vmware.vim25.DatastoreSummary;
import com.vmware.vim25.Description;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualMachineConfigSummary;
import com.vmware.vim25.VirtualMachineGuestSummary;
import com.vmware.vim25.VirtualMachineSnapshotTree;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The raw and unchecked warnings come from casting entries of vsphereObjectMap to the concrete map
 * type each method needs, because those entries are typed only as maps of DTOProviderBase
 * subclasses.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class CatalogBackupDetails
{

    private static final Logger logger = LoggerFactory.getLogger(CatalogBackupDetails.class);
    // Returned by getProviderObjectName.
    private static final String PROVIDER_OBJECT_NAME = "backup";
    // Joins the parts of composite keys: datacenter fallback keys (hostId.name), folder and vApp
    // fallback keys (datacenterPk.folder), disk keys (vmId.diskKey) and snapshot keys
    // (vmPk.snapshotName).
    private static final String PRIMARY_KEY_SEPARATOR = ".";
    // Separates the datacenter key from the URL-encoded datastore URL in datastore primary keys, a
    // different character from the dot used by the other composite keys.
    private static final String PRIMARY_KEY_SEPARATOR2 = "*";
    // addVM cuts the first disk's file name at this suffix and appends VM_VMX to derive the VM
    // configuration file path.
    private static final String VM_VMDK = ".vmdk";
    private static final String VM_VMX = ".vmx";
    // Divisor that turns disk sizes in bytes into kilobytes in addVDisk.
    private static int KILO_BYTES = 1024;

    // MessageFormat template filled with the catalog node id and the datacenter primary key to
    // form a datastore's metadata path.
    private static final String DATASTORE_METADATA_PATH="vsphere:{0}/datacenter:{1}";

    private Provider provider;
    private FCMInfo fcmInfo;
    private FCMCatalogProviderContext ibmCatProvider;
    private EnumMessageSource messageSource;
    private CatalogStatusUpdater statusUpdater;
    private CatalogProviderId catProvId;
    // Upper-cased unique id of the catalog provider, set at the start of each catalogBackupDetails
    // call. It keys the vCenter record and is stamped on every vSphere object as its provider
    // unique id.
    private String providerUniqueId;
    private Long sessionId;
    // Run-wide protection info built from the recovery point. Objects either share this instance
    // or get copies from getCloneofProtectionInfo, so that their flash copy, volume and snapshot
    // ids can differ.
    private ProtectionInfo protectionInfo = null;
    // SimpleDateFormat pattern for backup start times: weekday name, day, month name, four-digit
    // year, 24-hour time, an AM/PM marker and a numeric zone offset.
    private String TIMEPATTERN = "EEE d MMM yyyy HH:mm:ss a Z";
    private static String FOLDER_PATH_SEPARATOR = "/";
    // Storage connections searched in list order when LUN ids and volume names are resolved to
    // volumes; in both lookups the first match wins.
    private List<IBMStorageHandler> storageHandler;
    // Per-run collections of catalog objects, keyed by DTO class name. Each inner map is keyed by
    // that type's own lookup key (datacenter name, datastore URL, folder path, VM instance UUID
    // and so on), so VMs that share objects do not create duplicates.
    private Map<String, Map<String, ? extends DTOProviderBase>> vsphereObjectMap;
    // Supplies RBAC path ids for the vCenter and datacenter records. It must be set through
    // setHelper before a run because the constructor leaves it null.
    private CatalogDetailsHelper helper;

    public CatalogDetailsHelper getHelper()
    {
        return helper;
    }

    public void setHelper(CatalogDetailsHelper helper)
    {
        this.helper = helper;
    }

    // Unique id of the FCM node, or the text "null" when the node reports none; copied onto every
    // catalog object built in the run.
    String fcmId = null;

    // Composite backup id of the form nodeUniqueId.backupId, set in catalogBackupDetails; for
    // example node N1 and backup 42 give "N1.42". It is copied onto the catalog objects.
    String backupId = null;

    // True only for the SNAPSHOT_INCL_MEM and SNAPSHOT_EXCL_MEM modes. When set,
    // addFlashCopiesToVMs creates a VM snapshot record for each VM.
    boolean bHasVMSnapshots = true;

    // Live vSphere view used for real ids, metadata paths, folder ids and VM config. It must be
    // set before catalogBackupDetails, since the constructor does not set it.
    VSphereObjectBrowser vSphereObjBrowser = null;

    public VSphereObjectBrowser getvSphereObjBrowser()
    {
        return vSphereObjBrowser;
    }

    public void setvSphereObjBrowser(VSphereObjectBrowser vSphereObjBrowser)
    {
        this.vSphereObjBrowser = vSphereObjBrowser;
    }

    // Stores the collaborators only; run state, the browser and the helper are filled in later.
    public CatalogBackupDetails(Provider ibmProvider, FCMInfo fcmInfo, FCMCatalogProviderContext catProv, EnumMessageSource msg,
                                CatalogStatusUpdater statusUpdater,
                                CatalogProviderId providerId, List<IBMStorageHandler> storageHandler)
    {
        this.provider = ibmProvider;
        this.ibmCatProvider = catProv;
        this.fcmInfo = fcmInfo;

        this.messageSource = msg;
        this.statusUpdater = statusUpdater;
        this.catProvId = providerId;

        this.storageHandler = storageHandler;
    }

    // Grows the array by one slot and puts the item last, so ["a","b"] plus "c" gives
    // ["a","b","c"]; a null array yields a one-element array. Each call builds a new array, so the
    // caller must keep the returned reference.
    public String[] appendItem(String[] items, String item)
    {
        if (items == null)
        {
            items = new String[1];
            items[0] = item;
            return items;
        }
        int n = items.length;
        items = Arrays.copyOf(items, n + 1);
        items[n] = item;
        return items;
    }

    // Appends the item only when no element equals it, which keeps the array free of duplicates.
    // The array and each of its elements must be non-null, since the loop reads the array directly
    // and calls equals on every element.
    public String[] checkItemExist(String[] items, String item)
    {
        boolean found = false;
        for (String x : items)
        {
            if (x.equals(item))
            {
                found = true;
                break;
            }
        }
        if (!found)
        {
            return appendItem(items, item);
        }
        return items;
    }

    // Keeps a single vCenter record per run because the record is keyed by providerUniqueId, so
    // calls for later VMs return at once. The id must parse as a decimal long, or Long.valueOf
    // throws NumberFormatException.
    public void addVCenter(String name, String id, String fcmId, String backupId)
    {
        Map<String, VsphereNodeInfo> dataMap = (Map<String, VsphereNodeInfo>) vsphereObjectMap.get(VsphereNodeInfo.class.getName());

        if (dataMap.containsKey(providerUniqueId))
        {
            return;
        }
        VsphereNodeInfo vcenter = new VsphereNodeInfo();

        vcenter.setName(name);
        vcenter.setId(Long.valueOf(id));

        vcenter.setFcmId(fcmId);
        vcenter.setFcmBackupId(backupId);

        vcenter.setPrimaryKey(providerUniqueId);
        vcenter.setProviderUniqueId(providerUniqueId);
        vcenter.setRbacPathId(getHelper().getRbacIDForVcenterNode(id, providerUniqueId));

        dataMap.put(providerUniqueId, vcenter);

    }

    // Adds one datacenter per datacenter name. Only the first VM seen and its datastore names are
    // recorded, because later calls for the same name return early. The record starts with the
    // fallback key hostId.name and the path vsphere:nodeId; both are replaced by the live node's
    // id and metadata path when the browser knows the datacenter.
    public void addDatacenter(String hostId, String name, String vm, List<String> datastores, String fcmId, String backupId)
    {
        Map<String, VsphereDatacenter> dataMap = (Map<String, VsphereDatacenter>) vsphereObjectMap.get(VsphereDatacenter.class.getName());
        String path = getDatacenterPathForMap(name);
        if (dataMap.containsKey(path))
        {
            return;
        }
        VsphereDatacenter datacenter = new VsphereDatacenter();
        datacenter.setName(name);

        datacenter.setFcmId(fcmId);
        datacenter.setFcmBackupId(backupId);

        String[] v = new String[1];
        v[0] = vm;
        datacenter.setVms(v);
        String[] s = new String[datastores.size()];
        for (int i = 0; i < datastores.size(); i++)
        {
            s[i] = datastores.get(i);
        }
        datacenter.setDatastores(s);
        // Fallback key; for example hostId PROV1 and datacenter DC1 give "PROV1.DC1". It is
        // overwritten below when a live node is found.
        datacenter.setPrimaryKey(hostId + PRIMARY_KEY_SEPARATOR + name);

        datacenter.setParentPrimaryKey(providerUniqueId);
        datacenter.setType("datastore");

        datacenter.setProtectionInfo(protectionInfo);

        // The datacenter name alone is the query path for the browser, the same value
        // getDatacenterPathForMap returns.
        VSphereNode liveNode = vSphereObjBrowser.getVSphereNodeObj(path);
        if (liveNode != null)
        {
            datacenter.setPrimaryKey(liveNode.getId());
            datacenter.setPath(liveNode.getMetadataPath());
            // The RBAC id is derived from the node id, the final primary key and the live node's
            // RBAC path; the fallback branch passes a null path instead.
            datacenter.setRbacPathId(getHelper().getRbacIDFromPath(catProvId.getNodeId(), datacenter.getPrimaryKey(), liveNode.getRbacPath()));
        }
        else
        {
            datacenter.setPath(MessageFormat.format("vsphere:{0}", catProvId.getNodeId()));
            datacenter.setRbacPathId(getHelper().getRbacIDFromPath(catProvId.getNodeId(), datacenter.getPrimaryKey(), null));
        }
        datacenter.setProviderUniqueId(providerUniqueId);
        // This last setType call decides the stored type and overrides the earlier one.
        datacenter.setType("datacenter");
        dataMap.put(path, datacenter);

    }

    // Builds the datastore key as datacenterPK, then '*', then the URL-encoded datastore URL;
    // datacenter key dc-1 and URL U give "dc-1*" followed by the encoded U. addDatastore,
    // fillDatastoreInfomationToVM and addVDisk all build keys this way, which lets flash copy ids
    // be matched from datastores to VMs and disks.
    private String generateDatastorePK(String datacenterPK, String url)
    {
        String dsUrlEncoded = StringUtils.encodeURL(url);

        return datacenterPK + PRIMARY_KEY_SEPARATOR2 + dsUrlEncoded;
    }

    // Datastores are keyed by URL, so a datastore shared by several VMs is built once and each
    // later VM only adds its name to the vms array.
    public void addDatastore(String hostId, IbmFcmDatastore dInfo, String datacenter, String esxServer, String vm, String fcmId,
                             String backupId, String dataCenterPk, Long rbacPathId)
    {

        Map<String, VsphereDatastore> datastoreCatalogMap = (Map<String, VsphereDatastore>) vsphereObjectMap.get(VsphereDatastore.class
                .getName());

        // A repeated datastore keeps the datacenter, host and keys from its first VM; only its VM
        // list changes.
        if (datastoreCatalogMap.containsKey(dInfo.getUrl()))
        {
            VsphereDatastore temp = datastoreCatalogMap.get(dInfo.getUrl());
            temp.setVms(checkItemExist(temp.getVms(), vm));
            datastoreCatalogMap.put(dInfo.getUrl(), temp);
            return;
        }

        VsphereDatastore datastore = new VsphereDatastore();
        datastore.setName(dInfo.getName());
        datastore.setFcmId(fcmId);
        datastore.setFcmBackupId(backupId);
        datastore.setDatacenter(datacenter);
        datastore.setEsxServer(esxServer);
        datastore.setParentPrimaryKey(dataCenterPk);
        String[] items = new String[1];
        items[0] = vm;
        datastore.setVms(items);
        datastore.setRbacPathId(rbacPathId);

        // For example node id 7 and datacenter key dc-1 give "vsphere:7/datacenter:dc-1".
        datastore.setMetadataPath(MessageFormat.format(DATASTORE_METADATA_PATH, catProvId.getNodeId(),dataCenterPk));

        datastore.setPrimaryKey(generateDatastorePK(dataCenterPk, dInfo.getUrl()));

        // Starts with the shared run protection info; populateStorageInformation later replaces it
        // with a copy that names the backing volume and flash copy.
        datastore.setProtectionInfo(protectionInfo);
        // The summary and info objects carry only the name and URL; their other vSphere fields
        // stay unset.
        DatastoreSummary summary = new DatastoreSummary();
        summary.setName(dInfo.getName());
        summary.setUrl(dInfo.getUrl());
        datastore.setSummary(summary);

        DatastoreInfo info = new DatastoreInfo();
        info.setName(dInfo.getName());
        info.setUrl(dInfo.getUrl());
        datastore.setInfo(info);

        datastore.setProviderUniqueId(providerUniqueId);
        datastore.setType("datastore");

        datastoreCatalogMap.put(dInfo.getUrl(), datastore);
    }

    // Splits a folder path on '/' and drops the first segment. StringTokenizer skips empty
    // segments, so "/A/B/C" gives [B, C], "A" gives an empty list, and a null name also gives an
    // empty list.
    private List<String> getFolderList(String name)
    {
        List<String> folders = new ArrayList<String>();
        if (name != null)
        {
            StringTokenizer st = new StringTokenizer(name, FOLDER_PATH_SEPARATOR);
            int i = 0;
            while (st.hasMoreTokens())
            {
                if (i > 0)
                {
                    folders.add(st.nextToken());
                }
                else
                {
                    st.nextToken();
                }
                i++;
            }
        }
        return folders;
    }

    // Sets the VM's display path and a path-type string with one "/Folder" per folder segment. For
    // datacenter DC1 and folder "/A/B" the path is "Datacenters/DC1/A/B" and the path type
    // "Folder/Datacenter/Folder/Folder". When there is no folder, both stay unset.
    private void fillPathInformationForVM(VsphereVM vmDTO, IbmFcmVM inputVM)
    {
        String folder = inputVM.getVmFolder();
        String folderPath = "/Folder";
        if (folder != null)
        {
            StringTokenizer st = new StringTokenizer(folder, FOLDER_PATH_SEPARATOR);

            String pathTypePattern = "";
            // countTokens is evaluated on each pass, but no token is consumed, so the loop runs
            // exactly once per segment.
            for (int i = 0; i < st.countTokens(); i++)
            {
                pathTypePattern += folderPath;
            }
            // The folder string is appended unchanged, with all its segments, even though
            // addFolder drops the first one.
            vmDTO.setPath("Datacenters" + FOLDER_PATH_SEPARATOR + inputVM.getDatacenterName() + folder);
            vmDTO.setPathType("Folder/Datacenter" + pathTypePattern);
        }

    }

    // Creates a folder or vApp record for each folder segment after the first, chains each to its
    // parent, and returns the primary key of the deepest one; addVM uses that key as the VM's
    // parent. With no segments it returns dataCenterPk. For datacenter DC1 and folder "/X/Y/Z" the
    // map keys are "Datacenters/DC1/vm/Y" and then ".../Y/Z", and the live queries are "DC1/Y" and
    // then "DC1/Y/Z".
    public String addFolder(IbmFcmVM v, String hostId, String name, String fcmId, String backupId, String dataCenterPk, Long rbacPathId)
    {
        Map<String, VsphereFolder> dataMap = (Map<String, VsphereFolder>) vsphereObjectMap.get(VsphereFolder.class.getName());
        Map<String, VsphereVapp> vappMap = (Map<String, VsphereVapp>) vsphereObjectMap.get(VsphereVapp.class.getName());

        String parentPk = dataCenterPk;

        List<String> folderList = getFolderList(name);
        String path = "Datacenters" + FOLDER_PATH_SEPARATOR + v.getDatacenterName() + FOLDER_PATH_SEPARATOR + "vm";
        String parentFolderPath = null;

        // Live browser paths start from the datacenter name, while the map keys start with
        // "Datacenters/<name>/vm".
        String pathForLiveQuery = v.getDatacenterName();
        for (String singleFolder : folderList)
        {
            boolean bFolder = true;
            path += FOLDER_PATH_SEPARATOR + singleFolder;

            pathForLiveQuery += FOLDER_PATH_SEPARATOR + singleFolder;
            // A segment already recorded in this run as a folder or vApp is not rebuilt; the else
            // branch reuses its key as the next parent.
            if (!dataMap.containsKey(path) && !vappMap.containsKey(path))
            {
                VSphereNode liveNode = vSphereObjBrowser.getVSphereNodeObj(pathForLiveQuery);
                // A segment becomes a vApp only when the browser finds it and reports type
                // VirtualApp, in any letter case; a segment the browser does not know is treated
                // as a plain folder.
                if ((liveNode != null) && (liveNode.getType().equalsIgnoreCase("VirtualApp")))
                {
                    bFolder = false;
                }

                if (bFolder)
                {
                    VsphereFolder folder = new VsphereFolder();
                    folder.setName(singleFolder);

                    folder.setFcmId(fcmId);
                    folder.setFcmBackupId(backupId);

                    folder.setFolderType("vm");

                    folder.setProviderUniqueId(providerUniqueId);
                    folder.setType("folder");

                    folder.setProtectionInfo(protectionInfo);
                    // Fallback key datacenterPk.name, for example "dc-1.Y"; it is replaced by the
                    // live id when the browser knows the folder.
                    String pk = dataCenterPk + PRIMARY_KEY_SEPARATOR + singleFolder;
                    folder.setPrimaryKey(pk);
                    folder.setRbacPathId(rbacPathId);

                    VsphereFolder matchingFolder = path != null ? dataMap.get(path) : null;

                    if (matchingFolder == null)
                    {
                        if (liveNode != null)
                        {
                            folder.setPrimaryKey(liveNode.getId());
                            folder.setMetadataPath(liveNode.getMetadataPath());
                            folder.setParentFolderId(liveNode.getParentFolderId());
                        }
                        else
                        {
                            // Without a live node, the metadata path comes from the parent
                            // datacenter or folder already in the maps. The loop builds parents
                            // before their children, so the parent is always there to be found.
                            folder.setMetadataPath(getParentMetadataPath(parentPk));
                        }
                        folder.setParentPrimaryKey(parentPk);
                        // Advancing parentPk here makes the next segment's record a child of this
                        // one.
                        parentPk = folder.getPrimaryKey();
                        dataMap.put(path, folder);
                    }
                    else
                    {
                        parentPk = matchingFolder.getPrimaryKey();
                    }
                }
                else
                {
                    // vApp records carry only name, provider, type, keys and RBAC id; FCM ids and
                    // protection info are set on folders only.
                    VsphereVapp vapp = new VsphereVapp();
                    vapp.setName(singleFolder);

                    vapp.setProviderUniqueId(providerUniqueId);
                    vapp.setType("vapp");

                    String pk = dataCenterPk + PRIMARY_KEY_SEPARATOR + singleFolder;
                    vapp.setPrimaryKey(pk);
                    vapp.setRbacPathId(rbacPathId);

                    VsphereVapp matchingFolder = path != null ? vappMap.get(path) : null;

                    if (matchingFolder == null)
                    {
                        if (liveNode != null)
                        {
                            vapp.setPrimaryKey(liveNode.getId());
                            vapp.setMetadataPath(liveNode.getMetadataPath());
                        }
                        vapp.setParentPrimaryKey(parentPk);
                        parentPk = vapp.getPrimaryKey();
                        vappMap.put(path, vapp);
                    }
                    else
                    {
                        parentPk = matchingFolder.getPrimaryKey();
                    }
                }
                parentFolderPath = path;
            }
            else
            {
                // The segment exists in one of the two maps, so the lookup takes the key from
                // whichever map holds it.
                parentPk = dataMap.containsKey(path) ? dataMap.get(path).getPrimaryKey() : vappMap.get(path)
                        .getPrimaryKey();
            }
        }
        return parentPk;
    }

    // Hosts are keyed and identified by host name and hang directly under the vCenter, not under a
    // datacenter.
    public void addHost(String name, String fcmId, String backupId, String datacenterPk, Long rbacPathId)
    {
        Map<String, VsphereHost> dataMap = (Map<String, VsphereHost>) vsphereObjectMap.get(VsphereHost.class.getName());
        String path = name;
        if (dataMap.containsKey(path))
        {
            return;
        }

        VsphereHost h = new VsphereHost();
        h.setName(name);
        h.setFcmId(fcmId);
        h.setFcmBackupId(backupId);
        h.setHost(name);
        h.setPrimaryKey(name);
        h.setParentPrimaryKey(providerUniqueId);
        h.setProtectionInfo(protectionInfo);
        h.setRbacPathId(rbacPathId);
        h.setProviderUniqueId(providerUniqueId);
        h.setType("esxhost");
        dataMap.put(path, h);
    }

    // Fills two parallel arrays in the VM's datastore order, names and keys from
    // generateDatastorePK, so index i in one matches index i in the other. addFlashCopiesToVMs
    // later walks the key array.
    private void fillDatastoreInfomationToVM(IbmFcmVM v, VsphereVM vmDTO, String datacenterPk)
    {
        List<IbmFcmDatastore> dsList = v.getDatastores();
        List<String> dsNames = new ArrayList<String>();
        List<String> dsPk = new ArrayList<String>();
        for (IbmFcmDatastore ds : dsList)
        {
            dsNames.add(ds.getName());
            dsPk.add(generateDatastorePK(datacenterPk, ds.getUrl()));
        }
        vmDTO.setDataStores(dsNames.toArray(new String[dsNames.size()]));
        vmDTO.setDataStorePks(dsPk.toArray(new String[dsPk.size()]));
    }

    // Matches URLs case-insensitively over the VM's own datastores and returns null when none
    // matches.
    private IbmFcmDatastore getMatchingDatastore(IbmFcmVM v, String url)
    {
        List<IbmFcmDatastore> dsList = v.getDatastores();
        IbmFcmDatastore result = null;
        for (IbmFcmDatastore ds : dsList)
        {
            if (ds.getUrl().equalsIgnoreCase(url))
            {
                return ds;
            }
        }
        return result;
    }

    // Adds one VM record, keyed by the instance UUID that adjustVMId swapped in, and skips VMs
    // already added. The datastores list holds datastore names from createDatastoreUrlList.
    public void addVM(IbmFcmVM v, String parentPk, List<String> datastores, List<IbmFcmVMDisk> vdisks, String fcmId, String backupId,
                      ProtectionInfo protectionInfo, String datacenterPk, Long rbacPathId)
    {
        Map<String, VsphereVM> dataMap = (Map<String, VsphereVM>) vsphereObjectMap.get(VsphereVM.class.getName());
        String path = v.getVmInstanceUUID();
        if (dataMap.containsKey(path))
        {
            return;
        }

        VsphereVM n = new VsphereVM();
        n.setName(v.getVmName());
        n.setFcmId(fcmId);
        n.setFcmBackupId(backupId);
        n.setDatacenter(v.getDatacenterName());
        n.setEsxHostName(v.getEsxHostName());
        n.setFcmId(fcmId);
        n.setRbacPathId(rbacPathId);

        int ds = datastores.size();
        String[] items = new String[ds];
        for (int i = 0; i < ds; i++)
        {
            items[i] = datastores.get(i);
        }
        n.setDataStores(items);
        n.setPrimaryKey(v.getVmInstanceUUID());

        // Config and guest summaries are built only when the VM has at least one disk;
        // fillInfofromLive later writes into this config.
        if ((vdisks != null) && (vdisks.size() > 0))
        {
            VirtualMachineConfigSummary config = new VirtualMachineConfigSummary();
            // Derives the .vmx path by cutting the first disk's parent file at its first ".vmdk",
            // so "[ds1] vm1/vm1.vmdk" becomes "[ds1] vm1/vm1.vmx". The file name must contain
            // ".vmdk"; otherwise substring receives -1 and throws.
            String vmdk = vdisks.get(0).getParentDiskFile();
            StringBuffer r = new StringBuffer();

            int index = vmdk.indexOf(VM_VMDK);
            r.append(vmdk.substring(0, index));
            r.append(VM_VMX);
            config.setVmPathName(r.toString());
            config.setGuestFullName("");
            // Uuid gets the instance UUID and instanceUuid gets the VM UUID, both as they stand
            // after adjustVMId.
            config.setUuid(v.getVmInstanceUUID());
            config.setInstanceUuid(v.getVmUUID());

            n.setConfig(config);
            VirtualMachineGuestSummary guestInfo = new VirtualMachineGuestSummary();
            guestInfo.setGuestFullName("");
            n.setGuestInfo(guestInfo);
        }

        if (protectionInfo != null)
        {
            n.setProtectionInfo(protectionInfo);
        }
        // With a folder, parentPk is the deepest folder or vApp key from addFolder. Without one,
        // addFolder returned the datacenter key, and the parent folder id comes from the live
        // datacenter node.
        if (v.getVmFolder() != null)
        {
            n.setParentPrimaryKey(parentPk);
            n.setParentVmFolderId(parentPk);
        }
        else
        {
            VSphereNode liveDatacenter = vSphereObjBrowser.getVSphereNodeObj(v.getDatacenterName());
            n.setParentVmFolderId(vSphereObjBrowser.getFolderIdFromNode(liveDatacenter));
            n.setParentPrimaryKey(parentPk);
        }

        fillDatastoreInfomationToVM(v, n, datacenterPk);

        fillPathInformationForVM(n, v);

        n.setProviderUniqueId(providerUniqueId);
        n.setType("vm");

        // The result is null when the parent is a vApp or is missing from the maps, because
        // getParentMetadataPath checks only datacenters and folders.
        n.setMetadataPath(getParentMetadataPath(n.getParentPrimaryKey()));

        // Runs last so that the live VM file path replaces the one derived from the disk name.
        fillInfofromLive(n);

        dataMap.put(path, n);
    }

    // Looks up the live VM by primary key; when its config holds files.vmPathName, that path is
    // written into the VM config. Any exception is logged at info level and leaves the VM as it
    // was.
    private void fillInfofromLive(VsphereVM vm)
    {
        VSphereNode liveNode = vSphereObjBrowser.getVM(vm.getPrimaryKey());
        try
        {
            if ((liveNode != null) && (liveNode.getConfig() != null))
            {
                Map filesData = (Map) liveNode.getConfig().get("files");

                if (filesData != null)
                {
                    String path = (String) filesData.get("vmPathName");
                    if (path != null)
                    {
                        logger.info("Setting " + path + " for vm " + vm.getName());
                        vm.getConfig().setVmPathName(path);
                    }
                }

            }
        }
        catch (Exception e)
        {
            logger.info("", e);
        }
    }

    // Builds a snapshot record named FCM_SNAP_<backup id> under the VM; backup 42 gives
    // "FCM_SNAP_42" with key "<vm key>.FCM_SNAP_42". protectionInfo must already be set, because
    // its recovery point is read here.
    public VsphereVsnapShot getVMSnapshotInfo(VsphereVM vm, String fcmBackupId)
    {
        VsphereVsnapShot vmSnapshot = new VsphereVsnapShot();

        vmSnapshot.setName(MessageFormat.format("FCM_SNAP_{0}", fcmBackupId));

        vmSnapshot.setObjectType("vsnapshot");
        vmSnapshot.setProviderUniqueId(providerUniqueId);
        vmSnapshot.setType("vsnapshot");
        String pk = vm.getPrimaryKey() + PRIMARY_KEY_SEPARATOR + vmSnapshot.getName();
        vmSnapshot.setPrimaryKey(pk);
        vmSnapshot.setRecoveryPoint(vm.getRecoveryPoint());
        vmSnapshot.setProtectionInfo(protectionInfo);
        vmSnapshot.setProviderNodeId(vm.getProviderNodeId());
        vmSnapshot.setParentPrimaryKey(vm.getPrimaryKey());
        vmSnapshot.setEsxServer(vm.getEsxHostName());
        vmSnapshot.setSessionId(vm.getSessionId());
        vmSnapshot.setSiteId(vm.getSiteId());
        // The stored recovery point is the one from the run's protection info, which replaces the
        // VM's value set above.
        vmSnapshot.setRecoveryPoint(protectionInfo.getRecoveryPoint());

        VirtualMachineSnapshotTree info = new VirtualMachineSnapshotTree();
        info.setName(vmSnapshot.getName());
        vmSnapshot.setInfo(info);

        return vmSnapshot;
    }

    // Disks are keyed by vmid.key; VM "uuid1" and disk key 2000 give "uuid1.2000", which is also
    // the disk's primary key. The VM's instance UUID becomes the parent key.
    public void addVDisk(IbmFcmVMDisk diskInfo, IbmFcmVM vmInfo, String name, String vmid, String key, String esxHost, String dataStoreUrl,
                         String fcmId, String backupId, String datacenterPk, Long rbacPathId)
    {
        Map<String, VsphereVDisk> dataMap = (Map<String, VsphereVDisk>) vsphereObjectMap.get(VsphereVDisk.class.getName());

        String path = vmid + PRIMARY_KEY_SEPARATOR + key;
        if (dataMap.containsKey(path))
        {
            return;
        }
        VsphereVDisk v = new VsphereVDisk();

        v.setName(name);
        v.setFcmId(fcmId);
        v.setFcmBackupId(backupId);
        v.setEsxServer(esxHost);
        v.setProviderUniqueId(providerUniqueId);
        v.setType("vdisk");
        v.setRbacPathId(rbacPathId);

        // Datastore name and key are set only when the disk's datastore URL matches one of the
        // VM's datastores. Otherwise the key stays null, and addFlashCopiesToVDisk leaves the disk
        // with the shared protection info.
        IbmFcmDatastore fcmDataStore = getMatchingDatastore(vmInfo, dataStoreUrl);
        if (fcmDataStore != null)
        {
            v.setDataStore(fcmDataStore.getName());
            v.setDataStorePrimaryKey(generateDatastorePK(datacenterPk, diskInfo.getDatastoreURL()));
        }

        String pk = vmid + PRIMARY_KEY_SEPARATOR + key;
        v.setPrimaryKey(pk);

        v.setParentPrimaryKey(vmid);

        v.setDiskType(VsphereVDisk.VDiskType.NON_RDM);

        v.setProtectionInfo(protectionInfo);
        v.setVm(vmInfo.getVmName());
        VirtualDisk info = new VirtualDisk();
        // Integer.valueOf throws NumberFormatException when the disk key is not a decimal integer.
        info.setKey(Integer.valueOf(diskInfo.getDiskkey()));
        Description descr = new Description();
        descr.setLabel(diskInfo.getLabel());
        descr.setSummary(diskInfo.getSize());
        info.setDeviceInfo(descr);
        info.setCapacityInBytes(diskInfo.getSizeBytes());

        // Integer division, so 10737418240 bytes gives 10485760 KB; the KB value is left unset
        // when the size is null.
        if (diskInfo.getSizeBytes() != null)
        {
            info.setCapacityInKB(diskInfo.getSizeBytes() / KILO_BYTES);
        }

        VirtualDiskFlatVer2BackingInfo bkingInfo = new VirtualDiskFlatVer2BackingInfo();
        bkingInfo.setFileName(diskInfo.getParentDiskFile());
        info.setBacking(bkingInfo);

        v.setInfo(info);

        dataMap.put(path, v);
    }

    // Copies only the policy, sub-policy, time and recovery point fields. Each copy's flash copy,
    // volume, snapshot and storage-type arrays therefore start unset and can be filled
    // independently. protectionInfo must be built before this is called.
    private ProtectionInfo getCloneofProtectionInfo()
    {
        ProtectionInfo info = new ProtectionInfo();
        info.setPolicyName(this.protectionInfo.getPolicyName());
        info.setSubPolicyName(this.protectionInfo.getSubPolicyName());
        info.setSubPolicyType(this.protectionInfo.getSubPolicyType());
        info.setProtectionTime(this.protectionInfo.getProtectionTime());
        info.setRecoveryPoint(this.protectionInfo.getRecoveryPoint());
        info.setSubPolicySubType(this.protectionInfo.getSubPolicySubType());
        return info;
    }

    // Policy and sub-policy names both come from the policy snapshot. The sub-policy type is
    // MIRROR for global mirror runs and SNAPSHOT otherwise, and the recovery point reference is
    // the recovery point's primary key.
    private ProtectionInfo getProtectionInfo(RecoveryPoint rp, IbmFcmBackup b, TaskContext task, boolean globalMirrorBackup)
    {
        ProtectionInfo info = new ProtectionInfo();
        info.setPolicyName(task.getJobsessionContext().getPolicySnapshot().getName());
        info.setSubPolicyName(task.getJobsessionContext().getPolicySnapshot().getName());
        String subType = globalMirrorBackup ? "MIRROR" : "SNAPSHOT";
        info.setSubPolicyType(subType);
        info.setSubPolicySubType("IBMFCM");
        info.setProtectionTime(rp.getProtectionTime());
        info.setRecoveryPoint(rp.getPrimaryKey());
        return info;
    }

    // Turns each flash copy pair in the backup detail into a lookup record. Its name, also used as
    // its key, is the source volume name followed by the parsed start time in milliseconds. The
    // parsed text is the start string with the target name appended; DateFormat.parse reads from
    // the beginning and need not consume the whole text. If parsing fails, the name ends in
    // "null".
    private List<IBMSVCFlashCopy> getListofSvcFlashCopy(IbmFcmBackupDetail backupDetail)
    {
        List<IBMSVCFlashCopy> copies = new ArrayList<IBMSVCFlashCopy>();
        List<IbmFcmFlashCopy> flashCopies = backupDetail.getFlashCopies();
        for (IbmFcmFlashCopy flashCopy : flashCopies)
        {
            IBMSVCFlashCopy flashDTO = new IBMSVCFlashCopy();
            flashDTO.setSourceVolumeName(flashCopy.getSource());
            flashDTO.setTargetVolumeName(flashCopy.getTarget());
            flashDTO.setName(flashDTO.getSourceVolumeName() + getTimeFromDateStr(backupDetail.getStart() + flashDTO.getTargetVolumeName()));

            flashDTO.setPrimaryKey(flashDTO.getName());

            copies.add(flashDTO);

        }
        return copies;
    }

    // Builds the recovery point named after the backup and timed from its start string. Its GUID
    // key is generated from the policy name, id and type, together with the session id and backup
    // id, so sessionId must already be set.
    private RecoveryPoint getRecoveryPointInfo(IbmFcmBackupDetail backupDetail, TaskContext task)
    {
        RecoveryPoint rp = new RecoveryPoint();
        String policyName = task.getJobsessionContext().getPolicySnapshot().getName();
        rp.setPolicyName(policyName);
        rp.setPolicyType(task.getJobsessionContext().getPolicySnapshot().getType());
        rp.setPolicyId(task.getJobsessionContext().getPolicySnapshot().getId());
        rp.setSubPolicyName("");
        rp.setSubPolicyLabel("");
        rp.setProtectionTime(getTimeFromDateStr(backupDetail.getStart()));
        rp.setName(backupDetail.getName());
        rp.setPrimaryKey(GuidGenerator.generateGUID(
                policyName + task.getJobsessionContext().getPolicySnapshot().getId() + task.getJobsessionContext().getPolicySnapshot().getType(),
                sessionId.longValue() + backupDetail.getBackupId()));
        return rp;

    }

    // The datacenter name is used unchanged, both as its map key and as its live query path.
    private String getDatacenterPathForMap(String datacenterName)
    {
        return datacenterName;
    }

    // Runs one backup through the whole pipeline, in an order that matters. The VM loop fills the
    // vSphere maps, then populateStorageInformation gives every datastore its volume and flash
    // copy ids. addFlashCopiesToVMs copies those ids to VMs and addFlashCopiesToVDisk to disks;
    // addFlashCopiesToFolder reads the VM results and copies them to folders. An XSBException from
    // storage resolution ends the call before anything is persisted.
    public void catalogBackupDetails(IbmFcmBackup b, IbmFcmBackupDetail bkupDetail, TaskContext task, Long sessionId, boolean globalMirrorBackup)
    {
        String mode = bkupDetail.getMode();

        logger.info(bkupDetail.getName() + " Backup Mode : " + mode + " GlobalMirrorJob :" + globalMirrorBackup);
        // A null mode counts as no VM snapshots.
        bHasVMSnapshots = ((mode != null) && ((mode.equalsIgnoreCase("SNAPSHOT_INCL_MEM")) || (mode.equalsIgnoreCase("SNAPSHOT_EXCL_MEM"))));

        // Stored before getRecoveryPointInfo runs, because that method reads it for the GUID.
        this.sessionId = sessionId;

        // Resets all per-type maps, so nothing from an earlier call on this instance carries over.
        initVSphereObjectMap();

        RecoveryPoint recoveryPoint = new RecoveryPoint();

        Map<String, IbmFcmDatastore> datastoreMap = new HashMap<String, IbmFcmDatastore>();
        List<IbmFcmVM> vms = bkupDetail.getVms();

        this.fcmInfo.getNode();

        // This upper-cased value keys the vCenter, is the parent of datacenters and hosts, and is
        // the prefix of datacenter fallback keys.
        this.providerUniqueId = this.catProvId.getUniqueId().toUpperCase();

        String hostId = this.providerUniqueId;
        // fcmId stays null when there is no FCM info or node.
        if ((this.fcmInfo != null) && (this.fcmInfo.getNode() != null))
        {
            this.fcmId = this.fcmInfo.getNode().getUniqueId();
            if (this.fcmId == null)
            {
                this.fcmId = "null";
            }
        }
        this.backupId = b.getBackupId();
        if (this.backupId == null)
        {
            this.backupId = "null";
        }
        // Node unique id "N1" and backup id "42" give "N1.42"; a missing backup id gives
        // "N1.null".
        this.backupId = (this.fcmInfo.getNode().getUniqueId() + "." + this.backupId);

        b.setPrimaryKey(this.backupId);

        // The backup takes the first VM's backup name; with no VMs it keeps its own name.
        if ((vms != null) && (!vms.isEmpty()))
        {
            b.setName(vms.get(0).getBackupName());
        }

        recoveryPoint = getRecoveryPointInfo(bkupDetail, task);

        // Built once per call; every clone made later copies its fields from this object.
        this.protectionInfo = getProtectionInfo(recoveryPoint, b, task, globalMirrorBackup);

        for (IbmFcmVM v : vms)
        {
            // Must run before any record reads the VM's UUIDs, because addVM, addVDisk and
            // fillInfofromLive key on getVmInstanceUUID.
            adjustVMId(v);

            String dataCenterPk = null;
            Long dataCenterRbac = null;
            // createDatastoreUrlList returns datastore names, so this list holds names.
            List<String> datastoreUrls = createDatastoreUrlList(v.getDatastores());

            addVCenter(catProvId.getHostName(), catProvId.getNodeId(), this.fcmId, this.backupId);
            addDatacenter(hostId, v.getDatacenterName(), v.getVmName(), datastoreUrls, this.fcmId, this.backupId);

            // Reads the datacenter that was just added or found, so its key is the live id when
            // one exists. addDatacenter must run first, or this lookup returns null.
            dataCenterPk = vsphereObjectMap.get(VsphereDatacenter.class.getName()).get(getDatacenterPathForMap(v
                    .getDatacenterName())).getPrimaryKey();
            dataCenterRbac = vsphereObjectMap.get(VsphereDatacenter.class.getName()).get(getDatacenterPathForMap(v
                    .getDatacenterName())).getRbacPathId();

            List<IbmFcmDatastore> ds = v.getDatastores();
            for (IbmFcmDatastore d : ds)
            {
                // Collects every datastore of every VM by URL for populateStorageInformation; a
                // datastore shared by several VMs appears once.
                datastoreMap.put(d.getUrl(), d);
                addDatastore(hostId, d, v.getDatacenterName(), v.getEsxHostName(), v.getVmName(), this.fcmId, this.backupId, dataCenterPk,
                        dataCenterRbac);
            }

            addHost(v.getEsxHostName(), this.fcmId, this.backupId, dataCenterPk, dataCenterRbac);

            String folderPk = addFolder(v, hostId, v.getVmFolder(), this.fcmId, this.backupId, dataCenterPk, dataCenterRbac);

            addVM(v, folderPk, datastoreUrls, v.getVmDisks(), this.fcmId, this.backupId, this.protectionInfo, dataCenterPk, dataCenterRbac);

            List<IbmFcmVMDisk> vDisks = v.getVmDisks();

            if (vDisks != null)
            {

                for (IbmFcmVMDisk d : vDisks)
                {
                    addVDisk(d, v, d.getLabel(), v.getVmInstanceUUID(), d.getDiskkey(), v.getEsxHostName(), d.getDatastoreURL(), this.fcmId,
                            this.backupId, dataCenterPk, dataCenterRbac);
                }
            }
        }

        // Throws XSBException when a datastore's LUN or a flash copy cannot be resolved, which
        // skips the rest of the call, persistence included.
        populateStorageInformation(bkupDetail, datastoreMap, globalMirrorBackup);

        // b.getBackupId() is the raw id rather than the composite backupId field, so snapshot
        // names use the plain backup id.
        addFlashCopiesToVMs(b.getBackupId());

        addFlashCopiesToVDisk();

        addFlashCopiesToFolder();

        // Without a catalog provider and provider id, the built objects stay in the maps until the
        // next call resets them.
        if ((this.ibmCatProvider != null) && (this.catProvId != null))
        {
            logger.info("Persisting Backup:" + b.getBackupId());

            b.setFcmId(this.fcmId);
            b.setFcmBackupId(this.backupId);

            this.ibmCatProvider.persistProviderObjects(sessionId, this.catProvId, new IbmFcmBackup[]{b});

            Map<String, IBMSVCFlashCopy> flashCopyMap = (Map<String, IBMSVCFlashCopy>) vsphereObjectMap.get(IBMSVCFlashCopy.class.getName());

            // The recovery point lists every flash copy resolved in this run.
            recoveryPoint.setIbmSvcFlashCopies(flashCopyMap.values().toArray(new IBMSVCFlashCopy[flashCopyMap.values().size()]));

            // Persisting happens in three steps: the backup, then the recovery point, then the
            // vSphere and storage objects.
            this.ibmCatProvider.persistProviderObjects(sessionId, this.catProvId, new RecoveryPoint[]{recoveryPoint});

            persistVSphereObjects();
        }
    }

    // Swaps the VM UUID and the VM instance UUID.
    private void adjustVMId(IbmFcmVM v)
    {
        // After the swap, getVmInstanceUUID returns the value first reported as the VM UUID, and
        // the other way round; a second call on the same object would undo it.
        String uid = v.getVmUUID();

        v.setVmUUID(v.getVmInstanceUUID());
        v.setVmInstanceUUID(uid);

    }

    // Appends every element of data to the list, keeping duplicates and order; a null or empty
    // array adds nothing.
    private void addToArray(List<String> outputList, String[] data)
    {
        if ((data != null) && (data.length > 0))
        {
            for (String st : data)
            {
                outputList.add(st);
            }
        }
    }

    // Set variant, so repeated ids collapse into one; a null or empty array adds nothing.
    private void addToArray(Set<String> outputList, String[] data)
    {
        if ((data != null) && (data.length > 0))
        {
            for (String st : data)
            {
                outputList.add(st);
            }
        }
    }

    // For each folder, gathers the distinct flash copy ids of all VMs whose path contains the
    // folder's map key; key "Datacenters/DC1/vm/A" matches VM path "Datacenters/DC1/vm/A/B". Each
    // VM's protection info must already hold its ids, so this runs after addFlashCopiesToVMs. A
    // folder with no matching VM gets an empty array.
    private void addFlashCopiesToFolder()
    {
        Map<String, VsphereFolder> folderMap = (Map<String, VsphereFolder>) vsphereObjectMap.get(VsphereFolder.class.getName());

        Map<String, VsphereVM> vmMap = (Map<String, VsphereVM>) vsphereObjectMap.get(VsphereVM.class.getName());

        for (String folderKey : folderMap.keySet())
        {
            Set<String> flashCopies = new HashSet<String>();

            for (VsphereVM vm : vmMap.values())
            {
                if ((vm.getPath() != null) && (vm.getPath().indexOf(folderKey) != -1))
                {
                    addToArray(flashCopies, vm.getProtectionInfo().getFlashCopyIds());
                }
            }
            ProtectionInfo info = getCloneofProtectionInfo();
            info.setFlashCopyIds(flashCopies.toArray(new String[flashCopies.size()]));
            folderMap.get(folderKey).setProtectionInfo(info);

        }
    }

    // Gives each disk a copy of the run protection info holding its datastore's flash copy ids,
    // finding the datastore through the key set in addVDisk. Disks whose key matches no datastore
    // keep their current protection info.
    private void addFlashCopiesToVDisk()
    {
        Map<String, VsphereVDisk> vDiskList = (Map<String, VsphereVDisk>) vsphereObjectMap.get(VsphereVDisk.class.getName());
        Map<String, VsphereDatastore> datastoreCatalogMap = (Map<String, VsphereDatastore>) vsphereObjectMap.get(VsphereDatastore.class
                .getName());
        // Re-indexes datastores by primary key, because the catalog map is keyed by URL while
        // disks and VMs hold datastore keys.
        Map<String, VsphereDatastore> dsWithPK = new HashMap<String, VsphereDatastore>();
        for (VsphereDatastore ds : datastoreCatalogMap.values())
        {
            dsWithPK.put(ds.getPrimaryKey(), ds);
        }

        String dsPk = null;
        for (VsphereVDisk vdisk : vDiskList.values())
        {
            dsPk = vdisk.getDataStorePrimaryKey();
            List<String> flashCopies = new ArrayList<String>();
            if (dsWithPK.containsKey(dsPk))
            {
                VsphereDatastore ds = dsWithPK.get(dsPk);

                addToArray(flashCopies, ds.getProtectionInfo().getFlashCopyIds());

                ProtectionInfo info = getCloneofProtectionInfo();
                info.setFlashCopyIds(flashCopies.toArray(new String[flashCopies.size()]));
                vdisk.setProtectionInfo(info);
            }
        }
    }

    // For each VM, merges the flash copy ids and protected volume keys of all its datastores,
    // keeping duplicates, into a fresh copy of the run protection info with storage type IBMSVC.
    // With VM snapshots enabled it also registers one snapshot record per VM. Snapshot ids are set
    // to an empty array in both branches.
    private void addFlashCopiesToVMs(String fcmBackupId)
    {
        Map<String, VsphereVM> vmList = (Map<String, VsphereVM>) vsphereObjectMap.get(VsphereVM.class.getName());
        Map<String, VsphereDatastore> datastoreCatalogMap = (Map<String, VsphereDatastore>) vsphereObjectMap.get(VsphereDatastore.class
                .getName());
        Map<String, VsphereDatastore> dsWithPK = new HashMap<String, VsphereDatastore>();
        for (VsphereDatastore ds : datastoreCatalogMap.values())
        {
            dsWithPK.put(ds.getPrimaryKey(), ds);
        }

        for (VsphereVM vm : vmList.values())
        {
            String[] pks = vm.getDataStorePks();
            List<String> flashCopies = new ArrayList<String>();
            List<String> volumeIds = new ArrayList<String>();
            // fillDatastoreInfomationToVM runs in addVM for every VM, so this key array is never
            // null here.
            for (String pk : pks)
            {
                if (dsWithPK.containsKey(pk))
                {
                    VsphereDatastore ds = dsWithPK.get(pk);

                    addToArray(flashCopies, ds.getProtectionInfo().getFlashCopyIds());
                    addToArray(volumeIds, ds.getProtectionInfo().getProtectedVolumePks());
                }
            }
            ProtectionInfo info = getCloneofProtectionInfo();

            info.setStorageType(new String[]{"IBMSVC"});
            info.setProtectedVolumePks(volumeIds.toArray(new String[volumeIds.size()]));
            info.setFlashCopyIds(flashCopies.toArray(new String[flashCopies.size()]));

            if (this.bHasVMSnapshots)
            {
                VsphereVsnapShot snapshot = getVMSnapshotInfo(vm, fcmBackupId);

                ((Map) this.vsphereObjectMap.get(VsphereVsnapShot.class.getName())).put(snapshot.getPrimaryKey(), snapshot);

                info.setSnapshotIds(new String[]{});
            }
            else
            {
                info.setSnapshotIds(new String[]{});
            }
            vm.setProtectionInfo(info);
        }
    }

    // Collects datastore names, not URLs, in the list's order.
    private List<String> createDatastoreUrlList(List<IbmFcmDatastore> datastores)
    {
        List<String> retVal = new ArrayList<String>();
        for (IbmFcmDatastore d : datastores)
        {
            retVal.add(d.getName());
        }

        return retVal;
    }

    public String getProviderObjectName()
    {
        return PROVIDER_OBJECT_NAME;
    }

    // Parses with a new formatter on each call, in the JVM default locale, and returns epoch
    // milliseconds. When the text does not match TIMEPATTERN it prints the stack trace and returns
    // null.
    private Long getTimeFromDateStr(String inputStr)
    {
        SimpleDateFormat format = new SimpleDateFormat(TIMEPATTERN);
        Date date = null;
        try
        {
            date = format.parse(inputStr);

            return date.getTime();
        }
        catch (ParseException e)
        {

            e.printStackTrace();
        }
        return null;
    }

    // Logs each flash copy the storage reports for the result's volume. A null result does
    // nothing, and lookup failures are logged rather than thrown.
    private void printFlashCopies(IBMSVCResult result)
    {
        if (result != null)
        {
            IBMSVCFlashCopy[] copies = null;
            try
            {
                copies = result.getStorageHandler().getFlashCopies(result.getVol().getPrimaryKey());
                for (IBMSVCFlashCopy copy : copies)
                {
                    logger.info(result.getVol().getName() + " copies " + copy.getName() + ":" + copy.getSourceVolumeName() + ":"
                                + copy.getTargetVolumeName() + ":" + copy.getStartTime());
                }
            }
            catch (Exception e)
            {
                logger.info("Failed to find flash copies ", e);
            }

        }
    }

    // Searches only handlers whose source node unique id equals storageProviderId, ignoring case,
    // and returns the first that holds a volume of that name. Lookup exceptions are logged and the
    // search goes on; the result is null when no handler matches. populateStorageInformation calls
    // this with a mirror's auxiliary cluster id and the flash copy's source volume name.
    private IBMSVCResult findMatchingStorageProvider(String storageProviderId, String volumeName)
    {
        IBMSVCResult result = null;

        IBMSVCVolume vol = null;

        for (IBMStorageHandler handler : this.storageHandler)
        {
            if (!handler.getSourceNode().getUniqueId().equalsIgnoreCase(storageProviderId))
            {
                continue;
            }
            try
            {
                vol = handler.getVolumeMatchingName(volumeName);
            }
            catch (Exception e)
            {
                logger.info(" Failed to find volume " + volumeName + " in  storage " + handler.getSourceNode().getName(), e);
            }

            if (vol != null)
            {
                logger.info(" Match for volume  " + volumeName + " was found in storage " + handler.getSourceNode().getName());
                result = new IBMSVCResult();
                result.setStorageHandler(handler);
                result.setVol(vol);
                return result;
            }
        }
        return result;
    }

    // Asks every handler in order for the volume with this LUN id and returns the first hit,
    // logging and skipping handler errors; the result is null when no handler has it. In global
    // mirror runs the hit must also be the target of a mirror relationship; if it is not,
    // XSBException is thrown instead of trying further handlers.
    private IBMSVCResult findMatchingStorageProvider(String uniqueId, boolean globalMirrorBackup)
    {
        IBMSVCResult result = null;

        IBMSVCVolume vol = null;

        for (IBMStorageHandler handler : this.storageHandler)
        {

            try
            {
                vol = handler.getVolumes(uniqueId);
            }
            catch (Exception e)
            {
                logger.info(" Failed to find volume " + uniqueId + " in  storage " + handler.getSourceNode().getName(), e);
            }

            if (vol != null)
            {
                logger.info(" Match for  " + uniqueId + " was found in storage " + handler.getSourceNode().getName() + " was present. Volume Name :"
                            + vol.getName());
                result = new IBMSVCResult();
                result.setStorageHandler(handler);
                result.setVol(vol);
                if (globalMirrorBackup)
                {
                    result.setMirrorRelationship(handler.getMirrorRelationshipsHavingTargetVolume(vol.getName()));

                    // A null relationship means the volume is the target of no mirror
                    // relationship, and the whole run fails.
                    if (result.getMirrorRelationship() == null)
                    {
                        throw new XSBException("Failed to find mirror relationship for :" + vol.getName());
                    }

                }
                return result;
            }
        }
        return result;
    }

    // Matches a flash copy's source volume name, ignoring case, against the resolved datastore
    // volumes. In mirror runs it compares with each relationship's auxiliary volume name,
    // otherwise with the volume name itself, and returns null when nothing matches. Relationships
    // are present in mirror runs because findMatchingStorageProvider throws when one is missing.
    private IBMSVCResult getResultMatchingVol(String srcVol, List<IBMSVCResult> svcResults, boolean globalMirrorBackup)
    {
        if (globalMirrorBackup)
        {
            for (IBMSVCResult result : svcResults)
            {
                if (srcVol.equalsIgnoreCase(result.getMirrorRelationship().getAuxVdiskName()))
                {
                    return result;
                }
            }
        }
        else
        {
            for (IBMSVCResult result : svcResults)
            {
                if (result.getVol().getName().equalsIgnoreCase(srcVol))
                {
                    return result;
                }
            }

        }
        return null;
    }

    // Persists each per-type map as a typed array, in a fixed order: vCenter, datacenters, hosts,
    // VMs, folders, vApps, disks, VM snapshots, flash copies, volumes, storage systems, then
    // datastores. Empty maps are passed as empty arrays.
    private void persistVSphereObjects()
    {
        this.ibmCatProvider.persistProviderObjects(this.sessionId, this.catProvId,
                this.vsphereObjectMap.get(VsphereNodeInfo.class.getName()).values().toArray(
                        new VsphereNodeInfo[this.vsphereObjectMap.get(VsphereNodeInfo.class.getName()).values().size()]));

        this.ibmCatProvider.persistProviderObjects(this.sessionId, this.catProvId,
                this.vsphereObjectMap.get(VsphereDatacenter.class.getName()).values().toArray(
                        new VsphereDatacenter[this.vsphereObjectMap.get(VsphereDatacenter.class.getName()).values().size()]));

        this.ibmCatProvider.persistProviderObjects(this.sessionId, this.catProvId,
                this.vsphereObjectMap.get(VsphereHost.class.getName()).values().toArray(
                        new VsphereHost[this.vsphereObjectMap.get(VsphereHost.class.getName()).values().size()]));

        this.ibmCatProvider.persistProviderObjects(this.sessionId, this.catProvId,
                this.vsphereObjectMap.get(VsphereVM.class.getName()).values().toArray(
                        new VsphereVM[this.vsphereObjectMap.get(VsphereVM.class.getName()).values().size()]));

        this.ibmCatProvider.persistProviderObjects(this.sessionId, this.catProvId,
                this.vsphereObjectMap.get(VsphereFolder.class.getName()).values().toArray(
                        new VsphereFolder[this.vsphereObjectMap.get(VsphereFolder.class.getName()).values().size()]));

        this.ibmCatProvider.persistProviderObjects(this.sessionId, this.catProvId,
                this.vsphereObjectMap.get(VsphereVapp.class.getName()).values().toArray(
                        new VsphereVapp[this.vsphereObjectMap.get(VsphereVapp.class.getName()).values().size()]));

        this.ibmCatProvider.persistProviderObjects(this.sessionId, this.catProvId,
                this.vsphereObjectMap.get(VsphereVDisk.class.getName()).values().toArray(
                        new VsphereVDisk[this.vsphereObjectMap.get(VsphereVDisk.class.getName()).values().size()]));

        this.ibmCatProvider.persistProviderObjects(this.sessionId, this.catProvId,
                this.vsphereObjectMap.get(VsphereVsnapShot.class.getName()).values().toArray(
                        new VsphereVsnapShot[this.vsphereObjectMap.get(VsphereVsnapShot.class.getName()).values().size()]));

        this.ibmCatProvider.persistProviderObjects(this.sessionId, this.catProvId,
                this.vsphereObjectMap.get(IBMSVCFlashCopy.class.getName()).values().toArray(
                        new IBMSVCFlashCopy[this.vsphereObjectMap.get(IBMSVCFlashCopy.class.getName()).values().size()]));

        this.ibmCatProvider.persistProviderObjects(this.sessionId, this.catProvId,
                this.vsphereObjectMap.get(IBMSVCVolume.class.getName()).values().toArray(
                        new IBMSVCVolume[this.vsphereObjectMap.get(IBMSVCVolume.class.getName()).values().size()]));

        this.ibmCatProvider.persistProviderObjects(this.sessionId, this.catProvId,
                this.vsphereObjectMap.get(IBMSVCSystemInfo.class.getName()).values().toArray(
                        new IBMSVCSystemInfo[this.vsphereObjectMap.get(IBMSVCSystemInfo.class.getName()).values().size()]));

        this.ibmCatProvider.persistProviderObjects(this.sessionId, this.catProvId,
                this.vsphereObjectMap.get(VsphereDatastore.class.getName()).values().toArray(
                        new VsphereDatastore[this.vsphereObjectMap.get(VsphereDatastore.class.getName()).values().size()]));
    }

    // Creates one empty map for each of the twelve record types. Every map lookup in this class
    // uses one of these class names, so the casts elsewhere always find an entry.
    private void initVSphereObjectMap()
    {
        this.vsphereObjectMap = new HashMap<>();
        this.vsphereObjectMap.put(VsphereDatacenter.class.getName(), new HashMap<>());
        this.vsphereObjectMap.put(VsphereFolder.class.getName(), new HashMap<>());
        this.vsphereObjectMap.put(VsphereHost.class.getName(), new HashMap<>());
        this.vsphereObjectMap.put(VsphereVM.class.getName(), new HashMap<>());
        this.vsphereObjectMap.put(VsphereNodeInfo.class.getName(), new HashMap<>());
        this.vsphereObjectMap.put(VsphereVDisk.class.getName(), new HashMap<>());
        this.vsphereObjectMap.put(VsphereVapp.class.getName(), new HashMap<>());
        this.vsphereObjectMap.put(VsphereDatastore.class.getName(), new HashMap<>());
        this.vsphereObjectMap.put(IBMSVCSystemInfo.class.getName(), new HashMap<>());
        this.vsphereObjectMap.put(IBMSVCVolume.class.getName(), new HashMap<>());
        this.vsphereObjectMap.put(IBMSVCFlashCopy.class.getName(), new HashMap<>());
        this.vsphereObjectMap.put(VsphereVsnapShot.class.getName(), new HashMap<>());
    }

    // Describes the storage system behind a result. The source node supplies the name, its unique
    // id as primary and provider key, and its node id as both node id and UUID; the handler
    // supplies the product name and I/O groups.
    private IBMSVCSystemInfo getSystemInfoFromSVCResult(IBMSVCResult svcResult)
    {
        ProviderNode nd = svcResult.getStorageHandler().getSourceNode();
        IBMSVCSystemInfo systemInfo = new IBMSVCSystemInfo();
        systemInfo.setName(nd.getName());
        systemInfo.setPrimaryKey(nd.getUniqueId());

        systemInfo.setProviderUniqueId(nd.getUniqueId());
        systemInfo.setProviderNodeId(nd.getId());
        systemInfo.setUUID(nd.getId());
        systemInfo.setSiteId(nd.getSiteId());

        systemInfo.setFcmId(this.fcmId);
        systemInfo.setFcmBackupId(this.backupId);
        systemInfo.setProductName(svcResult.getStorageHandler().getSystemInfo().getProductName());
        systemInfo.setIoGroup(svcResult.getStorageHandler().getIogroups());
        return systemInfo;
    }

    // Resolves storage in two passes. First, each datastore URL's LUN id is mapped to a volume,
    // and the datastore gets a copy of the run protection info naming that volume; a missing
    // volume throws XSBException. Then each flash copy listed in the backup is tied to one of
    // those volumes and fetched from the storage, from the auxiliary cluster in mirror runs. It is
    // recorded together with its storage system and source volume, and any gap throws.
    private void populateStorageInformation(IbmFcmBackupDetail bkupDetail, Map<String, IbmFcmDatastore> datastoreMap, boolean globalMirrorBackup)
    {
        Map<String, IBMSVCSystemInfo> storageNodeMap = (Map<String, IBMSVCSystemInfo>) vsphereObjectMap
                .get(IBMSVCSystemInfo.class.getName());
        Map<String, IBMSVCVolume> storageVolMap = (Map<String, IBMSVCVolume>) vsphereObjectMap.get(IBMSVCVolume.class.getName());
        Map<String, IBMSVCFlashCopy> flashCopyMap = (Map<String, IBMSVCFlashCopy>) vsphereObjectMap.get(IBMSVCFlashCopy.class.getName());
        Map<String, VsphereDatastore> datastoreCatalogMap = (Map<String, VsphereDatastore>) vsphereObjectMap.get(VsphereDatastore.class
                .getName());

        List<IBMSVCResult> svcResults = new ArrayList<IBMSVCResult>();
        for (String key : datastoreMap.keySet())
        {
            // Datastores are matched to volumes by LUN id, not by name or URL.
            IBMSVCResult result = findMatchingStorageProvider(datastoreMap.get(key).getLunid(), globalMirrorBackup);
            if (result != null)
            {
                // Keeping the URL lets the flash copy pass find the datastore that owns the
                // volume.
                result.setDatastoreURL(key);
                svcResults.add(result);
                ProtectionInfo info = getCloneofProtectionInfo();
                info.setProtectedVolumePks(new String[]{result.getVol().getPrimaryKey()});
                info.setStorageType(new String[]{"IBMSVC"});
                datastoreCatalogMap.get(key).setProtectionInfo(info);
            }
            else
            {
                throw new XSBException("Failed to find volume for lunid :" + datastoreMap.get(key).getLunid() + " Skipping backup "
                                       + bkupDetail.getName());
            }
        }

        List<IBMSVCFlashCopy> flashCopies = getListofSvcFlashCopy(bkupDetail);

        for (IBMSVCFlashCopy copy : flashCopies)
        {
            IBMSVCResult copyInfoResult = getResultMatchingVol(copy.getSourceVolumeName(), svcResults, globalMirrorBackup);

            if (copyInfoResult == null)
            {
                throw new XSBException("Failed to find info for flash  related to volume :" + copy.getSourceVolumeName() + " Skipping backup "
                                       + bkupDetail.getName());
            }

            IBMSVCFlashCopy ibmsvcflashCopy = null;
            IBMSVCResult mirrorTargetSvcResult = null;

            if (globalMirrorBackup)
            {
                // Mirror runs fetch the flash copy from the auxiliary cluster, looked up by the
                // relationship's cluster id and the copy's source volume name.
                mirrorTargetSvcResult = findMatchingStorageProvider(copyInfoResult.getMirrorRelationship().getAuxClusterId(),
                        copy.getSourceVolumeName());

                if (null == mirrorTargetSvcResult)
                {
                    throw new XSBException("Querying for  target volume   :" + copyInfoResult.getMirrorRelationship().getAuxVdiskName()
                                           + " failed. Skipping backup " + bkupDetail.getName());
                }

                // The storage-side flash copy is found by the volume's key and the target volume
                // name from the backup.
                ibmsvcflashCopy = mirrorTargetSvcResult.getStorageHandler().getFlashCopy(mirrorTargetSvcResult.getVol().getPrimaryKey(),
                        copy.getTargetVolumeName());

            }
            else
            {
                ibmsvcflashCopy = copyInfoResult.getStorageHandler().getFlashCopy(copyInfoResult.getVol().getPrimaryKey(),
                        copy.getTargetVolumeName());
            }

            if (ibmsvcflashCopy == null)
            {
                throw new XSBException("Failed to find flash copy for matching source :" + copy.getSourceVolumeName() + " and "
                                       + copy.getTargetVolumeName() + " volumes. Skipping backup " + bkupDetail.getName());
            }
            else
            {
                // The datastore's flash copy list is replaced with this single id; when several
                // copies map to one datastore, the last one processed remains.
                datastoreCatalogMap.get(copyInfoResult.getDatastoreURL()).getProtectionInfo().setFlashCopyIds(
                        new String[]{ibmsvcflashCopy.getPrimaryKey()});

                ProviderNode nd = copyInfoResult.getStorageHandler().getSourceNode();
                IBMSVCSystemInfo systemInfo = getSystemInfoFromSVCResult(copyInfoResult);
                systemInfo.setProtectionInfo(this.protectionInfo);

                // The source storage system is keyed by node unique id; a later copy on the same
                // system replaces the entry with an equivalent one.
                storageNodeMap.put(copyInfoResult.getStorageHandler().getSourceNode().getUniqueId(), systemInfo);
                ProtectionInfo infoForFlashCopy = getCloneofProtectionInfo();
                ProtectionInfo.VolumeInfo primaryVol = new ProtectionInfo.VolumeInfo();

                // In mirror runs the flash copy belongs to the auxiliary cluster, whose system
                // record is added only when it is not already present.
                if (globalMirrorBackup)
                {
                    ibmsvcflashCopy.setProviderUniqueId(mirrorTargetSvcResult.getStorageHandler().getSourceNode().getUniqueId());
                    ibmsvcflashCopy.setProviderNodeId(mirrorTargetSvcResult.getStorageHandler().getSourceNode().getId());
                    ibmsvcflashCopy.setSiteId(mirrorTargetSvcResult.getStorageHandler().getSourceNode().getSiteId());

                    IBMSVCSystemInfo systemInfoMirrorDst = getSystemInfoFromSVCResult(mirrorTargetSvcResult);

                    if (!storageNodeMap.containsKey(mirrorTargetSvcResult.getStorageHandler().getSourceNode().getUniqueId()))
                    {
                        storageNodeMap.put(mirrorTargetSvcResult.getStorageHandler().getSourceNode().getUniqueId(), systemInfoMirrorDst);
                    }
                }
                else
                {
                    ibmsvcflashCopy.setProviderUniqueId(systemInfo.getPrimaryKey());
                    ibmsvcflashCopy.setProviderNodeId(nd.getId());
                    ibmsvcflashCopy.setSiteId(nd.getSiteId());
                }

                // The primary volume info always describes the source-side volume, in mirror runs
                // too.
                primaryVol.setName(copyInfoResult.getVol().getName());
                primaryVol.setPrimaryKey(copyInfoResult.getVol().getPrimaryKey());
                primaryVol.setNodeName(copyInfoResult.getStorageHandler().getSourceNode().getName());
                primaryVol.setProviderNodeId(copyInfoResult.getStorageHandler().getSourceNode().getId());
                primaryVol.setSiteId(copyInfoResult.getStorageHandler().getSourceNode().getSiteId());
                infoForFlashCopy.setPrimaryVolumeInfo(primaryVol);

                ibmsvcflashCopy.setProtectionInfo(infoForFlashCopy);
                ibmsvcflashCopy.setRecoveryPoint(infoForFlashCopy.getRecoveryPoint());

                ibmsvcflashCopy.setFcmId(this.fcmId);
                ibmsvcflashCopy.setFcmBackupId(this.backupId);

                // Flash copies hang under their target volume id.
                ibmsvcflashCopy.setParentPrimaryKey(ibmsvcflashCopy.getTargetVolumeId());
                flashCopyMap.put(ibmsvcflashCopy.getPrimaryKey(), ibmsvcflashCopy);

                // The source volume is placed under its storage system and gets this flash copy as
                // its snapshot id; a volume shared by several copies keeps only the last id.
                copyInfoResult.getVol().setProviderUniqueId(systemInfo.getPrimaryKey());
                copyInfoResult.getVol().setProviderNodeId(nd.getId());
                copyInfoResult.getVol().setSiteId(nd.getSiteId());
                copyInfoResult.getVol().setParentPrimaryKey(systemInfo.getPrimaryKey());

                ProtectionInfo info = getCloneofProtectionInfo();
                info.setSnapshotIds(new String[]{ibmsvcflashCopy.getPrimaryKey()});
                copyInfoResult.getVol().setProtectionInfo(info);

                copyInfoResult.getVol().setFcmId(this.fcmId);
                copyInfoResult.getVol().setFcmBackupId(this.backupId);
                storageVolMap.put(copyInfoResult.getVol().getPrimaryKey(), copyInfoResult.getVol());

            }
        }
    }

    // Searches folder records by primary key, one by one and ignoring case; pk must be non-null.
    // Returns null when none matches.
    private VsphereFolder getFolderObjectWithPk(String pk)
    {
        Map<String, VsphereFolder> folderMap = (Map<String, VsphereFolder>) vsphereObjectMap.get(VsphereFolder.class.getName());
        for (String key : folderMap.keySet())
        {
            if (pk.equalsIgnoreCase(folderMap.get(key).getPrimaryKey()))
            {
                return folderMap.get(key);
            }
        }
        return null;
    }

    // Same linear, case-insensitive search, over datacenter records.
    private VsphereDatacenter getDatacenterObjectWithPk(String pk)
    {
        Map<String, VsphereDatacenter> dataMap = (Map<String, VsphereDatacenter>) vsphereObjectMap.get(VsphereDatacenter.class.getName());
        for (String key : dataMap.keySet())
        {
            if (pk.equalsIgnoreCase(dataMap.get(key).getPrimaryKey()))
            {
                return dataMap.get(key);
            }
        }
        return null;
    }

    // Builds a child's metadata path from its parent. A datacenter parent gives "<datacenter
    // path>/datacenter:<key>" and a folder parent "<folder metadata path>/folder:<key>"; path
    // "vsphere:7" with key "dc-1" gives "vsphere:7/datacenter:dc-1". Datacenters are checked
    // first, and any other parent, such as a vApp, yields null.
    private String getParentMetadataPath(String parentPk)
    {
        String result = null;
        VsphereDatacenter dc = getDatacenterObjectWithPk(parentPk);
        if (dc != null)
        {
            result = dc.getPath()+ FOLDER_PATH_SEPARATOR+ MessageFormat.format("datacenter:{0}", dc.getPrimaryKey());
        }
        else
        {
            VsphereFolder folderObj = getFolderObjectWithPk(parentPk);
            if (folderObj != null)
            {
                result = folderObj.getMetadataPath()+ FOLDER_PATH_SEPARATOR+ MessageFormat.format("folder:{0}", folderObj.getPrimaryKey());
            }
        }

        return result;
    }
}
