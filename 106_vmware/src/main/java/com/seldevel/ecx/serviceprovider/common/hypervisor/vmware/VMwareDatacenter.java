/*
 * Exposes a vSphere datacenter as a hypervisor datacenter. Each public operation that opens its
 * own session gets a service instance from the management server, resolves the datacenter managed
 * object, makes vim25 calls and logs out in a finally block. Failures become typed hypervisor
 * exceptions through VMwareException. The root VM, datastore and host folders are loaded once from
 * the stored properties, cached under the instance lock, and serve the content and child-type
 * queries. Folder lookup and creation, datastore file moves, disk UUID rewriting and slash-path
 * building go to the live datacenter object instead.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDatacenterGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDatacenterMoveFileException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorFolderCreateException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorFolderGetException;
import com.vmware.vim25.InvalidProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFault;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.FileManager;
import com.vmware.vim25.mo.Folder;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.Task;
import com.vmware.vim25.mo.VirtualDiskManager;

import java.nio.ByteBuffer;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMwareDatacenter extends VMwareManagedObject implements HypervisorVirtualDatacenter {
  private static final Logger logger = LoggerFactory.getLogger(VMwareDatacenter.class);

  /**
   * These names must match the property names VMwareDatacenterLoader requests, because the lazy
   * folder getters read them back from the props as managed object references.
   */
  public static final String PROPERTY_VMFOLDER = "vmFolder";
  public static final String PROPERTY_DATASTOREFOLDER = "datastoreFolder";
  public static final String PROPERTY_HOSTFOLDER = "hostFolder";
  
  public static final String VM_FOLDER_PATH = "/vm/";

  /**
   * Each cache is null until its getter first runs; once set it is never cleared, so a folder
   * reference loaded once is reused for the life of this object.
   */
  private VMwareFolder dsFolder;
  private VMwareFolder vmFolder;
  private VMwareFolder hostFolder;

  public VMwareDatacenter(VMwareManagementServer managementServer, String key, Properties props) {
    super(managementServer, key, props);
  }

  /**
   * Returns null when the server has no folder support; otherwise resolves the path under the
   * datacenter's root VM folder with creation enabled, and any failure becomes a
   * HypervisorFolderCreateException.
   */
  public HypervisorFolder createVmFolder(String path) {
    VMwareManagementServer server = getManagementServer();
    if (!server.supportsFolder()) {
      // does not support folder, returns null
      return null;
    }
    ServiceInstance si = null;
    try {
      si = server.getServiceInstance();
      Datacenter dc = (Datacenter) getManagedObject(si);
      VMwareFolderLoader mol = new VMwareFolderLoader(server, si);
      return mol.getOrCreateFolder(dc, dc.getVmFolder(), path, true);
    } catch (Exception e) {
      throw VMwareException.getHypervisorException(this, e, HypervisorFolderCreateException.class);
    } finally {
      // Logout runs on success and failure alike; si is still null here if getServiceInstance
      // itself threw.
      server.logout(si);
    }
  }

  /**
   * The whole check-and-load sits inside the lock, so concurrent first calls load the folder only
   * once. Only RemoteException is wrapped; other runtime failures propagate unchanged.
   */
  private VMwareFolder getVmFolder() {
    synchronized (this) {
      if (vmFolder == null) {
        VMwareManagementServer server = getManagementServer();
        ManagedObjectReference folderMor = (ManagedObjectReference) getProps().getObject(PROPERTY_VMFOLDER);
        ServiceInstance si = null;
        try {
          si = server.getServiceInstance();
          this.vmFolder = new VMwareFolderLoader(server, si).getObject(folderMor);
        } catch (RemoteException e) {
          throw VMwareException.getHypervisorException(this, e, HypervisorFolderGetException.class);
        } finally {
          server.logout(si);
        }
      }
      return vmFolder;
    }
  }

  /**
   * Same lazy, locked, load-once pattern as the VM folder, keyed by the datastore folder property.
   */
  private VMwareFolder getDsFolder() {
    synchronized (this) {
      if (dsFolder == null) {
        VMwareManagementServer server = getManagementServer();
        ManagedObjectReference folderMor = (ManagedObjectReference) getProps().getObject(PROPERTY_DATASTOREFOLDER);
        ServiceInstance si = null;
        try {
          si = server.getServiceInstance();
          this.dsFolder = new VMwareFolderLoader(server, si).getObject(folderMor);
        } catch (RemoteException e) {
          throw VMwareException.getHypervisorException(this, e, HypervisorFolderGetException.class);
        } finally {
          server.logout(si);
        }
      }
      return dsFolder;
    }
  }

  /**
   * Same lazy, locked, load-once pattern, keyed by the host folder property.
   */
  private VMwareFolder getHostFolder() {
    synchronized (this) {
      if (hostFolder == null) {
        VMwareManagementServer server = getManagementServer();
        ManagedObjectReference folderMor = (ManagedObjectReference) getProps().getObject(PROPERTY_HOSTFOLDER);
        ServiceInstance si = null;
        try {
          si = server.getServiceInstance();
          this.hostFolder = new VMwareFolderLoader(server, si).getObject(folderMor);
        } catch (RemoteException e) {
          throw VMwareException.getHypervisorException(this, e, HypervisorFolderGetException.class);
        } finally {
          server.logout(si);
        }
      }
      return hostFolder;
    }
  }

  /**
   * Identical to createVmFolder except that the create flag is false, so the loader only looks the
   * path up, and failures are wrapped as HypervisorFolderGetException.
   */
  public HypervisorFolder getVmFolder(String path) {
    VMwareManagementServer server = getManagementServer();
    if (!server.supportsFolder()) {
      // does not support folder, returns null
      return null;
    }
    ServiceInstance si = null;
    try {
      si = server.getServiceInstance();
      Datacenter dc = (Datacenter) getManagedObject(si);
      VMwareFolderLoader mol = new VMwareFolderLoader(server, si);
      return mol.getOrCreateFolder(dc, dc.getVmFolder(), path, false);
    } catch (Exception e) {
      throw VMwareException.getHypervisorException(this, e, HypervisorFolderGetException.class);
    } finally {
      server.logout(si);
    }
  }

  /**
   * Uses the caller's session and does not log out, so the caller owns si and must release it.
   */
  public Folder getRootVmFolder(ServiceInstance si) throws InvalidProperty, RuntimeFault, RemoteException {
    Datacenter datacenter = (Datacenter) getManagedObject(si);
    return datacenter.getVmFolder();
  }

  /**
   * When a volume is given, both paths are rebuilt with the volume name through newFileName before
   * the move. Source and destination both use this datacenter, and a null force means false.
   */
  public void moveFile(HypervisorVolume volume, String sourcePath, String destPath, Boolean force) {
    ServiceInstance si = null;
    try {
      si = getManagementServer().getServiceInstance();
      if (volume != null) {
        sourcePath = VMwareUtil.newFileName(volume.getName(), sourcePath);
        destPath = VMwareUtil.newFileName(volume.getName(), destPath);
      }
      Datacenter datacenter = (Datacenter) getManagedObject(si);
      FileManager fm = si.getFileManager();
      Task task = fm.moveDatastoreFile_Task(sourcePath, datacenter, destPath, datacenter,
          force != null ? force.booleanValue() : false);
      TaskHelper taskHelper = null;
      // Waits on the move task when it has task info. Otherwise, for a VMwareVolume, it waits on
      // the last task recorded against the volume's reference. If neither applies, it returns
      // without waiting.
      if (task != null && task.getTaskInfo() != null) {
        taskHelper = new TaskHelper(task);
      } else if (volume != null && volume instanceof VMwareVolume) {
        // without task info, fall back to the last task recorded on the volume
        ManagedObjectReference volumeMor = ((VMwareVolume) volume).getMor();
        TaskInfoCollectorHelper tich = new TaskInfoCollectorHelper(si);
        taskHelper = tich.getLastTask(volumeMor);
      }
      if (taskHelper != null) {
        taskHelper.waitForTask();
      }
    } catch (Exception e) {
      throw VMwareException.getHypervisorException(this, e, HypervisorDatacenterMoveFileException.class);
    } finally {
      getManagementServer().logout(si);
    }
  }

  /**
   * Uses the caller's session without logging out. A null base name returns null before any remote
   * call. The UUID string written is 16 hex byte pairs separated by spaces, with a '-' after the
   * eighth byte in place of a space.
   */
  public String setNewUuidForDisk(ServiceInstance si, String volumeName, String baseFilename, String newId) {
    if (baseFilename == null) {
      return null;
    }
    try {
      Datacenter datacenter = (Datacenter) getManagedObject(si);
      VirtualDiskManager vdm = si.getVirtualDiskManager();
      String filename;
      if (volumeName == null) {
        filename = baseFilename;
      } else {
        // build the file name by combining
        filename = VMwareUtil.newFileName(volumeName, baseFilename);
      }
      String newUuidStr = null;
      if ((newId == null) || (newId.isEmpty())) {
        // get the old one and change the last 8 bytes
        String oldUuidStr = vdm.queryVirtualDiskUuid(filename, datacenter);
        // Keeps everything up to and including the first '-', the first eight bytes. If the old
        // value has no '-', indexOf gives -1 and the kept prefix is empty.
        newUuidStr = oldUuidStr.substring(0, oldUuidStr.indexOf('-') + 1);// get the first part with '-'

        // ByteBuffer writes the long big-endian, so byte 0 is the most significant byte of the
        // random low 64 bits; %02X then prints each byte as two upper-case hex digits.
        byte[] newBytes = ByteBuffer.allocate(8).putLong(UUID.randomUUID().getLeastSignificantBits()).array();
        StringBuffer sb = new StringBuffer();
        // the rest of UUID in big-endian format
        for (int i = 0; i < 8; i++) {
          sb.append(String.format("%02X ", newBytes[i]));
        }
        // drop the trailing space
        sb.deleteCharAt(sb.length() - 1);
        newUuidStr = newUuidStr + sb;
      } else {
        // Dashes are stripped, so at least 32 hex characters must remain or charAt throws, and
        // that is wrapped below. Example: 00112233-4455-6677-8899-aabbccddeeff becomes 00 11 22 33
        // 44 55 66 77-88 99 aa bb cc dd ee ff, keeping the input's letter case.
        newUuidStr = newId.replace("-", "");
        StringBuffer sb = new StringBuffer();
        // the whole UUID as space-separated hex pairs, with '-' after the eighth byte
        for (int i = 0; i < 16; i++) {
          sb.append(newUuidStr.charAt(i * 2));
          sb.append(newUuidStr.charAt(i * 2 + 1));

          if (i == 7) {
            sb.append('-');
          } else if (i != 15) {
            sb.append(' ');
          }
        }
        newUuidStr = sb.toString();
      }
      vdm.setVirtualDiskUuid(filename, datacenter, newUuidStr);

      return newUuidStr;
    } catch (Exception e) {
      throw VMwareException.getHypervisorException(this, e, HypervisorDatacenterMoveFileException.class);
    }
  }

  public String getPath() {
    ServiceInstance si = null;
    try {
      si = getManagementServer().getServiceInstance();
      Datacenter datacenter = (Datacenter) getManagedObject(si);
      // The path is measured from the service's root folder, so the root's own name is not part of
      // the result.
      String path = buildPath(datacenter, si.getRootFolder());
      
      return path;
    } catch (Exception e) {
      throw VMwareException.getHypervisorException(this, e, HypervisorDatacenterGetException.class);
    } finally {
      getManagementServer().logout(si);
    }
  }

  /**
   * Recurses up the parent chain until it reaches null or the entity whose reference value matches
   * the root folder, ignoring case, and appends each name on the way back. Example: root, then
   * folder F, then datacenter D gives "/F/D"; the root itself gives "".
   */
  public String buildPath(ManagedEntity me, Folder rootFolder) {
    if (me != null && !me.getMOR().getVal().equalsIgnoreCase(rootFolder.getMOR().getVal())) {
      String path = buildPath(me.getParent(), rootFolder);
      path = path + "/" + me.getName();
      return path;
    }
    return "";
  }

  @Override
  public Collection<HypervisorObject> getVmContents() {
      // Triggers the one-time VM folder load on first call.
      VMwareFolder vmFolder = getVmFolder();
      return vmFolder.getVmContents();
  }

  @Override
  public Collection<HypervisorObject> getStorageContents() {
      return getDsFolder().getStorageContents();
  }

  @Override
  public boolean hasContents(ContentType type) {
      // Reports contents for every type without checking the folders.
      return true;
  }
  
  @Override
  public Collection<String> getTagContentChildTypes() {
      // Tag child types are taken to be the VM folder's VM child types, the same value
      // getVmContentChildTypes returns.
      return getVmFolder().getVmContentChildTypes();
  }

  @Override
  public Collection<String> getVmContentChildTypes() {
      return getVmFolder().getVmContentChildTypes();
  }

  @Override
  public Collection<String> getStorageContentChildTypes() {
      return getDsFolder().getStorageContentChildTypes();
  }

  @Override
  public Collection<String> getHostContentChildTypes() {
      return getHostFolder().getHostContentChildTypes();
  }
}
