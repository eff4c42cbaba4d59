package com.syncsort.dp.xsb.commons.utility;

/** A tree given by its root node. */
public class Tree<T> {

	private TreeNode<T> rootElement;

	public TreeNode<T> getRootElement() {
		return rootElement;
	}

	public void setRootElement(TreeNode<T> rootElement) {
		this.rootElement = rootElement;
	}
}
