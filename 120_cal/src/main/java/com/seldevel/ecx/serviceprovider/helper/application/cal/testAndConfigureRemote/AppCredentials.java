/*
 * Plain mutable holder of a username, password and instance name; the setters store whatever they
 * are given, so null or empty values pass through unchanged.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote;

/**
 * Application credentials sent to the remote agent with the "testconfig" command.
 */
public class AppCredentials {
    /**
     * Package-private fields, so code in the same package can read or set them without the
     * accessors.
     */
    String username;
    String password;
    String instanceName;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }
}
