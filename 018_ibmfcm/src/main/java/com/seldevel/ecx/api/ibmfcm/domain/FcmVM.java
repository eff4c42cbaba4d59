/*
 * Pairs a provider VM with its node and exposes that node's id, address and name; those three
 * getters need node to be set, or they throw NullPointerException.
 */
package com.seldevel.ecx.api.ibmfcm.domain;

import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmVM;

public class FcmVM {

    private IbmFcmVM vm;
    private FcmNode node;

    public IbmFcmVM getVm() {
        return vm;
    }

    public void setVm(IbmFcmVM vm) {
        this.vm = vm;
    }

    public FcmNode getNode() {
        return node;
    }

    public void setNode(FcmNode node) {
        this.node = node;
    }

    public Long getNodeId() {
        return node.getId();
    }

    public String getNodeAddress() {
        return node.getAddress();
    }

    public String getNodeName() {
        return node.getName();
    }

}
