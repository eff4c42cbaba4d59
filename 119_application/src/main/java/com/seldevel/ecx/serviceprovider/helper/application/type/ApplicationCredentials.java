/*
 * Pairs an application instance name with the credentials used to reach it: a URL, session id and
 * token, and for SSH also a list of key fingerprints. SshCredentials builds that list from
 * StorageSshKeys, one type-and-fingerprint pair per key, and Clearup empties it again.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKey;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKeys;

import java.util.ArrayList;
import java.util.List;

public class ApplicationCredentials {

    private String instanceName;
    private Credentials credential;

    public ApplicationCredentials(String instanceName, Credentials credential) {
        this.instanceName = instanceName;
        this.credential = credential;
    }

    public String getInstanceName()
    {
        return instanceName;
    }

    public void setInstanceName(final String instanceName)
    {
        this.instanceName = instanceName;
    }

    /**
     * A plain mutable holder; the constructor takes the values in url, sessionId, token order and
     * stores them unchecked, so any of them may be null.
     */
    public static class Credentials {
        private String url;
        private String sessionId;
        private String token;

        public Credentials(final String url, final String sessionId, final String token)
        {
            this.url = url;
            this.sessionId = sessionId;
            this.token = token;
        }

        public String getUrl()
        {
            return url;
        }

        public void setUrl(final String credentialUrl)
        {
            this.url = credentialUrl;
        }

        public String getSessionId()
        {
            return sessionId;
        }

        public void setSessionId(final String sessionId)
        {
            this.sessionId = sessionId;
        }

        public String getToken()
        {
            return token;
        }

        public void setToken(final String token)
        {
            this.token = token;
        }
    }

    /**
     * An immutable pair of key type and fingerprint; both fields are final and have no setters.
     */
    public static class SshFingerprint {
        private final String type;
        private final String fingerprint;

        public SshFingerprint(String type, String fingerprint) {
            this.type = type;
            this.fingerprint = fingerprint;
        }

        public String getType() {
            return type;
        }

        public String getFingerprint() {
            return fingerprint;
        }
    }

    public static class SshCredentials extends Credentials {
        /**
         * The list starts empty, never null, so getFingerprints can be iterated without a null
         * check.
         */
        private List<ApplicationCredentials.SshFingerprint> fingerprints = new ArrayList<>();

        public SshCredentials(final String url, final String sessionId, final String token) {
            super(url, sessionId, token);
        }

        /**
         * Returns the live list, so changes the caller makes alter this object's fingerprints.
         */
        public List<ApplicationCredentials.SshFingerprint> getFingerprints() {
            return fingerprints;
        }

        /**
         * Appends and never replaces, so calling it twice with the same keys lists each
         * fingerprint twice. A null keys object or a null key list adds nothing.
         */
        public void addFingerprints(final StorageSshKeys keys) {
            if (keys != null && keys.getKeys() != null)
            {
                for (final StorageSshKey key: keys.getKeys())
                {
                    fingerprints.add(new ApplicationCredentials.SshFingerprint(key.getKeyType(), key.getKeyFingerprint()));
                }
            }
        }

        /**
         * Empties the list in place and keeps the same list object, so references obtained earlier
         * from getFingerprints also see it empty.
         */
        public void Clearup()
        {
            fingerprints.clear();
        }
    }

    public Credentials getCredential() {
        return credential;
    }

    public void setCredential(final Credentials credential) {
        this.credential = credential;
    }

}
