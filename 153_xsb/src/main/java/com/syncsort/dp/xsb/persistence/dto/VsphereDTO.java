package com.syncsort.dp.xsb.persistence.dto;

/**
 * Holds connection settings (host address, port number and whether SSL is used), plus a user
 * reference stored as an ObjWithHref from the application server domain. It extends DTOBase, and
 * its accessors are direct.
 */
public class VsphereDTO extends DTOBase {
    private boolean sSLConnection;
    private String hostAddress;
    /**
     * Primitive int, so it reads 0 until setPortNumber is called.
     */
    private int portNumber;
    private com.seldevel.ecx.api.applicationserver.domain.ObjWithHref user;

    public boolean isSSLConnection() {
        return sSLConnection;
    }

    public void setSSLConnection(boolean sSLConnection) {
        this.sSLConnection = sSLConnection;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public com.seldevel.ecx.api.applicationserver.domain.ObjWithHref getUser() {
        return user;
    }

    public void setUser(com.seldevel.ecx.api.applicationserver.domain.ObjWithHref user) {
        this.user = user;
    }
}
