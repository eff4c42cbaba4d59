/*
 * Maps policy sources to enumeration nodes by resource type. The types vm, folder and vmgroup are
 * matched case-insensitively here, and any other type goes to the superclass. The three node
 * classes differ only in their flags: a VM has no sub-content, a folder has sub-content, and a
 * vmgroup has sub-content and is a vApp. All three report themselves as sub-content.
 */
package com.seldevel.ecx.serviceprovider.recovery.hypervisor;

import com.seldevel.ecx.serviceprovider.recovery.common.CatalogCache;
import com.seldevel.ecx.serviceprovider.recovery.common.PolicySpecTypes;
import com.seldevel.ecx.serviceprovider.recovery.common.SourceEnumertator;

public class HypervisorSourceEnumertator extends SourceEnumertator {
	public HypervisorSourceEnumertator(CatalogCache cache, String siteId) {
		super(cache, siteId);
	}

	@Override
	public SourceEnumertator.Source newSource(PolicySpecTypes.Source source, String vAppHref) {
		String type = source.getResourceType();
		if ("vm".equalsIgnoreCase(type)) {
			return new VmSource(source, vAppHref);
		} else if ("folder".equalsIgnoreCase(type)) {
			return new FolderSource(source, vAppHref);
		} else if ("vmgroup".equalsIgnoreCase(type)) {
			return new VAppSource(source, vAppHref);
		}
		return super.newSource(source, vAppHref);
	}

	/**
	 * A leaf node: its hasSubContent is false, so the enumerator does not descend into it.
	 */
	public static class VmSource extends SourceEnumertator.Source {
		public VmSource(PolicySpecTypes.Source source, String vAppHref) {
			super(source, vAppHref);
		}

		@Override
		public boolean hasSubContent() {
			return false;
		}

		@Override
		public boolean isSubContent() {
			return true;
		}

		@Override
		public boolean isVApp() {
			return false;
		}
	}

	public static class FolderSource extends SourceEnumertator.Source {
		public FolderSource(PolicySpecTypes.Source source, String vAppHref) {
			super(source, vAppHref);
		}

		@Override
		public boolean hasSubContent() {
			return true;
		}

		@Override
		public boolean isSubContent() {
			return true;
		}

		@Override
		public boolean isVApp() {
			return false;
		}
	}

	public static class VAppSource extends SourceEnumertator.Source {

		public VAppSource(PolicySpecTypes.Source source, String vAppHref) {
			super(source, vAppHref);
		}

		@Override
		public boolean hasSubContent() {
			return true;
		}

		@Override
		public boolean isSubContent() {
			return true;
		}

		@Override
		public boolean isVApp() {
			return true;
		}
	}

}
