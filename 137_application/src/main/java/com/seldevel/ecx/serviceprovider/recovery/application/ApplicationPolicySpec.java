/*
 * Policy spec for application recovery that adds nothing to PolicySpec apart from ignoring unknown
 * JSON properties during Jackson deserialization.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ApplicationPolicySpec extends PolicySpec {
    private static final Logger logger =
	    LoggerFactory.getLogger(ApplicationPolicySpec.class);

}
