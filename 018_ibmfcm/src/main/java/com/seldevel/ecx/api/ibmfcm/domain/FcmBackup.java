/*
 * Pairs a provider backup with the node it was read from; its id comes from the backup, so the
 * backup must be set before getId is called.
 */
package com.seldevel.ecx.api.ibmfcm.domain;

import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackup;

public class FcmBackup {

    private IbmFcmBackup backup;
    private FcmNode node;

    public IbmFcmBackup getBackup() {
        return backup;
    }

    public void setBackup(IbmFcmBackup backup) {
        this.backup = backup;
    }

    public FcmNode getNode() {
        return node;
    }

    public void setNode(FcmNode node) {
        this.node = node;
    }

    public String getId() {
        return backup.getBackupId();
    }

}
