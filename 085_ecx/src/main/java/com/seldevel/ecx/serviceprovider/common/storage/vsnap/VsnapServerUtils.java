/*
 * Declares a class with no members.
 */
package com.seldevel.ecx.serviceprovider.common.storage.vsnap;

public class VsnapServerUtils
{
}
