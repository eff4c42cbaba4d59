/*
 * Serves REST endpoints that check a caller's permission, list the RBAC paths the current user may
 * pick for a permission, and read or change which roles each user holds on one resource path. Role
 * grants live inside each UserDTO as non-pool PermissionAssignment entries keyed by resource path.
 * The private helpers find, clear and collect those entries, and every write persists the whole
 * user through userDAO. The add, update and delete handlers canonicalize the incoming path before
 * touching users, then answer with a fresh scan of all users for that path, so the response
 * reflects what was stored.
 */
package com.seldevel.ecx.api.security.controller;

import com.seldevel.ecx.api.security.domain.CheckPermissionInput;
import com.seldevel.ecx.api.security.domain.PermissionsInput;
import com.seldevel.ecx.api.security.resource.RbacPathsResource;
import com.seldevel.ecx.api.security.resource.ResourcePermissionsRes;
import com.syncsort.dp.xsb.persistence.dao.UserDAO;
import com.syncsort.dp.xsb.persistence.dto.PermissionAssignment;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Controller that handles the functionality of permissions.<br>
 */


@Controller
public class PermissionController
{
    /**
     * Persists a whole UserDTO; it is called once per changed user, after that user's assignment
     * has been edited in memory.
     */
    @Autowired
    private UserDAO userDAO;
    @Autowired
    private UserRbac userRbac;
    @Autowired
    private RoleRbac roleRbac;
    /**
     * Supplies single users by numeric id and, with a null argument, the user list scanned by the
     * path-wide operations.
     */
    @Autowired
    private UserHelper userHelper;
    @Autowired
    AuthorizationLib authorizationLib;

    //TODO may want to use @Valid annotation here to make sure they are integers
    @RequestMapping(method = RequestMethod.POST, value = "/permission/{permissionId}/action/check")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    @ResponseBody
    public void checkPermission(@PathVariable String permissionId, @RequestBody CheckPermissionInput input)
    {
        // The body is validated before the permission lookup; on success the mapping answers 204
        // with no body.
        input.validate();
        authorizationLib.assertPermission(input.getResourcePath(), permissionId);
    }

    @RequestMapping(method = RequestMethod.POST, value = "/permission/{permissionId}", params = {"action=getRbacPaths"})
    @ResponseBody
    public HttpEntity<RbacPathsResource> getRbacPaths(@PathVariable String permissionId, @RequestParam(required = false) String parentPath)
    {
        // parentPath is optional and is passed as null when the query omits it.
        List<String> rbacSelections = authorizationLib.getRbacSelectionsForCurrentUser(permissionId, parentPath);

        return new ResponseEntity<RbacPathsResource>(RbacPathsResource.toResource(rbacSelections), HttpStatus.OK);
    }

    /**
     * This overload ignores assignments that have no roles, so it only finds a grant that is still
     * in effect, as removal needs.
     */
    private PermissionAssignment getResourcePermissionsForUser(String rbacPath, UserDTO user) {
        return getResourcePermissionsForUser(rbacPath, user, false);
    }
    
    /**
     * Returns the first non-pool assignment whose path equals rbacPath ignoring case, or null.
     * With includeEmpty true, an assignment left without roles still matches, which lets add and
     * update refill it instead of attaching a second assignment for the same path.
     */
    private PermissionAssignment getResourcePermissionsForUser(String rbacPath, UserDTO user, boolean includeEmpty) {
        for (PermissionAssignment perm : user.getPermissions()) {
            if (perm.isPool() == false
                    && rbacPath.equalsIgnoreCase(perm.getResourcePath())
                    && (includeEmpty || !perm.getRoleIds().isEmpty())) {
                return perm;
            }
        }
        return null;
    }
    
    private void removeResourcePermissionsForUser(String rbacPath, UserDTO user) {
        // Only an assignment that still has roles is found, so a user with no matching grant, or
        // an already emptied one, is skipped without a database write.
        PermissionAssignment pa = getResourcePermissionsForUser(rbacPath, user);
        if (pa == null) {
            return;
        }
        // The assignment stays attached to the user; removeRoleIds is applied to it and then the
        // whole user is saved.
        pa.removeRoleIds();
        userDAO.update(user);
    }

    /**
     * Builds a map from user id to role ids for one path across every user from
     * userHelper.list(null); users whose matching assignment has no roles are left out.
     */
    private Map<String, Set<String>> getResourcePermissions(String rbacPath)
    {
        Map<String, Set<String>> permissionsMap = new HashMap<String, Set<String>>();
        List<UserDTO> users = userHelper.list(null);
        for (UserDTO user:users) {
            String userID = String.valueOf(user.getId());
            for (PermissionAssignment perm : user.getPermissions()) {
                // Only the first matching non-pool assignment per user is considered: the break
                // below ends the search even when that one is empty, so a later assignment for the
                // same path is never read.
                if (perm.isPool() == false
                        && rbacPath.equalsIgnoreCase(perm.getResourcePath())) {
                    if (!perm.getRoleIds().isEmpty()) {
                        // The key is the id in decimal form, so user 7 becomes "7".
                        permissionsMap.put(userID, perm.getRoleIds());
                    }
                    break;
                }
            }            
        }
        
        return permissionsMap;
    }


    @RequestMapping(method = RequestMethod.POST, value = "/permissions", params = { "action=delete" })
    @ResponseBody
    public HttpEntity<ResourcePermissionsRes> deleteResourcePermissions(@Valid @RequestBody PermissionsInput input)
    {
        // The canonical form is used both to find each user's assignment and in the response.
        String rbacPath = PermissionAssignment.getCanonicalResourcePath(input.getRbacPath());
        for (PermissionsInput.PermissionMapping perm: input.getPermissions()) {
            // Each account is checked for user.view before its user is loaded; the role ids in the
            // mappings play no part in deletion.
            userRbac.assertPermission(perm.getAccountId(), "user.view");
            // A non-numeric account id makes Long.valueOf throw NumberFormatException.
            UserDTO user = userHelper.getUser(Long.valueOf(perm.getAccountId()));
            removeResourcePermissionsForUser(rbacPath, user);
        }

        Map<String, Set<String>> resPermissions = getResourcePermissions(rbacPath);
        return new ResponseEntity<ResourcePermissionsRes>(ResourcePermissionsRes.toResource(rbacPath, resPermissions), HttpStatus.OK);

    }

    @RequestMapping(method = RequestMethod.POST, value = "/permissions", params = { "action=update" })
    @ResponseBody
    public HttpEntity<ResourcePermissionsRes> updateResourcePermissions(@Valid @RequestBody PermissionsInput input)
    {
        Map<String, List<String>> permissionsMap = new HashMap<String, List<String>>();
        
        // All user and role checks run in this first loop, before any user is written. A repeated
        // account id keeps only its last role list, because put overwrites the earlier one.
        for (PermissionsInput.PermissionMapping perm:input.getPermissions()) {
            userRbac.assertPermission(perm.getAccountId(), "user.view");
            
            for (String roleId:perm.getRoleIds()) {
                roleRbac.assertPermission(roleId, "role.view");
            }
            
            permissionsMap.put(perm.getAccountId(), perm.getRoleIds());
        }
        
        String rbacPath = PermissionAssignment.getCanonicalResourcePath(input.getRbacPath());
        // Replace semantics over every user: anyone absent from the input loses their roles on the
        // path, and anyone present gets exactly the listed roles. For example, input {"5": [r1]}
        // while user 9 holds [r2] on the path clears user 9 and sets user 5 to [r1].
        List<UserDTO> users = userHelper.list(null);
        for (UserDTO user : users) {
            String userID = String.valueOf(user.getId());

            // The match is on String.valueOf(user.getId()), so an account id written as "007"
            // never matches user 7, and that user is treated as absent.
            if (!permissionsMap.containsKey(userID)) {
                removeResourcePermissionsForUser(rbacPath, user);
                continue;
            }
            
            PermissionAssignment pa = getResourcePermissionsForUser(rbacPath, user, true);
            if (pa == null) {
                pa = new PermissionAssignment();
                pa.setResourcePath(rbacPath);
                user.addPermission(pa);
            }
            // setRoleIds overwrites the assignment's roles, unlike addRoleIds in the add handler.
            pa.setRoleIds(permissionsMap.get(userID));
            userDAO.update(user);
        }
            
        Map<String, Set<String>> resPermissions = getResourcePermissions(rbacPath);
        return new ResponseEntity<ResourcePermissionsRes>(ResourcePermissionsRes.toResource(rbacPath, resPermissions), HttpStatus.OK);
    }
    

    @RequestMapping(method = RequestMethod.GET, value = "/permissions")
    @ResponseBody
    public HttpEntity<ResourcePermissionsRes> getResourcePermissionsHandler(@RequestParam(required = true) String rbacPath)
    {
        // The path is used as given; it is compared to stored paths ignoring case.
        Map<String, Set<String>> resPermissions = getResourcePermissions(rbacPath);
        return new ResponseEntity<ResourcePermissionsRes>(ResourcePermissionsRes.toResource(rbacPath, resPermissions), HttpStatus.OK);
    }
    
    @RequestMapping(method = RequestMethod.POST, value = "/permissions", params = { "action=add" })
    @ResponseBody
    public HttpEntity<ResourcePermissionsRes> addResourcePermissions(@Valid @RequestBody PermissionsInput input)
    {
        // The checks are the same as in update, but only the listed users are touched, and other
        // users keep their roles on the path.
        Map<String, List<String>> permissionsMap = new HashMap<String, List<String>>();
        for (PermissionsInput.PermissionMapping perm:input.getPermissions()) {
            userRbac.assertPermission(perm.getAccountId(), "user.view");
            for (String roleId:perm.getRoleIds()) {
                roleRbac.assertPermission(roleId, "role.view");
            }
            permissionsMap.put(perm.getAccountId(), perm.getRoleIds());
        }

        String rbacPath = PermissionAssignment.getCanonicalResourcePath(input.getRbacPath());
        for (Map.Entry<String, List<String>> entry: permissionsMap.entrySet()) {
            String userID = entry.getKey();
            UserDTO user = userHelper.getUser(Long.valueOf(userID));
            PermissionAssignment pa = getResourcePermissionsForUser(rbacPath, user, true);
            if (pa == null) {
                pa = new PermissionAssignment();
                pa.setResourcePath(rbacPath);
                user.addPermission(pa);
            }
            // addRoleIds is applied to the existing assignment instead of replacing its roles as
            // update does.
            pa.addRoleIds(entry.getValue()); // TODO: Check for permission.
            userDAO.update(user);
        }
            
        Map<String, Set<String>> resPermissions = getResourcePermissions(rbacPath);
        return new ResponseEntity<ResourcePermissionsRes>(ResourcePermissionsRes.toResource(rbacPath, resPermissions), HttpStatus.OK);
    }
    
}
