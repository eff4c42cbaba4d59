package com.syncsort.dp.xsb.api.commons.exception;

import com.syncsort.dp.xsb.api.commons.base.CommonPropertyEditor;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Exclude;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * Binds the query parameter types (filter, sort, embed, exclude) in every API web context, also in
 * those whose part brings no binder of its own (e.g. /api/appserver's filter).
 */
@ControllerAdvice
public class ControllerParameterBinder {

	@InitBinder
	public void initBinder(WebDataBinder binder) {
		for (Class<?> type : new Class<?>[] {Filters.class, JsonFilters.class, Sorters.class, Embed.class, Exclude.class}) {
			binder.registerCustomEditor(type, new CommonPropertyEditor(type));
		}
	}
}
