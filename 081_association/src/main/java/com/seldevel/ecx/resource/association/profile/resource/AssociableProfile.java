package com.seldevel.ecx.resource.association.profile.resource;

import javax.validation.constraints.NotNull;

/**
 * A storage profile (SLA) chosen for association, given by id, with its name and href.
 */
public class AssociableProfile {

    @NotNull
    private Long id;

    private String name;

    private String href;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
