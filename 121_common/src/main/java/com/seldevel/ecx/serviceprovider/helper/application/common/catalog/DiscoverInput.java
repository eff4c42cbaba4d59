/*
 * Request body for the guest discovery command, serialized with Jackson. With NON_NULL inclusion,
 * limitapps and paths are left out of the output while unset, and unknown fields are ignored when
 * a body is read.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DiscoverInput {
    @JsonProperty
    private String command;
    @JsonProperty
    private List<AppCredential> appcredentials;
    @JsonProperty
    private List<String> limitapps;
    @JsonProperty
    private List<String> paths;

    /**
     * Starts with an empty credential list, so the JSON carries an empty array instead of omitting
     * the field.
     */
    public DiscoverInput(String command) {
        this.command = command;
        appcredentials = new ArrayList<>();
    }

    public DiscoverInput(String command, List<AppCredential> appcredentials) {
        this.command = command;
        this.appcredentials = appcredentials;
    }

    public String getCommand() {
        return command;
    }

    public List<AppCredential> getAppcredentials() {
        return appcredentials;
    }

    public List<String> getLimitapps() {
        return limitapps;
    }

    public void setLimitapps(List<String> limitapps) {
        this.limitapps = limitapps;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AppCredential {
        @JsonProperty
        private String type;
        @JsonProperty
        private String name;
        @JsonProperty
        private String username;
        @JsonProperty
        private String password;

        public AppCredential(String type, String name, String username, String password) {
            this.type = type;
            this.name = name;
            this.username = username;
            this.password = password;
        }
    }
}
