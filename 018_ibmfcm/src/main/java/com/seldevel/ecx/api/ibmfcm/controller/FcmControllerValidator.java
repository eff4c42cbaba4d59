package com.seldevel.ecx.api.ibmfcm.controller;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.Validator;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.InitBinder;

public class FcmControllerValidator {

    @Autowired
    private Validator validator;
    /**
     * Init Binder to activate the validator to process overridden validate method.
     */
    @InitBinder
    public void initBinder(WebDataBinder binder) {
        // This replaces any validator already on the binder, so bound requests are checked by the
        // injected Validator.
        binder.setValidator(validator);
    }
}
