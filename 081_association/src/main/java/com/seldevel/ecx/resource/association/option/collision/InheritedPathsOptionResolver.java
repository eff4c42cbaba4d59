/*
 * Turns the paths found in an inherited-options tree into one inherited ResolvedOption, with the
 * paths' collisions and overridden options attached.
 */
package com.seldevel.ecx.resource.association.option.collision;

import com.seldevel.ecx.resource.association.option.collision.tree.OptionsTreePaths;

public class InheritedPathsOptionResolver {
    private final OptionsTreePaths paths;

    public InheritedPathsOptionResolver(OptionsTreePaths paths) {
        this.paths = paths;
    }

    public ResolvedOption resolve() {
        // When the paths yield no option, the resolved option holds null, so its key and value
        // read as null.
        return ResolvedOption.inherited(paths.findOption().orElse(null), paths.findCollisions(), paths.findOverriddenOptions());
    }

}
