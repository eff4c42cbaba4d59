package com.syncsort.dp.xsb.lucene;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The search indexes of the server as folders of index files under one root (lucene.root): the main
 * index "lucidx", the file index "lucfileidx" and any further index folder beside them. The search
 * service that writes them is outside this server, so a snapshot is the list of a folder's index files
 * at the time it is taken; segments.gen (copied last by the caller) and the writer's lock are not listed.
 */
@Component
public class LuceneTemplate {

	private static final Logger logger = LoggerFactory.getLogger(LuceneTemplate.class);

	private static final String MAIN_INDEX = "lucidx";
	private static final String FILE_INDEX = "lucfileidx";
	private static final List<String> NOT_INDEX_FILES = Arrays.asList("segments.gen", "write.lock");

	@Value("${lucene.root:/data/lucene}")
	private String root;

	/** The files of the main index (absolute paths). The argument is not used. */
	public List<String> snapshot(Object ignored) {
		return indexFiles(new File(root, MAIN_INDEX));
	}

	/** The other index folders beside the main and the file index: folder path to its files. */
	public Map<String, List<String>> getNewIndexesFileNames() {
		Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
		File[] folders = new File(root).listFiles(File::isDirectory);
		if (folders == null) {
			return result;
		}
		Arrays.sort(folders);
		for (File folder : folders) {
			if (!MAIN_INDEX.equals(folder.getName()) && !FILE_INDEX.equals(folder.getName())) {
				result.put(folder.getPath(), indexFiles(folder));
			}
		}
		return result;
	}

	/** The files of the file index. */
	public List<String> getLucFileIdxContent() {
		return indexFiles(new File(root, FILE_INDEX));
	}

	/** Nothing is held: the index writer is outside this server, so there is no lock of its files to give back. */
	public void releaseSnapshot() {
	}

	private List<String> indexFiles(File folder) {
		List<String> names = new ArrayList<String>();
		File[] files = folder.listFiles(File::isFile);
		if (files == null) {
			logger.info("No index folder " + folder);
			return names;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (!NOT_INDEX_FILES.contains(file.getName())) {
				names.add(file.getPath());
			}
		}
		return names;
	}
}
