/*
 * Supplies HTTP statuses for XSB exceptions raised by controllers: DiffNotFoundException becomes
 * 404 and every other exception becomes 500.
 */
package com.seldevel.ecx.api.resource.association.controller;

import com.seldevel.ecx.api.resource.association.exception.DiffNotFoundException;
import com.syncsort.dp.xsb.api.commons.exception.ControllerExceptionHandler;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.HashMap;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ControllerAdvice;

/**
 * Maps diff exceptions to HTTP statuses.
 */

@ControllerAdvice
public class DiffExceptionHandler extends ControllerExceptionHandler {

  private Map<Class<? extends XSBException>, HttpStatus> statusMap = new HashMap<>();

  {
    statusMap.put(DiffNotFoundException.class, HttpStatus.NOT_FOUND);
  }

  /**
   * The lookup uses the exact runtime class, so a subclass of DiffNotFoundException is not matched
   * and gets INTERNAL_SERVER_ERROR.
   */
  @Override
  protected HttpStatus getXSBExceptionStatus(final Exception ex) {
    return statusMap.getOrDefault(ex.getClass(), HttpStatus.INTERNAL_SERVER_ERROR);
  }
}
