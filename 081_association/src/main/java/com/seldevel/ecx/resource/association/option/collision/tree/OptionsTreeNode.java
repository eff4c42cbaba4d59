package com.seldevel.ecx.resource.association.option.collision.tree;

import com.seldevel.ecx.resource.association.option.AssociatedOption;
import com.seldevel.ecx.resource.association.path.MetadataPath;
import com.seldevel.ecx.resource.association.path.RootSegment;
import com.seldevel.ecx.resource.association.path.Segment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * An opinionated node of the options tree, anything marked with "public" carries
 * a specific semantic meaning otherwise these internals should be invisible to the application.
 */
public class OptionsTreeNode {

    private final Segment key;
    private AssociatedOption option;

    private final OptionsTreeNode parent;
    private final List<OptionsTreeNode> children;

    /**
     * A null parent marks the root; getMetadataPath and traverseAncestors stop there.
     */
    OptionsTreeNode(OptionsTreeNode parent, Segment key, AssociatedOption option) {
        this.key = key;
        this.option = option;
        this.parent = parent;
        children = new ArrayList<>();
    }

    /**
     * Create the root node of the options tree
     *
     * @return an empty root node
     */
    public static OptionsTreeNode root() {
        return withoutOption(null, new RootSegment());
    }

    private static OptionsTreeNode withoutOption(OptionsTreeNode parent, Segment key) {
        return new OptionsTreeNode(parent, key, null);
    }

    /**
     * Insert a new property option at the associated metadata path.
     *
     * @param metadataPath the metadata path of the option
     * @param option       a property option mapped to the metadata path
     */
    public void insert(MetadataPath metadataPath, AssociatedOption option) {
        // Each recursion consumes one segment. When none are left, the option is stored on this
        // node and replaces any earlier one, so the last insert for a path wins.
        MetadataPath metadataPathWithoutRoot = metadataPath.withoutRootSegment();

        if (metadataPathWithoutRoot.hasSegments()) {
            // insert into child
            OptionsTreeNode node = findByKeyOrCreate(metadataPathWithoutRoot.firstSegment());
            node.insert(metadataPathWithoutRoot.withoutFirstSegment(), option);
        } else {
            // insert into here
            this.option = option;
        }
    }

    /**
     * A child is only created when no existing child matches, so at most one child per key exists
     * and findAny is unambiguous.
     */
    private OptionsTreeNode findByKeyOrCreate(Segment segment) {
        return children.stream()
                .filter(child -> child.hasKey(segment))
                .findAny()
                .orElseGet(addChildNode(segment));
    }

    /**
     * The supplier adds to children, so it must run only when no match was found; orElseGet
     * evaluates it lazily for that reason.
     */
    private Supplier<? extends OptionsTreeNode> addChildNode(Segment segment) {
        return () -> {
            OptionsTreeNode node = withoutOption(this, segment);
            children.add(node);
            return node;
        };
    }

    List<OptionsTreeNode> getChildren() {
        return children;
    }

    /**
     * Walk the tree depth-first from this node towards the children
     *
     * @param visitor a traversal call back
     */
    @SuppressWarnings("Duplicates")
    public void traverseDepthFirst(OptionsTreeVisitor visitor) {
        // onLeaf fires for every childless node, with or without an option. onDescendant gets each
        // child before that child's own onAnyNode.
        visitor.onAnyNode(this);

        if (isLeafNode()) {
            visitor.onLeaf(this);
        } else {
            for (OptionsTreeNode child : children) {
                visitor.onDescendant(child);
                child.traverseDepthFirst(visitor);
            }
        }
    }

    /**
     * Walk the tree from this node towards the ancestors
     */
    @SuppressWarnings("Duplicates")
    public void traverseAncestors(OptionsTreeVisitor visitor) {
        visitor.onAnyNode(this);

        // Only the starting node can be a leaf here, because every ancestor has at least one child
        // on this walk.
        if (isLeafNode()) {
            visitor.onLeaf(this);
        }

        if (hasParent()) {
            visitor.onAncestor(parent);
            parent.traverseAncestors(visitor);
        }
    }

    public boolean hasKey(Segment key) {
        return Objects.equals(this.key, key);
    }

    private boolean isRoot() {
        return parent == null;
    }

    private boolean hasParent() {
        return !isRoot();
    }

    /**
     * Leaf means childless; a node holding an option may still have children.
     */
    private boolean isLeafNode() {
        return children.isEmpty();
    }

    public boolean hasOption() {
        return option != null;
    }

    /**
     * Calculate the current metadata path associated with this node from logical path segment keys.
     *
     * @return The node's metadata path
     */
    public MetadataPath getMetadataPath() {
        // Built root-down by recursion. For root, then a, then b, the root path gets a and then b
        // appended.
        if (isRoot()) {
            return MetadataPath.root();
        }
        return parent.getMetadataPath().append(key);
    }

    public Optional<AssociatedOption> getOption() {
        return Optional.ofNullable(option);
    }

}
