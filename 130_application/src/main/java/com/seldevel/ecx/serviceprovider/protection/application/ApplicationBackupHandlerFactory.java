/*
 * Picks the backup handler for an application type. Spring injects the three handlers, and
 * getBackupHandler returns the SQL or Oracle one by a name match that ignores case, and the
 * generic one for anything else.
 */
package com.seldevel.ecx.serviceprovider.protection.application;

import com.seldevel.ecx.serviceprovider.protection.application.common.ApplicationBackupHandler;
import com.seldevel.ecx.serviceprovider.protection.application.generic.GenericBackupHandler;
import com.seldevel.ecx.serviceprovider.protection.application.oracle.OracleBackupHandler;
import com.seldevel.ecx.serviceprovider.protection.application.sql.SqlBackupHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class ApplicationBackupHandlerFactory
{
    @Autowired
    private SqlBackupHandler sqlBackupHandler;
    
    @Autowired
    private OracleBackupHandler oracleBackupHandler;
    
    @Autowired
    private GenericBackupHandler genericBackupHandler;
    
    public ApplicationBackupHandler getBackupHandler(String applicationType)
    {
        ApplicationBackupHandler backupHandler = null;
        
        // applicationType must not be null, since equalsIgnoreCase is called on it; "SQL" and
        // "Sql" both match here, while a type such as "db2" falls through to the generic branch.
        if (applicationType.equalsIgnoreCase("sql"))
        {
            backupHandler = sqlBackupHandler;
        }
        else if (applicationType.equalsIgnoreCase("oracle"))
        {
            backupHandler = oracleBackupHandler;
        }
        else
        {
            backupHandler = genericBackupHandler;
        }
        
        return backupHandler;
    }

}
