/*
 * Builds a tree of options keyed by metadata path segments and lets callers collect path summaries
 * from it. Options are inserted beneath a single root node, and findAllPaths walks the tree depth
 * first with a path-finding visitor and returns what that visitor gathered.
 */
package com.seldevel.ecx.resource.association.option.collision.tree;

import com.seldevel.ecx.resource.association.option.AssociatedOption;
import com.seldevel.ecx.resource.association.option.collision.PathFindingVisitor;
import com.seldevel.ecx.resource.association.path.MetadataPath;

/**
 * Tree data structure representation of property options.
 * Assembled by MetadataPath.
 */
public class OptionsTree {

    private final OptionsTreeNode rootNode;

    public OptionsTree() {
        this(OptionsTreeNode.root());
    }

    OptionsTree(OptionsTreeNode rootNode) {
        this.rootNode = rootNode;
    }

    public void addOption(AssociatedOption option) {
        // Null options are ignored silently.
        if (option != null) {
            MetadataPath metadataPathRelativeToRootNode = option.getMetadataPath().withoutRootSegment();
            rootNode.insert(metadataPathRelativeToRootNode, option);
        }
    }

    public OptionsTreePaths findAllPaths() {
        PathFindingVisitor visitor = new PathFindingVisitor();
        rootNode.traverseDepthFirst(visitor);
        return visitor.getPaths();
    }

}
