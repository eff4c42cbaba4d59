package com.syncsort.dp.xsb.persistence.store;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.syncsort.dp.xsb.persistence.dao.XSBDAOException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * The one way records are kept for the DAOs that have no Hibernate mapping: every record is a row
 * of one table, keyed by its kind (the DTO class) and id, holding the DTO as JSON, an optional name
 * for look-ups by name and optional binary content. The table and its id sequence are created at
 * start.
 */
@Component
public class RecordStore {

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS xsb_record ("
            + "kind VARCHAR(255) NOT NULL, id VARCHAR(255) NOT NULL, name VARCHAR(2048), "
            + "json TEXT NOT NULL, data BYTEA, updated TIMESTAMP NOT NULL DEFAULT now(), "
            + "PRIMARY KEY (kind, id))";
    // ids up to 1000 stay free for the records made with fixed ids (the native admin user, the default site)
    private static final String CREATE_SEQUENCE = "CREATE SEQUENCE IF NOT EXISTS xsb_record_seq START WITH 1001";

    private final ObjectMapper mapper = new ObjectMapper()
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            // a null read back leaves the field's initial value (e.g. an empty list) in place
            .setDefaultSetterInfo(com.fasterxml.jackson.annotation.JsonSetter.Value.forValueNulls(com.fasterxml.jackson.annotation.Nulls.SKIP));

    private JdbcTemplate jdbc;

    @Autowired
    public void setDataSource(DataSource dataSource) {
        this.jdbc = new JdbcTemplate(dataSource);
    }

    @PostConstruct
    public void init() {
        jdbc.execute(CREATE_TABLE);
        jdbc.execute(CREATE_SEQUENCE);
    }

    public long nextId() {
        return jdbc.queryForObject("SELECT nextval('xsb_record_seq')", Long.class);
    }

    public void insert(String kind, String id, String name, Object record, byte[] data) {
        jdbc.update("INSERT INTO xsb_record (kind, id, name, json, data) VALUES (?, ?, ?, ?, ?)",
                kind, id, name, toJson(record), data);
    }

    /** Returns false when no record of that kind and id exists. */
    public boolean update(String kind, String id, String name, Object record) {
        return jdbc.update("UPDATE xsb_record SET name = ?, json = ?, updated = now() WHERE kind = ? AND id = ?",
                name, toJson(record), kind, id) > 0;
    }

    public boolean updateData(String kind, String id, byte[] data) {
        return jdbc.update("UPDATE xsb_record SET data = ?, updated = now() WHERE kind = ? AND id = ?",
                data, kind, id) > 0;
    }

    public <T> T read(String kind, String id, Class<T> type) {
        List<String> rows = jdbc.queryForList("SELECT json FROM xsb_record WHERE kind = ? AND id = ?",
                String.class, kind, id);
        return rows.isEmpty() ? null : fromJson(rows.get(0), type);
    }

    public <T> T readByName(String kind, String name, Class<T> type) {
        List<String> rows = jdbc.queryForList(
                "SELECT json FROM xsb_record WHERE kind = ? AND name = ? ORDER BY updated DESC",
                String.class, kind, name);
        return rows.isEmpty() ? null : fromJson(rows.get(0), type);
    }

    /** Whether a record of the kind other than the one of that id has the name. */
    public boolean nameTaken(String kind, String name, String id) {
        return jdbc.queryForObject("SELECT count(*) FROM xsb_record WHERE kind = ? AND name = ? AND id <> ?",
                Long.class, kind, name, id) > 0;
    }

    public byte[] readData(String kind, String id) {
        List<byte[]> rows = jdbc.queryForList("SELECT data FROM xsb_record WHERE kind = ? AND id = ?",
                byte[].class, kind, id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public <T> List<T> list(String kind, Class<T> type) {
        List<T> out = new ArrayList<T>();
        for (String json : jdbc.queryForList("SELECT json FROM xsb_record WHERE kind = ? ORDER BY updated",
                String.class, kind)) {
            out.add(fromJson(json, type));
        }
        return out;
    }

    public long count(String kind) {
        return jdbc.queryForObject("SELECT count(*) FROM xsb_record WHERE kind = ?", Long.class, kind);
    }

    public boolean delete(String kind, String id) {
        return jdbc.update("DELETE FROM xsb_record WHERE kind = ? AND id = ?", kind, id) > 0;
    }

    public boolean deleteByName(String kind, String name) {
        return jdbc.update("DELETE FROM xsb_record WHERE kind = ? AND name = ?", kind, name) > 0;
    }

    private String toJson(Object record) {
        try {
            return mapper.writeValueAsString(record);
        } catch (JsonProcessingException e) {
            throw new XSBDAOException(e.getMessage(), e);
        }
    }

    private <T> T fromJson(String json, Class<T> type) {
        try {
            return mapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new XSBDAOException(e.getMessage(), e);
        }
    }
}
