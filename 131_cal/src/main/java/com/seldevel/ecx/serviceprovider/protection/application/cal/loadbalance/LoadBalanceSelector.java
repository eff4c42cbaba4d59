/*
 * Maps a preference string to a LoadStartegy constant, then maps that constant to the injected
 * strategy bean. Callers need both steps in order: getLoadStartegy, then getLoadBalanceStrategy.
 */
package com.seldevel.ecx.serviceprovider.protection.application.cal.loadbalance;

import com.syncsort.dp.xsb.commons.XSBException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("appLoadBalanceSelector")
public class LoadBalanceSelector {

	@Autowired private FreeSpaceLoadBalanceStrategy freeSpaceLoadBalance;
	@Autowired private RandomLoadBalanceStrategy randomLoadBalance;
	@Autowired private PercentageUtilizationLoadBalanceStrategy percentageUtilizationLoadBalance;
	@Autowired private DbCountLoadBalanceStrategy dbCountLoadBalance;
	@Autowired private RatioLoadBalanceStrategy ratioLoadBalance;

	/**
	 * Each constant carries the preference string that getLoadStartegy matches against.
	 */
	public enum LoadStartegy {
		DBCOUNTLOADBALANCE("count"),
		FREESPACELOADBALANCE("space"),
		PERCENTAGEUTILIZATIONLOADBALANCE("utilization"),
		RANDOMLOADBALANCE("random"),
		RATIOLOADBALANCE("ratio");

		private final String  name;
		private LoadStartegy(String name) {this.name = name;	}
		public String getName() {    return name;	}
	};

	/**
	 * values() returns a fresh array in declaration order on each call.
	 */
	public LoadStartegy[] getAvailableStartegy() {
		return LoadStartegy.values();		
	}	

	/**
	 * Return the selected strategy for load balance
	 */
	public LoadBalanceStrategy getLoadBalanceStrategy(LoadStartegy startegy) {
		LoadBalanceStrategy selectedStragtegy = null;
		// A null argument throws NullPointerException at this switch. Every constant has a case.
		switch(startegy) {
		case DBCOUNTLOADBALANCE:
			selectedStragtegy = dbCountLoadBalance;
			break;
		case FREESPACELOADBALANCE:
			selectedStragtegy = freeSpaceLoadBalance;
			break;
		case RATIOLOADBALANCE:
			selectedStragtegy = ratioLoadBalance;
			break;
		case PERCENTAGEUTILIZATIONLOADBALANCE:
			selectedStragtegy = percentageUtilizationLoadBalance;
			break;
		case RANDOMLOADBALANCE:
			selectedStragtegy = randomLoadBalance;
			break;
		}
		return selectedStragtegy;		
	}

	/**
	 * Return the  strategy for value 
	 */
	public LoadStartegy getLoadStartegy(String preferenceVal) {

		// A null preference is rejected outright, while any other unmatched string falls through
		// to null.
		if (preferenceVal == null) {
			throw new XSBException("Invalid value of Load Balance startegy");
		}
		// Matching ignores case, so "SPACE" or "Space" both yield FREESPACELOADBALANCE.
		if ((LoadStartegy.DBCOUNTLOADBALANCE.getName()).equalsIgnoreCase(preferenceVal)) {
			return LoadStartegy.DBCOUNTLOADBALANCE;
		}
		if ((LoadStartegy.FREESPACELOADBALANCE.getName()).equalsIgnoreCase(preferenceVal)) {
			return LoadStartegy.FREESPACELOADBALANCE;
		}
		if ((LoadStartegy.RATIOLOADBALANCE.getName()).equalsIgnoreCase(preferenceVal)) {
			return LoadStartegy.RATIOLOADBALANCE;
		}

		if ((LoadStartegy.PERCENTAGEUTILIZATIONLOADBALANCE.getName()).equalsIgnoreCase(preferenceVal)) {
			return LoadStartegy.PERCENTAGEUTILIZATIONLOADBALANCE;
		}
		if ((LoadStartegy.RANDOMLOADBALANCE.getName()).equalsIgnoreCase(preferenceVal)) {
			return LoadStartegy.RANDOMLOADBALANCE;
		}
		// Passing this null on to getLoadBalanceStrategy throws at its switch.
		return null;
	}



}
