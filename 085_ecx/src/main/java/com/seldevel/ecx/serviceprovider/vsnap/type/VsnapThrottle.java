/*
 * Models a Vsnap throttle as read from JSON: an id taken from the "id" key, a rate string and a
 * list of Schedule windows, each holding a start and an end value.
 */
package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VsnapThrottle extends DTOProviderBase{

	@JsonProperty("id")
	String throttle_id;
	String rate;
	/**
	 * Null when the key is absent; the list given to the setter is stored and returned as the same
	 * reference.
	 */
	List<Schedule> schedules;

	/**
	 * Schedule is a static nested class, so instances need no enclosing VsnapThrottle, as
	 * in new VsnapThrottle.Schedule().
	 */
	public static class Schedule{
		/**
		 * Boxed, so a missing value stays null instead of becoming zero.
		 */
		Long start;
		Long end;
		public Long getStart() {
			return start;
		}
		public Long getEnd() {
			return end;
		}
		public void setStart(Long start) {
			this.start = start;
		}
		public void setEnd(Long end) {
			this.end = end;
		}
	}

	public String getThrottle_id() {
		return throttle_id;
	}
	public void setThrottle_id(String throttle_id) {
		this.throttle_id = throttle_id;
	}
	public String getRate() {
		return rate;
	}
	public List<Schedule> getSchedules() {
		return schedules;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public void setSchedules(List<Schedule> schedules) {
		this.schedules = schedules;
	}



}
