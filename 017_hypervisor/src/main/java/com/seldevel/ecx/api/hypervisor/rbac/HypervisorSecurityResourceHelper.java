/*
 * Resolves a parsed hypervisor object reference to its current RBAC path. It fetches the object
 * live from the hypervisor and converts it to a catalog DTO that reports the path. A client and a
 * path builder are cached per hypervisor id in concurrent maps. The client comes from the
 * registrar, which must be set before the first uncached lookup. The four public methods follow
 * one sequence and differ only in the object kind fetched and the DTO type built.
 */
package com.seldevel.ecx.api.hypervisor.rbac;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorRegistar;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class HypervisorSecurityResourceHelper {
    private HypervisorRegistar hypervisorRegistar;
    private ConcurrentMap<String, HypervisorPathBuilder> hypervisorPathBuilders = new ConcurrentHashMap<>();
    /**
     * Both maps are keyed by hypervisor id, and nothing in this class removes entries, so a cached
     * client is reused for the life of this helper.
     */
    private ConcurrentMap<String, HypervisorClient> hypervisorClients = new ConcurrentHashMap<>();

    private HypervisorClient getHypervisorClient(String hypervisorId) {
        // The first request for an id fetches the client from the registrar and stores it; later
        // requests for that id reuse it without asking the registrar.
        HypervisorClient hypervisorClient = hypervisorClients.get(hypervisorId);
        if (hypervisorClient == null) {
            hypervisorClient = hypervisorRegistar.getClient(hypervisorId, false);
            hypervisorClients.put(hypervisorId, hypervisorClient);
        }
        return hypervisorClient;
    }

    private HypervisorPathBuilder getPathBuilder(String hypervisorId) {
        HypervisorPathBuilder builder = hypervisorPathBuilders.get(hypervisorId);
        if (builder == null) {
            // Each hypervisor id gets its own builder, made with a null argument, and reuses it on
            // later calls.
            builder = new HypervisorPathBuilder(null);
            hypervisorPathBuilders.put(hypervisorId, builder);
        }
        return builder;
    }

    /**
     * Fetches the VM from the client's server by the object id taken from the path, then
     * HypervisorVirtualMachineDTO.from combines it with the hypervisor, the server and the cached
     * builder. The DTO's rbac path is the result. For hypervisorId 1001 and objId 42, the client
     * and builder cached under 1001 are used to fetch VM 42.
     */
    public Optional<String> getUpdatedHypervisorVmResourcePath(Optional<HypervisorRbacInfo> hypervisorRbacInfoOptional) {
        if(hypervisorRbacInfoOptional.isPresent()) {
            String hypervisorId = hypervisorRbacInfoOptional.get().getHypervisorId();
            HypervisorClient hypervisorClient = getHypervisorClient(hypervisorId);
            HypervisorPathBuilder hypervisorPathBuilder = getPathBuilder(hypervisorId);

            HypervisorVirtualMachine hypervisorVirtualMachine = hypervisorClient.getServer()
                    .getVirtualMachine(hypervisorRbacInfoOptional.get().getHypervisorObjId());
            HypervisorVirtualMachineDTO hypervisorVirtualMachineDTO = HypervisorVirtualMachineDTO
                    .from(hypervisorVirtualMachine, hypervisorClient.getHypervisor(),
                            hypervisorClient.getServer(), hypervisorPathBuilder);
            // ofNullable turns a DTO without a path into an empty Optional, which the handler
            // reports as a failed update.
            return Optional.ofNullable(hypervisorVirtualMachineDTO.getRbacPath());
        }
        // Empty input gives empty output without touching either cache.
        return Optional.ofNullable(null);
    }

    /**
     * Same sequence as the VM method, fetching a folder and building a HypervisorFolderDTO.
     */
    public Optional<String> getUpdatedHypervisorFolderResourcePath(Optional<HypervisorRbacInfo> hypervisorRbacInfoOptional) {
        if(hypervisorRbacInfoOptional.isPresent()) {
            String hypervisorId = hypervisorRbacInfoOptional.get().getHypervisorId();
            HypervisorClient hypervisorClient = getHypervisorClient(hypervisorId);
            HypervisorPathBuilder hypervisorPathBuilder = getPathBuilder(hypervisorId);

            HypervisorFolder hypervisorFolder = hypervisorClient.getServer()
                    .getFolder(hypervisorRbacInfoOptional.get().getHypervisorObjId());

            HypervisorFolderDTO hypervisorFolderDTO = HypervisorFolderDTO
                    .from(hypervisorFolder, hypervisorClient.getHypervisor(),
                            hypervisorClient.getServer(), hypervisorPathBuilder);
            return Optional.ofNullable(hypervisorFolderDTO.getRbacPath());
        }
        return Optional.ofNullable(null);
    }

    /**
     * Same sequence, fetching a datacenter and building a HypervisorVirtualDatacenterDTO.
     */
    public Optional<String> getUpdatedHypervisorDatacenterResourcePath(Optional<HypervisorRbacInfo> hypervisorRbacInfoOptional) {
        if(hypervisorRbacInfoOptional.isPresent()) {
            String hypervisorId = hypervisorRbacInfoOptional.get().getHypervisorId();
            HypervisorClient hypervisorClient = getHypervisorClient(hypervisorId);
            HypervisorPathBuilder hypervisorPathBuilder = getPathBuilder(hypervisorId);

            HypervisorVirtualDatacenter hypervisorVirtualDatacenter = hypervisorClient.getServer()
                    .getDatacenter(hypervisorRbacInfoOptional.get().getHypervisorObjId());

            HypervisorVirtualDatacenterDTO hypervisorVirtualDatacenterDTO = HypervisorVirtualDatacenterDTO
                    .from(hypervisorVirtualDatacenter, hypervisorClient.getHypervisor(),
                            hypervisorClient.getServer(), hypervisorPathBuilder);
            return Optional.ofNullable(hypervisorVirtualDatacenterDTO.getRbacPath());
        }
        return Optional.ofNullable(null);
    }

    /**
     * The datastore kind is fetched as a volume by id and turned into a HypervisorVolumeDTO.
     */
    public Optional<String> getUpdatedHypervisorDatastoreResourcePath(Optional<HypervisorRbacInfo> hypervisorRbacInfoOptional) {
        if(hypervisorRbacInfoOptional.isPresent()) {
            String hypervisorId = hypervisorRbacInfoOptional.get().getHypervisorId();
            HypervisorClient hypervisorClient = getHypervisorClient(hypervisorId);
            HypervisorPathBuilder hypervisorPathBuilder = getPathBuilder(hypervisorId);

            HypervisorVolume hypervisorVolume = hypervisorClient.getServer()
                    .getVolume(hypervisorRbacInfoOptional.get().getHypervisorObjId());

            HypervisorVolumeDTO hypervisorVolumeDTO = HypervisorVolumeDTO
                    .from(hypervisorVolume, hypervisorClient.getHypervisor(),
                            hypervisorClient.getServer(), hypervisorPathBuilder);
            return Optional.ofNullable(hypervisorVolumeDTO.getRbacPath());
        }
        return Optional.ofNullable(null);
    }


    /**
     * Must be called before any lookup of an id not yet cached, since getHypervisorClient asks
     * this registrar on a miss.
     */
    public void setHypervisorRegistar(HypervisorRegistar hypervisorRegistar) {
        this.hypervisorRegistar = hypervisorRegistar;
    }
}
