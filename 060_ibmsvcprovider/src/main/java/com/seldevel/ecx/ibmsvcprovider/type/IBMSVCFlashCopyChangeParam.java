/*
 * Request parameters for changing a flash copy mapping: new name, consistency group, force flag,
 * copy rate, autodelete and clean rate. All fields are Strings except force.
 */
package com.seldevel.ecx.ibmsvcprovider.type;

public class IBMSVCFlashCopyChangeParam {
    private String name;
    private String consistGroup;
    private Boolean force;
    /**
     * The rates are Strings here, but IBMSVCFlashCopy holds copyRate and cleanRate as Integer, so
     * values must be converted between the two.
     */
    private String copyRate;
    /**
     * The bean property is autoDelete, which differs in case from autodelete in
     * IBMSVCFlashCopyCreateParam, so name-based mapping must treat them separately.
     */
    private String autoDelete;
    private String cleanRate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getConsistGroup() {
        return consistGroup;
    }

    public void setConsistGroup(String consistGroup) {
        this.consistGroup = consistGroup;
    }

    public Boolean getForce() {
        return force;
    }

    public void setForce(Boolean force) {
        this.force = force;
    }

    public String getCopyRate() {
        return copyRate;
    }

    public void setCopyRate(String copyRate) {
        this.copyRate = copyRate;
    }

    public String getAutoDelete() {
        return autoDelete;
    }

    public void setAutoDelete(String autoDelete) {
        this.autoDelete = autoDelete;
    }

    public String getCleanRate() {
        return cleanRate;
    }

    public void setCleanRate(String cleanRate) {
        this.cleanRate = cleanRate;
    }
}
