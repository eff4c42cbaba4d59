/*
 * Prepares request binding for controllers: the advice has no selectors, so Spring runs initBinder
 * on each binder it creates, setting the injected Validator and registering one
 * CommonPropertyEditor per query option type so request values can bind to Embed, Filters and
 * Sorters.
 */
package com.seldevel.ecx.api.spec.controller;

import com.syncsort.dp.xsb.api.commons.base.CommonPropertyEditor;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.Validator;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * Registers the validator and the query option property editors for inbound
 * request binding.
 */
@ControllerAdvice
public class SpecControllerValidator {

    @Autowired
    private Validator validator;

    @InitBinder
    public void initBinder(WebDataBinder binder) {
	binder.setValidator(validator);
	// Each editor is built with its own target class, so one editor class serves all three types.
	binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
	binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
	binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
    }
}
