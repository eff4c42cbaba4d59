/*
 * Message keys for the start, completion and error of Lucene actions.
 */
package com.seldevel.ecx.service.metriclogger.messages;

public enum Messages {
    // LUCENE Actions
    LUCENE_START,
    LUCENE_COMPLETE,
    LUCENE_ERROR
}
