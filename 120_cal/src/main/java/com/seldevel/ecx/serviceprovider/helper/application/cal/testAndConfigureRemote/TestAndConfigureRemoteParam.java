/*
 * Carries the inputs of one testAndConfigureRemoteAgent run: the target server, the user's session
 * id, which second-stage test to run and the locale for translated names and messages.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;

public class TestAndConfigureRemoteParam {
    
    AppServer appServer;
    String sessionId;
    /**
     * Only matters on the agent path, where true limits the agent to the "system" app instead of
     * the server's application type.
     */
    boolean isFileCatalogTest;
    /**
     * When true the basic script test runs instead of the remote agent, and the file catalog flag
     * is then ignored.
     */
    boolean isScriptTest;
    String translationLocale;

    public AppServer getAppServer() {
		return appServer;
	}

    public String getSessionId() {
        return sessionId;
    }


	public void setAppServer(AppServer appServer) {
		this.appServer = appServer;
	}
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	

    public boolean isFileCatalogTest() {
        return isFileCatalogTest;
    }

    public void setFileCatalogTest(boolean isFileCatalogTest) {
        this.isFileCatalogTest = isFileCatalogTest;
    }

    public boolean isScriptTest() {
        return isScriptTest;
    }

    public void setScriptTest(boolean isScriptTest) {
        this.isScriptTest = isScriptTest;
    }

    public String getTranslationLocale() {
        return translationLocale;
    }

    public void setTranslationLocale(String translationLocale) {
        this.translationLocale = translationLocale;
    }

}
