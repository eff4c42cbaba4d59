/*
 * Read-only contract for RbacPermissionDTO records: look one up by name, list them all, or list
 * those for a virtual resource given as a String.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.RbacPermissionDTO;
import java.util.List;

public interface RbacPermissionDAO {

    RbacPermissionDTO readByName(String name);

    List<RbacPermissionDTO> getPermissionsForVirtualResource(String value);

    List<RbacPermissionDTO> listAll();
}
