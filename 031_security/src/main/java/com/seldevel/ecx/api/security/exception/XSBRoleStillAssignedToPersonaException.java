/*
 * Empty XSBSecurityException subtype for a role still assigned to a persona.
 */
package com.seldevel.ecx.api.security.exception;

import com.seldevel.ecx.api.security.domain.XSBSecurityException;

public class XSBRoleStillAssignedToPersonaException extends XSBSecurityException {
	private static final long serialVersionUID = 1L;
}
