/*
 * Declares how a job stores datastores: adding, removing, looking up by URI, destination URI and
 * protection method (matching Datastore.getKey's inputs) or by key, and listing them all or in
 * string-keyed groups.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DatastoreRepository
{
	Datastore addDatastore(Datastore datastore);

	void removeDatastore(Datastore datastore);

	Datastore getDatastore(String uri, String destUri, HypervisorJobContext.Source.ProtectionMethod pm);
	
	Datastore getDatastoreByKey(String key);

	Collection<Datastore> getDatastores();
	
	Map<String, List<Datastore>> getDatastoresByRecoveryPoint();

    Map<String, List<Datastore>> getDatastoresByMount();
}
