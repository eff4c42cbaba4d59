/*
 * Applies a list of option changes to a nested options map, where each change names its target by
 * a chain of keys through nested maps. Changes are applied, in list order, to the map returned by
 * MapUtil.copy, so a later change to the same chain wins. A change with an empty chain, or whose
 * chain passes through a missing or non-map value, is logged and skipped without stopping the rest
 * of the batch.
 */
package com.seldevel.ecx.resource.association.option.service;

import com.seldevel.ecx.resource.association.option.change.OptionsChange;
import com.syncsort.dp.xsb.commons.utility.MapUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionsChangeApplier {

    private static final Logger logger = LoggerFactory.getLogger(OptionsChangeApplier.class);

    public Map<String, Object> apply(List<OptionsChange> changes, Map<String, Object> options) {
        Map<String, Object> result = MapUtil.copy(options);

        for (OptionsChange change : changes) {
            apply(change, result);
        }

        return result;
    }

    private void apply(OptionsChange change, Map<String, Object> options) {
        if (change.hasEmptyKeyChain()) {
            logger.warn("Cannot apply options change with empty key chain...skipping.");
        } else {
            applyChange(change, options);
        }
    }

    private void applyChange(OptionsChange change, Map<String, Object> options) {
        try {
            List<String> keyChain = change.keyChain();
            // Used only for the error message. With chain [a, b, c] and no map under b, the
            // message names ".a.b", with a leading dot.
            String currentKeyChain = "";
            Map<String, Object> currentNode = options;
            // Walks every key except the last, and each one must lead to an existing map.
            // Intermediate maps are never created, so a change under a missing parent is skipped.
            for (int i = 0; i < keyChain.size() - 1; i++) {
                String key = keyChain.get(i);
                currentKeyChain = currentKeyChain + "." + key;
                currentNode = getNode(currentNode, key, currentKeyChain);
            }

            String lastKey = keyChain.get(keyChain.size() - 1);
            // Sets the last key in the innermost map, adding it if absent.
            currentNode.put(lastKey, change.toValue());
        } catch (IllegalStateException e) {
            logger.warn("Failed to apply change " + change, e);
        }
    }

    private Map<String, Object> getNode(Map<String, Object> currentNode, String key, String currentKeyChain) {
        Object node = currentNode == null ? null : currentNode.get(key);
        // Unchecked cast: only the Map interface is checked, and String keys are assumed.
        if (node instanceof Map) {
            return (Map<String, Object>) node;
        }
        throw new IllegalStateException("Expected key chain value " + currentKeyChain + " to be a map.");
    }
}
