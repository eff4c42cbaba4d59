/*
 * Jackson model of a proxy's running-task list. The top level holds links, the running tasks and a
 * count. Each Task holds its server, VM name and per-disk byte figures. Unknown fields are ignored
 * at every level.
 */
package com.seldevel.ecx.vadp.common.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The tasks a VADP proxy is running, as its REST service reports them.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tasks {

	private Links links;
	private List<Task> runningTasks;
	/**
	 * A primitive int, so a reply without a count reads as 0. Nothing ties it to
	 * runningTasks.size(), so the two can disagree.
	 */
	private int count;

	public Links getLinks() {
		return links;
	}

	public void setLinks(Links links) {
		this.links = links;
	}

	public List<Task> getRunningTasks() {
		return runningTasks;
	}

	public void setRunningTasks(List<Task> runningTasks) {
		this.runningTasks = runningTasks;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * A Links class separate from Configuration.Links, with no edit link. Task reuses this same
	 * class for its own links.
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Links {
		private Link self;
		private Link up;

		public Link getSelf() {
			return self;
		}

		public void setSelf(Link self) {
			this.self = self;
		}

		public Link getUp() {
			return up;
		}

		public void setUp(Link up) {
			this.up = up;
		}
	}

	@JsonIgnoreProperties(ignoreUnknown = true)
	public static class Task {
		private Links links;
		/**
		 * A boxed Long, so it is null when a task has no job session id. Unboxing it without a
		 * check throws NullPointerException.
		 */
		private Long jobSessionId;
		private String server;
		private String vmName;
		private List<Disk> disks;

		public Links getLinks() {
			return links;
		}

		public void setLinks(Links links) {
			this.links = links;
		}

		public Long getJobSessionId() {
			return jobSessionId;
		}

		public void setJobSessionId(Long jobSessionId) {
			this.jobSessionId = jobSessionId;
		}

		public String getServer() {
			return server;
		}

		public void setServer(String server) {
			this.server = server;
		}

		public String getVmName() {
			return vmName;
		}

		public void setVmName(String vmName) {
			this.vmName = vmName;
		}

		public List<Disk> getDisks() {
			return disks;
		}

		public void setDisks(List<Disk> disks) {
			this.disks = disks;
		}

		/**
		 * totalBytes and changedBytes are primitive longs, so missing values read as 0. A caller
		 * computing changedBytes / totalBytes must guard against a zero total.
		 */
		@JsonIgnoreProperties(ignoreUnknown = true)
		public static class Disk {
			private String label;
			private String sourcePath;
			private String snapshotPath;
			private long totalBytes;
			private long changedBytes;

			public String getLabel() {
				return label;
			}

			public void setLabel(String label) {
				this.label = label;
			}

			public String getSourcePath() {
				return sourcePath;
			}

			public void setSourcePath(String sourcePath) {
				this.sourcePath = sourcePath;
			}

			public String getSnapshotPath() {
				return snapshotPath;
			}

			public void setSnapshotPath(String snapshotPath) {
				this.snapshotPath = snapshotPath;
			}

			public long getTotalBytes() {
				return totalBytes;
			}

			public void setTotalBytes(long totalBytes) {
				this.totalBytes = totalBytes;
			}

			public long getChangedBytes() {
				return changedBytes;
			}

			public void setChangedBytes(long changedBytes) {
				this.changedBytes = changedBytes;
			}
		}
	}
}
