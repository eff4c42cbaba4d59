/*
 * Configures data binding for controllers, most directly ScriptServerController. It installs the
 * injected validator, which is what runs for @Valid request bodies. It also registers editors that
 * turn query strings into Embed, Filters, Sorters and JsonFilters objects.
 */
package com.seldevel.ecx.api.scriptserver.controller;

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
public class ScriptServerControllerValidator
{
    @Autowired
    Validator validator;

    /**
     * The advice declares no base package, so this binder setup applies to every controller in the
     * application context, not just this package.
     */
    @InitBinder
    public void initBinder(WebDataBinder binder)
    {
        // Replacing the binder's validator makes @Valid bodies such as ScriptServerCreateParams go
        // through the injected bean.
        binder.setValidator(validator);
        // Without these editors, request parameters like filter and sort could not be converted
        // from strings to their types, and binding would fail.
        binder.registerCustomEditor(Embed.class, new CommonPropertyEditor(Embed.class));
        binder.registerCustomEditor(Filters.class, new CommonPropertyEditor(Filters.class));
        binder.registerCustomEditor(Sorters.class, new CommonPropertyEditor(Sorters.class));
        binder.registerCustomEditor(JsonFilters.class, new CommonPropertyEditor(JsonFilters.class));
    }
}
