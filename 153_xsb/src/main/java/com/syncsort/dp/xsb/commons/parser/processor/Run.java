/*
 * Holds one run of a task. Task creates it on a #RUN line, or on demand when content arrives
 * before any run, and appends phases, sections, backups, and items and errors outside a phase to
 * the lists the getters return.
 */
package com.syncsort.dp.xsb.commons.parser.processor;

import java.util.ArrayList;
import java.util.List;

/** A run of a task ("#RUN id start" ... "#END RUN id end"). */
public class Run {

	private String start;
	private String end;
	private String backend;
	private String tsmServerName;
	private String tsmServerPort;
	private final List<Phase> phases = new ArrayList<Phase>();
	private final List<Child> children = new ArrayList<Child>();
	private final List<Error> errors = new ArrayList<Error>();
	private final List<Section> sections = new ArrayList<Section>();
	private final List<Backup> backups = new ArrayList<Backup>();

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}

	public String getBackend() {
		return backend;
	}

	public String getTsmServerName() {
		return tsmServerName;
	}

	public String getTsmServerPort() {
		return tsmServerPort;
	}

	public List<Phase> getPhases() {
		return phases;
	}

	/** Items reported outside any phase. */
	public List<Child> getChildren() {
		return children;
	}

	/** Errors reported outside any phase. */
	public List<Error> getErrors() {
		return errors;
	}

	public List<Section> getSections() {
		return sections;
	}

	public List<Backup> getBackups() {
		return backups;
	}

	/**
	 * Start and end are the raw rest of the #RUN or #END RUN line after the id, or null when that
	 * line has nothing after the id.
	 */
	void setStart(String start) {
		this.start = start;
	}

	void setEnd(String end) {
		this.end = end;
	}

	/**
	 * Receives each #PARAM outside a section, backup or FlashCopy block; Task also reads
	 * BACKUP_TYPE, VM_BACKUP_MODE and DEVICE_CLASS from these same lines.
	 */
	void setParam(String key, String value) {
		if ("BACKEND".equals(key)) {
			backend = value;
		} else if ("TSM_SERVER_NAME".equals(key)) {
			tsmServerName = value;
		} else if ("TSM_SERVER_PORT".equals(key)) {
			tsmServerPort = value;
		}
	}
}
