/*
 * Live view of one registered REST plugin: descriptive getters answer from the stored DTO without
 * contacting the plugin, while session creation and every operations accessor send requests to it.
 * It inherits the client and href handling of RestPluginInfoRetriever, so findInfo can fetch fresh
 * information from the same href. Each operations accessor builds a new RestOperationsClient from
 * the inherited client and base URL, so no per-plugin connection state is kept here.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginInformation;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginType;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.ConsistencyGroupOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.HostGroupOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.HostOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.LunOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.NetworkOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.PoolOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.ServerOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.SnapshotOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.StorageOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.TaskOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.ops.VolumeOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.RestConsistencyGroupOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.RestHostGroupOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.RestHostOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.RestLunOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.RestNetworkOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.RestOperationsClient;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.RestPoolOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.RestServerOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.RestSnapshotOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.RestStorageOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.RestTaskOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.ops.RestVolumeOperations;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest.path.SimplePath;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Credentials;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Endpoint;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.Session;
import com.syncsort.dp.xsb.persistence.dto.RestPluginDTO;

import java.util.Objects;

public class RestPlugin extends RestPluginInfoRetriever implements Plugin {

	private final RestPluginDTO dto;

	private final RestPluginDtoMapper dtoMapper;

	public RestPlugin(RestPluginClient client, RestPluginDTO dto) {
		// The null check sits inside the super call because that call must come first; a null DTO
		// fails before getHref is reached.
		super(client, Objects.requireNonNull(dto).getHref());
		this.dto = Objects.requireNonNull(dto);
		this.dtoMapper = new RestPluginDtoMapper();
	}

	/**
	 * Getters up to getNameRules read only the stored DTO, so they show what was last saved, not
	 * the plugin's live state.
	 */
	@Override
	public long getId() {
		return dto.getId();
	}

	@Override
	public String getType() {
		return dto.getType();
	}

	@Override
	public String getName() {
		return dto.getName();
	}

	@Override
	public String getImageUrl() {
		return dto.getImageUrl();
	}

	@Override
	public String getIconUrl() {
		return dto.getIconUrl();
	}

	@Override
	public String getVersion() {
		return dto.getVersion();
	}

	@Override
	public PluginInformation.Support getSupports() {
		// The stored supports are converted through the mapper on every call rather than cached.
		return dtoMapper.fromDto(dto.getSupports());
	}

	@Override
	public PluginInformation.NameRules getNameRules() {
		return dtoMapper.fromDto(dto.getNameRules());
	}

	@Override
	public boolean acceptsType(String type) {
		// Matching rules live in PluginType; the stored type is wrapped anew on each call.
		return new PluginType(dto.getType()).accepts(type);
	}

	@Override
	public Session createSession(Endpoint endpoint, Credentials credentials) {
		// Posts the endpoint and credentials to the plugin's "session" path and reads the reply as
		// a PluginSession carrying the session and storage IDs.
		return client().post(new SimplePath("session"), PluginSession.class, endpoint, credentials);
	}

	@Override
	public VolumeOperations volume() {
		// Like every accessor below, this builds a new operations object and client on each call.
		return new RestVolumeOperations(client());
	}

	private RestOperationsClient client() {
		// Pairs the inherited HTTP client with the inherited base URL, so every operations object
		// addresses the same plugin.
		return new RestOperationsClient(super.getClient(), super.baseUrl());
	}

	@Override
	public ConsistencyGroupOperations consistencyGroup() {
		return new RestConsistencyGroupOperations(client());
	}

	@Override
	public ServerOperations server() {
		return new RestServerOperations(client());
	}

	@Override
	public LunOperations lun() {
		return new RestLunOperations(client());
	}

	@Override
	public HostOperations host() {
		return new RestHostOperations(client());
	}

	@Override
	public NetworkOperations network() {
		return new RestNetworkOperations(client());
	}

	@Override
	public SnapshotOperations snapshot() {
		return new RestSnapshotOperations(client());
	}

	@Override
	public PoolOperations pool() {
		return new RestPoolOperations(client());
	}

	@Override
	public HostGroupOperations hostGroup() {
		return new RestHostGroupOperations(client());
	}

	@Override
	public StorageOperations storage() {
		return new RestStorageOperations(client());
	}

	@Override
	public TaskOperations task() {
		// Task operations follow the same pattern; nothing is cached between accessor calls.
		return new RestTaskOperations(client());
	}

}
