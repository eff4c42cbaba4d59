/*
 * CRUD contract for NodeGroupDTO records, addressed by Long id or by name, plus a listing of the
 * nodes in a group.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.NodeDTO;
import com.syncsort.dp.xsb.persistence.dto.NodeGroupDTO;
import java.util.List;

public interface NodeGroupDAO {

    Long create(NodeGroupDTO inDTO);

    void update(NodeGroupDTO inDTO);

    NodeGroupDTO read(Long id);

    void delete(Long id);

    NodeGroupDTO readByName(String name);

    /**
     * Returns NodeDTO members for the group id given, rather than NodeGroupDTO records.
     */
    List<NodeDTO> listItems(Long id);
}
