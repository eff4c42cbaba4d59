/*
 * Holds a search result: one resource type string and a list of copies, each pairing a string id
 * with an untyped copy object. Both classes are plain mutable beans with no validation, so any
 * field stays null until set.
 */
package com.seldevel.ecx.api.application.versioncopy;

import java.util.List;

public class CopySearchResponse {
    private String resourceType;
    private List<ResourceCopy> resourceCopies;

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public List<ResourceCopy> getResourceCopies() {
        return resourceCopies;
    }

    public void setResourceCopies(List<ResourceCopy> resourceCopies) {
        this.resourceCopies = resourceCopies;
    }

    public static class ResourceCopy {
        private String id;
        /**
         * Typed as Object, so readers cast it to whatever class the producer stored.
         */
        private Object copy;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public Object getCopy() {
            return copy;
        }

        public void setCopy(Object copy) {
            this.copy = copy;
        }
    }
}
