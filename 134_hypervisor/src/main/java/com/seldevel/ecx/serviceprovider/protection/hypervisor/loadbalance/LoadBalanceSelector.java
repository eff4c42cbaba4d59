/*
 * Turns a load-balance preference value into a LoadStartegy constant with getLoadStartegy, then
 * into one of three injected strategy beans with getLoadBalanceStrategy. The steps run in that
 * order because the preference string only names a constant, and only the constant selects a bean.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance;

import com.syncsort.dp.xsb.commons.XSBException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("loadBalanceSelector")
public class LoadBalanceSelector {
	
	@Autowired
	private VsnapSizeVmCountLoadBalanceStrategy vsnapSizeVmCountLoadBalanceStrategy ;
	
	@Autowired
	private SizeLoadBalanceStrategy sizeLoadBalanceStrategy;
	
	@Autowired
    private RatioLoadBalanceStrategy ratioLoadBalanceStrategy;

	//Strategy available via preferences
	public static enum LoadStartegy{		
		 VMCOUNTLOADBALANCE("count"),BYSIZELOADBALANCE("size"),RATIONLOADBALANCE("ratio");
		
		private final String name;
		
		private LoadStartegy(String name) {
			this.name=name;
		}
		public String  getName() {
			return name;
		}
	}
	
	public LoadStartegy[] getAvailableStartegy(){
		return LoadStartegy.values();
	}
	
	/**
	 * Each constant maps to its own injected bean. A null argument makes the switch throw
	 * NullPointerException, so a null from getLoadStartegy must be checked before calling this.
	 */
	public LoadBalanceStrategy getLoadBalanceStrategy(LoadStartegy startegy) {
		
		LoadBalanceStrategy selectedStragtegy=null;
		switch (startegy) {
		case BYSIZELOADBALANCE:
			selectedStragtegy= sizeLoadBalanceStrategy;
			break;
		case VMCOUNTLOADBALANCE:
			selectedStragtegy= vsnapSizeVmCountLoadBalanceStrategy;
			break;
		case RATIONLOADBALANCE:
	        selectedStragtegy=ratioLoadBalanceStrategy;
	        break;
		default:
			break;
		}
		return selectedStragtegy;
	}
	
	/**
	 * Matching ignores case, so "Size" or "SIZE" gives BYSIZELOADBALANCE. Null throws
	 * XSBException, while an unrecognised value such as "weight" returns null.
	 */
	public LoadStartegy getLoadStartegy(String preferenceVal) {
		 
		if(preferenceVal==null)
			 throw new XSBException("Invalid value of Load Balance startegy");
		
		if(LoadStartegy.VMCOUNTLOADBALANCE.getName().equalsIgnoreCase(preferenceVal))
			return LoadStartegy.VMCOUNTLOADBALANCE;
		if(LoadStartegy.BYSIZELOADBALANCE.getName().equalsIgnoreCase(preferenceVal))
			return LoadStartegy.BYSIZELOADBALANCE;
		if(LoadStartegy.RATIONLOADBALANCE.getName().equalsIgnoreCase(preferenceVal))
			return LoadStartegy.RATIONLOADBALANCE;
		
		return null;
	}

}
