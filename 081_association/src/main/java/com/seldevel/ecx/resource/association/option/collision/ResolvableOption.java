/*
 * Per-key option state that can absorb direct and inherited options and then yield one resolved
 * value.
 */
package com.seldevel.ecx.resource.association.option.collision;

import com.seldevel.ecx.resource.association.option.AssociatedOption;

public interface ResolvableOption {

	ResolvedOption resolve();

	/**
	 * Callers must keep the returned option, since it may differ from the receiver.
	 */
	ResolvableOption addOption(AssociatedOption option);

	ResolvableOption addInheritedOption(AssociatedOption option);
}
