package com.seldevel.ecx.api.application.controller;

import com.syncsort.dp.xsb.api.commons.base.CommonPropertyEditor;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.Validator;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

@ControllerAdvice
public class ApplicationControllerValidator {

	@Autowired
	Validator validator;

	/**
	 * The advice has no scope, so this runs for every controller's binder. The editors let the
	 * filter, sort and embed query params bind directly to Filters, Sorters and Embed.
	 */
	@InitBinder
	public void initBinder(WebDataBinder binder) {
		//Set the Validator that will be used during validation in the Spring pipeline.
		binder.setValidator(validator);

		//Create and register your property editors for the Filters & Sorters
		binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
		binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
		binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
	}

}
