/*
 * Database resource that keeps its database group key in its own field, overriding the inherited
 * accessors. Null fields are left out of its JSON.
 */
package com.seldevel.ecx.api.application.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

@JsonInclude(Include.NON_NULL)
public class DatabaseResource extends ApplicationDatabaseResource {
	
    private String databaseGroupPk;

    @Override
    public String getDatabaseGroupPk() {
        return databaseGroupPk;
    }

    @Override
    public void setDatabaseGroupPk(String databaseGroupPk) {
        this.databaseGroupPk = databaseGroupPk;
    }
}
