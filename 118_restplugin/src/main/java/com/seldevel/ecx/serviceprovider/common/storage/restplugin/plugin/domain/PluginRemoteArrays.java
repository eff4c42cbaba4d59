/*
 * Wraps a list of remote arrays behind the generic collection interface, with the remoteArrays
 * accessors and toList/setList sharing one field that stays null until set. Unknown JSON keys are
 * not ignored here.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import java.util.List;

public class PluginRemoteArrays implements PluginObjectCollection<PluginRemoteArray>{
    private List<PluginRemoteArray> remoteArrays;

    public List<PluginRemoteArray> getRemoteArrays() {
        return remoteArrays;
    }

    public void setRemoteArrays(List<PluginRemoteArray> remoteArrays) {
        this.remoteArrays = remoteArrays;
    }
 
    @Override
    public List<PluginRemoteArray> toList(){
        return this.remoteArrays;
    }

    @Override
    public void setList(List<PluginRemoteArray> objectList) {
        this.remoteArrays = objectList;
    }
}
