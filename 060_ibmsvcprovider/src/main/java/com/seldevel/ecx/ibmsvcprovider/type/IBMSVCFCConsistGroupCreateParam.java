/*
 * Request parameters for creating a consistency group: a name and a nullable Boolean autodelete.
 * It has the same fields as the change parameters but is a separate type.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCFCConsistGroupCreateParam {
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
