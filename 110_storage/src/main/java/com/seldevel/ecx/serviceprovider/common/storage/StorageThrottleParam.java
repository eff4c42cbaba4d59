package com.seldevel.ecx.serviceprovider.common.storage;

import java.util.List;

/**
 * Request to create or update a storage server's throttle: the rate (bytes per second, as text) and
 * the time windows it applies in.
 */
public class StorageThrottleParam {

	private String rate;
	private List<Schedule> schedules;

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public List<Schedule> getSchedules() {
		return schedules;
	}

	public void setSchedules(List<Schedule> schedules) {
		this.schedules = schedules;
	}

	/** One time window of a throttle. */
	public static class Schedule {
		private String start;
		private String end;

		public String getStart() {
			return start;
		}

		public void setStart(String start) {
			this.start = start;
		}

		public String getEnd() {
			return end;
		}

		public void setEnd(String end) {
			this.end = end;
		}
	}
}
