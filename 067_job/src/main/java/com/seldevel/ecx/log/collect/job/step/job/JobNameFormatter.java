/*
 * Turns a job name into a string usable as a file-name segment. Whitespace and the characters < >
 * : / | ? * " \ are each replaced with an underscore, and the result is then URL-encoded as UTF-8.
 */
package com.seldevel.ecx.log.collect.job.step.job;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class JobNameFormatter {

    private static final Logger logger = LoggerFactory.getLogger(JobNameFormatter.class);

    private static final String RESERVED_CHARACTERS_PATTERN = "[\\s<>:/\\|\\?\\*\"\\\\]";
    private static final String REPLACEMENT_CHARACTERS = "_";

    public String format(final String name) {
        try {
            if(name == null) {
                return null;
            }

            // For example, "Nightly run/A&B" becomes "Nightly_run_A&B" here, and encoding then
            // turns it into "Nightly_run_A%26B".
            final String unspacedName = name.replaceAll(RESERVED_CHARACTERS_PATTERN, REPLACEMENT_CHARACTERS);
            return URLEncoder.encode(unspacedName, StandardCharsets.UTF_8.toString());
        } catch(UnsupportedEncodingException e) {
            logger.error("Failed to encode job name \"" + name + "\"", e);
            // If encoding fails, the original, unreplaced name is returned so that callers still
            // get a value.
            return name;
        }
    }
}
