/*
 * Entries are keyed by the composite NodePolicyDTO.NodePolicyKey. create returns that key, read
 * and delete take it, and readByName offers a lookup by String.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.NodePolicyDTO;

public interface NodePolicyDAO {

    NodePolicyDTO.NodePolicyKey create(NodePolicyDTO inDTO);

    void update(NodePolicyDTO inDTO);

    NodePolicyDTO read(NodePolicyDTO.NodePolicyKey id);

    NodePolicyDTO readByName(String name);

    void delete(NodePolicyDTO.NodePolicyKey id);
}
