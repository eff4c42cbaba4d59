/*
 * Reads the installed release version and build from a JSON file at a fixed path and returns them
 * as a Release. Any I/O failure is logged as a warning along with the path, and the result is then
 * a Release with both version and build set to unknown. Jackson parse errors are IOExceptions, so
 * malformed JSON takes the same fallback.
 */
package com.seldevel.ecx.resource.association.diff;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReleaseRetriever {
  private final static Logger logger = LoggerFactory.getLogger(ReleaseRetriever.class);
  private final static ObjectMapper MAPPER = new ObjectMapper();
  private final static String RELEASE_FILE = "/opt/ECX/release.json";
  private final static String UNKNOWN = "unknown";
  
  public Release findRelease() {
    try {
      InputStream is = new FileInputStream(RELEASE_FILE);
      // A field absent from the file stays null and reaches the Release as null.
      ReleaseFromFileSystem info = MAPPER.readValue(is, ReleaseFromFileSystem.class);
      return new Release(info.getVersion(), info.getBuild());
    } catch (IOException e) {
      logger.warn("Failed to find current release information from \"" + RELEASE_FILE + "\".", e);
      return new Release(UNKNOWN, UNKNOWN);
    }
  }
  
  /**
   * Lets the file carry other properties without failing deserialization; Jackson fills version
   * and build through the setters.
   */
  @JsonIgnoreProperties(ignoreUnknown = true)
  private static class ReleaseFromFileSystem {
    private String version;
    private String build;

    public String getVersion() {
      return version;
    }

    public void setVersion(String version) {
      this.version = version;
    }

    public String getBuild() {
      return build;
    }

    public void setBuild(String build) {
      this.build = build;
    }
  }
}
