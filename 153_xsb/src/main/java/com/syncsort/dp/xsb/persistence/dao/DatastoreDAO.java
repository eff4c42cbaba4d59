/*
 * Contract for datastore records and their two link tables: datastore-to-LUN links keyed by
 * DatastoreLunKey, and vinode-to-datastore links keyed by VmDatastoreKey. Datastores are addressed
 * by Long id or by name. A link is created by passing a link DTO, which returns its composite key;
 * the delete and name-lookup calls for that link then take the key. The listing calls go both ways
 * across each link, returning NodeDTO or LunDTO on one side and DatastoreDTO on the other.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.DatastoreDTO;
import com.syncsort.dp.xsb.persistence.dto.DatastoreLunDTO;
import com.syncsort.dp.xsb.persistence.dto.LunDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeDTO;
import com.syncsort.dp.xsb.persistence.dto.VmDatastoreDTO;
import java.util.List;

public interface DatastoreDAO {

    Long create(DatastoreDTO inDTO);

    void update(DatastoreDTO inDTO);

    DatastoreDTO read(Long id);

    void delete(Long id);

    void deleteByName(String name);

    DatastoreDTO readByName(String name);

    /**
     * Declared to return Object, so callers must cast the result to the form the implementation
     * produces.
     */
    Object convertFromDTO(DatastoreDTO inDTO);

    List<DatastoreDTO> listAll();

    List<VmDatastoreDTO> listVinodeDatastoresForVinode(Long vinodeId);

    List<NodeDTO> listVinodesForDatastore(Long datastoreId);

    void deleteVinodeDatastore(VmDatastoreDTO.VmDatastoreKey vinodeDatastoreKey);

    /**
     * Narrows by both a vinode id and a datastore name string, not by the id alone.
     */
    List<DatastoreDTO> listDatastoresForVinode(Long vinodeId, String viNodeDatastoreName);

    List<DatastoreDTO> listDatastoresForLun(Long lunId);

    List<LunDTO> listLunsForDatastore(Long datastoreId);

    DatastoreLunDTO.DatastoreLunKey createDatastoreLun(DatastoreLunDTO datastoreLunDTO);

    void deleteDatastoreLun(DatastoreLunDTO.DatastoreLunKey datastoreLunKey);

    VmDatastoreDTO.VmDatastoreKey createVinodeDatastore(VmDatastoreDTO vinodeDatastoreDTO);

    /**
     * Takes the composite key returned by createVinodeDatastore, not a plain id.
     */
    String getVinodeDatastoreName(VmDatastoreDTO.VmDatastoreKey vinodedatastoreKey);

    String getDatastoreLunName(DatastoreLunDTO.DatastoreLunKey datastoreLunKey);

    /**
     * Returns a boxed Long, while getLastChangeTime returns a primitive long.
     */
    Long getObjectCount();

    long getLastChangeTime();
}
