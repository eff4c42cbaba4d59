/*
 * Serves catalog-side disk queries under "disk" when a "from" request parameter is present. The
 * list and single-disk handlers ask ApplicationUtil.isFromRecovery whether the request concerns
 * recovery; if so they build the resource from the catalog assemblers, and otherwise they hand the
 * same arguments to DiskController's matching handler. The version list and latest-version paths
 * exist only here and always use the catalog assembler.
 */
package com.seldevel.ecx.api.application.controller;

import com.seldevel.ecx.api.application.query.ApplicationResourceQuery;
import com.seldevel.ecx.api.application.resource.ApplicationVersionsResource;
import com.seldevel.ecx.api.application.resource.disk.ApplicationDiskResource;
import com.seldevel.ecx.api.application.resource.disk.ApplicationDiskResourceAssembler;
import com.seldevel.ecx.api.application.resource.disk.ApplicationDisksResource;
import com.seldevel.ecx.api.application.resource.disk.ApplicationDisksResourceAssembler;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResourceAssembler;
import com.seldevel.ecx.api.application.versioncopy.VersionCopysResourceAssembler;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The DiskCatalogController defines the HTTP endpoint path for the catalog disk resources.
 */
@ApiIgnore
@Controller
@RequestMapping("disk")
public class DiskCatalogController {
    
    @Autowired
    private ApplicationDisksResourceAssembler applicationDisksResourceAssembler;
    
    @Autowired
    private ApplicationDiskResourceAssembler applicationDiskResourceAssembler;
    
    @Autowired
    ApplicationResourceQuery applicationResourceQuery; 

    @Autowired
    VersionCopyResourceAssembler versionCopyResourceAssembler;
    
    @Autowired
    VersionCopysResourceAssembler versionCopysResourceAssembler;
    
    /**
     * Handles every request that is not from recovery, by a direct Java call rather than a new
     * HTTP dispatch.
     */
    @Autowired
    private DiskController diskController;
    
    /**
     * The params = "from" condition makes this mapping match only when "from" is present; requests
     * without it go to DiskController's own mapping for the same path. The unnamed map collects
     * every query parameter, including filter, sort and embed.
     */
    @RequestMapping(method = RequestMethod.GET, value = "", params = "from", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDisksResource> getDisks(@RequestParam(value = "filter", required = false) Filters filters,
                                                                                  @RequestParam(value = "sort", required = false) Sorters sorters,
                                                                                  @RequestParam(value = "embed", required = false) Embed embed,
                                                                                  @RequestParam(required = false) Map<String,Object> requestParams) {
        if(ApplicationUtil.isFromRecovery(requestParams)) {
            BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
            // Recovery requests get the version form of the list, built from the same query
            // options DiskController would have used.
            ApplicationDisksResource resource = applicationDisksResourceAssembler.toVersionResource(queryOptions);
            return new ResponseEntity<ApplicationDisksResource>(resource, HttpStatus.OK);
        }

        // Passes the parsed filters, sorters and embed unchanged, so the response matches a direct
        // call to DiskController.
        return diskController.getDisks(filters, sorters, embed, requestParams);
    }

    @RequestMapping(method = RequestMethod.GET, value = "{diskId}" , params = "from", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDiskResource> getDisk(@PathVariable String diskId,
                                                       @RequestParam(required = false) Map<String,Object> requestParams) {        
        if(ApplicationUtil.isFromRecovery(requestParams)) {
            // Recovery lookups use only the disk id; the other request parameters are ignored.
            ApplicationDiskResource resource = applicationDiskResourceAssembler.toCatalogResource(diskId);
            return new ResponseEntity<ApplicationDiskResource>(resource, HttpStatus.OK);
        }
        
        // DiskController derives its own "from" value from the parameters, so the full map is
        // handed on.
        return diskController.getDisk(diskId, requestParams);
    }

    /**
     * No "from" condition here, so this path answers every request for a disk's versions.
     */
    @RequestMapping(method = RequestMethod.GET, value = "{diskId}/version", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationVersionsResource> getDiskVersions(@PathVariable String diskId,
            @RequestParam(value = "filter", required = false) Filters filters,
            @RequestParam(value = "sort", required = false) Sorters sorters,
            @RequestParam(value = "embed", required = false) Embed embed, 
            @RequestParam(required = false) Map<String,Object> requestParams) {

        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
         
        // The disk id and the combined query options go to the assembler, which builds the version
        // list.
        ApplicationVersionsResource resource = applicationDiskResourceAssembler.toVersionsResource(diskId, queryOptions);
        return new ResponseEntity<ApplicationVersionsResource>(resource, HttpStatus.OK);
    }

    /**
     * Returns the latest resource representing a master disk.
     * 
     * @param diskId The disk id.
     * @return The latest version.
     **/
    @RequestMapping(method = RequestMethod.GET, value = "{diskId}/version/latest", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDiskResource> getDiskLatestVersion(@PathVariable String diskId,
            @RequestParam(value = "filter", required = false) Filters filters) {

        // Only filters are accepted for the latest version; sort and embed parameters are not
        // read.
        ApplicationDiskResource resource = 
                        applicationDiskResourceAssembler.toLatestVersionResource(diskId, filters);
        return new ResponseEntity<ApplicationDiskResource>(resource, HttpStatus.OK);
    }

}
