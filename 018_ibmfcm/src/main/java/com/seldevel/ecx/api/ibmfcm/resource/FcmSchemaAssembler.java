/*
 * Produces the schema clients use to register a node. Utility.createSchema runs over a new default
 * RegisterNode, and its result becomes the schema. The links use the controller base plus /schema
 * as self and the controller base as parent. No state is kept between calls.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.seldevel.ecx.api.ibmfcm.controller.FcmController;
import com.seldevel.ecx.api.ibmfcm.controller.RegisterNode;
import com.seldevel.ecx.api.ibmfcm.domain.Utility;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;

import java.util.HashMap;

import net.sf.json.JSONObject;

import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class FcmSchemaAssembler {
	public FcmSchemaResource toResource() {
		FcmSchemaResource resource = new FcmSchemaResource();
		JSONObject schema = Utility.createSchema(new RegisterNode());
		resource.setSchema(schema);
		resource.setLinks(createLinks());
		return resource;
	}

	private LinkHash createLinks() {
		LinkBuilder parentLinkBuilder = ControllerLinkBuilder.linkTo(FcmController.class);
		LinkBuilder linkBuilder = parentLinkBuilder.slash("schema");
		BaseResourceLinks baseResourceLinks = LinkUtility.createResourceLinks(parentLinkBuilder, linkBuilder,
				new HashMap<String, Object>());
		LinkHash retval = new LinkHash(baseResourceLinks);
		return retval;
	}
}
