/*
 * Sets up request binding for every controller in the application: each request's binder gets the
 * injected Spring validator, plus editors that turn request text into Embed, Filters and Sorters
 * objects.
 */
package com.seldevel.ecx.api.emcvnx.controller;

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
public class EMCVNXControllerValidator {

	@Autowired
	Validator validator;
	
	@InitBinder
	public void initBinder(WebDataBinder binder)
	{
	    binder.setValidator(this.validator);
	    // These editors let handlers such as getHostContainers take filter, sort and embed request
	    // parameters as these types rather than as plain strings.
	    binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
	    binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
	    binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
	    
	}
}
