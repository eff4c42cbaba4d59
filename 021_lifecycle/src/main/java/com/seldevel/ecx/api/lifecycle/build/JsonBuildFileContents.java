/*
 * Mutable holder that Jackson fills from a release JSON document through the no-argument
 * constructor and setters, skipping any property it does not know. The build number comes from the
 * JSON key "build", because its setter is setBuild.
 */
package com.seldevel.ecx.api.lifecycle.build;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
final class JsonBuildFileContents {
    private String version;
    private String build;
    private String date;
    private String product;
    private String epoch;


    public JsonBuildFileContents() {
    }

    /**
     * Every field stays null, so each Optional getter of ReleaseFileBuildConfiguration returns
     * empty for this instance.
     */
    public static JsonBuildFileContents empty() {
        return new JsonBuildFileContents();
    }

    /**
     * Date, product and epoch get the literal text "unknown" rather than null.
     */
    public JsonBuildFileContents(String version, String buildNumber) {
        this(version, buildNumber, "unknown", "unknown", "unknown");
    }

    public JsonBuildFileContents(String version, String buildNumber, String buildTime, String product, String epoch) {
        this.version = version;
        this.build = buildNumber;
        this.date = buildTime;
        this.product = product;
        this.epoch = epoch;
    }



    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * Name is setBuild while the getter is getBuildNumber, so reading and writing use different
     * property names.
     */
    public void setBuild(String buildNumber) {
        this.build = buildNumber;
    }

    public String getBuildNumber() {
        return this.build;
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

    public String getEpoch() {
        return this.epoch;
    }

    public void setEpoch(String epoch) {
        this.epoch = epoch;
    }
}
