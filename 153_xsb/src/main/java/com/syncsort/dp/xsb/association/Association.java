package com.syncsort.dp.xsb.association;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Association of resources by metadata path: every RBAC path (a catalog object's path below its
 * RBAC-controlled root, segments joined by ":::") is registered once and keeps one numeric id, so
 * catalog objects can carry that id instead of the path. Paths live in table xsb_rbac_path.
 */
@Component
public class Association {

	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS xsb_rbac_path ("
			+ "id BIGSERIAL PRIMARY KEY, path VARCHAR(4096) NOT NULL UNIQUE, parent_pk VARCHAR(4096), "
			+ "child_pk VARCHAR(4096))";

	private JdbcTemplate jdbc;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.jdbc = new JdbcTemplate(dataSource);
	}

	@PostConstruct
	public void init() {
		jdbc.execute(CREATE_TABLE);
	}

	/**
	 * Registers the path (if new) for the given parent/child keys and returns it with its id;
	 * null when there is no path.
	 */
	public PathToID addRBACPathToId(String parentPk, String childPk, String path) {
		if (path == null) {
			return null;
		}
		jdbc.update("INSERT INTO xsb_rbac_path (path, parent_pk, child_pk) VALUES (?, ?, ?) "
				+ "ON CONFLICT (path) DO NOTHING", path, parentPk, childPk);
		List<Long> ids = jdbc.queryForList("SELECT id FROM xsb_rbac_path WHERE path = ?", Long.class, path);
		return ids.isEmpty() ? null : new PathToID(ids.get(0), path);
	}
}
