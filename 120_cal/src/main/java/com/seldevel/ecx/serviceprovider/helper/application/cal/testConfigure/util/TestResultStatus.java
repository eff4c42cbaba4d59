/*
 * Enum with exactly two constants, SUCCESS and FAILURE.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util;

public enum TestResultStatus {
	SUCCESS, FAILURE
}
