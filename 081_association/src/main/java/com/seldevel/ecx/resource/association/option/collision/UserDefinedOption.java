/*
 * Holds one key's user-set state: at most one direct option and a tree of inherited options. A
 * direct option always wins on resolve, and every option found on the tree's paths is reported as
 * overridden by it. Without a direct option, the tree's paths decide the value and report
 * collisions via InheritedPathsOptionResolver. The add methods mutate and return this, unlike
 * DefaultOption.
 */
package com.seldevel.ecx.resource.association.option.collision;

import com.seldevel.ecx.resource.association.option.AssociatedOption;
import com.seldevel.ecx.resource.association.option.collision.tree.OptionsTree;
import com.seldevel.ecx.resource.association.option.collision.tree.OptionsTreePaths;

import java.util.function.Consumer;

public class UserDefinedOption implements ResolvableOption {
	private final OptionsTree inheritedOptionsTree = new OptionsTree();
	/**
	 * Null until addOption is called; a later call replaces the earlier one.
	 */
	private AssociatedOption directOption;

	public static UserDefinedOption withOption(String key, AssociatedOption option) {
		return with(key, o -> o.addOption(option));
	}

	/**
	 * Builds an empty option and applies one add to it; key does not reach the new object.
	 */
	private static UserDefinedOption with(String key, Consumer<UserDefinedOption> func) {
		UserDefinedOption userDefinedOption = new UserDefinedOption();
		func.accept(userDefinedOption);
		return userDefinedOption;
	}

	public static UserDefinedOption withInheritedOption(String key, AssociatedOption option) {
		return with(key, o -> o.addInheritedOption(option));
	}

	@Override
	public UserDefinedOption addOption(AssociatedOption option) {
		directOption = option;
		return this;
	}

	@Override
	public UserDefinedOption addInheritedOption(AssociatedOption option) {
		inheritedOptionsTree.addOption(option);
		return this;
	}

	@Override
	public ResolvedOption resolve() {
		// Paths are computed in both branches, since the direct case still needs them to list
		// overridden options.
		OptionsTreePaths paths = inheritedOptionsTree.findAllPaths();
		if (hasDirectOption()) {
			return ResolvedOption.direct(directOption, paths.findAllOptions());
		} else {
			InheritedPathsOptionResolver resolver = new InheritedPathsOptionResolver(paths);
			return resolver.resolve();
		}
	}

	private boolean hasDirectOption() {
		return directOption != null;
	}

}
