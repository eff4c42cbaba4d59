/*
 * Holds the options of an application recovery job, read from JSON by Jackson through the
 * annotated fields; keys it does not know are skipped. The point in time can also be set in code
 * from a long, a Long or a numeric string. The enum fields back yes/no checks such as isIA and
 * isStandAlone, which are false while the field is null.
 */
package com.seldevel.ecx.serviceprovider.recovery.application;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Options  {

    public enum SubpolicyType {
        IA,
        RA,
        DEVOPS,
        SEEDING
    }

    public enum View {
        STANDALONE
    }


    /**
     * Stays null until JSON or a setter supplies a value, and stays unchanged when a string fails
     * to parse, so getPointInTime can return null.
     */
    @JsonProperty
    private Long pit;

    @JsonProperty
    private SubpolicyType subpolicyType;

    @JsonProperty
    private String applicationType;

    @JsonProperty
    private Boolean createRmanEntries;

    /**
     * The Boolean wrappers here can be null when the key is absent, so callers must check for null
     * before unboxing the result of isOverwriteDb or getCreateRmanEntries.
     */
    @JsonProperty
    private Boolean isOverwriteDb;

    @JsonProperty
    private String applicationOption;

    @JsonProperty
    private View view;

    @JsonProperty
    private String recoverymode;

    /**
     * This primitive is false when the key is absent; it has no setter, so only JSON binding sets
     * it.
     */
    @JsonProperty
    private boolean copydatabase;

    public Options() {

    }

    public Long getPointInTime() {

        return pit;
    }

    public void setPointInTime(long pit) {

        this.pit = pit;
    }

    /**
     * Example: "1500" sets pit to 1500, while "abc" throws NumberFormatException, which is
     * swallowed and leaves pit as it was; a null string is skipped.
     */
    @JsonIgnore
    public void setPointInTime(String pit) {

        try {
            // Here we try to convert it to long.
            if (pit != null)
                setPointInTime(Long.parseLong(pit));

        } catch (NumberFormatException e) {
            // We ignore this since the value is invalid.
        }
    }

    /**
     * Dispatches on the runtime type: a String goes to the parsing overload and a Long to the long
     * overload. Any other type, such as an Integer, and null are silently ignored.
     */
    public void setPointInTime (Object pit) {
        if (pit != null) {
            if (pit instanceof String) {
                setPointInTime((String)pit);
            } else if (pit instanceof Long) {
                setPointInTime(((Long)pit).longValue());
            }
        }
    }

    public SubpolicyType getSubpolicyType() {

        return subpolicyType;
    }

    public void setSubpolicyType(SubpolicyType subpolicyType) {

        this.subpolicyType = subpolicyType;
    }

    /**
     * Compares by enum identity, so a null subpolicyType makes this and the three checks below all
     * return false.
     */
    public boolean isIA() {

        return subpolicyType == SubpolicyType.IA;
    }

    public boolean isRA() {

        return subpolicyType == SubpolicyType.RA;
    }

    public boolean isDevOps() {

        return subpolicyType == SubpolicyType.DEVOPS;
    }

    public boolean isSeeding() {

        return subpolicyType == SubpolicyType.SEEDING;
    }

    public String getApplicationType() {

        return applicationType;
    }

    public void setApplicationType(String applicationType) {

        this.applicationType = applicationType;
    }

    public Boolean getCreateRmanEntries() {

        return createRmanEntries;
    }

    public void setCreateRmanEntries(Boolean createRmanEntries) {

        this.createRmanEntries = createRmanEntries;
    }

    public Boolean isOverwriteDb() {

        return isOverwriteDb;
    }

    public void setOverwriteDb(Boolean isOverwriteDb) {

        this.isOverwriteDb = isOverwriteDb;
    }

    public String getApplicationOption() {

        return applicationOption;
    }

    public void setApplicationOption(String applicationOption) {

        this.applicationOption = applicationOption;
    }

    public View getView() {

        return view;
    }

    public void setView (View view) {

        this.view = view;
    }

    public boolean isStandAlone() {

        return view == View.STANDALONE;
    }

    public String getRecoveyMode() {
         return recoverymode;

    }

    public void setRecoveyMode (String recoverymode) {
         this.recoverymode = recoverymode;
    }

    public boolean isCopydatabase() {
        return copydatabase;
    }
}
