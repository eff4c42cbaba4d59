/*
 * Carries the credential and host details for reaching a storage server, and answers whether a
 * certificate or a set of SSH credentials is usable. The setters only store values, so the two
 * checks read whatever state they find when called. Neither check sets anything.
 */
package com.seldevel.ecx.serviceprovider.vsnap.type;

import com.seldevel.ecx.serviceprovider.common.storage.StorageSshKey;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.List;

public class VsnapStorageResp {
    private ObjWithHref sshUser;
    private List<StorageSshKey> sshKeys;
    private ObjWithHref certificate;
    private String key;
    private String keyType;
    private String hostAddress;

    public ObjWithHref getSshUser() {
        return sshUser;
    }

    public void setSshUser(ObjWithHref sshUser) {
        this.sshUser = sshUser;
    }

    public List<StorageSshKey> getSshKeys() {
        return sshKeys;
    }

    public void setSshKeys(List<StorageSshKey> sshKeys) {
        this.sshKeys = sshKeys;
    }

    public ObjWithHref getCertificate() {
        return certificate;
    }

    public void setCertificate(ObjWithHref certificate) {
        this.certificate = certificate;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    /**
     * True only when a certificate reference exists and its href is non-null and non-empty. A null
     * certificate returns false rather than throwing, because && stops at the first false term.
     */
    public boolean isCertificateValid() {
        return (certificate != null) && (certificate.getHref() != null) && !(certificate.getHref().isEmpty());
    }

    /**
     * Both parts are required: an SSH user with a non-empty href, and at least one key. For
     * example, a valid user href with an empty or null key list gives false.
     */
    public boolean isSshValid() {
        return (sshUser != null) && (sshUser.getHref() != null) && !(sshUser.getHref().isEmpty())
                && (sshKeys != null) && !(sshKeys.size() == 0);
    }
}
