/*
 * Contract for node-to-LUN links keyed by the composite NodeLunKey. create returns that key, and
 * read and delete take it; a name-based read and delete are also declared. The link can be listed
 * whole, or from either side: the nodes for a LUN id, or the LUNs for a node id.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.LunDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeLunDTO;
import java.util.List;

public interface NodeLunDAO {

    NodeLunDTO.NodeLunKey create(NodeLunDTO inDTO);

    void update(NodeLunDTO inDTO);

    NodeLunDTO read(NodeLunDTO.NodeLunKey id);

    NodeLunDTO readByName(String name);

    void delete(NodeLunDTO.NodeLunKey id);

    void deleteByName(String name);

    List<NodeLunDTO> listAll();

    List<NodeDTO> listNodesForLun(Long lunId);

    List<LunDTO> listLunsForNode(Long nodeId);

    /**
     * Returns a primitive long, so it cannot return null.
     */
    long getLastChangeTime();
}
