/*
 * Sets up every web data binder so request values are checked by the injected Validator bean and
 * converted into Embed, Filters, Sorters and JsonFilters through CommonPropertyEditor instances,
 * each built for its own target class.
 */
package com.seldevel.ecx.api.hypervisor.controller;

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

@ControllerAdvice
public class HypervisorControllerValidator {

	@Autowired
	Validator validator;

	@InitBinder
	public void initBinder(WebDataBinder binder) {
		// The binder uses this injected bean for validation instead of its own default, so
		// validated controller arguments are checked by it.
		binder.setValidator(validator);
		CommonPropertyEditor embedEditor = new CommonPropertyEditor(Embed.class);
		binder.registerCustomEditor(Embed.class, embedEditor);
		CommonPropertyEditor filterEditor = new CommonPropertyEditor(Filters.class);
		binder.registerCustomEditor(Filters.class, filterEditor);
		CommonPropertyEditor sorterEditor = new CommonPropertyEditor(Sorters.class);
		binder.registerCustomEditor(Sorters.class, sorterEditor);
		CommonPropertyEditor jsonFilterEditor = new CommonPropertyEditor(JsonFilters.class);
		binder.registerCustomEditor(JsonFilters.class, jsonFilterEditor);
	}
}
