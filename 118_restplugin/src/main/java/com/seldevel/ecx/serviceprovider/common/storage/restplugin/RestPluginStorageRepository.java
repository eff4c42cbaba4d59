/*
 * Wraps RestPluginStorageDAO with id lookups and filtered queries. The id lookups turn a missing
 * record into StorageDoesNotExistException or into an empty Optional. Every filter and existence
 * check reads the full dao.listAll() and tests each row in memory against a Query, and
 * CompositeQuery combines queries with AND. create and update re-read the row from the DAO, so
 * callers receive the stored state.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin;

import com.seldevel.ecx.serviceprovider.common.storage.provider.Site;
import com.seldevel.ecx.serviceprovider.common.storage.provider.service.StorageDoesNotExistException;
import com.syncsort.dp.xsb.commons.utility.Optional;
import com.syncsort.dp.xsb.persistence.dao.RestPluginStorageDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.RestPluginStorageDTO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;

public class RestPluginStorageRepository {

	private final RestPluginStorageDAO dao;
	
	@Autowired
	public RestPluginStorageRepository(RestPluginStorageDAO dao) {
		this.dao = Objects.requireNonNull(dao);
	}
	
	/**
	 * Both a null read and a missing-record exception reach here as StorageDoesNotExistException
	 * and become an empty Optional.
	 */
	public Optional<RestPluginStorageDTO> findById(long id) {
		try {
			return Optional.ofNullable(findByIdIfExists(id));
		} catch (StorageDoesNotExistException e) {
			return Optional.empty();
		}
	}
	
	/**
	 * Normalises the DAO's two ways of reporting absence, a null result or
	 * XSBRecordDoesNotExistException, into StorageDoesNotExistException.
	 */
	public RestPluginStorageDTO findByIdIfExists(long id) {
		try {
			RestPluginStorageDTO dto = dao.read(id);
			if (dto == null) {
				throw StorageDoesNotExistException.forId(id);
			}
			return dto;
		} catch (XSBRecordDoesNotExistException e) {
			throw StorageDoesNotExistException.forId(id);
		}
	}

	public List<RestPluginStorageDTO> findAll() {
		return dao.listAll();
	}

	public List<RestPluginStorageDTO> findAllByType(final String type) {
		return filterStorages(new TypeQuery(type));
	}

	/**
	 * Matches the type case-insensitively and calls equalsIgnoreCase on the row's type, so every
	 * row must have a non-null type.
	 */
	private static class TypeQuery implements Query {
		private final String type;

		public TypeQuery(String type) {
			this.type = type;
		}

		@Override
		public boolean matches(RestPluginStorageDTO dto) {
			return dto.getType().equalsIgnoreCase(type);
		}
	}

	private List<RestPluginStorageDTO> filterStorages(Query query) {
		List<RestPluginStorageDTO> matching = new ArrayList<RestPluginStorageDTO>();
		for (RestPluginStorageDTO dto : dao.listAll()) {
			if (query.matches(dto)) {
				matching.add(dto);
			}
		}
		return matching;
	}

	public List<RestPluginStorageDTO> findAllBySite(Site site) {
		return filterStorages(new SiteQuery(site));
	}

	private static class SiteQuery implements Query {
		private final Site site;

		public SiteQuery(Site site) {
			this.site = site;
		}

		@Override
		public boolean matches(RestPluginStorageDTO dto) {
			try {
				// The site id string is parsed for each row; for example "7" matches siteId 7,
				// while a non-numeric id makes no row match instead of throwing.
				return dto.getSiteId() == Long.valueOf(site.getId()).longValue();
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}

	public List<RestPluginStorageDTO> findAllByTypeAndSite(String type, Site site) {
		return filterStorages(new CompositeQuery(new TypeQuery(type),
				new SiteQuery(site)));
	}

	/**
	 * Logical AND that stops at the first failing query; with no queries it matches every row.
	 */
	private static class CompositeQuery implements Query {
		private final List<Query> queries;

		public CompositeQuery(Query... queries) {
			this.queries = Arrays.asList(queries);
		}

		@Override
		public boolean matches(RestPluginStorageDTO dto) {
			for (Query query : queries) {
				if (!query.matches(dto)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Returns the row re-read under the id the DAO assigned, not the passed-in object.
	 */
	public RestPluginStorageDTO create(RestPluginStorageDTO dto) {
		long createdId = dao.create(dto);
		return dao.read(createdId);
	}

	/**
	 * The DAO updates from the DTO itself, and the result is then re-read by the separate id
	 * argument.
	 */
	public RestPluginStorageDTO update(long id, RestPluginStorageDTO dto) {
		dao.update(dto);
		return dao.read(id);
	}

	public void delete(long id) {
		dao.delete(id);
	}

	public boolean existsWithHostname(final String hostname) {
		return exists(new Query() {
			@Override
			public boolean matches(RestPluginStorageDTO dto) {
				// Rows without a host address never match, and the comparison ignores case.
				return dto.getHostAddress() != null
						&& dto.getHostAddress().equalsIgnoreCase(hostname);
			}
		});
	}

	/**
	 * Scans all rows and stops at the first match, so cost grows with the table size.
	 */
	private boolean exists(Query where) {
		for (RestPluginStorageDTO dto : dao.listAll()) {
			if (where.matches(dto)) {
				return true;
			}
		}
		return false;
	}

	public boolean existsWithPluginStorageId(final String id) {
		return exists(new Query() {
			@Override
			public boolean matches(RestPluginStorageDTO dto) {
				// Rows with no plugin storage id never match, and the comparison ignores case.
				return dto.getPluginStorageId() != null && dto.getPluginStorageId().equalsIgnoreCase(id);
			}
		});
	}
	
	private interface Query {
		boolean matches(RestPluginStorageDTO dto);
	}
}
