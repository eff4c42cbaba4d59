package com.seldevel.ecx.api.storage.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A site as the site API returns it; only its id and name are read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StorageSite
{
    private String id;
    private String name;

    public String getId()
    {
        return id;
    }
    public void setId(String id)
    {
        this.id = id;
    }
    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
}
