/*
 * Declares an empty public class with no fields or methods.
 */
package com.seldevel.ecx.api.security.messages;

public class Messages {
}
