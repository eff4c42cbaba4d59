/*
 * Holds a single related link from a volume-host mapping to its host, with the path built as
 * pureId/host/hostId on the base link taken from the PureStorage class.
 */
package com.seldevel.ecx.api.purestorage.resource.volume;

import static org.springframework.hateoas.server.mvc.ControllerLinkBuilder.linkTo;

import com.seldevel.ecx.api.purestorage.domain.PureStorage;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class VolumeHostResourceLinks extends BaseResourceLinks {
	 private Link host;
	   public Link getHost() {
	        return host;
	    }
	    /**
	     * getHost returns null until this has run, so callers build the link first.
	     */
	    public void buildLinks(String pureId, String hostId ) {
	        ControllerLinkBuilder builder = linkTo( PureStorage.class );
	        host = builder.slash( pureId ).slash( "host" ).slash( hostId ).withRel( "related" );
	    }
}
