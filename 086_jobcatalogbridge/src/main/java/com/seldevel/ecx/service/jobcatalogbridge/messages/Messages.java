/*
 * Declares three constants whose ordinals run 0 to 2 in declaration order.
 */
package com.seldevel.ecx.service.jobcatalogbridge.messages;

public enum Messages
{
    LUCENE_START,
    LUCENE_COMPLETE,
    LUCENE_ERROR
}
