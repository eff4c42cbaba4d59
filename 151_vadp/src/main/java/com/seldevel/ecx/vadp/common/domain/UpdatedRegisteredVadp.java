/*
 * Holds a Vadp together with a Configuration in final fields set once by the constructor; neither
 * value is checked for null.
 */
package com.seldevel.ecx.vadp.common.domain;

public class UpdatedRegisteredVadp {

    private final Vadp vadp;
    private final Configuration configuration;

    public UpdatedRegisteredVadp(Vadp vadp, Configuration configuration) {
        this.vadp = vadp;
        this.configuration = configuration;
    }

    public Vadp getVadp() {
        return vadp;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

}
