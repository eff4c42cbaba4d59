/*
 * Describes a proxy's configuration as a tree of plain holders. The top level has names, type,
 * version, links and a list of options, and each option holds its type, prompt, flags, default and
 * selected value, the allowed values and its dependencies. At the top level the class annotation
 * leaves unset scalar fields out of the JSON. The options list, in contrast, starts empty, so it
 * appears as an empty array rather than being dropped.
 */
package com.seldevel.ecx.api.vadp.resource;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.ArrayList;
import java.util.List;

import org.springframework.hateoas.Link;

/**
 * A VADP proxy's options as the API shows them: prompt texts translated, null fields left out.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConfigurationResource {

    /**
     * Holds the self, up and edit links as Spring HATEOAS Link objects; any of them may be null.
     */
    public static class LinksResource {

        private Link self;
        private Link up;
        private Link edit;

        public Link getSelf() {
            return self;
        }

        public void setSelf(Link self) {
            this.self = self;
        }

        public Link getUp() {
            return up;
        }

        public void setUp(Link up) {
            this.up = up;
        }

        public Link getEdit() {
            return edit;
        }

        public void setEdit(Link edit) {
            this.edit = edit;
        }

    }

    /**
     * One configurable option: its descriptive fields, the allowed values and the dependencies on
     * other options' selections.
     */
    public static class OptionResource {

        /**
         * One allowed value of an option: a display name and the untyped value a client can
         * select.
         */
        public static class ValueResource {

            private String name;
            private Object value;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public Object getValue() {
                return value;
            }

            public void setValue(Object value) {
                this.value = value;
            }

        }

        /**
         * A name paired with a selectedValue; nothing in this class checks it against the option
         * it names.
         */
        public static class DependencyResource {

            private String name;
            private Object selectedValue;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public Object getSelectedValue() {
                return selectedValue;
            }

            public void setSelectedValue(Object selectedValue) {
                this.selectedValue = selectedValue;
            }

        }

        private String name;
        private String type;
        private String promptText;
        /**
         * Boxed Booleans, so null means not stated, which is distinct from false; this holds for
         * allowMultipleValues too.
         */
        private Boolean required;
        private Boolean allowMultipleValues;
        /**
         * Default and selected values are untyped Objects; nothing here checks them against the
         * values list.
         */
        private Object defaultValue;
        private Object selectedValue;

        /**
         * Both lists start empty rather than null, so callers can add to them without a null
         * check; a setter call replaces the list and may put null back.
         */
        private List<ValueResource> values = new ArrayList<>();
        private List<DependencyResource> dependencies = new ArrayList<>();

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getPromptText() {
            return promptText;
        }

        public void setPromptText(String promptText) {
            this.promptText = promptText;
        }

        public Boolean getRequired() {
            return required;
        }

        public void setRequired(Boolean required) {
            this.required = required;
        }

        public Boolean getAllowMultipleValues() {
            return allowMultipleValues;
        }

        public void setAllowMultipleValues(Boolean allowMultipleValues) {
            this.allowMultipleValues = allowMultipleValues;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(Object defaultValue) {
            this.defaultValue = defaultValue;
        }

        public Object getSelectedValue() {
            return selectedValue;
        }

        public void setSelectedValue(Object selectedValue) {
            this.selectedValue = selectedValue;
        }

        public List<ValueResource> getValues() {
            return values;
        }

        public void setValues(List<ValueResource> values) {
            this.values = values;
        }

        public List<DependencyResource> getDependencies() {
            return dependencies;
        }

        public void setDependencies(List<DependencyResource> dependencies) {
            this.dependencies = dependencies;
        }

    }

    private String name;
    private String displayName;
    private String comment;
    private String type;
    private String version;
    /**
     * Null until set; while null it is left out of the JSON by the class annotation.
     */
    private LinksResource links;

    /**
     * Starts as an empty list, so it is not dropped as null unless setOptions(null) is called.
     */
    private List<OptionResource> options = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public LinksResource getLinks() {
        return links;
    }

    public void setLinks(LinksResource links) {
        this.links = links;
    }

    /**
     * Returns the live list, so adding to it changes this configuration.
     */
    public List<OptionResource> getOptions() {
        return options;
    }

    public void setOptions(List<OptionResource> options) {
        this.options = options;
    }

}
