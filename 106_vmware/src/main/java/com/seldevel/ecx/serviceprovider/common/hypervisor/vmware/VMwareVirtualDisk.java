/*
 * Wraps one vSphere virtual disk device of a VM and answers identity, size, format, encryption,
 * controller and datastore questions about it. The backing object is sorted once into a flat VMDK,
 * a virtual RDM or a physical RDM wrapper, and most answers come from that wrapper. getDisks walks
 * a VM's device array, matches each disk to its controller by controller key, and drops disks
 * whose backing cannot be classified or has no uuid. Volume and SCSI disk lookups open a service
 * instance from the management server and log it out in a finally block.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorPathObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorScsiDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDiskBacking;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorDiskGetException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVolumeGetException;
import com.rits.cloning.Cloner;
import com.vmware.vim25.CryptoKeyId;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskCompatibilityMode;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;
import com.vmware.vim25.VirtualIDEController;
import com.vmware.vim25.VirtualMachineFileLayoutExDiskLayout;
import com.vmware.vim25.VirtualMachineFileLayoutExDiskUnit;
import com.vmware.vim25.VirtualMachineFileLayoutExFileInfo;
import com.vmware.vim25.VirtualSATAController;
import com.vmware.vim25.VirtualSCSIController;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VMwareVirtualDisk extends VMwareObject implements HypervisorVirtualDisk {
    private static final Logger logger = LoggerFactory.getLogger( VMwareVirtualDisk.class );
    public static final String VMDK_DISK_VENDOR = "VMware";
    /**
     * Limit on getDepth used by getNativeObject; deeper backing chains are returned as a truncated
     * deep copy.
     */
    public static final int MAX_BACKING_DEPTH = 5;

    /**
     * Format labels returned by the flat VMDK backing's getFormat, depending on its thin and
     * eager-scrub flags.
     */
    public static final String VirtualDiskFlatVer2BackingInfoThin = "VirtualDiskFlatVer2BackingInfo.thin";
    public static final String VirtualDiskFlatVer2BackingInfoThick = "VirtualDiskFlatVer2BackingInfo.thick";
    public static final String VirtualDiskFlatVer2BackingInfoThickEager = "VirtualDiskFlatVer2BackingInfo.thick.eager";
    public static final String VirtualDiskSeSparseBackingInfo = "VirtualDiskSeSparseBackingInfo";
    
    private final VMwareVirtualMachine vm;
    private final VirtualDisk disk;
    private final VmScsiController controller;
    private final VMwareVirtualDiskBacking backing;
    private final String profileId;
    private final CryptoKeyId keyId;

    /**
     * The object key combines the management server, the VM's unique id and the backing uuid, so
     * the backing must have a uuid before super is called. The profile lookup is a server call
     * made only for encrypted backings; unencrypted disks keep a null profile id and key id.
     */
    private VMwareVirtualDisk( final VMwareVirtualMachine vm, final VirtualDisk disk,
            final VmScsiController controller, final VMwareVirtualDiskBacking backing ) {
        super( vm, VMwareUtil.encodeKey( vm.getManagementServer(), vm.getUniqueId(), backing.getUuid() ) );
        this.vm = vm;
        this.disk = disk;
        this.controller = controller;
        this.backing = backing;

        if( backing.isEncrypted() ) {
            this.profileId = vm.getManagementServer().getVmDiskProfileId(
                    vm.getMor().getVal(), disk.getKey() );
            this.keyId = backing.getKeyId();
        } else {
            this.profileId = null;
            this.keyId = null;
        }
    }

    public VMwareVirtualDisk( final VMwareVirtualMachine vm, final VirtualDisk disk,
            final VmScsiController controller ) {
        // getBacking runs before the private constructor, so an unsupported backing throws
        // InvalidVirtualDiskBackingException and no object is built.
        this( vm, disk, controller, getBacking( disk.getBacking() ) );
    }

    /**
     * RDM compatibility mode is matched case-insensitively against virtualMode and physicalMode. A
     * raw-mapping backing in any other mode, any other backing class, or a null argument leaves
     * vdBacking null. The uuid check then applies per wrapper: for a physical RDM it is the LUN
     * uuid that must be present.
     */
    public static VMwareVirtualDiskBacking getBacking( final VirtualDeviceBackingInfo obj ) {
        VMwareVirtualDiskBacking vdBacking = null;

        if( obj instanceof VirtualDiskFlatVer2BackingInfo ) {
            vdBacking = new VMwareVirtualDiskBacking.Vmdk( ( VirtualDiskFlatVer2BackingInfo ) obj );
        } else if( obj instanceof VirtualDiskRawDiskMappingVer1BackingInfo ) {
            final VirtualDiskRawDiskMappingVer1BackingInfo rdmBacking = ( VirtualDiskRawDiskMappingVer1BackingInfo ) obj;
            final String mode = rdmBacking.getCompatibilityMode();
            if( VirtualDiskCompatibilityMode.virtualMode.toString().equalsIgnoreCase( mode ) ) {
                vdBacking = new VMwareVirtualDiskBacking.Vrdm( rdmBacking );
            } else if( VirtualDiskCompatibilityMode.physicalMode.toString().equalsIgnoreCase( mode ) ) {
                vdBacking = new VMwareVirtualDiskBacking.Prdm( rdmBacking );
            }
        }

        if( vdBacking == null || vdBacking.getUuid() == null ) {
            throw new InvalidVirtualDiskBackingException();
        }

        return vdBacking;
    }

    public static Collection< VMwareVirtualDisk > getDisks( final VMwareVirtualMachine vm,
            final VirtualDevice[] devices ) {

        final int vmVersion = vm.getHardwareVersion();
        final Collection< VMwareVirtualDisk > disks = new ArrayList< VMwareVirtualDisk >();
        // Controllers are keyed by device key. A disk whose controller key has no entry gets a
        // null controller.
        final Map< Integer, VmScsiController > controllers = VmScsiController.getControllersByKey( devices, vmVersion );

        for( final VirtualDevice device : devices ) {
            if( device instanceof VirtualDisk ) {
                final VirtualDisk disk = ( VirtualDisk ) device;
                final VmScsiController controller = controllers.get( disk.getControllerKey() );
                // Only the unsupported-backing exception is swallowed; a failure in the
                // encrypted-disk profile lookup still propagates out of getDisks.
                try {
                    disks.add( new VMwareVirtualDisk( vm, disk, controller ) );
                } catch( final InvalidVirtualDiskBackingException e ) {
                    // disks with an unsupported backing are skipped
                }
            }
        }

        return disks;
    }

    @Override
    VMwareObject getParent() {
        return vm;
    }

    @Override
    public String getPathKey() {
        return getKey();
    }

    @Override
    public String getParentPathKey() {
        return vm.getPathKey();
    }

    @Override
    public HypervisorPathObject getPathParent() {
        return vm;
    }

    @Override
    public boolean isInPath() {
        return true;
    }

    public String getName() {
        return disk.getDeviceInfo().getLabel();
    }

    /**
     * When getDepth is within MAX_BACKING_DEPTH the live device is returned as is. Otherwise the
     * device is deep-cloned first, so cutting the chain changes only the copy and the backing held
     * by this object keeps its full chain.
     */
    public Object getNativeObject() {
        if( backing.getDepth() <= MAX_BACKING_DEPTH ) {
            return disk;
        } else {
            final Cloner cloner = new Cloner();
            final VirtualDisk copyDisk = cloner.deepClone( disk );
            final VMwareVirtualDiskBacking copyBacking = getBacking( copyDisk.getBacking() );
            copyBacking.truncateBacking( MAX_BACKING_DEPTH );
            return copyDisk;
        }
    }

    public HypervisorVirtualMachine getVM() {
        return vm;
    }

    public boolean isEncrypted() {
        return backing.isEncrypted();
    }

    public String getProfileId() {
        return profileId;
    }

    /**
     * Both key accessors return null for unencrypted disks, because keyId is set only when the
     * backing is encrypted.
     */
    public String getKeyId() {
        if( keyId == null ) {
            return null;
        }

        return keyId.getKeyId();
    }

    public String getKeyProviderId() {
        if( keyId == null ) {
            return null;
        }

        return keyId.getProviderId().getId();
    }

    public String getFilename() {
        return backing.getFilename();
    }

    public String getBaseFilename() {
        return backing.getBaseFilename();
    }

    @Override
    public VirtualDiskType getType() {
        return backing.getType();
    }

    public Long getSize() {
        // Prefers the byte capacity and falls back to the KB value times 1024, for example 2097152
        // KB gives 2147483648 bytes.
        Long size = disk.getCapacityInBytes();
        if( size == null ) {
            size = new Long( disk.getCapacityInKB() * 1024L );
        }
        return size;
    }

    public Long getFileSize() {
        return null;
    }

    @Override
    public Long getCommitedSize() {
        final Long provisionedSize = this.getSize();

        // RDMs report their provisioned size directly, without reading the VM's file layout.
        if( backing.getType() == VirtualDiskType.PRDM
                || backing.getType() == VirtualDiskType.VRDM ) {
            return provisionedSize;
        }

        Long committedSize = 0L;

        try {
            final List< VirtualMachineFileLayoutExDiskLayout > diskLayouts = vm.getDiskLayout();
            final List< VirtualMachineFileLayoutExFileInfo > fileLayouts = vm.getFileLayout();
            for( final VirtualMachineFileLayoutExDiskLayout diskLayout : diskLayouts ) {
                // For the layout entry whose key matches this device, the sizes of every file in
                // every chain unit are added. Each file key is used as an index into the VM's file
                // layout list. If no layout entry matches, the sum stays 0.
                if( diskLayout.getKey() == disk.getKey() ) {

                    for( final VirtualMachineFileLayoutExDiskUnit chain : diskLayout.getChain() ) {
                        for( final int unitKey : chain.getFileKey() ) {
                            committedSize += fileLayouts.get( unitKey ).getSize();
                        }
                    }
                }
            }
        } catch( final Exception e ) {
            logger.info( "Failed to get disk size info, defaulting to provisioned size: ", e );

            return provisionedSize;
        }

        /* The committed size of a disk is capped at its provisioned size. */
        if( committedSize <= provisionedSize ) {
            return committedSize;
        } else {
            return provisionedSize;
        }
    }

    /**
     * Returns null without contacting the server when the backing has no datastore reference.
     * Otherwise the volume comes from the management server's cache, keyed by the datastore
     * reference, with a loader passed along. The elapsed milliseconds between steps are collected
     * in sb and logged only on success. Failures are rethrown as HypervisorVolumeGetException, and
     * logout runs in every case, even when getting the service instance failed and si is still
     * null.
     */
    public HypervisorVolume getVolume() {
        long prevTime = System.currentTimeMillis();
        long curTime = prevTime;
        final StringBuffer sb = new StringBuffer();
        final ManagedObjectReference dsMor = backing.getDatastoreMor();
        sb.append( "Inventory monitor level 3 Inside getVolume(1)->" );
        curTime = System.currentTimeMillis();
        sb.append( Long.toString( curTime - prevTime ) );
        prevTime = System.currentTimeMillis();
        if( dsMor == null ) {
            return null;
        }
        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            sb.append( " ServiceInstance(2)->" );
            curTime = System.currentTimeMillis();
            sb.append( Long.toString( curTime - prevTime ) );
            prevTime = System.currentTimeMillis();
            final VMwareVolumeLoader mol = new VMwareVolumeLoader( getManagementServer(), si );
            sb.append( " VMwareVolumeLoader(3)->" );
            curTime = System.currentTimeMillis();
            sb.append( Long.toString( curTime - prevTime ) );
            prevTime = System.currentTimeMillis();
            final HypervisorVolume volume = getManagementServer().cache().get( dsMor, mol );
            sb.append( " mol.getObject(dsMor)(4)->" );
            curTime = System.currentTimeMillis();
            sb.append( Long.toString( curTime - prevTime ) );
            prevTime = System.currentTimeMillis();
            logger.info( sb.toString() );
            return volume;
        } catch( final Exception e ) {
            throw VMwareException.getHypervisorException( this, e, HypervisorVolumeGetException.class );
        } finally {
            getManagementServer().logout( si );
        }
    }

    public HypervisorScsiDisk getDisk() {
        // Flat VMDKs have no SCSI LUN of their own, so this returns null without a server call.
        // For RDMs, the host running the VM is asked for the SCSI disk with the backing's LUN
        // uuid.
        if( backing.getType() == VirtualDiskType.NON_RDM ) {
            return null;
        }

        ServiceInstance si = null;

        try {
            si = getManagementServer().getServiceInstance();
            return vm.getHost( si ).getScsiDisk( si, backing.getDiskId(), false );
        } catch( final Exception e ) {
            throw VMwareException.getHypervisorException( this, e, HypervisorDiskGetException.class );
        } finally {
            getManagementServer().logout( si );
        }
    }

    /**
     * For RDMs this is true exactly when the VM's host reports no SCSI disk for the LUN. Lookup
     * failures propagate as HypervisorDiskGetException.
     */
    public boolean isStale() {
        // Flat VMDKs are never stale, and no server call is made for them.
        if( backing.getType() == VirtualDiskType.NON_RDM ) {
            return false;
        }

        return getDisk() == null;
    }

    /**
     * Returns the guest id reported by the disk backing
     */
    public String getGuestId() {
        return backing.getGuestId();
    }

    public int getUnitNumber() {
        return disk.getUnitNumber();
    }

    public int getControllerAddress() {
        // The controller's bus number is used as the disk's controller address.
        return controller.getBusNumber();
    }

    public ControllerType getControllerType() {
        // The type follows the class of the controller device. Any controller class other than
        // IDE, SATA or SCSI yields null.
        final VirtualDevice vctl = controller.getVirtualDevice();
        if( vctl instanceof VirtualIDEController ) {
            return ControllerType.IDE;
        } else if( vctl instanceof VirtualSATAController ) {
            return ControllerType.SATA;
        }

        else if( vctl instanceof VirtualSCSIController ) {
            return ControllerType.SCSI;
        }

        else {
            return null;
        }
    }

    @Override
    public VirtualDiskMode getMode() {
        VirtualDeviceBackingInfo vDBackInfo = this.disk.getBacking();
        // Only flat VMDK backings are checked. A disk mode beginning with "independent" in any
        // case, such as "independent_persistent", gives INDEPENDENT. RDM backings always report
        // DEPENDENT.
        if( vDBackInfo != null && vDBackInfo instanceof VirtualDiskFlatVer2BackingInfo ) {
            VirtualDiskFlatVer2BackingInfo vDiskBackinfInfo = ( VirtualDiskFlatVer2BackingInfo ) vDBackInfo;
            if( vDiskBackinfInfo.getDiskMode().toLowerCase().startsWith( "independent" ) ) {
                return VirtualDiskMode.INDEPENDENT;
            }
        }

        return VirtualDiskMode.DEPENDENT;
    }

    @Override
    public String getUuid() {
        return backing.getUuid();
    }

    @Override
    public HypervisorVirtualDiskBacking getBackingInfo() {
        return this.backing;
    }

    public String getVendor() {
        return backing.getVendor();
    }

    public String getFileDirPath( HypervisorVolume volume ) {

        return null;
    }

    public String getFormat() {
        return backing.getFormat();
    }

    public Integer getControllerKey() {
        return disk.getControllerKey();
    }

    public String getDatastoreMorVal() {
        // Null when the backing has no datastore reference.
        ManagedObjectReference dsMor = backing.getDatastoreMor();
        if( dsMor != null ) {
            return dsMor.getVal();
        }
        return null;
    }

    public String getDatastoreName() {
        String datastoreName = null;
        // Takes the text between the first '[' and the first ']' of the base file name, so "[ds1]
        // vm/vm.vmdk" gives "ds1". A missing bracket, or a ']' that comes before the '[', gives
        // null.
        String baseFileName = backing.getBaseFilename();
        if( baseFileName != null ) {
            int idx1 = baseFileName.indexOf( '[' );
            int idx2 = baseFileName.indexOf( ']' );
            if( idx1 >= 0 && idx2 >= 0 && idx1 < idx2 ) {
                datastoreName = baseFileName.substring( idx1 + 1, idx2 );
            }
        }
        return datastoreName;
    }
}
