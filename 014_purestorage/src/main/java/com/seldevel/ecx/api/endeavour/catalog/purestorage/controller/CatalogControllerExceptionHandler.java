/*
 * Puts the shared catalog exception handling inherited from BaseCatalogControllerExceptionHandler
 * into effect for these controllers.
 */
package com.seldevel.ecx.api.endeavour.catalog.purestorage.controller;

import com.syncsort.dp.xsb.api.endeavour.catalog.commons.controller.BaseCatalogControllerExceptionHandler;

import org.springframework.web.bind.annotation.ControllerAdvice;

@ControllerAdvice
public class CatalogControllerExceptionHandler extends BaseCatalogControllerExceptionHandler {
}
