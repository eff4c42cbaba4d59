/*
 * Builds authorization paths for EMCVNX records and checks or grants emcvnx permissions on them
 * through AuthorizationLib. Each record sits under a per-site parent path, and registration is
 * checked on that parent path. View, edit and deregister are checked on the record's own path. A
 * record given only by id is first read from EMCVNXStore to learn its site.
 */
package com.seldevel.ecx.api.emcvnx.domain;

import com.syncsort.dp.xsb.persistence.dto.EMCVNXDTO;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EMCVNXRbac {
	public static final String PERM_REGISTER = "emcvnx.register";
	public static final String PERM_VIEW = "emcvnx.view";
	public static final String PERM_EDIT = "emcvnx.edit";
	public static final String PERM_DEREGISTER = "emcvnx.deregister";

	/**
	 * The {0,number,#} pattern prints numbers without grouping, so site 1000 and record 7 give
	 * site:0/site:1000/site.all.emcvnx:1000/emcvnx:7. The parent path is the same without the last
	 * segment.
	 */
	public static final String EMCVNX_PARENT_PATH_FMT = "site:0/site:{0,number,#}/site.all.emcvnx:{0,number,#}";
	public static final String EMCVNX_PATH_FMT = "site:0/site:{0,number,#}/site.all.emcvnx:{0,number,#}/emcvnx:{1,number,#}";

	@Autowired
	private AuthorizationLib authorizationLib;

	@Autowired
	private EMCVNXStore emcvnxStore;

	/*
	 * PRIVATE METHODS
	 */
	private String getRbacPath(long siteId, long emcvnxId) {
		return MessageFormat.format(EMCVNX_PATH_FMT, siteId, emcvnxId);
	}

	private String getParentRbacPath(long siteId) {
		return MessageFormat.format(EMCVNX_PARENT_PATH_FMT, siteId);
	}

	public String getRbacPath(String siteId, String emcvnxId) {
		return getRbacPath(Long.valueOf(siteId), Long.valueOf(emcvnxId));
	}

	/**
	 * Site id and id are parsed as int and widened to long, so a non-numeric value throws
	 * NumberFormatException.
	 */
	public String getRbacPath(EMCVNX emcvnx) {
		return getRbacPath(Integer.valueOf(emcvnx.getSiteId()), Integer.valueOf(emcvnx.getId()));
	}

	public String getRbacPath(String emcvnxId) {
		return getRbacPath(emcvnxStore.read(emcvnxId));
	}

	private String getRbacPath(EMCVNXDTO emcvnxdto) {
		return getRbacPath(Integer.valueOf(emcvnxdto.getSiteId()), Long.valueOf(emcvnxdto.getId()));
	}

	/*
	 * ASSERTION METHODS
	 *
	 */
	public void assertPermission(EMCVNX emcvnx, String permission) {
		authorizationLib.assertPermission(getRbacPath(emcvnx), permission);
	}

	/**
	 * Only XSBAuthorizationException becomes false; any other failure, such as an unparsable id,
	 * still propagates.
	 */
	public boolean hasPermission(EMCVNX emcvnx, String permission) {
		try {
			authorizationLib.assertPermission(getRbacPath(emcvnx), permission);
		} catch (XSBAuthorizationException e) {
			return false;
		}
		return true;
	}

	public boolean hasPermission(String emcvnxId, String permission) {
		try {
			authorizationLib.assertPermission(getRbacPath(emcvnxId), permission);
		} catch (XSBAuthorizationException e) {
			return false;
		}
		return true;
	}

	public void assertRegisterPermission(String siteId) {
		authorizationLib.assertPermission(getParentRbacPath(Long.valueOf(siteId)), PERM_REGISTER);
	}

	/*
	 * GRANT PERMISSION METHODS
	 *
	 */
	public void giveOwnershipPermissions(EMCVNX emcvnx) {
		// The creator gets view, edit and deregister on the new record; register stays a
		// permission on the parent path.
		authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(emcvnx),
				new String[] { PERM_VIEW, PERM_EDIT, PERM_DEREGISTER });
	}
}
