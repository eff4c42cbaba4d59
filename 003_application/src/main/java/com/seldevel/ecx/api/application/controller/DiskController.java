package com.seldevel.ecx.api.application.controller;

import com.seldevel.ecx.api.application.resource.disk.ApplicationDiskResource;
import com.seldevel.ecx.api.application.resource.disk.ApplicationDiskResourceAssembler;
import com.seldevel.ecx.api.application.resource.disk.ApplicationDisksResource;
import com.seldevel.ecx.api.application.resource.disk.ApplicationDisksResourceAssembler;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The DiskController defines the HTTP endpoint path for the master disk resources.
 * 
 * Its only functionality is to return the disk master object information.
 */
@Controller
@Api(value="API_DOCUMENTATION_OPERATIONS_APPLICATION_DISK_TITLE")
@RequestMapping("disk")
public class DiskController {

    /**
     * Document Data Structure
     */
    public static final class Documentation {
        public static final String TITLE = "API_DOCUMENTATION_OPERATIONS_APPLICATION_DISK_TITLE";
        
        private static final class Operations {
            /**
             * These keys appear as documentation values in the <$key:...$> form.
             */
            public static final String FIND_ALL = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_DISK_FIND_ALL$>";
            public static final String FIND_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_DISK_FIND_BY_ID$>";
        }
    }
    
    @Autowired
    private ApplicationDisksResourceAssembler applicationDisksResourceAssembler;
    
    @Autowired
    private ApplicationDiskResourceAssembler applicationDiskResourceAssembler;
    
    /**
     * Initializes the Disk Controller; nothing to set up.
     */
    @PostConstruct
    public void initialize (){
    }
    
    /**
     * Returns a list of master disks
     * 
     * @param filters Filters restrict output to the matching resource possibilities. 
     *                Filters can be used on record or general properties of a resource.
     * @return A list of master disks
     **/
    @ApiOperation(value=Documentation.Operations.FIND_ALL)
    @RequestMapping(method = RequestMethod.GET, value = "", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDisksResource> getDisks(@RequestParam(value = "filter", required = false) Filters filters,
                                                         @RequestParam(value = "sort", required = false) Sorters sorters,
                                                         @RequestParam(value = "embed", required = false) Embed embed,
                                                         @RequestParam(required = false) Map<String,Object> requestParams) {
        
        // Handles requests without "from". DiskCatalogController also calls this for "from"
        // requests that are not from recovery.
        return getDisksFromHlo(filters, sorters, embed, requestParams);

    }

    /**
     * Package-private helpers. A GET that reaches them always returns 200.
     */
    HttpEntity<ApplicationDisksResource> getDisksFromHlo(
            Filters filters,
            Sorters sorters,
            Embed embed,
            Map<String, Object> requestParams) {
        BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
       
        ApplicationDisksResource resource = applicationDisksResourceAssembler.toResource(queryOptions);
        return new ResponseEntity<ApplicationDisksResource>(resource, HttpStatus.OK);
    }

    
    /**
     * Returns a resource representing a master disk.
     * 
     * @param diskId The disk id.
     * @return masterDisk
     **/
    @ApiOperation(value=Documentation.Operations.FIND_BY_ID)
    @RequestMapping(method = RequestMethod.GET, value = "{diskId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationDiskResource> getDisk(@PathVariable String diskId, 
                                                      @RequestParam(required = false) Map<String,Object> requestParams) {
        
        return getDiskFromHlo(diskId, requestParams);
    }

    HttpEntity<ApplicationDiskResource> getDiskFromHlo(String diskId,
            Map<String, Object> requestParams) {
        
        // Only the catalog-related request parameters reach the assembler, passed as one string.
        String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);
        
        ApplicationDiskResource resource = applicationDiskResourceAssembler.toResource(diskId, fromParam);
        return new ResponseEntity<ApplicationDiskResource>(resource, HttpStatus.OK);
    }

    // For CORS
    @ApiIgnore
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS, produces = "application/json;charset=UTF-8")
    public HttpEntity handleOptionsRequest() {
        // The allowed methods are listed under the header name "Allow". Location is exposed so
        // cross-origin clients can read it.
        HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, OPTIONS");
        headers.add("Access-Control-Expose-Headers", "Location");
        return new ResponseEntity(headers, HttpStatus.OK);
    }
    
}
