/*
 * Pairs each registration field that must be present with the error field reported when it is
 * missing; DaoVadpRepository uses this map for validation.
 */
package com.seldevel.ecx.vadp.repository.dao;

import com.seldevel.ecx.vadp.common.error.MissingRegistrationDetailsException;
import com.seldevel.ecx.vadp.repository.RepositoryRegistrationRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class RepositoryRegistrationRequestFieldMapper {

	protected Map<Supplier<?>, MissingRegistrationDetailsException.Field> map(final RepositoryRegistrationRequest request) {
		// HashMap iteration order is unspecified, so when several fields are missing, which one
		// gets reported does not follow insertion order.
		final Map<Supplier<?>, MissingRegistrationDetailsException.Field> map = new HashMap<>();

		map.put(request::getIpAddress, MissingRegistrationDetailsException.Field.IP_ADDRESS);
		map.put(request::getInstanceId, MissingRegistrationDetailsException.Field.INSTANCE_ID);
		map.put(request::getHostname, MissingRegistrationDetailsException.Field.HOSTNAME);
		map.put(request::getVersionString, MissingRegistrationDetailsException.Field.VERSION);
		// The request fixes state to ENABLED, so this check never fails.
		map.put(request::getState, MissingRegistrationDetailsException.Field.STATE);
		map.put(request::getApiToken, MissingRegistrationDetailsException.Field.API_TOKEN);

		return map;
	}

}
