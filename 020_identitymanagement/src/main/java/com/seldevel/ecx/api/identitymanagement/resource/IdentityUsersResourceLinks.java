/*
 * Holds the links for the identity user collection. buildLinks derives them all from the identity
 * controller's base path: self and create point at the "user" segment and up at the base itself.
 * It also builds four "related" links, each to the same user collection with a filter query
 * parameter that asks for a single user type. The assembler calls buildLinks and may clear the
 * create link afterwards.
 */
package com.seldevel.ecx.api.identitymanagement.resource;

import com.seldevel.ecx.api.identitymanagement.controller.IdentityController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class IdentityUsersResourceLinks extends BaseResourceLinks {
    /**
     * Each of these four fields holds a "related" link to the user list pre-filtered to one type;
     * they stay null until buildLinks runs.
     */
    private Link localusers;
    private Link domainusers;
    private Link oracleusers;
    private Link sqlusers;
    private static final String USER = "user";

    public Link getLocalusers() {
        return localusers;
    }

    public void setLocalusers(Link localusers) {
        this.localusers = localusers;
    }

    public Link getDomainusers() {
        return domainusers;
    }

    public void setDomainusers(Link domainusers) {
        this.domainusers = domainusers;
    }

    public Link getOracleusers() {
        return oracleusers;
    }

    public void setOracleusers(Link oracleusers) {
        this.oracleusers = oracleusers;
    }

    public Link getSqlusers() {
        return sqlusers;
    }

    public void setSqlusers(Link sqlusers) {
        this.sqlusers = sqlusers;
    }

    void buildLinks() {
        WebMvcLinkBuilder linkBuilder = WebMvcLinkBuilder.linkTo(IdentityController.class);
        Link self = linkBuilder
                .slash(USER)
                .withSelfRel();

        // Up carries no "user" segment, so it names the controller's base path.
        Link up = linkBuilder
                .withRel("up");

        // The create link uses the same path as self; only its rel differs.
        Link create = linkBuilder
                .slash(USER)
                .withRel("create");

        // The filter parameter carries a JSON array with one condition, type equal to "local";
        // encode() percent-escapes its quotes, braces and brackets so the string is valid in a
        // URI.
        Link localusers = Link.of(linkBuilder.slash(USER).toUriComponentsBuilder()
                .queryParam("filter", "[{\"property\":\"type\",\"op\":\"=\",\"value\":\"local\"}]").build().encode().toUriString(), "related");

        Link domainusers = Link.of(linkBuilder.slash(USER).toUriComponentsBuilder()
                .queryParam("filter", "[{\"property\":\"type\",\"op\":\"=\",\"value\":\"domain\"}]").build().encode().toUriString(), "related");

        Link oracleusers = Link.of(linkBuilder.slash(USER).toUriComponentsBuilder()
                .queryParam("filter", "[{\"property\":\"type\",\"op\":\"=\",\"value\":\"oracle\"}]").build().encode().toUriString(), "related");

        Link sqlusers = Link.of(linkBuilder.slash(USER).toUriComponentsBuilder()
                .queryParam("filter", "[{\"property\":\"type\",\"op\":\"=\",\"value\":\"sql\"}]").build().encode().toUriString(), "related");

        // Setting every link last means a half-built set of links is never stored if one of the
        // builder calls above throws.
        setSelf(self);
        setUp(up);
        setCreate(create);
        setLocalusers(localusers);
        setDomainusers(domainusers);
        setOracleusers(oracleusers);
        setSqlusers(sqlusers);
    }
}
