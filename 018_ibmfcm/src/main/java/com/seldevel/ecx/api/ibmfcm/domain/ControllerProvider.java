/*
 * Routes node, backup, VM, device class and site requests from the API layer to an injected
 * provider and to site and association lookups. Node records come from provider.getNode or a
 * query, a Client connection is built from a record's DTO, and provider results are converted
 * through Utility into FcmNode, FcmBackup and FcmVM objects. All collaborators arrive through
 * setters and must be wired before any call, since init and destroy do nothing. Most node
 * operations begin with getNode, so an unknown id fails with XSBResourceNotFound before any
 * connection is built. createPolicy also drives REST calls under a temporary admin session.
 */
package com.seldevel.ecx.api.ibmfcm.domain;

import com.seldevel.ecx.api.ibmfcm.controller.RegisterNode;
import com.seldevel.ecx.api.ibmfcm.resource.FcmNodeAssembler;
import com.seldevel.ecx.api.ibmfcm.resource.FcmNodesAssembler;
import com.seldevel.ecx.ibmproviderfcm.type.Client;
import com.seldevel.ecx.ibmproviderfcm.type.ClientParam;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackup;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmBackupDetail;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmDeviceClass;
import com.seldevel.ecx.ibmproviderfcm.type.IbmFcmVM;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.association.AssocLib;
import com.syncsort.dp.xsb.api.commons.association.Edge;
import com.syncsort.dp.xsb.api.commons.exception.XSBProviderCannotBeDeregisteredInUseException;
import com.syncsort.dp.xsb.api.commons.exception.XSBResourceNotFound;
import com.syncsort.dp.xsb.api.commons.job.AddToCatJob;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.XSBNotFoundException;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dto.IbmFcmNodeDTO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import com.syncsort.dp.xsb.resourceprovider.misc.Credential;
import com.syncsort.dp.xsb.service.authentication.AuthService;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;
import org.springframework.web.client.RestOperations;

public class ControllerProvider {

    private static final Logger logger = LoggerFactory.getLogger(ControllerProvider.class);
    private SecurityHelper securityHelper;
    private AuthService authService;
    private RestOperations restOperations;
    private FcmNodeAssembler nodeAssembler;
    private FcmNodesAssembler nodesAssembler;
    private com.seldevel.ecx.ibmproviderfcm.Provider provider;
    /**
     * Classpath resource names of the four template files that createPolicy turns into File
     * objects; each must be set before that call.
     */
    private String policyTemplateHeaderResource;
    private String defaultTemplateSpecResource;
    private String sourceTemplateResource;
    private String schedTemplateResource;
    /**
     * Endpoint URLs handed unchanged to AddToCatJob.addNode when a policy is created.
     */
    private String policyURL;
    private String jobURL;
    private String triggerURL;
    /**
     * Association graph that unregisterNode checks for incoming USES edges before removing a node.
     */
    private AssocLib assocLib;
    private SiteDAO siteDAO;

    public void init() {
    }

    public void destroy() {
    }

    public void setSiteDAO(SiteDAO siteDAO) {
        this.siteDAO = siteDAO;
    }

    /**
     * get list of Backups in an IBM FCM Node.
     *
     * @param nodeId
     * @return
     */
    public List<FcmBackup> getAllBackups(final long nodeId) {

        // getNode throws XSBResourceNotFound for an unknown id, so no connection is attempted for
        // it.
        FcmNode node = getNode(nodeId);

        List<FcmBackup> retVal = new ArrayList<FcmBackup>();

        // The connection is built from the stored node record; this method does not open or close
        // a session around the listing, while getBackup does.
        Client client = provider.createConnection(node.getNodeDTO());
        List<IbmFcmBackup> backups = provider.listAllBackups(client);
        for (IbmFcmBackup b : backups) {
            // Each provider backup is paired with its node, so the result carries the node
            // alongside the backup.
            retVal.add(Utility.toFcmBackup(node, b));
        }
        return retVal;
    }

    /**
     * Retrieve the detail of a backup in an IBM FCM Node.
     *
     * @param nodeId the node id
     * @param backupId the backup id
     * @return the backup
     */
    public FcmBackup getBackup(final long nodeId, final String backupId) {
        FcmNode node = getNode(nodeId);

        Client client = provider.createConnection(node.getNodeDTO());
        // The session is opened before the inquiry and closed in finally, so it ends even when
        // inquireBackupDetail or the conversion throws.
        try {
            client.getConnection().openSession();

            IbmFcmBackupDetail detail = provider.inquireBackupDetail(client, backupId);
            // Uses the Utility.toFcmBackup overload that takes an IbmFcmBackupDetail rather than a
            // list entry.
            return Utility.toFcmBackup(node, detail);
        } finally {
            client.getConnection().closeSession();
        }
    }

    /**
     * Retrieve a list of VMs in an IBM FCM Backup.
     *
     * @param nodeId
     * @param backupId
     * @return
     */
    public List<FcmVM> getBackupVMs(final long nodeId, final String backupId) {
        FcmNode node = getNode(nodeId);
        Client client = provider.createConnection(node.getNodeDTO());

        List<FcmVM> retVal = new ArrayList<FcmVM>();
        // backupId selects which backup's VMs the provider lists; each VM is then wrapped together
        // with the node it came from.
        List<IbmFcmVM> vms = provider.listAllVMs(client, backupId);
        for (IbmFcmVM vm : vms) {
            retVal.add(Utility.toFcmVM(node, vm));
        }

        return retVal;
    }

    public List<FcmNode> listAll() {
        logger.info("IBM Spectrum Protect Controller: listAll()");

        List<FcmNode> retVal = new ArrayList<FcmNode>();
        // Every stored node record is converted one by one; an empty provider list gives an empty
        // result.
        List<IbmFcmNodeDTO> dtoList = provider.listAll();

        for (IbmFcmNodeDTO dto : dtoList) {
            FcmNode node = Utility.toFcmNode(dto);
            retVal.add(node);
        }
        return retVal;
    }

    /**
     * Retrieve a list of Device Classes of a node.
     *
     * @return
     */
    public List<IbmFcmDeviceClass> listDeviceClasses(final long nodeId) {
        logger.info("IBM Spectrum Protect Controller: listDeviceClasses()");

        FcmNode node = getNode(nodeId);

        Client client = provider.createConnection(node.getNodeDTO());

        // The provider's list is returned as is, with no conversion.
        List<IbmFcmDeviceClass> retVal = provider.listDeviceClass(client);

        return retVal;
    }

    public List<FcmNode> listByCriteria(final String jsonFilterData,
            final String jsonSortData, final int startIndex, final int count) {
        logger.info(String
                .format("IBM Spectrum Protect Controller: listByCriteria (filter=%s, sort=%s, start=%s, count=%s)",
                        jsonFilterData, jsonSortData, startIndex, count));

        List<FcmNode> retVal = new ArrayList<FcmNode>();
        // Filter and sort arrive as JSON strings and go, with the paging window, straight to
        // provider.queryNodes; any paging is done there, not here.
        List<IbmFcmNodeDTO> dtoList = provider.queryNodes(jsonFilterData,
                jsonSortData, startIndex, count);

        for (IbmFcmNodeDTO dto : dtoList) {
            FcmNode node = Utility.toFcmNode(dto);
            retVal.add(node);
        }

        return retVal;
    }

    public FcmNode getNode(long id) {

        logger.info(String.format(
                "IBM Spectrum Protect Controller: getNode(id=%s)", id));

        // provider.getNode gives null for an unknown id, which becomes XSBResourceNotFound, so
        // callers of this method never receive null.
        IbmFcmNodeDTO dto = provider.getNode(id);
        if (dto == null) {
            throw new XSBResourceNotFound();
        }
        return Utility.toFcmNode(dto);
    }

    public long registerNode(final RegisterNode registerNode, SiteDTO site) {

        // Credentials are resolved before connecting, so the username and password come from the
        // credential lookup rather than from the request.
        ClientParam param = toClientParam(registerNode);
        logger.info(String.format(
                "IBM Spectrum Protect Controller: register(host=%s,user=%s,site=%s)",
                param.getHostAddress(), param.getUsername(), site.getId()));

        Client client = provider.createConnection(param);
        // The returned id is whatever provider.register assigns; site appears here only in the log
        // message, and the site id passed on is the one toClientParam took from registerNode.
        return provider.register(client);

    }

    private ClientParam toClientParam(final RegisterNode registerNode) {
        ObjWithHref user = registerNode.getUser();
        // The request carries only a reference to the user; the actual username and password are
        // looked up by its href.
        Credential cred = provider.getCred(user.getHref());

        ClientParam param = new ClientParam(
                registerNode.getHostAddress(), user,
                cred.getUsername(), cred.getPassword(), registerNode.getSiteId());

        // Optional connection and descriptive settings are copied onto the parameter object by
        // property name through Utility.update.
        Utility.update(param, "channelConnectRetryCount", registerNode.getChannelConnectRetryCount());
        Utility.update(param, "sessionConnectTimeout", registerNode.getSessionConnectTimeout());
        Utility.update(param, "serverAliveCountMax", registerNode.getServerAliveCountMax());
        Utility.update(param, "serverAliveInterval", registerNode.getServerAliveInterval());
        Utility.update(param, "commandTimeout", registerNode.getCommandTimeout());
        Utility.update(param, "comment", registerNode.getComment());
        Utility.update(param, "description", registerNode.getDescription());
        Utility.update(param, "name", registerNode.getName());
        Utility.update(param, "vmCliPath", registerNode.getVmCliPath());
        Utility.update(param, "vmCliFilename", registerNode.getVmCliFilename());

        return param;
    }

    public SiteDTO getSite(final Long siteId) {

        // A null id means the default site is wanted, not an error.
        if (siteId == null) {
            return getDefaultSite();
        }

        try {
            SiteDTO dto = siteDAO.read(siteId);
            return dto;
        } catch (Exception ex) {
            logger.error(String.format("Invalid site id (%s)",
                    siteId));
            return null;
        }
    }

    public SiteDTO getDefaultSite() {
        SiteDTO defaultSite = null;
        List<SiteDTO> dtos = siteDAO.listAll();
        // Returns the first listed site whose flag is Boolean.TRUE; when none matches, an error is
        // logged and null is returned.
        for (SiteDTO dto : dtos) {
            if (dto.getDefaultSite() == Boolean.TRUE) {
                return dto;
            }
        }

        logger.error(String.format("No default site found."));
        return defaultSite;
    }

    public void updateNode(final RegisterNode registerNode,
            final FcmNode origNode,
            final Boolean refreshNode) {

        // update the client side data first
        Utility.updateFcmNode(origNode, registerNode, provider);

        // Utility.updateFcmNode has already applied the edits to origNode, so this DTO is the
        // edited record that gets saved.
        IbmFcmNodeDTO dto = origNode.getNodeDTO();
        logger.info(String.format(
                "IBM Spectrum Protect Controller: update(host=%s,user=%s)",
                dto.getHostAddress(), dto.getUser()));

        provider.updateNode(dto);
        // The node is read back after saving, so a refresh works from the stored state rather than
        // from the in-memory copy.
        FcmNode newNode = Utility.toFcmNode(provider.getNode(dto.getId()));
        // The null check lets a null Boolean mean no refresh instead of failing on unboxing.
        if (null != refreshNode && refreshNode) {
            refreshNode(newNode);
        }

    }

    public void refreshNode(final FcmNode origNode) {

        IbmFcmNodeDTO dto = origNode.getNodeDTO();
        logger.info(String.format(
                "IBM Spectrum Protect Controller: refresh(host=%s)",
                dto.getHostAddress()));
        // A fresh connection is opened from the node's stored DTO, and the node id is passed along
        // with it to the provider.
        Client client = provider.createConnection(dto);
        provider.refreshNode(client, origNode.getId());

    }

    public void unregisterNode(long id) {

        FcmNode node = getNode(id);

        if (null == node) {
            throw new XSBNotFoundException();
        }

        logger.info(String.format(
                "IBM Spectrum Protect Controller: unregister(%s,host=%s)", id,
                node.getNodeDTO().getHostAddress()));

        // Incoming USES edges are looked up by the type "ibmfcm" and the id as a string; a single
        // edge means something still uses the node, and the unregister is refused with the node's
        // name in the exception.
        List<Edge> edges = assocLib.getIncomingEdges("ibmfcm", String.valueOf(id), "USES");
        if (!edges.isEmpty()) {
            throw new XSBProviderCannotBeDeregisteredInUseException(new String[] {
                node.getName()
            });
        }
        // Only reached when no resource uses the node.
        provider.unregister(id);

    }

    public void createPolicy(SiteDTO site, FcmNode node, final Boolean startCatalog) {
        logger.info(String.format("IBM Spectrum Protect Controller: create policy(host=%s)", node.getNodeDTO().getHostAddress()));
        // A native admin session is opened for the REST calls and always deleted in the finally
        // block, even when a step fails.
        SessionIdentifier sessionId = authService.loginAsNativeAdminUser();
        try {
            // Resource names are resolved against this class, and File(URI) accepts only file:
            // URIs, so the templates must exist as files on disk; any failure here or later is
            // rethrown as XSBException.
            File policyTemplateHeaderFile = new File(getClass().getResource(getPolicyTemplateHeaderResource()).toURI());
            File defaultTemplateSpecFile = new File(getClass().getResource(getDefaultTemplateSpecResource()).toURI());
            File sourceTemplateFile = new File(getClass().getResource(getSourceTemplateResource()).toURI());
            File schedTemplateFile = new File(getClass().getResource(getSchedTemplateResource()).toURI());
            IbmFcmNodeDTO dto = node.getNodeDTO();
            // addNode receives the node and site ids as strings, together with the four templates
            // and the three endpoint URLs, and returns the job JSON that startCatalog needs.
            JsonNode jobJson = AddToCatJob.addNode(restOperations,
                    sessionId.getID(),
                    String.valueOf(dto.getId()),
                    dto.getName(),
                    String.valueOf(site.getId()),
                    site.getName(),
                    policyTemplateHeaderFile,
                    defaultTemplateSpecFile,
                    sourceTemplateFile,
                    schedTemplateFile,
                    getPolicyURL(),
                    getJobURL(),
                    getTriggerURL());
            // The catalog job is started only when asked for; otherwise the JSON returned by
            // addNode is not used further.
            if (startCatalog) {
                AddToCatJob.startCatalog(restOperations, jobJson, sessionId.getID());
            }
        } catch (Exception e) {
            throw new XSBException(e.getMessage(), e);
        } finally {
            authService.deleteSession(sessionId);
        }
    }

    /**
     * Request callback that marks each request as JSON in both directions and attaches the session
     * id given to the constructor as a header.
     */
    public static class ApplicationJsonRequestCallback implements
            RequestCallback {

        private String sessionId;

        /**
         * The private no-argument constructor prevents instances from being built without a
         * session id.
         */
        @SuppressWarnings("unused")
        private ApplicationJsonRequestCallback() {
            // not allowed
        }

        public ApplicationJsonRequestCallback(String sessionId) {
            this.sessionId = sessionId;
        }

        @Override
        public void doWithRequest(ClientHttpRequest request)
                throws IOException {
            request.getHeaders().add("Content-type", "application/json");
            request.getHeaders().add("Accept", "application/json");
            request.getHeaders().add("X-Endeavour-SessionId", this.sessionId);
        }
    }

    /**
     * Response extractor that reads the body as a JSON tree and builds one Site per element of its
     * "sites" array, in array order.
     */
    public static class SiteListResponseExtractor implements
            ResponseExtractor<List<Site>> {

        @Override
        public List<Site> extractData(ClientHttpResponse response)
                throws IOException {

            List<Site> retVal = new ArrayList<>();

            ObjectMapper mapper = new ObjectMapper();
            InputStream is = null;
            try {
                is = response.getBody();
                // The body must hold a "sites" array whose elements each have id, name,
                // description, defaultSite and rbacPath, because JsonNode.get returns null for a
                // missing field. For example,
                // {"sites":[{"id":"3","name":"Main","description":"","defaultSite":true,"rbacPath":"p"}]}
                // yields one Site with id "3" and defaultSite true.
                JsonNode sitesNode = mapper.readTree(is).get("sites");
                for (JsonNode node : sitesNode) {
                    Site site = new Site(node.get("id").asText(), node.get(
                            "name").asText(),
                            node.get("description").asText(), node.get(
                                    "defaultSite").asBoolean(), node.get(
                                    "rbacPath").asText());
                    retVal.add(site);
                }
            } finally {
                // The stream is closed in finally, whether parsing succeeds or throws.
                if (null != is) {
                    is.close();
                }
            }

            return retVal;
        }

    }

    public SecurityHelper getSecurityHelper() {
        return this.securityHelper;
    }

    public void setSecurityHelper(final SecurityHelper securityHelper) {
        this.securityHelper = securityHelper;
    }

    public AuthService getAuthService() {
        return this.authService;
    }

    public void setAuthService(final AuthService authService) {
        this.authService = authService;
    }

    public void setAssocLib(AssocLib assocLib) {
        this.assocLib = assocLib;
    }

    public RestOperations getRestOperations() {
        return restOperations;
    }

    public void setRestOperations(RestOperations restOperations) {
        this.restOperations = restOperations;
    }

    public com.seldevel.ecx.ibmproviderfcm.Provider getProvider() {
        return provider;
    }

    public void setProvider(
            com.seldevel.ecx.ibmproviderfcm.Provider provider) {
        this.provider = provider;
    }

    public FcmNodeAssembler getNodeAssembler() {
        return nodeAssembler;
    }

    public void setNodeAssembler(FcmNodeAssembler nodeAssembler) {
        this.nodeAssembler = nodeAssembler;
    }

    public FcmNodesAssembler getNodesAssembler() {
        return nodesAssembler;
    }

    public void setNodesAssembler(
            FcmNodesAssembler nodesAssembler) {
        this.nodesAssembler = nodesAssembler;
    }

    public String getPolicyTemplateHeaderResource() {
        return policyTemplateHeaderResource;
    }

    public void setPolicyTemplateHeaderResource(String policyTemplateHeaderResource) {
        this.policyTemplateHeaderResource = policyTemplateHeaderResource;
    }

    public String getDefaultTemplateSpecResource() {
        return defaultTemplateSpecResource;
    }

    public void setDefaultTemplateSpecResource(String defaultTemplateSpecResource) {
        this.defaultTemplateSpecResource = defaultTemplateSpecResource;
    }

    public String getSourceTemplateResource() {
        return sourceTemplateResource;
    }

    public void setSourceTemplateResource(String sourceTemplateResource) {
        this.sourceTemplateResource = sourceTemplateResource;
    }

    public String getSchedTemplateResource() {
        return schedTemplateResource;
    }

    public void setSchedTemplateResource(String schedTemplateResource) {
        this.schedTemplateResource = schedTemplateResource;
    }

    public String getPolicyURL() {
        return policyURL;
    }

    public void setPolicyURL(String policyURL) {
        this.policyURL = policyURL;
    }

    public String getJobURL() {
        return jobURL;
    }

    public void setJobURL(String jobURL) {
        this.jobURL = jobURL;
    }

    public String getTriggerURL() {
        return triggerURL;
    }

    public void setTriggerURL(String triggerURL) {
        this.triggerURL = triggerURL;
    }
}
