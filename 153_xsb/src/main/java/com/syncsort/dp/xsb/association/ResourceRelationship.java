package com.syncsort.dp.xsb.association;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Records which resources use which (a storage used by a job session, a cloud storage used by a
 * site...), in table xsb_resource_relationship, so a resource can list what uses it and a
 * finished session can drop all of its relationships at once.
 */
@Component
public class ResourceRelationship {

	public enum ResourceType {
		STORAGE_VSNAP, STORAGE_COS, JOB_SESSION
	}

	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS xsb_resource_relationship ("
			+ "resource_id VARCHAR(1024) NOT NULL, resource_type VARCHAR(64) NOT NULL, "
			+ "related_id VARCHAR(1024) NOT NULL, related_type VARCHAR(64) NOT NULL, "
			+ "PRIMARY KEY (resource_id, resource_type, related_id, related_type))";

	private JdbcTemplate jdbc;

	@Autowired
	public void setDataSource(DataSource dataSource) {
		this.jdbc = new JdbcTemplate(dataSource);
	}

	@PostConstruct
	public void init() {
		jdbc.execute(CREATE_TABLE);
	}

	public void addRelationship(String resourceId, ResourceType resourceType, String relatedId, ResourceType relatedType) {
		jdbc.update("INSERT INTO xsb_resource_relationship (resource_id, resource_type, related_id, related_type) "
				+ "VALUES (?, ?, ?, ?) ON CONFLICT DO NOTHING",
				resourceId, resourceType.name(), relatedId, relatedType.name());
	}

	public void removeRelationship(String resourceId, ResourceType resourceType, String relatedId, ResourceType relatedType) {
		jdbc.update("DELETE FROM xsb_resource_relationship WHERE resource_id = ? AND resource_type = ? "
				+ "AND related_id = ? AND related_type = ?",
				resourceId, resourceType.name(), relatedId, relatedType.name());
	}

	/** Removes every relationship in which the given resource is the related one. */
	public void removeRelatedRelationship(String relatedId, ResourceType relatedType) {
		jdbc.update("DELETE FROM xsb_resource_relationship WHERE related_id = ? AND related_type = ?",
				relatedId, relatedType.name());
	}

	/** The resources related to (using) the given resource. */
	public List<ResourceRelationshipData> getRelationship(String resourceId, ResourceType resourceType) {
		return jdbc.query("SELECT resource_id, resource_type, related_id, related_type FROM xsb_resource_relationship "
				+ "WHERE resource_id = ? AND resource_type = ?", (rs, i) -> {
					ResourceRelationshipData data = new ResourceRelationshipData();
					data.setResourceId(rs.getString(1));
					data.setResourceType(ResourceType.valueOf(rs.getString(2)));
					data.setRelatedId(rs.getString(3));
					data.setRelatedType(ResourceType.valueOf(rs.getString(4)));
					return data;
				}, resourceId, resourceType.name());
	}
}
