/*
 * Declares storage for database groups: adding one, getting one by key, and listing all.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import java.util.Collection;

public interface DatabaseGroupRepository {
    DatabaseGroup addDatabaseGroup(DatabaseGroup databaseGroup);
    DatabaseGroup getDatabaseGroup(String key);
    Collection<DatabaseGroup> getDatabaseGroups();
}
