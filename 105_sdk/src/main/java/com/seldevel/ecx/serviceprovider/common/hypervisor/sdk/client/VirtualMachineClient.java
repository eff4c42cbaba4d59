package com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.client;

import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachineCreateRequest;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachineSnapshotCreateRequest;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachineUpdateRequest;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VirtualMachines;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VmStorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.hypervisor.sdk.resource.VmStorageSnapshots;
import com.seldevel.ecx.serviceprovider.common.sdk.Connection;
import com.seldevel.ecx.serviceprovider.common.sdk.Pageable;
import com.syncsort.dp.xsb.commons.utility.StringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.HttpMethod;

/**
 * Client with operations for virtual machines and their storage snapshots. Each method builds its
 * path from the connection's session ID at call time.
 */
public class VirtualMachineClient {

    private final Connection connection;

    public VirtualMachineClient(final Connection connection) {
        this.connection = connection;
    }

    /**
     * Get all virtual machines.
     *
     * @return List of {@link VirtualMachine}s.
     */
    public List<VirtualMachine> getVMs() {
        // Lists all VMs with a page size of 10000, flattening every page into one list.
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .vm()
                .pageSize(Pageable.DEFAULT_PAGE_SIZE)
                .toString();
        final List<VirtualMachines> vmsList = this.connection.call(path).executePageableWaitForTask(HttpMethod.GET, VirtualMachines.class);
        final List<VirtualMachine> vms = Pageable.collateLists(vmsList);
        return vms;
    }

    /**
     * Get a virtual machine with the specified VM id.
     *
     * @param vmId The VM ID to search for.
     * @return {@link VirtualMachine} instance populated with the VM data.
     */
    public VirtualMachine getVM(final String vmId) {
        // Single-object fetch, so there is no paging: the response is mapped straight to one
        // VirtualMachine.
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .vm(vmId)
                .toString();
        final VirtualMachine vm = this.connection.call(path).executeWaitForTask(HttpMethod.GET, VirtualMachine.class);
        return vm;
    }

    /**
     * Query VM's by snapshot IDs.
     *
     * @param vmIds List of VM ids to search for.
     * @return List of {@link VirtualMachine}s.
     */
    public List<VirtualMachine> queryVMs(final List<String> vmIds) {
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .vmQuery()
                .pageSize(Pageable.DEFAULT_PAGE_SIZE)
                .toString();
        // The IDs are sent in a JSON object under the key snapshot_ids. The given list is placed
        // in the map as is, so a null or empty list is sent too.
        final Map<String, List<String>> vmMap = new HashMap<>();
        vmMap.put("snapshot_ids", vmIds);
        final List<VirtualMachines> vmsList = this.connection.call(path).requestBody(vmMap).executePageableWaitForTask(HttpMethod.POST, VirtualMachines.class);
        final List<VirtualMachine> vms = Pageable.collateLists(vmsList);
        return vms;
    }

    /**
     * Create a new virtual machine.
     *
     * @param create Reference to {@link VirtualMachineCreateRequest} object.
     * @return The virtual machine that was created.
     */
    public VirtualMachine createVm(final VirtualMachineCreateRequest create) {
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .vm()
                .toString();
        final VirtualMachine vm = this.connection.call(path).requestBody(create).executeWaitForTask(HttpMethod.POST, VirtualMachine.class);
        return vm;
    }

    /**
     * Get the virtual machines associated with a tag.
     *
     * @param categoryKey The tag category key.
     * @param name        The tag name.
     * @return List of {@link VirtualMachine}s matching the tag category key and name.
     */
    public List<VirtualMachine> getVMsByTag(final String categoryKey, final String name) {
        // Category key and name are URL-encoded because they are free text placed in path
        // segments; a slash or space would otherwise change the path. No page size is set here.
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .vm()
                .tag(StringUtils.encodeURL(categoryKey), StringUtils.encodeURL(name))
                .toString();
        final List<VirtualMachines> vmsList = this.connection.call(path).executePageableWaitForTask(HttpMethod.GET, VirtualMachines.class);
        final List<VirtualMachine> vms = Pageable.collateLists(vmsList);
        return vms;
    }

    /**
     * Take a storage snapshot for the specified VM.
     *
     * @param snapshotName The name of the snapshot.
     * @param vmId         The VM ID.
     * @return A list of {@link VmStorageSnapshot}s.
     */
    public List<VmStorageSnapshot> takeVmSnapshot(final String snapshotName, final String vmId) {
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .snapshot(vmId)
                .toString();
        // The snapshot name goes in the request body. The response is handled as pageable because
        // it is a list of storage snapshots that may span several pages.
        final VirtualMachineSnapshotCreateRequest request = new VirtualMachineSnapshotCreateRequest(snapshotName);
        final List<VmStorageSnapshots> snapList = this.connection.call(path)
                .requestBody(request)
                .executePageableWaitForTask(HttpMethod.POST, VmStorageSnapshots.class);
        final List<VmStorageSnapshot> snapshots = Pageable.collateLists(snapList);
        return snapshots;
    }

    /**
     * Query VM storage snapshots by id.
     *
     * @param ids List of ids for the storage snapshots.
     * @return A list of {@link VmStorageSnapshot}s.
     */
    public List<VmStorageSnapshot> getVmSnapshots(final List<String> ids) {
        // All requested IDs are put into one path by the builder, so a long list lengthens the
        // URL; results are flattened across pages.
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .snapshot(ids)
                .toString();
        final List<VmStorageSnapshots> snapList = this.connection.call(path)
                .executePageableWaitForTask(HttpMethod.GET, VmStorageSnapshots.class);
        final List<VmStorageSnapshot> snapshots = Pageable.collateLists(snapList);
        return snapshots;
    }

    /**
     * Updates a VM instance.
     *
     * @param vmId          The VM ID.
     * @param updateRequest An instance of the {@link VirtualMachineUpdateRequest} object.
     * @return The updated {@link VirtualMachine} object.
     */
    public VirtualMachine updateVm(final String vmId, final VirtualMachineUpdateRequest updateRequest) {
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .vm(vmId)
                .toString();
        // PUT with the update request as body; the response is mapped to the updated
        // VirtualMachine.
        final VirtualMachine vm = this.connection.call(path).requestBody(updateRequest).executeWaitForTask(HttpMethod.PUT, VirtualMachine.class);
        return vm;
    }

    /**
     * Return the valid volume device names for a VM.
     *
     * @param vmId The VM ID to get device names for.
     * @return List of valid device names.
     */
    public List<String> getValidDeviceNames(final String vmId) {
        final String path = new HypervisorPathBuilder(this.connection.getSessionId())
                .deviceNames(vmId)
                .toString();
        final String[] deviceNames = this.connection.call(path).executeWaitForTask(HttpMethod.GET, String[].class);
        // Arrays.asList gives a fixed-size view of the array, so callers cannot add or remove
        // names. A null array here throws NullPointerException.
        return Arrays.asList(deviceNames);
    }
}
