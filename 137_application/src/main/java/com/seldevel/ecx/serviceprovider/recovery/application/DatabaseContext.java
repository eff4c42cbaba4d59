/*
 * Keeps the databases picked for an application recovery job in two maps, physical and virtual,
 * keyed by each database's URI, and stores itself in the job session under KEY. Callers fetch it
 * with get, which creates and registers an empty one the first time. afterExecution runs before
 * the state is saved and resumeExecution runs on resume, and each passes both maps through Util.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextPersistentObject;
import com.seldevel.ecx.serviceprovider.recovery.common.RecoveryContextUtil;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DatabaseContext implements RecoveryContextPersistentObject
{
  public static String KEY = "APPLICATION_RECOVERY_DATABASES";


  @JsonProperty
  private Map<String, DatabaseOnPhysical> physical = new HashMap<String, DatabaseOnPhysical>();

  @JsonProperty
  private Map<String, DatabaseOnVirtual> virtual = new HashMap<String, DatabaseOnVirtual>();


  public String getKey()
  {
    return KEY;
  }


  public void afterExecution(JobsessionContext jc)
  {
    physical = Util.removeDots(physical);
    virtual = Util.removeDots(virtual);

    List<Database> all = new ArrayList<Database>();
    all.addAll(physical.values());
    all.addAll(virtual.values());
    // Clears backup metadata on every database so it is left out of the saved state;
    // resumeExecution does not restore it.
    for (Database database : all) {
      // Do not persist the backup metadata.
      database.setBackupMetadataData(null);
      database.setBackupMetadataLog(null);
    }
  }


  public void resumeExecution(JobsessionContext jc)
  {
    physical = Util.addDots(physical);
    virtual = Util.addDots(virtual);
  }


  public static DatabaseContext get(JobsessionContext jc)
  {
    DatabaseContext context = RecoveryContextUtil.get(jc, false, DatabaseContext.class);
    if (context == null) {
      // No context is in the session yet, so an empty one is created and stored with set before it
      // is returned.
      context = new DatabaseContext();
      set(jc, context);
    }
    return context;
  }


  public static void set(JobsessionContext jc, DatabaseContext context)
  {
    RecoveryContextUtil.set(jc, context);
  }


  public HypervisorJobContext.Source addDatabase(Database database)
  {
    // A Database of neither subclass is returned without being stored.
    if (database instanceof DatabaseOnPhysical) {
      addDatabase((DatabaseOnPhysical) database);
    } else if (database instanceof DatabaseOnVirtual) {
      addDatabase((DatabaseOnVirtual) database);
    }
    return database;
  }


  public Database addDatabase(DatabaseOnPhysical database)
  {
    // Keyed by URI, so a second database with the same URI replaces the first.
    physical.put(database.getUri(), database);
    return database;
  }


  public Database addDatabase(DatabaseOnVirtual database)
  {
    virtual.put(database.getUri(), database);
    return database;
  }


  public Database getDatabase(String uri)
  {
    Database database = null;

    // Physical is searched first, so a URI in both maps resolves to the physical one; the result
    // is null if neither map holds it.
    database = physical.get(uri);
    if (database == null) {
      database = virtual.get(uri);
    }

    return database;
  }


  public Collection<Database> getDatabases()
  {
    // A new list with physical entries first; changing it leaves the maps alone.
    List<Database> databases = new ArrayList<Database>(physical.size() + virtual.size());
    databases.addAll(physical.values());
    databases.addAll(virtual.values());
    return databases;
  }


  public Database getDatabaseById(String id)
  {
    // Case-insensitive match; the first hit in physical-then-virtual order wins, and null is
    // returned when none matches.
    for(Database database: getDatabases()) {
      if(database.getId().equalsIgnoreCase(id)) {
        return database;
      }
    }
    return null;
  }

}
