/*
 * Applies to every controller through @ControllerAdvice. Before request values are bound, it
 * installs the autowired Validator and registers CommonPropertyEditor instances, so query strings
 * become Embed, Filters and Sorters objects for the controllers' embed, filter and sort
 * parameters.
 */
package com.seldevel.ecx.api.purestorage.controller;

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
public class PureStorageValidator {

	@Autowired
	Validator validator;
	
	@InitBinder
	public void initBinder(WebDataBinder binder) {
	    binder.setValidator(validator);
	    binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
	    binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
	    binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
	}
}
