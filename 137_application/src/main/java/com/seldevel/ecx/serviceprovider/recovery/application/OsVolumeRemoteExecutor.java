/*
 * Runs volume operations on an application host through a remote executor and maps each reply into
 * a typed result: initiator discovery, restore, filesystem and NFS mount, cleanup and rescan.
 * Every public operation goes through exec. exec picks a Helper from the host's Windows and
 * virtual flags to get the executor type and program name, opens a session with the host's session
 * parameters, runs the program with the input object and removes the session in a finally block.
 * Input classes carry a command string plus operation data, and output classes extend Output for
 * the success flag. CleanupInput carries an opaque cleanupMetadata object of the kind that the
 * restore, mount and NFS mount outputs expose.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.remoteexecutor.RemoteExecutor;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorCallBack;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.seldevel.ecx.remoteexecutor.type.RemoteExecutorType;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.volumemounter.FsMountInput;
import com.seldevel.ecx.serviceprovider.volumemounter.NfsMountInput;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.VM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OsVolumeRemoteExecutor {
    
    /**
     * Builds guest login parameters for a remote session. User, password and private key always
     * come from nodeInfo, so a key missing from nodeInfo leaves a null value under that parameter
     * name.
     */
    public static Map<String, String> sessionParamsFromNodeInfo(VM vm, Map<String, String> nodeInfo) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("GUEST_USERTYPE", "SYSTEM");
        params.put("GUEST_USER", nodeInfo.get("GUESTUSER"));
        params.put("GUEST_PASSWORD", nodeInfo.get("GUESTPASSWD"));
        params.put("GUEST_PRV_KEY", nodeInfo.get("GUESTPRVKEY"));
    
        // With a VM, the host is the guest hostname, or the VM name when the hostname is null. The
        // VM's instance and unique ids are added too. For example, a VM with no guest hostname
        // named "db01" gives GUEST_HOST "db01".
        if (null != vm) {
            String hostname = vm.getGuestHostName();
            params.put("GUEST_HOST", hostname != null ? hostname : vm.getName());
            params.put("instanceUuid", vm.getInsatnceUuid());
            params.put("uuid", vm.getUniqueId());
        } else {
            // Without a VM, only the host comes from nodeInfo, and the instanceUuid and uuid
            // parameters are not set at all.
            params.put("GUEST_HOST", nodeInfo.get("GUESTHOST"));
        }
       
        return params;
    }

	/**
	 * Pairs the kind of remote executor to use with the program name that exec runs through it.
	 */
	public static interface Helper {
		public RemoteExecutorType getRemoteExecutorType();

		public String getCommand();
	}
	
	/**
	 * The only state held between calls; each operation obtains its own executor from this
	 * factory.
	 */
	private final RemoteExecutorFactory remoteExecutorFactory;
	
	public OsVolumeRemoteExecutor(RemoteExecutorFactory remoteExecutorFactory) {
		this.remoteExecutorFactory = remoteExecutorFactory;
	}
	
	/**
	 * Returns an executor whose session is already open. The caller owns that session and must
	 * release it, which exec does in its finally block.
	 */
	private RemoteExecutor connect(AppHost host, RemoteExecutorType type) {
		RemoteExecutor remoteExecutor = remoteExecutorFactory.getRemoteExecutor(type);
		remoteExecutor.createSession(host.getSessionParams());
		return remoteExecutor;
	}
	
	/**
	 * Generic path shared by every operation: the caller's outputClass fixes the result type, so
	 * each public method only chooses its input and output classes.
	 */
	private <OutputType> OutputType exec(AppHost host, Object input, Class<OutputType> outputClass, RemoteExecutorCallBack callBack) {
		RemoteExecutor remoteExecutor = null;
		try {
			// The helper is resolved first because the executor type it returns decides which
			// executor the factory hands back.
			Helper helper = getHelper(host);
			RemoteExecutorType type = helper.getRemoteExecutorType();
			remoteExecutor = connect(host, type);
			final String command = helper.getCommand();
			// This relies on the executor returning an instance of outputClass.
			OutputType output = remoteExecutor.exec(command, input, outputClass, callBack);
			return output;
		} finally {
			// Runs on success and on any exception, so no session outlives the call. If getHelper
			// or connect threw before the assignment, remoteExecutor is still null here.
			Util.removeSession(remoteExecutor);
		}
	}
	
	/**
	 * Windows on a virtual host selects the VMware WinRM executor, and Windows on a physical host
	 * selects plain WinRM. Every non-Windows host gets the SSH Linux helper, whether or not it is
	 * virtual.
	 */
	public static Helper getHelper(AppHost host) {
		if (host.isWindows()) {
			if (host.isVirtual()) {
				return new VMwareWindowsHelper();
			} else {
				return new PhysicalWindowsHelper();
			}
		} else {
			return new PhysicalUnixHelper();
		}
	}
	
	/**
	 * Both Windows helpers run the same program and differ only in executor type.
	 */
	public static abstract class WindowsHelper implements Helper {
		@Override
		public String getCommand() {
			return "sqlvdiwrapper.exe";
		}
	}
	
	public static class PhysicalWindowsHelper extends WindowsHelper {
		@Override
		public RemoteExecutorType getRemoteExecutorType(){
			return RemoteExecutorType.WINRM_WIN_X64;
		}
	}
	
	public static class VMwareWindowsHelper extends WindowsHelper {
		@Override
		public RemoteExecutorType getRemoteExecutorType(){
			return RemoteExecutorType.VMWARE_WINRM_WIN_X64;
		}
	}
	
	public static class PhysicalUnixHelper implements Helper {
		@Override
		public RemoteExecutorType getRemoteExecutorType(){
			return RemoteExecutorType.SSH_LINUX64;
		}
		
		@Override
		public String getCommand() {
			return "unixagent.sh";
		}
	}
	
	/**
	 * Sends a GetInitiatorsInput and reads back the FC and iSCSI initiator lists.
	 */
	public GetInitiatorsOutput getInitiators(AppHost host, GetInitiatorsInput input, RemoteExecutorCallBack callBack) {
		return exec(host, input, GetInitiatorsOutput.class, callBack);
	}
	
	/**
	 * Sends the volume list and disk mappings. The reply lists per-volume results plus cleanup
	 * metadata.
	 */
	public RestoreOutput restore(AppHost host, RestoreInput input, RemoteExecutorCallBack callBack) {
		return exec(host, input, RestoreOutput.class, callBack);
	}
	
	/**
	 * Takes an FsMountInput from the volume mounter package; the reply gives the job mount root,
	 * database roots and per-volume mount points.
	 */
	public MountOutput mount(AppHost host, FsMountInput input, RemoteExecutorCallBack callBack) {
		return exec(host, input, MountOutput.class, callBack);
	}
	
	/**
	 * Same path as mount but for NFS input; the reply lists NFS mount points, each with its own
	 * success flag.
	 */
	public NfsMountOutput NFSMount(AppHost host, NfsMountInput input, RemoteExecutorCallBack callBack) {
		return exec(host, input, NfsMountOutput.class, callBack);
	}
	
	/**
	 * Sends back cleanup metadata; the reply carries only the success flag.
	 */
	public CleanupOutput cleanup(AppHost host, CleanupInput input, RemoteExecutorCallBack callBack) {
		return exec(host, input, CleanupOutput.class, callBack);
	}
	
	public RescanOutput rescan(AppHost host, RescanInput input, RemoteExecutorCallBack callBack) {
		return exec(host, input, RescanOutput.class, callBack);
	}
	
	/**
	 * Base of every reply. Because unknown fields are ignored, replies with extra keys still
	 * deserialize.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class Output {
		@JsonProperty
        private Boolean issuccess;
        
		/**
		 * A missing flag counts as failure: a reply without issuccess deserializes to null here,
		 * and this returns false.
		 */
		public Boolean isSuccess() {
            return issuccess == null ? false : issuccess.booleanValue();
        }
    }
    
	/**
	 * Has no data besides the command name serialized with the request.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class GetInitiatorsInput {
		@JsonProperty
        private String command = "getinitiators";
    }

	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class GetInitiatorsOutput extends Output {
		@JsonProperty
        private Initiators initiators;
        
        /**
         * Returns the array as deserialized. The result may be null if the reply's initiators
         * object lacked an fc entry.
         */
        public String[] getFcInitiators() {
            return initiators.fc;
        }
        
        public String[] getIscsiInitiators() {
            return initiators.iscsi;
        }
        
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Initiators {
        	@JsonProperty
            private String[] fc;
        	
        	@JsonProperty
            private String[] iscsi;
        }
    }
    
	/**
	 * Request for a restore: the volumes to bring back, source-to-clone disk mappings grouped by
	 * version, and an application-specific option object passed through untouched.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class RestoreInput {
		/**
		 * Defaults to "mount" even though this is the restore request; setCommand can replace it
		 * before sending.
		 */
		@JsonProperty
        private String command = "mount";
		@JsonProperty
        private String type;
		@JsonProperty
        private String subType;
		@JsonProperty
        private List<Volume> volumes = new ArrayList<Volume>();
		/**
		 * Keyed by version string; each list holds at most one mapping per source disk uuid when
		 * filled through addDiskmapping.
		 */
		@JsonProperty
        private Map<String, List<DiskMapping>> diskMappings = new HashMap<String, List<DiskMapping>>();
		@JsonProperty
        private Object applicationOption;
        
        public String getType() {
            return type;
        }
        public void setType(String type) {
            this.type = type;
        }
        
        public String getCommand() {
            return command;
        }
        public void setCommand(String command) {
            this.command = command;
        }
        
        public List<Volume> getVolumes() {
            return volumes;
        }

        public void setVolumes(List<Volume> volumes) {
            this.volumes = volumes;
        }
        
        public void addVolume(Volume volume) {
            this.volumes.add(volume);
        }

        public Map<String, List<DiskMapping>> getDiskmappings() {
            return diskMappings;
        }

        public void setDiskmappings(Map<String, List<DiskMapping>> diskmappings) {
            this.diskMappings = diskmappings;
        }
        
        /**
         * Creates the version's list on first use, then skips the mapping if a mapping with the
         * same source uuid, ignoring case, is already there. For example, adding source "ABC" then
         * "abc" under version "1" keeps only the first, while "ABC" under version "2" is kept
         * separately.
         */
        public void addDiskmapping(String version, DiskMapping diskmapping) {
            List<DiskMapping> list = diskMappings.get(version);
            if (list == null) {
                list = new ArrayList<DiskMapping>();
                diskMappings.put(version, list);
            }
            
            boolean isAdded = false;
            for (DiskMapping added:list) {
                if (added.source.uuid.equalsIgnoreCase(diskmapping.source.uuid)) {
                    isAdded = true;
                    break;
                }
            }
            
            if (!isAdded) {
                list.add(diskmapping);
            }
        }

        public Object getApplicationOption() {
            return applicationOption;
        }

        public void setApplicationOption(Object applicationOption) {
            this.applicationOption = applicationOption;
        }
        
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Volume {
        	@JsonProperty
            private String id;
        	@JsonProperty
            private List<String> mountPoints;
        	@JsonProperty
        	private List<String> newMountPoints;
        	@JsonProperty
            private String restoreVersion;
        	@JsonProperty
            private String name;
        	@JsonProperty
            private String lvName;
        	@JsonProperty
            private String vgName;
        	@JsonProperty
            private String fsType;
            @JsonProperty
            private String volumeSerialNo;
            /**
             * Starts empty and is filled through addDisk. No constructor argument sets it.
             */
            @JsonProperty
            private List<Disk> disks = new ArrayList<Disk>();
            
            public Volume(String id, List<String> mountPoints, List<String> newMountPoints, String restoreVersion, String name, String lvName, String vgName, String fsType, String volumeSerialNo) {
                this.id = id;
                this.mountPoints = mountPoints;
                this.newMountPoints = newMountPoints;
                this.restoreVersion = restoreVersion;
                this.name = name;
                this.lvName = lvName;
                this.vgName = vgName;
                this.fsType = fsType;
                this.volumeSerialNo = volumeSerialNo;
            }
            
            public String getId() {
                return id;
            }
            
            public List<String> getMountPoints() {
                return mountPoints;
            }
            
            public void setMountPoints(List<String> mountPoints) {
                this.mountPoints = mountPoints;
            }
            
            public List<String> getNewMountPoints() {
            	return newMountPoints;
            }
            
            public void setNewMountPoints(List<String> newMountPoints) {
            	this.newMountPoints = newMountPoints;
            }
            
            public String getRestoreVersion() {
                return restoreVersion;
            }
            
            public void addDisk(Disk disk) {
                disks.add(disk);
            }
            
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class Disk {
            	@JsonProperty
                private String parentDisk;
            	@JsonProperty
                private String partition;
            	@JsonProperty
                private String partitionType;
                
                public Disk(String parentDisk, String partitionString, String partitionType) {
                    this.parentDisk = parentDisk;
                    this.partition = partitionString;
                    this.partitionType = partitionType;
                }
            }
        }
        
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class DiskMapping {
        	@JsonProperty
            private Disk source;
        	@JsonProperty
            private Disk clone;
            
            public DiskMapping(Disk source, Disk clone) {
                this.source = source;
                this.clone = clone;
            }
            
            /**
             * A disk identified by vendor and uuid, separate from Volume.Disk, which describes
             * partitions.
             */
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class Disk {
            	@JsonProperty
                private String vendor;
            	@JsonProperty
                private String uuid;
                
                public Disk(String vendor, String uuid) {
                    this.vendor = vendor;
                    this.uuid = uuid;
                }
            }
        }
    }

	/**
	 * Restore reply: the overall flag from Output plus a result per volume, and metadata to hand
	 * to cleanup later.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class RestoreOutput extends Output {
		@JsonProperty
        private String type;
		@JsonProperty
        private List<Volume> volumes;
		@JsonProperty
        private Object cleanupMetadata;

        public List<Volume> getVolumes() {
            return volumes;
        }

        public Object getCleanupMetadata() {
            return cleanupMetadata;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Volume {
        	@JsonProperty
            private Boolean isSuccess;
        	@JsonProperty
            private String id;
        	@JsonProperty
            private List<String> mountPoints;
        	@JsonProperty
            private List<String> newMountPoints;

            /**
             * Per-volume flag, independent of the overall one; null is read as false.
             */
            public Boolean isSuccess() {
                return isSuccess == null ? false : isSuccess.booleanValue();
            }
            public String getId() {
                return id;
            }
            public List<String> getMountPoints() {
                return mountPoints;
            }
            public List<String> getNewMountPoints() {
                return newMountPoints;
            }
        }
    }
    
	/**
	 * Filesystem mount reply: the root under which the job mounted, a map of database roots,
	 * per-volume results and cleanup metadata.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class MountOutput extends Output {
		@JsonProperty
        private String jobMountRoot;
		@JsonProperty
        private Map<String, String> dbRoots;
		@JsonProperty
        private List<Volume> volumes;
		@JsonProperty
        private Object cleanupMetadata;
        
        public String getJobMountRoot() {
            return jobMountRoot;
        }

        public Map<String, String> getDbRoots() {
            return dbRoots;
        }

        public List<Volume> getVolumes() {
            return volumes;
        }

        public Object getCleanupMetadata() {
            return cleanupMetadata;
        }

        /**
         * Unlike the restore reply's volume, this carries a single mount point instead of lists.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class Volume {
        	@JsonProperty
            private Boolean isSuccess;
        	@JsonProperty
            private String id;
        	@JsonProperty
            private String mountPoint;
            
            public Boolean isSuccess() {
                // Unboxes the stored Boolean; null is read as false.
                return isSuccess == null ? false : isSuccess;
            }
            
            public String getId() {
                return id;
            }
            
            public String getMountPoint() {
                return mountPoint;
            }
        }
    }
    
	/**
	 * The metadata object is passed through as given, so its shape is whatever the mount or
	 * restore reply produced.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class CleanupInput {
		@JsonProperty
        private String command = "cleanup";
		@JsonProperty
        private Object cleanupMetadata;
        
        public CleanupInput(Object cleanupMetadata) {
            this.cleanupMetadata = cleanupMetadata;
        }
    }
    
	/**
	 * Cleanup reports nothing beyond the inherited success flag.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class CleanupOutput extends Output {}

	/**
	 * NFS mount reply: the job mount root, each NFS mount point with its own success flag, and
	 * cleanup metadata.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class NfsMountOutput extends Output {
		@JsonProperty
        private String jobMountRoot;
		@JsonProperty
        private List<NFSMountPoint> nfsMountPoints;
		@JsonProperty
        private Object cleanupMetadata;

        public String getJobMountRoot() {
            return jobMountRoot;
        }

        public List<NFSMountPoint> getNfsMountPoints() {
            return nfsMountPoints;
        }

        public Object getCleanupMetadata() {
            return cleanupMetadata;
        }

        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class NFSMountPoint {
        	@JsonProperty
            private Boolean isSuccess;
        	@JsonProperty
        	private String mountPoint;

            public Boolean isSuccess() {
                return isSuccess == null ? false : isSuccess;
            }

            public String getMountPoint() {
                return mountPoint;
            }
        }
    }
    
	/**
	 * Like GetInitiatorsInput, carries only its command name.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class RescanInput {
		@JsonProperty
        private String command = "rescan";
    }
    
	/**
	 * Rescan reports nothing beyond the inherited success flag.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
    public static class RescanOutput extends Output {}
}
