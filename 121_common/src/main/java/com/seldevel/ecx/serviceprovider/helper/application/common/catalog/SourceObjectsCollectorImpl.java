/*
 * Works out which application servers and vSphere VMs a catalog job must process, using the
 * "source" list in the job session's policy snapshot. getSourceSelections turns each source entry
 * into a PolicySelection. Each selection's href is then resolved through CatalogApplicationUtils,
 * either into AppServer records or into VMs grouped by vSphere registration URL. Both public entry
 * points first store the task context and policy in fields, and the private helpers read those
 * fields, so the helpers are only valid after one of those calls. A failure on one selection is
 * logged and marks the task partial rather than stopping the loop.
 */
package com.seldevel.ecx.serviceprovider.helper.application.common.catalog;

import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms;
import com.seldevel.ecx.serviceprovider.helper.application.type.VSphereVms.VSphereVm;
import com.syncsort.dp.xsb.commons.LogUtil;
import com.syncsort.dp.xsb.commons.UserContext;
import com.syncsort.dp.xsb.job.TaskContext;
import com.syncsort.dp.xsb.persistence.dto.EndeavourPolicyDTO;
import com.syncsort.dp.xsb.serviceprovider.commons.TaskStatusUpdater;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.InvalidPolicyDefinitionException;
import com.syncsort.dp.xsb.serviceprovider.commons.exception.URLCreationFailedException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * Prototype scope gives each injection or lookup its own instance, which matters because the
 * fields below hold per-job state written by the public methods.
 */
@Component
@Scope("prototype")
public class SourceObjectsCollectorImpl implements SourceObjectsCollector {
    private static final Logger logger = LoggerFactory.getLogger(SourceObjectsCollectorImpl.class);

    /**
     * Set by each public entry point and read by the private helpers for the run-as user and for
     * the TASK_STATUS_PARTIAL flag.
     */
    private TaskContext taskContext;
    private EndeavourPolicyDTO policyDTO;
    private TaskStatusUpdater statusUpdater;

    @Autowired
    private CatalogApplicationUtils catalogApplicationUtils;

    @Autowired
    private MessageUtils messageUtils;

    @Override
    public void setStatusUpdater(TaskStatusUpdater statusUpdater) {
        this.statusUpdater = statusUpdater;
    }

    public TaskStatusUpdater getStatusUpdater() {
        return statusUpdater;
    }

    /**
     * Fills the caller's vmServers map and physicalServers list in place instead of returning new
     * collections, so entries the caller already put there are kept and are counted in the end
     * message.
     */
    @Override
    public void setAppServersToCatalog(TaskContext context, Map<String, List<VSphereVm>> vmServers,
            List<AppServer> physicalServers) {

        taskContext = context;
        messageUtils.findServersBeginMessages(getStatusUpdater());

        policyDTO = context.getJobsessionContext().getPolicySnapshot();

        // For each source selected in the source list, find the servers that need to be
        // cataloged.
        getAppSeversFromPolicySelections(getSourceSelections(policyDTO), vmServers, physicalServers);

        // Example: two vSphere keys holding 3 and 0 VMs plus 2 physical servers give a total of 5.
        int totalAppServers = getTotalVmServers(vmServers) + physicalServers.size();

        messageUtils.findServersEndMessages(totalAppServers, getStatusUpdater());
    }

    /**
     * Returns only selections whose resource type is appserver; vm and other selections are
     * skipped here, and virtual servers get their VM record attached.
     */
    @Override
    public List<AppServer> getAppServersToCatalog(TaskContext context) {

        taskContext = context;
        messageUtils.findAppServersBeginMessages(getStatusUpdater());

        policyDTO = context.getJobsessionContext().getPolicySnapshot();
        List<AppServer> appServersToCatalog = new ArrayList<>();

        // Get the list of source selections.
        List<PolicySelection> policySelection = getSourceSelections(policyDTO);

        LogUtil.jobLog(logger, "Finding application servers based on policy selection(s)");

        // For each source selected in the source list, find the servers that need to be
        // cataloged.
        appServersToCatalog = getAppServersFromPolicySelections(policySelection);

        int totalServers = appServersToCatalog.size();

        messageUtils.findAppServersEndMessages(totalServers, getStatusUpdater());

        return appServersToCatalog;
    }

    /**
     * A null map gives 0, and null VM lists are skipped rather than counted.
     */
    private int getTotalVmServers(Map<String, List<VSphereVm>> vmsToCatalog) {
        int totalVms = 0;
        if (vmsToCatalog == null) {
            return totalVms;
        }

        for (Entry<String, List<VSphereVm>> vsphereVms : vmsToCatalog.entrySet()) {
            List<VSphereVm> vms = vsphereVms.getValue();
            if (vms == null) {
                continue;
            }
            totalVms = totalVms + vms.size();
        }
        return totalVms;
    }

    /**
     * Handles three cases: an appserver selection whose id is a known physical server adds that
     * server, and any other appserver selection is filed as a VM under its own vSphere URL. A vm
     * selection adds one VM under the registration URI. Any other type is read as a container
     * whose VMs are listed with guest info. Because adds and removes happen in policy order, an
     * excluding entry removes a VM an earlier entry added, while a later including entry puts it
     * back.
     */
    private void getAppSeversFromPolicySelections(List<PolicySelection> policySelections,
            Map<String, List<VSphereVm>> vmServers, List<AppServer> physicalServers) {

        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        // Runs the whole getAppServersToCatalog pass, with its own remote lookups and begin/end
        // messages, and reassigns taskContext and policyDTO from the same context.
        Map<String, AppServer> physicalServersToCat = getPhysicalServersToCat();

        for (PolicySelection policySelection : policySelections) {
            try {
                String href = policySelection.getHref();
                SourceSelection sourceSelection = catalogApplicationUtils.getSelectedSource(href, userContext);
                if (sourceSelection.getResourceType().equalsIgnoreCase("appserver")) {
                    String policyId = policySelection.getId();
                    if (physicalServersToCat.containsKey(policyId)) {
                        physicalServers.add(physicalServersToCat.get(policyId));
                    } else {
                        VSphereVm vsphereVm = catalogApplicationUtils.getAppServerVm(href, userContext);
                        addOrRemoveVm(vmServers, vsphereVm.getVsphereUrl(), vsphereVm, policySelection.getInclude());
                    }
                } else if (sourceSelection.getResourceType().equalsIgnoreCase("vm")) {
                    VSphereVm vsphereVm = catalogApplicationUtils.getVSphereVm(href, userContext);
                    addOrRemoveVm(vmServers, policySelection.getRegistrationUri(), vsphereVm,
                            policySelection.getInclude());
                } else {
                    // Appending the query assumes getVMsHRef returns an href without its own query
                    // string.
                    VSphereVms vms = catalogApplicationUtils.getVSphereVms(
                            sourceSelection.getVMsHRef() + "?includeGuestInfo=true", userContext);
                    for (VSphereVm vm : vms.getVMs()) {
                        addOrRemoveVm(vmServers, policySelection.getRegistrationUri(), vm, policySelection.getInclude());
                    }
                }
            } catch (Exception e) {
                String eMsg = "Failed to catalog " + policySelection.getName() + ": " + e;
                logger.error(eMsg);
                logger.info(eMsg, e);
                taskContext.setProperty("TASK_STATUS_PARTIAL", true);
            }
        }
    }

    /**
     * Keyed by AppServer id and matched against policy selection ids in the caller. Only a server
     * type of "physical" (any case) is kept, null types are skipped, and a repeated id keeps the
     * last server.
     */
    private Map<String, AppServer> getPhysicalServersToCat() {
        Map<String, AppServer> pstc = new HashMap<>();
        for (AppServer appSrvToCat : getAppServersToCatalog(taskContext)) {
            String serverType = appSrvToCat.getServerType();
            if (serverType != null && serverType.equalsIgnoreCase("physical")) {
                pstc.put(appSrvToCat.getId(), appSrvToCat);
            }
        }
        return pstc;
    }

    private List<AppServer> getAppServersFromPolicySelections(List<PolicySelection> policySelections) {
        UserContext userContext = taskContext.getJobsessionContext().getRunAsUserContext();
        List<AppServer> appServers = new ArrayList<>();

        for (PolicySelection policySelection : policySelections) {
            try {
                SourceSelection sourceSelection = catalogApplicationUtils.getSelectedSource(policySelection.getHref(),
                        userContext);
                if (sourceSelection.getResourceType().equalsIgnoreCase("appserver")) {
                    AppServer appServer = catalogApplicationUtils.getAppServer(policySelection.getHref(), userContext);
                    // Unlike the physical check, this comparison is case-sensitive, and a null
                    // server type throws inside the try, so that selection is dropped as a partial
                    // failure.
                    if (appServer.getServerType().equals("virtual")) {
                        VSphereVm vsphereVm = catalogApplicationUtils.getAppServerVm(policySelection.getHref(),
                                userContext);
                        appServer.setvSphereVm(vsphereVm);
                    }

                    appServers.add(appServer);
                }
            } catch (Exception e) {
                logger.error("Failed to find selection for the policy: " + e.getLocalizedMessage());
                taskContext.setProperty("TASK_STATUS_PARTIAL", true);
            }
        }
        return appServers;
    }

    /**
     * Creates the group for vsphereHref even when excluding, so a removal can leave an empty list
     * under that key. Duplicate detection and removal use List.contains and List.remove, so they
     * depend on VSphereVm's equals.
     */
    private void addOrRemoveVm(Map<String, List<VSphereVm>> vspheresAndVms, String vsphereHref, VSphereVm vm,
            boolean include) {

        List<VSphereVm> vms = vspheresAndVms.get(vsphereHref);
        if (vms == null) {
            vms = new ArrayList<>();
            vspheresAndVms.put(vsphereHref, vms);
        }

        if (include) {
            if (!vms.contains(vm)) {
                vms.add(vm);
            }
        } else {
            vms.remove(vm);
        }
    }

    /**
     * Throws InvalidPolicyDefinitionException when "source" is missing or empty, or when any
     * element is not a map. A missing include value fails when the Boolean is unboxed, and a
     * missing resourceType fails at the appserver check.
     */
    public static List<PolicySelection> getSourceSelections(EndeavourPolicyDTO policyDTO) {
        List<PolicySelection> policySelections = new ArrayList<>();

        Map<String, Object> policySpec = policyDTO.getSpec();

        @SuppressWarnings("unchecked")
        List<Object> sourceObjs = (List<Object>) policySpec.get("source");

        if (sourceObjs == null || sourceObjs.size() == 0) {
            throw new InvalidPolicyDefinitionException("No source Vsphere or VM have been selected.");
        }

        for (Object sourceObj : sourceObjs) {
            if (!(sourceObj instanceof Map)) {
                throw new InvalidPolicyDefinitionException("Invalid policy, sources");
            }

            Map<?, ?> source = (Map<?, ?>) sourceObj;

            PolicySelection policySelection = new PolicySelection();
            policySelection.setHref((String) source.get("href"));

            String resType = (String) source.get("resourceType");
            policySelection.setResourceType(resType);
            policySelection.setInclude((Boolean) source.get("include"));

            // Only non-appserver entries get a registration URI, so their href must contain a
            // vSphere path or getRegistrationUri throws.
            if (!resType.equalsIgnoreCase("appserver")) {
                policySelection.setRegistrationUri(getRegistrationUri((String) (source.get("href"))));
            }

            policySelection.setId((String) (source.get("id")));

            // Get the metadata, and get the name, if it is present.
            Object objMetadata = source.get("metadata");
            // The instanceof test alone already rejects null; a name that is not a string leaves
            // the selection's name null.
            if (objMetadata != null && objMetadata instanceof Map) {
                Map<?, ?> metadata = (Map<?, ?>) objMetadata;

                Object objName = metadata.get("name");
                if (objName != null && objName instanceof String) {
                    policySelection.setName((String) objName);
                }
            }
            policySelections.add(policySelection);
        }

        return policySelections;
    }

    private static String getRegistrationUri(String hRef) {
        Pattern pattern = Pattern.compile("/api/vsphere/[0-9]+");
        Matcher matcher = pattern.matcher(hRef);

        if (!matcher.find()) {
            throw new URLCreationFailedException("Not a vsphere url");
        }

        try {
            URL url1 = new URL(hRef);
            URL url2 = new URL(url1.getProtocol(), url1.getHost(), url1.getPort(), matcher.group());
            return url2.toString();
        } catch (MalformedURLException e) {
            throw new URLCreationFailedException("URL creation exception", e);
        }
    }

    /**
     * Holds one parsed policy source entry. registrationUri stays null for appserver entries, and
     * name stays null when the metadata has no string name.
     */
    public static class PolicySelection {
        private String href;
        private String resourceType;
        private String registrationUri;
        private boolean include;
        private String name;
        private String id;

        public PolicySelection() {

        }

        public String getHref() {
            return href;
        }

        public void setHref(String href) {
            this.href = href;
        }

        public String getResourceType() {
            return resourceType;
        }

        public void setResourceType(String resourceType) {
            this.resourceType = resourceType;
        }

        public String getRegistrationUri() {
            return registrationUri;
        }

        public void setRegistrationUri(String uri) {
            this.registrationUri = uri;
        }

        /**
         * Backed by a primitive, so a selection built without setInclude counts as an exclusion.
         */
        public boolean getInclude() {
            return include;
        }

        public void setInclude(boolean include) {
            this.include = include;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * These accessors let the two collaborators be read or replaced outside autowiring.
     */
    public CatalogApplicationUtils getCatalogApplicationUtils() {
        return catalogApplicationUtils;
    }

    public void setCatalogApplicationUtils(CatalogApplicationUtils catalogApplicationUtils) {
        this.catalogApplicationUtils = catalogApplicationUtils;
    }

    public MessageUtils getMessageUtils() {
        return messageUtils;
    }

    public void setMessageUtils(MessageUtils messageUtils) {
        this.messageUtils = messageUtils;
    }
}
