package com.seldevel.ecx.serviceprovider.recovery.common;

/**
 * {@link OffloadRepository} represents a repository that holds a single Offload object.
 */
public interface OffloadRepository
{
    /**
     * retrieves the {@link Offload} object
     *
     * @return returns the Offload object
     */
    public Offload getOffload();

    /**
     * sets the {@link Offload} object
     *
     * @param offload offload object to set
     */
    public void setOffload(Offload offload);

}
