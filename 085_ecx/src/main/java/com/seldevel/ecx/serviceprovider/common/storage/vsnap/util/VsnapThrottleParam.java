/*
 * Holds a throttle rate string and a schedule of Long lists; neither the rate format nor the inner
 * list lengths are checked.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap.util;

import java.util.List;

public class VsnapThrottleParam {
	String rate;
	List<List<Long>> schedule;
	
	
	public String getRate() {
		return rate;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public List<List<Long>> getSchedule() {
		return schedule;
	}
	public void setSchedule(List<List<Long>> schedule) {
		this.schedule = schedule;
	}
	
	
}
