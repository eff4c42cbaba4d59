package com.seldevel.ecx.serviceprovider.recovery.common;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This enumerator is a helper that expands the selected policy source items
 * into the list of root sources and their sub content, looked up in the catalog.
 * Excluded sources are skipped.
 * 
 */
public class SourceEnumertator {

	/**
	 * A simple wrapper class for the source since <code>PolicySpecTypes.Source</code> does not do much.
	 */
	public static abstract class Source {
		/**
		 * Wraps a policy source with the href of its parent vApp, which is null for root items.
		 */
		private PolicySpecTypes.Source policySource;
		private String vAppHref;

		public abstract boolean hasSubContent();

		public abstract boolean isSubContent();

		public abstract boolean isVApp();

		public Source(PolicySpecTypes.Source source, String vAppHref) {
			policySource = source;
			this.vAppHref = vAppHref;
		}

		public PolicySpecTypes.Source getPolicySource() {
			return policySource;
		}

		public String getvAppHref() {
			return vAppHref;
		}
	}

	/**
	 * The default implementation supports root items only, without sub content.
	 *
	 */
	public static class DefaultSource extends Source {

		public DefaultSource(PolicySpecTypes.Source source, String vAppHref) {
			super(source, vAppHref);
		}

		@Override
		public boolean hasSubContent() {
			return false;
		}

		@Override
		public boolean isSubContent() {
			return false;
		}

		@Override
		public boolean isVApp() {
			return false;
		}
	}

	private CatalogCache cache;
	private String siteId;
	private Set<String> excluded;

	public SourceEnumertator(CatalogCache cache, String siteId) {
		this.cache = cache;
		this.siteId = siteId;
	}

	/**
	 * Call this to enumerate the root sources to get their sub content.
	 * @param sources The root active source items.
	 * @return The complete list of root and sub content.
	 */
	public List<Source> enumSources(List<PolicySpecTypes.Source> sources) {

		// Rebuilt on every call, and must be filled before the loop below reads it.
		getExcludedSources(sources);

		// Only an initial capacity, since sub content can grow the list past sources.size().
		List<Source> allSources = new ArrayList<>(sources.size());

		for (PolicySpecTypes.Source source : sources) {

			// The lookup key must match the one getExcludedSources chose: the version href when a
			// version exists, else the source href.
			if ( source.getVersion() == null ) {
				if ( excluded.contains(source.getHref())) {
					continue;
				}
			} else {
				if ( excluded.contains(source.getVersion().getHref())) {
					continue;
				}
			}

			Source rootSource = newSource(source, null);

			allSources.add(rootSource);

			// Never true for DefaultSource. Sub content is walked only when a subclass overrides
			// newSource. It needs a non-null version.
			if (rootSource.hasSubContent()) {
				String type = source.getResourceType();
				String href = source.getVersion().getHref();
				PolicySpecTypes.Copy copy = source.getVersion().getCopy();

				allSources.addAll(enumRootContent(href, type, copy, rootSource.isVApp()));
			}
		}

		return allSources;
	}

	/**
	 * Create a set of excluded root sources, holding both the source href
	 * and the catalog self link of each excluded source.
	 */
	private void getExcludedSources(List<PolicySpecTypes.Source> sources) {
		excluded = new HashSet<>();

		for (PolicySpecTypes.Source source : sources) {
			if ( source.isExcluded()) {
				final String href;
				if ( source.getVersion() == null ) {
					href = source.getHref();
				} else {
					href = source.getVersion().getHref();
				}

				// The catalog self link is also stored, because sub content compares its own self
				// link against this set.
				String filterHref = Util.addSiteFilter(href, siteId);
				Catalog.Content content = cache.getCatalogObject(filterHref, Catalog.Content.class);
				excluded.add(href);
				excluded.add(content.getLinks().getSelf());
			}
		}
	}

	private List<Source> enumRootContent(String href, String type, PolicySpecTypes.Copy copy,
	                                                    boolean isVApp) {

		List<Source> subSources = new ArrayList<>();

		String filterHref = Util.addSiteFilter(href, siteId);
		Catalog.Content content = cache.getCatalogObject(filterHref, Catalog.Content.class);
		subSources.addAll(enumContents(content, copy, isVApp));

		return subSources;
	}

	/**
	 * The parent vApp for the sub content must be supplied by the caller.
	 */
	private List<Source> enumSubContent(Catalog.Content content, String vAppHref, PolicySpecTypes.Copy copy) {

		List<Source> subSources = new ArrayList<>();
		String type = content.getResourceType();
		String href = content.getLinks().getSelf();

		// An excluded item skips its whole subtree.
		if (excluded.contains(href)) {
			return subSources;
		}

		Source subSource = newSource(new PolicySpecTypes.Source("", type, href, copy), vAppHref);

		// An item that is not itself sub content is left out, but its children are still walked.
		if (subSource.isSubContent()) {
			subSources.add(subSource);
		}

		if (subSource.hasSubContent()) {
			subSources.addAll(enumContents(content, copy, subSource.isVApp()));
		}

		return subSources;
	}

	private List<Source> enumContents(Catalog.Content content, PolicySpecTypes.Copy copy, boolean isVApp) {

		List<Source> subSources = new ArrayList<>();
		String href = content.getLinks().getSelf();
		Catalog.Contents contents = cache.getCatalogObject(content.getLinks().getContents(), Catalog.Contents.class);

		for (Catalog.Content child : contents.getContents()) {
			// Children get the parent's self link as vAppHref only when the parent is a vApp.
			// Otherwise they get null.
			subSources.addAll(enumSubContent(child, isVApp ? href : null, copy));
		}

		return subSources;
	}

	/**
	 * Override point. Subclasses return Source types that report sub content or vApps.
	 */
	protected Source newSource(PolicySpecTypes.Source source, String vAppHref) {
		return new DefaultSource(source, vAppHref);
	}
}
