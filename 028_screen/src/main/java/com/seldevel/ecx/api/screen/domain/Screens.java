/*
 * Wraps the list of Screen entries; a Screens built without setScreens holds an empty list rather
 * than null.
 */
package com.seldevel.ecx.api.screen.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * Root of the screens JSON file: {@code {"screens": [ ... ]}}.
 */
public class Screens {

    private List<Screen> screens = new ArrayList<Screen>();

    public List<Screen> getScreens() {
        return screens;
    }

    public void setScreens(List<Screen> screens) {
        this.screens = screens;
    }

    @Override
    public String toString() {
        // Includes each Screen's own toString through the list's toString.
        return "Screens [screens=" + screens + "]";
    }

}
