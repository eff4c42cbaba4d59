/*
 * Contract for PolicyDTO records, addressed by Long id or by name, together with their links to
 * schedules. Links can be added or removed one pair at a time, or replaced as a whole set through
 * setSchedules. They can be listed from either side: the schedules for a policy, or the policies
 * for a schedule.
 */
package com.syncsort.dp.xsb.persistence.dao;

import com.syncsort.dp.xsb.persistence.dto.PolicyDTO;
import com.syncsort.dp.xsb.persistence.dto.PolicyDefinition;
import com.syncsort.dp.xsb.persistence.dto.PolicyScheduleDTO;
import com.syncsort.dp.xsb.persistence.dto.ScheduleDTO;
import java.util.List;
import java.util.Set;

public interface PolicyDAO {

    Long create(PolicyDTO inDTO);

    PolicyDTO readByName(String name);

    PolicyDTO read(Long id);

    void update(PolicyDTO inDTO);

    void delete(Long id);

    /**
     * Returns PolicyDefinition entries for one policy id, not PolicyDTO records.
     */
    List<PolicyDefinition> listDefinitions(Long policyId);

    List<ScheduleDTO> listSchedulesForPolicy(Long policyId);

    /**
     * Returns the composite key of the policy-schedule link that was added.
     */
    PolicyScheduleDTO.PolicyScheduleKey addScheduleToPolicy(Long policyId, Long scheduleId);

    void deleteScheduleFromPolicy(Long policyId, Long scheduleId);

    List<PolicyDTO> listPoliciesForSchedule(Long scheduleId);

    /**
     * Takes the whole set of schedule ids in one call; because a Set holds no duplicates, each
     * schedule id appears at most once.
     */
    void setSchedules(Long policyId, Set<Long> scheduleIds);

    /**
     * Returns a primitive long, so it cannot return null.
     */
    long getLastChangeTime();
}
