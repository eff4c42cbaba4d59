/*
 * Carries out the TOTP life cycle for one stored user. Enabling creates an enrollment record keyed
 * by an association id, enrolling stores a secret in it, expiring calls expireSecret on it, and
 * disabling or delete removes it. Nothing is cached: every query re-reads the enrollment through
 * the DAO, so isEnabled means a record exists and isEnrolled means that record also has a secret.
 * Each state-changing call checks permission through the shared context before it touches the DAO,
 * then notifies the matching callbacks. authenticate checks the token against the stored secret
 * only when an enrollment exists.
 */
package com.seldevel.ecx.mfa.totp.service.user.nativeuser;

import com.seldevel.ecx.mfa.totp.domain.enrollment.error.TotpAlreadyEnrolledException;
import com.seldevel.ecx.mfa.totp.domain.enrollment.error.TotpDisabledException;
import com.seldevel.ecx.mfa.totp.domain.enrollment.error.TotpEnrollmentIncompleteException;
import com.seldevel.ecx.mfa.totp.domain.enrollment.error.TotpInvalidSecretKeyException;
import com.seldevel.ecx.mfa.totp.domain.login.error.TotpTokenIncorrectException;
import com.seldevel.ecx.mfa.totp.domain.secret.Base32EncodedSecret;
import com.seldevel.ecx.mfa.totp.domain.secret.validation.error.InvalidSecretKeyException;
import com.seldevel.ecx.mfa.totp.domain.user.Requester;
import com.seldevel.ecx.mfa.totp.domain.user.UserTotpOperations;
import com.seldevel.ecx.mfa.totp.service.user.mfa.totp.TotpEnrollmentRequest;
import com.syncsort.dp.xsb.persistence.dao.TotpEnrollmentDAO;
import com.syncsort.dp.xsb.persistence.dto.TotpEnrollmentDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeUserTotpOperations
	implements UserTotpOperations {

	private static final Logger logger = LoggerFactory.getLogger(NativeUserTotpOperations.class);

	/**
	 * A snapshot of the user row taken when this object was built; only its id and user name are
	 * read.
	 */
	private final UserDTO user;
	private final TotpEnrollmentDAO enrollmentDao;
	private final NativeUserContext context;

	public NativeUserTotpOperations(UserDTO user, TotpEnrollmentDAO enrollmentDao, NativeUserContext context) {
		this.user = Objects.requireNonNull(user);
		this.enrollmentDao = Objects.requireNonNull(enrollmentDao);
		this.context = Objects.requireNonNull(context);
	}

	@Override
	public boolean isEnabled() { return findEnrollmentByUserId( user.getId() ).isPresent(); }

	/**
	 * Returns empty for a null id instead of generating a key. Otherwise, for example, id 42
	 * becomes "42" and then "user:native:42", the key the DAO looks up.
	 */
	private Optional<TotpEnrollmentDTO> findEnrollmentByUserId(Long id) {
		if (id == null) return Optional.empty();
		String userId = String.valueOf(id);
		String associationId = context.getIdGenerator().generateId(userId);
		return enrollmentDao.findByAssociationId(associationId);
	}

	@Override
	public boolean isDisabled() { return !isEnabled(); }

	@Override
	public boolean isEnrolled() {
		// True only when an enrollment exists and reports a secret; a missing enrollment gives
		// false.
		return findEnrollmentByUserId( user.getId() )
				.map(TotpEnrollmentDTO::hasSecret)
				.orElse(false);
	}

	@Override
	public boolean isNotEnrolled() { return !isEnrolled(); }

	@Override
	public void enroll(TotpEnrollmentRequest request) {
		try {
			Objects.requireNonNull(request);
			Objects.requireNonNull(request.getSecret());
			String secret = request.getSecret();

			// The record must already exist from enable, or TotpDisabledException is thrown, and
			// an existing secret gives TotpAlreadyEnrolledException. Both checks run before the
			// secret is validated, so a bad secret for a disabled user still reports disabled.
			TotpEnrollmentDTO enrollment = findEnrollmentByUserId( user.getId() )
					.orElseThrow( TotpDisabledException::new );
			if ( enrollment.hasSecret() ) {
				throw new TotpAlreadyEnrolledException();
			}

			context.getSecretValidator().validate(secret);

			enrollment.setSecret(secret);
			enrollmentDao.save(enrollment);
			logger.info("Enrolled user with ID " + user.getId() + " in TOTP MFA.");
		} catch (InvalidSecretKeyException e) {
			throw new TotpInvalidSecretKeyException("The supplied TOTP secret key is invalid.", e);
		}
	}

	@Override
	public void enable(Requester requester) {
		Objects.requireNonNull(requester);
		Long userId = user.getId();
		logger.info(requester + " requested to enable TOTP MFA for user with ID " + userId + "...");
		// Permission is checked before the enabled state, so a requester without permission is
		// refused even when TOTP is already on.
		context.getPermissionValidator().assertHasPermissionToEnable(userId, requester);

		// Do not change enrollment state if TOTP is already enabled
		if ( !isEnabled() ) {
			// The new record carries only the association id and no secret, so the user is enabled
			// but not enrolled until enroll runs.
			TotpEnrollmentDTO enrollment = createEnrollment();
			enrollmentDao.create(enrollment);
			logger.info("Enabled for user with ID " + userId + ".");
			// Callbacks run only after the record is created, in list order; an exception from one
			// callback stops the rest.
			context.getEnableCallbacks().forEach( callback -> callback.onEnable(userId) );
		} else {
			logger.info("TOTP MFA is already enabled for user with ID " + userId + "...skipped.");
		}
		// TODO Enforce thread-safety. If two threads reach the above
		// `if` statement, each could end up creating a new
		// enrollment for the user..
	}

	private TotpEnrollmentDTO createEnrollment() {
		String userId = String.valueOf( user.getId() );
		TotpEnrollmentDTO enrollment = new TotpEnrollmentDTO();
		String associationId = context.getIdGenerator().generateId(userId);
		enrollment.addAssociation(associationId);
		return enrollment;
	}

	@Override
	public void disable(Requester requester) {
		Objects.requireNonNull(requester);
		Long userId = user.getId();
		logger.info(requester + " requested to disable TOTP MFA for user with ID " + userId + "...");
		context.getPermissionValidator().assertHasPermissionToDisable(userId, requester);

		// TODO Consider not deleting enrollment to persist secret key
		// in case user re-enables TOTP afterwards
		deleteEnrollment();
		// deleteEnrollment does nothing when no record exists, yet this log line and the disable
		// callbacks below still run.
		logger.info("Disabled TOTP MFA for user with ID " + userId + ".");
		context.getDisableCallbacks().forEach( callback -> callback.onDisable(userId) );
	}

	private void deleteEnrollment() {
		// Deletes by the record's own id; the association id is used only to find the record.
		findEnrollmentByUserId( user.getId() )
				.ifPresent( enrollment -> enrollmentDao.delete( enrollment.getId() ) );
	}

	@Override
	public void expire(Requester requester) {
		Objects.requireNonNull(requester);
		Long userId = user.getId();
		logger.info(requester + " requested to expire TOTP secret for user with ID " + userId + "...");
		context.getPermissionValidator().assertHasPermissionToExpire(userId, requester);

		Optional<TotpEnrollmentDTO> enrollment = findEnrollmentByUserId(userId);
		if ( enrollment.isPresent() ) {
			TotpEnrollmentDTO existing = enrollment.get();
			// The record stays in place and only its secret state changes. Saving it persists that
			// change before the callbacks are notified.
			existing.expireSecret();
			enrollmentDao.save(existing);
			logger.info("Expired TOTP secret for user with ID " + userId + ".");
			context.getExpireSecretCallbacks().forEach( callback -> callback.onExpireSecret(userId) );
		} else {
			logger.info("User with ID " + userId + " is not enrolled in TOTP MFA...skipped.");
		}
	}

	@Override
	public void delete() { deleteEnrollment(); }

	@Override
	public boolean canEnable(Requester requester) {
		Objects.requireNonNull(requester);
		// Short-circuit order: the permission validator is consulted only while TOTP is disabled.
		// canDisable and canExpireSecret follow the same order with their own state checks.
		return isDisabled() && context.getPermissionValidator().hasPermissionToEnable( user.getId(), requester );
	}

	@Override
	public boolean canDisable(Requester requester) {
		Objects.requireNonNull(requester);
		return isEnabled() && context.getPermissionValidator().hasPermissionToDisable( user.getId(), requester );
	}

	@Override
	public boolean canExpireSecret(Requester requester) {
		Objects.requireNonNull(requester);
		return isEnrolled() && context.getPermissionValidator().hasPermissionToExpireSecret( user.getId(), requester );
	}

	@Override
	public void authenticate(String token) {
		// When no enrollment exists, the method returns normally without looking at the token.
		if ( isEnabled() ) {
			// An enrollment without a secret fails before the token is examined, so a null token
			// here reports incomplete enrollment rather than a missing token.
			if ( isNotEnrolled() ) {
				throw new TotpEnrollmentIncompleteException(
					"TOTP enrollment is incomplete for " + getUsername() + "."
				);
			}

			if ( token == null ) {
				throw new TotpTokenIncorrectException(
					"TOTP token was missing."
				);
			}

			// Reads the enrollment again. An empty result at this point, either no record or a
			// null secret, is also reported as incomplete enrollment.
			Base32EncodedSecret secret = findSecret().orElseThrow(
					() -> new TotpEnrollmentIncompleteException(
						"Could not find TOTP secret for " + getUsername() + "."
					)
			);

			if ( isNotValid(secret, token) ) {
				throw new TotpTokenIncorrectException(
						"The supplied TOTP token was incorrect."
				);
			}
		}
	}

	private boolean isNotValid(Base32EncodedSecret secret, String token) {
		return !context.getTokenValidator().isValid(secret, token);
	}

	private String getUsername() { return user.getUserName(); }

	/**
	 * A null stored secret maps to empty and never reaches Base32EncodedSecret.fromEncoded.
	 */
	private Optional<Base32EncodedSecret> findSecret() {
		return findEnrollmentByUserId( user.getId() )
				.map( TotpEnrollmentDTO::getSecret )
				.map( Base32EncodedSecret::fromEncoded );
	}
}
