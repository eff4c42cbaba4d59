/*
 * Before each request's parameters are bound, sets up every controller's data binder: installs the
 * injected validator and registers editors that turn request strings into Embed, Filters, Sorters
 * and JsonFilters values.
 */
package com.seldevel.ecx.api.identitymanagement.controller;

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
 * With no package or type filters, this advice applies to every controller in the application
 * context.
 */
@ControllerAdvice
public class IdentityControllerValidator {
    
    @Autowired
    Validator validator;

    @InitBinder
    public void initBinder(WebDataBinder binder) {
        // The injected validator then checks bound arguments marked for validation.
        binder.setValidator(this.validator);
        // The same editor class serves all four types; it is given the target class so it knows
        // what to build.
        binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
        binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
        binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
        binder.registerCustomEditor(JsonFilters.class, new CommonPropertyEditor(JsonFilters.class));
    }
}
