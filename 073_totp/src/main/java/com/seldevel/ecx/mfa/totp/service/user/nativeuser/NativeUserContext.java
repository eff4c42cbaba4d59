/*
 * Gathers the collaborators that every NativeUserTotpOperations needs, so NativeUserProvider can
 * pass one object to each per-user operations instance instead of eight separate ones. Spring
 * builds it once by constructor injection, and the getters hand back the same references every
 * time. The validators judge secrets, tokens and permissions. The id generator builds the key an
 * enrollment is stored under. The three callback lists are run after enable, disable and expire
 * have changed the stored enrollment.
 */
package com.seldevel.ecx.mfa.totp.service.user.nativeuser;

import com.seldevel.ecx.mfa.totp.domain.secret.validation.SecretValidator;
import com.seldevel.ecx.mfa.totp.service.callback.DisableTotpCallback;
import com.seldevel.ecx.mfa.totp.service.callback.EnableTotpCallback;
import com.seldevel.ecx.mfa.totp.service.callback.ExpireTotpSecretCallback;
import com.seldevel.ecx.mfa.totp.service.user.common.token.TokenValidator;
import com.syncsort.dp.xsb.persistence.dao.TotpEnrollmentDAO;

import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NativeUserContext {
	private final NativeUserTotpEnrollmentAssociationIdGenerator idGenerator;
	private final TotpEnrollmentDAO enrollmentDao;
	private final SecretValidator secretValidator;
	private final TokenValidator tokenValidator;
	private final NativeUserPermissionValidator permissionValidator;
	/**
	 * Spring fills each list with all beans of that callback type. NativeUserTotpOperations runs
	 * them in list order, after the matching change is persisted.
	 */
	private final List<EnableTotpCallback> enableCallbacks;
	private final List<DisableTotpCallback> disableCallbacks;
	private final List<ExpireTotpSecretCallback> expireSecretCallbacks;

	@Autowired
	public NativeUserContext(
			NativeUserTotpEnrollmentAssociationIdGenerator idGenerator,
			TotpEnrollmentDAO enrollmentDao,
			SecretValidator secretValidator,
			TokenValidator tokenValidator,
			NativeUserPermissionValidator permissionValidator,
			List<EnableTotpCallback> enableCallbacks,
			List<DisableTotpCallback> disableCallbacks,
			List<ExpireTotpSecretCallback> expireSecretCallbacks) {

		// A null collaborator fails here at startup with NullPointerException, rather than later
		// in the middle of a TOTP operation.
		this.idGenerator = Objects.requireNonNull( idGenerator );
		this.enrollmentDao = Objects.requireNonNull( enrollmentDao );
		this.secretValidator = Objects.requireNonNull( secretValidator );
		this.tokenValidator = Objects.requireNonNull( tokenValidator );
		this.permissionValidator = Objects.requireNonNull( permissionValidator );
		this.enableCallbacks = Objects.requireNonNull( enableCallbacks );
		this.disableCallbacks = Objects.requireNonNull( disableCallbacks );
		this.expireSecretCallbacks = Objects.requireNonNull( expireSecretCallbacks );
	}

	public NativeUserTotpEnrollmentAssociationIdGenerator getIdGenerator() {
		return idGenerator;
	}
	public TotpEnrollmentDAO getEnrollmentDao() {
		return enrollmentDao;
	}
	public SecretValidator getSecretValidator() {
		return secretValidator;
	}
	public TokenValidator getTokenValidator() {
		return tokenValidator;
	}
	public NativeUserPermissionValidator getPermissionValidator() {
		return permissionValidator;
	}
	/**
	 * The stored list itself is returned rather than a copy, and the same holds for the other two
	 * callback getters.
	 */
	public List<EnableTotpCallback> getEnableCallbacks() {
		return enableCallbacks;
	}
	public List<DisableTotpCallback> getDisableCallbacks() {
		return disableCallbacks;
	}
	public List<ExpireTotpSecretCallback> getExpireSecretCallbacks() {
		return expireSecretCallbacks;
	}
}
