/*
 * Writes system audit entries straight to the persistence layer. After checking both translation
 * keys, it fills a LogDTO with the keys, the parameters, the current time and a fixed user ID, and
 * stores it through LogDAO.addAccessLog.
 */
package com.seldevel.ecx.serviceprovider.common.audit.impl.logger.system;

import com.seldevel.ecx.serviceprovider.common.audit.logger.system.SystemAuditLogger;
import com.syncsort.dp.xsb.persistence.dao.LogDAO;
import com.syncsort.dp.xsb.persistence.dto.LogDTO;

import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

final class DefaultSystemAuditLogger implements SystemAuditLogger
{

	private final LogDAO logDao;

	public DefaultSystemAuditLogger(LogDAO logDao)
	{
		this.logDao = Objects.requireNonNull(logDao);
	}

	public void log(String operationTranslationKey, String messageTranslationKey, Object... parameters)
	{
		// Parameters are not checked; only the two keys must be non-null and non-empty.
		validate(operationTranslationKey, messageTranslationKey);

		LogDTO dto = new LogDTO();

		dto.setMessageName(messageTranslationKey);
		// A call with no parameters stores an empty list.
		dto.setMessageParams(Arrays.asList(parameters));
		dto.setLogTime(new Date());
		dto.setOperation(operationTranslationKey);
		dto.setUserId(1000000L);

		logDao.addAccessLog(dto);
	}

	private static void validate(String operationTranslationKey, String messageTranslationKey)
	{
		if (Objects.requireNonNull(operationTranslationKey).isEmpty())
		{
			throw new IllegalArgumentException("Operation translation key cannot be empty");
		}
		if (Objects.requireNonNull(messageTranslationKey).isEmpty())
		{
			throw new IllegalArgumentException("Message translation key cannot be empty");
		}
	}

}
