/*
 * Embeddable composite key made of a datastore id and a lun id, with flexjson helpers. These
 * helpers convert one key or a collection of keys to and from JSON text.
 */
package com.seldevel.ecx.persistence.hibernate.entities;

import flexjson.JSONDeserializer;
import flexjson.JSONSerializer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.springframework.beans.factory.annotation.Configurable;

@Configurable
@Embeddable
 final public class DatastorelunPK implements Serializable {
	/**
	 * Required because the class implements Serializable.
	 */
	private static final long serialVersionUID = 1L;
	
	@Column(name = "datastoreId", nullable = false)
    private Long datastoreId;

    @Column(name = "lunId", nullable = false)
    private Long lunId;

	 /**
	  * The pattern "*.class" drops the class property at every depth, so the JSON holds only
	  * datastoreId and lunId.
	  */
	 public String toJson() {
	        return new JSONSerializer().exclude("*.class").serialize(this);
	    }

	    /**
	     * Binding the root path (null) to DatastorelunPK tells flexjson which type to build from
	     * the top-level object.
	     */
	    public static DatastorelunPK fromJsonToDatastorelunPK(String json) {
	        return new JSONDeserializer<DatastorelunPK>().use(null, DatastorelunPK.class).deserialize(json);
	    }

	    public static String toJsonArray(Collection<DatastorelunPK> collection) {
	        return new JSONSerializer().exclude("*.class").serialize(collection);
	    }

	    /**
	     * The root is built as an ArrayList, and the "values" path makes each element a
	     * DatastorelunPK. Without it, the elements would stay plain maps.
	     */
	    public static Collection<DatastorelunPK> fromJsonArrayToDatastorelunPKs(String json) {
	        return new JSONDeserializer<List<DatastorelunPK>>().use(null, ArrayList.class).use("values", DatastorelunPK.class).deserialize(json);
	    }

	    /**
	     * This is the empty constructor for reflective creation; both ids stay null until set.
	     */
	    private DatastorelunPK() {
		}
	 
	    public DatastorelunPK(Long datastoreId, Long lunId) {
	        super();
	        this.datastoreId = datastoreId;
	        this.lunId = lunId;
	    }

	    public Long getDatastoreId() {
	        return this.datastoreId;
	    }

	    public Long getLunId() {
	        return this.lunId;
	    }

	    public void setDatastoreId(Long datastoreId) {
	        this.datastoreId = datastoreId;
	    }

	    public void setLunId(Long lunId) {
	        this.lunId = lunId;
	    }
}
