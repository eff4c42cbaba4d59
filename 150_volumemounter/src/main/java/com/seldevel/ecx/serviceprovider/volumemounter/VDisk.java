/*
 * Value object for a virtual disk, located by controller address and unit number and carrying a
 * uuid and a serial number. All four fields are set in the constructor and can only be read
 * afterwards.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

public class VDisk {
    /**
     * A primitive int, so zero is an ordinary stored value and there is no unset state.
     */
    private int controllerAddress;
    private int unitNumber;
    private String uuid;
    private String serialNumber;

    public VDisk(int controllerAddress, int unitNumber, String uuid, String serialNumber) {
        this.controllerAddress = controllerAddress;
        this.unitNumber = unitNumber;
        this.uuid = uuid;
        this.serialNumber = serialNumber;
    }

    public int getControllerAddress() {
        return controllerAddress;
    }

    public int getUnitNumber() {
        return unitNumber;
    }

    public String getUuid() {
        return uuid;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
