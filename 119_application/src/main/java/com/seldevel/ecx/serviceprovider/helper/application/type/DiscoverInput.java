/*
 * Input for a discovery request: the command is fixed to "discovery" and travels with a list of
 * app credentials holding encrypted passwords and a limitapps list of app names.
 */
package com.seldevel.ecx.serviceprovider.helper.application.type;

import java.util.List;

public class DiscoverInput {
    /**
     * Final and set inline with no setter, so every instance reports the same command.
     */
    private final String command="discovery";
    private List<AppServer.AppCredsWithEncryptedPasswd> appCredsWithEncryptedPasswd;
    private List<String> limitapps;
    public String getCommand() {
        return command;
    }

    public List<AppServer.AppCredsWithEncryptedPasswd> getAppCredsWithEncryptedPasswd() {
        return appCredsWithEncryptedPasswd;
    }

    public void setAppCredsWithEncryptedPasswd(List<AppServer.AppCredsWithEncryptedPasswd> appCredsWithEncryptedPasswd) {
        this.appCredsWithEncryptedPasswd = appCredsWithEncryptedPasswd;
    }

	public List<String> getLimitapps() {
		return limitapps;
	}

	/**
	 * Keeps the caller's list reference itself, so later edits to that list show through
	 * getLimitapps.
	 */
	public void setLimitapps(List<String> appList) {
		this.limitapps = appList;
	}

  
}
