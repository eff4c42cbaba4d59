package com.seldevel.ecx.catalog.restore.storage.provider.mapping;

import com.seldevel.ecx.catalog.restore.domain.DeferredRestorePointSource;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;
import com.seldevel.ecx.catalog.restore.provider.id.UniqueIdMapper;
import com.seldevel.ecx.catalog.restore.storage.provider.mapping.id.StorageUniqueIdExtractor;
import com.seldevel.ecx.catalog.restore.storage.provider.retrieval.StorageSessionRestorePointRetriever;
import com.seldevel.ecx.serviceprovider.common.storage.Storage;

import java.util.Objects;

import org.springframework.stereotype.Component;

/**
 * A class responsible for mapping {@link Storage} objects to
 * {@link RestorePointSource}.
 */
@Component
public class StorageSourceMapper {

	private final StorageSessionRestorePointRetriever retriever;

	/**
	 * Autowired constructor.
	 * 
	 * @param retriever - {@code StorageSessionRestorePointRetriever} that will be assigned to 
	 *        mapped {@link DeferredRestorePointSource} objects
	 * @throws NullPointerException if retriever is null
	 */
	public StorageSourceMapper(StorageSessionRestorePointRetriever retriever) {
		// Every source this mapper produces shares this one retriever.
		this.retriever = Objects.requireNonNull(retriever);
	}
	
	/**
	 * Maps a {@code Storage} object to {@link RestorePointSource}.
	 * 
	 * @param storage - the {@code Storage} object that will be mapped
	 * @return the {@code DeferredRestorePointSource}
	 */
	public RestorePointSource toSource(Storage storage) {
		UniqueIdMapper<Storage> idMapper = new UniqueIdMapper<>(new StorageUniqueIdExtractor());
		
		// The source ID is "storage:" plus the storage ID, e.g. "storage:5". The repository looks
		// sources up by this exact string.
		String id = idMapper.toId(storage);
		String name = storage.getName();
		String storageType = storage.getStorageType();
		// Site and storage IDs must be numeric strings; otherwise Long.valueOf throws
		// NumberFormatException and the whole mapping fails.
		long siteId = Long.valueOf(storage.getSiteId());
		long storageId = Long.valueOf(storage.getId());
		
		return new DeferredRestorePointSource(id, name, storageType, siteId, storageId, retriever);
	}

}
