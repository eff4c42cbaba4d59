/*
 * Builds RBAC resource paths for personas and passes permission checks and grants for them to
 * AuthorizationLib. Each persona path sits under the fixed parent persona:0, which is also where
 * the create permission is checked.
 */
package com.seldevel.ecx.api.security.controller;

import com.syncsort.dp.xsb.persistence.dto.PersonaDTO;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class for rbac  management of {@link PersonaService}.<br>
 */

@Component
public class PersonaRbac {
    

    /** Resource type "persona". */
    public static final String RESTYPE = "persona";
    /**
     * The parent path "persona:0" is used for creation checks and as the prefix of every persona
     * path.
     */
    public static final String ROLE_PARENT = PersonaRbac.RESTYPE + ":0";

    public static final String PERM_CREATE = "persona.create";
    public static final String PERM_VIEW = "persona.view";
    public static final String PERM_EDIT = "persona.edit";
    public static final String PERM_DELETE = "persona.delete";

 
    @Autowired
    private AuthorizationLib authorizationLib;

    public static String getRbacPath(String personaId) {
        // For personaId "42" this gives "persona:0/persona:42"; the string is inserted unchanged.
        return MessageFormat.format("{0}/{1}:{2}", ROLE_PARENT, RESTYPE, personaId);
    }
    
    public static String getRbacPath(PersonaDTO persona) {
        // The {2,number,#} pattern formats the id without grouping, so 12345 yields
        // "persona:0/persona:12345" and not "persona:0/persona:12,345".
        return MessageFormat.format("{0}/{1}:{2,number,#}", ROLE_PARENT, RESTYPE, persona.getId());
    }
    
    public boolean hasPermission(PersonaDTO persona, String permission)
    {
        return authorizationLib.hasPermission(getRbacPath(persona), permission);
    }
    
    public boolean hasPermission(String personaId, String permission)
    {
        return authorizationLib.hasPermission(getRbacPath(personaId), permission);
    }
    
    public void assertPermission(PersonaDTO persona, String permission)
    {
        authorizationLib.assertPermission(getRbacPath(persona), permission);
    }

    public void assertPermission(String personaId, String permission)
    {
        authorizationLib.assertPermission(getRbacPath(personaId), permission);
    }
    
    public void assertCreatePermission()
    {
        authorizationLib.assertPermission(ROLE_PARENT, PERM_CREATE);
    }

    public boolean hasCreatePermission()
    {
        return authorizationLib.hasPermission(ROLE_PARENT, PERM_CREATE);
    }
    
    public void giveOwnershipPermissions(long personaId) 
    {
        // Grants the current principal view, edit and delete on the new persona's path;
        // String.valueOf gives the same ungrouped id as the DTO overload.
        authorizationLib.givePermissionsToCurrentPrincipal(getRbacPath(String.valueOf(personaId)), 
                new String [] {PERM_VIEW, PERM_EDIT, PERM_DELETE});
    }    
}
