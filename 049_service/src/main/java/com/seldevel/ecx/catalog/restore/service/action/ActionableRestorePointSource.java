/*
 * Wraps a restore point source so that each restore point it returns is an ActionableRestorePoint
 * carrying this source's action list. The descriptive getters delegate unchanged, while the two
 * lookups delegate and then wrap what they get.
 */
package com.seldevel.ecx.catalog.restore.service.action;

import com.seldevel.ecx.catalog.restore.domain.RestorePoint;
import com.seldevel.ecx.catalog.restore.domain.RestorePointSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class ActionableRestorePointSource implements RestorePointSource {
	private final RestorePointSource source;
	private final List<RestoreAction> actions;

	public ActionableRestorePointSource(RestorePointSource source, List<RestoreAction> actions) {
		this.source = Objects.requireNonNull(source);
		this.actions = Objects.requireNonNull(actions);
	}

	@Override
	public String getId() {
		return source.getId();
	}

	@Override
	public String getName() {
		return source.getName();
	}

	@Override
	public String getType() {
		return source.getType();
	}

	@Override
	public Optional<Long> getSiteId() {
		return source.getSiteId();
	}

	@Override
	public List<RestorePoint> findAllRestorePoints() {
		List<RestorePoint> restorePoints = source.findAllRestorePoints();

		// A null list from the wrapped source becomes an empty list, instead of a
		// NullPointerException from stream().
		if (restorePoints == null) {
			return new ArrayList<>();
		}

		return restorePoints.stream().map(rp -> new ActionableRestorePoint(rp, actions)).collect(Collectors.toList());
	}

	@Override
	public Optional<RestorePoint> findRestorePointById(String id) {
		// Rejects a null id before the wrapped source is asked.
		Objects.requireNonNull(id);

		Optional<RestorePoint> restorePoint = source.findRestorePointById(id);
		// Covers a wrapped source that returns null instead of an Optional; an empty Optional
		// stays empty after map.
		if (restorePoint == null) {
			return Optional.empty();
		}

		return restorePoint.map(rp -> new ActionableRestorePoint(rp, actions));
	}

	@Deprecated
	@Override
	public long getProviderId() {
		return source.getProviderId();
	}
}
