/*
 * Links a datastore to a LUN. The record holds a name and a two-part key built from the datastore
 * id and the LUN id.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class DatastoreLunDTO extends DTOBase {
    private String datastoreLunName;
    private DatastoreLunKey datastoreLunId;

    public String getDatastoreLunName() {
        return datastoreLunName;
    }

    public void setDatastoreLunName(String datastoreLunName) {
        this.datastoreLunName = datastoreLunName;
    }

    public DatastoreLunKey getDatastoreLunId() {
        return datastoreLunId;
    }

    public void setDatastoreLunId(DatastoreLunKey datastoreLunId) {
        this.datastoreLunId = datastoreLunId;
    }

    /**
     * The key is static, so it can be built without an enclosing DatastoreLunDTO. Its no-argument
     * constructor allows creating it empty and filling both ids through the setters.
     */
    public static class DatastoreLunKey {
        private Long datastoreId;
        private Long lunId;

        public DatastoreLunKey() {
        }

        public DatastoreLunKey(Long datastoreId, Long lunId) {
            this.datastoreId = datastoreId;
            this.lunId = lunId;
        }

        public Long getDatastoreId() {
            return datastoreId;
        }

        public void setDatastoreId(Long datastoreId) {
            this.datastoreId = datastoreId;
        }

        public Long getLunId() {
            return lunId;
        }

        public void setLunId(Long lunId) {
            this.lunId = lunId;
        }
    }
}
