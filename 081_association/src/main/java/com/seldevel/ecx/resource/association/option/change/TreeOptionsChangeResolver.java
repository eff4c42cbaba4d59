/*
 * Walks the desired options tree against the existing one and reports each added or changed value
 * as an OptionsChange with its full key chain. resolve rejects null maps and starts resolveSubTree
 * at an empty chain. resolveSubTree recurses into keys whose old and new values are both maps,
 * giving each key a copied TreeContext. Keys present only in the existing map produce no change,
 * so removals are not reported.
 */
package com.seldevel.ecx.resource.association.option.change;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TreeOptionsChangeResolver implements OptionsChangeResolver {

    private static final Logger logger = LoggerFactory.getLogger(TreeOptionsChangeResolver.class);

    @Override
    public List<OptionsChange> resolve(Map<String, Object> from, Map<String, Object> to) {
        Objects.requireNonNull(from, "From options cannot be null.");
        Objects.requireNonNull(to, "To options cannot be null.");

        TreeContext rootContext = new TreeContext();

        // key-value pair can be two things
        // - nested new or updated key
        // - new root key
        // if exist then, check if map than recursive
        // if primitive, check change
        return resolveSubTree(from, to, rootContext);
    }

    private static List<OptionsChange> resolveSubTree(Map<String, Object> existing, Map<String, Object> update, TreeContext context) {
        List<OptionsChange> changes = new ArrayList<>();

        for (Map.Entry<String, Object> entry : update.entrySet()) {
            String key = entry.getKey();
            Object desiredValue = entry.getValue();
            // A key missing from existing and a key mapped to null both read as null here, and
            // both become an add.
            Object existingValue = existing.get(key);

            // Copying before adding the key keeps sibling chains apart; extending context directly
            // would put every sibling key in one shared list, e.g. [a, b] for key b instead of
            // [b].
            TreeContext currentContext = context.copy();
            currentContext.addKey(key);

            // Each change keeps this very list, which stays fixed because the recursion below only
            // copies currentContext.
            List<String> currentKeyChain = currentContext.getKeyChain();

            // Adding a whole subtree yields one change at this key that holds the full map value
            // and has no fromValue, not one change per leaf.
            if (existingValue == null) {
                // Add
                OptionsChange change = new OptionsChange(currentKeyChain, desiredValue);
                changes.add(change);
                continue;
            }

            // Both values are maps here. A scalar, list or null replacing a map falls through to
            // a single replacement change.
            if (existingValue instanceof Map && desiredValue instanceof Map) {

                Map<String, Object> existingMapValue = toMap(existingValue);
                Map<String, Object> desiredMapValue = toMap(desiredValue);

                // An empty desired map clears the subtree: it gives one change replacing a
                // non-empty map with it, and gives nothing when both maps are empty, since
                // recursing over an empty update finds nothing.
                if (desiredMapValue.isEmpty()) {
                    if (!existingMapValue.isEmpty()) {
                        changes.add(new OptionsChange(currentKeyChain, existingValue, desiredValue));
                    }

                    continue;
                }

                // Example: existing {db:{host:h1, port:1}}, desired {db:{port:2}} gives one change
                // [db, port] from 1 to 2, and host is left alone.
                List<OptionsChange> subTreeChanges = resolveSubTree(existingMapValue, desiredMapValue, currentContext);
                changes.addAll(subTreeChanges);

                continue;
            }

            // Guava's null-safe equal delegates to equals, so lists with equal elements count as
            // unchanged and are only logged.
            if (isEqual(desiredValue, existingValue)) {
                logger.info("Skipping change of " + currentContext.keyChainString() + " since the existing value and the desired value are the same.");
                continue;
            }

            // Reached for changed scalars and for type switches such as a scalar replaced by a
            // map, which are reported whole at this key.
            OptionsChange change = new OptionsChange(currentKeyChain, existingValue, desiredValue);
            changes.add(change);
        }

        return changes;
    }

    private static boolean isEqual(Object desiredValue, Object existingValue) {
        return com.google.common.base.Objects.equal(existingValue, desiredValue);
    }

    private static Map<String, Object> toMap(Object object) {
        // Unchecked cast: the caller only tested for Map, so the String key type is assumed, not
        // verified.
        return (Map<String, Object>) object;
    }

    /**
     * Holds the keys from the root to the current node; the list is mutable, so callers copy it
     * before extending.
     */
    private static final class TreeContext {
        private final List<String> keyChain;

        public TreeContext() {
            this(new ArrayList<>());
        }

        private TreeContext(List<String> keyChain) {
            this.keyChain = keyChain;
        }

        public void addKey(String key) {
            keyChain.add(key);
        }

        public List<String> getKeyChain() {
            return keyChain;
        }

        public TreeContext copy() {
            ArrayList<String> keyChainCopy = new ArrayList<>(keyChain);
            TreeContext copyContext = new TreeContext(keyChainCopy);

            return copyContext;
        }

        public String keyChainString() {
            return String.join(".", keyChain);
        }
    }
}
