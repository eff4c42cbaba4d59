/*
 * Maps application servers to RBAC paths and delegates permission checks and grants to
 * AuthorizationLib. Every per-server path comes from the numeric id formatted into
 * APPSERVER_PATH_FMT, while registration is checked on the fixed type-level path because no id
 * exists yet. The id-only overloads first load the server through ApplicationServerStore, so an
 * unknown id fails before any authorization call.
 */
package com.seldevel.ecx.serviceprovider.common.application.domain;

import com.syncsort.dp.xsb.persistence.dto.ApplicationServerDTO;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApplicationServerRbacImpl implements ApplicationServerRbac {

  @Autowired
  private AuthorizationLib authorizationLib;

  @Autowired
  private ApplicationServerStore applicationServerStore;

  /**
   * appType is not used; only the id shapes the path.
   */
  private String getRbacPath(long appServerId, String appType) {
    return MessageFormat.format(APPSERVER_PATH_FMT, appServerId);
  }

  @Override
  public String getRbacPath(String appServerId, String appType) {
    // Long.valueOf throws NumberFormatException for a non-numeric id.
    return getRbacPath(Long.valueOf(appServerId), appType);
  }

  @Override
  public String getRbacPath(ApplicationServer appServer) {
    return getRbacPath(Integer.valueOf(appServer.getId()), appServer.getApplicationType());
  }

  @Override
  public String getRbacPath(String appServerId) {
    // Reads the record first, so a missing id raises ApplicationServerDoesNotExistException rather
    // than an authorization result.
    return getRbacPath(applicationServerStore.read(appServerId));
  }

  @Override
  public String getRbacPathByType(String appType) {
    // APPSERVER_TYPE_PATH_FMT has no placeholder, so every appType yields the same
    // "root:0/appserver.all:0".
    return MessageFormat.format(APPSERVER_TYPE_PATH_FMT, appType);
  }

  private String getParentRbacPath() {
    return APPSERVER_TYPE_PATH_FMT;
  }

  @Override
  public void assertRegisterPermission() {
    authorizationLib.assertPermission(getParentRbacPath(), PERM_REGISTER);
  }

  @Override
  public void giveOwnershipPermissions(ApplicationServer appServer) {
    // Grants the creator view, edit and deregister on the server's own path; register stays a
    // type-level permission.
    authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(appServer),
        new String[] {PERM_VIEW, PERM_EDIT, PERM_DEREGISTER});
  }

  private String getRbacPath(ApplicationServerDTO applicationServerdto) {
    return getRbacPath(applicationServerdto.getId(), applicationServerdto.getApplicationType());
  }

  @Override
  public void assertPermission(ApplicationServer appServer, String permission) {
    authorizationLib.assertPermission(getRbacPath(appServer), permission);
  }

  @Override
  public boolean hasPermission(ApplicationServer appServer, String permission) {
    // Only XSBAuthorizationException becomes false; other exceptions, such as a number parse
    // failure on the id, still propagate.
    try {
      authorizationLib.assertPermission(getRbacPath(appServer), permission);
      return true;
    } catch (XSBAuthorizationException e) {
      return false;
    }

  }

  @Override
  public boolean hasPermission(String appServerId, String permission) {
    try {
      // The path lookup reads the store, so an unknown id throws
      // ApplicationServerDoesNotExistException instead of returning false.
      authorizationLib.assertPermission(getRbacPath(appServerId), permission);
      return true;
    } catch (XSBAuthorizationException e) {
      return false;
    }
  }

}
