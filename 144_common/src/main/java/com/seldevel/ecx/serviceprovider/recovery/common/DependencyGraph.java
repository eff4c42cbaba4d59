package com.seldevel.ecx.serviceprovider.recovery.common;

import com.seldevel.ecx.serviceprovider.recovery.common.logger.StepLogger;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Nodes are keyed by string. Parents are the nodes a node waits on. Children are filled in only by
 * setChildKeys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DependencyGraph {
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Node {
        @JsonProperty
        private String key;
        @JsonProperty
        private Set<String> parentKeys = new HashSet<>();
        @JsonProperty
        private Set<String> childKeys = new HashSet<>();
        /**
         * Null means the requirement is derived from the children.
         */
        @JsonProperty
        private Boolean isRequired = null;
        @JsonProperty
        private boolean isFailed = false;

        public Node() {
        }

        public Node(String key, Set<String> parentKeys, Boolean isRequired) {
            this.key = key;
            this.parentKeys.addAll(parentKeys);
            this.isRequired = isRequired;
        }

        public void addChildKey(String childKey) {
            childKeys.add(childKey);
        }

        public void addKeyToParents(DependencyGraph dependency) {
            for (String parentKey : parentKeys) {
                // Parent keys that have no node in the graph are skipped.
                Node parent = dependency.nodes.get(parentKey);
                if (parent != null) {
                    parent.addChildKey(key);
                }
            }
        }

        /**
         * A node counts as failed if it or any ancestor failed. Parent links must not form a
         * cycle, because the recursion keeps no visited set.
         */
        public boolean isFailed(DependencyGraph dependency) {
            if (isFailed)
                return true;
            for (String parentKey : parentKeys) {
                Node parent = dependency.nodes.get(parentKey);
                if (parent != null) {
                    if (parent.isFailed(dependency))
                        return true;
                }
            }
            return false;
        }

        public boolean setFailed(DependencyGraph dependency) {
            isFailed = true;
            // Returns whether this failure matters, using the same rule as isRequired.
            return isRequired(dependency);
        }

        public void setSuccess(DependencyGraph dependency) {
            // Clears only this node's own flag, so a failed ancestor still makes isFailed true.
            isFailed = false;
        }

        /**
         * An explicit value wins even when it is false. Otherwise a node is required if any
         * descendant is. For example, if A is null and its child B is TRUE, then A is required.
         */
        public boolean isRequired(DependencyGraph dependency) {
            if (isRequired != null)
                return isRequired;
            for (String childKey : childKeys) {
                Node child = dependency.nodes.get(childKey);
                if (child != null) {
                    if (child.isRequired(dependency))
                        return true;
                }
            }
            return false;
        }

        public boolean isLeaf() {
            return (isRequired != null) && childKeys.isEmpty();
        }

        public boolean hasRequirement() {
            return isRequired != null;
        }
    }

    @JsonProperty
    private Map<String, Node> nodes = new HashMap<>();

    /**
     * Implemented by any class depended upon in a dependency graph.
     */
    public interface Dependent<RecoveryJobContextType extends RecoveryJobContext> {
        void addDependency(RecoveryJobContextType rjc);

        String getDependencyKey();
    }

    /**
     * Adds a Node to the DependencyGraph
     * <p>
     * A parent is a depended on node. In other words, the subject node must
     * wait for the success or failure of all of its parents to complete.
     * <p>
     * A child is a node that depends on the subject node.
     * 
     * @param key
     *            The subject key
     * @param parentKeys
     *            A set of keys of parents
     * @param isRequired
     *            Whether the subject node is required to succeed, or null if
     *            this must be determined from the children.
     */
    public void add(String key, Set<String> parentKeys, Boolean isRequired) {
        Node n = new Node(key, parentKeys, isRequired);
        // A duplicate key replaces the earlier node, and its child keys are lost until
        // setChildKeys runs again.
        nodes.put(key, n);
    }

    /**
     * Sets all of the child Nodes.
     * <p>
     * Parents must be known in order to create a fully connected graph so this
     * must be done after all the nodes have been added.
     */
    public void setChildKeys() {
        // Running this more than once adds no duplicates, because childKeys is a set.
        for (Node n : nodes.values()) {
            n.addKeyToParents(this);
        }
    }

    /**
     * Determines if the node corresponding to the subject key or any of its
     * parents have failed.
     * <p>
     * Note that if the specified key is not in the DependencyGraph - which
     * should not happen, the node is assumed to have failed
     * 
     * @param k
     *            The subject key
     * @return true if the node or any of its parents has failed.
     */
    public boolean isFailed(String k) {
        Node n = nodes.get(k);
        if (n == null) {
            return true;
        }
        return n.isFailed(this);
    }

    /**
     * Sets the node corresponding to the subject key as failed.
     * 
     * @param k
     *            The subject key
     * @return true if the node is required to succeed.
     */
    public boolean setFailed(String k) {
        Node n = nodes.get(k);
        // An unknown key throws NullPointerException here, unlike isFailed(String).
        return n.setFailed(this);
    }

    /**
     * Sets the node corresponding to the subject key as succeeded.
     * 
     * @param k
     *            The subject key
     */
    public void setSuccess(String k) {
        // An unknown key throws NullPointerException.
        Node n = nodes.get(k);
        n.setSuccess(this);
    }

    /**
     * Determines if every node which is required to succeed has failed.
     * 
     * @return true if every node which is required to succeed has failed
     */
    public boolean isAllFailed() {
        // Only nodes with an explicit requirement are checked, and failure inherited from parents
        // counts. If no node has one, or the graph is empty, this returns true.
        for (Node n : nodes.values()) {
            if (n.hasRequirement() && !n.isFailed(this)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Determines if any node which is required to succeed has failed.
     * 
     * @return true if any node which is required to succeed has failed
     */
    public boolean isAnyFailed() {
        // If no node has an explicit requirement, this returns false.
        for (Node n : nodes.values()) {
            if (n.hasRequirement() && n.isFailed(this)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets all of the nodes which are required to succeed as failed.
     */
    public void setAllFailed() {
        for (Node n : nodes.values()) {
            if (n.hasRequirement()) {
                // Only nodes with an explicit requirement are marked, and the returned flag is
                // ignored. Their children still fail through inheritance.
                n.setFailed(this);
            }
        }
    }

    /**
     * Removes dots from node keys after execution.
     */
    public void afterExecution() {
        nodes = Util.removeDots(nodes);
    }

    /**
     * Restores dots in node keys when execution resumes.
     */
    public void resumeExecution() {
        nodes = Util.addDots(nodes);
    }

    /**
     * Executes the given parameters to add dependencies to RecoveryJobContexts.
     * 
     * @param stepLogger
     *            StepLogger for the current step
     * @param rjc
     *            The parent RecoveryJobContext
     * @param dependents
     *            The list of Dependents to set
     * @param failedDependents
     *            The list of known failed Dependents to set as failed
     */
    public static <RecoveryJobContextType extends RecoveryJobContext> void setDependencies(StepLogger stepLogger, RecoveryJobContextType rjc,
            List<? extends Dependent<RecoveryJobContextType>> dependents, List<? extends Dependent<RecoveryJobContextType>> failedDependents) {
        // Failures are applied only after every dependent has registered and setDependencies has
        // run.
        for (Dependent<RecoveryJobContextType> dependentCtx : dependents) {
            dependentCtx.addDependency(rjc);
        }
        rjc.setDependencies();
        for (Dependent<RecoveryJobContextType> d : failedDependents) {
            rjc.setDependencyFailed(stepLogger, d, new RecoveryJobException());
        }
    }
}
