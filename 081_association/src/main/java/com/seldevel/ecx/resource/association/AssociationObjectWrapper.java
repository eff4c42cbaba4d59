/*
 * Pairs a DTO with an options map. Equality, hashing and ordering all go by the DTO alone, so two
 * wrappers holding the same DTO but different options count as equal and sort together.
 */
package com.seldevel.ecx.resource.association;

import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

import java.util.Map;

/*
    
    Wrapper object for the actual DTO that contains the target and options information.
    
*/

public class AssociationObjectWrapper implements Comparable<AssociationObjectWrapper>
{
    private DTOProviderBase dtoObject;
    private Map<String, Object> options;
    
    public AssociationObjectWrapper(DTOProviderBase sProfile, Map<String, Object> options)
    {
        this.dtoObject = sProfile;
        this.options = options;
    }
        
    public DTOProviderBase getDtoObject()
    {
        return dtoObject;
    }

    public void setDtoObject(DTOProviderBase dtoObject)
    {
        this.dtoObject = dtoObject;
    }

    public Map<String, Object> getOptions()
    {
        return options;
    }

    public void setOptions(Map<String, Object> options)
    {
        this.options = options;
    }

    public boolean equals(Object arg)
    {
        // When arg is not a wrapper, the answer is Object identity.
        boolean result = super.equals(arg);
        
        if (arg instanceof AssociationObjectWrapper)
        {
            AssociationObjectWrapper that = (AssociationObjectWrapper)arg;
            
            // Replaces the identity result entirely; options take no part in equality.
            result = this.getDtoObject().equals(that.getDtoObject());
        }
                
        return result;
    }

    public int compareTo(AssociationObjectWrapper o)
    {
        int result = -1;
        
        // This test is false only when dtoObject is null, and then the result stays -1.
        if (dtoObject instanceof DTOProviderBase)
        {
            result = this.getDtoObject().compareTo(o.getDtoObject());
        }
        
        return result;
    }

    public int hashCode()
    {
        // Uses the DTO's hash so that wrappers equal by DTO also hash alike.
        return dtoObject.hashCode();
    }
}
