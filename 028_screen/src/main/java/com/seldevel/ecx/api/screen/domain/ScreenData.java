/*
 * A fixed catalogue of screens, built once when the class loads. Each screen is a map with an "id"
 * and a "name" key, and the ids are 1 and 3 through 8. ScreenResource.toResource reads these same
 * two keys.
 */
package com.seldevel.ecx.api.screen.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenData {
	
	/**
	 * Shared by every caller and filled only by the static block below.
	 */
	public static List<Map<String, String>> screens;

	static {
		screens = new ArrayList<Map<String, String>>();
		
		Map<String, String> screen = new HashMap<String, String>();
		screen.put("id", "1");
		screen.put("name", "Home");
		screens.add(screen);
		
		// A new map is needed for each entry. Refilling the old one would change the entry already
		// in the list.
		screen = new HashMap<String, String>();
		screen.put("id", "3");
		screen.put("name", "Jobs");
		screens.add(screen);

		screen = new HashMap<String, String>();
		screen.put("id", "4");
		screen.put("name", "Search");
		screens.add(screen);

		screen = new HashMap<String, String>();
		screen.put("id", "5");
		screen.put("name", "Report");
		screens.add(screen);
		
		screen = new HashMap<String, String>();
		screen.put("id", "6");
		screen.put("name", "Configure");
		screens.add(screen);
		
		screen = new HashMap<String, String>();
		screen.put("id", "7");
		screen.put("name", "Marketplace");
		screens.add(screen);

		screen = new HashMap<String, String>();
		screen.put("id", "8");
		screen.put("name", "Logs");
		screens.add(screen);

	}
}
