/*
 * Serves the REST API for registered snapshot server nodes. It handles listing, reading, updating,
 * deleting, registering and refreshing nodes, and reading a node's backups, the VMs in a backup,
 * its device classes and a JSON schema. Handlers that target one node follow the same order: fetch
 * the node from ControllerProvider, assert a permission through Authorize, do the work, build a
 * resource with an assembler, write an audit entry tagged with the session id, and return the
 * entity. Registration adds an undo step: if granting ownership fails, the new node is
 * unregistered again.
 */
package com.seldevel.ecx.api.ibmfcm.controller;

import com.seldevel.ecx.api.ibmfcm.domain.ControllerProvider;
import com.seldevel.ecx.api.ibmfcm.domain.FcmBackup;
import com.seldevel.ecx.api.ibmfcm.domain.FcmNode;
import com.seldevel.ecx.api.ibmfcm.domain.FcmVM;
import com.seldevel.ecx.api.ibmfcm.exception.XSBInvalidSiteException;
import com.seldevel.ecx.api.ibmfcm.rbac.Authorize;
import com.seldevel.ecx.api.ibmfcm.rbac.Permission;
import com.seldevel.ecx.api.ibmfcm.resource.FcmBackupAssembler;
import com.seldevel.ecx.api.ibmfcm.resource.FcmBackupResource;
import com.seldevel.ecx.api.ibmfcm.resource.FcmBackupsAssembler;
import com.seldevel.ecx.api.ibmfcm.resource.FcmBackupsResource;
import com.seldevel.ecx.api.ibmfcm.resource.FcmDeviceClassesAssembler;
import com.seldevel.ecx.api.ibmfcm.resource.FcmDeviceClassesResource;
import com.seldevel.ecx.api.ibmfcm.resource.FcmNodeAssembler;
import com.seldevel.ecx.api.ibmfcm.resource.FcmNodeResource;
import com.seldevel.ecx.api.ibmfcm.resource.FcmNodesAssembler;
import com.seldevel.ecx.api.ibmfcm.resource.FcmNodesResource;
import com.seldevel.ecx.api.ibmfcm.resource.FcmSchemaAssembler;
import com.seldevel.ecx.api.ibmfcm.resource.FcmSchemaResource;
import com.seldevel.ecx.api.ibmfcm.resource.FcmVMsAssembler;
import com.seldevel.ecx.api.ibmfcm.resource.FcmVMsResource;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmDeviceClass;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.syncsort.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.context.EnumMessageSource;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class FcmController {
    // ---------------------------------------------------
    // Member Variables
    // --------------------------------------------------
	private static final Logger logger = LoggerFactory.getLogger(FcmController.class);
	
    @Autowired
    private ControllerProvider controllerProvider;

    @Autowired
    private FcmNodesAssembler nodesAssembler;

    @Autowired
    private FcmNodeAssembler nodeAssembler;

    @Autowired
    private FcmSchemaAssembler schemaAssembler;

    @Autowired
    private FcmBackupsAssembler backupsAssembler;
    
    @Autowired
    private FcmBackupAssembler backupAssembler;

    @Autowired
    private FcmVMsAssembler vmsAssembler;

    @Autowired
    private FcmDeviceClassesAssembler deviceClassesAssembler;
    
	@Autowired
	private Authorize authorize;

    @Autowired
    private EnumMessageSource logMessages;

    @Autowired
    private HttpAuditLogger httpAuditLogger;
    
    @Autowired
	private SecurityHelper securityHelper;
    
    /**
     * Source of the message templates that MessageFormat fills for audit entries. It is built once
     * in the constructor and only read afterwards.
     */
    private OperationMessages om;
    
    // ----------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------
    public FcmController() {
    	om = new OperationMessages();
    }
    
    // ----------------------------------------------------------------
    // List all FcmNode Resources
    // ----------------------------------------------------------------
    @RequestMapping(method = RequestMethod.GET, value = "/")
    public HttpEntity<FcmNodesResource> listAll(
    			@RequestParam(required = false) Map<String, String> requestParams,
                @RequestParam(required=false, defaultValue="0") Integer pageStartIndex,
                @RequestParam(required=false, defaultValue="-1") Integer pageSize,
                @RequestParam(required=false, defaultValue="[]") String filter,
                @RequestParam(required=false, defaultValue="[]") String sort )
    {
    	List<FcmNode> nodeList;
    	// If no filter is provided, return all
		if(filter.equals("[]")) {
			// The default filter "[]" takes the unfiltered listAll path. The response holds
			// whatever authorize.byNodes returns for READ, not the raw provider list.
			nodeList = authorize.byNodes(controllerProvider.listAll(), Permission.READ);
		} else {
			// The criteria path passes filter and sort with a fixed start of 0 and size of -1.
			nodeList = authorize.byNodes(controllerProvider.listByCriteria(filter, sort, 0, -1), 
					Permission.READ);
		}
		
		FcmNodesResource resource = nodesAssembler.toResource(nodeList);
		// The audit entry is written only after the resource is assembled, so a failure in the
		// provider or assembler leaves no entry.
		httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_ALL, "IBM Spectrum Protect Snapshot servers"), 
				securityHelper.getSessionId());
	
		return new ResponseEntity<FcmNodesResource>(resource, HttpStatus.OK);
    }

    // ----------------------------------------------------------------
    // Read a single FcmNode Resource
    // ----------------------------------------------------------------
    @RequestMapping(method = RequestMethod.GET, value = "/{fcmId}")
    public HttpEntity<FcmNodeResource> read( @PathVariable Long fcmId )
    {
        FcmNode node = controllerProvider.getNode(fcmId);
        // The READ check runs before the node reaches the assembler, so the resource is built only
        // after the assertion returns.
        authorize.assertNode(node, Permission.READ);
        FcmNodeResource resource = nodeAssembler.toResource(node);
        httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "IBM Spectrum Protect Snapshot server", resource.getName()), 
				securityHelper.getSessionId());
       
        return new ResponseEntity<FcmNodeResource>( resource, HttpStatus.OK );
    }
 
    // ----------------------------------------------------------------
    // Read the backups for a FCM
    // ----------------------------------------------------------------
    @RequestMapping( method = RequestMethod.GET, value = "/{fcmId}/backup" )
    public HttpEntity<FcmBackupsResource> getBackups( @PathVariable Long fcmId )
    {
        FcmNode node = controllerProvider.getNode(fcmId);
        authorize.assertNode(node, Permission.READ);
        // Backups are loaded only once the READ check on the owning node has passed.
        List<FcmBackup> backups = controllerProvider.getAllBackups(fcmId);
        FcmBackupsResource resource = backupsAssembler.toResource(node, backups);
        httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "backups for IBM Spectrum Accelerate server", 
        		node.getName()), securityHelper.getSessionId());

        return new ResponseEntity<FcmBackupsResource>( resource, HttpStatus.OK );
    }

    // ----------------------------------------------------------------
    // Read the detailed information about a backup instance
    // ----------------------------------------------------------------
    @RequestMapping( method = RequestMethod.GET, value = "/{fcmId}/backup/{backupId}" )
    public HttpEntity<FcmBackupResource> getBackup(
    		@PathVariable Long fcmId,
            @PathVariable String backupId,
            @RequestParam( required = false ) String embed )
    {
        FcmNode node = controllerProvider.getNode(fcmId);
        authorize.assertNode(node, Permission.READ);
        FcmBackup backup = controllerProvider.getBackup(fcmId, backupId);
        // Any value of embed turns VM embedding on, including an empty one such as "?embed="; only
        // leaving the parameter out keeps it false.
        boolean embedVms = (embed != null);
        FcmBackupResource resource = backupAssembler.toResource(backup, embedVms);
        // The audit entry is written only when the backup has a name; the response is returned
        // either way.
        if(backup.getBackup().getName() != null){
        	httpAuditLogger.logAuditMessage("GET", "Retrievd backup " + resource.getName() + 
        			" for IBM Spectrum Accelerate server " + node.getName(), 
					securityHelper.getSessionId());
        }
        		
        return new ResponseEntity<FcmBackupResource>( resource, HttpStatus.OK );
    }

    // ----------------------------------------------------------------
    // Read the Virtual Machines (VMs) protected by a backup.
    // ----------------------------------------------------------------
    @RequestMapping( method = RequestMethod.GET, value = "/{fcmId}/backup/{backupId}/vm" )
    public HttpEntity<FcmVMsResource> getBackupVMs(
    		@PathVariable Long fcmId,
            @PathVariable String backupId)
    {
        FcmNode node = controllerProvider.getNode(fcmId);
        authorize.assertNode(node, Permission.READ);
        // The VM list and the backup are fetched in separate calls. The backup is used only for
        // the name in the audit message.
        List<FcmVM> vmList = controllerProvider.getBackupVMs(fcmId, backupId);
        FcmVMsResource resource = vmsAssembler.toResource(node, backupId, vmList);
        FcmBackup backup = controllerProvider.getBackup(fcmId, backupId);
        // When getBackup() returns null, the audit entry is skipped but the VM resource is still
        // returned.
        if(backup.getBackup() != null)
        	httpAuditLogger.logAuditMessage("GET", "Retrievd VMs for backup " + backup.getBackup().getName() + 
        			" for IBM Spectrum Accelerate server " + node.getName(), 
					securityHelper.getSessionId());

        return new ResponseEntity<FcmVMsResource>( resource, HttpStatus.OK );
    }

    // ----------------------------------------------------------------
    // Read the device classes of a FCM
    // ----------------------------------------------------------------
    @RequestMapping( method = RequestMethod.GET, value = "/{fcmId}/deviceclass" )
    public HttpEntity<FcmDeviceClassesResource> getDeviceClasses( @PathVariable Long fcmId )
    {
        FcmNode node = controllerProvider.getNode(fcmId);
        authorize.assertNode(node, Permission.READ);
        List<IbmFcmDeviceClass> deviceClasses = controllerProvider.listDeviceClasses(fcmId);
        // The assembler receives fcmId together with the device classes rather than the node
        // object.
        FcmDeviceClassesResource resource = deviceClassesAssembler.toResource(deviceClasses, fcmId);
        httpAuditLogger.logAuditMessage("GET", MessageFormat.format(om.RETRIEVED_RESOURCE, "Device classes for IBM Spectrum Accelerate server", 
        		node.getName()), 
				securityHelper.getSessionId());
        return new ResponseEntity<FcmDeviceClassesResource>( resource, HttpStatus.OK );
    }

    // ----------------------------------------------------------------
    // Unregister a Fcm Node
    // ----------------------------------------------------------------
    @RequestMapping(method = RequestMethod.DELETE, value = "/{fcmId}")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void delete( @PathVariable Long fcmId )
    {
        FcmNode node = controllerProvider.getNode(fcmId);
        // Deleting needs the DELETE permission on the node itself, which is stronger than the READ
        // used by the GET handlers.
        authorize.assertNode(node, Permission.DELETE);
        // The audit entry is written before unregisterNode runs, so it is logged even if the
        // unregister call then throws.
        httpAuditLogger.logAuditMessage("DELETE", MessageFormat.format(om.DELETED_RESOURCE, "IBM Spectrum Accelerate server", node.getName()), 
				securityHelper.getSessionId());
        controllerProvider.unregisterNode(node.getId());      
    }
  
    // ----------------------------------------------------------------
    // Update a FCMNode
    // ----------------------------------------------------------------
    @RequestMapping(method= RequestMethod.PUT, value="/{fcmId}")
    public HttpEntity<FcmNodeResource> update( @PathVariable Long fcmId,
                                                   @RequestBody RegisterNode registerNode,
                                                   @RequestParam( required = false ) Boolean upgradeIdentity,
                                                   @RequestParam( required = false, defaultValue = "true" ) Boolean refresh )
    {
        FcmNode node = controllerProvider.getNode(fcmId);
        authorize.assertNode(node, Permission.UPDATE);
        // Asking for an identity upgrade forces refresh to false, whatever was passed. Example:
        // "?upgradeIdentity=true&refresh=true" reaches updateNode with false. Otherwise refresh
        // defaults to true.
        if( upgradeIdentity != null && upgradeIdentity )
        {
            refresh = false;
        }

        controllerProvider.updateNode(registerNode, node, refresh);
        // The node is re-read after the update so the response and audit name reflect the stored
        // state, not the object fetched before the change.
        node = controllerProvider.getNode(fcmId);
        FcmNodeResource resource = nodeAssembler.toResource(node);
        httpAuditLogger.logAuditMessage("PUT", MessageFormat.format(om.UPDATED_RESOURCE, "IBM Spectrum Accelerate server", node.getName()), 
				securityHelper.getSessionId());
      
        return new ResponseEntity<FcmNodeResource>( resource, HttpStatus.OK );
    }

    // ----------------------------------------------------------------
    // Handle POST actions
    // ----------------------------------------------------------------
    @RequestMapping( method = RequestMethod.POST, value = "/{fcmId}" )
    public HttpEntity<FcmNodeResource> action( @PathVariable Long fcmId, @RequestParam( required = true ) String action )
    {
        // Only the exact, case-sensitive value "refresh" is recognised. Anything else, such as
        // "Refresh", returns 400 with no body and no audit entry.
        if( action.equals( "refresh" ) )
        {
            FcmNode node = actionRefresh( fcmId );
            httpAuditLogger.logAuditMessage("POST", "Refreshed IBM Spectrum Accelerate server" + node.getName(), 
    				securityHelper.getSessionId());
            return new ResponseEntity<FcmNodeResource>(nodeAssembler.toResource(node), HttpStatus.OK);
        }
        else
        {
            logger.error( "Unknown action on POST" );
            return new ResponseEntity<FcmNodeResource>( HttpStatus.BAD_REQUEST );
        }
    }

    // ----------------------------------------------------------------
    // Handle the Refresh action
    // ----------------------------------------------------------------
    private FcmNode actionRefresh( Long fcmId )
    {
        FcmNode node = controllerProvider.getNode(fcmId);
        // The UPDATE check lives here, so the refresh branch of action depends on this method to
        // authorize the caller.
        authorize.assertNode(node, Permission.UPDATE);
        controllerProvider.refreshNode(node);
        // The node is fetched again after refreshNode so the caller receives the refreshed data.
        FcmNode retVal = controllerProvider.getNode(fcmId);
        return retVal;
    }

    // ----------------------------------------------------------------
    // Register a FCM server
    // ----------------------------------------------------------------
    @RequestMapping(method = RequestMethod.POST, value = "/")
    public HttpEntity<FcmNodeResource> register(@RequestBody RegisterNode registerNode, BindingResult bindingResult)
    {
        // Binding errors stop the request with 400 before any site lookup or write takes place.
        if (bindingResult.hasErrors()) {
        	logger.error("Invalid Request body");
        	return new ResponseEntity<FcmNodeResource>(HttpStatus.BAD_REQUEST);
        }
        
        Long siteId = registerNode.getSiteId();
        SiteDTO site = controllerProvider.getSite(siteId);
        // An unknown site id fails the request with the host address and site id in the exception
        // message, before any permission check or registration.
        if (site == null) {
        	XSBInvalidSiteException e = 
        			new XSBInvalidSiteException(String.format("Invalid Site (host = %s, id = %s)", 
            				registerNode.getHostAddress(), registerNode.getSiteId()));
            throw e;
        }
        
        // The request's site id is overwritten with the id taken from the stored site record, and
        // later steps use that value.
        registerNode.setSiteId(new Long(site.getId()));
       
        // CREATE is checked against the site before registerNode stores anything, so an
        // unauthorized caller leaves no new node behind.
        authorize.assertSiteNode(registerNode.getSiteId().longValue(), Permission.CREATE);
        long id = controllerProvider.registerNode(registerNode, site);
        FcmNode node = controllerProvider.getNode(id);
        
        // A failure to grant ownership undoes the registration. The caught exception is replaced
        // by an XSBException with a fixed message and is not attached as its cause.
        try {
            authorize.authorizeNode(node);
        } catch (Exception e) {
        	controllerProvider.unregisterNode(id);
        	throw new XSBException("Failure to give ownership permission.");
        }
       
        // getAddToCatJob is a Boolean, so null is treated like false and no policy is created.
        if( registerNode.getAddToCatJob() != null && registerNode.getAddToCatJob() )
        {
            controllerProvider.createPolicy(site, node, registerNode.getStartCatalog());
        }
        
        FcmNodeResource resource = nodeAssembler.toResource(node);
		HttpHeaders headers = new HttpHeaders();
		// The Location header is the controller's base link plus "/" and the new id. Example: id
		// 42 gives a URI ending in "/42".
		headers.setLocation(ControllerLinkBuilder.linkTo(
				FcmController.class).slash(id).toUri());
		httpAuditLogger.logAuditMessage("POST", MessageFormat.format(om.CREATED_RESOURCE, "IBM Spectrum Accelerate server", node.getName()), 
				securityHelper.getSessionId());
		return new ResponseEntity<FcmNodeResource>(resource, headers, HttpStatus.CREATED);
    }

    // ----------------------------------------------------------------
    // Read the Json Schema
    // ----------------------------------------------------------------
    @RequestMapping(method = RequestMethod.GET, value = "/schema")
    public HttpEntity<FcmSchemaResource> schema()
    {
        // No node lookup, permission check or audit entry happens here.
        return  new ResponseEntity<FcmSchemaResource>(schemaAssembler.toResource(), HttpStatus.OK);
    }

    // ----------------------------------------------------------------
    // Handle OPTION requests
    // ----------------------------------------------------------------
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS, produces = "application/json;charset=UTF-8")
    public HttpEntity handleOptionsRequest() {
        HttpHeaders headers = new HttpHeaders();
        headers.add("Allow", "GET, HEAD, POST, PUT, DELETE, OPTIONS");
        return new ResponseEntity(headers, HttpStatus.OK);
    }

    /**
     * These accessors let callers replace some of the autowired collaborators after construction.
     * Only the provider and four of the assemblers have them.
     */
    public ControllerProvider getControllerProvider() {
        return controllerProvider;
    }

    public void setControllerProvider(ControllerProvider controllerProvider) {
        this.controllerProvider = controllerProvider;
    }

    public FcmNodesAssembler getNodesAssembler() {
        return nodesAssembler;
    }

    public void setNodesAssembler(FcmNodesAssembler nodesAssembler) {
        this.nodesAssembler = nodesAssembler;
    }

    public FcmNodeAssembler getNodeAssembler() {
        return nodeAssembler;
    }

    public void setNodeAssembler(FcmNodeAssembler nodeAssembler) {
        this.nodeAssembler = nodeAssembler;
    }

    public FcmSchemaAssembler getSchemaAssembler() {
        return schemaAssembler;
    }

    public void setSchemaAssembler(FcmSchemaAssembler schemaAssembler) {
        this.schemaAssembler = schemaAssembler;
    }

    public FcmDeviceClassesAssembler getDeviceClassesAssembler() {
        return deviceClassesAssembler;
    }

    public void setDeviceClassesAssembler(FcmDeviceClassesAssembler deviceClassesAssembler) {
        this.deviceClassesAssembler = deviceClassesAssembler;
    }
    
}
