package com.seldevel.ecx.api.screen.domain;

import java.util.List;

/**
 * Generic contract for loading all the screens for the user interface.
 * <p>
 * Implementors of this interface must make sure that after a call to the main
 * method, all the screens will be loaded but not converted in any other format
 * than the one represented by {@link Screen}. To load the screens from a
 * static location, please see the following implementor
 * {@link com.seldevel.ecx.api.screen.domain.impl.JsonScreenRepository}.
 */
public interface ScreenRepository {

    /**
     * Generic method for loading all the screens, not applying any permissions
     * for any reason.
     * @return The list of internal screens representing all screens.
     */
    List<Screen> findAllScreens();

}
