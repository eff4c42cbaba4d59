package com.syncsort.dp.xsb.serviceprovider.protection.common;

public class StorageReplicationJobInfo {
	public enum STATUS { NOTREPLICATED, COMPLETED, PARTIAL, FAILED, SKIPPED }
	public static class Retention {
	}
	public static class VolumeReplicationInfo {
		public static class VolumeSnapshotInfo {
		}
	}
}
