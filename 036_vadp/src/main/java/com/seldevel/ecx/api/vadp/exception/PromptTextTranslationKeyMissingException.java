/*
 * Exception without message or cause, thrown when an option's prompt text translation key is null.
 */
package com.seldevel.ecx.api.vadp.exception;

import com.syncsort.dp.xsb.commons.XSBException;

public class PromptTextTranslationKeyMissingException extends XSBException
{
    private static final long serialVersionUID = -4276988929893814719L;
}
