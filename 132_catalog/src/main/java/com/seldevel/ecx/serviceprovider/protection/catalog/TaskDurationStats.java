/*
 * Measures elapsed wall-clock milliseconds from construction to the latest taskDone call; before
 * taskDone is called, the duration stays near zero.
 */
package com.seldevel.ecx.serviceprovider.protection.catalog;

public class TaskDurationStats {
		private long startTm = 0L;
		private long endTm = 0L;
		
		public TaskDurationStats() {
			startTm = System.currentTimeMillis();
			endTm = System.currentTimeMillis();
		}
		
		public void taskDone() {
			endTm = System.currentTimeMillis();
		}
		
		public long getTaskDuration() {
			return endTm - startTm;
		}
		
		public String getTaskDurationAsString() {
			// Plain decimal milliseconds, for example "1500".
			return getTaskDuration() + "";
		}
	}
