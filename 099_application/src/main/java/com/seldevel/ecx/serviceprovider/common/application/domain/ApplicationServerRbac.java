/*
 * Names the application-server permissions and the RBAC resource paths they are checked against,
 * and declares the lookups and checks an implementation provides. Callers can pass either a server
 * object or its id.
 */
package com.seldevel.ecx.serviceprovider.common.application.domain;

public interface ApplicationServerRbac {

  public static final String PERM_REGISTER = "appserver.register";
  public static final String PERM_VIEW = "appserver.view";
  public static final String PERM_EDIT = "appserver.edit";
  public static final String PERM_DEREGISTER = "appserver.deregister";

  public static final String APPSERVER_PARENT_PATH_FMT = "root:0";
  public static final String APPSERVER_TYPE_PATH_FMT = "root:0/appserver.all:0";
  /**
   * MessageFormat pattern with the id as argument 0, and the # format keeps grouping separators
   * out: id 42 gives "root:0/appserver.all:0/appserver:42".
   */
  public static final String APPSERVER_PATH_FMT = APPSERVER_TYPE_PATH_FMT + "/appserver:{0,number,#}";

  String getRbacPath(ApplicationServer appServer);

  String getRbacPathByType(String appType);

  void assertRegisterPermission();

  void giveOwnershipPermissions(ApplicationServer appServer);

  void assertPermission(ApplicationServer appServer, String permission);

  boolean hasPermission(ApplicationServer appServer, String permission);

  boolean hasPermission(String appServerId, String permission);

  String getRbacPath(String appServerId);

  String getRbacPath(String appServerId, String type);

}
