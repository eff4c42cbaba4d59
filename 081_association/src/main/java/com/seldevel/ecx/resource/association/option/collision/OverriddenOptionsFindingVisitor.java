/*
 * Tree visitor that collects the options held by the ancestor nodes it is shown. Ancestors without
 * an option are skipped. PathFindingVisitor uses it to list what a leaf's option overrides.
 */
package com.seldevel.ecx.resource.association.option.collision;

import com.seldevel.ecx.resource.association.option.AssociatedOption;
import com.seldevel.ecx.resource.association.option.collision.tree.AbstractOptionsTreeVisitor;
import com.seldevel.ecx.resource.association.option.collision.tree.OptionsTreeNode;

import java.util.ArrayList;
import java.util.List;

public class OverriddenOptionsFindingVisitor extends AbstractOptionsTreeVisitor {
	private final List<AssociatedOption> overriddenOptions = new ArrayList<>();

	@Override
	public void onAncestor(OptionsTreeNode node) {
		// Options are kept in the order the traversal reaches the ancestors.
		node.getOption().ifPresent(overriddenOptions::add);
	}

	public List<AssociatedOption> getOverriddenOptions() {
		// Returns the live list, not a copy.
		return overriddenOptions;
	}
}
