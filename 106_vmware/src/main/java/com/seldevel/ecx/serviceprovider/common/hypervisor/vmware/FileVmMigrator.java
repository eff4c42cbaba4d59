/*
 * Moves a powered-off virtual machine by copying its files instead of migrating it live. migrate
 * picks the source disks to move, records the host and name, calls delete on the source VM with
 * false, and starts a FileMover copy; the returned FileMigrateTask passes status calls through to
 * the copy task. Once the copy is done, postMigrateOperation calls createNewVm. That method
 * registers the copied configuration on the recorded host under the old name, then points each
 * moved disk at its new path. The instance fields carry state from migrate to createNewVm, so each
 * new migrate call replaces the state of the one before.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCopyVmFilesTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorMigrateTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourcePool;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineCopyFilesResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineCopyFilesSpec;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineReconfig;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.exception.HypervisorVMReconfException;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.mo.ServiceInstance;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class FileVmMigrator implements VmMigrator {
	private final VMwareManagementServer server;
	/**
	 * Each moved disk's request together with its source file name; filled by getDisks and read by
	 * reconfigVm.
	 */
	private Collection<MigrateDiskInfoWithPath> disks;
	private VMwareHost host;
	private String name;

	public FileVmMigrator(final VMwareManagementServer server) {
		this.server = server;
	}

	@Override
	public boolean supportsPoweredOnMigrate() {
		return false;
	}

	@Override
	public HypervisorMigrateTask migrate(final VMwareVirtualMachine vm,
			final HypervisorManagementServer remoteManagementServer,
			final HypervisorHost host,
			final HypervisorResourcePool pool,
			final HypervisorFolder folder,
			final HypervisorVirtualMachine.MigrateVolumeInfo confVolume,
			final Collection<HypervisorVirtualMachine.MigrateDiskInfo> migrateDisks) {
		ServiceInstance si = null;
		try {
			si = server.getServiceInstance();
			final String sourceConfPath = vm.getConfigFilePath();
			final HypervisorVolume destConfVolume = confVolume.getVolume();
			// Besides returning the copy spec's disks, getDisks also fills this.disks.
			final Collection<HypervisorVirtualMachineCopyFilesSpec.Disk> disks = getDisks(
					vm.getDevices(si), migrateDisks);
			this.host = vm.getHost(si);
			name = vm.getName();

			final HypervisorVirtualMachineCopyFilesSpec spec = new HypervisorVirtualMachineCopyFilesSpec(
					name, sourceConfPath, destConfVolume, disks);
			// The devices, host and name are all read before this call.
			vm.delete(si, false);
			final FileMover fileMover = new FileMover(server, si, spec);

			// move lists the files on this thread and starts the copy in the background.
			return new FileMigrateTask(this, fileMover.move(), vm);
		} catch (Throwable e) {
			// Any failure is rethrown as a reconfiguration exception for this VM.
			throw VMwareException.getHypervisorException(vm, e,
					HypervisorVMReconfException.class);
		} finally {
			server.logout(si);
		}
	}

	private Collection<HypervisorVirtualMachineCopyFilesSpec.Disk> getDisks(
			final VirtualDevice[] devices,
			final Collection<HypervisorVirtualMachine.MigrateDiskInfo> migrateDisks) {
		// With no devices or no requested disks, the spec gets null disks and this.disks is left
		// unchanged.
		if (devices == null || migrateDisks == null) {
			return null;
		}
		final Collection<HypervisorVirtualMachineCopyFilesSpec.Disk> disks = new ArrayList<HypervisorVirtualMachineCopyFilesSpec.Disk>(
				migrateDisks.size());

		this.disks = new ArrayList<FileVmMigrator.MigrateDiskInfoWithPath>(
				migrateDisks.size());
		// Controllers are keyed by controller address, which each requested disk names.
		final Map<Integer, VMwareVirtualMachineReconfig.Controller> controllers = VMwareVirtualMachineReconfig
				.getControllers(devices, false);
		// Each requested disk is found by controller and LUN. It is skipped if no controller
		// matches, the device is not a virtual disk, its backing is not recognized or has no file
		// name. A skipped disk is neither copied nor updated afterwards.
		for (final HypervisorVirtualMachine.MigrateDiskInfo migrateDisk : migrateDisks) {
			final VMwareVirtualMachineReconfig.Controller controller = controllers
					.get(migrateDisk.getControllerAddress());
			if (controller == null) {
				continue;
			}

			final VirtualDevice device = VMwareVirtualMachineReconfig
					.getDevice(devices, controller.getKey(), migrateDisk
							.getLun());
			if (device == null || !(device instanceof VirtualDisk)) {
				continue;
			}
			final VMwareVirtualDiskBacking backing = VMwareVirtualDisk
					.getBacking(device.getBacking());
			if (backing == null) {
				continue;
			}
			final String filename = backing.getFilename();
			if (filename == null) {
				continue;
			}

			final VirtualDisk vd = (VirtualDisk) device;
			disks.add(new HypervisorVirtualMachineCopyFilesSpec.Disk(filename,
					migrateDisk.getVolume(), migrateDisk.getFormat(), vd
							.getCapacityInBytes()));
			// The same file name given to the copy spec; reconfigVm uses it to look up the disk's
			// new path.
			this.disks.add(new MigrateDiskInfoWithPath(migrateDisk, filename));
		}
		return disks;
	}

	/**
	 * Relies on the host, name and disks recorded by migrate.
	 */
	public HypervisorVirtualMachine createNewVm(
			final HypervisorVirtualMachineCopyFilesResult result) {
		ServiceInstance si = null;
		try {
			si = server.getServiceInstance();
			final HypervisorVirtualMachine newVm = registerVm(si, result
					.getConfPath());
			final HypervisorVirtualMachine reconfigVm = reconfigVm(si, newVm
					.reconfig(), result.getDiskPaths());
			return reconfigVm;
		} catch (Throwable e) {
			throw VMwareException.getHypervisorException(server, e,
					HypervisorVMReconfException.class);
		} finally {
			server.logout(si);
		}
	}

	private HypervisorVirtualMachine registerVm(final ServiceInstance si,
			final String confPath) {
		final VMwareVirtualMachineRegister register = server.registerVm();
		register.setConfigPath(confPath);
		register.setHost(host);
		register.setName(name);
		HypervisorVirtualMachine vm = register.register(si);
		return vm;
	}

	private HypervisorVirtualMachine reconfigVm(final ServiceInstance si,
			final HypervisorVirtualMachineReconfig reconfig,
			final Map<String, String> diskPaths) {
		final Collection<HypervisorVirtualMachineReconfig.UpdateDiskInfo> updateDisks = new ArrayList<HypervisorVirtualMachineReconfig.UpdateDiskInfo>();
		for (final MigrateDiskInfoWithPath disk : disks) {
			// The new path is null if no copy recorded an entry for this file.
			final String newPath = diskPaths.get(disk.getPath());
			updateDisks.add(new HypervisorVirtualMachineReconfig.UpdateDiskInfo(
					disk.getInfo().getControllerAddress(), disk.getInfo()
							.getLun(), disk.getInfo().getControllerKey(),
					newPath));
		}
		reconfig.updateDiskPaths(updateDisks);
		HypervisorVirtualMachine vm = reconfig.reconfig();
		return vm;
	}

	/**
	 * Reports the source VM until postMigrateOperation replaces it with the newly registered VM.
	 */
	public static class FileMigrateTask implements HypervisorMigrateTask {
		private final FileVmMigrator fvmm;
		private final HypervisorCopyVmFilesTask task;
		private HypervisorVirtualMachine vm;

		public FileMigrateTask(final FileVmMigrator fvmm,
				final HypervisorCopyVmFilesTask task,
				final HypervisorVirtualMachine vm) {
			this.fvmm = fvmm;
			this.task = task;
			this.vm = vm;
		}

		@Override
		public boolean isRunning() {
			return task.isRunning();
		}

		@Override
		public boolean isFailed() {
			return task.isFailed();
		}

		@Override
		public void update() {
			task.update();
		}

		@Override
		public Integer getProgress() {
			return task.getProgress();
		}

		@Override
		public HypervisorVirtualMachine getVirtualMachine() {
			return vm;
		}

		@Override
		public HypervisorVirtualMachine postMigrateOperation() {
			// Called only after the copy succeeds, because the result stays null until then.
			vm = fvmm.createNewVm(task.getResult());
			return vm;
		}

		@Override
		public void cancel() {
		}

		@Override
		public String getErrorMessage() {
			return null;
		}
	}

	/**
	 * Pairs a disk request with the file name its copy result is keyed by.
	 */
	public static class MigrateDiskInfoWithPath {
		private final HypervisorVirtualMachine.MigrateDiskInfo info;
		private final String path;

		public MigrateDiskInfoWithPath(
				final HypervisorVirtualMachine.MigrateDiskInfo info,
				final String path) {
			this.info = info;
			this.path = path;
		}

		public HypervisorVirtualMachine.MigrateDiskInfo getInfo() {
			return info;
		}

		public String getPath() {
			return path;
		}
	}
}
