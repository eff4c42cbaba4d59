/*
 * Builds the hypermedia links of a single hypervisor resource, all rooted at the path of
 * HypervisorController. buildLinks fills the sub-collection links under the id (cluster, host, vm
 * and so on), an inventory action link and a usedby link on the association path, then sets self,
 * up, edit and delete on the base class. buildCatalogLinks appends fromParam to each path, sets
 * options instead of edit and delete, and does not touch vmgroups. buildTestLink sets only the
 * test link. Each link field stays null until a method that assigns it has run, and Jackson
 * serializes the fields through the getters.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.resource.CommonResourceLinks;
import com.syncsort.dp.xsb.api.commons.resource.TranslationKeys;
import com.syncsort.dp.xsb.commons.translation.Translator;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class HypervisorResourceLinks extends CommonResourceLinks {

	private Link usedby;

	private Link clusters;
	private Link hosts;
	private Link datacenters;
	private Link vms;
	private Link vmgroups;
	private Link volumes;
	private Link tags;
	private Link tagCategories;

	private Link tagview;

	private Link vmview;

	private Link storageview;

	private Link hostview;

	private Link inventory;

	private Link test;
	public Link getUsedby() {
		return usedby;
	}

	public Link getClusters() {
		return clusters;
	}

	public Link getHosts() {
		return hosts;
	}


	public Link getDatacenters() {
		return datacenters;
	}

	public Link getVms() {
		return vms;
	}
	@JsonProperty("vmgroups")
	Link getVmgroups() {
		return vmgroups;
	}
	public Link getVolumes() {
		return volumes;
	}

	public Link getTags() {
		return tags;
	}

	public Link getTagCategories() {
		return tagCategories;
	}
	public Link getTagview() {
		return tagview;
	}

	public Link getVmview() {
		return vmview;
	}
	public Link getStorageview() {
		return storageview;
	}


	public Link getHostview() {
		return hostview;
	}

	public Link getInventory() {
		return inventory;
	}

	public void setInventory(Link inventory) {
		this.inventory = inventory;
	}

	public Link getTest() {
		return test;
	}


	public void buildLinks(String type, String id, Translator translator) {
		// Each slash call below returns a new builder, so builder itself stays at the controller
		// root and can be reused for every link; the up link is that root.
		WebMvcLinkBuilder builder = WebMvcLinkBuilder
				.linkTo(HypervisorController.class);
		Link self = builder.slash(id).withSelfRel();

		Link up = builder.withRel("up");

		Link edit = builder.slash(id).withRel("edit");
		Link delete = builder.slash(id).withRel("delete");

		clusters = builder.slash(id).slash("cluster").withRel("related");
		hosts = builder.slash(id).slash("host").withRel("related");
		datacenters = builder.slash(id).slash("datacenter").withRel("related"); 
		vms = builder.slash(id).slash("vm").withRel("related");
		vmgroups = builder.slash(id).slash("vmgroup").withRel("related");
		volumes = builder.slash(id).slash("volume").withRel("related");
		tags = builder.slash(id).slash("tag").withRel("related");
		tagCategories = builder.slash(id).slash("tagcategory").withRel("related"); 
		tagview = builder.slash(id).slash("tagcontent").withRel("related"); 
		vmview = builder.slash(id).slash("vmcontent").withRel("related"); 
		storageview = builder.slash(id).slash("storagecontent").withRel("related"); 
		hostview = builder.slash(id).slash("hostcontent").withRel("related"); 
		String usedbyHref;
		// The action query is passed to slash as an extra piece after the id, and the link title
		// is the translated inventory action label.
		inventory = builder.slash(id).slash("?action=inventory").withRel("action").withTitle(translator.translate(TranslationKeys.Common.Api.Actions.INVENTORY));
		UriComponentsBuilder ucb = builder.toUriComponentsBuilder();
		// replacePath keeps the scheme, host and port of the controller link but swaps its path
		// for the association service path, so usedby points outside this controller.
		ucb.replacePath("api/endeavour/association/resource/hypervisor");
		// buildAndExpand fills {hypervisorId} with id, so for id 1001 the href ends in
		// hypervisor/1001?action=listUsingResources.
		usedbyHref = ucb.path("/{hypervisorId}?action=listUsingResources").buildAndExpand(id).toString();
		usedby =  Link.of(usedbyHref,"related");
		
		setSelf(self);
		setUp(up);
		setEdit(edit);
		setDelete(delete);
	}

	public void buildCatalogLinks(String type, String id, String fromParam, Translator translator) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder
				.linkTo(HypervisorController.class);
		Link self = builder.slash(id).slash(fromParam).withSelfRel();

		Link up = builder.slash(fromParam).withRel("up");

		Link options = builder.slash(id).slash("options").slash(fromParam).withRel("related");

		clusters = builder.slash(id).slash("cluster").slash(fromParam).withRel("related");
		hosts =  builder.slash(id).slash("host").slash(fromParam).withRel("related");
		datacenters =  builder.slash(id).slash("datacenter").slash(fromParam).withRel("related"); 
		vms =  builder.slash(id).slash("vm").slash(fromParam).withRel("related");
		volumes =  builder.slash(id).slash("volume").slash(fromParam).withRel("related");
		tags =  builder.slash(id).slash("tag").slash(fromParam).withRel("related");
		tagCategories =  builder.slash(id).slash("tagcategory").slash(fromParam).withRel("related"); 
		tagview =  builder.slash(id).slash("tagcontent").slash(fromParam).withRel("related"); 
		vmview =  builder.slash(id).slash("vmcontent").slash(fromParam).withRel("related"); 
		storageview =  builder.slash(id).slash("storagecontent").slash(fromParam).withRel("related"); 
		hostview =  builder.slash(id).slash("hostcontent").slash(fromParam).withRel("related"); 
		// fromParam already carries the query part, so with "?from=recovery" this piece becomes
		// "?from=recovery&action=inventory" and both parameters share one query string.
		inventory = builder.slash(id).slash(fromParam + "&" + "action=inventory").withRel("action").withTitle(translator.translate(TranslationKeys.Common.Api.Actions.INVENTORY));
		String usedbyHref;
		UriComponentsBuilder ucb = builder.toUriComponentsBuilder();
		ucb.replacePath("api/endeavour/association/resource/hypervisor");
		usedbyHref = ucb.path("/{hypervisorId}?action=listUsingResources").buildAndExpand(id).toString();
		usedby =  Link.of(usedbyHref,"related");

		setSelf(self);
		setUp(up);
		setOptions(options);
	}

	public void buildTestLink(String id, Translator translator) {
		WebMvcLinkBuilder builder = WebMvcLinkBuilder
				.linkTo(HypervisorController.class);
		// The id and the test action are joined into one piece, so id 1001 gives 1001?action=test
		// under the controller root; the title is the translated test label.
		test =  builder.slash(id + "?" + "action=test").withRel("action").withTitle(translator.translate(TranslationKeys.Common.Api.Actions.TEST));
	}
}
