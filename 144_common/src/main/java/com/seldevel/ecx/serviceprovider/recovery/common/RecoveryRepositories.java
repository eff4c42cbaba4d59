/*
 * Joins the job session, recovery options, site and offload repositories into one interface.
 */
package com.seldevel.ecx.serviceprovider.recovery.common;

public interface RecoveryRepositories extends JobSessionRepository, RecoveryOptionsRepository, SiteRepository, OffloadRepository {

}
