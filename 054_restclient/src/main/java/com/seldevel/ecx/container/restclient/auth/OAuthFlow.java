/*
 * Names four OAuth flows; name() returns them in this lower camel case.
 */
package com.seldevel.ecx.container.restclient.auth;

public enum OAuthFlow {
    accessCode, implicit, password, application
}
