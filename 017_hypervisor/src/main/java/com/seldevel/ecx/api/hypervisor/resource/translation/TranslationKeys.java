/*
 * Declares four plain enum constants, which carry no fields, values or behaviour beyond their
 * names and declaration order.
 */
package com.seldevel.ecx.api.hypervisor.resource.translation;

public enum TranslationKeys {
	RESOURCE_ASSOCIATIONS_WARNING_CONFLICTING_OPTIONS,
	RESOURCE_ASSOCIATIONS_WARNING_CONFLICTING_OPTIONS_REV1,
	RESOURCE_ASSOCIATIONS_WARNING_CONFLICTING_OPTIONS_WITH_TREE,
	RESOURCE_ASSOCIATIONS_WARNING_CONFLICTING_OPTIONS_TITLE
}
