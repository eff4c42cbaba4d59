/*
 * Turns a UserDTO into the UserResource sent to clients. toUserResource copies identity, login,
 * password and TOTP state, then attaches a UserResourceLinks whose buildLinks adds only the action
 * links the current session may use, judged by UserRbac permissions, the logged-in user's id and
 * TotpService rules. toResource adds permission assignments from PersonaService, expanding pool
 * assignments into pool and role resources read through the DAOs, and toResourceWithPersonas
 * further adds persona resources. validatePermissions separately checks that every pool and role
 * id in an incoming assignment list exists, turning a missing record into a pool- or role-specific
 * exception.
 */
package com.seldevel.ecx.api.security.resource;

import static org.springframework.hateoas.server.mvc.WebMvcLinkBuilder.linkTo;

import com.seldevel.ecx.api.security.controller.UserController;
import com.seldevel.ecx.api.security.controller.UserRbac;
import com.seldevel.ecx.api.security.domain.XSBResourcePoolDoesNotExistException;
import com.seldevel.ecx.api.security.domain.XSBRoleDoesNotExistException;
import com.seldevel.ecx.api.security.service.PersonaService;
import com.seldevel.ecx.mfa.totp.domain.user.Requester;
import com.seldevel.ecx.mfa.totp.service.TotpService;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.persistence.dao.ResourcePoolDAO;
import com.syncsort.dp.xsb.persistence.dao.RoleDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.PermissionAssignment;
import com.syncsort.dp.xsb.persistence.dto.ResourcePoolDTO;
import com.syncsort.dp.xsb.persistence.dto.RoleDTO;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.service.commons.SessionData;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.LinkRelation;
import org.springframework.hateoas.UriTemplate;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

/**
 * This class has been introduced to define custom rules to build the
 * Hateoas part of Http response resource for users as per the Hateoas grammar.
 */
@Component
public class UserResourceAssembler {

	private static final Logger logger = LoggerFactory.getLogger(UserResourceAssembler.class);

	@Autowired
	private  ResourcePoolDAO poolDAO;

	@Autowired
	private  RoleDAO roleDAO;

	@Autowired
	private UserRbac userRbac;

	@Autowired
	private RoleResourceAssembler roleResourceAssembler;

	@Autowired
	private PoolResourceAssembler poolResourceAssembler;

	@Autowired
	private SecurityHelper securityHelper ;

	@Autowired
	private PersonaService personaService;

        @Autowired
        private PersonaResourceAssembler personaResourceAssembler;

	@Autowired
	private Translator translator;

	@Autowired
	private TotpService totpService;

	/**
	 * Reads the resource-level permission flag from the current session on each call, so the
	 * result follows whoever is logged in for this request.
	 */
	private boolean handleResPermissions()  {
		SessionData sessData = securityHelper.getSessionData();
		return sessData.isResPermissions();
	}
	/**
	 * This contains links
	 * Information, expansions, actions, etc.
	 * Replaces BaseResourceLinks with user specific overrides.
	 */
	public class UserResourceLinks extends BaseResourceLinks{

		/**
		 * Each link stays null unless buildLinks sets it. The class is a non-static inner class
		 * because buildLinks uses the enclosing assembler's securityHelper, userRbac and
		 * totpService, so it has to be created through an assembler instance, as toUserResource
		 * does.
		 */
		private Link sourceProvider;
		private Link sourceUser;
		
		private Link changePassword;
		private Link changeMetadata;
		private Link expirePassword;
		private Link unlockAccount;

		private Link enableTotp;
		private Link disableTotp;
		private Link expireTotpSecret;
				
		public void setChangePassword(Link changePassword) { this.changePassword = changePassword; }

		public Link getChangePassword() { return changePassword; }

		public void setSourceProvider(Link sourceProvider) { this.sourceProvider = sourceProvider; }

		public Link getSourceProvider() { return sourceProvider; }

		public void setSourceUser(Link sourceUser) { this.sourceUser = sourceUser; }

		public Link getSourceUser() { return sourceUser; }

    	public Link getChangeMetadata() { return changeMetadata;	}

    	public void setChangeMetadata(Link changeMetadata) { this.changeMetadata = changeMetadata; }

    	public void setExpirePassword(Link expirePassword) { this.expirePassword = expirePassword; }

    	public Link getExpirePassword() { return expirePassword; }

    	public void setUnlockAccount(Link unlockAccount) { this.unlockAccount = unlockAccount; }

    	public Link getUnlockAccount() { return unlockAccount; }

		public Link getEnableTotp() {
			return enableTotp;
		}

		public void setEnableTotp(Link enableTotp) {
			this.enableTotp = enableTotp;
		}

		public Link getDisableTotp() {
			return disableTotp;
		}

		public void setDisableTotp(Link disableTotp) {
			this.disableTotp = disableTotp;
		}

		public Link getExpireTotpSecret() {
			return expireTotpSecret;
		}

		public void setExpireTotpSecret(Link expireTotpSecret) {
			this.expireTotpSecret = expireTotpSecret;
		}

		/**
		 * The id must be a numeric string, since it is parsed with Long.valueOf and a non-numeric
		 * value throws NumberFormatException; toUserResource passes the DTO's Long id as text. The
		 * up and self links are always set, and every other link depends on a permission or state
		 * check.
		 */
		void buildLinks(String id, String type, Boolean isTenantAdmin, String sourceProviderUrl, String sourceUserUrl, HttpServletRequest request,
						Translator translator) {
			long userId = Long.valueOf(id);
			// The logged-in user's id is compared with the target id below, so a user can be kept
			// from deleting their own account while still being allowed to change their own
			// password.
			long loggedInUserId = securityHelper.getCurrentUser().getUserId();
			
			WebMvcLinkBuilder controllerLink = linkTo(UserController.class);
			Link up = controllerLink.slash("user").withRel("up");
			this.setUp(up);
			Link self = controllerLink.slash("user").slash(id).withSelfRel();
			this.setSelf(self);
			if (userRbac.hasPermission(id, "user.edit")) {
				Link edit = controllerLink.slash("user").slash(id).withRel("update").withTitle(translator.translateByKey("API_RESOURCES_ACTION_UPDATE"));
				this.setEdit(edit);
			}

			// Don't allow users to delete themselves, or delete the tenant admin
			if (userRbac.hasPermission(id, "user.delete") && (loggedInUserId != userId) && !isTenantAdmin) {
				Link delete = controllerLink.slash("user").slash(id).withRel("delete").withTitle(translator.translateByKey("API_RESOURCES_ACTION_DELETE"));
				this.setDelete(delete);
			}

			// Password and TOTP actions are offered only when the type string matches NATIVE_USER.
			// Any other user type gets none of these links, whatever its permissions.
			if(type.equals(UserDTO.UserType.NATIVE_USER.toString())) {
				// Having user.edit or being the same user is enough for all three password
				// actions. For example, user 7 viewing user 7 gets changePassword, expirePassword
				// and unlock even without user.edit. The action goes into the path segment as
				// "7?action=unlock".
				if (userRbac.hasPermission(id, "user.edit") || (loggedInUserId == Long.valueOf(id))) {
					changePassword = controllerLink.slash("user").slash(id + "?action=changePassword").withRel("action").withTitle(translator.translateByKey("API_RESOURCES_ACTION_CHANGE_PASSWORD"));
					expirePassword = controllerLink.slash("user").slash(id + "?action=expirePassword").withRel("action").withTitle(translator.translateByKey("API_RESOURCES_ACTION_EXPIRE_PASSWORD"));
					unlockAccount = controllerLink.slash("user").slash(id + "?action=unlock").withRel("action").withTitle(translator.translateByKey("API_RESOURCES_ACTION_UNLOCK"));
				}

				// A single Requester, taken from the current session, is shared by all three TOTP
				// checks. Each check decides on its own, so enable and disable links can appear
				// independently of each other and of the password links.
				var requester = Requester.fromCurrentSession();
				if (totpService.configuration().canEnable(userId, requester)) {
					enableTotp = controllerLink.slash("user").slash(id + "?action=enableTotp").withRel("action").withTitle(translator.translate(UserActionTranslationKey.ENABLE_TOTP));
				}

				if (totpService.configuration().canDisable(userId, requester)) {
					disableTotp = controllerLink.slash("user").slash(id + "?action=disableTotp").withRel("action").withTitle(translator.translate(UserActionTranslationKey.DISABLE_TOTP));
				}

				if (totpService.enrollment().canExpireSecret(userId, requester)) {
					expireTotpSecret = controllerLink.slash("user")
							.slash(id + "?action=expireTotpSecret").withRel("action")
							.withTitle(translator.translate(UserActionTranslationKey.EXPIRE_TOTP_SECRET));
				}
			}

			// A null or empty URL leaves the link unset. Otherwise the string is used as a URI
			// template with the "related" relation, without being built through the controller.
			if (sourceProviderUrl != null && !sourceProviderUrl.isEmpty()) {
				sourceProvider = Link.of(UriTemplate.of(sourceProviderUrl), LinkRelation.of("related"));
			}

			if (sourceUserUrl != null && !sourceUserUrl.isEmpty()) {
				sourceUser = Link.of(UriTemplate.of(sourceUserUrl), LinkRelation.of("related"));
			}
		}
	}

	/**
	 * Establish the permission assignments.
	 * We check if the user has logged in with resource level permission.
	 * If they have logged in with resourcepool level permission, we just fetch
	 * the resourcepools against the Ids.
	 */
	private List<PermissionAssignmentResource> getPermissionsInfo(HttpServletRequest request, UserDTO user) {
		// The session flag is read once, before the loop, and applies to every assignment in the
		// list.
		boolean includeResPermissions = handleResPermissions();
		  List<PermissionAssignmentResource> paListRes = new ArrayList<PermissionAssignmentResource>();
		  List<PermissionAssignment> perms = personaService.getAllPermissionAssignment(user);
		  for (PermissionAssignment pa : perms) {
			  PermissionAssignmentResource paRes = null;
			  // A non-pool assignment is kept only when the session uses resource-level
			  // permissions. It is then returned as its raw resource path with permission and role
			  // ids, without any lookups.
			  if (!pa.isPool()) {
				  if (includeResPermissions) {
					  paRes = PermissionAssignmentResource.toResource(pa.getResourcePath(), pa.getPermissionIds(),
							  pa.getRoleIds());
					  paListRes.add(paRes);
				  }
			  } else {
					  // A pool assignment is expanded: the pool and then each of its roles is read
					  // by numeric id and converted by its own assembler, so one DAO read happens
					  // per role. Errors from these reads are not caught here, so a missing record
					  // stops the whole conversion.
					  String poolId = pa.getResourcePoolId();
                                          ResourcePoolDTO poolDTO = poolDAO.read(Long.valueOf(poolId));
                                          ResourcePoolResource poolResource = poolResourceAssembler.toResource(request, poolDTO);
					  List<RoleResource> roles = new ArrayList<RoleResource>();

					  for (String roleId : pa.getRoleIds()) {
                                          RoleDTO roleDTO = roleDAO.read(Long.valueOf(roleId));
			        	  RoleResource roleResource = roleResourceAssembler.toResource(request, roleDTO);
			        	  roles.add(roleResource);
					  }
					  paRes = PermissionAssignmentResource.toResource(poolResource, roles);
					  paListRes.add(paRes);
			  }
		  }

		  return paListRes;
	}

	/**
	 * Converting UserDTO to UserResource
	 */
	public UserResource toResource(HttpServletRequest request, UserDTO user) {
		// Base fields and links are built first, and permissions are added afterwards;
		// toUserResource alone produces a resource with no permissions set.
		UserResource resource = toUserResource(request, user);
		resource.setPermissions(getPermissionsInfo(request, user));
		return resource;
	}

	public UserResource toResourceWithPersonas(HttpServletRequest request, UserDTO user) {
		// Builds on toResource, so the result has fields, links and permissions, and then the
		// personas are added.
		UserResource resource =  toResource (request, user);
		resource.setPersonas(toResource (request, user.getPersonas()));
		return resource;
	}
	
	public UserResource toUserResource(HttpServletRequest request, UserDTO user) {
		UserResource resource = new UserResource();
		String userId = user.getId().toString();
		String userType = user.getUserType().toString();
		// TOTP configuration and enrollment are looked up by the user's id before the resource is
		// filled in, which costs two service calls per user converted.
		boolean isTotpEnabled = totpService.configuration().isEnabled(user.getId());
		boolean isTotpEnrolled = totpService.enrollment().isEnrolled(user.getId());

		resource.setUserId(userId);
		resource.setName(user.getUserName());
		resource.setType(userType);
		resource.setTypeDisplayName(translator.translate(user.getUserType()));
		resource.setTenantId(user.getTenantId());
		
		// The RBAC path is built from the user id. For example, id 42 gives "user:0/user:42".
		resource.setRbacPath("user:0/user:" + userId);

		//Login Metadata
		resource.setLastLogin(user.getLastLogin());
		resource.setLoginCount(user.getLoginCount());
		resource.setLastFailedLogin(user.getLastFailedLogin());
		resource.setFailedLogin(user.getFailedLogin());
		
		//Password metadata
		resource.setLastPasswordUpdate(user.getLastPasswordUpdate());
		resource.setAccountDisabled(user.isAccountDisabled());
		resource.setAccountLocked(user.isAccountLocked());
		resource.setPasswordExpired(user.isPasswordExpired());
		resource.setPasswordAge(user.getPasswordAge());
		resource.setPasswordExpiresAt(user.getPasswordExpiresAt());

		//MFA metadata
		resource.getMfa().getTotp().setEnabled(isTotpEnabled);
		resource.getMfa().getTotp().setEnrolled(isTotpEnrolled);

		UserResourceLinks links = new UserResourceLinks();
		// The links receive the DTO's type string, tenant admin flag and source URLs. The tenant
		// admin flag stops the delete link from being offered even to a permitted caller.
		links.buildLinks(userId, userType, user.getTenantAdmin(), user.getSourceProvider(), user.getSourceUser(), request, translator);
		resource.setLinks(links);

		return resource;
	}

	private List<PersonaResource> toResource (HttpServletRequest request, Collection<Long> personaIds) {
		List<PersonaResource> retVal = new ArrayList<PersonaResource> ();
		// A null or empty id collection yields an empty list, never null. Otherwise each persona
		// is looked up and converted in the order the ids are iterated.
		if (personaIds != null && !personaIds.isEmpty()) {
			for (Long id: personaIds)
				retVal.add(toResource (request, id));
			return retVal;
		}
		return retVal;
	}

	private PersonaResource toResource (HttpServletRequest request,  Long personaId) {
		// Each persona id costs one PersonaService lookup before the persona assembler converts
		// it.
		PersonaService.Persona p = personaService.getPersona(personaId);
		
		return personaResourceAssembler.toPersonaResource (request, p);
	}
	/**
	 * Fails on the first id that does not exist and checks nothing after it. A blank or null pool
	 * id is skipped, and surrounding whitespace is trimmed before parsing. Text that Long.valueOf
	 * cannot parse throws NumberFormatException, which is not converted into either domain
	 * exception.
	 */
	public void validatePermissions(List<PermissionAssignment> permissions) {
		logger.info("Validating permissions input: {}", permissions);
		for (PermissionAssignment pa : permissions) {
			logger.debug("Current permission being validated is: {}", pa);
			String poolId = pa.getResourcePoolId();
			if ( (poolId != null) && !poolId.isEmpty()) {
					poolId = poolId.trim();
					logger.debug("Validating pool id: {}", poolId);
				try {
					poolDAO.read(Long.valueOf(poolId));
				} catch (XSBRecordDoesNotExistException e) {
					logger.error("Exception observed while reading pool resource against pool id: {}", poolId);
					XSBResourcePoolDoesNotExistException exc =  new XSBResourcePoolDoesNotExistException();
					// The exception parameters carry the trimmed pool id, so the error message
					// names the id that was actually looked up.
					exc.setParams(new String[] { String.valueOf(poolId) });
					throw exc;
				}


			}
			logger.debug("Pool id found vaid, now validating role ids: {}", pa.getRoleIds());
			// Role ids are checked whether or not a pool id was given. Each role id is trimmed
			// before parsing, and the first unknown one raises XSBRoleDoesNotExistException with
			// that id as its parameter.
			for (String roleId : pa.getRoleIds()) {
				roleId = roleId.trim();
				logger.debug("Current role id being validated is: {}", roleId);
				try {
					roleDAO.read(Long.valueOf(roleId));
				} catch (XSBRecordDoesNotExistException e) {
					logger.error("Exception observed while reading role against role id: {}", roleId);
					XSBRoleDoesNotExistException exc = new XSBRoleDoesNotExistException();
					exc.setParams(new String[] { String.valueOf(roleId) });
					throw exc;
				}
			}
		}
		logger.info("Validated permissions (poolId and roles) successfully.");


	}
}
