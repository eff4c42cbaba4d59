/*
 * Computes protection coverage counts for virtual machines and applications from the hypervisor
 * and application catalogs, and wraps them with links in a CoverageResource. Each catalog is
 * queried once per build. Items are sorted into categories, and each item in a category is counted
 * as protected, failed or unprotected. A final "all" entry sums the preceding entries. The catalog
 * providers are connected on first use and kept in fields for later builds.
 */
package com.seldevel.ecx.api.spec.resource;

import com.seldevel.ecx.api.spec.controller.SpecController;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class CoverageResourceAssembler {
	private static final String K8S = "k8s";
	private static final String OPENSHIFT = "openshift";
	private static final String OFFICE365 = "office365";
	private static final String FILE = "file";
	private static final String K8SVOL = "kubernetesvol";
	private static final String VM = "vm";
	private static final String DB = "db";
	private static final String CLOUD = "cloud";
	private static final String CONTAINER = "container";
	private static final String ALL = "all";
	private static final String COVERAGE = "coverage";
	/**
	 * Upper bound on items per catalog query, passed as the size with an offset of 0, so a single
	 * page is read.
	 */
	private static final int MAX_QUERY_SIZE = 65536;
	/**
	 * JSON list naming the isFailed, isProtected and applicationType properties, sent with each
	 * catalog query.
	 */
	private static final String FIELDS_FILTER = "[{\"property\":\"isFailed\",\"op\":\"=\",\"value\":true},{\"property\":\"isProtected\",\"op\":\"=\",\"value\":true},{\"property\":\"applicationType\",\"op\":\"=\",\"value\":true}]";

	private DTOCatalogProvider hcp;
	private DTOCatalogProvider acp;

	@Autowired
	private CatalogFactory catalogFactory;

	/**
	 * Build coverage resource
	 * 
	 * @return
	 */
	public CoverageResource buildCoverageResource(String type) {
		CoverageResource resource = new CoverageResource();

		// Stats come in a fixed order: vm, db, container, file, cloud, then all.
		resource.setStats(this.getAllResourceStats());
		resource.setLinks(this.setCoverageResourceLinks());

		return resource;
	}

	private List<CoverageResourceStats> getAllResourceStats() {
		List<CoverageResourceStats> stats = new ArrayList<CoverageResourceStats>();

		/**
		 * Query catalogs
		 */

		stats.add(this.getVmResourceStats());
		stats.addAll(this.getAppResourceStats());
		// The combined entry is computed before it is added, so it sums only the five category
		// entries and never itself; vm 3, db 2, container 1, file 0 and cloud 4 give an "all"
		// total of 10.
		stats.add(this.getCombinedStats(stats));

		return stats;
	}

	private CoverageResourceStats getCombinedStats(List<CoverageResourceStats> stats) {
		Integer total = 0, failed = 0, prot = 0, unprot = 0;
		for (CoverageResourceStats stat : stats) {
			total += stat.getTotalResources();
			failed += stat.getFailedResources();
			prot += stat.getProtectedResources();
			unprot += stat.getUnprotectedResources();
		}

		// The constructor takes unprotected before protected, with failed last among the counts,
		// so the argument order here matters.
		return new CoverageResourceStats(total, unprot, prot, failed, ALL);
	}

	private List<CoverageResourceStats> getAppResourceStats() {
		if (this.acp == null)
			this.acp = catalogFactory.getCatalog("application", null).connect(null);
		List<DatabaseInfo> apps = acp.query(new DatabaseInfo(), null, FIELDS_FILTER, null, 0, MAX_QUERY_SIZE,
				FilterCriteria.CollectionCriteria.BASEONLY.name());

		List<DatabaseInfo> typeDbs = new ArrayList<DatabaseInfo>();
		List<DatabaseInfo> typeCloud = new ArrayList<DatabaseInfo>();
		List<DatabaseInfo> typeK8s = new ArrayList<DatabaseInfo>();
		List<DatabaseInfo> typeFilesystem = new ArrayList<DatabaseInfo>();
		List<CoverageResourceStats> appStats = new ArrayList<CoverageResourceStats>();

		for (DatabaseInfo app : apps) {
			// Kubernetes and OpenShift types count as containers, office365 as cloud and file as
			// filesystem; kubernetesvol entries are dropped and appear in no entry, not even all;
			// any other type falls into db.
			if (app.getApplicationType().equals(K8S) || app.getApplicationType().equals(OPENSHIFT))
				typeK8s.add(app);
			else if (app.getApplicationType().equals(FILE))
				typeFilesystem.add(app);
			else if (app.getApplicationType().equals(OFFICE365))
				typeCloud.add(app);
			else if (app.getApplicationType().equals(K8SVOL))
				continue;
			else
				typeDbs.add(app);
		}

		appStats.add(this.countAppsForType(typeDbs, DB));
		appStats.add(this.countAppsForType(typeK8s, CONTAINER));
		appStats.add(this.countAppsForType(typeFilesystem, FILE));
		appStats.add(this.countAppsForType(typeCloud, CLOUD));

		return appStats;
	}

	private CoverageResourceStats countAppsForType(List<DatabaseInfo> apps, String type) {
		Integer total = 0, failed = 0, prot = 0, unprot = 0;

		for (DatabaseInfo app : apps) {
			// Each item lands in exactly one bucket, and protected wins over failed, so total
			// always equals prot + failed + unprot; three apps, one protected and failed, one
			// failed and one neither, give prot 1, failed 1, unprot 1.
			total++;

			if (app.isProtected())
				prot++;
			else if (app.isFailed())
				failed++;
			else
				unprot++;
		}

		return new CoverageResourceStats(total, unprot, prot, failed, type);
	}

	private CoverageResourceStats getVmResourceStats() {
		// Connected on the first call and reused afterward; acp follows the same pattern for the
		// application catalog.
		if (this.hcp == null)
			this.hcp = catalogFactory.getCatalog("hypervisor", null).connect(null);

		List<HypervisorVirtualMachineDTO> vms = hcp.query(new HypervisorVirtualMachineDTO(), null, FIELDS_FILTER, null,
				0, MAX_QUERY_SIZE, FilterCriteria.CollectionCriteria.BASEONLY.name());

		Integer total = 0, failed = 0, prot = 0, unprot = 0;

		for (HypervisorVirtualMachineDTO vm : vms) {
			// Same counting rule as countAppsForType, applied to hypervisor VMs, with protected
			// taking precedence over failed.
			total++;

			if (vm.isProtected())
				prot++;
			else if (vm.isFailed())
				failed++;
			else
				unprot++;
		}

		return new CoverageResourceStats(total, unprot, prot, failed, VM);
	}

	/**
	 * Build coverage links rel:self, up
	 * 
	 * @return
	 */
	private BaseResourceLinks setCoverageResourceLinks() {
		BaseResourceLinks links = new BaseResourceLinks();
		WebMvcLinkBuilder controllerLink = null;
		// Self is the SpecController base plus "/coverage", while up is the SpecController base
		// itself.
		controllerLink = WebMvcLinkBuilder.linkTo(SpecController.class).slash(COVERAGE);
		Link self = controllerLink.withSelfRel();
		Link up = WebMvcLinkBuilder.linkTo(SpecController.class).withRel("up");
		links.setSelf(self);
		links.setUp(up);

		return links;
	}
}
