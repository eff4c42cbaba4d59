/*
 * Turns one test result received from the remote agent into a locale-specific TestResult. The
 * inherited translatedName and translatedDescription helpers supply the text through the given
 * Translator, while the status fields are passed through as they are. Each call to translate
 * builds a new TestResult, so one resource can be translated for several locales.
 */
package com.seldevel.ecx.serviceprovider.helper.application.cal.testAndConfigureRemote.resource;

import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResult;
import com.seldevel.ecx.serviceprovider.helper.application.cal.testConfigure.util.TestResultStatus;
import com.syncsort.dp.xsb.commons.translation.Translator;

/**
 * One test as the remote agent reports it. translate resolves its name and description for one
 * locale; status and detail are copied unchanged.
 */
public class RemoteTestResultResource extends TranslatableRemoteResource {
    private TestResultStatus status;
    private String statusDetail;

    /**
     * A null status or status detail is copied to the result as null.
     */
    public TestResult translate(Translator translator, String locale) {
        TestResult result = new TestResult();
        result.setName(translatedName(translator, locale));
        result.setDescription(translatedDescription(translator, locale));
        result.setStatus(status);
        result.setStatusDetail(statusDetail);
        return result;
    }

    public TestResultStatus getStatus() {
        return status;
    }
    public void setStatus(TestResultStatus status) {
        this.status = status;
    }
    public String getStatusDetail() {
        return statusDetail;
    }
    public void setStatusDetail(String statusDetail) {
        this.statusDetail = statusDetail;
    }
}
