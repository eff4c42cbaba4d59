/*
 * A lock handle whose single operation, release, ends its hold.
 */
package com.seldevel.ecx.serviceprovider.common.resourcelocker;

public interface ResourceLock {

    public void release();
}
