package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

/**
 * A source subnet of an IP mapping: the subnet string (an address pattern) a policy maps from, and
 * the uri it was read from where there is one.
 */
public class Subnet {
    private String uri;
    private String subnet;

    public Subnet() {
    }

    public Subnet(String subnet) {
        this.subnet = subnet;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getSubnet() {
        return subnet;
    }

    public void setSubnet(String subnet) {
        this.subnet = subnet;
    }
}
