/*
 * Converts roles between the persistence entity Role and RoleDTO, and provides create, read,
 * update, delete, listing, per-user and search operations over them through the inherited
 * Hibernate session helpers. Each read path loads entities and passes them through convertToDTO.
 * Each write path builds or edits an entity, with convertFromDTO or exchangeFromRoleDTO, before
 * persisting or removing it. Permission ids are not a column of their own: they travel inside the
 * entity's JSON properties string under one fixed key. Lookups that find nothing raise
 * XSBRecordDoesNotExistException, some with a logged message, and renames are checked against
 * existing names before the entity is changed.
 */
package com.seldevel.ecx.persistence.hibernate.dao;

import com.seldevel.ecx.persistence.hibernate.entities.Role;
import com.seldevel.ecx.persistence.hibernate.entities.User;
import com.seldevel.ecx.persistence.hibernate.entities.Userrole;
import com.seldevel.ecx.persistence.hibernate.messages.LogMessages;
import com.seldevel.ecx.persistence.hibernate.messages.MessageProcess;
import com.syncsort.dp.xsb.commons.ResourceProperties;
import com.syncsort.dp.xsb.persistence.dao.RoleDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBDuplicateRecordException;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.AggregationDTO;
import com.syncsort.dp.xsb.persistence.dto.DTOType;
import com.syncsort.dp.xsb.persistence.dto.PermissionAssignment;
import com.syncsort.dp.xsb.persistence.dto.RoleDTO;
import com.syncsort.dp.xsb.persistence.dto.RoleSearchCriteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.persistence.TypedQuery;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prototype scope makes Spring build a new instance for each request of this bean rather than
 * sharing one.
 */
@Repository
@Scope("prototype")
public class RoleDAOImpl extends HibernateDaoImpl implements RoleDAO {

    /**
     * Key under which the permission id list is stored inside the role's JSON properties string;
     * convertToDTO, convertFromDTO and exchangeFromRoleDTO all read or write it.
     */
    private static final String PROP_KEY_PERMISSION_IDS = "permissionIds";

    @Autowired
    private MessageProcess messageProcess;

    /**
     * Passed as the first log parameter in the not-found and duplicate messages, so each message
     * names this class.
     */
    private   String className = RoleDAOImpl.class.getName();

    //-----------------------------------------------------------------------------
    static RoleDTO convertToDTO(Role role)  {
        // Copies every scalar field, including id and creation time, then unpacks the permission
        // ids from the JSON properties; every read and search path uses this to build its DTOs.
        final RoleDTO  outDTO = new RoleDTO();

        outDTO.setComment(role.getComment());
        outDTO.setCreationTime(role.getCreationTime());
        outDTO.setCreatorId(role.getCreatorId());
        outDTO.setFlags(role.getFlags());
        outDTO.setRoleName(role.getRoleName());
        outDTO.setId(role.getRoleId());
        outDTO.setType(role.getType());

        // The properties string is parsed on each conversion; the permission list is taken from it
        // with an unchecked cast.
        final ResourceProperties resProps  = ResourceProperties.deserializeFromJSONString (role.getProperties());
        @SuppressWarnings ("unchecked")
        List<String> permissionIds = (List<String>) resProps.getProperty (PROP_KEY_PERMISSION_IDS);
        // A role whose properties lack the key gets an empty list, so callers never receive a null
        // permission list.
        if (permissionIds == null) {
            permissionIds  = Collections.emptyList();
        }
        outDTO.setPermissionIds(permissionIds);

        return outDTO;
    }

    //-----------------------------------------------------------------------------
    public final Role convertFromDTO(RoleDTO inDTO)  {
        // Neither id nor creation time is copied, so a new entity starts without them; createX
        // reads the id back after the flush.
        final Role  role = new Role();

        role.setComment(inDTO.getComment());
        role.setCreatorId(inDTO.getCreatorId());
        role.setFlags(inDTO.getFlags());
        role.setRoleName(inDTO.getRoleName());
        role.setType(inDTO.getType());

        // A fresh properties object holds just the permission list; a null list from the DTO is
        // stored as an empty list.
        final ResourceProperties resProps = new ResourceProperties ();
        List<String> permissionIds  = inDTO.getPermissionIds();
        if (permissionIds == null) {
            permissionIds  = Collections.emptyList();
        }
        resProps.setProperty (PROP_KEY_PERMISSION_IDS, permissionIds);
        role.setProperties(resProps.serializeAsJSON());

        return role;
    }

    //-----------------------------------------------------------------------------
    @Transactional
    private Long createX (RoleDTO inDTO) {
        // The flush pushes the insert to the database before the id is read back from the entity
        // and returned.
        final Role role = this.convertFromDTO (inDTO);
        this.persist (role);
        this.flushCurrentSession();
        return role.getRoleId();
    }

    //-----------------------------------------------------------------------------
    @Override
    public  final  Long create(RoleDTO roleDTO) {
        // Returns the id that createX read from the persisted entity.
        final Long roleId = this.createX(roleDTO);
        return roleId;
    }

    //-----------------------------------------------------------------------------
    public  final List<RoleDTO> listAllRoles() {
        // Same result as listAll, including the superuser exclusion.
        final List<RoleDTO> roleDTOs = this.listAll();
        return roleDTOs;
    }

    //-----------------------------------------------------------------------------
    /*
     * Returns all roles registered in the system except the superuser role.
     */
    public  final List<RoleDTO> listAll() {
        final List<RoleDTO>         roleDTOs = new ArrayList<RoleDTO>();
        // Every role is loaded first; the superuser filter runs in memory after conversion.
        final List<Role>            allRoles = Role.findAllRoles (currentSession());
        for  (final Role role : allRoles) {
            final RoleDTO    roleDTO = RoleDAOImpl.convertToDTO (role);
            // The superuser test is made on the converted DTO, so it depends on the fields
            // convertToDTO copied.
            if  (roleDTO.isSuperUser()) {
                continue; // Do not send superuser role across
            }
            roleDTOs.add(roleDTO);
        }

        return roleDTOs;
    }

    //-----------------------------------------------------------------------------
    public  List<RoleDTO>  getRolesForUser (Long userID) {
        // An unknown user id raises the exception with no message and no type set, unlike find.
        final User  user = User.findUser (this.currentSession(), userID);
        if  (user == null) {
            throw  new XSBRecordDoesNotExistException();
        }
        final Set<Userrole>   usersRoles = user.getUserroles();
        final List<RoleDTO> roleDTOs = new ArrayList<RoleDTO>();
        for  (final Userrole userRole : usersRoles) {
            // Despite its name, getRoleId returns the linked Role entity, which is converted
            // directly; the result follows the iteration order of the user's role set.
            final Role role = userRole.getRoleId();
            final RoleDTO    roleDTO = RoleDAOImpl.convertToDTO (role);
            roleDTOs.add(roleDTO);
        }

        return roleDTOs;
    }

    //------------------------------------------------------------
    public  List<RoleDTO>  getRolesForUser (Long                  userID,
                                            List<PermissionAssignment> permissions) {
        // The permissions argument is not read; for the same user this returns the same roles as
        // the one-argument form.
        final User  user = User.findUser (this.currentSession(), userID);
        if  (user == null) {
            throw  new XSBRecordDoesNotExistException();
        }
        final Set<Userrole>   usersRoles = user.getUserroles();
        final List<RoleDTO> roleDTOs = new ArrayList<RoleDTO>();
        for  (final Userrole userRole : usersRoles) {
            final Role role = userRole.getRoleId();
            final RoleDTO    roleDTO = RoleDAOImpl.convertToDTO (role);
            roleDTOs.add(roleDTO);
        }

        return roleDTOs;
    }

    //-----------------------------------------------------------------------------
    @Transactional
    private Role  find (long roleId) {

        // Shared by delete and updateX, so both fail here, before any change, when the id is
        // unknown.
        final Role  role = Role.findRole (currentSession(), roleId);
        if  (role == null) {
            final Object params[] = new Object [] {this.className, Long.valueOf (roleId)};
            // The logged text is returned and reused as the exception message, and the type marks
            // the missing record as a role.
            final String errStr = this.messageProcess.log (5,
                                                           LogMessages.JPADAO_ROLE_NOT_EXIST_FOR_ID.name(),
                                                           params);
            XSBRecordDoesNotExistException exc = new XSBRecordDoesNotExistException (errStr);
            exc.setType(DTOType.ROLE);
            throw  exc;
        }

        return role;
    }

    //-----------------------------------------------------------------------------
    private  Role  findByName (String roleName) {
        // Runs the named query by role name; if several rows match, the first one in query order
        // is returned.
        final TypedQuery<Role> query =
            this.createNamedQuery ("Role.findByRoleName", Role.class);

        final List<Role>  roles = query.setParameter ("roleName", roleName)
                                       .getResultList();
        if  (roles.isEmpty()) {
            final Object params[] = new Object [] {this.className, roleName};
            final String errStr = this.messageProcess.log (5,
                                                           LogMessages.JPADAO_ROLE_NOT_EXIST_FOR_NAME.name(),
                                                           params);
            // Unlike findRoleByName, this exception has no DTO type set.
            throw new XSBRecordDoesNotExistException (errStr);
        }

        return roles.get (0);
    }

    //-----------------------------------------------------------------------------
    @Override
    public final RoleDTO read (Long roleId) {
        // The not-found path here logs nothing; the exception carries only the ROLE type.
        final Role role = Role.findRole (this.currentSession(), roleId);
        if  (role == null) {
            final XSBRecordDoesNotExistException exc = new XSBRecordDoesNotExistException();
            exc.setType(DTOType.ROLE);
            throw  exc;
        }

        final RoleDTO  roleDTO = RoleDAOImpl.convertToDTO (role);

        return roleDTO;
    }

    //-----------------------------------------------------------------------------
    @Override
    public final  RoleDTO readByName (String roleName) {
        // A missing name surfaces as the exception from findByName, with its logged message.
        final Role   role = this.findByName (roleName);
        final RoleDTO   roleDTO = RoleDAOImpl.convertToDTO (role);

        return roleDTO;
    }

    //-----------------------------------------------------------------------------
    @Transactional
    private  void     removeRole (Role role) {
        // Common removal step for delete and deleteByName once the entity has been located.
        this.remove (role);
        return;
    }

    //-----------------------------------------------------------------------------
    @Override
    @Transactional
    public final void delete (Long roleId) {
        // An unknown id throws from find, so remove is never reached for a missing role.
        final Role  role = this.find (roleId);
        this.removeRole (role);
        return;
    }

    //-----------------------------------------------------------------------------
    private Role findRoleByName (String roleName) {
        // Same lookup as findByName, but the exception is tagged with the ROLE type; deleteByName
        // and the duplicate check rely on this variant.
        final TypedQuery<Role> query =
            this.createNamedQuery("Role.findByRoleName", Role.class);
        final List<Role>  roles = query.setParameter ("roleName", roleName).getResultList();
        if  (roles.isEmpty()) {
            final Object params[] = new Object [] {this.className, roleName};
            final String errStr = this.messageProcess.log (5,
                                                           LogMessages.JPADAO_ROLE_NOT_EXIST_FOR_NAME.name(),
                                                           params);
            final XSBRecordDoesNotExistException   exc = new XSBRecordDoesNotExistException (errStr);
            exc.setType  (DTOType.ROLE);
            throw  exc;
        }

        return roles.get(0);
    }

    //-----------------------------------------------------------------------------
    @Transactional
    public final void deleteByName (String roleName) {
        // A missing name throws before removeRole runs.
        final Role   role = this.findRoleByName (roleName);
        this.removeRole (role);
        return;
    }

    //------------------------------------------------------------------------------
    @Override
    public  final void update (RoleDTO roleDTO) {
        // All checking and copying happens in updateX.
        this.updateX(roleDTO);
    }

    //------------------------------------------------------------------------------
    private  void verifyThatRoleDoesNotExist (String roleName) {
        // A not-found exception is the success signal here: a successful lookup means the name is
        // taken and a duplicate exception is raised, while a not-found exception is caught and the
        // method returns normally.
        try {
            this.findRoleByName (roleName);
            // If we get here, duplicate role name exists
            final Object params[] = new Object [] {this.className, roleName};
            final String errStr = this.messageProcess.log (5,
                                                           LogMessages.JPADAO_DUPLICATE_ROLE.name(),
                                                           params);
            final XSBDuplicateRecordException   exc = new XSBDuplicateRecordException (errStr);
            exc.setType (DTOType.ROLE);
            throw  exc;
        } catch (XSBRecordDoesNotExistException exc) {
            // Expect to get this exception, in which case, we can proceed with update

        }

        // If we get here, no duplicates found, and we're good to proceed.
        return;
    }

    //------------------------------------------------------------------------------
    private  void  exchangeFromRoleDTO (Role  dbRole, RoleDTO inDTO) {

        // Edits the loaded entity in place; id, creation time and the other properties keys are
        // left untouched.
        dbRole.setComment(inDTO.getComment());
        dbRole.setCreatorId(inDTO.getCreatorId());
        dbRole.setFlags(inDTO.getFlags());
        dbRole.setType(inDTO.getType());
        dbRole.setRoleName(inDTO.getRoleName());

        final List<String> permissionIds = inDTO.getPermissionIds();
        // A null permission list keeps the stored list as it is, unlike convertFromDTO, which
        // would store an empty list. A non-null list replaces only the permissionIds entry and
        // keeps any other keys in the parsed properties.
        if  (permissionIds != null) {
            final ResourceProperties resProps = ResourceProperties.deserializeFromJSONString (dbRole.getProperties());
            resProps.setProperty (PROP_KEY_PERMISSION_IDS, inDTO.getPermissionIds());

            dbRole.setProperties(resProps.serializeAsJSON());
        }
        return;
    }

    //------------------------------------------------------------------------------
    @Transactional
    private  void  updateX (RoleDTO inDTO) {
        // find throws for an unknown id before any field is compared or changed.
        final Role   role = this.find (inDTO.getId());
        final String origRoleName = role.getRoleName();
        final String incomingRoleName = inDTO.getRoleName();
        // A renamed role must not collide with an existing one
        if  (!origRoleName.equalsIgnoreCase (incomingRoleName)) {
            this.verifyThatRoleDoesNotExist (incomingRoleName);
        }
        // The copy runs only after the duplicate check passes, so a rejected rename leaves the
        // entity unchanged.
        this.exchangeFromRoleDTO (role, inDTO);
        this.persist (role);
    }


    //------------------------------------------------------------------------------
    public long getLastChangeTime() {
        // TODO Auto-generated method stub
        return 0;
    }

    //------------------------------------------------------------------------------
    public long getTotalRoleCount() {
        // TODO Auto-generated method stub
        return 0;
    }

    //------------------------------------------------------------------------------
    public List<RoleDTO> executeSearch (RoleSearchCriteria searchCriteria, long startPos) {
        // TODO Auto-generated method stub
        return null;
    }

    //------------------------------------------------------------------------------
    public long delete (RoleSearchCriteria searchCriteria) {
        // TODO Auto-generated method stub
        return 0;
    }

    //------------------------------------------------------------------------------
    public Long  addRole (RoleDTO roleDTO) {
        // TODO Auto-generated method stub
        return null;
    }

    //------------------------------------------------------------------------------
    public Object  createRole (RoleDTO roleDTO) {
        // TODO Auto-generated method stub
        return null;
    }

    //------------------------------------------------------------------------------
    public RoleDTO  getRole (Long roleId) {
        // TODO Auto-generated method stub
        return null;
    }

    //------------------------------------------------------------------------------
    public void  deleteRole (Long roleId) {
        // TODO Auto-generated method stub
    }

    //------------------------------------------------------------------------------
    public RoleDTO  updateRole (Long roleId, RoleDTO roleDTO) {
        // TODO Auto-generated method stub
        return null;
    }

    //------------------------------------------------------------------------------
    public List<RoleDTO>  searchRoles (RoleSearchCriteria searchCriteria) {
        // Ids, exact names and name lists are matched in the query; a wildcard pattern (already a
        // regex) and the paging window are applied to the result.
        final String name = searchCriteria.isCaseSensitive() ? "r.roleName" : "lower(r.roleName)";
        // In exclusion mode the exclude list supplies the names and both the phrase and name tests
        // are negated; the regex filter is never negated.
        final boolean exclusion = searchCriteria.isExclusion();
        final List<String> names = exclusion ? searchCriteria.getExcludeRoleNameList() : searchCriteria.getRoleNameList();
        // An empty id list counts as no id filter, not as "match nothing".
        final boolean byIds = searchCriteria.getRoleIdList() != null && !searchCriteria.getRoleIdList().isEmpty();
        final boolean byPhrase = searchCriteria.getExactPhrase() != null;
        // The exact phrase wins over the name list, and a non-null pattern also disables the name
        // list. An empty pattern string therefore drops the name filter, and because the regex
        // step treats an empty pattern as absent, no name filtering happens at all.
        final boolean byNames = !byPhrase && searchCriteria.getMatchesPattern() == null && names != null && !names.isEmpty();
        // The always-true condition lets each optional filter be appended with a plain " AND ".
        final StringBuilder hql = new StringBuilder ("SELECT r FROM Role r WHERE 1 = 1");
        if  (byIds) {
            hql.append (" AND r.roleId IN (:ids)");
        }
        if  (byPhrase) {
            // Example: a case-insensitive exclusion search with phrase "Ops" produces
            // lower(r.roleName) <> :phrase, and the phrase is bound as "ops".
            hql.append (" AND ").append (name).append (exclusion ? " <> :phrase" : " = :phrase");
        } else if  (byNames) {
            hql.append (" AND ").append (name).append (exclusion ? " NOT IN (:names)" : " IN (:names)");
        }
        // sortOrder always ends with r.roleId, so the ORDER BY clause is never empty.
        hql.append (" ORDER BY ").append (this.sortOrder (searchCriteria.getSortCriteria()));
        final TypedQuery<Role> query = this.createQuery (hql.toString(), Role.class);
        if  (byIds) {
            query.setParameter ("ids", searchCriteria.getRoleIdList());
        }
        if  (byPhrase) {
            // Without case sensitivity the value is lowercased to match the lower() applied to the
            // column.
            query.setParameter ("phrase", searchCriteria.isCaseSensitive() ? searchCriteria.getExactPhrase() : searchCriteria.getExactPhrase().toLowerCase());
        } else if  (byNames) {
            // Names are lowercased into a new list so the criteria's own list is not changed.
            final List<String> values = new ArrayList<String>();
            for  (final String n : names) {
                values.add (searchCriteria.isCaseSensitive() ? n : n.toLowerCase());
            }
            query.setParameter ("names", values);
        }
        final String pattern = searchCriteria.getMatchesPattern();
        // The pattern is used as a Java regex directly, with case folding when the search is
        // case-insensitive.
        final java.util.regex.Pattern regex = (pattern == null || pattern.isEmpty()) ? null
            : java.util.regex.Pattern.compile (pattern, searchCriteria.isCaseSensitive() ? 0 : java.util.regex.Pattern.CASE_INSENSITIVE);
        final List<RoleDTO> roleDTOs = new ArrayList<RoleDTO>();
        for  (final Role role : query.getResultList()) {
            // matches() requires the whole name to match: "adm.*" keeps "admin" but drops
            // "sysadmin".
            if  (regex == null || regex.matcher (role.getRoleName()).matches()) {
                roleDTOs.add (RoleDAOImpl.convertToDTO (role));
            }
        }
        // Paging runs after the regex filter. With 10 matches, start 8 and count 5, from is 8 and
        // to is min(13, 10), giving 2 results. A negative start is treated as 0, and a start past
        // the end yields an empty list.
        final int from = Math.min (Math.max (searchCriteria.getStartIndex(), 0), roleDTOs.size());
        // A count of zero or less returns everything from the start index to the end.
        final int to = searchCriteria.getRequestCount() > 0 ? Math.min (from + searchCriteria.getRequestCount(), roleDTOs.size()) : roleDTOs.size();
        // Copying the sublist detaches the result from the working list.
        return new ArrayList<RoleDTO> (roleDTOs.subList (from, to));
    }

    //------------------------------------------------------------------------------
    /**
     * The ORDER BY list for the sort criteria; only the name and id fields sort, the id breaks ties.
     */
    private String sortOrder (List<com.syncsort.dp.xsb.persistence.dto.SortCriteria> sortCriteria) {
        // Example: criteria [name DESC, size ASC] give "r.roleName DESC, r.roleId"; an unknown
        // field such as size is skipped, and null or empty criteria give just "r.roleId".
        final StringBuilder order = new StringBuilder();
        if  (sortCriteria != null) {
            for  (final com.syncsort.dp.xsb.persistence.dto.SortCriteria sort : sortCriteria) {
                final String field = "name".equals (sort.getFieldName()) ? "r.roleName"
                    : ("id".equals (sort.getFieldName()) ? "r.roleId" : null);
                if  (field != null) {
                    // Any sort order other than DESCENDING, including null, sorts ascending.
                    order.append (field).append (sort.getSortOrder() == com.syncsort.dp.xsb.persistence.dto.SortCriteria.SortOrderType.DESCENDING ? " DESC, " : " ASC, ");
                }
            }
        }
        return order.append ("r.roleId").toString();
    }

    //------------------------------------------------------------------------------
    public List<String>  listRoleSortFields() {
        // TODO Auto-generated method stub
        return null;
    }

    //------------------------------------------------------------------------------
    public List<String>  listRoleUpdateFields() {
        // TODO Auto-generated method stub
        return null;
    }

    //------------------------------------------------------------------------------
    public AggregationDTO  aggregate (String filter, String group, String op, String sort, Long skipCount, Long recordCount) {
        // TODO Auto-generated method stub
        return null;
    }

}
