/*
 * Gathers options per key and resolves each key to one value. Defaults seed the map as
 * DefaultOption entries. Direct and inherited options are folded into the entry for their key.
 * Each fold may return a different object, so the map slot is always reassigned. resolve then
 * turns every entry into a ResolvedOption, logs it and wraps the list with the target's type, name
 * and metadata path. Entries come from a HashMap, so the order of the resolved list is not
 * defined.
 */
package com.seldevel.ecx.resource.association.option.collision;

import com.seldevel.ecx.resource.association.option.AssociatedOption;
import com.seldevel.ecx.resource.association.option.AssociatedOptions;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionsResolver {
    private final static Logger logger = LoggerFactory.getLogger(OptionsResolver.class);
    /**
     * One resolvable option per key; replaced on each add because DefaultOption returns a new
     * object.
     */
    private final Map<String, ResolvableOption> options = new HashMap<>();

    public static OptionsResolver withDefaults(AssociatedOptions defaults) {
        // A null defaults object gives a resolver with no defaults.
        Map<String, Object> mappedDefaults = defaults == null ? new HashMap<>() : defaults.toMap();
        return new OptionsResolver(mappedDefaults);
    }

    /**
     * Starts with no defaults and adds every given option as inherited, not direct.
     */
    public static OptionsResolver from(Collection<AssociatedOption> newOptions) {
        return from(new HashMap<>(), newOptions);
    }

    private static OptionsResolver from(Map<String, Object> defaultOptions, Collection<AssociatedOption> newOptions) {
        OptionsResolver builder = new OptionsResolver(defaultOptions);
        builder.addInheritedOptions(newOptions);
        return builder;
    }

    public static OptionsResolver from(AssociatedOptions newOptions) {
        return from(new HashMap<>(), newOptions.findAll());
    }

    /**
     * Each default entry becomes a DefaultOption under its own key; for example {"a":1} maps "a"
     * to a DefaultOption holding 1.
     */
    public OptionsResolver(Map<String, Object> defaultOptions) {
        defaultOptions//
                .entrySet()//
                .stream()//
                .map(entry -> new DefaultOption(entry.getKey(), entry.getValue()))//
                .forEach(option -> options.put(option.getKey(), option));
    }

    public OptionsResolver() {
        this(new HashMap<>());
    }

    /**
     * A null list is ignored.
     */
    public void addOptions(List<AssociatedOption> options) {
        if (options != null) {
            options.forEach(this::addOption);
        }
    }

    private void addOption(AssociatedOption option) {
        String key = option.getKey();
        ResolvableOption existing = getByKey(key);
        // Put back the returned value: with a DefaultOption for "a", adding a direct "a" swaps in
        // a UserDefinedOption and drops the default.
        options.put(key, existing.addOption(option));
    }

    /**
     * Creates an empty UserDefinedOption the first time a key is seen, so the add methods always
     * have something to fold into.
     */
    private ResolvableOption getByKey(String key) {
        if (!options.containsKey(key)) {
            options.put(key, new UserDefinedOption());
        }
        return options.get(key);
    }

    /**
     * A null option is logged and skipped.
     */
    public void addInheritedOption(AssociatedOption option) {
        if (option != null) {
            String key = option.getKey();
            ResolvableOption existing = getByKey(key);
            options.put(key, existing.addInheritedOption(option));
        } else {
            logger.warn("Cannot add null inherited option...skipping");
        }
    }

    public void addInheritedOptions(AssociatedOptions options) {
        if (options != null) {
            addInheritedOptions(options.findAll());
        } else {
            logger.warn("Cannot add null inherited options...skipping");
        }
    }

    public void addInheritedOptions(Collection<AssociatedOption> newOptions) {
        if (newOptions != null) {
            newOptions.forEach(this::addInheritedOption);
        } else {
            logger.warn("Cannot add null inherited options...skipping");
        }
    }

    /**
     * Resolves every key; type, name and metadataPath only label the result and the log lines.
     */
    public ResolvedOptions resolve(String type, String name, String metadataPath) {
        List<ResolvedOption> resolvedOptions = options//
                .values()//
                .stream()//
                .map(ResolvableOption::resolve)//
                .peek(result -> log(metadataPath, result))//
                .collect(Collectors.toList());
        return new ResolvedOptions(resolvedOptions, type, name, metadataPath);
    }

    private static void log(String metadataPath, ResolvedOption result) {
        logger.info("Resolved option \"" + result.getKey() + "\" for \"" + metadataPath + "\" to: " + result);
    }

}
