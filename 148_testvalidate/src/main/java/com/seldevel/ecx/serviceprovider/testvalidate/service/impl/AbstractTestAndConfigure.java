/*
 * Builds localized status messages for failed socket connection tests. Each helper picks a
 * translation key from the OS type and, on non-Windows hosts, from the application type.
 * Subclasses supply the Translator that all of the helpers use.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.service.impl;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.testvalidate.service.TestAndConfigure;
import com.syncsort.dp.xsb.commons.translation.Translator;

public abstract class AbstractTestAndConfigure implements TestAndConfigure {
	/**
	 * Matched case-insensitively, so "Windows" or "WINDOWS" also select the Windows messages.
	 */
	protected static final String OS_TYPE_WINDOWS = "windows";

	/**
	 * Every message helper resolves its text through this translator, so a subclass must return a
	 * non-null one.
	 */
	protected abstract Translator getTranslator();

	/**
	 * Windows always gets the refused-Windows text, whatever appType is. On any other OS, an
	 * appType of k8s or openshift (in any case) gives the SSL connection-failed text with
	 * portNumber and errorMessage as arguments. Anything else, including a null appType, gives the
	 * refused-Linux text. For example, osType "linux", appType "OpenShift" and port "443" give the
	 * SSL text with {"443", errorMessage}. osType must be non-null.
	 */
	protected final String connectionRefusedStatusMessage(String osType, String appType, String portNumber, String errorMessage) {
		if (osType.equalsIgnoreCase(OS_TYPE_WINDOWS)) {
			return getTranslator().translate(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_CONNECTION_REFUSED_WINDOWS);
		} else {
			if (appType != null &&(appType.equalsIgnoreCase("k8s") || appType.equalsIgnoreCase("openshift"))) {
				return getTranslator().translate(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_CONNECTION_FAILED_LINUX_SSL, new Object[] {portNumber, errorMessage});
			} else {
				return getTranslator().translate(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_CONNECTION_REFUSED_LINUX);
			}
		}
	}

	/**
	 * Makes the same choice as the String overload but compares against the OsType enum, so osType
	 * must be non-null.
	 */
	protected final String connectionRefusedStatusMessage(HypervisorVirtualMachineConfigInfo.OsType osType, String appType, String portNumber, String errorMessage) {
		if (osType.equals(HypervisorVirtualMachineConfigInfo.OsType.WINDOWS)) {
			return getTranslator().translate(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_CONNECTION_REFUSED_WINDOWS);
		} else {
			if (appType != null && (appType.equalsIgnoreCase("k8s") || appType.equalsIgnoreCase("openshift"))) {
				return getTranslator().translate(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_CONNECTION_FAILED_LINUX_SSL, new Object[] {portNumber, errorMessage});
			} else {
				return getTranslator().translate(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_CONNECTION_REFUSED_LINUX);
			}
		}
	}

	/**
	 * Timeout counterpart of the refused helper. For k8s or openshift on a non-Windows OS it uses
	 * the same SSL connection-failed key, so refused and timed-out connections produce one message
	 * there.
	 */
	protected final String connectionTimeoutStatusMessage(String osType, String appType, String portNumber, String errorMessage) {
		if (osType.equalsIgnoreCase(OS_TYPE_WINDOWS)) {
			return getTranslator().translate(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_CONNECTION_TIMEOUT_WINDOWS);
		} else {
			if (appType != null && (appType.equalsIgnoreCase("k8s") || appType.equalsIgnoreCase("openshift"))) {
				return getTranslator().translate(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_CONNECTION_FAILED_LINUX_SSL, new Object[] {portNumber, errorMessage});
			} else {
				return getTranslator().translate(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_CONNECTION_TIMEOUT_LINUX);
			}
		}
	}

	/**
	 * Enum overload of the timeout helper, with the same branches.
	 */
	protected final String connectionTimeoutStatusMessage(HypervisorVirtualMachineConfigInfo.OsType osType, String appType, String portNumber, String errorMessage) {
		if (osType.equals(HypervisorVirtualMachineConfigInfo.OsType.WINDOWS)) {
			return getTranslator().translate(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_CONNECTION_TIMEOUT_WINDOWS);
		} else {
			if (appType != null && (appType.equalsIgnoreCase("k8s") || appType.equalsIgnoreCase("openshift"))) {
				return getTranslator().translate(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_CONNECTION_FAILED_LINUX_SSL, new Object[] {portNumber, errorMessage});
			} else {
				return getTranslator().translate(TranslationKey.COMMON_SOCKET_CONNECTION_TEST_STATUS_DETAIL_CONNECTION_TIMEOUT_LINUX);
			}
		}
	}
}
