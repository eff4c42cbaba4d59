package com.seldevel.ecx.api.script.resource;

import com.seldevel.ecx.api.script.controller.ScriptController;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.restclient.util.HttpUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

/**
 * Extended Resource Links for Script objects. This includes the download link
 * attribute.
 *
 */
public class ScriptResourceLinks extends BaseResourceLinks {

	/**
	 * Returns null until buildLinks or setDownload has run.
	 */
	public Link getDownload() {
		return download;
	}

	/**
	 * @param download the download link.
	 */
	public void setDownload(Link download) {
		this.download = download;
	}

	private Link download;

	/**
	 * Builds required links for the script with the given id.
	 * 
	 * @param request     the HttpServletRequest instance.
	 * @param cdpAppIdstr the script id.
	 * @param assocLib    the AssocLib instance.
	 * @param sessionId   eSessionId
	 */
	public void buildLinks(HttpServletRequest request, String cdpAppIdstr, AssocLib assocLib, String sessionId) {
		// build self link
		// /script/["+cdpAppIdstr+"]
		Link selfLink = WebMvcLinkBuilder.linkTo(ScriptController.class).slash(cdpAppIdstr).withSelfRel();

		// The up and create links both point at the script collection root, not at this script.
		Link upLink = WebMvcLinkBuilder.linkTo(ScriptController.class).withRel("up");

		Link createLink = WebMvcLinkBuilder.linkTo(ScriptController.class).withRel("create");

		// /script/["+cdpAppIdstr+"]/?action=update
		Link editLink = WebMvcLinkBuilder.linkTo(ScriptController.class).slash(cdpAppIdstr).slash("?action=update")
				.withRel("update");

		// /script/["+cdpAppIdstr+"]
		Link deleteLink = WebMvcLinkBuilder.linkTo(ScriptController.class).slash(cdpAppIdstr).withRel("delete");

		// /script/["+cdpAppIdstr+"]/download/?esessionid=xxxx
		Link downloadLink = WebMvcLinkBuilder.linkTo(ScriptController.class).slash(cdpAppIdstr).slash("download")
				.slash("?esessionid=" + sessionId).withRel("related");

		// build used by link.
		String url = assocLib.getUrlToFindResourceUsage(HttpUtil.getServerPart(request),
				"script", cdpAppIdstr);
		// The used-by link shares the "related" rel with the download link, so clients must tell
		// them apart by href.
		Link usedByLink = Link.of(url, "related");

		// set the link attributes.
		setUsedby(usedByLink);
		setSelf(selfLink);
		setUp(upLink);
		setCreate(createLink);
		setEdit(editLink);
		setDelete(deleteLink);
		setDownload(downloadLink);
	}
}
