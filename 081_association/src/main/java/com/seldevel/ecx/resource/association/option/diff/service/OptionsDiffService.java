/*
 * Narrows the generic diff service to option diffs so they have a service type of their own.
 */
package com.seldevel.ecx.resource.association.option.diff.service;

import com.seldevel.ecx.resource.association.diff.DiffService;
import com.seldevel.ecx.resource.association.option.diff.OptionsDiff;

public interface OptionsDiffService
	extends DiffService<OptionsDiff> {

}
