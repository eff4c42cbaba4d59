package com.seldevel.ecx.api.ibmsvc.messages;

/**
 * Log message identifiers of the IBM Spectrum Virtualize API. Reordering or inserting constants
 * shifts their ordinals.
 */
public enum LogMessages
{
	IBM_MSG_UNUSED,
	IBM_LOGOUT;
}
