/*
 * Supplies build metadata from a JSON stream (a classpath resource or a file) or from environment
 * variables, wrapping the values in a JsonBuildFileContents. When the environment has no version,
 * it falls back to a fixed release file. A missing file or a JSON syntax error gives an empty
 * configuration instead of an error. In fromEnvironment, other I/O failures are printed and also
 * replaced by the empty configuration. The getters turn null fields into empty Optionals.
 */
package com.seldevel.ecx.api.lifecycle.build;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.Optional;

import org.springframework.core.io.ClassPathResource;

public final class ReleaseFileBuildConfiguration implements BuildConfiguration {
    private JsonBuildFileContents buildFileContents;

    /**
     * The stream must be non-null. Only JsonParseException is mapped to an empty configuration;
     * other read or mapping failures, such as a value of the wrong type, still propagate as
     * IOException.
     */
    public ReleaseFileBuildConfiguration(InputStream stream) throws IOException {
        Objects.requireNonNull(stream);
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            buildFileContents = objectMapper.readValue(stream, JsonBuildFileContents.class);
        }catch (JsonParseException e){
            buildFileContents = JsonBuildFileContents.empty();
        }
    }

    /**
     * Only used by fromEnvironment, which has already replaced every missing value with "unknown".
     */
    private ReleaseFileBuildConfiguration(String version, String build, String buildTime, String productName, String epoch) {
        buildFileContents = new JsonBuildFileContents(version, build, buildTime, productName, epoch);

    }

    private ReleaseFileBuildConfiguration() {
        buildFileContents = JsonBuildFileContents.empty();
    }

    public static ReleaseFileBuildConfiguration empty() {
        return new ReleaseFileBuildConfiguration();
    }

    /**
     * ClassPathResource reports an absent resource with FileNotFoundException, so a missing
     * resource yields the empty configuration and is not treated as an error.
     */
    public static ReleaseFileBuildConfiguration fromClasspath(String path) throws IOException {
        try {
            InputStream stream = new ClassPathResource(path).getInputStream();
            return new ReleaseFileBuildConfiguration(stream);
        } catch (FileNotFoundException e) {
            return ReleaseFileBuildConfiguration.empty();
        }
    }

    public static ReleaseFileBuildConfiguration fromFileSystem(String path) throws IOException {
        try {
            InputStream stream = new FileInputStream(path);
            return new ReleaseFileBuildConfiguration(stream);
        } catch (FileNotFoundException e) {
            return ReleaseFileBuildConfiguration.empty();
        }
    }

    /**
     * If SPP_VERSION is unset or empty, the result comes only from the release file and the other
     * three variables are ignored. Otherwise every missing or empty value becomes "unknown", so no
     * getter returns an empty Optional on this path.
     */
    public static ReleaseFileBuildConfiguration fromEnvironment() {
        String sppVersion = System.getenv("SPP_VERSION");
        String buildTime = System.getenv("SPP_BUILD_TIME");
        String productName = System.getenv("SPP_PRODUCT_NAME");
        String epoch = System.getenv("SPP_BUILD_EPOCH");

        // fall back to file system
        if (sppVersion == null || sppVersion.isEmpty()) {
            try {
                return fromFileSystem("/opt/ECX/release.json");
            } catch (IOException e) {
                e.printStackTrace();
                return ReleaseFileBuildConfiguration.empty();
            }
        }

        String version = "";
        String build = "";

        // Limit 4 keeps any later dots inside the fourth token. "10.1.5.2033.1" gives version
        // "10.1.5" and build "2033.1". "10.1.5" has three tokens, so the whole string becomes the
        // version and the build stays empty.
        String[] tokens = sppVersion.split("[.]", 4);
        if (tokens.length <= 3) {
            version = sppVersion;
        } else {
            build = tokens[3];
            version = tokens[0] + "." + tokens[1] + "." + tokens[2];
        }

        if (version.isEmpty()) {
            version = "unknown";
        }

        // Build is still empty when SPP_VERSION has three parts or fewer, or when the fourth part
        // is empty. For example, "1.2.3." splits into "1", "2", "3" and "".
        if (build.isEmpty()) {
            build = "unknown";
        }

        if (buildTime == null || buildTime.isEmpty()) {
            buildTime = "unknown";
        }

        if (productName == null || productName.isEmpty()) {
            productName = "unknown";
        }

        if (epoch == null || epoch.isEmpty()) {
            epoch = "unknown";
        }

        return new ReleaseFileBuildConfiguration(version, build, buildTime, productName, epoch);
    }

    /**
     * A field absent from the JSON, or one from an empty configuration, comes back as
     * Optional.empty() and not as null.
     */
    @Override
    public Optional<String> getVersion() {
        return Optional.ofNullable(buildFileContents.getVersion());
    }

    @Override
    public Optional<String> getBuildNumber() {
        return Optional.ofNullable(buildFileContents.getBuildNumber());
    }

    @Override
    public Optional<String> getDate() {
        return Optional.ofNullable(buildFileContents.getDate());
    }

    @Override
    public Optional<String> getProduct() {
        return Optional.ofNullable(buildFileContents.getProduct());
    }

    @Override
    public Optional<String> getEpoch() {
        return Optional.ofNullable(buildFileContents.getEpoch());
    }
}
