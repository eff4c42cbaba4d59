/*
 * Turns option associations into OptionsDiff records for creation, modification and removal. Each
 * diff is keyed by an association's metadata path and stamped with audit data from the release
 * version, build and current stack trace. Creation records every option as added and removal
 * records every key as removed. Modification asks the change resolver for the per-key changes
 * between the two option maps and classifies each one.
 */
package com.seldevel.ecx.resource.association.option.diff;

import com.seldevel.ecx.resource.association.diff.AuditInformation;
import com.seldevel.ecx.resource.association.diff.DiffResolver;
import com.seldevel.ecx.resource.association.diff.Release;
import com.seldevel.ecx.resource.association.diff.StackTracer;
import com.seldevel.ecx.resource.association.option.change.OptionsChange;
import com.seldevel.ecx.resource.association.option.change.OptionsChangeResolver;
import com.seldevel.ecx.resource.association.option.persistence.OptionAssociationDTO;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class OptionsDiffResolver implements DiffResolver<OptionAssociationDTO, OptionsDiff> {

    private final OptionsChangeResolver resolver;
    private final Release release;

    public OptionsDiffResolver(OptionsChangeResolver resolver, Release release) {
        this.resolver = resolver;
        this.release = release;
    }

    @Override
    public OptionsDiff resolveCreation(OptionAssociationDTO element) {
        OptionsDiff diff = createDiff(element);
        Map<String, Object> options = element.getOptions();
        for (Map.Entry<String, Object> option : options.entrySet()) {
            diff.add(new AddedOption(option.getKey(), option.getValue()));
        }
        return diff;
    }

    private OptionsDiff createDiff(OptionAssociationDTO element) {
        OptionsDiff diff = new OptionsDiff(element.getMetadataPath());
        AuditInformation audit = new AuditInformation(release.getVersion(), release.getBuild(), StackTracer.getStackTrace());
        diff.setAudit(audit);
        return diff;
    }

    @Override
    public OptionsDiff resolveModification(OptionAssociationDTO from, OptionAssociationDTO to) {
        assertNotNull(from);
        assertNotNull(to);

        // The diff takes its metadata path from the target association.
        OptionsDiff diff = createDiff(to);

        Map<String, Object> fromMap = from.getOptions();
        Map<String, Object> toMap = to.getOptions();

        List<OptionsChange> changes = resolver.resolve(fromMap, toMap);
        for (OptionsChange change : changes) {
            String keyChain = change.keyChainString();
            Optional<Object> fromValue = change.fromValue();
            Object toValue = change.toValue();

            // Each change is classified in this order: a null target value means the key was
            // removed, otherwise a present original value means it was modified, and otherwise it
            // was added. For example, a change the resolver reports with original 1 and target 2
            // becomes a modification from 1 to 2.
            if (toValue == null) {
                diff.add(new RemovedOption(keyChain));
                continue;
            } else if (fromValue.isPresent()) {
                Object originalValue = fromValue.get();
                diff.add(new ModifiedOption(keyChain, originalValue, toValue));
                continue;
            } else {
                diff.add(new AddedOption(keyChain, toValue));
                continue;
            }
        }

        return diff;
    }

    private static void assertNotNull(OptionAssociationDTO options) {
        Objects.requireNonNull(options, "Options collection cannot be null");
        // Both the association and its options map must be non-null, or NullPointerException is
        // raised with the given message.
        Objects.requireNonNull(options.getOptions(), "Mapped options from options collection cannot be null");
    }

    @Override
    public OptionsDiff resolveRemoval(OptionAssociationDTO element) {
        OptionsDiff diff = createDiff(element);
        Map<String, Object> options = element.getOptions();
        // Only keys are recorded; the removed values are not kept.
        for (String key : options.keySet()) {
            diff.add(new RemovedOption(key));
        }
        return diff;
    }
}
