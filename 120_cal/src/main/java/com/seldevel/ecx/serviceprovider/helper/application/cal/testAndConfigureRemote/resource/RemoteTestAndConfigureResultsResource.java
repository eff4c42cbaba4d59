/*
 * Holds a full set of test-and-configure results in remote form and converts it into a
 * TestAndConfigureResults, translating each group through the given Translator and locale. The
 * completion flag is copied as is, while each group is converted by
 * RemoteTestGroupResultsResource.translate.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.resource;

import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestAndConfigureResults;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestGroupResults;
import com.syncsort.dp.xsb.commons.translation.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RemoteTestAndConfigureResultsResource {
    private List<RemoteTestGroupResultsResource> configGroups;
    private boolean testsComplete;

    /**
     * Builds a new result object on each call and leaves this resource unchanged, so the same
     * resource can be translated again for another locale.
     */
    public TestAndConfigureResults translate(Translator translator, String locale) {
        TestAndConfigureResults results = new TestAndConfigureResults();
        results.setTestsComplete(isTestsComplete());
        results.setConfigGroups(translatedConfigGroups(translator, locale));
        return results;
    }

    private List<TestGroupResults> translatedConfigGroups(Translator translator, String locale) {
        // A null group list becomes an empty list rather than null, so the result always carries a
        // list; for a non-null list the stream keeps group order, one result per group.
        if (configGroups == null) {
            return new ArrayList<>();
        }
        return configGroups.stream().map(cg -> cg.translate(translator, locale)).collect(Collectors.toList());
    }

    public List<RemoteTestGroupResultsResource> getConfigGroups() {
        return configGroups;
    }
    public void setConfigGroups(List<RemoteTestGroupResultsResource> configGroups) {
        this.configGroups = configGroups;
    }
    public boolean isTestsComplete() {
        return testsComplete;
    }
    public void setTestsComplete(boolean testsComplete) {
        this.testsComplete = testsComplete;
    }

}
