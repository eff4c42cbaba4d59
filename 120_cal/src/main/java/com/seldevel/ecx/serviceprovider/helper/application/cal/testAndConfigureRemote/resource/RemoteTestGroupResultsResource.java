/*
 * Remote form of one test group: it inherits a name and description, each with an optional
 * translation key, from TranslatableRemoteResource, and adds the group's test results and a
 * completion flag. translate resolves name and description through the inherited helpers, converts
 * each test with RemoteTestResultResource.translate, and copies the flag into a new
 * TestGroupResults.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.resource;

import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestGroupResults;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResult;
import com.syncsort.dp.xsb.commons.translation.Translator;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RemoteTestGroupResultsResource extends TranslatableRemoteResource {
    private List<RemoteTestResultResource> tests;
    private boolean groupTestsComplete;

    public TestGroupResults translate(Translator translator, String locale) {
        TestGroupResults results = new TestGroupResults();
        results.setName(translatedName(translator, locale));
        results.setDescription(translatedDescription(translator, locale));
        results.setTests(translatedTestResults(translator, locale));
        results.setGroupTestsComplete(groupTestsComplete);
        return results;
    }



    private List<TestResult> translatedTestResults(Translator translator, String locale) {
        // Null tests yield an empty list, not null; a non-null list maps to one result per entry,
        // in the same order.
        if(tests == null) {
            return new ArrayList<>();
        }
        return tests.stream().map(t -> t.translate(translator, locale)).collect(Collectors.toList());
    }

    public List<RemoteTestResultResource> getTests() {
        return tests;
    }
    public void setTests(List<RemoteTestResultResource> tests) {
        this.tests = tests;
    }

    public boolean isGroupTestsComplete() {
        return groupTestsComplete;
    }

    public void setGroupTestsComplete(boolean groupTestsComplete) {
        this.groupTestsComplete = groupTestsComplete;
    }


}
