/*
 * One named check that rejects an update request by throwing from validate.
 */
package com.seldevel.ecx.vadp.service.update.validation;

import com.seldevel.ecx.vadp.common.domain.UpdateRequest;

public interface ConfigurationUpdateValidator {

	String getName();

	void validate(long id, UpdateRequest request);
}
