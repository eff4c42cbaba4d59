/*
 * Holds the hypermedia links for one replication resource. Besides the self, up, delete, update
 * and site links set through the base class, it carries five action links: pause, resume, sync,
 * failover and failback. buildLinks fills all of them from one controller base path in a single
 * pass.
 */
package com.seldevel.ecx.api.emcvnx.resource.storageresourcereplication;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class StorageResourceReplicationResourceLinks extends EMCVNXBaseResourceLinks {
    
    private static final String STORAGERESOURCEREPLICATION = "storageresourcereplication";   
    /**
     * Each action link is a separate property, so clients tell them apart by property name;
     * buildLinks gives all five the same relation, "action".
     */
    private Link pause;
    private Link resume;
    private Link sync;
    private Link failover;
    private Link failback;
    
    

    /**
     * @return the pause
     */
    public Link getPause() {
        return pause;
    }

    /**
     * @param pause the pause to set
     */
    public void setPause(Link pause) {
        this.pause = pause;
    }

    /**
     * @return the resume
     */
    public Link getResume() {
        return resume;
    }

    /**
     * @param resume the resume to set
     */
    public void setResume(Link resume) {
        this.resume = resume;
    }

    /**
     * @return the sync
     */
    public Link getSync() {
        return sync;
    }

    /**
     * @param sync the sync to set
     */
    public void setSync(Link sync) {
        this.sync = sync;
    }    
    
    /**
     * @return the failover
     */
    public Link getFailover() {
        return failover;
    }

    /**
     * @param failover the failover to set
     */
    public void setFailover(Link failover) {
        this.failover = failover;
    }

    /**
     * @return the failback
     */
    public Link getFailback() {
        return failback;
    }

    /**
     * @param failback the failback to set
     */
    public void setFailback(Link failback) {
        this.failback = failback;
    }   
    
    /**
     * The id is passed to the base class, but the action links stay null until buildLinks is
     * called.
     */
    public StorageResourceReplicationResourceLinks(String emcvnxId) {
        super(emcvnxId);
    }    
    
    void buildLinks(String emcvnxId, String id, String siteId, String siteName) {       
        // Every link starts from the mapping of EMCVNXController, so all of them follow that
        // controller's base path.
        ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(EMCVNXController.class);
        
        Link self = controllerLink.slash(emcvnxId).slash(STORAGERESOURCEREPLICATION).slash(id).withSelfRel();         
        // Up points at the collection path, without the item id.
        Link up = controllerLink.slash(emcvnxId).slash(STORAGERESOURCEREPLICATION).withRel("up");        
        Link delete = controllerLink.slash(emcvnxId).slash(STORAGERESOURCEREPLICATION).slash(id).withRel("delete");
        Link edit = controllerLink.slash(emcvnxId).slash(STORAGERESOURCEREPLICATION).slash(id).withRel("update"); 
        // The action is appended to the id segment as a query string. With emcvnxId a1 and id r7,
        // the path ends in a1/storageresourcereplication/r7?action=pause.
        Link pause = controllerLink.slash(emcvnxId).slash(STORAGERESOURCEREPLICATION).slash(id+"?action=pause").withRel("action");
        Link resume = controllerLink.slash(emcvnxId).slash(STORAGERESOURCEREPLICATION).slash(id+"?action=resume").withRel("action");
        Link sync = controllerLink.slash(emcvnxId).slash(STORAGERESOURCEREPLICATION).slash(id+"?action=sync").withRel("action");
        Link failover = controllerLink.slash(emcvnxId).slash(STORAGERESOURCEREPLICATION).slash(id+"?action=failover").withRel("action"); 
        Link failback = controllerLink.slash(emcvnxId).slash(STORAGERESOURCEREPLICATION).slash(id+"?action=failback").withRel("action"); 
        
        // The site id comes from the replication record, and the name comes from the resource
        // after setSiteInfo has run in the assembler.
        setSiteLink(siteId, siteName);
        setSelf(self);
        setUp(up);
        setDelete(delete);
        setResume(resume);
        setPause(pause);
        setSync(sync);
        setEdit(edit);
        setFailback(failback);
        setFailover(failover);
    }
}
