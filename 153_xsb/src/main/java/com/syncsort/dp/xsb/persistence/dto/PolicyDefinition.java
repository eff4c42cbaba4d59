/*
 * Pairs a definition id with a DTOBase definition and two property strings. The class does not
 * extend DTOBase. Several fields are write-only, and the setters never derive one field from
 * another.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class PolicyDefinition {
    private Long definitionId;
    /**
     * This field and propertiesFromString are separate. Setting one leaves the other as it was.
     */
    private String propertiesAsString;
    /**
     * The definition is stored by reference and can only be written here.
     */
    private DTOBase definition;
    private String propertiesFromString;

    public Long getDefinitionId() {
        return definitionId;
    }

    public void setDefinitionId(Long definitionId) {
        this.definitionId = definitionId;
    }

    public String getPropertiesAsString() {
        return propertiesAsString;
    }

    public void setPropertiesAsString(String propertiesAsString) {
        this.propertiesAsString = propertiesAsString;
    }

    public void setDefinition(DTOBase definition) {
        this.definition = definition;
    }

    public void setPropertiesFromString(String propertiesFromString) {
        this.propertiesFromString = propertiesFromString;
    }
}
