/*
 * Routes each kind of entity name (volume, consistency group, snapshot and host) to its own
 * NameTranslator, so each kind can follow a separate rule. Every method delegates and returns that
 * translator's result unchanged.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.naming;

import java.util.Objects;

public class PluginNameTranslator {

	private final NameTranslator volumeNameTranslator;
	private final NameTranslator consistencyGroupNameTranslator;
	private final NameTranslator snapshotNameTranslator;
	private final NameTranslator hostNameTranslator;
	
	public PluginNameTranslator(NameTranslator volumeNameTranslator, 
							    NameTranslator consistencyGroupNameTranslator,
							    NameTranslator snapshotNameTranslator,
							    NameTranslator hostNameTranslator) {
		// All four translators must be non-null, so a missing one fails here with
		// NullPointerException instead of at the first translate call. A translator built with a
		// null rule can be passed where no change is wanted.
		this.volumeNameTranslator = Objects.requireNonNull(volumeNameTranslator);
		this.consistencyGroupNameTranslator = Objects.requireNonNull(consistencyGroupNameTranslator);
		this.snapshotNameTranslator = Objects.requireNonNull(snapshotNameTranslator);
		this.hostNameTranslator = Objects.requireNonNull(hostNameTranslator);
	}
	
	public String translateVolumeName(String name) {
		return volumeNameTranslator.translate(name);
	}

	
	
	public String translateConsistencyGroupName(String name) {
		return consistencyGroupNameTranslator.translate(name);
	}

	public String translateSnapshotName(String name) {
		return snapshotNameTranslator.translate(name);
	}
	
	public String translateHostName(String name) {
		return hostNameTranslator.translate(name);
	}
	
	
	
}
