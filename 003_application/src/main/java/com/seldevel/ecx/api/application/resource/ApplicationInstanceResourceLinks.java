/*
 * Builds the hypermedia links attached to an application-instance resource. Each public build
 * method fills the Link fields from a base builder that points at ApplicationController, and the
 * getters and setters expose those fields afterwards. buildLinks serves plain instance views and
 * forwards a caller-supplied query suffix. buildCatalogLinks fixes the query to from=recovery, and
 * buildVersionLinks addresses a single backup version. Links into other APIs (hypervisor VMs, app
 * servers) take the base builder's scheme and host and replace its whole path. A field stays null
 * until a build method or setter assigns it, and a later build call overwrites only the fields
 * that it sets.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class ApplicationInstanceResourceLinks extends CommonResourceLinks {
    /**
     * Must stay declared above DBGFIlTER: static fields initialize top to bottom, and encode may
     * log while DBGFIlTER is being built, when a logger declared below it would still be null.
     */
    static private final Logger logger = LoggerFactory.getLogger(ApplicationInstanceResourceLinks.class);

    /**
     * Query suffix holding the URL-encoded JSON filter list for databaseGroupPk NOT EXISTS. It
     * begins with '?', like the "?from=recovery" suffixes, and only the SQL branch of
     * buildCatalogLinks uses it.
     */
    static private final String DBGFIlTER = "?filter=" + encode("[{\"property\":\"databaseGroupPk\",\"op\":\"NOT EXISTS\"}]");

    /*
     * Defines the nested links for ApplicationInstance Resource
     */
    private Link databases; // list of databases
    /**
     * The catalog builders point this at the filtered database list when sql is set, and the
     * version builders make it the very same Link object as databases.
     */
    private Link applicationview;
    /**
     * Set by the buildLinks and buildCatalogLinks overloads but not by buildVersionLinks, so a
     * version build leaves any earlier value in place.
     */
    private Link labelview;
    /**
     * Only the first buildCatalogLinks overload sets versions, latestversion and copies; every
     * other build call leaves them as they were.
     */
    private Link versions; // list of backup versions
    private Link latestversion; // the latest version

    private Link copies; // list of copies

    /**
     * Absolute link into the hypervisor API, set only by the overloads that receive both nodeId
     * and uuid.
     */
    private Link vms; // VM this instance belongs to

    /**
     * Link into the app-server API filtered to serverIds; it is left unchanged whenever serverIds
     * is null or empty.
     */
    private Link servers; // list of AppServers this instance belongs to

    private Link appServerVms; // Top level VMs of all appservers it belongs to

    private Link folders;

    private Link storageclasses;

    
    @JsonIgnore
    private WebMvcLinkBuilder controllerLink;
    
    /**
     * Roots every link at the controller's base path plus endPoint, so for example endPoint "sql"
     * and id 7 give .../sql/instance/7.
     */
    public ApplicationInstanceResourceLinks(String endPoint) {
        this.controllerLink = WebMvcLinkBuilder.linkTo(ApplicationController.class).slash(endPoint);
    }
    /**
     * Roots links at the controller's base path alone; buildVersionLinks then adds applicationType
     * itself to its up link.
     */
    public ApplicationInstanceResourceLinks() {
        this.controllerLink = WebMvcLinkBuilder.linkTo(ApplicationController.class);
    }
    
    /**
     * URL-encodes text as UTF-8, so a space becomes '+' and '[' becomes '%5B'. If the charset is
     * rejected, the error is logged and the text is returned unencoded.
     */
    private static  String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            logger.error("Unsupported encoding for text '" + text + "': " + e);
            return text;
        }
    }
    
    /**
     * Sets links for a regular instance view. fromParam is a query suffix that begins with '?', or
     * null, and it is carried onto up, options, the sub-collections, vms and servers.
     */
    public void buildLinks(String id, String nodeId, String uuid, List<String> serverIds, boolean sql, String fromParam) {
        // In this overload self carries no fromParam, while up is the instance listing with
        // fromParam.
        Link self = controllerLink.slash("instance").slash(id).withSelfRel();
        Link up = controllerLink.slash("instance").slash(fromParam).withRel("up");
        Link options = controllerLink.slash("instance").slash(id).slash("options").slash(fromParam).withRel("related");
        this.setSelf(self);
        this.setUp(up);
        this.setOptions(options);
        // Each sub-collection link is instance/{id}/<name> followed by fromParam, so id 7 and
        // "?from=x" give .../instance/7/database?from=x.
        this.databases = controllerLink.slash("instance").slash(id).slash("database").slash(fromParam).withRel("related");
        this.folders = controllerLink.slash("instance").slash(id).slash("folder").slash(fromParam).withRel("related");
        this.applicationview =  controllerLink.slash("instance").slash(id).slash("applicationview").slash(fromParam).withRel("related");
        this.labelview = controllerLink.slash("instance").slash(id).slash("labelview").slash(fromParam).withRel("related");
        this.appServerVms = controllerLink.slash("instance").slash(id).slash("appservervm").slash(fromParam).withRel("related");
        this.storageclasses = controllerLink.slash("instance").slash(id).slash("storageclass").slash(fromParam).withRel("related");
        

        String href = null;
        // replacePath keeps the scheme, host and port of the controller link but swaps its entire
        // path, so the VM link lands under /api/hypervisor whatever the controller mapping or
        // endPoint is.
        UriComponentsBuilder ucb = controllerLink.toUriComponentsBuilder();
        ucb.replacePath("/api/hypervisor");
        // The placeholders are filled in order, so nodeId 5 and uuid "abc" give
        // .../api/hypervisor/5/vm/abc.
        href = ucb.path("/{hypervisorId}/vm/{vmId}").buildAndExpand(nodeId, uuid).toString();

        // fromParam is appended as raw text, so it must already begin with '?'. Skipping null
        // avoids a literal "null" suffix.
        if(fromParam != null) {
        	href += fromParam;
        }
        
        this.vms = Link.of(href, "related");
        // Without server ids the servers field is not touched, so it keeps whatever an earlier
        // call or setter left there.
        if ((serverIds != null) && !serverIds.isEmpty()) {
            JsonFilterWithOp[] ops = new JsonFilterWithOp[1];
            ops[0] = new JsonFilterWithOp("pk", "IN", serverIds);
            // A single IN condition on pk over all serverIds, serialized by JsonFilterWithOp. It
            // is then URL-encoded so it fits inside one query value; if encoding fails, the raw
            // text is used instead.
            String filter = JsonFilterWithOp.toString(ops);
            try {
                filter = URLEncoder.encode(filter, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // do nothing if string cannot be encoded
            }
           
            // Starts again from the base builder rather than reusing the one that now holds the
            // hypervisor path.
            ucb = controllerLink.toUriComponentsBuilder();
            ucb.replacePath("/api/appserver");
            
            // path appends text without a separator, so a null fromParam yields
            // /api/appserver?filter=<encoded> and "?from=x" yields
            // /api/appserver?from=x&filter=<encoded>. The filter is expanded exactly as it was
            // already encoded.
            if(fromParam == null) {
            	href = ucb.path("?filter={filter}").buildAndExpand(filter).toUriString();
            }
            else {
            	href = ucb.path(fromParam + "&filter={filter}").buildAndExpand(filter).toUriString();
            }

            this.servers = Link.of(href, "related");
        }
    }
    
    /**
     * Variant without a VM link. Here self also carries fromParam, and vms is left as it was.
     */
    public void buildLinks(String id, String nodeId, List<String> serverIds, boolean sql, String fromParam) {
        Link self = controllerLink.slash("instance").slash(id).slash(fromParam).withSelfRel();
        Link up = controllerLink.slash("instance").slash(fromParam).withRel("up");
        Link options = controllerLink.slash("instance").slash(id).slash("options").slash(fromParam).withRel("related");
        this.setSelf(self);
        this.setUp(up);
        this.setOptions(options);
        this.databases = controllerLink.slash("instance").slash(id).slash("database").slash(fromParam).withRel("related");
        this.folders  = controllerLink.slash("instance").slash(id).slash("folder").slash(fromParam).withRel("related");
        this.applicationview =  controllerLink.slash("instance").slash(id).slash("applicationview").slash(fromParam).withRel("related");
        this.labelview = controllerLink.slash("instance").slash(id).slash("labelview").slash(fromParam).withRel("related");
        this.appServerVms = controllerLink.slash("instance").slash(id).slash("appservervm").slash(fromParam).withRel("related");
        this.storageclasses = controllerLink.slash("instance").slash(id).slash("storageclass").slash(fromParam).withRel("related");
  

        String href = null;
        UriComponentsBuilder ucb = controllerLink.toUriComponentsBuilder();

        // Builds the same filtered app-server link as the other buildLinks overload.
        if ((serverIds != null) && !serverIds.isEmpty()) {
            JsonFilterWithOp[] ops = new JsonFilterWithOp[1];
            ops[0] = new JsonFilterWithOp("pk", "IN", serverIds);
            String filter = JsonFilterWithOp.toString(ops);
            try {
                filter = URLEncoder.encode(filter, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // do nothing if string cannot be encoded
            }
            ucb.replacePath("/api/appserver");
            
            if(fromParam == null) {
            	href = ucb.path("?filter={filter}").buildAndExpand(filter).toString();
            }
            else {
            	href = ucb.path(fromParam + "&filter={filter}").buildAndExpand(filter).toString();
            }

            this.servers = Link.of(href, "related");
        }
    }

    /**
     * Catalog variant in which every instance link carries the fixed ?from=recovery query, except
     * versions and latestversion. No options or vms link is set here.
     */
    public void buildCatalogLinks(String id, List<String> serverIds, boolean sql) {
        Link self = controllerLink.slash("instance").slash(id).slash("?from=recovery").withSelfRel();
        Link up = controllerLink.slash("instance").slash("?from=recovery").withRel("up");
        this.setSelf(self);
        this.setUp(up);
        this.databases = controllerLink.slash("instance").slash(id).slash("database").slash("?from=recovery").withRel("related");
        this.folders  = controllerLink.slash("instance").slash(id).slash("folder").slash("?from=recovery").withRel("related");
        // For SQL instances the application view lists the instance's databases narrowed by
        // DBGFIlTER; otherwise it uses the applicationview endpoint.
        if(sql) {
        	this.applicationview = controllerLink.slash("instance").slash(id).slash("database").slash("?from=recovery").slash(DBGFIlTER).withRel("related");
        } else {
        	this.applicationview = controllerLink.slash("instance").slash(id).slash("applicationview").slash("?from=recovery").withRel("related");
        }
        
        this.labelview = controllerLink.slash("instance").slash(id).slash("labelview").slash("?from=recovery").withRel("related");
        // The version and latest-version links take no from query.
        this.versions = controllerLink.slash("instance").slash(id).slash("version").withRel("related");
        this.latestversion = controllerLink.slash("instance").slash(id).slash("version").slash("latest").withRel("related");
        this.copies = controllerLink.slash("instance").slash(id).slash("copy").slash("?from=recovery").withRel("related");
        this.appServerVms = controllerLink.slash("instance").slash(id).slash("appservervm").slash("?from=recovery").withRel("related");
        this.storageclasses = controllerLink.slash("instance").slash(id).slash("storageclass").slash("?from=recovery").withRel("related");
      
        String href = null;

        if ((serverIds != null) && !serverIds.isEmpty()) {
            JsonFilterWithOp[] ops = new JsonFilterWithOp[1];
            ops[0] = new JsonFilterWithOp("pk", "IN", serverIds);
            String filter = JsonFilterWithOp.toString(ops);
            try {
                filter = URLEncoder.encode(filter, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // do nothing if string cannot be encoded
            }
            // The server link here never carries from=recovery; it always has the form
            // /api/appserver?filter=<encoded>.
            UriComponentsBuilder ucb = controllerLink.toUriComponentsBuilder();
            ucb.replacePath("/api/appserver");
            href = ucb.path("?filter={filter}").buildAndExpand(filter).toUriString();
            this.servers = Link.of(href, "related");
        }
    }
    
    /**
     * Sets the same links as the shorter catalog overload except versions, latestversion and
     * copies, and it also builds the hypervisor VM link.
     */
    public void buildCatalogLinks(String id, String nodeId,
            String uuid, List<String> serverIds, boolean sql) {
        Link self = controllerLink.slash("instance").slash(id).slash("?from=recovery").withSelfRel();
        Link up = controllerLink.slash("instance").slash("?from=recovery").withRel("up");
        this.setSelf(self);
        this.setUp(up);
        this.databases = controllerLink.slash("instance").slash(id).slash("database").slash("?from=recovery").withRel("related");
        this.folders = controllerLink.slash("instance").slash(id).slash("folder").slash("?from=recovery").withRel("related");
        if(sql) {
        	this.applicationview = controllerLink.slash("instance").slash(id).slash("database").slash(DBGFIlTER).slash("?from=recovery").withRel("related");
        } else {
        	this.applicationview = controllerLink.slash("instance").slash(id).slash("applicationview").slash("?from=recovery").withRel("related");
        }
        
        this.labelview = controllerLink.slash("instance").slash(id).slash("labelview").slash("?from=recovery").withRel("related");
        this.appServerVms = controllerLink.slash("instance").slash(id).slash("appservervm").slash("?from=recovery").withRel("related");
        this.storageclasses = controllerLink.slash("instance").slash(id).slash("storageclass").slash("?from=recovery").withRel("related");
       
        String href = null;
        UriComponentsBuilder ucb = controllerLink.toUriComponentsBuilder();
        ucb.replacePath("/api/hypervisor");
        // The from=recovery query is part of the template text, so nodeId 5 and uuid "abc" give
        // .../api/hypervisor/5/vm/abc?from=recovery.
        href = ucb.path("/{hypervisorId}/vm/{vmId}?from=recovery").buildAndExpand(nodeId, uuid).toString();
        this.vms = Link.of(href, "related");

        if ((serverIds != null) && !serverIds.isEmpty()) {
            JsonFilterWithOp[] ops = new JsonFilterWithOp[1];
            ops[0] = new JsonFilterWithOp("pk", "IN", serverIds);
            String filter = JsonFilterWithOp.toString(ops);
            try {
                filter = URLEncoder.encode(filter, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // do nothing if string cannot be encoded
            }
            ucb = controllerLink.toUriComponentsBuilder();
            ucb.replacePath("/api/appserver");
            href = ucb.path("?filter={filter}").buildAndExpand(filter).toUriString();
            this.servers = Link.of(href, "related");
        }
    }
    
    /**
     * Links for one backup version. self and the sub-collections hang off version/{versionId} with
     * no query, while up returns to the owning instance under applicationType.
     */
    public void buildVersionLinks(String id, String versionId, List<String> serverIds, String applicationType) {
        Link self = controllerLink.slash("version").slash(versionId).withSelfRel();
        // With the no-argument constructor, applicationType "sql" and id 7 give
        // .../sql/instance/7?from=recovery.
        Link up = controllerLink.slash(applicationType).slash("instance").slash(id).slash("?from=recovery").withRel("up");
        this.setSelf(self);
        this.setUp(up);
        this.databases = controllerLink.slash("version").slash(versionId).slash("database").withRel("related");
        this.folders = controllerLink.slash("version").slash(versionId).slash("folder").withRel("related");
        // Shares one Link object with databases, so both point at the version's database listing.
        this.applicationview = this.databases;
        this.appServerVms = controllerLink.slash("version").slash(versionId).slash("appservervm").withRel("related");
        String href = null;
        // The path is replaced before the server-id check, but the builder is only read inside
        // that check.
        UriComponentsBuilder ucb =  controllerLink.toUriComponentsBuilder();
        ucb.replacePath("/api/appserver");
        if ((serverIds != null) && !serverIds.isEmpty()) {
            JsonFilterWithOp[] ops = new JsonFilterWithOp[1];
            ops[0] = new JsonFilterWithOp("pk", "IN", serverIds);
            String filter = JsonFilterWithOp.toString(ops);
            try {
                filter = URLEncoder.encode(filter, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // do nothing if string cannot be encoded
            }
            href = ucb.path("?filter={filter}").buildAndExpand(filter).toUriString();
            this.servers = Link.of(href, "related");
        }
    }
    
    /**
     * Adds the hypervisor VM link, with from=recovery, on top of what the shorter overload sets.
     */
    public void buildVersionLinks(String id, String versionId, String nodeId, String uuid, List<String> serverIds, String applicationType) {
        Link self = controllerLink.slash("version").slash(versionId).withSelfRel();
        Link up = controllerLink.slash(applicationType).slash("instance").slash(id).slash("?from=recovery").withRel("up");
        this.setSelf(self);
        this.setUp(up);
        this.databases = controllerLink.slash("version").slash(versionId).slash("database").withRel("related");
        this.folders = controllerLink.slash("version").slash(versionId).slash("folder").withRel("related");
        this.applicationview = this.databases;
        this.appServerVms = controllerLink.slash("version").slash(versionId).slash("appservervm").withRel("related");
        String href = null;
        UriComponentsBuilder ucb =  controllerLink.toUriComponentsBuilder();
        ucb.replacePath("/api/hypervisor");
        href = ucb.path("/{hypervisorId}/vm/{vmId}?from=recovery").buildAndExpand(nodeId, uuid).toString();
        this.vms = Link.of(href, "related");

        if ((serverIds != null) && !serverIds.isEmpty()) {
            JsonFilterWithOp[] ops = new JsonFilterWithOp[1];
            ops[0] = new JsonFilterWithOp("pk", "IN", serverIds);
            String filter = JsonFilterWithOp.toString(ops);
            try {
                filter = URLEncoder.encode(filter, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                // do nothing if string cannot be encoded
            }
            ucb = controllerLink.toUriComponentsBuilder();
            ucb.replacePath("/api/appserver");
            href = ucb.path("?filter={filter}").buildAndExpand(filter).toUriString();
            this.servers = Link.of(href, "related");
        }
    }
    
    /**
     * Each setter replaces a single link and can override a value assigned by an earlier build
     * call.
     */
    public void setDatabases(Link databases) {
        this.databases = databases;
    }
    public void setApplicationview(Link applicationview) {
        this.applicationview = applicationview;
    }
    public void setVersions(Link versions) {
        this.versions = versions;
    }
    public void setLatestversion(Link latestversion) {
        this.latestversion = latestversion;
    }
    public void setVms(Link vms) {
        this.vms = vms;
    }
    public void setServers(Link servers) {
        this.servers = servers;
    }

    public void setAppServerVms(Link appServerVms) {
        this.appServerVms = appServerVms;
    }

    /**
     * Getters return null for any link that no build call or setter has assigned.
     */
    public Link getDatabases() {
        return databases;
    }
    public Link getApplicationview() {
        return applicationview;
    }
    public Link getVersions() {
        return versions;
    }
    public Link getLatestversion() {
        return latestversion;
    }
    public Link getVms() {
        return vms;
    }
    public Link getServers() {
        return servers;
    }
    public Link getAppServerVms() {
        return appServerVms;
    }
    /**
     * @return the copies
     */
    public Link getCopies() {
        return copies;
    }
    /**
     * @param copies the copies to set
     */
    public void setCopies(Link copies) {
        this.copies = copies;
    }
    /**
     * @return the folders
     */
    public Link getFolders() {
        return folders;
    }
    /**
     * @param folders the folders to set
     */
    public void setFolders(Link folders) {
        this.folders = folders;
    }
    
    public Link getStorageClasses() {
        return this.storageclasses;
    }
    /**
     * @param storageclasses the storage classes to set
     */
    public void setStorageClasses(Link storageclasses) {
        this.storageclasses = storageclasses;
    }
}
