/*
 * Declares the service contract for application servers: listing supported server types, create,
 * read, update and two delete variants, listing including or excluding logically deleted entries,
 * permission checks by id, connection tests, OS credential lookups, instance and database-group
 * persistence, conversion to the helper AppServer type, and discovery for a given application
 * type. Create, update and one test overload take the same ApplicationServerCreateParams, so one
 * parameter object serves both checking a configuration and saving it.
 */
package com.seldevel.ecx.serviceprovider.common.application.domain;

import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerConfig;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationServerTestResult;
import com.seldevel.ecx.serviceprovider.common.application.resource.ApplicationServerTypeResource;
import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationServerCreateParams;
import com.seldevel.ecx.serviceprovider.common.application.type.ServerDiscoverInput;
import com.seldevel.ecx.serviceprovider.helper.application.cal.AppServerObjects;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.syncsort.dp.xsb.resourceprovider.misc.CredentialWithHRef;
import com.syncsort.dp.xsb.resourceprovider.misc.OsKey;
import com.syncsort.dp.xsb.resourceprovider.misc.OsUser;

import java.util.Collection;
import java.util.List;

public interface ApplicationServerRegistar {

  List<ApplicationServerTypeResource> getApplicationServerTypes();

  ApplicationServerConfig getApplicationServerByType(String serverType);

  ApplicationServer create(ApplicationServerCreateParams appServerParams);

  ApplicationServer read(String id);

  /**
   * The flag lets a caller choose whether credentials come back with the servers.
   */
  List<ApplicationServer> read(Collection<String> ids, boolean includeCredentials);

  void delete(String appServerId, String deleteReason);

  /**
   * Paired with delete as the store pairs delete with deleteNow; both take a reason string.
   */
  void deleteNow(String appServerId, String deleteReason);

  List<ApplicationServer> getDeletedAppServers();

  /**
   * includeLogicalDel chooses whether logically deleted servers appear in the result.
   */
  List<ApplicationServer> listAll(boolean includeLogicalDel);

  ApplicationServer update(ApplicationServerCreateParams appServerParams, String appServerId);

  void verifyDeletePermission(String id);

  void verifyReadPermission(String id);

  void verifyWritePermission(String id);

  void verifyAdminPermission(String id);

  ApplicationServerTestResult testAppServer(ApplicationServerCreateParams appServerParams);

  /**
   * Tests an already stored server by id, whereas the other overload tests parameters that may not
   * be saved yet.
   */
  ApplicationServerTestResult testAppServer(String id);
  
  OsKey getOsKey(CredentialWithHRef credential);

  OsUser getOsUser(CredentialWithHRef credential);

  List<InstanceInfo> getInstancesForAppServer(String appServerId);

  void saveInstancesForAppServer(List<InstanceInfo> instanceInfo);

  List<DatabaseGroupInfo> getDbGroupsForAppServer(String appServerId);

  void saveDbGroupsForAppServer(List<DatabaseGroupInfo> databaseGroups);

  AppServer convertToAppServer(ApplicationServer appServer);

  AppServerObjects discover(ServerDiscoverInput discoverInput, String applicationType);
}
