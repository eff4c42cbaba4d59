package com.seldevel.ecx.api.security.controller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.Validator;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.InitBinder;

/**
 * No base packages or types are given, so this advice applies to every controller.
 */
@ControllerAdvice
public class SecurityValidator {
	@Autowired
	Validator validator;
	
	@InitBinder
	public void initBinder(WebDataBinder binder) {
		// Use the injected validator for all data binding in the controllers.
		binder.setValidator(validator);
	}

}
