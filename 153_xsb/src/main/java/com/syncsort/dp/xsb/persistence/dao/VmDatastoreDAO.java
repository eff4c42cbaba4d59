/*
 * Entries are keyed by the composite VmDatastoreDTO.VmDatastoreKey. create returns that key, read
 * and delete take it, and readByName offers a String lookup. It is the same key type that
 * DatastoreDAO uses for its vinode-datastore links.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.VmDatastoreDTO;

public interface VmDatastoreDAO {

    VmDatastoreDTO.VmDatastoreKey create(VmDatastoreDTO inDTO);

    void update(VmDatastoreDTO inDTO);

    VmDatastoreDTO read(VmDatastoreDTO.VmDatastoreKey id);

    VmDatastoreDTO readByName(String name);

    void delete(VmDatastoreDTO.VmDatastoreKey id);
}
