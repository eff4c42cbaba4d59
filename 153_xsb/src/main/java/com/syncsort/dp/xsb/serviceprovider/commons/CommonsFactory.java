package com.syncsort.dp.xsb.serviceprovider.commons;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Hands the jobs the guest access utilities.
 */
@Component
public class CommonsFactory {

	@Autowired
	private CommonsUtils utils;

	public CommonsUtils getUtils() {
		return utils;
	}
}
