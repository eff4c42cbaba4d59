/*
 * Walks an options tree and records one path for each leaf that carries an option. Each path holds
 * the leaf's metadata path, the leaf's option and the options of its ancestors, which that leaf
 * overrides. Paths build up in a private context across onLeaf calls. getPaths wraps whatever has
 * been gathered so far, so it should be called after the traversal finishes.
 */
package com.seldevel.ecx.resource.association.option.collision;

import com.seldevel.ecx.resource.association.option.AssociatedOption;
import com.seldevel.ecx.resource.association.option.collision.error.LeafNodeWithoutOptionException;
import com.seldevel.ecx.resource.association.option.collision.tree.AbstractOptionsTreeVisitor;
import com.seldevel.ecx.resource.association.option.collision.tree.OptionsTreeNode;
import com.seldevel.ecx.resource.association.option.collision.tree.OptionsTreePath;
import com.seldevel.ecx.resource.association.option.collision.tree.OptionsTreePaths;

import java.util.ArrayList;
import java.util.List;

public class PathFindingVisitor extends AbstractOptionsTreeVisitor {
    private final Context context = new Context();

    @Override
    public void onLeaf(OptionsTreeNode node) {
        // Leaves without an option produce no path.
        if (node.hasOption()) {
            OptionsTreePath path = new OptionsTreePath(//
                    node.getMetadataPath(),//
                    node.getOption().orElseThrow(() -> LeafNodeWithoutOptionException.withMetadataPath(node.getMetadataPath())),//
                    findOverriddenOptions(node)//
            );
            context.addPath(path);
        }
    }

    /**
     * Runs a second visitor over the leaf's ancestors to gather their options.
     */
    private static List<AssociatedOption> findOverriddenOptions(OptionsTreeNode node) {
        OverriddenOptionsFindingVisitor visitor = new OverriddenOptionsFindingVisitor();
        node.traverseAncestors(visitor);
        return visitor.getOverriddenOptions();
    }

    public OptionsTreePaths getPaths() {
        return context.getPaths();
    }

    /**
     * Holds the paths gathered during one traversal.
     */
    private static class Context {
        private final List<OptionsTreePath> paths = new ArrayList<>();

        public void addPath(OptionsTreePath path) {
            paths.add(path);
        }

        public OptionsTreePaths getPaths() {
            // Wraps the same list each call, so later addPath calls can still change what earlier
            // results see.
            return new OptionsTreePaths(paths);
        }

    }

}
