/*
 * Builds the site resources that both endpoints return, reading sites through SiteDAO. The list
 * endpoint converts every site via toResource, and the single-site endpoint converts the one read
 * by id.
 */
package com.syncsort.dp.xsb.api.site;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

/**
 * The sites at /api/site: the list (as "sites") and one site by id, each with id, name,
 * defaultSite, throttles, storageType, loadBalanceRatio and its self link. An unknown id is
 * answered 404 (the DAO's record-does-not-exist error).
 */
@RestController
public class SiteController {

	@Autowired
	private SiteDAO siteDAO;

	@GetMapping
	public Map<String, Object> list() {
		List<Map<String, Object>> sites = new ArrayList<Map<String, Object>>();
		for (SiteDTO site : siteDAO.listAll()) {
			sites.add(toResource(site));
		}
		// The response body has the shape {"sites": [...]}; an empty table gives an empty list.
		return Collections.<String, Object>singletonMap("sites", sites);
	}

	@GetMapping("/{id}")
	public Map<String, Object> get(@PathVariable long id) {
		return toResource(siteDAO.read(id));
	}

	private static Map<String, Object> toResource(SiteDTO site) {
		Map<String, Object> resource = new LinkedHashMap<String, Object>();
		// The id goes out as text, so 1000 becomes "1000".
		resource.put("id", String.valueOf(site.getId()));
		resource.put("name", site.getName());
		// A site whose flag is null is shown as false, so the field is always a boolean.
		resource.put("defaultSite", Boolean.TRUE.equals(site.getDefaultSite()));
		resource.put("throttles", site.getThrottles());
		resource.put("storageType", site.getStorageType());
		resource.put("loadBalanceRatio", site.getLoadBalanceRatio());
		// The link is built from the servlet mapping, not the request URI, so list and get give
		// the same link for a site, e.g. ending "/1000".
		String self = ServletUriComponentsBuilder.fromCurrentServletMapping().path("/{id}")
				.buildAndExpand(site.getId()).toUriString();
		resource.put("links", Collections.singletonMap("self", Collections.singletonMap("href", self)));
		return resource;
	}
}
