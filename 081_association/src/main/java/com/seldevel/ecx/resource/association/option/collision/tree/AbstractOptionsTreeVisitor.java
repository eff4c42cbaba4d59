/*
 * Implements every visitor callback as a no-op, so subclasses override only the traversal events
 * they need.
 */
package com.seldevel.ecx.resource.association.option.collision.tree;

abstract public class AbstractOptionsTreeVisitor implements OptionsTreeVisitor {
    public void onAnyNode(OptionsTreeNode node) {

    }

    public void onLeaf(OptionsTreeNode node) {

    }

    public void onDescendant(OptionsTreeNode node) {

    }

    public void onAncestor(OptionsTreeNode node) {

    }
}
