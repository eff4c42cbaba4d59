/*
 * Puts three kinds of vSphere disk backing behind one interface. Vmdk wraps flat-file backings,
 * while Vrdm and Prdm wrap raw-mapping backings in virtual and physical compatibility mode. Flat
 * and virtual RDM backings can have parent chains, which the wrappers walk to find the base file,
 * to count depth and to cut the chain. A physical RDM is always treated as a single level. Vmdk
 * and Vrdm take their identity from the backing uuid and Prdm from the LUN uuid. Each wrapper
 * keeps a reference to the vim25 backing it was given, so truncateBacking changes that object in
 * place.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDisk;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDiskBacking;
import com.vmware.vim25.CryptoKeyId;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualDiskRawDiskMappingVer1BackingInfo;

public interface VMwareVirtualDiskBacking extends HypervisorVirtualDiskBacking {
    public HypervisorVirtualDisk.VirtualDiskType getType();

    /* Encryption */
    public boolean isEncrypted();
    public CryptoKeyId getKeyId();

    public String getBaseFilename();
    public ManagedObjectReference getDatastoreMor();
    public String getDiskId();
    public String getGuestId();
    public String getVendor();
    public int getDepth();
    /**
     * Changes the wrapped backing object itself; callers that must keep the original chain work on
     * a deep copy.
     */
    public void truncateBacking( final int maxDepth );
    public String getFormat();

    public static class Vmdk implements VMwareVirtualDiskBacking {
        private final VirtualDiskFlatVer2BackingInfo backing;

        public Vmdk( final VirtualDiskFlatVer2BackingInfo backing ) {
            this.backing = backing;
        }

        @Override
        public String getUuid() {
            return backing.getUuid();
        }

        @Override
        public HypervisorVirtualDisk.VirtualDiskType getType() {
            return HypervisorVirtualDisk.VirtualDiskType.NON_RDM;
        }

        @Override
        public boolean isEncrypted() {
            return backing.getKeyId() != null;
        }

        @Override
        public CryptoKeyId getKeyId() {
            return backing.getKeyId();
        }

        @Override
        public String getFilename() {
            return backing.getFileName();
        }

        @Override
        public String getBaseFilename() {
            // Follows parent links to the end of the chain and returns that file name; with no
            // parent it returns the backing's own file. For backing → p1 → p2 the result is p2's
            // file name.
            VirtualDiskFlatVer2BackingInfo parent = backing.getParent();
            if( parent != null ) {
                for( ;parent.getParent() != null; parent = parent.getParent() );
            } else {
                parent = backing;
            }

            return parent.getFileName();
        }

        @Override
        public ManagedObjectReference getDatastoreMor() {
            return backing.getDatastore();
        }

        @Override
        public String getDiskId() {
            return null;
        }

        @Override
        public String getGuestId() {
            // The uuid with hyphens removed and letters lowercased, so "12AB-34CD" gives
            // "12ab34cd". A null uuid gives null.
            String guestId = backing.getUuid();
            if( guestId != null ){
                guestId = guestId.replaceAll("-", "").toLowerCase();
            }
            return guestId;
        }

        @Override
        public String getVendor() {
            return VMwareVirtualDisk.VMDK_DISK_VENDOR;
        }

        @Override
        public int getDepth() {
            // Starts at 1 and adds one for each parent that itself has a parent. No parent or a
            // single parent gives 1, and backing → p1 → p2 gives 2.
            int depth = 1;
            VirtualDiskFlatVer2BackingInfo parent = backing.getParent();
            if( parent != null ) {
                for( ;parent.getParent() != null; parent = parent.getParent() ) {
                    ++depth;
                }
            }
            return depth;
        }

        @Override
        public void truncateBacking( final int maxDepth ) {
            // Moves down at most maxDepth - 1 parents, then clears the parent link of the node
            // reached, so at most maxDepth levels remain. With maxDepth 5 on a seven-level chain,
            // the backing and four parents are kept. With maxDepth 1 or less the loop does not run
            // and the backing's own parent is cleared.
            VirtualDiskFlatVer2BackingInfo child = backing;
            VirtualDiskFlatVer2BackingInfo parent = backing.getParent();
            for( int i = 0; i < maxDepth - 1 && parent != null; ++i ) {
                child = parent;
                parent = child.getParent();
            }
            child.setParent( null );
        }

        @Override
        public String getFormat() {
            // The thin flag is checked before eager scrub, so a backing with both flags set
            // reports thin. Null flags count as false, so a backing with neither flag set reports
            // thick.
            Boolean thin = backing.getThinProvisioned();
            if (thin != null && thin.booleanValue()){
                return VMwareVirtualDisk.VirtualDiskFlatVer2BackingInfoThin;
            }
            
            Boolean eager = backing.getEagerlyScrub();
            if(eager != null && eager.booleanValue()){
                return VMwareVirtualDisk.VirtualDiskFlatVer2BackingInfoThickEager;
            }
            
            return VMwareVirtualDisk.VirtualDiskFlatVer2BackingInfoThick;
        }
    }

    /**
     * Handles chains the same way as Vmdk, but is never encrypted, uses the LUN uuid as its disk
     * id and has no format.
     */
    public static class Vrdm implements VMwareVirtualDiskBacking {
        private final VirtualDiskRawDiskMappingVer1BackingInfo backing;

        public Vrdm( final VirtualDiskRawDiskMappingVer1BackingInfo backing ) {
            this.backing = backing;
        }

        @Override
        public String getUuid() {
            return backing.getUuid();
        }

        @Override
        public HypervisorVirtualDisk.VirtualDiskType getType() {
            return HypervisorVirtualDisk.VirtualDiskType.VRDM;
        }

        @Override
        public boolean isEncrypted() {
            return false;
        }

        @Override
        public CryptoKeyId getKeyId() {
            return null;
        }

        @Override
        public String getFilename() {
            return backing.getFileName();
        }

        @Override
        public String getBaseFilename() {
            VirtualDiskRawDiskMappingVer1BackingInfo parent = backing.getParent();
            if( parent != null ) {
                for( ;parent.getParent() != null; parent = parent.getParent() );
            } else {
                parent = backing;
            }

            return parent.getFileName();
        }

        @Override
        public ManagedObjectReference getDatastoreMor() {
            return backing.getDatastore();
        }

        @Override
        public String getDiskId() {
            return backing.getLunUuid();
        }

        @Override
        public String getGuestId() {
            String guestId = backing.getUuid();
            if( guestId != null ){
                guestId = guestId.replaceAll("-", "").toLowerCase();
            }
            return guestId;
        }

        @Override
        public String getVendor() {
            return VMwareVirtualDisk.VMDK_DISK_VENDOR;
        }

        @Override
        public int getDepth() {
            int depth = 1;
            VirtualDiskRawDiskMappingVer1BackingInfo parent = backing.getParent();
            if( parent != null ) {
                for( ;parent.getParent() != null; parent = parent.getParent() ) {
                    ++depth;
                }
            }
            return depth;
        }

        @Override
        public void truncateBacking( final int maxDepth ) {
            VirtualDiskRawDiskMappingVer1BackingInfo child = backing;
            VirtualDiskRawDiskMappingVer1BackingInfo parent = backing.getParent();
            for( int i = 0; i < maxDepth - 1 && parent != null; ++i ) {
                child = parent;
                parent = child.getParent();
            }
            child.setParent( null );
        }

        @Override
        public String getFormat() {
            return null;
        }
    }

    /**
     * Uses the LUN uuid as its uuid, so getBacking accepts a physical RDM only when the LUN uuid
     * is present. It has no guest id, vendor or format, and its depth is always 1.
     */
    public static class Prdm implements VMwareVirtualDiskBacking {
        private final VirtualDiskRawDiskMappingVer1BackingInfo backing;

        public Prdm( final VirtualDiskRawDiskMappingVer1BackingInfo backing ) {
            this.backing = backing;
        }

        @Override
        public String getUuid() {
            return backing.getLunUuid();
        }

        @Override
        public HypervisorVirtualDisk.VirtualDiskType getType() {
            return HypervisorVirtualDisk.VirtualDiskType.PRDM;
        }

        @Override
        public boolean isEncrypted() {
            return false;
        }

        @Override
        public CryptoKeyId getKeyId() {
            return null;
        }

        @Override
        public String getFilename() {
            return backing.getFileName();
        }

        @Override
        public String getBaseFilename() {
            return backing.getFileName();
        }

        @Override
        public ManagedObjectReference getDatastoreMor() {
            return backing.getDatastore();
        }

        @Override
        public String getDiskId() {
            return backing.getLunUuid();
        }

        @Override
        public String getGuestId() {
            return null;
        }

        @Override
        public String getVendor() {
            return null;
        }

        @Override
        public int getDepth() {
            return 1;
        }

        @Override
        public void truncateBacking( final int maxDepth ) {
            // Do nothing since a physical RDM has no chain files
        }

        @Override
        public String getFormat() {
            return null;
        }
    }
}
