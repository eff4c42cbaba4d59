/*
 * Looks up user rows through UserDAO and wraps each row it finds in a NativeUser, whose MFA and
 * TOTP operations are bound to that row. Both lookups treat a null result and
 * XSBRecordDoesNotExistException the same way, as an empty Optional, so callers see absence in one
 * form only. Every call builds fresh wrapper objects and nothing is cached between calls. The
 * shared enrollment DAO and context are passed into each TOTP operations instance.
 */
package com.seldevel.ecx.mfa.totp.service.user.nativeuser;

import com.seldevel.ecx.mfa.totp.domain.user.User;
import com.seldevel.ecx.mfa.totp.service.user.UserProvider;
import com.syncsort.dp.xsb.persistence.dao.TotpEnrollmentDAO;
import com.syncsort.dp.xsb.persistence.dao.UserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;

import java.util.Objects;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NativeUserProvider
	implements UserProvider {

	private final UserDAO dao;
	private final TotpEnrollmentDAO enrollmentDao;
	private final NativeUserContext context;

	@Autowired
	public NativeUserProvider(UserDAO dao, TotpEnrollmentDAO enrollmentDao, NativeUserContext context) {
		this.dao = Objects.requireNonNull(dao);
		this.enrollmentDao = Objects.requireNonNull(enrollmentDao);
		this.context = Objects.requireNonNull(context);
	}

	@Override
	public Optional<User> findByUsername(String username) {
		try {
			return Optional.ofNullable( dao.readByName(username) )
					.map( this::toNativeUser );
		} catch (XSBRecordDoesNotExistException e) {
			return Optional.empty();
		}
	}

	/**
	 * Builds the chain from the inside out: TOTP operations on the DTO first, then MFA operations
	 * around them, then the user around the MFA operations.
	 */
	private NativeUser toNativeUser(UserDTO dto) {
		NativeUserTotpOperations totpOperations = createTotpOperations(dto);
		NativeUserMfaOperations mfaOperations = createMfaOperations(totpOperations);
		return new NativeUser(mfaOperations);
	}

	private NativeUserTotpOperations createTotpOperations(UserDTO dto) {
		return new NativeUserTotpOperations(dto, enrollmentDao, context);
	}

	private NativeUserMfaOperations createMfaOperations(NativeUserTotpOperations totpOperations) {
		return new NativeUserMfaOperations(totpOperations);
	}

	@Override
	public Optional<User> findById(long id) {
		try {
			return Optional.ofNullable( dao.read(id) )
					.map( this::toNativeUser );
		} catch (XSBRecordDoesNotExistException e) {
			return Optional.empty();
		}
	}

}
