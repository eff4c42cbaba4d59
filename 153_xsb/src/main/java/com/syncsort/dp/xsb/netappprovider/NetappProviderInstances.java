package com.syncsort.dp.xsb.netappprovider;

import com.syncsort.dp.xsb.commons.plugin.ServiceInstances;

import java.util.Map;

/**
 * The NetApp providers by name ("ONTAP", "CATALOG"), as the service registry hands them out; typed, so that a
 * field of type ServiceInstances&lt;NetappProvider&gt; is given this bean and no other provider list.
 */
public class NetappProviderInstances extends ServiceInstances<NetappProvider> {

	public NetappProviderInstances(Map<String, NetappProvider> providers) {
		super(providers);
	}
}
