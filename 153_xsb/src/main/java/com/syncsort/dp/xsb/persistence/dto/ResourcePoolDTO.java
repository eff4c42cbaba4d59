/*
 * Describes a resource pool: id, name, comment, member resources as PoolEntityDTO entries, a
 * canned flag, a total, and creator, flags, type and creation time. Setting the pool name also
 * writes the inherited name field, and getPoolEntityPaths filters the members' paths by prefix.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ResourcePoolDTO extends DTOBase {
    private Long id;
    private String resourcePoolName;
    private String comment;
    /**
     * The resources list is stored and returned by reference, so callers share it with this
     * object.
     */
    private List<PoolEntityDTO> resources;
    private boolean canned;
    private int total;
    private Long creatorId;
    private Long flags;
    private String type;
    private Date creationTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getResourcePoolName() {
        return resourcePoolName;
    }

    public void setResourcePoolName(String resourcePoolName) {
        this.resourcePoolName = resourcePoolName;
        // Also writes the inherited name field, so both names hold the same value after this call;
        // setting name some other way does not update resourcePoolName.
        this.name = resourcePoolName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public List<PoolEntityDTO> getResources() {
        return resources;
    }

    public void setResources(List<PoolEntityDTO> resources) {
        this.resources = resources;
    }

    public boolean isCanned() {
        return canned;
    }

    public void setCanned(boolean canned) {
        this.canned = canned;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    /** Paths of this pool's resources that start with the given prefix. */
    public Set<String> getPoolEntityPaths(String prefix) {
        // Builds a new HashSet on each call, so duplicate paths collapse to one and order is not
        // kept. Null resources gives an empty set, members with a null path are skipped, and a
        // null prefix keeps every non-null path. For example, paths /a/x, /a/y and /b/z with
        // prefix /a/ give {/a/x, /a/y}.
        Set<String> paths = new HashSet<String>();
        if (resources != null) {
            for (PoolEntityDTO resource : resources) {
                if (resource.getPath() != null && (prefix == null || resource.getPath().startsWith(prefix))) {
                    paths.add(resource.getPath());
                }
            }
        }
        return paths;
    }
}
