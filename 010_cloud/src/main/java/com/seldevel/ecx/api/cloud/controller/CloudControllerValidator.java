/*
 * Runs, as controller advice, before request data is bound. Each binder gets the injected Spring
 * validator and one CommonPropertyEditor for each of Embed, Filters, JsonFilters and Sorters, so
 * parameters of those types are converted by that editor rather than by default binding.
 */
package com.seldevel.ecx.api.cloud.controller;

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
public class CloudControllerValidator {
	
	@Autowired
	Validator validator;
		
    @InitBinder
    public void initBinder(WebDataBinder binder) {
    	binder.setValidator(validator);
    	// Each editor is built with the class it converts, and registering by type makes every
    	// bound value of that type use it.
    	binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
    	binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
    	binder.registerCustomEditor(JsonFilters.class, new CommonPropertyEditor(JsonFilters.class));
    	binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
    	
    }
}
