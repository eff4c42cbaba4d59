/*
 * XSB exception signalling that no diff exists for a requested ID.
 */
package com.seldevel.ecx.api.resource.association.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class DiffNotFoundException extends XSBException {
  private static final long serialVersionUID = 4919799366195106107L;
}
