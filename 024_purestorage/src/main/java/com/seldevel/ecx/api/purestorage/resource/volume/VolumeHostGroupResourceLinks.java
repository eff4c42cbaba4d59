/*
 * Builds a pair of related links for one volume-to-host-group mapping: one to the host and one to
 * the host group, both placed under the array id on the base link taken from the PureStorage
 * class. buildLinks must run before either getter is read, and each getter returns null until it
 * has run.
 */
package com.seldevel.ecx.api.purestorage.resource.volume;

import static org.springframework.hateoas.server.mvc.ControllerLinkBuilder.linkTo;

import com.seldevel.ecx.api.purestorage.domain.PureStorage;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class VolumeHostGroupResourceLinks extends BaseResourceLinks {
    private Link host;
    private Link hgroup;

    public Link getHost() {
        return host;
    }

    public Link getHgroup() {
        return hgroup;
    }

    public void buildLinks(String pureId, String hostId, String hgId) {
        ControllerLinkBuilder builder = linkTo(PureStorage.class);

        // Each slash call returns a new builder, so the same base builder can be reused for the
        // host-group link below.
        host = builder.slash(pureId).slash("host").slash(hostId).withRel("related");

        hgroup = builder.slash(pureId).slash("hgroup").slash(hgId ).withRel("related");
    }
}
