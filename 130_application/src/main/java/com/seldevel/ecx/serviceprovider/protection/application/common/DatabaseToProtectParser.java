/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.seldevel.ecx.serviceprovider.protection.application.common;

public class DatabaseToProtectParser
{
}
