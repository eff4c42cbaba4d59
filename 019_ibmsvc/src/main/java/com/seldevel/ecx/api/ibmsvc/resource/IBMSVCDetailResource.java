package com.seldevel.ecx.api.ibmsvc.resource;

/**
 * A single registered server, as answered by register, read and update.
 */
public class IBMSVCDetailResource extends IBMSVCResource {
}
