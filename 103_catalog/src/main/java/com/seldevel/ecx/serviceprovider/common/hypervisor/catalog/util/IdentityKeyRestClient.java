/*
 * Fetches an identity key record by href and turns it into a Credential, using the record's access
 * value as username and a secret looked up by the record id as password. It runs under the
 * caller's session when one is available, otherwise under a temporary native admin session that is
 * deleted before returning.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityKeyMisc;
import com.syncsort.dp.xsb.restclient.RestClient;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import org.springframework.beans.factory.annotation.Autowired;

public class IdentityKeyRestClient extends RestClient {

    @Autowired
    private SecurityHelper securityHelper;

    @Autowired
    private IdentityKeyMisc identityKeyMisc;

    @Autowired
    private AuthService authService;

    public IdentityKeyRestClient() {
    }

    /**
     * Returns a credential with an empty username and password when href is null, when the record
     * is null or has no keytype, or when the keytype is neither aws_key nor iam_key (compared
     * ignoring case).
     */
    public Credential getCredential(String href) {
        SessionIdentifier login = null;
        try {

            String access = "";
            String secret = "";
            if (href != null) {
                String sessionId = null;
                try {
                    // A failure to read the session is treated the same as having no session.
                    sessionId = securityHelper.getSessionId();
                } catch (Exception ex) {
                    //Do nothing.
                }

                if (sessionId == null) {
                    //No usable session: create a native admin session to fetch the access/secret keys
                    login = authService.loginAsNativeAdminUser();
                    sessionId = login.getID();
                }

                // The href is passed through HttpUtil.replaceHttpsWithHttp before the request is
                // made under the chosen session id.
                JsonNode keyNode = getRemoteWithHref(HttpUtil.replaceHttpsWithHttp(href), JsonNode.class, sessionId);
                if (keyNode != null) {
                    JsonNode keyTypeNode = keyNode.get("keytype");
                    if (keyTypeNode != null) {
                        String keyType = keyTypeNode.asText();
                        if (keyType.equalsIgnoreCase("aws_key") || keyType.equalsIgnoreCase("iam_key")) {
                            access = keyNode.get("access").asText();
                            String id = keyNode.get("id").asText();
                            secret = identityKeyMisc.getSecret(id);
                        }
                    }
                }
            }
            Credential credential = new Credential();
            credential.setUsername(access);
            credential.setPassword(secret);
            return credential;
        } finally {
            // login is set only when the temporary admin session was created, so a caller's own
            // session is never deleted. Failures to delete are ignored so they cannot replace the
            // result or an earlier exception.
            if (login != null) {
                try {
                    authService.deleteSession(login);
                } catch (Exception ex) {
                    //Do nothing.
                }
            }
        }
    }
};
