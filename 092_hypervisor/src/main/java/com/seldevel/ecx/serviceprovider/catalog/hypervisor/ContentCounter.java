/*
 * Keeps running tallies of hosts, folders, virtual machines, volumes, datacenters, tags, templates
 * and clusters, plus a list of volume objects. Each tally is an AtomicInteger, so increments from
 * several threads are not lost. Callers bump a tally through its increase method and read it
 * through the matching getter.
 */
package com.seldevel.ecx.serviceprovider.catalog.hypervisor;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ContentCounter {
    /**
     * Every counter starts at zero and only ever goes up through the increase methods, one per
     * call.
     */
    private AtomicInteger numberOfHosts = new AtomicInteger();
    private AtomicInteger numberOfFolders = new AtomicInteger();
    private AtomicInteger numberOfVirtualMachines = new AtomicInteger();
    private AtomicInteger numberOfVolumes = new AtomicInteger();
    private AtomicInteger numberOfDatacenters = new AtomicInteger();
    private AtomicInteger numberOfTags = new AtomicInteger();
    private AtomicInteger numberOfTemplates = new AtomicInteger();
    private AtomicInteger numberOfClusters = new AtomicInteger();
    /**
     * Unlike the counters, this list has no locking of its own, so concurrent addVolume calls need
     * coordination by the caller.
     */
    private List<HypervisorVolume> hypervisorVolumes = new ArrayList<HypervisorVolume>();
    
    public void increaseNumberOfHosts() {
        numberOfHosts.getAndIncrement();
    }
    
    public void increaseNumberOfFolders() {
        numberOfFolders.getAndIncrement();
    }
    
    public void increaseNumberOfVirtualMachines() {
        numberOfVirtualMachines.getAndIncrement();
    }
    
    public void increaseNumberOfVolumes() {
        numberOfVolumes.getAndIncrement();
    }
    
    public void increaseNumberOfDatacenters() {
        numberOfDatacenters.getAndIncrement();
    }

    public void increaseNumberOfTags() {
        numberOfTags.getAndIncrement();
    }
    
    public void increaseNumberOfTemplates() {
        numberOfTemplates.getAndIncrement();
    }
    
    public void increaseNumberOfClusters() {
        numberOfClusters.getAndIncrement();
    }
    
    /**
     * The getters return the live counter objects, not snapshots. A value read later includes
     * increments made after the getter call, and callers holding the object can change it
     * directly.
     */
    public AtomicInteger getNumberOfHosts() {
        return this.numberOfHosts;
    }
    
    public AtomicInteger getNumberOfFolders() {
        return this.numberOfFolders;
    }
    
    public AtomicInteger getNumberOfVirtualMachines() {
        return this.numberOfVirtualMachines;
    }
    
    public AtomicInteger getNumberOfVolumes() {
        return this.numberOfVolumes;
    }
    
    public AtomicInteger getNumberOfDatacenters() {
        return this.numberOfDatacenters;
    }
    
    public AtomicInteger getNumberOfTags() {
        return this.numberOfTags;
    }
    
    public AtomicInteger getNumberOfTemplates() {
        return this.numberOfTemplates;
    }
    
    public AtomicInteger getNumberOfClusters() {
        return this.numberOfClusters;
    }
    
    /**
     * Appends without checking for duplicates or null, so the same volume added twice appears
     * twice.
     */
    public void addVolume(HypervisorVolume hypervisorVolume) {
        this.hypervisorVolumes.add(hypervisorVolume);
    }
    
    /**
     * Returns the same list that addVolume appends to, holding every added volume in insertion
     * order, not a copy.
     */
    public List<HypervisorVolume> getFolderVolumes() {
        return hypervisorVolumes;
    }
}
