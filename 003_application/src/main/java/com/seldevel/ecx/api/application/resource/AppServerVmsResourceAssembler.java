/*
 * Assembles the application server VMs of one application instance or one database group into a
 * collection resource with a self link. toResource loads the owning instance or group from
 * ApplicationDataProvider in one of three ways: catalog, snapshot version, or the default lookup.
 * It builds the self link from the application type's endpoint, then turns each VM into an
 * AppServerVmResource with its own links. In version mode, each VM is swapped for the catalog VM
 * with the same vmId when one exists. toVersionResource parses a snapshot version id and routes to
 * the instance or group variant.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Authorize;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServerVmInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.LinkBuilder;

public class AppServerVmsResourceAssembler {
    @Autowired
    private ApplicationDataProvider applicationDataProvider;

    @Autowired
    private Authorize authorize;

    @Autowired
    private AppControllerInfos appControllerInfos;
    /**
     * Created in init after injection and set to ignore unknown JSON properties.
     */
    private ObjectMapper mapper;

    @PostConstruct
    public void init() {
        mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Entry point for instances; always uses the "/api/application" link base with dbGroup false.
     */
    public AppServerVmsResource toResource(BaseQueryOptions queryOptions, String appInstanceId, Permission perm,
            boolean catalog, boolean version, String snapshotVersionId, String snapSessionId) {
        LinkBuilder linkBuilder = ApplicationUtil.createLinkBuilder("/api/application");
        return toResource(linkBuilder, queryOptions, appInstanceId, perm, catalog, version, false, snapshotVersionId,
                snapSessionId);
    }

    /**
     * Same as toResource but with dbGroup true, so the id is read as a database group id.
     */
    public AppServerVmsResource toResourceFromGroup(BaseQueryOptions queryOptions, String appDbGroupId,
            Permission perm, boolean catalog, boolean version, String snapshotVersionId, String snapSessionId) {
        LinkBuilder linkBuilder = ApplicationUtil.createLinkBuilder("/api/application");
        return toResource(linkBuilder, queryOptions, appDbGroupId, perm, catalog, version, true, snapshotVersionId,
                snapSessionId);
    }

    /**
     * catalog is tested before version. If both are true, the catalog lookup supplies the data
     * while the self link still takes the version form.
     */
    public AppServerVmsResource toResource(LinkBuilder clb, BaseQueryOptions queryOptions, String id,
            Permission perm, boolean catalog, boolean version, boolean dbGroup, String snapshotVersionId,
            String snapSessionId) {
        // Self link: ../{appType}/instance/{instId}/appservervm or
        // ../{appType}/databasegroup/{groupId}/appservervm

        List<AppServerVmInfo> applicationServerVmList = null;

        String appType = null;
        // Each branch must yield a non-null info object, because its application type and VM list
        // are read right after.
        if (dbGroup) {
            DatabaseGroupInfo groupInfo = null;
            if (catalog) {
                groupInfo = applicationDataProvider.getDbGroup(id, null, false);
            } else if (version) {
                groupInfo = applicationDataProvider.getDatabaseGroupVersion(id, snapSessionId);
            } else {
                groupInfo = applicationDataProvider.getDbGroup(id, null, true);
            }
            appType = groupInfo.getApplicationType();
            applicationServerVmList = groupInfo.getAppServerVmInfos();
        } else {
            InstanceInfo instInfo = null;
            if (catalog) {
                instInfo = applicationDataProvider.getInstance(id, null, false);
            } else if (version) {
                instInfo = applicationDataProvider.getInstanceVersion(id, snapSessionId);
            } else {
                instInfo = applicationDataProvider.getInstance(id, null, true);
            }
            appType = instInfo.getApplicationType();
            applicationServerVmList = instInfo.getAppServerVmInfos();
        }
        BaseResourceLinks links = new BaseResourceLinks();

        Link self = null;
        String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);
        // Version self links ignore the type endpoint and fromParam, giving for example
        // "/api/application/version/{snapshotVersionId}/appservervm".
        if (version) {
            self = clb.slash("version").slash(snapshotVersionId).slash("appservervm")
                    .withSelfRel();
        } else if (dbGroup) {
            // The endpoint segment comes from the application type. The link takes the form
            // ".../{endpoint}/databasegroup/{id}/appservervm", followed by the catalog-related
            // request parameters from the query options.
            clb = clb.slash(appControllerInfos.getEndpoint(appType)).slash("databasegroup");
            self = clb.slash(id).slash("appservervm")
                    .slash(fromParam).withSelfRel();
        } else {
            clb = clb.slash(appControllerInfos.getEndpoint(appType)).slash("instance");
            self = clb.slash(id).slash("appservervm")
                    .slash(fromParam).withSelfRel();

        }
        links.setSelf(self);

        AppServerVmsResource appServerVmsResource = null;

        if (applicationServerVmList != null) {
            // + Loop through all the appServerVmInfo in the list,
            // + We should find an associated AppServerVmInfo in the catalog when the
            // homeId is version aware
            // + The catalog AppServerVmInfo should be used in combination with the
            // homeVersion AppServerVmInfo
            Map<String, AppServerVmInfo> catalogAppServerVmInfosMap = new HashMap<>();
            // Outside version mode the map stays empty, so buildResource keeps each VM unchanged.
            if (version) {
                List<AppServerVmInfo> lst = null;
                if (dbGroup) {
                    // Reloads the same home id with the default lookup to get the current catalog
                    // VMs to match against.
                    DatabaseGroupInfo groupInfoCatalog = applicationDataProvider.getDbGroup(id, null, true);
                    lst = groupInfoCatalog.getAppServerVmInfos();
                } else {
                    InstanceInfo instInfo = applicationDataProvider.getInstance(id, null, true);
                    lst = instInfo.getAppServerVmInfos();
                }
                if (lst != null) {
                    for (AppServerVmInfo vm : lst) {
                        // VMs without an id cannot be matched, so they are skipped. If two VMs
                        // share an id, the later one wins.
                        if (vm.getVmId() != null) {
                            catalogAppServerVmInfosMap.put(vm.getVmId(), vm);
                        }
                    }
                }
            }

            List<AppServerVmResource> resourceList = new ArrayList<AppServerVmResource>();
            for (AppServerVmInfo vm : applicationServerVmList) {
                AppServerVmResource r = buildResource(vm, catalogAppServerVmInfosMap);
                resourceList.add(r);
            }
            // Builds the collection from every VM in list order, passing the self link and query
            // options to the shared utility.
            CollectionResource<AppServerVmResource> creList = ResourceUtility.buildCollectionResource(resourceList,
                    links, queryOptions,
                    ApplicationController.class);
            appServerVmsResource = new AppServerVmsResource(creList);
        } else {
            // A null VM list yields an empty resource carrying only the self link, not an empty
            // collection.
            appServerVmsResource = new AppServerVmsResource();
            appServerVmsResource.setLinks(links);
        }
        return appServerVmsResource;
    }

    /**
     * Returns the resource even if building it throws. Any exception leaves it with whatever VM
     * data and links were set before the failure.
     */
    private AppServerVmResource buildResource(AppServerVmInfo vm,
            Map<String, AppServerVmInfo> catalogAppServerVmInfosMap) {
        AppServerVmResource appServerVmResource = new AppServerVmResource();
        AppServerVmInfo appServerVmInfo = null;
        try {
            appServerVmInfo = vm;
            // A matching catalog entry replaces the version entry entirely, not field by field.
            if (appServerVmInfo.getVmId() != null) {
                // retrieve the catalog appservervm
                AppServerVmInfo catApp = catalogAppServerVmInfosMap.get(appServerVmInfo.getVmId());
                if (catApp != null) {
                    appServerVmInfo = catApp;
                }
            }
            appServerVmResource.setVm(appServerVmInfo);
            AppServerVmResourceLinks appServerVmResourceLinks = new AppServerVmResourceLinks();
            appServerVmResourceLinks.buildLinks(appServerVmInfo.getAppServerId(),
                    appServerVmInfo.getHypervisorServerId(), appServerVmInfo.getVmId());
            appServerVmResource.setLinks(appServerVmResourceLinks);
        } catch (Exception e) {
            // ignore
        }
        return appServerVmResource;
    }

    /**
     * Expects an id with at least two dots. The home id lies between the first and last dot, and
     * the session id follows the last dot, so "x.123.456" gives home id "123" and session "456".
     * With fewer than two dots, substring throws.
     */
    public AppServerVmsResource toVersionResource(String snapshotVersionId, BaseQueryOptions queryOptions) {
        ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(snapshotVersionId);
        int startIndex = snapshotVersionId.indexOf('.');
        startIndex++; // Ignore the '.'
        int endIndex = snapshotVersionId.lastIndexOf('.');
        String homeId = snapshotVersionId.substring(startIndex, endIndex);
        endIndex++; // Ignore the '.'
        String snapSessionId = snapshotVersionId.substring(endIndex);

        // Only the object type "databasegroup" selects the group path; any other type is treated
        // as an instance. Both paths run with READ, catalog false and version true.
        if (objInfo.objType.equals("databasegroup")) {
            return toResourceFromGroup(queryOptions, homeId, Permission.READ, false, true, snapshotVersionId,
                    snapSessionId);
        } else {
            return toResource(queryOptions, homeId, Permission.READ, false, true, snapshotVersionId, snapSessionId);
        }
    }

}
