/*
 * Registers the inherited catalog exception handling as Spring controller advice, adding no
 * handlers of its own.
 */
package com.seldevel.ecx.api.endeavour.catalog.hypervisor.controller;

import com.syncsort.dp.xsb.api.endeavour.catalog.commons.controller.BaseCatalogControllerExceptionHandler;

import org.springframework.web.bind.annotation.ControllerAdvice;

@ControllerAdvice
public class CatalogControllerExceptionHandler extends BaseCatalogControllerExceptionHandler {

}
