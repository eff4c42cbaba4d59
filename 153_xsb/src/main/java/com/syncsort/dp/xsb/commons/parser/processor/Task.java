package com.syncsort.dp.xsb.commons.parser.processor;

import java.util.ArrayList;
import java.util.List;

/**
 * A task of vmcli output. Lines starting with '#' mark the structure:
 * "#TASK id name", "#RUN id start", "#PHASE name", "#SECTION name", "#BACKUP id", "#FLASHCOPY",
 * "#PARAM KEY=VALUE" (for the innermost open section, backup, FlashCopy, else the run and task),
 * "#CHILD key:value" followed by its "#PARENT key:value", "#ERROR key text", "#END RUN id end",
 * "#END TASK id". A run's start and end are the rest of their line (a date such as "Mon 14 Dec 2026 19:00:00 PM
 * +0000"). Other lines are ignored.
 */
public class Task extends Processor {

	private String taskName;
	private String backupType;
	private String vmBackupMode;
	private String deviceClass;
	private final List<Run> runs = new ArrayList<Run>();

	private Run run;
	private Phase phase;
	private Object block;
	private Child child;

	public String getTaskName() {
		return taskName;
	}

	public String getBackupType() {
		return backupType;
	}

	public String getVmBackupMode() {
		return vmBackupMode;
	}

	public String getDeviceClass() {
		return deviceClass;
	}

	public List<Run> getRuns() {
		return runs;
	}

	@Override
	protected void processLine(String line) {
		String text = line.trim();
		if (!text.startsWith("#")) {
			return;
		}
		int space = text.indexOf(' ');
		String marker = space < 0 ? text : text.substring(0, space);
		String rest = space < 0 ? "" : text.substring(space + 1).trim();
		String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+");
		switch (marker) {
		case "#TASK":
			taskName = words.length > 1 ? words[1] : null;
			break;
		case "#RUN":
			run = new Run();
			run.setStart(words.length > 1 ? rest.split("\\s+", 2)[1] : null);
			runs.add(run);
			phase = null;
			block = null;
			break;
		case "#PHASE":
			phase = new Phase(rest);
			currentRun().getPhases().add(phase);
			block = null;
			break;
		case "#SECTION":
			Section section = rest.startsWith("VMWARE") ? new SectionVMware()
					: rest.startsWith("DEVICE_CLASS") ? new SectionDeviceClass() : new Section();
			section.setName(rest);
			currentRun().getSections().add(section);
			block = section;
			break;
		case "#BACKUP":
			Backup backup = new Backup();
			backup.setId(words.length > 0 ? words[0] : null);
			currentRun().getBackups().add(backup);
			block = backup;
			break;
		case "#FLASHCOPY":
			Phase.FlashCopy copy = new Phase.FlashCopy();
			if (phase != null) {
				phase.getFlashCopies().add(copy);
			}
			block = copy;
			break;
		case "#PARAM":
			param(rest);
			break;
		case "#CHILD":
			child = new Child();
			String[] c = pair(rest);
			child.setChild(c[0], c[1]);
			(phase != null ? phase.getChildren() : currentRun().getChildren()).add(child);
			break;
		case "#PARENT":
			if (child != null) {
				String[] p = pair(rest);
				child.setParent(p[0], p[1]);
			}
			break;
		case "#ERROR":
			Error error = new Error(words.length > 0 ? words[0] : "",
					words.length > 0 ? rest.substring(words[0].length()).trim() : "");
			(phase != null ? phase.getErrors() : currentRun().getErrors()).add(error);
			break;
		case "#END":
			if (words.length > 0 && "RUN".equals(words[0]) && run != null) {
				run.setEnd(words.length > 2 ? rest.split("\\s+", 3)[2] : null);
				phase = null;
				block = null;
			}
			break;
		default:
			break;
		}
	}

	private void param(String assignment) {
		int eq = assignment.indexOf('=');
		if (eq < 0) {
			return;
		}
		String key = assignment.substring(0, eq).trim();
		String value = assignment.substring(eq + 1).trim();
		if (block instanceof Section) {
			((Section) block).setParam(key, value);
		} else if (block instanceof Backup) {
			((Backup) block).setParam(key, value);
		} else if (block instanceof Phase.FlashCopy) {
			((Phase.FlashCopy) block).setParam(key, value);
		} else {
			currentRun().setParam(key, value);
			if ("BACKUP_TYPE".equals(key)) {
				backupType = value;
			} else if ("VM_BACKUP_MODE".equals(key)) {
				vmBackupMode = value;
			} else if ("DEVICE_CLASS".equals(key)) {
				deviceClass = value;
			}
		}
	}

	private Run currentRun() {
		if (run == null) {
			run = new Run();
			runs.add(run);
		}
		return run;
	}

	/** "key:value" split at the first colon; a value may hold further colons. */
	private static String[] pair(String text) {
		int colon = text.indexOf(':');
		return colon < 0 ? new String[] { text, null }
				: new String[] { text.substring(0, colon).trim(), text.substring(colon + 1).trim() };
	}

	static Long toLong(String value) {
		try {
			return Long.valueOf(value.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
