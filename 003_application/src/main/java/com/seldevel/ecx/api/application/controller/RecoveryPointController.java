/*
 * Serves GET requests for a single recovery point under "recoverypoint", identified by the id in
 * the path. The resource is built entirely by ApplicationRecoveryPointResourceAssembler and
 * returned with status 200.
 */
package com.seldevel.ecx.api.application.controller;

import com.seldevel.ecx.api.application.query.ApplicationResourceQuery;
import com.seldevel.ecx.api.application.resource.recoverypoint.ApplicationRecoveryPointResource;
import com.seldevel.ecx.api.application.resource.recoverypoint.ApplicationRecoveryPointResourceAssembler;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResourceAssembler;
import com.seldevel.ecx.api.application.versioncopy.VersionCopysResourceAssembler;
import com.mangofactory.swagger.annotations.ApiIgnore;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * The RecoveryPointController defines the HTTP endpoint path for the recovery point resources.
 */
@ApiIgnore
@Controller
@RequestMapping("recoverypoint")
public class RecoveryPointController {

    @Autowired
    ApplicationResourceQuery applicationResourceQuery;
    
    @Autowired
    VersionCopyResourceAssembler versionCopyResourceAssembler;
    
    @Autowired
    VersionCopysResourceAssembler versionCopysResourceAssembler;
    
    /**
     * The only collaborator the request handler uses.
     */
    @Autowired
    private ApplicationRecoveryPointResourceAssembler applicationRecoveryPointResourceAssembler;
    
    /**
     * Returns a resource representing a Recovery Point.
     * 
     * @param rpId recovery point id.
     * @return The Recovery Point resource
     **/
    @RequestMapping(method = RequestMethod.GET, value = "{rpId}", produces = "application/json;charset=UTF-8")
    public HttpEntity<ApplicationRecoveryPointResource> getRecoveryPoint(@PathVariable String rpId) {
        
        // Any exception from the assembler propagates out of the handler, so its status comes from
        // whatever exception handler matches it.
        ApplicationRecoveryPointResource resource = applicationRecoveryPointResourceAssembler.toResource(rpId);
        return new ResponseEntity<ApplicationRecoveryPointResource>(resource, HttpStatus.OK);
    }
    
}
