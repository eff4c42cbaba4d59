/*
 * Counts connection failures per exception class and judges a connection invalid once any single
 * class has been recorded three or more times. Counts only grow through updateConnectionValidator
 * until resetConnectionValidator replaces them with an empty map.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

import com.seldevel.ecx.serviceprovider.common.storage.StorageConnectionValidator;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VsnapStorageConnectionValidator implements StorageConnectionValidator
{
	private    Map<String,Integer> connectionViolationCountersMap =  new HashMap<String,Integer>();
	private static final Logger logger = LoggerFactory.getLogger(VsnapStorageConnectionValidator.class);

	/**
	 * Returns the live map, so a reference taken before a reset keeps the old counts.
	 */
	public Map<String, Integer> getConnectionVoilationCounter()
	{
		return connectionViolationCountersMap;
	}

	/**
	 * Counts are keyed by the exception's fully qualified class name. For example, a first
	 * SocketTimeoutException stores 1; a second one reads 1, stores 2 and logs 2.
	 */
	@Override
	public void updateConnectionValidator(String host,Exception e)
	{
		int cnt = 1;
		Integer exceptionCount = connectionViolationCountersMap.get(e.getClass().getName());

		if (exceptionCount == null)
		{
			connectionViolationCountersMap.put(e.getClass().getName(), 1);
		}
		else
		{
			Integer count = connectionViolationCountersMap.get(e.getClass().getName());
			connectionViolationCountersMap.put(e.getClass().getName(), ++count);
			cnt = count;
		}
		logger.info("Adding exception ::: "+e.getClass().getName()+" to connection validator counter :: "+cnt);
	}

	public void resetConnectionValidator()
	{
		this.connectionViolationCountersMap =  new HashMap<String,Integer>();
	}

	/**
	 * Logs every counter, then returns false as soon as any entry is 3 or more; an empty map, as
	 * right after a reset, is valid. For example, two classes at 2 each stay valid, and a third
	 * timeout makes the connection invalid.
	 */
	public boolean isValidConnection()
	{
		if (connectionViolationCountersMap == null)
		{
			logger.info("this.connectionViolationCountersMap is null");
		}

		if (connectionViolationCountersMap != null) {
			logger.info("this.connectionViolationCountersMap size is " + connectionViolationCountersMap.size());
			connectionViolationCountersMap.entrySet().stream()
			.filter(e -> e.getKey() != null )
			.forEach(e-> logger.info(" exception :: "+e.getKey()+" value : "+e.getValue()));

		}

		// a connection is invalid once any exception type was seen 3 or more times
		String violationException = connectionViolationCountersMap.entrySet().stream()
				.filter(e -> e.getKey() != null && e.getValue() >= 3)
				.map(Map.Entry::getKey)
				.findFirst()
				.orElse(null)
				;

		if (violationException == null) {
			return true;
		}

		return false;
	}

}
