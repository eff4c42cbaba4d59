/*
 * Turns one Vadp domain object into the VadpResource the API returns. It copies the plain fields,
 * looks up the site name and the OSSM proxy, and adds one link for each action the Vadp's Actions
 * object permits. The overload with two flags can also attach configuration options, task info,
 * core count and available memory. Each of these optional parts is looked up on its own. When a
 * part is missing or its lookup fails, the problem is logged and that field stays unset, so the
 * rest of the resource is still returned.
 */
package com.seldevel.ecx.api.vadp.resource;

import com.seldevel.ecx.api.vadp.controller.VadpController;
import com.seldevel.ecx.api.vadp.rbac.Path;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxy;
import com.seldevel.ecx.serviceprovider.common.storage.ossm.proxy.OssmProxyService;
import com.seldevel.ecx.vadp.common.domain.Capacity;
import com.seldevel.ecx.vadp.common.domain.Tasks;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.common.domain.Version;
import com.seldevel.ecx.vadp.common.domain.action.Actions;
import com.seldevel.ecx.vadp.common.domain.security.api.ApiToken;
import com.syncsort.dp.xsb.api.commons.resource.TranslationKeys;
import com.syncsort.dp.xsb.api.commons.util.LinkHash;
import com.syncsort.dp.xsb.api.commons.util.UserUtility;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;
import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;
import com.syncsort.dp.xsb.persistence.dto.VadpDTO;

import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class VadpResourceAssembler {

	private static final Logger logger = LoggerFactory.getLogger(VadpResourceAssembler.class);

	private final SiteDAO siteDAO;
	private final Translator translator;
	private final ConfigurationResourceAssembler configurationResourceAssembler;
	private final TasksResourceAssembler tasksResourceAssembler;
	private final VadpResourceLinkFactory linkFactory;
	private final OssmProxyService ossmProxyService;

	@Autowired
	public VadpResourceAssembler(SiteDAO siteDAO, Translator translator,
			ConfigurationResourceAssembler configurationResourceAssembler,
			TasksResourceAssembler tasksResourceAssembler, VadpResourceLinkFactory linkFactory,
			OssmProxyService ossmProxyService) {

		// Each collaborator is checked once here, so construction fails with a
		// NullPointerException and the methods below can use the fields without null checks.
		this.siteDAO = Objects.requireNonNull(siteDAO);
		this.translator = Objects.requireNonNull(translator);
		this.configurationResourceAssembler = Objects.requireNonNull(configurationResourceAssembler);
		this.tasksResourceAssembler = Objects.requireNonNull(tasksResourceAssembler);
		this.linkFactory = Objects.requireNonNull(linkFactory);
		this.ossmProxyService = Objects.requireNonNull(ossmProxyService);
	}

	/**
	 * A null Vadp does not throw. It yields a bare VadpResource with no fields or links set.
	 */
	public VadpResource toResource(Vadp vadp) {
		if (vadp != null) {
			return toBaseResource(vadp);
		}
		return new VadpResource();
	}

	/**
	 * A present version is rendered with toString. An absent one is shown as the translated "Not
	 * Available" label, so the version field is never left unset here.
	 */
	private void includeVadpVersion(VadpResource resource, Vadp vadp) {
		Optional<Version> version = vadp.getVersion();
		if (version.isPresent()) {
			resource.setVersion(version.get().toString());
		} else {
			String versionNotAvailable = translator.translateByKey(TranslationKeys.vadpVersion("Not Available"));
			resource.setVersion(versionNotAvailable);

		}

		// addUpdateLink reads and casts the links already stored on the resource. This method must
		// therefore run after setLinks in toBaseResource, or the push-update link has nowhere to
		// go.
		vadp.getActions().update().ifPermitted(rationale -> linkFactory.addUpdateLink(resource, vadp));

	}

	/**
	 * Data fields come first. Then a LinkHash is seeded with the self URI and the controller root,
	 * and each permitted action adds one named entry. A denied action simply adds nothing.
	 */
	private VadpResource toBaseResource(Vadp vadp) {

		VadpResource resource = createResource(vadp);
		Actions actions = vadp.getActions();
		// The first argument is the controller root plus the Vadp id, so for id 7 it ends in "/7".
		// The second is the bare controller root.
		LinkHash links = new LinkHash(linkFactory.selfLink(vadp).build().toUriString(),
				WebMvcLinkBuilder.linkTo(VadpController.class).toUri().toString());
		linkFactory.addUserLink(links, vadp);

		actions.resume().ifPermitted(r -> {
			linkFactory.addResumeLink(links, vadp);
		});

		actions.suspend().ifPermitted(r -> {
			linkFactory.addSuspendLink(links, vadp);
		});

		actions.uninstall().ifPermitted(r -> {
			linkFactory.addUninstallLink(links, vadp);
		});

		actions.unregister().ifPermitted(r -> {
			linkFactory.addUnregisterLink(links, vadp);
		});

		actions.edit().ifPermitted(r -> {
			linkFactory.addEditLink(links, vadp);
		});

		actions.retrieveProxyInformation().ifPermitted(r -> {
			linkFactory.addProxyInfoLink(links, vadp);
		});

		actions.retrieveConfiguration().ifPermitted(r -> {
			linkFactory.addConfigurationLink(links, vadp);
		});

		actions.retrieveTasksInformation().ifPermitted(r -> {
			linkFactory.addTaskInfoLink(links, vadp);
		});

		actions.retrieveProxyOptions().ifPermitted(r -> {
			linkFactory.addProxyOptionsLink(links, vadp);
		});

		resource.setLinks(links);

		// This call must come after setLinks, because it can add the update link into that same
		// LinkHash.
		includeVadpVersion(resource, vadp);

		return resource;
	}

	private VadpResource createResource(Vadp vadp) {

		VadpResource resource = new VadpResource();

		resource.setDisplayName(vadp.getDisplayName());
		resource.setHostName(vadp.getHostName());
		resource.setIpAddr(vadp.getIpAddress());
		resource.setPort(vadp.getPort());
		resource.setSecurePort(vadp.getSecurePort());
		resource.setSiteId(vadp.getSiteId());
		resource.setSiteName(getSiteName(vadp.getSiteId()));
		// Both forms of the state are sent: the raw enum text, and on the next line its translated
		// display name.
		resource.setState(vadp.getState().toString());
		resource.setStateDisplayName(translator.translate(vadp.getState()));
		resource.setId(vadp.getId());
		resource.setRbacPath(Path.getVadpPath(vadp.getId()));
		resource.setDemo(vadp.isDemo());
		resource.setUser(toUser(vadp));
		// A missing API token becomes a null field instead of an empty string.
		resource.setApiToken(vadp.getApiToken().map(ApiToken::getValue).orElse(null));
		resource.setKeyFingerprint(vadp.getKeyFingerprint());
		resource.setKeyType(vadp.getKeyType());
		resource.setKey(vadp.getKey());
		
		// The OSSM lookup runs last because it keys on the id set a few lines above.
		resource  = setOssmProxyInfo(resource);

		return resource;
	}

	/**
	 * The proxy is looked up by the Vadp id as a string. A null result leaves the resource
	 * unchanged. A status of READY or INSTALLED sets ossmEnabled to true, and any other status
	 * leaves the flag as it was. Any exception is logged at info level and the resource is still
	 * returned. A null status throws after the proxy was already attached, so in that case the
	 * proxy field is set but ossmEnabled is not.
	 */
	private VadpResource setOssmProxyInfo(VadpResource resource) {

		try {
			OssmProxy ossmProxy = ossmProxyService.getByVadpId(String.valueOf(resource.getId()));
			if (ossmProxy == null) {
				return resource;
			}

			resource.setOssmProxy(ossmProxy);
			if (ossmProxy.getStatus().equals("READY") || ossmProxy.getStatus().equals("INSTALLED")) {
				resource.setOssmEnabled(true);
			}
		} catch (Exception e) {
			logger.info("Error getting ossm proxy", e);
		}
		return resource;
	}

	private static ObjWithHref toUser(Vadp vadp) {
		// The user href is built from the Vadp's identity id, not from the Vadp id.
		return UserUtility.generateUserHrefObject(VadpController.class, String.valueOf(vadp.getIdentityId()));
	}

	/**
	 * Returns the translated UNKNOWN state when the site no longer exists.
	 * 
	 * @param siteId the id of the site
	 * @return the site name
	 */
	private String getSiteName(long siteId) {
		try {
			SiteDTO siteDTO = siteDAO.read(siteId);
			// A null DTO and a missing-record exception both lead to the same translated UNKNOWN
			// label, so a deleted site does not make the whole resource fail.
			if (siteDTO == null) {
				return translator.translate(VadpDTO.State.UNKNOWN);
			}
			return siteDTO.getName();
		} catch (XSBRecordDoesNotExistException e) {
			return translator.translate(VadpDTO.State.UNKNOWN);
		}
	}

	/**
	 * The base resource is built first and the flags only add to it. For example, toResource(v,
	 * false, true) fills tasks, core count and memory but leaves proxyOptions unset.
	 */
	public VadpResource toResource(Vadp vadp, boolean includeProxyOptions, boolean includeTasksInfo) {

		VadpResource vadpResource = toResource(vadp);

		if (includeProxyOptions) {
			includeConfiguration(vadpResource, vadp);
		}

		if (includeTasksInfo) {
			includeTasksInfo(vadpResource, vadp);

			includeCoreCount(vadpResource, vadp);

			includeAvailableMemory(vadpResource, vadp);

		}

		return vadpResource;
	}

	private void includeTasksInfo(VadpResource vadpResource, Vadp vadp) {
		Optional<Tasks> tasks = vadp.findTasks();
		if (tasks.isPresent())
			vadpResource.setTasksInfo(tasksResourceAssembler.toResource(tasks.get()));
		else {
			// When tasks are absent the error is only logged. tasksInfo stays unset, and core
			// count and memory are still tried.
			logger.error("unable to retrieve tasks for proxy " + vadpResource.getHostName());
		}
	}

	private void includeCoreCount(VadpResource vadpResource, Vadp vadp) {
		Optional<Integer> cores = vadp.findCoreCount();
		if (cores.isPresent()) {
			vadpResource.setCorecount(cores.get());
		} else {
			logger.error("unable to retrieve core count for proxy " + vadpResource.getHostName());
		}
	}

	private void includeAvailableMemory(VadpResource vadpResource, Vadp vadp) {

		Optional<Capacity> availableMemory = vadp.findAvailableMemory();

		if (availableMemory.isPresent()) {
			// Memory is stored as a plain byte count taken from Capacity.inBytes.
			vadpResource.setAvailablememory(availableMemory.get().inBytes());
		} else {
			logger.error("unable to retreive memory for proxy " + vadpResource.getHostName());
		}
	}
	
	private void includeConfiguration(VadpResource vadpResource, Vadp vadp) {
		// Any exception from the lookup or the conversion is caught and logged as a warning, so
		// the resource is returned without proxyOptions.
		try {
			
			vadp.findConfiguration()
				.ifPresent(config -> vadpResource.setProxyOptions(configurationResourceAssembler.toResource(config)));

		}catch (Exception e) {
			logger.warn("Failed to find options for VADP (" + vadp.getDisplayName() + ")", e);
		}
	}

}
