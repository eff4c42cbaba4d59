package com.seldevel.ecx.resource.association.option.collision.tree;

/**
 * traverseDepthFirst calls onAnyNode, onLeaf and onDescendant; traverseAncestors calls onAnyNode,
 * onLeaf and onAncestor.
 */
public interface OptionsTreeVisitor {

    /**
     * Called every time a node is visited during traversal.
     *
     * @param node The visited node
     */
    void onAnyNode(OptionsTreeNode node);

    /**
     * Called when we visit, a leaf node.
     *
     * @param node The leaf node
     */
    void onLeaf(OptionsTreeNode node);

    /**
     * Called when the visitor visits a child node during traversal.
     *
     * @param node The sub-child node
     */
    void onDescendant(OptionsTreeNode node);

    /**
     * Called when the visitor visits the parent node during traversal.
     *
     * @param node The parent node
     */
    @SuppressWarnings("unused")
    void onAncestor(OptionsTreeNode node);

}
