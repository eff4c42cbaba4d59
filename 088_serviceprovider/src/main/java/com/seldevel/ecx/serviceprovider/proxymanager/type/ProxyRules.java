/*
 * Declares an empty abstract type with no members of its own.
 */
package com.seldevel.ecx.serviceprovider.proxymanager.type;

public abstract class ProxyRules {
}
