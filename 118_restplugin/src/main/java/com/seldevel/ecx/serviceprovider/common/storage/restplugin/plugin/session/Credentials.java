package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session;

/**
 * The user name and clear password a plugin session is opened with.
 */
public class Credentials {
    private final String username;
    private final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
