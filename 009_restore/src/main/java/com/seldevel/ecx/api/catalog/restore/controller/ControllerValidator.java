/*
 * Registers, for every controller, the injected Spring Validator and property editors that turn
 * request values into the Embed, Filters, Sorters and JsonFilters types, so handlers can take
 * those types as bound parameters.
 */
package com.seldevel.ecx.api.catalog.restore.controller;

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
public class ControllerValidator {
    @Autowired
    Validator validator;

    @InitBinder
    public void initBinder(WebDataBinder binder) {
        // Setting the validator here makes argument validation in these controllers use this bean
        // instead of the binder's default.
        binder.setValidator(validator);
        binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
        binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
        binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
        binder.registerCustomEditor(JsonFilters.class, new CommonPropertyEditor(JsonFilters.class));
    }
}
