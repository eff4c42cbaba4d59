package com.syncsort.dp.xsb.api.site;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import com.syncsort.dp.xsb.persistence.dao.SiteDAO;
import com.syncsort.dp.xsb.persistence.dto.SiteDTO;

/**
 * At start, when no site is flagged as the default site, creates it with the id of the setting
 * {@code xsb.site.default.id} and the name of {@code xsb.site.default.name}. Registrations without
 * a site id go to it.
 */
@Component
public class DefaultSite implements SmartInitializingSingleton {

	private static final Logger logger = LoggerFactory.getLogger(DefaultSite.class);

	@Autowired
	private SiteDAO siteDAO;

	@Value("${xsb.site.default.id:1000}")
	private long defaultSiteId;

	@Value("${xsb.site.default.name:Primary}")
	private String defaultSiteName;

	@Override
	public void afterSingletonsInstantiated() {
		try {
			createDefaultSite();
		} catch (RuntimeException e) {
			logger.error("Cannot create the default site", e);
		}
	}

	private void createDefaultSite() {
		for (SiteDTO site : siteDAO.listAll()) {
			if (Boolean.TRUE.equals(site.getDefaultSite())) {
				return;
			}
		}
		SiteDTO site = new SiteDTO();
		site.setId(defaultSiteId);
		site.setName(defaultSiteName);
		site.setSiteName(defaultSiteName);
		site.setDefaultSite(Boolean.TRUE);
		site.setThrottles(new ArrayList<>());
		site.setLoadBalanceRatio(50);
		siteDAO.create(site);
		logger.info("Created the default site {} ({})", defaultSiteName, defaultSiteId);
	}
}
