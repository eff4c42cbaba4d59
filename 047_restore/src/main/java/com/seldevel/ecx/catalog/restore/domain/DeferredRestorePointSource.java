package com.seldevel.ecx.catalog.restore.domain;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * A restore point source where the restore points are only loaded / fetched when they are requested
 * by some domain logic outside of this class.
 * 
 */
public class DeferredRestorePointSource implements RestorePointSource {
	private final String id;
	private final String name;
	private final String type;
	private final Long siteId;
	private final long providerId;
	
	private final RestorePointRetriever retriever;
	
	/**
	 * Nothing is fetched at construction; only the retriever is required to be non-null.
	 */
	public DeferredRestorePointSource(String id, String name, String type, Long siteId, long providerId, RestorePointRetriever retriever){
		this.id = id;
		this.name = name;
		this.type = type;
		this.siteId = siteId;
		this.providerId = providerId;
		this.retriever = Objects.requireNonNull(retriever);
	}
	
	/**
	 * A factory method for creating a restore point source with no explicit site ID.
	 * 
	 * @param id the id of the restore point source
	 * @param name the name of the restore point source
	 * @param type the type of the restore point source
	 * @param providerId the provider ID (legacy)
	 * @param retriever the retriever to use for the source 
	 * @return a new instance of {@link DeferredRestorePointSource}
	 */
	public static DeferredRestorePointSource withoutSite(String id, String name, String type, long providerId, RestorePointRetriever retriever){
		return new DeferredRestorePointSource(id, name, type, null, providerId, retriever);
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public Optional<Long> getSiteId() {
		// A null site ID is reported as an empty Optional rather than null.
		return Optional.ofNullable(siteId);
	}

	@Override
	public List<RestorePoint> findAllRestorePoints() {
		// Delegates on every call, with no caching, so each call may return a freshly fetched
		// list.
		return retriever.findAll(this);
	}

	@Override
	public Optional<RestorePoint> findRestorePointById(String id) {
		// The parameter shadows the field: this passes the restore point ID, with this object as
		// the source.
		return this.retriever.findById(this, id);
	}

	@Override
	@Deprecated
	public long getProviderId() {
		return providerId;
	}

}
