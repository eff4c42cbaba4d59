package com.syncsort.dp.xsb.api.endeavour.catalog.commons.controller;

import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.api.endeavour.catalog.commons.exception.XSBEmptyResultException;

import org.springframework.http.HttpStatus;

/** The catalog controllers' error mapping: as for all controllers, and an empty catalog result is 404. */
public class BaseCatalogControllerExceptionHandler extends ControllerExceptionHandler {

	@Override
	protected HttpStatus getXSBExceptionStatus(Exception ex) {
		if (ex instanceof XSBEmptyResultException) {
			return HttpStatus.NOT_FOUND;
		}
		return super.getXSBExceptionStatus(ex);
	}
}
