/*
 * Keeps user DTOs as records of one kind with unique names, checked on every create and update
 * path except creation under a preset id. Reads go through StoreDAOSupport. The role and resource
 * pool look-ups scan every user's permission assignments in memory. updateUser merges only the
 * changed fields of a partial DTO onto the stored user before saving.
 */
package com.syncsort.dp.xsb.persistence.store;

import com.syncsort.dp.xsb.persistence.dao.UserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dto.PermissionAssignment;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.persistence.dto.UserSearchCriteria;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.springframework.stereotype.Repository;
import org.springframework.util.ReflectionUtils;

/** UserDAO kept in the record store, one record per {@link UserDTO}. */
@Repository
public class UserDAOStore extends StoreDAOSupport<UserDTO> implements UserDAO {

    public UserDAOStore() {
        super(UserDTO.class);
    }

    @Override
    public List<UserDTO> listAll() {
        return listRecords();
    }

    @Override
    public void update(UserDTO dto) {
        // The user's own id is excluded, so an update that keeps the name passes.
        if (nameTaken(dto, dto.getId())) {
            throw new XSBDuplicateRecordException("User " + dto.getName() + " already exists");
        }
        updateRecord(dto);
    }

    @Override
    public UserDTO getUser(long id) {
        return readRecord(id);
    }

    @Override
    public List<UserDTO> searchUsers(UserSearchCriteria criteria) {
        // Every set getter of the criteria must match a user property; list criteria named in the
        // plural match the singular property.
        return searchRecords(criteria);
    }

    @Override
    public List<UserDTO> getUsersByResourcePool(List<String> values) {
        List<UserDTO> out = new ArrayList<UserDTO>();
        for (UserDTO user : listRecords()) {
            // Users without permissions can match neither look-up.
            if (user.getPermissions() == null) {
                continue;
            }
            for (PermissionAssignment pa : user.getPermissions()) {
                // A user is added at most once, at its first assignment whose resource pool id is
                // in the list.
                if (values.contains(pa.getResourcePoolId())) {
                    out.add(user);
                    break;
                }
            }
        }
        return out;
    }

    @Override
    public List<UserDTO> getUsersByRole(List<String> values) {
        List<UserDTO> out = new ArrayList<UserDTO>();
        for (UserDTO user : listRecords()) {
            if (user.getPermissions() == null) {
                continue;
            }
            for (PermissionAssignment pa : user.getPermissions()) {
                // Matches when the assignment shares at least one role id with the list; for
                // example, roles ["1","3"] against values ["3","4"] match on "3".
                if (pa.getRoleIds() != null && !Collections.disjoint(pa.getRoleIds(), values)) {
                    out.add(user);
                    break;
                }
            }
        }
        return out;
    }

    @Override
    public UserDTO read(long id) {
        return readRecord(id);
    }

    @Override
    public void deleteUser(long id) {
        deleteRecord(id);
    }

    @Override
    public long create(UserDTO dto) {
        // A preset id skips both the name check and the sequence.
        if (dto.getId() != null) {
            // a user with a fixed id (the native admin, the TOTP super user) keeps it
            store.insert(UserDTO.class.getName(), String.valueOf(dto.getId()), dto.getName(), dto, null);
            return dto.getId();
        }
        // Without a preset id, the name check and the new sequence id are handled by createUser.
        return createUser(dto);
    }

    @Override
    public void delete(long id) {
        deleteRecord(id);
    }

    @Override
    public UserDTO updateUser(long id, UserDTO dto) {
        // dto carries only the changes made through its update methods; they go onto the stored user
        UserDTO stored = readRecord(id);
        // Each name from getUpdatedFields must be a field declared on UserDTO or a superclass. The
        // value is copied as it is, null included, so a cleared field clears the stored one.
        for (String name : dto.getUpdatedFields()) {
            java.lang.reflect.Field field = ReflectionUtils.findField(UserDTO.class, name);
            ReflectionUtils.makeAccessible(field);
            ReflectionUtils.setField(field, stored, ReflectionUtils.getField(field, dto));
        }
        // The check runs on the merged user, so a changed name is tested against the others and an
        // unchanged one passes.
        if (nameTaken(stored, id)) {
            throw new XSBDuplicateRecordException("User " + stored.getName() + " already exists");
        }
        // Passing the id again writes it into the merged user, so the record is updated under the
        // id that was read.
        updateRecord(id, stored);
        return stored;
    }

    @Override
    public UserDTO readByName(String name) {
        return readRecordByName(name);
    }

    @Override
    public Long createUser(UserDTO dto) {
        // Passing null as the id to exclude means any user with this name blocks creation.
        if (nameTaken(dto, null)) {
            throw new XSBDuplicateRecordException("User " + dto.getName() + " already exists");
        }
        Long id = createRecord(dto);
        return id;
    }
}
