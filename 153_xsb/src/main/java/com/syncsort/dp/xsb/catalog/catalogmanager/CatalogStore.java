package com.syncsort.dp.xsb.catalog.catalogmanager;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * The table all catalogs keep their objects in, created at start: one JSON row per object (or
 * version), keyed by catalog, object kind (the DTO's simple class name) and primary key; `base`
 * tells the current object from its older versions.
 */
@Component
public class CatalogStore {

	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS xsb_catalog ("
			+ "id BIGSERIAL PRIMARY KEY, catalog VARCHAR(255) NOT NULL, kind VARCHAR(255) NOT NULL, "
			+ "pk VARCHAR(4096), session_id BIGINT, base BOOLEAN NOT NULL DEFAULT TRUE, json TEXT NOT NULL, "
			+ "updated TIMESTAMP NOT NULL DEFAULT now())";
	private static final String CREATE_INDEX =
			"CREATE INDEX IF NOT EXISTS xsb_catalog_kind ON xsb_catalog (catalog, kind, pk)";

	private JdbcTemplate jdbc;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.jdbc = new JdbcTemplate(dataSource);
	}

	@PostConstruct
	public void init() {
		jdbc.execute(CREATE_TABLE);
		jdbc.execute(CREATE_INDEX);
	}

	public JdbcTemplate getJdbc() {
		return jdbc;
	}
}
