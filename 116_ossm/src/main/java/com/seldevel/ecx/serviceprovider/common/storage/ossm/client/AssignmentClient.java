/*
 * Creates an assignment between a volume and a proxy, deletes assignments by assignment id or by
 * proxy id, and tests whether a volume can be assigned.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.client;

public interface AssignmentClient {
    void createAssignment(String volumeId, String proxyId);

    void deleteAssignment(String assignmentId);

    void deleteAssignmentForProxy(String proxyId);

    void testAssignability(String VolumeId, String OssmUuid);

}
