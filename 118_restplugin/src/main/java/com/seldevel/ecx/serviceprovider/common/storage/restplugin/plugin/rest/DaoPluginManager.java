/*
 * Manages registered REST plugins kept as records through a DAO, wrapping each record in a
 * RestPlugin that shares the one injected client. Registering fetches the plugin's information
 * from its href, maps it to a DTO, rejects a type clash with any stored plugin, validates the icon
 * and image, then creates the record and reads it back. Every lookup lists or reads records
 * afresh, with no cache. Updates read the stored DTO, change it, repeat the clash check while
 * skipping the record itself, then write it and read it back.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.rest;

import com.seldevel.ecx.serviceprovider.common.storage.provider.StorageType;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.PluginManager;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginInformation;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.ConflictingPluginAlreadyExistsException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.error.PluginNotFoundException;
import com.syncsort.dp.xsb.commons.utility.Optional;
import com.syncsort.dp.xsb.persistence.dao.RestPluginDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.RestPluginDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class DaoPluginManager implements PluginManager {

	private static final Logger logger = LoggerFactory.getLogger(DaoPluginManager.class);

	private final RestPluginClient client;
	private final RestPluginDAO dao;
	private final ImageUrlValidator imageValidator;
	private final RestPluginDtoMapper dtoMapper;

	@Autowired
	public DaoPluginManager(RestPluginClient client, RestPluginDAO dao, ImageUrlValidator imageValidator) {
		this.client = Objects.requireNonNull(client);
		this.dao = Objects.requireNonNull(dao);
		this.imageValidator = Objects.requireNonNull(imageValidator);
		this.dtoMapper = new RestPluginDtoMapper();
	}

	@Override
	public Plugin register(String href) {
		Objects.requireNonNull(href);

		// Information is fetched from the href before any check, so an unreachable plugin fails
		// before the store is consulted.
		RestPluginDTO dto = toDto(href);

		// The clash check runs before image validation, so a conflicting type is reported even
		// when the images are also invalid.
		assertPluginWithSameTypeDoesNotExist(dto);
		imageValidator.assertImagesAreValid(dto);

		return toPlugin(create(dto));
	}

	private RestPluginDTO toDto(String href) {
		RestPluginInfoRetriever retriever = new RestPluginInfoRetriever(client, href);

		PluginInformation info = retriever.findInfo();

		return dtoMapper.toDto(href, info);
	}

	private RestPluginDTO create(RestPluginDTO dto) {
		// Reading back after create returns the stored record, including the ID the DAO assigned,
		// rather than the unsaved input.
		long createdId = dao.create(dto);
		return dao.read(createdId);
	}

	private void assertPluginWithSameTypeDoesNotExist(RestPluginDTO dto) {
		Plugin pluginToBeCreated = toPlugin(dto);
		for (Plugin existingPlugin : findAll()) {
			// The new type is tested with each stored plugin's acceptsType, so the first stored
			// plugin that accepts it blocks registration.
			if (existingPlugin.acceptsType(pluginToBeCreated.getType())) {
				throw new ConflictingPluginAlreadyExistsException();
			}
		}
	}

	private Plugin toPlugin(RestPluginDTO dto) {
		return new RestPlugin(client, dto);
	}

	@Override
	public void unregister(long id) {
		try {
			dao.delete(id);
		} catch (XSBRecordDoesNotExistException ex) {
			// The DAO's missing-record exception becomes PluginNotFoundException after a warning
			// is logged.
			logger.warn("Failed to unregister plugin with ID " + id + " (plugin not found)");
			throw new PluginNotFoundException("Cannot delete plugin with ID " + id + ": No plugin exists with that ID");
		}
	}

	@Override
	public List<StorageType> getSupportedTypes() {

		List<StorageType> types = new ArrayList<>();
		for (Plugin plugin : findAll()) {
			// Each entry carries type, name, version and image URL; the icon URL is not included.
			types.add(toStorageType(plugin));
		}
		return types;
	}

	private static StorageType toStorageType(Plugin plugin) {
		return new StorageType(plugin.getType(), plugin.getName(), plugin.getVersion(), plugin.getImageUrl());
	}

	@Override
	public List<Plugin> findAll() {
		List<Plugin> plugins = new ArrayList<>();
		for (RestPluginDTO dto : dao.listAll()) {
			plugins.add(toPlugin(dto));
		}
		return plugins;
	}

	@Override
	public Optional<Plugin> findBySupportedType(String type) {
		// Returns the first plugin, in DAO list order, whose acceptsType matches; later matches
		// are ignored.
		for (Plugin plugin : findAll()) {
			if (plugin.acceptsType(type)) {
				return Optional.of(plugin);
			}
		}
		return Optional.empty();
	}

	@Override
	public Optional<Plugin> findById(long id) {
		try {
			// A missing record yields an empty Optional instead of an exception.
			return Optional.ofNullable(toPlugin(dao.read(id)));
		} catch (XSBRecordDoesNotExistException ex) {
			return Optional.empty();
		}
	}

	@Override
	public Plugin update(long id, String url) {
		Objects.requireNonNull(url);
		// Only the href changes here; the type and other stored fields stay until
		// synchronizeInformation refreshes them.
		RestPluginDTO existing = findDtoById(id).orElseThrow(new PluginNotFoundException());
		existing.setHref(url);
		assertAnotherPluginWithSameTypeDoesNotExist(existing);
		return update(existing);
	}

	private Plugin update(RestPluginDTO existing) {
		dao.update(existing);
		return toPlugin(dao.read(existing.getId()));
	}

	private Optional<RestPluginDTO> findDtoById(long id) {
		try {
			return Optional.ofNullable(dao.read(id));
		} catch (XSBRecordDoesNotExistException ex) {
			return Optional.empty();
		}
	}

	private void assertAnotherPluginWithSameTypeDoesNotExist(RestPluginDTO dto) {
		Plugin pluginToBeCreated = toPlugin(dto);
		for (Plugin existingPlugin : findAll()) {
			// Unlike registration, types are compared for exact equality; for example, updating
			// record 3 throws if record 7 has the same type, while record 3 itself is skipped by
			// isSame.
			if (Objects.equals(existingPlugin.getType(), pluginToBeCreated.getType())) {
				if (!isSame(pluginToBeCreated, existingPlugin)) {
					throw new ConflictingPluginAlreadyExistsException();
				}
			}
		}
	}

	private static boolean isSame(Plugin pluginToBeCreated, Plugin existingPlugin) {
		return Objects.equals(existingPlugin.getId(), pluginToBeCreated.getId());
	}

	@Override
	public Plugin synchronizeInformation(long id) {
		RestPluginDTO existing = findDtoById(id).orElseThrow(new PluginNotFoundException());
		// findInfo contacts the plugin at its stored href, so the new information reflects the
		// current href.
		PluginInformation info = toPlugin(existing).findInfo();
		// The type is overwritten from info.getId(), then checked for conflicts as update(long,
		// String) does.
		updateInfo(existing, info);
		assertAnotherPluginWithSameTypeDoesNotExist(existing);
		return update(existing);
	}

	private void updateInfo(RestPluginDTO existing, PluginInformation info) {
		// The plugin's reported id becomes the stored type; supports and name rules are converted
		// through the mapper.
		existing.setType(info.getId());
		existing.setName(info.getName());
		existing.setImageUrl(info.getImageUrl());
		existing.setIconUrl(info.getIconUrl());
		existing.setVersion(info.getVersion());
		existing.setSupports(dtoMapper.toDto(info.getSupports()));
		existing.setNameRules(dtoMapper.toDto(info.getNameRules()));
	}

}
