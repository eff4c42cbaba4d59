/*
 * Spring controller advice that, before each web request is bound, registers a property editor so
 * request values bound to Sorters go through CommonPropertyEditor.
 */
package com.seldevel.ecx.api.security.controller;

import com.syncsort.dp.xsb.api.commons.base.CommonPropertyEditor;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * With no packages or types given, this advice applies to every controller in the application
 * context.
 */
@ControllerAdvice
public class UserControllerBinder {

    @InitBinder
    public void initBinder(WebDataBinder binder) {
        binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
    }
}
