package com.seldevel.ecx.api.screen.domain.impl;

import com.seldevel.ecx.api.screen.domain.Screen;
import com.seldevel.ecx.api.screen.domain.ScreenRepository;
import com.seldevel.ecx.api.screen.domain.Screens;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;

/**
 * {@link ScreenRepository} implementation based on a static JSON file loaded
 * locally.
 * <p>
 * The file {@link #JSON_FILE} should exist and be valid JSON for the method
 * {@link #findAllScreens()} to return any screens; otherwise an empty list is
 * returned.
 */
@Service
public class JsonScreenRepository implements ScreenRepository {

    /**
     * Standard logger for providing output at various logging levels.
     */
    private static final Logger logger = LoggerFactory
        .getLogger(JsonScreenRepository.class);

    /** The JSON file path used for loading the screens list. */
    private static final String JSON_FILE_PATH =
        "repository/usr/com.seldevel.ecx.api.screen.screens.json";

    /** JSON file object used for accessing the screens list. */
    private static final File JSON_FILE = new File(JSON_FILE_PATH);

    /**
     * ObjectMapper is thread-safe once configured, so one shared instance serves concurrent calls.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    @Override
    public List<Screen> findAllScreens() {
        // The file is read again on every call, so changes show up on the next request. The path
        // is relative and resolves against the process working directory.
        try {
            Screens screens = JSON_FILE.exists()
                ? OBJECT_MAPPER.readValue(JSON_FILE, Screens.class)
                : OBJECT_MAPPER.readValue(new ClassPathResource(JSON_FILE_PATH).getInputStream(), Screens.class);
            logger.info("Loaded screens: " + screens);
            return screens.getScreens();
        } catch (IOException e) {
            logger.error("Could not load screens from JSON file "
                + JSON_FILE_PATH + ": " + e.getMessage(), e);
            // A missing, unreadable or malformed file yields an empty list instead of an error.
            // Callers then see no screens, and only the error log tells the cases apart.
            return new ArrayList<Screen>();
        }
    }

}
