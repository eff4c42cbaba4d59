/*
 * A product configuration record that mirrors two association flags into its JSON configuration
 * properties. setCfgProps reads the flags out of the incoming string, and getCfgProps writes the
 * current flags back into the output.
 */
package com.syncsort.dp.xsb.persistence.dto;

import com.syncsort.dp.xsb.commons.ResourceProperties;

public class GlobalConfigDTO extends ProductConfigDTO {
    private static final String KEY_USER_ASSOCIATIONS = "userAssociationsCreated";
    private static final String KEY_STORPROF_ASSOCIATIONS = "storprofAssociationsCreated";
    private boolean userAssociationsCreated;
    private boolean storprofAssociationsCreated;

    /** A new global configuration is a GLOBAL record, so that getGlobalConfig (listByType GLOBAL) finds it once stored. */
    public GlobalConfigDTO() {
        setName(ProductConfigType.GLOBAL.name());
        setType(ProductConfigType.GLOBAL.name());
    }

    public void setUserAssociationsCreated(boolean userAssociationsCreated) {
        this.userAssociationsCreated = userAssociationsCreated;
    }

    public void setStorprofAssociationsCreated(boolean storprofAssociationsCreated) {
        this.storprofAssociationsCreated = storprofAssociationsCreated;
    }

    public boolean userAssociationsCreated() {
        return userAssociationsCreated;
    }

    public boolean storprofAssociationsCreated() {
        return storprofAssociationsCreated;
    }

    /** The association flags are kept in the configuration properties. */
    @Override
    public void setCfgProps(String cfgProps) {
        // The raw string is stored first, so any other keys in it remain available for getCfgProps
        // to parse again later.
        super.setCfgProps(cfgProps);
        ResourceProperties props = ResourceProperties.deserializeFromJSONString(cfgProps);
        // Boolean.TRUE.equals is true only for a Boolean true. A missing key or any other value,
        // such as the string "true", leaves the flag false.
        this.userAssociationsCreated = Boolean.TRUE.equals(props.getProperty(KEY_USER_ASSOCIATIONS));
        this.storprofAssociationsCreated = Boolean.TRUE.equals(props.getProperty(KEY_STORPROF_ASSOCIATIONS));
    }

    @Override
    public String getCfgProps() {
        // The output is rebuilt on every call. For example, with stored
        // {"userAssociationsCreated":true} followed by setUserAssociationsCreated(false), the
        // result carries userAssociationsCreated false and storprofAssociationsCreated false.
        ResourceProperties props = ResourceProperties.deserializeFromJSONString(super.getCfgProps());
        props.setProperty(KEY_USER_ASSOCIATIONS, userAssociationsCreated);
        props.setProperty(KEY_STORPROF_ASSOCIATIONS, storprofAssociationsCreated);
        return props.serializeAsJSON();
    }
}
