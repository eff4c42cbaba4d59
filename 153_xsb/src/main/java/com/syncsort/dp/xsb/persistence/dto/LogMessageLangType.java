/*
 * Enumerates log message languages, with EN_US as the only constant.
 */
package com.syncsort.dp.xsb.persistence.dto;

public enum LogMessageLangType {
    EN_US;
}
