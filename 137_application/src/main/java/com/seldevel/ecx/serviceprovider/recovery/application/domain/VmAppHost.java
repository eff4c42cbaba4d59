/*
 * Builds the connection details for a recovery target that is a hypervisor VM itself, with no
 * separate application server or cluster. getNodeInfo logs in as the job's user, re-reads the
 * catalog VM and its options over REST, and resolves a credential from the options' user href.
 * getUserOrKeyCredential sends hrefs containing "/user/" to getUserCred and "/key/" to getKeyCred,
 * each using the id after the last slash. It then reads OS type, guest hostname and IP from the
 * hypervisor and returns them as a string map. isWindows is set as a side effect of getNodeInfo,
 * so isWindows() reports false until getNodeInfo has run.
 */
package com.seldevel.ecx.serviceprovider.recovery.application.domain;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.recovery.common.Catalog;
import com.seldevel.ecx.serviceprovider.recovery.common.Util;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.ApplyIPConfig;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorContext;
import com.seldevel.ecx.serviceprovider.recovery.hypervisor.HypervisorJobContext;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.job.JobsessionContext;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityKeyMisc;
import com.syncsort.dp.xsb.resourceprovider.misc.IdentityUserMisc;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.serviceprovider.commons.CommonsFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Application host backed directly by a hypervisor VM, whose node information
 * is taken from the VM options and the hypervisor guest configuration.
 */
public class VmAppHost extends AppHost {

    private boolean isWindows;

    public VmAppHost(Catalog.HypervisorVm targetVM) {
        // Only the target VM reaches the base class; the other two constructor arguments are
        // passed as null.
        super(null, targetVM, null);
    }

    @Override
    public String getType(JobsessionContext jc, HypervisorJobContext vnajc) {
        return null;
    }

    @Override
    public List<AppHost> getClusterHosts(HypervisorJobContext hjc) {
        // A VM host contributes no cluster members, so an empty list with zero initial capacity is
        // returned.
        return new ArrayList<AppHost>(0);
    }

    @Override
    public boolean isAppServerNeeded() {
        return false;
    }

    @Override
    public boolean isWindows() {
        return isWindows;
    }

    @Override
    public Map<String, String> getNodeInfo(HypervisorJobContext hjc, HypervisorContext hc,
                                    AuthService authService, CommonsFactory commonsFactory,
                                    IdentityUserMisc identityUserMisc,
                                    IdentityKeyMisc identityKeyMisc)
    {
        // The session opened here is deleted in the finally block, so every exit from the try,
        // including the RuntimeExceptions thrown below, releases it.
        SessionIdentifier sessionId = authService.loginAsUser(hjc.getUserContext());

        try {
            // Expand the VM to get the options
            Catalog.HypervisorVm catalogVm = 
                Util.getRestObject(sessionId, getTargetVm().getLinks().getSelf(), Catalog.HypervisorVm.class);

            String optionsUri = catalogVm.getLinks().getOptions();
            ApplyIPConfig.Option option = null;
            // With no options link, option stays null, userHref stays null, and
            // getUserOrKeyCredential throws because a null href matches neither pattern.
            if (optionsUri != null)
                option = Util.getRestObject(sessionId, optionsUri, ApplyIPConfig.Option.class);

            String userHref = null;
            boolean runAsSystemUser = false;

            if (option != null && option.getOptions() != null) {
                if (option.getOptions().getUser() != null)
                    userHref = option.getOptions().getUser().getHref();
                // runAsSystemUser is read only when an options body exists; otherwise it stays
                // false and GUEST_USERTYPE is not added.
                runAsSystemUser = option.getOptions().getRunAsSystemUser();
            }

            Credential credential = null;
            // getUserOrKeyCredential throws on its own when the href matches neither form, so this
            // null check only catches a user lookup that returned null; getKeyCred always returns
            // a new object.
            credential = getUserOrKeyCredential(userHref, identityUserMisc, identityKeyMisc);

            if (credential == null) {
                throw new RuntimeException("No user credentials found for VM");
            }

            HypervisorVirtualMachine hypVm = hc.getVm(catalogVm.getId());

            HypervisorVirtualMachineConfigInfo guestConfig = hypVm.getConfig();
            // Enum identity comparison: any OS type other than WINDOWS counts as non-Windows,
            // which also decides GUEST_APPLICATION below.
            isWindows = HypervisorVirtualMachineConfigInfo.OsType.WINDOWS == guestConfig.getOsType();

            String ipAddress = hypVm.getIpAddress();

            Map<String, String> nodeInfo = new HashMap<String, String>();

            nodeInfo.put("GUESTNAME", guestConfig.getGuestHostname());
            nodeInfo.put("GUESTHOST", ipAddress);
            nodeInfo.put("GUESTOS", guestConfig.getOsType().toString());
            // The application is chosen from the OS alone: Windows guests get "sql", every other
            // guest gets "oracle".
            nodeInfo.put("GUEST_APPLICATION", isWindows ? "sql" : "oracle");

            // Key type, fingerprint and public key are added only when present, so readers of the
            // map must treat these three entries as optional.
            if (option.getOptions().getKeyType() != null) {
                nodeInfo.put("GUEST_PUB_KEY_TYPE", option.getOptions().getKeyType());
            }

            if (option.getOptions().getKeyFingerprint() != null) {
                nodeInfo.put("GUEST_PUB_KEY_FINGERPRINT", option.getOptions().getKeyFingerprint());
            }

            if (option.getOptions().getPublicKey() != null) {
                nodeInfo.put("GUEST_PUB_KEY", option.getOptions().getPublicKey());
            }

            if (credential != null) {
                // For a key credential, getKeyCred set only the username and private key; for a
                // user credential all three values come from identityUserMisc.
                nodeInfo.put("GUESTUSER", credential.getUsername());
                nodeInfo.put("GUESTPASSWD", credential.getPassword());
                nodeInfo.put("GUESTPRVKEY", credential.getPrivateKey());
            }

            if (runAsSystemUser)
                nodeInfo.put("GUEST_USERTYPE", "SYSTEM");

            return nodeInfo;

        } finally {
            authService.deleteSession(sessionId);
        }
    }

    private Credential getUserOrKeyCredential(
        String href,
        IdentityUserMisc identityUserMisc,
        IdentityKeyMisc identityKeyMisc)
    {
        // The user form is tested first, so an href containing both "/user/" and "/key/" resolves
        // as a user credential.
        if (isUserHref(href)) {
            return getUserCred(href, identityUserMisc);
        } else if (isKeyHref(href)) {
            return getKeyCred(href, identityKeyMisc);
        } else
            throw new RuntimeException("No user credentials found for VM");
    }

    /**
     * Obtain user credential.
     * @param userHref
     * @param identityUserMisc
     */
    public Credential getUserCred(String userHref, IdentityUserMisc identityUserMisc) {
        // The id is the text after the last slash, e.g. ".../user/42" gives "42"; an href with no
        // slash gives index 0 and the whole string.
        int index = userHref.lastIndexOf('/') + 1;
        String userId = userHref.substring(index);
        return identityUserMisc.getCredential(userId);
    }
    
    /**
     * Obtain key credential
     * @param href
     * @param identityKeyMisc
     */
    public Credential getKeyCred(String href, IdentityKeyMisc identityKeyMisc) {
        int index = href.lastIndexOf('/') + 1;
        String keyId = href.substring(index);
        // A fresh credential is assembled from two separate lookups on the same key id; no
        // password is set.
        Credential cred = new Credential();
        
        cred.setUsername(identityKeyMisc.getUsername(keyId));
        cred.setPrivateKey(identityKeyMisc.getPrivateKey(keyId));
        
        return cred;
    }
    
    /**
     * verify user href
     * @param href
     */
    public boolean isUserHref(String href) {
        boolean result = false;
        
        // Plain substring test anywhere in the href; null returns false instead of throwing.
        if (href != null && href.contains("/user/")) {
            result = true;
        }

        return result;
    }
        
    /**
     * verify key href.
     * @param href
     */
    public boolean isKeyHref(String href) {
        boolean result = false;
        
        // Same substring rule as isUserHref, with "/key/" as the marker; null returns false.
        if (href != null && href.contains("/key/")) {
            result = true;
        }
        
        return result;
    }
    
}
