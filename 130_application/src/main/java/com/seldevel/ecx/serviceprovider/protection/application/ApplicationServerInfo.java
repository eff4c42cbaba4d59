package com.seldevel.ecx.serviceprovider.protection.application;

import java.util.HashSet;
import java.util.Set;

/*
 *  Represents application server. An application server in above definition could be a standalone server or a cluster.
 *  This class has information to navigate to all the servers that are part of this cluster
 */
public class ApplicationServerInfo
{
    //Exposes API to list all the servers in a cluster or a standalone server if it is not a cluster
    private String allServersUrl;
    private boolean isClustered;
    //Contains the currently active node in the cluster.
    private String activeServerUrl;

    private boolean clusterNodeSelected;
    
    //Points to the URL containing database as slash separated attribute on the given host
    private String appServerUrl;
    
    //IDs of volume replication groups impacted by this app server backup
    private Set<String> replicationGroupIds = new HashSet<String>();

    /**
     * appServerUrl is left null and clusterNodeSelected false until they are set separately.
     */
    public ApplicationServerInfo(String allServersUrl, boolean isClustered, String activeServerUrl)
    {
        this.allServersUrl = allServersUrl;
        this.isClustered = isClustered;
        this.activeServerUrl = activeServerUrl;

    }

    public String getAllServersUrl()
    {
        return allServersUrl;
    }

    public void setAllServersUrl(String allServersUrl)
    {
        this.allServersUrl = allServersUrl;
    }

    public boolean isClustered()
    {
        return isClustered;
    }

    public void setClustered(boolean isClustered)
    {
        this.isClustered = isClustered;
    }

    public String getActiveServerUrl()
    {
        return activeServerUrl;
    }

    public void setActiveServerUrl(String activeServerUrl)
    {
        this.activeServerUrl = activeServerUrl;
    }

    
    public boolean isClusterNodeSelected()
    {
        return clusterNodeSelected;
    }

    public void setClustererNodeSelected(boolean selection)
    {
        this.clusterNodeSelected = selection;
    }

    public String getAppServerUrl()
    {
        return appServerUrl;
    }

    public void setAppServerUrl(String appServerUrl)
    {
        this.appServerUrl = appServerUrl;
    }
    
    /**
     * Returns the live set, so changes by the caller affect this object. Adding the same id twice
     * keeps one entry.
     */
    public Set<String> getReplicationGroupIds()
    {
        return replicationGroupIds;
    }
    
    public void addReplicationGroupId(String rgId)
    {
        this.replicationGroupIds.add(rgId);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (!(obj instanceof ApplicationServerInfo))
        {
            return false;
        }
        if (obj == this)
        {
            return true;
        }

        ApplicationServerInfo rhs = (ApplicationServerInfo) obj;

        //equality is based on allServersUrl when set, otherwise on activeServerUrl
        if (allServersUrl != null)
        {
            return allServersUrl.equals(rhs.getAllServersUrl());
        }
        else
        {
            if (activeServerUrl != null && rhs.getAllServersUrl() == null)
            {
                return activeServerUrl.equals(rhs.getActiveServerUrl());
            }
        }
        // Reached when both URLs are null, or when only the other object has allServersUrl set.
        // Such an object equals nothing but itself.
        return false;
    }

    @Override
    public int hashCode()
    {
        // Uses the same URL precedence as equals. Changing either URL while the object is in a
        // hash set or map key moves its hash.
        if (allServersUrl != null)
        {
            return allServersUrl.hashCode();
        }
        else
        {
            if (activeServerUrl != null)
            {
                return activeServerUrl.hashCode();
            }
        }
        // Falls back to identity hash, matching the identity-only equality above.
        return super.hashCode();
    }

    @Override
    public String toString()
    {
        // Returns null when no active server URL is set.
        return activeServerUrl;
    }
}
