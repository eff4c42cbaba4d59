/*
 * Request parameters for creating a host cluster: a name, a host to seed from and an
 * ignoreseedvolume setting.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCHostClusterCreateParam {
    private String name;
    /**
     * Both seed settings are Strings, so a flag-like value is passed as text rather than as a
     * Boolean.
     */
    private String seedfromhost;
    private String ignoreseedvolume;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeedfromhost() {
        return seedfromhost;
    }

    public void setSeedfromhost(String seedfromhost) {
        this.seedfromhost = seedfromhost;
    }

    public String getIgnoreseedvolume() {
        return ignoreseedvolume;
    }

    public void setIgnoreseedvolume(String ignoreseedvolume) {
        this.ignoreseedvolume = ignoreseedvolume;
    }
}
