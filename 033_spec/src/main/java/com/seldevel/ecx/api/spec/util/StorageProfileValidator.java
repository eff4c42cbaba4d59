/*
 * Checks a storage profile spec map for unsupported options and invalid schedules. The map is
 * converted to a Jackson tree. Any retention object anywhere in it that sets numsnapshots to a
 * non-null value marks the spec as unsupported. Each trigger object with a type and frequency is
 * passed to ScheduleValidator, which must be set through the setter before such a spec is checked.
 * For example, {retention:{numsnapshots:3}} ends in a StoragePorfileUnsupportedOptionsException
 * whose params are ["numsnapshots"].
 */
package com.seldevel.ecx.api.spec.util;

import com.seldevel.ecx.api.spec.exception.StoragePorfileUnsupportedOptionsException;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.service.schedule.exception.InvalidScheduleException;
import com.syncsort.dp.xsb.service.schedule.validation.ScheduleValidator;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class StorageProfileValidator {
    private static final Logger logger = LoggerFactory.getLogger(StorageProfileValidator.class);

    private static final String RETENTION_NUMSNAPSHOTS = "numsnapshots";

    private static final String RETENTION = "retention";

    private static final String TRIGGER = "trigger";

    /**
     * Static, so a single mapper serves every validator instance.
     */
    private static ObjectMapper mapper = new ObjectMapper();

    private ScheduleValidator scheduleValidator;

    public void checkUnsupportedOptions(Map<String, Object> spec) {
        boolean result = false;
        StringBuilder sb = new StringBuilder();
        if (spec != null) {
            try {
                JsonNode specNode = mapper.convertValue(spec, JsonNode.class);
                // findValues collects every field named retention at any depth, not just the top
                // level.
                for (JsonNode node : specNode.findValues(RETENTION)) {
                    // A numsnapshots field that is null does not count, and the first match is
                    // enough to stop the search.
                    if (node.hasNonNull(RETENTION_NUMSNAPSHOTS)) {
                        result = true;
                        sb.append(RETENTION_NUMSNAPSHOTS);
                        break;
                    }
                }
                // Trigger objects are also found at any depth, and each one is validated on its
                // own.
                for (JsonNode tnode : specNode.findValues(TRIGGER)) {
                    if (tnode != null) {
                        // Unknown trigger fields are ignored. A type or frequency of the wrong
                        // JSON type fails here and is wrapped by the generic catch below.
                        Trigger trigger = mapper.treeToValue(tnode, Trigger.class);
                        // Triggers missing their type or frequency are logged and skipped rather
                        // than rejected.
                        if (trigger == null || trigger.getType() == null || trigger.getFrequency() == null) {
                            logger.info("Trigger definition incomplete (trigger=" + trigger
                                    + ")...skipping trigger validation");
                            continue;
                        }
                        scheduleValidator.validate(trigger.getType(), trigger.getFrequency());
                    } else {
                        logger.info("No trigger node found...skipping trigger validation");
                    }
                }
            } catch (InvalidScheduleException e) {
                // Rethrown unchanged so the generic catch below does not wrap it. This catch must
                // stay before catch (Exception).
                throw e;
            } catch (Exception e) {
                logger.error("Faile to convert spec: " + e.getMessage());
                // Any other failure, including a failed conversion, is reported as an unsupported
                // options error that carries the cause.
                throw new StoragePorfileUnsupportedOptionsException(e.getMessage(), e);
            }
        } else {
            // A null spec passes with no checks.
            result = false;
        }
        // This exception is thrown only after all triggers have been checked, so a schedule error
        // in the same spec is reported first.
        if (result) {
            StoragePorfileUnsupportedOptionsException ex = new StoragePorfileUnsupportedOptionsException();
            String[] params = {sb.toString()};
            ex.setParams(params);
            throw ex;
        }
    }


    public ScheduleValidator getScheduleValidator() {
        return scheduleValidator;
    }

    public void setScheduleValidator(ScheduleValidator scheduleValidator) {
        this.scheduleValidator = scheduleValidator;
    }

    /**
     * Reads only the type and frequency of a trigger node, which are the two values passed to
     * ScheduleValidator.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    private static final class Trigger {
        private String type;

        private Integer frequency;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public Integer getFrequency() {
            return frequency;
        }

        public void setFrequency(Integer frequency) {
            this.frequency = frequency;
        }


        @Override
        public String toString() {
            return "Trigger [type=" + type + ", frequency=" + frequency + "]";
        }

    }
}
