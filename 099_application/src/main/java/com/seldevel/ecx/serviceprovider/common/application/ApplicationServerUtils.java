/*
 * Spring component that holds only a static logger and declares no methods.
 */
package com.seldevel.ecx.serviceprovider.common.application;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ApplicationServerUtils {
	private static final Logger logger = LoggerFactory.getLogger(ApplicationResourceAssociationImpl.class);
}
