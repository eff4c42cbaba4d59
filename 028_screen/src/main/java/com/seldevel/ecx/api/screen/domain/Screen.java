package com.seldevel.ecx.api.screen.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Simple domain model for a screen in the UI application and how it is
 * displayed to users.
 * <p>
 * The attributes of the screen are populated by an external loader.
 */
public class Screen {

    /** Screen identifier, used also for building the RBAC path for it. */
    private String id;

    /** The translation key used for displaying the name of the screen. */
    private String nameTranslationKey;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNameTranslationKey() {
        return nameTranslationKey;
    }

    public void setNameTranslationKey(String nameTranslationKey) {
        this.nameTranslationKey = nameTranslationKey;
    }

    /**
     * Computes and returns the RBAC path associated to the current screen,
     * built from the internal ID of the screen.
     * @return The RBAC path which will be checked for permissions on the
     *      current screen.
     */
    @JsonIgnore
    public String getRbacPath() {
        // The path must match ScreenResourceAssembler.computeRbacPath, which builds the same
        // string. The id is appended as is, so "jobs" gives "root:0/screen:0/screen:jobs" and a
        // null id gives "...screen:null". @JsonIgnore keeps this derived value out of JSON for
        // this class.
        return "root:0/screen:0/screen:" + id;
    }

    /**
     * Used by the repository's info log, which prints the loaded screens.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Screen [");
        builder.append("id=").append(id);
        builder.append(", ");
        builder.append("nameTranslationKey=").append(nameTranslationKey);
        builder.append("]");
        return builder.toString();
    }

}
