/*
 * JSON body of the ping reply: version, build number, date, product, a numeric epoch and the
 * deployment type. fromBuildConfiguration copies each optional build value, using "unknown" when
 * it is absent. It also parses the epoch into a Long and asks HostUtils for the deployment type.
 * The other constructors set every text field they are not given to "unknown" and the epoch to 0.
 */
package com.seldevel.ecx.api.lifecycle.resources;

import com.seldevel.ecx.api.lifecycle.build.BuildConfiguration;
import com.syncsort.dp.xsb.commons.utility.HostUtils;

public class PongResource {
    protected static final String DEFAULT = "unknown";
    /**
     * Used whenever the configured epoch is absent or is not a valid number.
     */
    protected static final Long DEFAULT_EPOCH = 0L;
    private String version;
    private String build;
    private String date;
    private String product;
    private Long epoch;
    private String deploymentType;

    /**
     * Date, product and deployment type become "unknown", and epoch becomes 0.
     */
    public PongResource(String version, String build){
        this(version, build, DEFAULT, DEFAULT, DEFAULT_EPOCH, DEFAULT);
    }

    public PongResource(String version, String build, String date, String product, Long epoch, String deploymentType){
        this.version = version;
        this.build = build;
        this.date = date;
        this.product = product;
        this.epoch = epoch;
        this.setDeploymentType(deploymentType);
    }

    public static PongResource fromBuildConfiguration(BuildConfiguration configuration) {
        Long epoch = DEFAULT_EPOCH;
        try {
            // Any parse failure keeps 0. An absent epoch becomes "unknown", which Long.valueOf
            // rejects, and so does a non-numeric value such as "unknown" from fromEnvironment. The
            // value "12345" becomes 12345L.
            epoch = Long.valueOf(configuration.getEpoch().orElse("unknown"));
        }catch (Exception e){
            // non-numeric epoch: keep the default
        }

        String deploymentType = HostUtils.getDeploymentType();
        // After this step, no field built by this factory is null, because every Optional also
        // falls back to DEFAULT.
        if(deploymentType == null){
            deploymentType = "unknown";
        }

        return new PongResource(
                configuration.getVersion().orElse(DEFAULT),
                configuration.getBuildNumber().orElse(DEFAULT),
                configuration.getDate().orElse(DEFAULT),
                configuration.getProduct().orElse(DEFAULT),
                epoch,
                deploymentType);

    }

    /**
     * Every text field is set to "unknown" and the epoch to 0. createDefault relies on this
     * constructor.
     */
    public PongResource(){
        this(DEFAULT, DEFAULT, DEFAULT, DEFAULT, DEFAULT_EPOCH, DEFAULT);
    }

    public static PongResource createDefault(){
        return new PongResource();
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String buildTime) {
        this.date = buildTime;
    }

    public String getProduct() {
        return this.product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public Long getEpoch() {
        return this.epoch;
    }

    public void setEpoch(Long epoch) {
        this.epoch = epoch;
    }

    public String getDeploymentType() {
        return this.deploymentType;
    }

    public void setDeploymentType(String deploymentType) {
        this.deploymentType = deploymentType;
    }
}
