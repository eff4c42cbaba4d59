/*
 * Holds the request that testAndConfigureRemoteAgent builds for the remote agent: it sets the
 * command, app credentials, session id and app limits, then passes the object to
 * RemoteExecutor.exec.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote;

import java.util.List;

public class TestAndConfigureInputFile {
    String command;
    AppCredentials appcredentials;
    /**
     * Names the app types the agent should test: a single "system" entry, the server's application
     * type, or an empty list when that type is null.
     */
    List<String> limitapps;
    String sessionId;
   
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public AppCredentials getAppcredentials() {
        return appcredentials;
    }

    public void setAppcredentials(AppCredentials appcredentials) {
        this.appcredentials = appcredentials;
    }
   
    public List<String> getLimitapps() {
        return limitapps;
    }

    public void setLimitapps(List<String> limitapps) {
        this.limitapps = limitapps;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
