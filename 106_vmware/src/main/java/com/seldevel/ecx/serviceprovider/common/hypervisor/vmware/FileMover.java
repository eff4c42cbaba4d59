/*
 * Copies a virtual machine's files to new datastore locations on a background thread and reports
 * progress while it runs. move first builds the configuration file list from a listing of the
 * source directory and the disk list from the spec, and sums their sizes. It then starts a thread
 * running CopyFilesTask, which copies the configuration files one at a time and then hands each
 * disk copy to the server's shared thread pool. Each File keeps the percent copied so far, and
 * getProgress weighs those percents by size against the total. Destination directories are created
 * once each through getDest and cached in dirMap. On success the new configuration path and the
 * map from original to new disk paths become the task's result.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.vmware;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCopyVmFilesTask;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineCopyFilesResult;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineCopyFilesSpec;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.vmware.vim25.FileInfo;
import com.vmware.vim25.FileQueryFlags;
import com.vmware.vim25.HostDatastoreBrowserSearchResults;
import com.vmware.vim25.HostDatastoreBrowserSearchSpec;
import com.vmware.vim25.VirtualDiskSpec;
import com.vmware.vim25.mo.Datacenter;
import com.vmware.vim25.mo.Datastore;
import com.vmware.vim25.mo.FileManager;
import com.vmware.vim25.mo.HostDatastoreBrowser;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualDiskManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileMover {
	private final HypervisorVirtualMachineCopyFilesSpec spec;
	private final ServiceInstance si;
	private final Collection<File> confFiles = new ArrayList<FileMover.File>();
	private final Collection<File> vmdkFiles = new ArrayList<FileMover.File>();

	/**
	 * Maps a destination directory path, as built from the spec, to the directory returned when it
	 * was created, so each directory is made only once even when several files share it.
	 */
	private final Map<String, String> dirMap = new HashMap<String, String>();

	private final VMwareVolumeLoader dsLoader;
	/**
	 * Found from the ancestors of the first configuration datastore and passed as both source and
	 * destination datacenter for every copy; stays null when the spec has no configuration path.
	 */
	private Datacenter datacenter;

	/**
	 * Set once, after the first configuration file is copied.
	 */
	private String newConfPath;
	/**
	 * Keyed by each disk's original source path; written from pool threads through putDiskPath.
	 */
	private final Map<String, String> diskPaths = new HashMap<String, String>();

	private final ExecutorService threadPool;

	/**
	 * Sum of the known file sizes; the denominator of getProgress.
	 */
	private long totalSize;

	/**
	 * Milliseconds to wait between polls of a running disk copy.
	 */
	public final static int VMDK_PROGRESS_SLEEP = 5 * 1000;

	private static final Logger logger = LoggerFactory
			.getLogger(FileMover.class);

	public FileMover(final VMwareManagementServer server,
			final ServiceInstance si,
			final HypervisorVirtualMachineCopyFilesSpec spec) {
		this.si = si;
		this.spec = spec;
		dsLoader = new VMwareVolumeLoader(server, si);
		threadPool = server.getFileCopyThreadPool();
	}

	public String getNewConfPath() {
		return newConfPath;
	}

	public Map<String, String> getDiskPaths() {
		return diskPaths;
	}

	/**
	 * Adds each file's copied share of its size and scales the sum to the total. For example, a
	 * 200 KB file at 50% and an 800 KB file at 25% give (100 + 200) * 100 / 1000 = 30. It is
	 * synchronized with updateCopiedPercent, so no percent changes while the sum is being taken.
	 */
	public synchronized int getProgress() {
		Long copiedSize = 0L;
		for (File file : confFiles) {
			copiedSize += file.getCopiedSize();
		}
		for (File file : vmdkFiles) {
			copiedSize += file.getCopiedSize();
		}
		// The cast truncates, so 29.9 reports as 29.
		return (int) (copiedSize * 100.0 / totalSize);
	}

	public synchronized void updateCopiedPercent(final File file,
			final int percent) {
		file.setCopied(percent);
	}

	/**
	 * The file lists are built on the caller's thread, so listing errors reach the caller; copy
	 * errors only mark the returned task failed.
	 */
	public HypervisorCopyVmFilesTask move() throws Throwable {
		getFiles();
		final FileMoverTask task = new FileMoverTask(this);
		final Thread thread = new Thread(new CopyFilesTask(this, task));
		thread.start();
		return task;
	}

	private void getFiles() throws Exception {
		getConfFiles(spec.getSourceConfPath(), spec.getSourceConfVolume(),
				spec.getDestConfVolume());
		getVmdkFiles(spec.getDisks());
		setTotalSize();
	}

	private void getConfFiles(String path,
			final HypervisorVolume sourceVolume,
			final HypervisorVolume destVolume) throws Exception {
		// With no configuration path, no configuration files are collected and datacenter stays
		// null.
		if (path == null || path.isEmpty()) {
			return;
		}
		if (sourceVolume != null) {
			path = VMwareUtil.newFileName(sourceVolume.getName(), path);
		}
		final String dirPath = VMwareUtil.getDirPath(path);
		final String dsName = VMwareUtil.getDatastoreNameFromPath(path);
		VMwareVolume volume = dsLoader.getObjectByName(si.getRootFolder(),
				dsName);
		Datastore ds = (Datastore) volume.getManagedObject(si);
		if (datacenter == null) {
			datacenter = (Datacenter) VMwareUtil.getAncestor(ds,
					Datacenter.class.getSimpleName());
		}

		final HostDatastoreBrowser browser = ds.getBrowser();
		final HostDatastoreBrowserSearchSpec searchSpec = new HostDatastoreBrowserSearchSpec();
		final FileQueryFlags details = new FileQueryFlags();
		// Sizes are requested because the progress total is built from them.
		details.setFileSize(true);
		details.setFileOwner(false);
		searchSpec.setDetails(details);
		com.vmware.vim25.mo.Task task = browser.searchDatastore_Task(dirPath,
				searchSpec);
		// The call blocks until the search task finishes, then yields the listing.
		TaskHelper taskHelper = new TaskHelper(task);
		HostDatastoreBrowserSearchResults results = (HostDatastoreBrowserSearchResults) taskHelper
				.waitForTask();
		FileInfo[] files = results.getFile();
		if (files == null) {
			return;
		}
		// Disk files are copied separately; only the remaining VM files are collected here
		for (FileInfo file : files) {
			String source = file.getPath();
			if (source == null) {
				continue;
			}
			// Both checks ignore case, so names such as DISK.VMDK are skipped too.
			if (source.toLowerCase().endsWith(".vmdk")) {
				continue;
			}
			if (source.toLowerCase().endsWith(".json")) {
				continue;
			}
			// The source becomes the full path in the listed directory; the destination is the
			// same file name under a directory named after the VM on the destination volume.
			source = VMwareUtil.newFileName2(null, dirPath, source);
			final String dest = VMwareUtil.newFileName2(destVolume.getName(),
					spec.getVmName(), VMwareUtil.getFileName(source));
			// Sizes are stored in kilobytes.
			confFiles.add(new File(source, dest, file.getFileSize() / 1024));
		}
	}

	private void getVmdkFiles(
			Collection<HypervisorVirtualMachineCopyFilesSpec.Disk> disks) {
		if (disks == null) {
			return;
		}

		for (HypervisorVirtualMachineCopyFilesSpec.Disk disk : disks) {
			String source = disk.getSourceFilePath();
			// Disks without a source path or a destination volume are left out of the copy.
			if (source == null || source.isEmpty()) {
				continue;
			}

			if (disk.getSourceVolume() != null) {
				source = VMwareUtil.newFileName(disk.getSourceVolume()
						.getName(), source);
			}
			final HypervisorVolume destVolume = disk.getDestVolume();
			if (destVolume == null) {
				continue;
			}
			final String file = VMwareUtil.getFileName(source);
			final String dir = spec.getVmName();

			final String dest = VMwareUtil.newFileName2(destVolume.getName(),
					dir, file);
			// The unprefixed source path is kept as the original, and it later keys diskPaths.
			vmdkFiles.add(new File(disk.getSourceFilePath(), source, dest, disk
					.getFormat(), disk.getSize()));
		}
	}

	/**
	 * Files with no size add nothing to the total, and getCopiedSize returns 0 for them, so they
	 * do not affect progress.
	 */
	public void setTotalSize() {
		totalSize = 0;
		for (File file : confFiles) {
			if (file.getSize() == null) {
				continue;
			}
			totalSize += file.getSize();
		}
		for (File file : vmdkFiles) {
			if (file.getSize() == null) {
				continue;
			}
			totalSize += file.getSize();
		}
	}

	/**
	 * Configuration files are copied first and in sequence; if one fails, the disk copies never
	 * start.
	 */
	private void moveFiles() throws Throwable {
		moveConfFiles();
		moveVmdkFiles();
	}

	private void moveConfFiles() throws Exception {
		FileManager fileManager = si.getFileManager();
		for (File confFile : confFiles) {
			// getDest creates the destination directory on first use and returns the file path
			// inside the directory that was actually created.
			String destFile = getDest(confFile.getDest());

			boolean force = false;
			logger.info("Copying conf file: " + confFile.getSource() + " to: "
					+ destFile);
			com.vmware.vim25.mo.Task task = fileManager.copyDatastoreFile_Task(
					confFile.getSource(), datacenter, destFile, datacenter,
					force);
			TaskHelper taskHelper = new TaskHelper(task);
			taskHelper.waitForTask();
			updateCopiedPercent(confFile, 100);
			// The new configuration path joins the first copied file's destination directory with
			// the source configuration file's name, so it assumes all configuration files land in
			// one directory.
			if (newConfPath == null) {
				String sourceFile = VMwareUtil.getFileName(spec
						.getSourceConfPath());
				String destPath = VMwareUtil.getDirPath(destFile);
				newConfPath = destPath + sourceFile;
			}
		}
	}

	/**
	 * Looks up the datastore named in the path and asks it to create the directory; the returned
	 * path is the one used for destinations.
	 */
	private String makeDirectory(final String dirPath) throws Exception {
		final String dsName = VMwareUtil.getDatastoreNameFromPath(dirPath);
		VMwareVolume volume = dsLoader.getObjectByName(dsName);
		final String newDir = volume.createDirectory(si, dirPath);
		return newDir;
	}

	private void moveVmdkFiles() throws Throwable {
		// All directories are created on this thread before any copy is submitted, so a directory
		// failure stops the step before any disk is copied.
		createVmdkDirectories();
		VirtualDiskManager vdManager = si.getVirtualDiskManager();
		final Collection<Future<?>> tasks = new ArrayList<Future<?>>(vmdkFiles
				.size());
		for (File vmdkFile : vmdkFiles) {
			final Future<?> task = threadPool.submit(new CopyVmdkTask(this,
					vdManager, vmdkFile));
			tasks.add(task);
		}
		// Waits for each copy in submission order; the first failure found is rethrown as its own
		// cause, and copies still running are not waited for.
		for (final Future<?> task : tasks) {
			try {
				task.get();
			} catch (ExecutionException e) {
				throw e.getCause();
			}
		}
	}

	private void moveVmdkFile(final VirtualDiskManager vdManager, final File vmdkFile)
			throws Exception {
		Boolean force = null;

		VirtualDiskSpec destSpec = new VirtualDiskSpec();
		// The adapter type is fixed, and the disk type comes from the disk's format; an unknown
		// format gives null.
		destSpec.setAdapterType("lsiLogic");
		destSpec.setDiskType(getDiskType(vmdkFile.getFormat()));

		String destFile = getDest(vmdkFile.getDest());

		logger.info("Start copying vmdk file: " + vmdkFile.getSource()
				+ " to: " + destFile);
		com.vmware.vim25.mo.Task task = vdManager.copyVirtualDisk_Task(vmdkFile
				.getSource(), datacenter, destFile, datacenter, destSpec,
				force);
		TaskHelper taskHelper = new TaskHelper(task);
		// Polls every 5 seconds while the server reports the task running, and records the percent
		// whenever one is given. waitForTask then returns the final outcome and raises on failure.
		while (taskHelper.getTaskInfo().isRunning()) {
			Thread.sleep(VMDK_PROGRESS_SLEEP);
			final Integer progress = taskHelper.getTaskInfo().getProgress();
			if (progress == null) {
				continue;
			}
			updateCopiedPercent(vmdkFile, progress);
		}
		taskHelper.waitForTask();
		updateCopiedPercent(vmdkFile, 100);
		putDiskPath(vmdkFile.getOriginal(), destFile);
	}

	/**
	 * Synchronized because several pool threads record paths into the same map.
	 */
	private synchronized void putDiskPath(final String original,
			final String dest) {
		diskPaths.put(original, dest);
	}

	private void createVmdkDirectories() throws Exception {
		for (File vmdkFile : vmdkFiles) {
			getDest(vmdkFile.getDest());
		}
	}

	/**
	 * For example, destinations x/a.vmdk and x/b.vmdk share directory x, so only the first call
	 * creates it, and both return paths inside the created directory.
	 */
	private synchronized String getDest(final String dest) throws Exception {
		final String dir = VMwareUtil.getDirPath(dest);
		String destDir = dirMap.get(dir);
		if (destDir == null) {
			destDir = makeDirectory(dir);
			dirMap.put(dir, destDir);
		}
		final String destFile = destDir + VMwareUtil.getFileName(dest);
		return destFile;
	}

	/**
	 * Matches the format string exactly; null or any other value gives null.
	 */
	public static String getDiskType(final String format) {
		/*
		 * Maps a disk backing format to a disk type: thin, thick,
		 * eagerZeroedThick or seSparse
		 */
		final String thin = "VirtualDiskFlatVer2BackingInfo.thin";
		if (thin.equals(format)) {
			return "thin";
		}
		final String thick = "VirtualDiskFlatVer2BackingInfo.thick";
		if (thick.equals(format)) {
			return "thick";
		}
		final String eager = thick + ".eager";
		if (eager.equals(format)) {
			return "eagerZeroedThick";
		}
		final String seSparse = "VirtualDiskSeSparseBackingInfo";
		if (seSparse.equals(format)) {
			return "seSparse";
		}
		return null;
	}

	/**
	 * One file to copy; configuration files have no original path and no format.
	 */
	public static class File {
		private final String original;
		private final String source;
		private final String dest;
		private final String format;
		private final Long size;
		/**
		 * Percent copied, from 0 to 100.
		 */
		private int copied;

		public File(final String source, final String dest, final Long size) {
			this(null, source, dest, null, size);
		}

		public File(final String original, final String source,
				final String dest, final String format, final Long size) {
			this.original = original;
			this.source = source;
			this.dest = dest;
			this.format = format;
			this.size = size;
		}

		public String getOriginal() {
			return original;
		}

		public String getSource() {
			return source;
		}

		public String getDest() {
			return dest;
		}

		public String getFormat() {
			return format;
		}

		public Long getSize() {
			return size;
		}

		/**
		 * Multiplies before dividing, in long arithmetic: a size of 1000 at 37 percent gives 370.
		 */
		public long getCopiedSize() {
			if (size == null) {
				return 0;
			}
			return size * copied / 100;
		}

		public void setCopied(final int copied) {
			this.copied = copied;
		}
	}

	/**
	 * Tracks the copy's state through isFailed: null while running, FALSE after a result is set,
	 * TRUE after a failure.
	 */
	public static class FileMoverTask implements HypervisorCopyVmFilesTask {
		private final FileMover fileMover;
		private Boolean isFailed;
		private HypervisorVirtualMachineCopyFilesResult result;
		private int progress;

		public FileMoverTask(final FileMover fileMover) {
			this.fileMover = fileMover;
		}

		@Override
		public synchronized boolean isRunning() {
			return isFailed == null;
		}

		@Override
		public synchronized boolean isFailed() {
			return isFailed;
		}

		public synchronized void setFailed() {
			isFailed = Boolean.TRUE;
		}

		/**
		 * Pulls the current percent from the mover; getProgress returns the value from the last
		 * update.
		 */
		@Override
		public synchronized void update() {
			progress = fileMover.getProgress();
		}

		@Override
		public synchronized Integer getProgress() {
			return progress;
		}

		@Override
		public synchronized HypervisorVirtualMachineCopyFilesResult getResult() {
			return result;
		}

		/**
		 * Marks the copy as finished and not failed, so isRunning turns false.
		 */
		public synchronized void setResult(
				final HypervisorVirtualMachineCopyFilesResult result) {
			isFailed = Boolean.FALSE;
			this.result = result;
		}
	}

	public static class CopyFilesTask implements Runnable {
		private final FileMover fileMover;
		private final FileMoverTask task;

		public CopyFilesTask(final FileMover fileMover,
				final FileMoverTask task) {
			this.fileMover = fileMover;
			this.task = task;
		}

		/**
		 * Any Throwable from the copy is logged and marks the task failed, and the result stays
		 * null.
		 */
		@Override
		public void run() {
			try {
				fileMover.moveFiles();
				task.setResult(new HypervisorVirtualMachineCopyFilesResult(
						fileMover.getNewConfPath(), fileMover.getDiskPaths()));
			} catch (Throwable e) {
				logger.info("Copy file tasked failed", e);
				task.setFailed();
			}
		}
	}

	/**
	 * Wraps one disk copy so it can be submitted to the thread pool and its failure surfaces
	 * through the Future.
	 */
	public static class CopyVmdkTask implements Callable<Void> {
		private final FileMover fileMover;
		private final VirtualDiskManager vdManager;
		private final File vmdkFile;

		public CopyVmdkTask(final FileMover fileMover,
				final VirtualDiskManager vdManager, final File vmdkFile) {
			this.fileMover = fileMover;
			this.vdManager = vdManager;
			this.vmdkFile = vmdkFile;
		}

		@Override
		public Void call() throws Exception {
			fileMover.moveVmdkFile(vdManager, vmdkFile);
			return null;
		}
	}
}
