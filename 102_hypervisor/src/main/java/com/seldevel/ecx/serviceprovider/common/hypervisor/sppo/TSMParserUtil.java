/*
 * Parses vmcli output files into configuration, per-VM backup lists or error lists. Each public
 * method reads the file in blocks that end at a "#END TASK" line, hands each block to Task, and
 * walks its runs, skipping runs whose backend is FCM. Error entries become "key value" strings.
 * inquireConfig also builds datacenter entries in two phases that share one map, so the
 * datacenter-nodes phase has to be seen before the proxy-nodes phase.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.sppo;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sppo.VeAndTsmConfig.VeNodes;
import com.syncsort.dp.xsb.commons.parser.processor.Child;
import com.syncsort.dp.xsb.commons.parser.processor.Error;
import com.syncsort.dp.xsb.commons.parser.processor.Phase;
import com.syncsort.dp.xsb.commons.parser.processor.Run;
import com.syncsort.dp.xsb.commons.parser.processor.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.io.ByteOrderMark;
import org.apache.commons.io.input.BOMInputStream;

public class TSMParserUtil {

	/**
	 * Builds a VeAndTsmConfig with server address and port, datacenter entries keyed by the name
	 * from setVmwareDatacenterName, and ordered, deduplicated error strings.
	 */
	public static VeAndTsmConfig inquireConfig(Path path) throws UnsupportedEncodingException, IOException {

		File file = path.toFile();
		if (!file.exists()) {
			throw new FileNotFoundException("File to be parsed is missing");
		}
		VeAndTsmConfig veAndTsmConfig = new VeAndTsmConfig();
		Map<String, VeNodes> dcAndDmsLogicalMap = null;
		// A LinkedHashSet keeps first-seen order and drops repeated messages.
		Set<String> errorList = new LinkedHashSet<String>();

		BufferedReader br = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), getFileEncoding(file)));
		String line = null;
		try {
		// The line just read starts the block, and getNextTask consumes the rest of it from the
		// same reader.
		while ((line = br.readLine()) != null) {
			String taskStr = getNextTask(line, br);

			Task task = new Task();
			task.process(new BufferedReader(new StringReader(taskStr)));
			List<Run> runs = task.getRuns();

			for (Run run : runs) {

				if ("FCM".equals(run.getBackend())) {
					continue;
				}
				// Each non-FCM run overwrites these, so the last run's server name and port win.
				veAndTsmConfig.setTsmIp(run.getTsmServerName());
				veAndTsmConfig.setTsmPort(run.getTsmServerPort());
				for (Error error : run.getErrors()) {
					errorList.add(error.getErrorKey() + " " + error.getErrorValue());
				}
				List<Phase> phases = run.getPhases();
				for (Phase phase : phases) {
					if (phase.getName().equals("INQUIRE_DATACENTER_NODES")) {
						// A later datacenter-nodes phase replaces the whole map built by an
						// earlier one.
						dcAndDmsLogicalMap = processDataCenterNodes(phase.getChildren());
					} else if (phase.getName().equals("INQUIRE_PROXY_NODES")) {
						// Fills datamovers and mount proxies into the entries built above, so it
						// needs the map from an earlier datacenter-nodes phase.
						processDataCenterInformation(dcAndDmsLogicalMap, phase.getChildren());
					}
					for (Error error : phase.getErrors()) {
						errorList.add(error.getErrorKey() + " " + error.getErrorValue());
					}
				}

			}
		}
		} finally {
			br.close();
		}

		// An empty but non-null map, from a phase with no valid entries, adds no error here.
		if (dcAndDmsLogicalMap != null) {
			veAndTsmConfig.setVeNodesPerVMwareDatacenter(formatDcAndNodeInfo(dcAndDmsLogicalMap.values()));
		} else {
			errorList.add("SPPOError: No valid datacenters found");
		}

		veAndTsmConfig.setErrors(errorList);

		return veAndTsmConfig;
	}

	/**
	 * Re-keys the entries by the name from getVmwareDatacenterName in a case-sensitive HashMap.
	 * Entries that share that name collapse to the one iterated last.
	 */
	private static Map<String, VeNodes> formatDcAndNodeInfo(Collection<VeNodes> values) {
		Map<String, VeNodes> tsmDcToDcMap = new HashMap<String, VeNodes>();
		for (VeNodes dcAndDms : values) {
			String key = dcAndDms.getVmwareDatacenterName();
			tsmDcToDcMap.put(key, dcAndDms);
		}
		return tsmDcToDcMap;
	}

	/**
	 * Walks the children as a stream of key/value events. "targetnode" selects the current entry
	 * by its case-insensitive name from setTsmDatacenterName, and that entry stays selected until
	 * the next targetnode. An unmatched targetnode selects nothing, so the nodetype entries that
	 * follow are ignored.
	 */
	private static void processDataCenterInformation(Map<String, VeNodes> dcAndDmsLogicalMap, List<Child> children) {
		VeNodes dcAndDms = null;
		String mpNode = null;
		for (Child child : children) {
			if (child.getChildKey().equals("targetnode")) {
				dcAndDms = dcAndDmsLogicalMap.get(child.getChildValue());
			}
			if (dcAndDms != null && child.getChildKey().equals("nodetype")) {
				if (child.getChildValue().equals("DMNODE")) {
					dcAndDms.addDatamoverName(child.getParentValue());
				} else if (child.getChildValue().equals("MPNODE")) {
					mpNode = child.getParentValue();
					// For example a parent value ending in "MP_WIN" stays pending, while one
					// ending in "MP_LNX" is dropped.
					if (!mpNode.endsWith("MP_WIN")) {
						mpNode = null;  // Only Windows mount proxies are kept
					} 
				}
			}
			// A pending mount proxy waits for an address entry. A null address of either kind
			// discards it. A non-null hladdress leaves it pending, and a non-null lladdress adds
			// it to the selected entry and clears it.
			if (mpNode != null && (child.getChildKey().equals("lladdress") || child.getChildKey().equals("hladdress"))) {
				if (child.getChildValue() == null) {
					mpNode = null; // we ignore any node without an address
				} else if (child.getChildKey().equals("lladdress")) {
					// hladdress is skipped; only lladdress adds the mount proxy
					if (dcAndDms != null) {
						dcAndDms.addMountProxyName(mpNode);
					}
					mpNode = null;
				}
			}

		}
	}

	/**
	 * Entries whose value has no "::" separator are skipped. For example "DC1::DC1_TSM" creates an
	 * entry with setVmwareDatacenterName "DC1" and setTsmDatacenterName "DC1_TSM", keyed by
	 * "DC1_TSM".
	 */
	private static Map<String, VeNodes> processDataCenterNodes(List<Child> children) {
		// Case-insensitive keys let targetnode values match whatever their letter case.
		Map<String, VeNodes> dcAndDmsLogicalMap = new TreeMap<String, VeNodes>(String.CASE_INSENSITIVE_ORDER);
		for (Child child : children) {
			if (child.getChildKey().equals("datacenternode")) {
				String[] dcInfo = child.getChildValue().split("::");
				if (dcInfo.length > 1) {
					VeNodes dcAndDmsTemp = new VeNodes();
					dcAndDmsTemp.setVmwareDatacenterName(dcInfo[0]);
					dcAndDmsTemp.setTsmDatacenterName(dcInfo[1]);
					dcAndDmsLogicalMap.put(dcAndDmsTemp.getTsmDatacenterName(), dcAndDmsTemp);
				}
			}
		}
		return dcAndDmsLogicalMap;
	}

	/**
	 * Collects backups per VM from run-level children with parent key "vmname". Phase-level errors
	 * are not read here, only run-level ones.
	 */
	public static SPVMsBackupInfo inquireDetail(Path path) throws IOException {
		Map<String, Set<BackupInfo>> vmBackupMap = new HashMap<String, Set<BackupInfo>>();
		Set<String> errorList = new LinkedHashSet<String>();
		SPVMsBackupInfo vmsBackupInfo = new SPVMsBackupInfo(vmBackupMap, errorList);

		BufferedReader br = getFileReader(path);
		String line = null;
		try {
		while ((line = br.readLine()) != null) {
			String taskStr = getNextTask(line, br);

			Task task = new Task();
			task.process(new BufferedReader(new StringReader(taskStr)));
			List<Run> runs = task.getRuns();

			for (Run run : runs) {

				if ("FCM".equals(run.getBackend())) {
					continue;
				}

				for (Error error : run.getErrors()) {
					errorList.add(error.getErrorKey() + " " + error.getErrorValue());
				}

				List<Child> children = run.getChildren();

				String backupId = null;
				String backupDate = null;
				String vmName = null;

				for (Child child : children) {
					if (child.getParentKey().equals("vmname")) {
						// A new VM name discards any half-collected ID or date left by the
						// previous VM.
						if (!child.getParentValue().equals(vmName)) {
							backupId = null;
							backupDate = null;
							vmName = child.getParentValue();
						}
						// Uses the VM's existing set or a new one, which is only stored in the map
						// once a complete pair has been added.
						Set<BackupInfo> backupInfoList = (vmBackupMap.containsKey(vmName)) ? vmBackupMap.get(vmName) : new TreeSet<BackupInfo>();
						
						if (child.getChildKey().equals("backupid")) {
							backupId = child.getChildValue();
						}
						if (child.getChildKey().equals("backupdate")) {
							backupDate = child.getChildValue();
						}

						// The ID and date may arrive in either order. Once both are set a backup
						// is recorded and both are cleared, so the next pair starts fresh.
						if (!(backupId == null || backupDate == null)) {

							BackupInfo backupInfo = new BackupInfo();
							backupInfo.setBackupId(backupId);
							backupInfo.setBackupDate(backupDate);
							// TreeSet.add ignores a backup whose ID is already present, so the
							// first date seen for an ID is kept.
							backupInfoList.add(backupInfo);
							vmBackupMap.put(vmName, backupInfoList);
							backupId = null;
							backupDate = null;
						}
					}
				}

			}
		}
		} finally {
			br.close();
		}

		return vmsBackupInfo;
	}

	/**
	 * Gathers only run-level errors, skipping FCM runs, into a VmcliError.
	 */
	public static VmcliError backupAndRestore(Path path) throws IOException {

		File file = path.toFile();
		if (!file.exists()) {
			throw new FileNotFoundException("File to be parsed is missing");
		}
		VmcliError errors = new VmcliError();

		BufferedReader br = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), getFileEncoding(file)));
		String line = null;
		try {
		while ((line = br.readLine()) != null) {
			String taskStr = getNextTask(line, br);

			Task task = new Task();
			task.process(new BufferedReader(new StringReader(taskStr)));
			List<Run> runs = task.getRuns();

			for (Run run : runs) {

				if ("FCM".equals(run.getBackend())) {
					continue;
				}

				for (Error error : run.getErrors()) {
					errors.addError(error.getErrorKey() + " " + error.getErrorValue());
				}
			}
		}
		} finally {
			br.close();
		}

		return errors;
	}

	/**
	 * Same existence check and encoding detection as the other parsers, but returns an open reader
	 * that the caller must close.
	 */
	private static BufferedReader getFileReader(Path path) throws IOException {

		File file = path.toFile();
		if (!file.exists()) {
			throw new FileNotFoundException("File to be split is missing");
		}

		BufferedReader br = new BufferedReader(
				new InputStreamReader(new FileInputStream(file), getFileEncoding(file)));

		return br;
	}

	/**
	 * Returns the given line plus following lines up to and including the first one containing
	 * "#END TASK", or up to end of file. Every line is trimmed. For example, for "#BEGIN" followed
	 * by "  a " and "#END TASK", the result is "#BEGIN\na\n#END TASK".
	 */
	private static String getNextTask(String line, BufferedReader br) throws IOException {
		StringBuilder builder = new StringBuilder();
		builder.append(line.trim() + "\n");
		while ((line = br.readLine()) != null) {
			builder.append(line.trim() + "\n");
			if (line.trim().contains("#END TASK")) {
				break;
			}
		}
		return builder.toString().trim();
	}

	/**
	 * Opens a separate stream just to inspect the leading bytes and closes it, so the caller opens
	 * its own reader. Only a UTF-16LE byte order mark is recognized, and anything else is read as
	 * UTF-8.
	 */
	private static String getFileEncoding(File file) throws IOException {
		BOMInputStream bis = new BOMInputStream(new FileInputStream(file), ByteOrderMark.UTF_16LE);
		String encoding = bis.getBOM() == null ? StandardCharsets.UTF_8.name() : bis.getBOMCharsetName();
		bis.close();
		return encoding;
	}
}
