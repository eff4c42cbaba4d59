/*
 * Enumerates message keys for EMC VNX login verification, logout, product type and decryption
 * events.
 */
package com.seldevel.ecx.api.emcvnx.messages;

public enum LogMessages
{
	EMCVNX_MSG_UNUSED,
    EMCVNX_LOGIN_VERIFY,
    EMCVNX_LOGIN_VERIFY_SUCCESS,
    EMCVNX_LOGIN_VERIFY_FAIL,
    EMCVNX_LOGIN_SUCCESSFUL,
    EMCVNX_LOGOUT,
    EMCVNX_PRODUCTTYPE_NOT_FOUND,
    EMCVNX_DECRYPT_FAILED;
}
