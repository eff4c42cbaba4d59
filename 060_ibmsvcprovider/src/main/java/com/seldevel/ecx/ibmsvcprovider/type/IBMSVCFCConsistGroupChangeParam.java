/*
 * Request parameters for changing a consistency group's name and autodelete setting; autodelete is
 * a Boolean wrapper, so it can be null rather than false.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCFCConsistGroupChangeParam {
    private String name;
    private Boolean autodelete;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Boolean getAutodelete() {
        return autodelete;
    }

    public void setAutodelete(Boolean autodelete) {
        this.autodelete = autodelete;
    }
}
