/*
 * Path segments and separators for building Pure Storage REST URLs and primary keys, each appended
 * to the versioned API base URL or joined into a key.
 */
package com.seldevel.ecx.purestorageprovider.impl;

public class PureStorageConstants {
	public final static String ARRAY = "array";
	public final static String HGROUP_VOLUME = "hgvol";
	public final static String HGROUP = "hgroup";
	public final static String VOLUME = "volume";
	public final static String CONNECTION = "connection";
	public final static String HOST = "host";
	public final static String PGROUP = "pgroup";
	public final static String PGROUP_LIST = "pgrouplist";
	public final static String SPACE = "space";
	public final static String NAMES = "names";
	public final static String TAGS = "tags";
	public final static String HOST_VOLUME = "hvol";
	/**
	 * A char, so string concatenation adds one character; primary keys take the form system id,
	 * DOT, type, DOT, name, e.g. "sys.volume.v1".
	 */
	public final static char DOT = '.';
	/**
	 * Pod-scoped object names put the pod name before this separator; getPodName returns that pod
	 * name only when the separator appears after index 0.
	 */
	public final static String DOUBLE_COLONS = "::";
	public final static String SNAP = "snap";
	public final static String POD = "pod";
	public final static String CHAP = "chap";
	public final static String SOURCE = "source";
	public final static String TARGET = "target";
	public final static String CONTROLLERS = "controllers";
	public final static String OFFLOAD = "offload";
	public final static String ON = "on";
}
