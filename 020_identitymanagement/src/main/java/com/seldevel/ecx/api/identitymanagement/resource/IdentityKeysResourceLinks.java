/*
 * Builds the links for the identity key collection. Self and create point at key, up points at the
 * controller base, and two related links list SSH authorized keys and SSH private keys. The
 * assembler may later remove create and add page links.
 */
package com.seldevel.ecx.api.identitymanagement.resource;

import com.seldevel.ecx.api.identitymanagement.controller.IdentityController;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class IdentityKeysResourceLinks extends BaseResourceLinks {

	private Link sshauthorizedkeys;

	private Link sshprivatekeys;

	private static final String KEY = "key";

	public Link getSshauthorizedkeys() {
		return sshauthorizedkeys;
	}

	public void setSshauthorizedkeys(Link sshauthorizedkeys) {
		this.sshauthorizedkeys = sshauthorizedkeys;
	}

	public Link getSshprivatekeys() {
		return sshprivatekeys;
	}

	public void setSshprivatekeys(Link sshprivatekeys) {
		this.sshprivatekeys = sshprivatekeys;
	}

	void buildLinks() {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(IdentityController.class);

		// The self Rel
		Link self = controllerLink.slash(KEY).withSelfRel();

		// The up Rel
		Link up = controllerLink.withRel("up");

		// The create Rel
		Link create = controllerLink.slash(KEY).withRel("create");

		// The related Rels
		Link sshauthorizedkeys = Link.of(controllerLink.slash(KEY).toUriComponentsBuilder().queryParam("filter", "[{\"property\":\"keytype\",\"op\":\"=\",\"value\":\"ssh_authorized_key\"}]")
				.build().encode().toUriString(), "related");

		// Each related link is the collection URL with a filter query whose JSON selects one
		// keytype with op =. encode() percent-encodes the quotes and brackets so the JSON survives
		// in the query string.
		Link sshprivatekeys = Link.of(controllerLink.slash(KEY).toUriComponentsBuilder().queryParam("filter", "[{\"property\":\"keytype\",\"op\":\"=\",\"value\":\"ssh_private_key\"}]")
				.build().encode().toUriString(), "related");

		setSelf(self);
		setUp(up);
		setCreate(create);
		setSshauthorizedkeys(sshauthorizedkeys);
		setSshprivatekeys(sshprivatekeys);
	}
}
