package com.seldevel.ecx.api.hypervisor.controller;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorContentsResource;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorContentsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacentersResource;
import com.seldevel.ecx.api.hypervisor.resource.datacenter.HypervisorDatacentersResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoriesResource;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoriesResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoryResource;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagCategoryResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagResource;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagsResource;
import com.seldevel.ecx.api.hypervisor.resource.tag.HypervisorTagsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmsResource;
import com.seldevel.ecx.api.hypervisor.resource.vm.HypervisorVmsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalogImpl;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagCategoryDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

// Request handlers that expose hypervisor tag categories, tags, and the virtual machines,
// datacenters, folders and contents attached to them.
@ApiIgnore
@Controller
@RequestMapping(produces = { "application/json;charset=UTF-8" })
public class HypervisorCatalogController {

	@Autowired
	private HypervisorProviderCatalog hypervisorProviderCatalog;
	
	@Autowired
	private HypervisorVmsResourceAssembler hypervisorVmsResourceAssembler;
	
	@Autowired
	private HypervisorDatacentersResourceAssembler hypervisorDatacentersResourceAssembler;
	
	@Autowired
	private HypervisorContentsResourceAssembler hypervisorContentsResourceAssembler;
	
	@Autowired
	private HypervisorTagCategoriesResourceAssembler hypervisorTagCategoriesResourceAssembler;
	
	@Autowired
	private HypervisorTagCategoryResourceAssembler hypervisorTagCategoryResourceAssembler;

	@Autowired
	private HypervisorTagsResourceAssembler hypervisorTagsResourceAssembler;
	
	@Autowired
	private HypervisorTagResourceAssembler hypervisorTagResourceAssembler;
	

	// params = {"from"} means this handler only matches when a "from" query parameter is present.
	// Requests without it are not routed here. The same holds for every mapping in this class.
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tagcategory", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagCategoriesResource> getTagCategories(
			@PathVariable String hypervisorId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		// The hypervisor id is checked before any catalog lookup or options parsing uses it. Every
		// handler here starts the same way.
		checkHypervisorId(hypervisorId);
		// An unnamed Map parameter receives every query parameter of the request, including
		// "filter", "sort", "embed" and "from". The query options are therefore built from the
		// full raw parameter set alongside the parsed values.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// Only the parsed filters reach the catalog. Sorting and embedding travel in the query
		// options to the assembler.
		Collection<HypervisorTagCategoryDTO> tagCategories = hypervisorProviderCatalog.getTagCategories(hypervisorId, filters, HypervisorHelper.isFromHLO(requestParams));
				
		HypervisorTagCategoriesResource resource = hypervisorTagCategoriesResourceAssembler.toResource(hypervisorId, tagCategories, queryOptions);
		return new ResponseEntity<HypervisorTagCategoriesResource>(resource, HttpStatus.OK);
	}

	
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tagcategory/{tagCategoryId}", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagCategoryResource> getTagCategory(
			@PathVariable String hypervisorId,
			@PathVariable String tagCategoryId,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		
		// The "from" parameter feeds both the catalog flag here and the value passed to the
		// assembler below.
		HypervisorTagCategoryDTO tagcategory = hypervisorProviderCatalog.getTagCategory(hypervisorId, tagCategoryId, HypervisorHelper.isFromHLO(requestParams));
				
		HypervisorTagCategoryResource resource = hypervisorTagCategoryResourceAssembler.toResource(hypervisorId, tagcategory, HypervisorHelper.getFromParam(requestParams), false);
		return new ResponseEntity<HypervisorTagCategoryResource>(resource, HttpStatus.OK);
	}
	

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tagcategory/{tagCategoryId}/options", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<AssociatedOptionsResource> getTagCategoryOptions(
			HttpServletRequest request,
			@PathVariable String hypervisorId,
			@PathVariable String tagCategoryId,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		
		// The options response is built from the same category lookup as the plain GET. It differs
		// only in the path segments and the request passed along.
		HypervisorTagCategoryDTO tagcategory = hypervisorProviderCatalog.getTagCategory(hypervisorId, tagCategoryId, HypervisorHelper.isFromHLO(requestParams));
		
		// These segments name the object whose options are requested. For hypervisor "h1" and
		// category "c7" the list is ["h1", "tagcategory", "c7"].
		List<String> pathObjects = Arrays.asList(hypervisorId, "tagcategory", tagCategoryId);
		
		AssociatedOptionsResource resource = getAssociatedOptions(tagcategory, pathObjects, request, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<AssociatedOptionsResource>(
				resource,
				HttpStatus.OK);
	}

	
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tagcategory/{tagCategoryId}/tagcontent", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorContentsResource> getTagCategoryTagContents(
			@PathVariable String hypervisorId,
			@PathVariable String tagCategoryId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// Unlike the plain tag listings, the whole query options object goes to the catalog, not
		// just the filters.
		HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getTagContentsByTagCategory(hypervisorId, tagCategoryId, queryOptions, HypervisorHelper.isFromHLO(requestParams));
		List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		// The size handed to the assembler is the one reported with the catalog result, not
		// recomputed from the list above.
		int size = hypervisorContents.getSize();
		
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "tagcategory", tagCategoryId, "tagcontent", contents, queryOptions, size);
		return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
	}
	


	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tagcategory/{tagCategoryId}/tag", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagsResource> getTagsByCaterogy(
			@PathVariable String hypervisorId,
			@PathVariable String tagCategoryId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		Collection<HypervisorTagDTO> tags = hypervisorProviderCatalog.getTags(hypervisorId, tagCategoryId, filters, HypervisorHelper.isFromHLO(requestParams));
				
		// The parent type and id passed here match the path segments of this route, so the built
		// resource reflects the category it was reached through.
		HypervisorTagsResource resource = hypervisorTagsResourceAssembler.toResource(hypervisorId, "tagcategory", tagCategoryId, tags, queryOptions);
		return new ResponseEntity<HypervisorTagsResource>(resource, HttpStatus.OK);
	}

	
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag/{tagId}", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagResource> getTag(
			@PathVariable String hypervisorId,
			@PathVariable String tagId,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		
		HypervisorTagDTO tagcategory = hypervisorProviderCatalog.getTag(hypervisorId, tagId, HypervisorHelper.isFromHLO(requestParams));
				
		// Parent type and id are null because this route addresses the tag directly under the
		// hypervisor, with no category segment. The category-scoped listing passes "tagcategory"
		// and its id in those positions.
		HypervisorTagResource resource = hypervisorTagResourceAssembler.toResource(hypervisorId, null, null, tagcategory, HypervisorHelper.getFromParam(requestParams), false);
		return new ResponseEntity<HypervisorTagResource>(resource, HttpStatus.OK);
	}
	
	
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag/{tagId}/options", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<AssociatedOptionsResource> getTagOptions(
			HttpServletRequest request,
			@PathVariable String hypervisorId,
			@PathVariable String tagId,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		
		// Same catalog lookup as getTag, so the options reflect the tag that a plain GET would
		// return.
		HypervisorTagDTO tag = hypervisorProviderCatalog.getTag(hypervisorId, tagId, HypervisorHelper.isFromHLO(requestParams));
		
		// Same layout as the category options, with "tag" as the middle segment. For hypervisor
		// "h1" and tag "t3" the list is ["h1", "tag", "t3"].
		List<String> pathObjects = Arrays.asList(hypervisorId, "tag", tagId);
		
		AssociatedOptionsResource resource = getAssociatedOptions(tag, pathObjects, request, HypervisorHelper.getFromParam(requestParams));
		return new ResponseEntity<AssociatedOptionsResource>(
				resource,
				HttpStatus.OK);
	}


	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag/{tagId}/tagcontent", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorContentsResource> getTagBasedTagContents(
			@PathVariable String hypervisorId,
			@PathVariable String tagId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// This lookup receives only the hypervisor id, the tag id and the query options. The
		// "from" parameter is not passed to the catalog on this route.
		HypervisorProviderCatalogImpl.HypervisorContents hypervisorContents = hypervisorProviderCatalog.getTagContentsByTag(hypervisorId, tagId, queryOptions);
		List<HypervisorObjectDTO> contents = hypervisorContents.getObjects();
		// As with the category contents, the count comes from the catalog result rather than from
		// contents.size().
		int size = hypervisorContents.getSize();
		
		HypervisorContentsResource resource = hypervisorContentsResourceAssembler.toResource(hypervisorId, "tag", tagId, "tagcontent", contents, queryOptions, size);
		return new ResponseEntity<HypervisorContentsResource>(resource, HttpStatus.OK);
	}
	


	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagsResource> getTags(
			@PathVariable String hypervisorId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// The category id is null because this route is not scoped to a tag category.
		Collection<HypervisorTagDTO> tagCategories = hypervisorProviderCatalog.getTags(hypervisorId, null, filters, HypervisorHelper.isFromHLO(requestParams));
				
		HypervisorTagsResource resource = hypervisorTagsResourceAssembler.toResource(hypervisorId, tagCategories, queryOptions);
		return new ResponseEntity<HypervisorTagsResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/vm/{vmId}/tag", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagsResource> getVmAttachedTags(
			@PathVariable String hypervisorId,
			@PathVariable String vmId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		Collection<HypervisorTagDTO> tags = hypervisorProviderCatalog.getObjectAttachedTags(hypervisorId, "vm", vmId, filters, HypervisorHelper.isFromHLO(requestParams));
				
		// "vm" is the object type given to the catalog above, and the same pair is passed to the
		// assembler as the parent of the tag list.
		HypervisorTagsResource resource = hypervisorTagsResourceAssembler.toResource(hypervisorId, "vm", vmId, tags, queryOptions);
		return new ResponseEntity<HypervisorTagsResource>(resource, HttpStatus.OK);
	}

	
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag/{tagId}/vm", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorVmsResource> getVmsByAttachedTag(
			@PathVariable String hypervisorId,
			@PathVariable String tagId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// The literal comparison below keeps an absent filter harmless: a null value simply fails
		// the "true" check.
		String unprotected = HypervisorHelper.getFilterValue(filters, "unprotected");
		String state = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "state");
		// An "unprotected" filter set to "true" overrides any "state" filter, so the assembler
		// gets "unprotected" even when the request also asked for a specific state. Any other
		// value, or no such filter, leaves the state from the query options unchanged.
		if ("true".equals(unprotected)) {
			state = "unprotected";
		}
		filters = HypervisorHelper.removeFilter(filters, "unprotected");
		
		// The element type of the returned list follows the assignment, not the "vm" type string,
		// so the string and the declared DTO type must be kept in step by hand. A mismatch is not
		// caught at compile time.
		List<HypervisorVirtualMachineDTO> vms = hypervisorProviderCatalog.getObjectsByAttachedTag(hypervisorId, "vm", tagId, HypervisorHelper.isFromHLO(requestParams));
				
		// The state worked out above is passed in directly, so the assembler sees the unprotected
		// override rather than the raw state filter.
		HypervisorVmsResource resource = hypervisorVmsResourceAssembler.toResource(hypervisorId, "tag", tagId, vms, queryOptions, state, 0);
		return new ResponseEntity<HypervisorVmsResource>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/datacenter/{dcId}/tag", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagsResource> getDatacenterAttachedTags(
			@PathVariable String hypervisorId,
			@PathVariable String dcId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// The object type string must match the one the assembler receives below, so the lookup
		// and the built resource describe the same parent.
		Collection<HypervisorTagDTO> tags = hypervisorProviderCatalog.getObjectAttachedTags(hypervisorId, "datacenter", dcId, filters, HypervisorHelper.isFromHLO(requestParams));
				
		HypervisorTagsResource resource = hypervisorTagsResourceAssembler.toResource(hypervisorId, "datacenter", dcId, tags, queryOptions);
		return new ResponseEntity<HypervisorTagsResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/tag/{tagId}/datacenter", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorDatacentersResource> getDatacentersByAttachedTag(
			@PathVariable String hypervisorId,
			@PathVariable String tagId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		String unprotected = HypervisorHelper.getFilterValue(filters, "unprotected");
		filters = HypervisorHelper.removeFilter(filters, "unprotected");
		
		// As with the VM listing, the "datacenter" type string and the declared DTO element type
		// must agree.
		List<HypervisorVirtualDatacenterDTO> dcs = hypervisorProviderCatalog.getObjectsByAttachedTag(hypervisorId, "datacenter", tagId, HypervisorHelper.isFromHLO(requestParams));
				
		// "true".equals(...) turns a missing or non-"true" unprotected filter into false rather
		// than failing on null.
		HypervisorDatacentersResource resource = hypervisorDatacentersResourceAssembler.toResource(hypervisorId, "tag", tagId, dcs, queryOptions, "true".equals(unprotected));
		return new ResponseEntity<HypervisorDatacentersResource>(resource, HttpStatus.OK);
	}
	
	
	@RequestMapping(method = RequestMethod.GET, value = "/{hypervisorId}/folder/{folderId}/tag", params = {
			"from" }, produces = { "application/json;charset=UTF-8" })
	public HttpEntity<HypervisorTagsResource> getFolderAttachedTags(
			@PathVariable String hypervisorId,
			@PathVariable String folderId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
			) {
		checkHypervisorId(hypervisorId);
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// Folder tags go through the same object-attached lookup as VMs and datacenters; only the
		// type string differs.
		Collection<HypervisorTagDTO> tags = hypervisorProviderCatalog.getObjectAttachedTags(hypervisorId, "folder", folderId, filters, HypervisorHelper.isFromHLO(requestParams));
				
		HypervisorTagsResource resource = hypervisorTagsResourceAssembler.toResource(hypervisorId, "folder", folderId, tags, queryOptions);
		return new ResponseEntity<HypervisorTagsResource>(resource, HttpStatus.OK);
	}
}
