/*
 * Customizes request binding for every controller, since the advice names no base packages.
 */
package com.seldevel.ecx.api.progress.controller;

import com.syncsort.dp.xsb.api.commons.base.CommonPropertyEditor;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.Validator;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * Validation for Progress Controller
 */
@ControllerAdvice
public class ProgressControllerValidator {
	@Autowired
	Validator validator;

	@InitBinder
	public void initBinder(WebDataBinder binder) {
		// Replaces the binder's validator with the injected one, so @Valid arguments are checked
		// by that bean.
		binder.setValidator(validator);
		// Each editor converts raw request-parameter text into its type; without them the
		// controller's Filters, Sorters and Embed parameters could not be bound from strings.
		binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
		binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
		binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
		binder.registerCustomEditor(JsonFilters.class, new CommonPropertyEditor(JsonFilters.class));
	}
}
