/*
 * Serves the REST endpoints for managing users: paged and filtered listing, reading, creating,
 * updating and deleting users, password and username changes, account state changes, and TOTP
 * settings. A list request goes through getUserPaginator, which turns the filter and sort
 * parameters into a UserSearchCriteria, runs the query once, and caches the sorted result as a
 * paginator in a per-session map under USER_PAGINATORS_KEY. Later page requests that pass that
 * paginator's ID reuse it without querying again. New passwords are checked by validatePassword
 * against password-rule preferences read through preferenceDAO. Expiry fields on each returned
 * user are computed by getPasswordExpiration from a default age that init loads at startup.
 */
package com.seldevel.ecx.api.security.controller;

import com.seldevel.ecx.api.security.domain.PasswordChangeData;
import com.seldevel.ecx.api.security.domain.User;
import com.seldevel.ecx.api.security.domain.XSBInvalidUserBrowseSessionException;
import com.seldevel.ecx.api.security.domain.XSBNewPasswordNotValidException;
import com.seldevel.ecx.api.security.domain.XSBPasswordAtLeastOneCapitalLetterException;
import com.seldevel.ecx.api.security.domain.XSBPasswordAtLeastOneNumberException;
import com.seldevel.ecx.api.security.domain.XSBPasswordAtLeastOneSpecialCharacterException;
import com.seldevel.ecx.api.security.domain.XSBPasswordTooLongException;
import com.seldevel.ecx.api.security.domain.XSBPasswordTooShortException;
import com.seldevel.ecx.api.security.domain.XSBUserCannotDeleteTenantAdminException;
import com.seldevel.ecx.api.security.resource.UserResource;
import com.seldevel.ecx.api.security.resource.UserResourceAssembler;
import com.seldevel.ecx.api.security.resource.UsersResource;
import com.seldevel.ecx.api.security.service.SecurityResourcesUpgrader;
import com.seldevel.ecx.mfa.totp.domain.error.TotpOperationNotPermittedException;
import com.seldevel.ecx.mfa.totp.domain.user.Requester;
import com.seldevel.ecx.mfa.totp.service.TotpService;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.exception.XSBUserDoesNotExistException;
import com.syncsort.dp.xsb.api.commons.util.SortedList;
import com.syncsort.dp.xsb.commons.XSBFilterOperator;
import com.syncsort.dp.xsb.commons.XSBFilterWithOp;
import com.syncsort.dp.xsb.commons.XSBFilters;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.persistence.dao.PreferenceDAO;
import com.syncsort.dp.xsb.persistence.dao.RbacPermissionDAO;
import com.syncsort.dp.xsb.persistence.dao.UserDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.PreferenceDTO;
import com.syncsort.dp.xsb.persistence.dto.PreferenceSearchCriteria;
import com.syncsort.dp.xsb.persistence.dto.PreferenceValue;
import com.syncsort.dp.xsb.persistence.dto.SortCriteria;
import com.syncsort.dp.xsb.persistence.dto.UserDTO;
import com.syncsort.dp.xsb.persistence.dto.UserSearchCriteria;
import com.syncsort.dp.xsb.service.commons.XSBAuthorizationException;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;
import com.syncsort.dp.xsb.sessionmanager.SessionManager;

import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Spring MVC controller whose collaborators are field-injected. init must finish before any
 * request, because the default password age that every expiry calculation falls back to is set
 * there.
 */
@Controller
public class UserController 
{   
	private static final Logger logger = LoggerFactory.getLogger(UserController.class);
	  /**
	   * Session property under which a map from paginator ID to UserPaginator is stored, so each
	   * HTTP session keeps its own browse sessions.
	   */
	  private static final String USER_PAGINATORS_KEY = "USER_PAGINATORS";
	  private static final String NAME = "name";
	  private static final String ID = "id";
	  private static final String USER_ID = "userId";
	  private static final String RESOURCEPOOLID = "resourcePoolId";
	  private static final String CASESENSITIVE = "caseSensitive";
	  private static final String YES = "yes";
	  /**
	   * Wildcard tokens. A single name filter that contains * or ? is treated as a pattern, and a
	   * pattern that is exactly "*", "?" or "*.*" after trimming is turned into an empty pattern,
	   * which the existing comment in processWildcardString describes as returning the entire
	   * list.
	   */
	  private static final String SIGN_STAR = "*";
	  private static final String SIGN_STAR_DOT_STAR = "*.*";
	  private static final String SIGN_QUESTION = "?";
	  /**
	   * Property name that init looks for in the authentication properties file, compared ignoring
	   * case.
	   */
	  private static final String PASSWORD_AGE = "passwordAge";
	  /**
	   * Preference whose value lists the names of the enabled password rules; the rule settings
	   * themselves are preferences whose keys start with this prefix.
	   */
	  private static final String PASSWORD_RULE = "pref.security.user.passwordrule";
	  private static final String PASSWORD_RULE_LEN = "pref.security.user.passwordrule.length";
	  private static final String PASSWORD_RULE_MINLEN = "pref.security.user.passwordrule.minimumLength";
	  private static final String PASSWORD_RULE_UL = "pref.security.user.passwordrule.upperCaseLetter";
	  private static final String PASSWORD_RULE_NUM = "pref.security.user.passwordrule.number";
	  /**
	   * Key compared ignoring case with each rule's name key, so it must match the stored
	   * preference key as written here.
	   */
	  private static final String PASSWORD_RULE_SC = "pref.security.user.passwordrule.sepecialCharacter";
	  /**
	   * Type keys that decide whether an enabled rule is checked in the integer pass (length
	   * bounds) or the string pass (required characters) of validatePassword.
	   */
	  private static final String TYPE_INTEGER = "pref.type.integer";
	  private static final String TYPE_STRING = "pref.type.string";
	  /**
	   * Page size used when the request gives none or a negative one.
	   */
	  private static final int USER_DEFAULT_PAGE_SIZE = 25;
	  
	  /**
	   * Any age of zero or below makes getPasswordExpiration report no expiry time.
	   */
	  private static final int DEFAULT_PASSWORD_AGE = 0; // passwords never expire
	  
	  @Autowired
	  private UserDAO userDAO;
	  @Autowired
	  private UserHelper userHelper;
	  @Autowired
	  private SecurityHelper securityHelper;
	  @Autowired
	  private UserRbac userRbac;
	  @Autowired
	  private SessionManager sessionManager;
	  @Autowired
	  RbacPermissionDAO rbacPermissionDAO;
	  @Autowired
	  private UserResourceAssembler userResourceAssembler;
	  
	  @Autowired
	  SecurityResourcesUpgrader upgrader;
	  
	  @Autowired
	    private PreferenceDAO preferenceDAO;
	    
	    @Autowired
	    private Translator translator;

      @Autowired
      private TotpService totpService;
	  
	  /**
	   * Default password age used for users whose DTO carries no age of their own; set once by
	   * init.
	   */
	  private int passwordAge;
	  
	/**
	 * Replaces the injected DAO; all password-rule and minimum-length lookups go through this
	 * field.
	 */
	public void setPreferenceDAO(PreferenceDAO preferenceDAO) {
        this.preferenceDAO = preferenceDAO;
    }
	  
	/**
	 * Runs once after injection. It resets the default age, reads the properties file if it exists
	 * (the relative path resolves against the process working directory), and then always calls
	 * the upgrader. An I/O error while loading the file propagates, so bean creation fails before
	 * the upgrade runs.
	 */
	@PostConstruct
	public void init() throws Exception {
		passwordAge = DEFAULT_PASSWORD_AGE;
		
	    // read password age key from persisted properties
		final String propertyFile = "repository/usr/com.syncsort.dp.xsb.service.authentication.properties";
		File f = new File( propertyFile);
		if (f.exists()) {
			Properties props = new Properties();
			try (FileInputStream in = new FileInputStream(propertyFile)) {
				props.load(in);
			}
			// Each key that equals passwordAge ignoring case overwrites the age. If several such
			// keys exist, the one iterated last wins, and Properties gives no iteration order.
			for (String key : props.stringPropertyNames()) {
				String value = props.getProperty(key);
				// A non-numeric value makes parseInt throw; the exception is swallowed, so the age
				// keeps its previous value, for example the default 0.
				try {
					 if (key.compareToIgnoreCase(PASSWORD_AGE) == 0) {
						 passwordAge = Integer.parseInt(value);
					 } 
				} catch (Exception ex) { 
					// swallow exception
				}
			} 
		}
		upgrader.upgrade();
	}
	  
  /**
   * A missing or empty browse session always starts a new paginator. An existing session with no
   * sorters reuses the cached one. An existing session sent with any sorter also starts a new one,
   * so re-sorting re-runs the query instead of reordering cached data.
   */
  private boolean createNewBrowseSession(String currentBrowseSession, Sorters sortOrder)
  {
    if ((currentBrowseSession == null) || (currentBrowseSession.isEmpty())) {
      return true;
    }
    if ((sortOrder == null) || (sortOrder.getSorters().length == 0)) {
      return false;
    }
    return true;
  }
  
  /**
   * Returns the paginator for this request. A new one is built from the tenant, filters and
   * sorters, queried through userHelper, sorted, and stored in the session map. A reused one is
   * looked up by ID; an unknown ID, for example one cached in a different HTTP session, throws
   * XSBInvalidUserBrowseSessionException with the ID as its parameter.
   */
  private UserPaginator getUserPaginator(String browseSession, XSBFilters filters, Sorters sortOrder, Long tenantId)
  {
    String sessionID = this.securityHelper.getSessionId();
    // Unchecked cast of the session property. On the first list call of a session it is absent, so
    // a fresh map is created and written back after the new paginator is added.
    Map<String, UserPaginator> userPaginators = (Map)this.sessionManager.getSessionIdentifierProperty(sessionID, USER_PAGINATORS_KEY);
    if (userPaginators == null) {
      userPaginators = new HashMap();
    }
    UserPaginator paginator;
    if (createNewBrowseSession(browseSession, sortOrder))
    {
      UserSearchCriteria sC = new UserSearchCriteria();
                  
      // Limits the query to the caller's tenant; with a null tenant no tenant restriction is set
      // on the criteria.
      if(tenantId != null){
    	  sC.setTenantIds(Arrays.asList(tenantId));
        }
      // Shared across all filters in the loop. Only a NOT_IN or NOT_EQUAL filter on name sets it,
      // and nothing resets it once it is true.
      boolean exclusion = false;
      if ((filters != null) && (filters.getFilters() != null)) {
      		
        for (XSBFilterWithOp f : filters.getFilters())
        {
          String name = f.getProperty();
		  Object value = f.getValue();
          // Filters with no property or no value are skipped entirely.
          if ((name != null) && (f.getValue() != null))
          {
        	// Per-filter include and exclude lists; which of them are used depends on the filter's
        	// property below.
        	List<String> xList = new ArrayList<String>();
            List<String> exList = new ArrayList<String>();
        	
        	// IN filter: an ArrayList value has each element stringified. Any other value is split
        	// on commas with surrounding whitespace removed, so "ann, bob ,cy" becomes [ann, bob,
        	// cy] and a value without commas becomes a one-element list.
        	if ((f.getOp() != null) && (f.getOp().equalsIgnoreCase(XSBFilterOperator.IN.toString()))) {
				if (value instanceof java.util.ArrayList) {
					ArrayList<Object> vList = (ArrayList<Object>)value;
					for (Object o : vList) {
						xList.add(o.toString());
					}
				}
				else {
					String sList = f.getValue().toString();
					if (sList.contains(",")) {
						List<String> items = Arrays.asList(sList.split("\\s*,\\s*"));
						for (String s : items) {
							xList.add(s);
						}
					}
					else {
						xList.add(sList);
					}
				}
        	} else if ((f.getOp() != null) && (f.getOp().equalsIgnoreCase(XSBFilterOperator.NOT_IN.toString()))) {
				if (value instanceof java.util.ArrayList) {
					ArrayList<Object> vList = (ArrayList<Object>)value;
					for (Object o : vList) {
						exList.add(o.toString());
					}
				}
				else {
					String sList = f.getValue().toString();
					if (sList.contains(",")) {
						List<String> items = Arrays.asList(sList.split("\\s*,\\s*"));
						for (String s : items) {
							exList.add(s);
						}
					}
					else {
						exList.add(sList);
					}
				}
                if (name.equals(NAME)){ exclusion = true;}
            } else if ((f.getOp() != null) && (f.getOp().equalsIgnoreCase(XSBFilterOperator.NOT_EQUAL.toString()))) {
                String sList = f.getValue().toString();
                exList.add(sList);
                if (name.equals(NAME)){ exclusion = true;}
            } else {
                String sList = f.getValue().toString();
                xList.add(sList);
            }
            
            // For id or userId, each included value is parsed as a long and an unparsable one
            // becomes 0, so ["5","x"] yields [5, 0]. Exclude values are ignored for ids, and a
            // later id filter replaces the list set by an earlier one.
            if ((name.equals(ID)) || (name.equals(USER_ID))) {
              List<Long> idList = new ArrayList();
              for (String x : xList) {
                try
                {
                  idList.add(Long.valueOf(Long.parseLong(x)));
                }
                catch (Exception ex)
                {
                  idList.add(Long.valueOf(0L));
                }
              }
              sC.setUserIdList(idList);
            }
            // A name filter sets both lists, plus the exclusion flag as it stands after this
            // filter.
            if (name.equals(NAME)) {
              sC.setUserList(xList);
              sC.setExcludeUserList(exList);
              sC.setExclusion(exclusion);
            }
            // Resource pool IDs are passed to the criteria as strings, without parsing.
            if (name.equals(RESOURCEPOOLID)) {
              sC.setResourcePoolIdList(xList);
            }
            // Case sensitivity is switched on only by the value "yes", ignoring case; any other
            // value leaves the criteria's default.
            if (name.equals(CASESENSITIVE))
            {
              String cs = f.getValue().toString();
              if ((cs != null) && (cs.equalsIgnoreCase(YES))) {
                sC.setCaseSensitive(true);
              }
            }
          }
        }
      }
      // Each sorter with a non-null property becomes a sort criterion, in the given order,
      // ascending when checkIfAsc is true and descending otherwise. Property names are passed
      // through unchanged.
      if (sortOrder != null)
      {
        List<SortCriteria> sortCriteria = new ArrayList();
        for (Sorter s : sortOrder.getSorters())
        {
          String name = s.getProperty();
          if (name != null)
          {
            String fieldName = name;
            SortCriteria js = new SortCriteria(fieldName, s.checkIfAsc() ? SortCriteria.SortOrderType.ASCENDING : SortCriteria.SortOrderType.DESCENDING);
            sortCriteria.add(js);
          }
        }
        sC.setSortCriteria(sortCriteria);
      }
      // The query uses sC unless a wildcard pattern was duplicated and converted. If duplicate
      // throws, the query runs on sC, which still holds the raw unconverted pattern.
      UserSearchCriteria criteria = sC;
      // Exact-phrase or pattern handling applies only when exactly one name is given. It reads the
      // exclude list when exclusion is set and the include list otherwise, so several names are
      // left to the lists alone.
      if (sC.isExclusion()) 
    	{
        List<String> userNames = sC.getExcludeUserList();
        if (userNames.size() == 1)
        {
        	String pattern = userNames.get(0);
            // A name without * or ? matches exactly (for example "admin"), while "adm*" is stored
            // as a pattern and then converted on the copy.
            if (!pattern.contains(SIGN_STAR) && !pattern.contains(SIGN_QUESTION)) {
                sC.setExactPhrase(pattern);
            }
            else {
                sC.setMatchesPattern(pattern);
                try {
                    criteria = sC.duplicate();
                    processWildcardString(criteria);
                }
                catch (CloneNotSupportedException e) {
                    // ignore exception and proceed with existing criteria object
                }        		
        	}
        }
      } 
      else 
      {
        List<String> userNames = sC.getUserList();
        if (userNames.size() == 1)
        {
        	String pattern = userNames.get(0);
            if (!pattern.contains(SIGN_STAR) && !pattern.contains(SIGN_QUESTION)) {
                sC.setExactPhrase(pattern);
            }
            else {
                sC.setMatchesPattern(pattern);
                try {
                    criteria = sC.duplicate();
                    processWildcardString(criteria);
                }
                catch (CloneNotSupportedException e) {
                    // ignore exception and proceed with existing criteria object
                }        		
        	}
        }
      }
      
      // The paginator takes this list as a snapshot, so later pages of the same browse session do
      // not see users added or changed after this query.
      List<UserDTO> users = this.userHelper.listUsers(criteria);
      
      securityHelper.getCurrentUser();
      // The query result is sorted again in memory by the same sorters, ignoring case.
      new SortedList().sortIgnoreCase(users, sortOrder);
      paginator = new UserPaginator(users);
      logger.info("Created new paginator: " + paginator.getID());
      // The map is written back to the session after each new paginator, so the ID returned to the
      // client can be looked up on the next page request. Each new browse session adds another
      // entry to the map.
      userPaginators.put(paginator.getID(), paginator);
      this.sessionManager.setSessionIdentifierProperty(sessionID, USER_PAGINATORS_KEY, userPaginators);
    }
    else
    {
      paginator = userPaginators.get(browseSession);
      if (paginator == null)
      {
        XSBInvalidUserBrowseSessionException exc = new XSBInvalidUserBrowseSessionException();
        exc.setParams(new String[] { browseSession });
        throw exc;
      }
    }
    return paginator;
  }
  
  /**
   * Null or empty patterns are left unchanged. Otherwise the trimmed pattern is either blanked
   * (for the match-all tokens) or converted to a regex by wildcardToRegex, which also receives the
   * exclusion flag, for example "adm*" with exclusion false.
   */
  private void processWildcardString(UserSearchCriteria criteria) {
      String wildcardString = criteria.getMatchesPattern();
      if (null == wildcardString) {
          return;
      }

      if (wildcardString.length() == 0) {
          return;
      }

      String wc = wildcardString.trim();
      // if wildCardString is "*" or "*.*" or "?", the return entire list is accomplished via blank
      if (wc.equals(SIGN_STAR) || wc.equals(SIGN_QUESTION) || wc.equals(SIGN_STAR_DOT_STAR)) {
          criteria.setMatchesPattern("");
      } else {
          criteria.setMatchesPattern(StringUtils.wildcardToRegex(wc, criteria.isExclusion()));
      }
  }
  
  /**
   * GET /user. The filter string is deserialized only when present, page parameters are
   * normalized, and browseSession is replaced with the paginator's ID, so the response carries the
   * ID the client must send to fetch further pages of the same result.
   */
  @RequestMapping(method={org.springframework.web.bind.annotation.RequestMethod.GET}, value={"/user"})
  public HttpEntity<UsersResource> getUsers(javax.servlet.http.HttpServletRequest request, @org.springframework.web.bind.annotation.RequestParam(value="filter", required=false) String filters, @org.springframework.web.bind.annotation.RequestParam(value="sort", required=false) Sorters sorters, @org.springframework.web.bind.annotation.RequestParam(required=false) Integer pageSize, @org.springframework.web.bind.annotation.RequestParam(required=false) Integer pageStartIndex, @org.springframework.web.bind.annotation.RequestParam(required=false) String browseSession)
  {
    
    XSBFilterWithOp[] op = null;
    if (filters != null) {
      op = XSBFilterWithOp.deSerialize(filters);
    }
    // Missing or negative values fall back to 25 and 0; a page size of 0 is kept as given.
    if ((pageSize == null) || (pageSize.intValue() < 0)) {
      pageSize = Integer.valueOf(USER_DEFAULT_PAGE_SIZE);
    }
    if ((pageStartIndex == null) || (pageStartIndex.intValue() < 0)) {
      pageStartIndex = Integer.valueOf(0);
    }
    List<UserResource> users = new ArrayList();
    // The tenant comes from the caller's session data, not from a request parameter.
    UserPaginator paginator = getUserPaginator(browseSession, new XSBFilters(op), sorters, securityHelper.getSessionData().getTenantId());
    browseSession = paginator.getID();
    
    // Expiry fields are filled in on each DTO of the page before it is converted to a resource.
    for (UserDTO user : paginator.getUsers(pageSize.intValue(), pageStartIndex.intValue())) {
    	getPasswordExpiration(user);
    	users.add(userResourceAssembler.toResource(request, user));
    }
    // A next link is offered whenever the page came back full, and a previous link whenever the
    // page does not start at index 0.
    boolean createNextLink = users.size() == pageSize.intValue();
    boolean createPrevLink = pageStartIndex.intValue() > 0;
    // The link for creating users is included only when userRbac reports create permission for the
    // caller.
    boolean createLink = userRbac.hasCreatePermission();
    UsersResource resource = UsersResource.toResource(users, pageStartIndex.intValue(), pageSize.intValue(), browseSession, createNextLink, createPrevLink, paginator.getTotal(), createLink, translator);
    
    return new ResponseEntity(resource, HttpStatus.OK);
  }
  
  /**
   * Loads one user through userHelper, fills in the expiry fields, and returns a resource that
   * also includes personas.
   */
  @RequestMapping(method={org.springframework.web.bind.annotation.RequestMethod.GET}, value={"/user/{userId}"})
  public HttpEntity<UserResource> getUser(javax.servlet.http.HttpServletRequest request, @PathVariable Long userId)
  {
    UserDTO user = this.userHelper.getUser(userId);
	  getPasswordExpiration(user);
    UserResource resource = userResourceAssembler.toResourceWithPersonas(request, user);
    return new ResponseEntity(resource, HttpStatus.OK);
  }
  
  /**
   * Checks the change data against whether the user is native, then checks the new password
   * against the configured rules, and only then changes anything. A non-null new username switches
   * to changeCredentials, which changes username and password together.
   */
  @RequestMapping(method={org.springframework.web.bind.annotation.RequestMethod.POST}, value={"/user/{userId}"}, params={"action=changePassword"})
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @ResponseBody
  public void changePassword(@RequestBody PasswordChangeData passwordChangeData, @PathVariable Long userId)
  {
    UserDTO user = this.userHelper.getUser(userId);
    passwordChangeData.validate(user.isNativeUser());
    
    //Validate the password against rules
    validatePassword(passwordChangeData.getNewPassword());
    
    if (passwordChangeData.getNewUsername() != null) {
      this.userHelper.changeCredentials(userId, passwordChangeData.getOldPassword(), passwordChangeData.getNewPassword(), passwordChangeData.getOldUsername(), passwordChangeData.getNewUsername());
    } else {
      this.userHelper.changePassword(userId, passwordChangeData.getOldPassword(), passwordChangeData.getNewPassword());
    }
  }
  
  /**
   * Looks the user up through userHelper, then changes the username only when a new one is
   * supplied; without one, nothing is changed.
   */
  @RequestMapping(method={org.springframework.web.bind.annotation.RequestMethod.POST}, value={"/user/{userId}"}, params={"action=changeUsername"})
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @ResponseBody
  public void changeUsername(@RequestBody PasswordChangeData passwordChangeData, @PathVariable Long userId)
  {
    this.userHelper.getUser(userId);
    if (passwordChangeData.getNewUsername() != null) {
      this.userHelper.changeUsername(userId, passwordChangeData.getOldUsername(), passwordChangeData.getNewUsername());
    }
  }
  
  /**
   * Account-state actions such as this one let userHelper change the state and return the updated
   * DTO, which is converted without a request and without expiry fields.
   */
  @RequestMapping(method={org.springframework.web.bind.annotation.RequestMethod.POST}, value={"/user/{userId}"}, params={"action=expirePassword"})
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @ResponseBody
  public HttpEntity<UserResource> expireUserPassword(@PathVariable Long userId)
  {
    UserResource resource = this.userResourceAssembler.toUserResource(null, this.userHelper.expirePassword(userId));
    return new ResponseEntity(resource, HttpStatus.OK);
  }
  
  @RequestMapping(method={org.springframework.web.bind.annotation.RequestMethod.POST}, value={"/user/{userId}"}, params={"action=unexpirePassword"})
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @ResponseBody
  public HttpEntity<UserResource> unexpireUserPassword(@PathVariable Long userId)
  {
    UserResource resource = this.userResourceAssembler.toUserResource(null, this.userHelper.unexpirePassword(userId));
    return new ResponseEntity(resource, HttpStatus.OK);
  }
  
  /**
   * Same pattern as the other account-state actions: helper call, then resource conversion with a
   * null request.
   */
  @RequestMapping(method={org.springframework.web.bind.annotation.RequestMethod.POST}, value={"/user/{userId}"}, params={"action=lock"})
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @ResponseBody
  public HttpEntity<UserResource> lockUser(@PathVariable Long userId)
  {
    UserResource resource = this.userResourceAssembler.toUserResource(null, this.userHelper.lockUser(userId));
    return new ResponseEntity(resource, HttpStatus.OK);
  }
  
  @RequestMapping(method={org.springframework.web.bind.annotation.RequestMethod.POST}, value={"/user/{userId}"}, params={"action=unlock"})
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @ResponseBody
  public HttpEntity<UserResource> unlockUser(@PathVariable Long userId)
  {
    UserResource resource = this.userResourceAssembler.toUserResource(null, this.userHelper.unlockUser(userId));
    return new ResponseEntity(resource, HttpStatus.OK);
  }
  
  /**
   * Same pattern: userHelper changes the state and returns the updated DTO, which is converted
   * with a null request.
   */
  @RequestMapping(method={org.springframework.web.bind.annotation.RequestMethod.POST}, value={"/user/{userId}"}, params={"action=disable"})
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @ResponseBody
  public HttpEntity<UserResource> disableUser(@PathVariable Long userId)
  {
    UserResource resource = this.userResourceAssembler.toUserResource(null, this.userHelper.disableUser(userId));
    return new ResponseEntity(resource, HttpStatus.OK);
  }
  
  @RequestMapping(method={org.springframework.web.bind.annotation.RequestMethod.POST}, value={"/user/{userId}"}, params={"action=enable"})
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @ResponseBody
  public HttpEntity<UserResource> enableUser(@PathVariable Long userId)
  {
    UserResource resource = this.userResourceAssembler.toUserResource(null, this.userHelper.enableUser(userId));
    return new ResponseEntity(resource, HttpStatus.OK);
  }
  
  /**
   * POST /user. A non-empty type parameter overrides the type in the body. The user is then
   * trimmed, validated and permission-checked, assigned the caller's tenant, and created. The
   * response is 201 with a Location header built from the controller's base link plus the new ID.
   */
  @RequestMapping(method={org.springframework.web.bind.annotation.RequestMethod.POST}, value={"/user"})
  public ResponseEntity<UserResource> addUser(javax.servlet.http.HttpServletRequest request, @RequestBody User user, @RequestParam(required=false) String type)
  {  
    if ((type != null) && (!type.isEmpty())) {
      user.setType(type);
    }
    user.trimWhitespace();
    user.validateForCreate();
    userResourceAssembler.validatePermissions(user.getPermissions());
    Long tenantId = securityHelper.getSessionData().getTenantId();
    UserDTO newUser = user.toUserDTO();
    newUser.setTenantId(tenantId);
    String userType = user.getType();
    
    //Validate the password against rules
    if (userType != null && (!userType.equals(UserDTO.UserType.LDAP_USER.toString()) && !userType.equals(UserDTO.UserType.LDAP_GROUP.toString())))
    	validatePassword(user.getPassword());
    
    UserDTO userDTO = this.userHelper.create(newUser);
    getPasswordExpiration(userDTO);
    UserResource resource = userResourceAssembler.toResource(request, userDTO);
    HttpHeaders headers = new HttpHeaders();
    URI location = WebMvcLinkBuilder.linkTo(UserController.class).slash(userDTO.getId()).toUri();
    headers.setLocation(location);
    return new ResponseEntity(resource, headers, HttpStatus.CREATED);
  }
  
  /**
   * PUT /user/{userId}. Trims the body and checks its permissions, then lets userHelper apply the
   * update. The password rules are not applied on this path.
   */
  @RequestMapping(method={org.springframework.web.bind.annotation.RequestMethod.PUT}, value={"/user/{userId}"})
  public HttpEntity<UserResource> updateUser(javax.servlet.http.HttpServletRequest request, @RequestBody User user, @PathVariable Long userId)
  {
    logger.info("Received request to update user id: {}", userId);
    user.trimWhitespace();
    userResourceAssembler.validatePermissions(user.getPermissions());
    UserDTO userDTO = this.userHelper.update(userId, user);
    getPasswordExpiration(userDTO);
    UserResource resource = userResourceAssembler.toResource(request, userDTO);
    logger.info("Done processing request to update user id: {}", userId);
    return new ResponseEntity(resource, HttpStatus.OK);
  }
  
  /**
   * Not mapped to a request. Reads directly through the DAO and turns a missing record into
   * XSBUserDoesNotExistException, with the ID as its parameter.
   */
  public UserDTO getUser(long userId)
  {
    try
    {
      return this.userDAO.read(userId);
    }
    catch (XSBRecordDoesNotExistException e)
    {
      XSBUserDoesNotExistException exc = new XSBUserDoesNotExistException();
      exc.setParams(new String[] { String.valueOf(userId) });
      throw exc;
    }
  }
  
  /**
   * DELETE: the ID arrives as a string and Long.valueOf throws NumberFormatException for
   * non-numeric input. A tenant admin cannot be deleted; the refusal names the user.
   */
  @RequestMapping(method={org.springframework.web.bind.annotation.RequestMethod.DELETE}, value={"/user/{userIdVal}"})
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @ResponseBody
  public void deleteUser(@PathVariable String userIdVal)
  {
    long userId = Long.valueOf(userIdVal).longValue();
    UserDTO user = getUser(userId);
    if (user.isTenantAdmin())
    {
      XSBUserCannotDeleteTenantAdminException exc = new XSBUserCannotDeleteTenantAdminException();
      exc.setParams(new String[] { user.getName() });
      throw exc;
    }
    this.userHelper.deleteUser(userId);
  }
  
  
  /**
   * Fills in the expiry fields on the DTO in place. The base time is the last password update, or
   * the creation time when that is null. The age is the user's own, or the default. The expiry
   * time is base + 86400 × age when both are positive, and 0 otherwise; for example, base 1000
   * with age 2 gives 173800.
   */
  private void getPasswordExpiration(UserDTO user) {
    if (user == null) {
		return;
	}
	Long pwdTime = user.getLastPasswordUpdate();
	if (pwdTime == null) {
		pwdTime = user.getCreationTime().getTime();
	}
	Long pwdExpired = 0L;	// assume no expiration
	Integer userPwdAge = user.getPasswordAge();
	if (userPwdAge == null) {
		userPwdAge = passwordAge;
	}
	if ((userPwdAge > 0) && (pwdTime > 0)) {
		pwdExpired = pwdTime + (86400L * userPwdAge);
	}
	// The DTO's age is overwritten, so a user without an age is reported with the default age.
	user.setPasswordAge(userPwdAge);
	user.setPasswordExpiresAt(pwdExpired);
	
	// Only sets the expired flag to true, when the expiry time is at or before the current Date
	// time; it never clears it.
	if ((userPwdAge > 0) && (pwdExpired > 0)) {
		Long now = (new Date()).getTime();
  	    if (pwdExpired <= now) {
  	    	user.setPasswordExpired(true);
  	    }
    }
  }
  
  
  	/**
  	 * Reads the list of enabled rule names from the preference value, or its default when the
  	 * value is null. Any failure, such as a missing preference or a value that is not a list,
  	 * yields an empty list, and validatePassword then skips both rule passes.
  	 */
  	private List<String> getPasswordRuleNames() {
	    List<String> rules = new ArrayList<String>();
	    try {
		    PreferenceDTO pref = this.preferenceDAO.readByNameKey(PASSWORD_RULE);
		    PreferenceValue value = pref.getValue();
		    if (value != null) {
		        Object obj = value.getValue();
		        if (obj == null) {
		            obj = value.getDefaultValue();
		        }
		        if (obj != null) {
		            List<String> names = (List<String>)obj;
		        	for (String name : names) {
		        		rules.add(name);
		        	}
		        }
		    }
	    } catch (Exception e) {
	    	// swallow exception
	    }
	    return rules;
  	}
  
  	/**
  	 * Returns every preference whose key matches the rule prefix followed by ".*". Any failure
  	 * yields an empty list, which also makes validatePassword skip the rule passes.
  	 */
  	private List<PreferenceDTO> getPasswordRules() {
	    try {
	    	PreferenceSearchCriteria crit = new PreferenceSearchCriteria();
	    	crit.setMatchesPatternKey(PASSWORD_RULE + ".*");
	    	return this.preferenceDAO.searchPreferences(crit);
	    } catch (Exception e) {
	    	// swallow exception
	    }
	    return new ArrayList<PreferenceDTO>();
  	}
  
	 /**
	  * Starts from 8 and replaces it with the preference value or its default. A null or
	  * non-Integer value throws during the cast or unboxing, the stack trace is printed, and 8 is
	  * returned.
	  */
	 private int getPasswordMinLength() {
		 
	     //The minimum password length is configurable
	     //via pref.security.user.passwordrule.minimumLength
	     int objpasswordMinLength = 8; 
		    try {
			    PreferenceDTO pref = this.preferenceDAO.readByNameKey(PASSWORD_RULE_MINLEN);
			    PreferenceValue value = pref.getValue();
			    if (value != null) {
			        Object obj = value.getValue();
			        if (obj == null) {
			            obj = value.getDefaultValue();
			        }
			        objpasswordMinLength = (Integer)obj;
			    }
		    } catch (Exception e) {
		    		e.printStackTrace();
		    }
		    return objpasswordMinLength;	    
	 }
  
  /**
   * Rejects a null or empty password, then enforces the minimum length, then runs the enabled
   * rules: first all integer rules, then all string rules, so a length failure is reported before
   * a missing-character failure. A rule is enabled when its name equals an entry in the name list,
   * ignoring case, and it is checked once per matching entry.
   */
  private void validatePassword(String password) {
	    if ((password == null) || (password.isEmpty())) {
	    		XSBNewPasswordNotValidException  ex = new XSBNewPasswordNotValidException();
	    		throw ex;
	    }
		  
	    List<PreferenceDTO> rules = getPasswordRules();
	    List<String> names = getPasswordRuleNames();
	    //The minimum password length is configurable
	    //via pref.security.user.passwordrule.minimumLength
	    int passMinLength = getPasswordMinLength();
      
	    //Validate Mimimum Length
	    if (password.length() < passMinLength) {
	        // The configured minimum is passed as an Integer here, while the rule passes below
	        // pass their bounds as strings.
	        XSBPasswordTooShortException  ex = new XSBPasswordTooShortException();
	        ex.setParams(new Integer[]{passMinLength});
    		throw ex;
	    }
      
	    //Check the Rules
	    if (names.size() < 1 || rules.size() < 1) {
	      return;
	    }
      
	    //Get password length
	    int passwordLen = password.length();
      
	    //Loop enabled rules for Integer values
	    for (String name : names) {
	        for (PreferenceDTO rule : rules) {
	    	        if (name.equalsIgnoreCase(rule.getName())) {
	    	            PreferenceValue prefValue = rule.getValue();
	    	            Object value = prefValue.getValue();
	    	            if (value == null) {
	    	                value = prefValue.getDefaultValue();
	    	            }

	    	            /*
	    	             * Integer rules: the minimum length rule and the length rule
	    	             * with its optional minimum and maximum bounds.
	    	             */
	    	            if (prefValue.getTypeKey().equalsIgnoreCase(TYPE_INTEGER)) {
	    	            	// The minimum-length rule, if enabled, is checked again here against
	    	            	// its own value; a null value skips the check.
	    	            	if (rule.getNameKey().equalsIgnoreCase(PASSWORD_RULE_MINLEN) && value != null) {
	    	                 if (passwordLen < ((Integer)value).intValue() ) {
		    	                 XSBPasswordTooShortException  ex = new XSBPasswordTooShortException();
		    	                 ex.setParams(new String[]{value.toString()});
		    	                 throw ex;
	    	                 }
	    	            	} else if (rule.getNameKey().equalsIgnoreCase(PASSWORD_RULE_LEN)) {
	    	                // check the Minimum & Maximum Password length
	    	                if (prefValue.getMinimum() != null) {
	    	                    // Check minimum password length
	    	                    if (passwordLen < prefValue.getMinimum().intValue()) {
			  	                    XSBPasswordTooShortException  ex = new XSBPasswordTooShortException();
			  	                    ex.setParams(new String[]{prefValue.getMinimum().toString()});
			  	                    throw ex;
	    	                    }
	    	                }
	    	                if (prefValue.getMaximum() != null) {
	    	                    // Check maximum password length
	    	                    if (passwordLen > (prefValue.getMaximum()).intValue()) {
			  	                    XSBPasswordTooLongException  ex = new XSBPasswordTooLongException();
					            ex.setParams(new String[]{prefValue.getMaximum().toString()});
			  	                    throw ex;
	    	                    }
	    	                }
	    	            }
	    	            }
	    	        } // end rules loop
	        } // end name loop
	    }
      
	    	    //Loop enabled rules for String values
	    	    for (String name : names) {
	    	        for (PreferenceDTO rule : rules) {
	    	    	        if (name.equalsIgnoreCase(rule.getName())) {
	    	    	            PreferenceValue prefValue = rule.getValue();
	    	    	            Object value = prefValue.getValue();
	    	    	            if (value == null) {
	    	    	                value = prefValue.getDefaultValue();
	    	    	            }
	    	    	            
	    	    	            /*
	    	    	             * String rules: the password must contain at least one of the rule's characters
	    	    	             */
	    	    	            if (prefValue.getTypeKey().equalsIgnoreCase(TYPE_STRING)) {
	    	    	            		// The password passes when any of its characters appears
	    	    	            		// in the rule's character string. For example, the rule
	    	    	            		// "0123456789" and the password "abc1" pass at '1'.
	    	    	            		boolean found = false;
						String ruleStr = (String)value;
						// check whether the password contains any character of the rule
						for (int i = 0, n = passwordLen; i < n; i++) {
							char ch = password.charAt(i);
							if (ruleStr.indexOf(ch) >=0) {
								found = true;
								break;
							}
						}
						// Which exception is thrown depends on the rule's name key. A failing
						// string rule whose key is not one of these three throws nothing.
						if (!found) {
							if (rule.getNameKey().equalsIgnoreCase(PASSWORD_RULE_UL) ) {
					  	                XSBPasswordAtLeastOneCapitalLetterException  ex = new XSBPasswordAtLeastOneCapitalLetterException();
					  	                ex.setParams(new String[]{value.toString()});
					  	                throw ex;

							}
							else if (rule.getNameKey().equalsIgnoreCase(PASSWORD_RULE_NUM)) {
					  	                XSBPasswordAtLeastOneNumberException  ex = new XSBPasswordAtLeastOneNumberException();
					  	                ex.setParams(new String[]{value.toString()});
					  	                throw ex;
							}
							else if (rule.getNameKey().equalsIgnoreCase(PASSWORD_RULE_SC)) {
					  	                XSBPasswordAtLeastOneSpecialCharacterException  ex = new XSBPasswordAtLeastOneSpecialCharacterException();
					  	                ex.setParams(new String[]{value.toString()});
					  	                throw ex;
							}
						}
	    	    	            }
	    	    	            } // end if rule
	    	    	        } // end rules loop
	    	        } // end name loop
  } // end validation
  
  
  /**
   * The TOTP actions pass the target user ID and the current session's requester to totpService. A
   * permission refusal is rethrown as XSBAuthorizationException with the user ID in the message;
   * success returns 200 with an empty body.
   */
  public @RequestMapping(method = { org.springframework.web.bind.annotation.RequestMethod.POST }, value = { "/user/{userId}" }, params = { "action=enableTotp" }) HttpEntity<Void> enableTotp(@PathVariable long userId) {
        try {
            this.totpService.configuration().enable(userId, requestingUser());
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (TotpOperationNotPermittedException e) {
            throw new XSBAuthorizationException("Cannot enable TOTP for user with ID " + userId, e);
        }
    }

   /**
    * Builds the requester from the current session, so each TOTP action is checked against the
    * caller.
    */
   private static Requester requestingUser() {
        return Requester.fromCurrentSession();
    }

   /**
    * Disables TOTP for the user; a refusal is translated the same way as for enabling.
    */
   public @RequestMapping(method = { org.springframework.web.bind.annotation.RequestMethod.POST }, value = { "/user/{userId}" }, params = { "action=disableTotp" }) HttpEntity<Void> disableTotp(@PathVariable long userId) {
        try {
            this.totpService.configuration().disable(userId, requestingUser());
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (TotpOperationNotPermittedException e) {
            throw new XSBAuthorizationException("Cannot disable TOTP for user with ID " + userId, e);
        }
    }

    /**
     * Expires the user's enrolled TOTP secret through the enrollment side of totpService; a
     * refusal becomes XSBAuthorizationException.
     */
    public @RequestMapping(method = { org.springframework.web.bind.annotation.RequestMethod.POST }, value = { "/user/{userId}" }, params = { "action=expireTotpSecret" }) HttpEntity<Void> expireTotpSecret(@PathVariable long userId) {
        try {
            this.totpService.enrollment().expire(userId, requestingUser());
            return new ResponseEntity<>(HttpStatus.OK);
        } catch (TotpOperationNotPermittedException e) {
            throw new XSBAuthorizationException("Cannot expire TOTP secret for user with ID " + userId, e);
        }
    }
  
}
