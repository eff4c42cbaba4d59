/*
 * An empty public class that declares no fields, methods or constructors.
 */
package com.seldevel.ecx.service.jobcatalogbridge.impl;

public class LogMessageFormatterImpl
{
}
