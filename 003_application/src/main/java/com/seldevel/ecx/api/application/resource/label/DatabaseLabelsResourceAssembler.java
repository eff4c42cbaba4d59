/*
 * Turns database labels from ApplicationDataProvider into a paged collection resource whose self
 * link points back into ApplicationController routes. The three entry points differ in which
 * parent the labels are fetched under and which per-label assembler method builds each element:
 * toResource for the normal view, toCatalogResource for the recovery view, and toVersionResource
 * for the labels of an instance at one session. Each one gathers the elements first, then builds
 * the links, then passes both with queryOptions to ResourceUtility.buildCollectionResource and
 * wraps the result in a DatabaseLabelsResource.
 */
package com.seldevel.ecx.api.application.resource.label;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseLabelInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class DatabaseLabelsResourceAssembler {
	
	@Autowired
	private ApplicationDataProvider applicationDataProvider;
	
	@Autowired
	private DatabaseLabelResourceAssembler databaseLabelResourceAssembler;
	
	@Autowired
	private AppControllerInfos appControllerInfos;

	/**
	 * Lists the labels under instanceId, filtered by the request filters. labelId does not change
	 * the lookup; it only shapes the self link.
	 */
	public DatabaseLabelsResource toResource(String applicationType, BaseQueryOptions queryOptions, String instanceId, String labelId) {

		// Computed once and reused for every element and as the last segment of the self link, so
		// the elements and the collection carry the same catalog-related parameters.
		String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions); 
		
		List<DatabaseLabelInfo> labels = applicationDataProvider.getDatabaseLabels(instanceId, queryOptions.getFilters(), null, false);
		
		List<DatabaseLabelResource> resources = new ArrayList<DatabaseLabelResource>();
		
		for (DatabaseLabelInfo label : labels) {
			resources.add(databaseLabelResourceAssembler.toResource(label, instanceId, applicationType, fromParam));
		}
		
		BaseResourceLinks links = new BaseResourceLinks();
		Link self = null;
		// The self link follows whichever ids are present. Both give
		// .../instance/{instanceId}/label/{labelId}/label, instance alone gives
		// .../instance/{instanceId}/label, and label alone gives .../label/{labelId}/label. With
		// neither id, self stays null.
		if (instanceId != null && labelId != null) {
			self = WebMvcLinkBuilder.linkTo(ApplicationController.class)									
			.slash(appControllerInfos.getEndpoint(applicationType))
			.slash("instance")
			.slash(instanceId)
			.slash("label")	
			.slash(labelId)
			.slash("label")	
			.slash(fromParam)
			.withSelfRel();				
		} else if (instanceId != null) {		
			self = WebMvcLinkBuilder.linkTo(ApplicationController.class)										
			.slash(appControllerInfos.getEndpoint(applicationType))
			.slash("instance")	
			.slash(instanceId)
			.slash("label")	
			.slash(fromParam)
			.withSelfRel();				
		} else if (labelId != null) {
			self = WebMvcLinkBuilder.linkTo(ApplicationController.class)									
			.slash(appControllerInfos.getEndpoint(applicationType))
			.slash("label")	
			.slash(labelId)
			.slash("label")	
			.slash(fromParam)
			.withSelfRel();					
		}			
		links.setSelf(self);

		// Qualify sort properties with the label alias
		if (queryOptions.getSorters() != null) {
			// The Sorter objects of the caller's queryOptions are changed in place, before
			// buildCollectionResource receives them. A property "name" becomes "dbLabel.name", and
			// passing the same options object through twice would yield "dbLabel.dbLabel.name".
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				sortItem.setProperty("dbLabel." + sortItem.getProperty());
			}
		}
		
		CollectionResource<DatabaseLabelResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);

		return new DatabaseLabelsResource(resource);
	}

	/**
	 * Recovery variant. Labels are fetched under labelId when one is given and otherwise under
	 * instanceId, so instanceId "7" with labelId "3" lists the children of label 3. Each element
	 * comes from the per-label toCatalogResource, which also receives labelId.
	 */
	public DatabaseLabelsResource  toCatalogResource(String applicationType, BaseQueryOptions queryOptions, String instanceId, String labelId) {

		String parentPk = (labelId != null) ? labelId : instanceId;

		List<DatabaseLabelInfo> labels = applicationDataProvider.getDatabaseLabels(parentPk, queryOptions.getFilters(), null, false);
		
		List<DatabaseLabelResource> resources = new ArrayList<DatabaseLabelResource>();
		
		for (DatabaseLabelInfo label : labels) {
			resources.add(databaseLabelResourceAssembler.toCatalogResource(label, instanceId, labelId, applicationType));
		}
		
		BaseResourceLinks links = new BaseResourceLinks();
		Link self = null;
		// Uses the same three link shapes as toResource, but the last segment is the fixed
		// "?from=recovery" instead of the request-derived parameters.
		if (instanceId != null && labelId != null) {
			self = WebMvcLinkBuilder.linkTo(ApplicationController.class)									
			.slash(appControllerInfos.getEndpoint(applicationType))
			.slash("instance")
			.slash(instanceId)
			.slash("label")	
			.slash(labelId)
			.slash("label")	
			.slash("?from=recovery")
			.withSelfRel();				
		} else if (instanceId != null) {		
			self = WebMvcLinkBuilder.linkTo(ApplicationController.class)										
			.slash(appControllerInfos.getEndpoint(applicationType))
			.slash("instance")	
			.slash(instanceId)
			.slash("label")	
			.slash("?from=recovery")
			.withSelfRel();				
		} else if (labelId != null) {
			self = WebMvcLinkBuilder.linkTo(ApplicationController.class)									
			.slash(appControllerInfos.getEndpoint(applicationType))
			.slash("label")	
			.slash(labelId)
			.slash("label")	
			.slash("?from=recovery")
			.withSelfRel();					
		}			
		links.setSelf(self);

		// Qualify sort properties with the label alias
		if (queryOptions.getSorters() != null) {
			// The same in-place "dbLabel." prefixing as in toResource.
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				sortItem.setProperty("dbLabel." + sortItem.getProperty());
			}
		}
		
		CollectionResource<DatabaseLabelResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);

		return new DatabaseLabelsResource(resource);
	}
	
	 /**
	  * Splits a combined version id with ApplicationUtil.parseObjVersionSession into the instance
	  * id and the session id, then delegates to the private overload.
	  */
	 public BaseResourceSupport toVersionResource(String versionId, BaseQueryOptions queryOptions) {
	        ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId);
	        String objId = objInfo.objId;
	        String sessionId = objInfo.sessionId;
	        
	        BaseResourceSupport  resource = toVersionResource(objId, sessionId,
	                queryOptions);

	        return resource;
	    }
	 
	 
	  /**
	   * Lists every label of the instance without applying the request filters to the lookup, then
	   * asks the per-label assembler for each label's version resource at sessionId.
	   */
	  private BaseResourceSupport toVersionResource(String instanceId, String sessionId, BaseQueryOptions queryOptions) {
	        List<DatabaseLabelResource> resources = new ArrayList<DatabaseLabelResource>();
	        List<DatabaseLabelInfo> labels = applicationDataProvider.getDatabaseLabels(instanceId, null, null, false);
	        for (DatabaseLabelInfo label : labels) {
	            String labelId = label.getPrimaryKey();
	            // A label whose version resource throws is left out. The collection then holds
	            // only the labels that were built, and it can be shorter than labels.
	            try {
	                DatabaseLabelResource resource = databaseLabelResourceAssembler.toVersionResource(labelId, sessionId,
	                        queryOptions);
	                resources.add(resource);
	            } catch (Exception e) {
	            }
	        }

	        BaseResourceLinks links = new BaseResourceLinks();
	        
	        WebMvcLinkBuilder selfLink;
	        
	        // Both ids go into one dotted path segment, so instanceId "5" and sessionId "9" give
	        // .../version/instance.5.9/label.
	        selfLink = WebMvcLinkBuilder.linkTo(ApplicationController.class).slash("version")
	                .slash("instance." + instanceId + '.' + sessionId).slash("label");

	        Map<String, Object> nonPaginationParams = queryOptions.getNonPaginationParams();
	        // Non-pagination query parameters are copied onto the self link, so sort and filter
	        // settings appear in it while paging parameters are not copied here.
	        Link self = LinkUtility.createParamsLink(selfLink.toUriComponentsBuilder(), "self",
	        		nonPaginationParams);
	        links.setSelf(self);

	        CollectionResource<DatabaseLabelResource> cRes = ResourceUtility.buildCollectionResource(resources, links,
	                queryOptions, ApplicationController.class);
	        return new DatabaseLabelsResource(cRes);

	    }

}
