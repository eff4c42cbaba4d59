/*
 * Parses the JSON file written by the cloud list command into a list of restore points. One shared
 * ObjectMapper is used, and the TypeReference carries the generic element type so that Jackson
 * builds ManageDbCloudRestorePoint objects rather than plain maps.
 */
package com.seldevel.ecx.managedb.client.cli.cloud;

import com.seldevel.ecx.managedb.client.cloud.ManageDbCloudRestorePoint;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Reads the output of the ManageDB cloud client operations.
 *
 */
public class CliManageDbCloudClientOutputReader {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final TypeReference<List<ManageDbCloudRestorePoint>> LIST_TYPE = new TypeReference<List<ManageDbCloudRestorePoint>>() {};

    public List<ManageDbCloudRestorePoint> readListOutput(File file) throws IOException {
        return MAPPER.readValue(file, LIST_TYPE);
    }
}
