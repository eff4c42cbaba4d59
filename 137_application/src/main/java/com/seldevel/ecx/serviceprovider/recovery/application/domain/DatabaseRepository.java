/*
 * Lookup and storage of the Database entries held for a recovery job, addressed by id or by a URI
 * key.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import java.util.Collection;

public interface DatabaseRepository {

	public Database addDatabase(Database database);
	
	public Database getDatabase(String epUri);
	
	public Collection<Database> getDatabases();
	
	public Database getDatabaseById(String id);
	
	public void removeDatabase(String id);

}
