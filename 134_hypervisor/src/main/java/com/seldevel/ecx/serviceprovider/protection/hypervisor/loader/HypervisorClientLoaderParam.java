/*
 * Empty argument object that the factory passes to the HypervisorClientLoader constructor.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loader;

public class HypervisorClientLoaderParam {
	
	public HypervisorClientLoaderParam() {
		
	}


	
}
