/*
 * Manages identity user records on top of a DAO, converting stored records to API objects and back
 * while keeping passwords encrypted at rest. Create and modify derive an upper-cased realm from
 * the username, encrypt the password using per-record resource properties, and then check for
 * duplicate names and write inside one lock on this instance. System-type users are also
 * registered with the Kerberos realm through the remote executor factory. Every read path goes
 * through convertFromDTO, which decrypts the password before returning it, and create and modify
 * end by re-reading the stored record.
 */
package com.seldevel.ecx.identitymanagementprovider.impl;

import com.seldevel.ecx.identitymanagementprovider.exception.IdentityUserDoesNotExistException;
import com.seldevel.ecx.identitymanagementprovider.exception.IdentityUserExistsException;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityUser;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityUserCreateParams;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityUserModifyParams;
import com.seldevel.ecx.remoteexecutor.RemoteExecutorFactory;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.commons.encryption.AESSimple;
import com.syncsort.dp.xsb.commons.security.PasswordUtils;
import com.syncsort.dp.xsb.persistence.dao.IdentityUserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.IdentityUserDTO;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Identity User Registry Implementation
 */
public class IdentitymanagementProviderUser {

    /**
     * Type value that marks a user whose username domain must also be added to the Kerberos realm.
     */
    private static final String SYSTEM = "system";

    @Autowired
    private IdentityUserDAO identityUserDAO;

    @Autowired
    private RemoteExecutorFactory remoteExecutorFactory;

    // Passphrase for passwords stored without resource properties
    private static final String passphase = "<PASSPHRASE>";

    /**
     * Return list of identity users.
     * 
     * @return IdentityUser[]
     */
    public IdentityUser[] getUsers() {
        
        List<IdentityUser> users = new ArrayList<IdentityUser>();
        
        // Each stored record is converted separately, so each password is decrypted here.
        List<IdentityUserDTO> dtos = identityUserDAO.listAll();
        for (IdentityUserDTO dto : dtos) {
            IdentityUser user = convertFromDTO(dto);
            users.add(user);
        }
        
        return users.toArray(new IdentityUser[] {});
    }

    /**
     * Return an identity user with given user Id.
     * 
     * @param userId
     * @return IdentityUser
     */
    public IdentityUser getUser(String userId) {
        // The string id is parsed to a long; a non-numeric id fails with the standard
        // NumberFormatException from Long.parseLong.
        IdentityUserDTO dto = readFromDB(userId);
        return convertFromDTO(dto);
    }

    /**
     * Create the identity user.
     * 
     * @param params
     * @return IdentityUser
     */
    public IdentityUser createUser(IdentityUserCreateParams params) {
        
        IdentityUserDTO dto = new IdentityUserDTO();

        dto.setName(params.getName());
        dto.setUsername(params.getUsername());
        // A backslash takes priority: for "ab\cd" the realm is the text before it, "AB" after
        // upper-casing. Only when there is no backslash is the text after the first at sign used
        // instead.
        int index = params.getUsername().indexOf("\\");
        String realm = index >= 0 ? params.getUsername().substring(0, index) : null;
        if (index < 0) {
            index = params.getUsername().indexOf("@");
            realm = index >= 0 ? params.getUsername().substring(index + 1) : null;
        }
        // With neither separator the realm is left unset on the new record.
        if (index >= 0) {
            dto.setRealm(realm.toUpperCase());
        }
        
        // Fresh properties must exist before encryptPassword runs, because it reads them from the
        // record and writes them back after PasswordUtils uses them.
        setInitialProperties(dto);
        
        dto.setPassword(params.getPassword());
        encryptPassword(dto);
        
        dto.setType(params.getType());
        dto.setComment(params.getComment());
        dto.setOstype(params.getOstype());
        dto.setKeyid(params.getKeyid());
        
        Long id = null;
        // The duplicate check and the insert share one lock, so two creates on this instance
        // cannot both pass the check with the same name.
        synchronized (this) {
            // Passing false means no record is skipped, so any stored record with the same name
            // causes IdentityUserExistsException.
            verifyDuplication(dto, false);
            
            id = identityUserDAO.create(dto);

            if((params.getType() != null) && (params.getType().equals(SYSTEM))) {
                remoteExecutorFactory.addUserDomainToKerberosRealm(params.getUsername());
            }
        }

        // Re-reading by the generated id returns the stored values with the password decrypted,
        // not the encrypted DTO held here.
        return getUser(id.toString());
    }

    /**
     * Modify the identity user with the given user Id.
     * 
     * @param userId
     * @param params
     * @return IdentityUser
     */
    public IdentityUser modifyUser(String userId, IdentityUserModifyParams params) {
        
        IdentityUserDTO dto = readFromDB(Long.parseLong(userId));

        if (params.getName() != null) {
            dto.setName(params.getName());
        }
        // Unlike createUser, a new username with no separator clears any realm the record had
        // before.
        if (params.getUsername() != null) {
            dto.setUsername(params.getUsername());
            int index = params.getUsername().indexOf("\\");
            String realm = index >= 0 ? params.getUsername().substring(0, index) : null;
            if (index < 0) {
                index = params.getUsername().indexOf("@");
                realm = index >= 0 ? params.getUsername().substring(index + 1) : null;
            }
            if (index < 0) {
                dto.setRealm(null);
            } else {
                dto.setRealm(realm.toUpperCase());
            }
        }
        if (params.getComment() != null) {
            dto.setComment(params.getComment());
        }
        if (params.getPassword() != null) {
            // Records without properties held passwords under the fixed-passphrase scheme; giving
            // them properties here moves the new password to the PasswordUtils scheme that
            // decryptPassword then selects.
            if (dto.getProperties() == null) {
                setInitialProperties(dto);
            }
            dto.setPassword(params.getPassword());
            encryptPassword(dto);
        }
        if (params.getKeyid() != null) {
            dto.setKeyid(params.getKeyid());
        }
        
        synchronized (this) {
            // Passing true skips the record with this id, so keeping its own name does not count
            // as a duplicate.
            verifyDuplication(dto, true);
        
            identityUserDAO.update(dto);
        }
        
        // The stored type is checked because the modify parameters offer no way to change it; this
        // call runs after the lock has been released.
        if ((dto.getType() != null) && (dto.getType().equals(SYSTEM))) {
            remoteExecutorFactory.addUserDomainToKerberosRealm(dto.getUsername());
        }
        
        return getUser(userId);
    }

    /**
     * Delete the identity user with the given user Id.
     * 
     * @param userId
     */
    public void deleteUser(String userId) {
        try {
            // A missing record is reported as IdentityUserDoesNotExistException, the same way
            // readFromDB reports it.
            identityUserDAO.delete(Long.parseLong(userId));
        } catch (XSBRecordDoesNotExistException e) {
            String msg = "id (" + userId.toString() + ")";
            IdentityUserDoesNotExistException ex = new IdentityUserDoesNotExistException(msg, e);
            throw ex;
        }
    }

    private void verifyDuplication(IdentityUserDTO dtoTarget, boolean isUpdate) {
        // Loads every record and scans them linearly, so the cost grows with the number of users;
        // names are compared, not usernames.
        List<IdentityUserDTO> dtos = identityUserDAO.listAll();
        for (IdentityUserDTO dto : dtos) {
            if (isUpdate && (dto.getId() != null) && (dtoTarget.getId() != null)
                    && (dto.getId().longValue() == dtoTarget.getId().longValue())) {
                continue;
            }
            // A null target name never matches, so records without a name are never reported as
            // duplicates.
            if ((dtoTarget.getName() != null) && dtoTarget.getName().equals(dto.getName())) {
                throw new IdentityUserExistsException();
            }
        }
    }

    private IdentityUser convertFromDTO(IdentityUserDTO dto) {
        IdentityUser user = new IdentityUser();
        user.setId(String.valueOf(dto.getId()));
        user.setName(dto.getName());
        user.setUsername(dto.getUsername());
        user.setRealm(dto.getRealm());
        user.setType(dto.getType());
        user.setComment(dto.getComment());

        // Decrypts in place on the DTO, so the DTO passed in holds the plain password after this
        // call.
        decryptPassword(dto);
        user.setPassword(dto.getPassword());
        
        user.setOstype(dto.getOstype());
        user.setKeyid(dto.getKeyid());

        return user;
    }

    private IdentityUserDTO readFromDB(String id) {
        return readFromDB(Long.parseLong(id));
    }

    private IdentityUserDTO readFromDB(Long id) {
        IdentityUserDTO dto = null;
        try {
            dto = identityUserDAO.read(id);
        } catch (XSBRecordDoesNotExistException e) {
            String msg = "id (" + id.toString() + ")";
            IdentityUserDoesNotExistException ex = new IdentityUserDoesNotExistException(msg, e);
            throw ex;
        }

        return dto;
    }

    /**
     * Expects the password to be set and the properties to be initialized; the properties are
     * written back because PasswordUtils may store encryption settings in them.
     */
    private void encryptPassword(IdentityUserDTO dto) {
        
        ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
        String encryptedPassword = PasswordUtils.encryptPassword(dto.getPassword(), resProps);
        dto.setPassword(encryptedPassword);
        dto.setProperties(resProps.serializeAsJSON());
    }

    private void decryptPassword(IdentityUserDTO dto) {
        
        // Records with properties use PasswordUtils; records without them fall back to AESSimple
        // with the class passphrase field.
        if (dto.getProperties() != null) {
            ResourceProperties resProps = ResourceProperties.deserializeFromJSONString(dto.getProperties());
            String decryptedPassword = PasswordUtils.decryptPassword(dto.getPassword(), resProps);
            dto.setPassword(decryptedPassword);
            dto.setProperties(resProps.serializeAsJSON());
        }
        else if (dto.getPassword() != null)  {
            String decryptedPassword = AESSimple.decrypt(passphase, dto.getPassword());
            dto.setPassword(decryptedPassword);
        }
    }

    /**
     * Stores the JSON form of empty resource properties, replacing whatever the record held.
     */
    private void setInitialProperties(IdentityUserDTO dto) {
        ResourceProperties resProperties = new ResourceProperties();
        dto.setProperties(resProperties.serializeAsJSON());
    }
}
