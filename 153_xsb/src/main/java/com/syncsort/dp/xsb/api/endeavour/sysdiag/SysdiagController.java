package com.syncsort.dp.xsb.api.endeavour.sysdiag;

import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.support.ServletUriComponentsBuilder;

/**
 * System diagnostics of the server's machine: the entry answers any valid session (the catalog manager checks
 * sessions with it), and {@code /filesystem} lists the machine's file systems with their used and total size
 * in bytes (the catalog backup sizes its sources from it).
 */
@RestController
@RequestMapping("/sysdiag")
public class SysdiagController {

	@GetMapping
	public Map<String, Object> sysdiag() {
		Map<String, Object> links = new LinkedHashMap<>();
		links.put("filesystem", Map.of("href",
				ServletUriComponentsBuilder.fromCurrentRequestUri().path("/filesystem").toUriString()));
		return Map.of("links", links);
	}

	@GetMapping("/filesystem")
	public Map<String, Object> filesystems() throws IOException {
		List<Map<String, Object>> filesystems = new ArrayList<>();
		for (FileStore store : FileSystems.getDefault().getFileStores()) {
			Map<String, Object> stat = new LinkedHashMap<>();
			stat.put("name", store.name());
			stat.put("type", store.type());
			stat.put("usedSize", store.getTotalSpace() - store.getUnallocatedSpace());
			stat.put("totalSize", store.getTotalSpace());
			filesystems.add(stat);
		}
		return Map.of("filesystems", filesystems);
	}
}
