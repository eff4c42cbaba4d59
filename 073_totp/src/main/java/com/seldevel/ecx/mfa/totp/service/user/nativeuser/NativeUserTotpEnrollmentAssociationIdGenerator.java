/*
 * Builds the key under which a native user's TOTP enrollment is stored, by putting a fixed prefix
 * before the id. For example, id "42" becomes "user:native:42".
 */
package com.seldevel.ecx.mfa.totp.service.user.nativeuser;

import com.seldevel.ecx.mfa.totp.service.user.UserTotpEnrollmentAssociationIdGenerator;
import com.syncsort.dp.xsb.commons.utility.InputUtils;

import org.springframework.stereotype.Component;

@Component
public class NativeUserTotpEnrollmentAssociationIdGenerator
	implements UserTotpEnrollmentAssociationIdGenerator {

	static final String PREFIX = "user:native:";

	@Override
	public String generateId(String id) {
		// The id must pass InputUtils.requireNonBlank before the prefix is added.
		InputUtils.requireNonBlank(id);
		return PREFIX + id;
	}
}
