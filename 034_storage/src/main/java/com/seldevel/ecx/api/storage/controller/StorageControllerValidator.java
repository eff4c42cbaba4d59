/*
 * Configures request data binding for controllers by installing the injected Validator and
 * registering property editors for the embed, filter, sort and JSON filter parameter types. As a
 * ControllerAdvice with no scope attributes, its InitBinder runs for the binders of every
 * controller.
 */
package com.seldevel.ecx.api.storage.controller;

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
public class StorageControllerValidator {
    @Autowired
    Validator validator;

    @InitBinder
    public void initBinder(WebDataBinder binder) {
        // Replaces any validator already on the binder, so validated arguments are checked by this
        // injected one.
        binder.setValidator(validator);
        // Each editor instance is built with the class it converts to, one per registered type.
        binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
        binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
        binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
        binder.registerCustomEditor(JsonFilters.class, new CommonPropertyEditor(JsonFilters.class));
    }
}
