/*
 * Entries are keyed by the composite PolicyScheduleDTO.PolicyScheduleKey. create returns that key,
 * read and delete take it, and readByName offers a String lookup. It is the same key type that
 * PolicyDAO.addScheduleToPolicy returns.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.PolicyScheduleDTO;

public interface PolicyScheduleDAO {

    PolicyScheduleDTO.PolicyScheduleKey create(PolicyScheduleDTO inDTO);

    void update(PolicyScheduleDTO inDTO);

    PolicyScheduleDTO read(PolicyScheduleDTO.PolicyScheduleKey id);

    PolicyScheduleDTO readByName(String name);

    void delete(PolicyScheduleDTO.PolicyScheduleKey id);
}
