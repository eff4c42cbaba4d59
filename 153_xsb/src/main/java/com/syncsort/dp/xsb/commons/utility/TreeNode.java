package com.syncsort.dp.xsb.commons.utility;

import java.util.ArrayList;
import java.util.List;

/** A node of a tree holding data and its ordered children. */
public class TreeNode<T> {

	private T data;
	private final List<TreeNode<T>> children = new ArrayList<TreeNode<T>>();

	public TreeNode() {
	}

	public TreeNode(T data) {
		this.data = data;
	}

	public T getData() {
		return data;
	}

	public List<TreeNode<T>> getChildren() {
		return children;
	}

	public void addChild(TreeNode<T> child) {
		children.add(child);
	}

	/** First child whose data equals the given data, or null. */
	public TreeNode<T> getChild(T childData) {
		for (TreeNode<T> child : children) {
			if (child.data == null ? childData == null : child.data.equals(childData)) {
				return child;
			}
		}
		return null;
	}
}
