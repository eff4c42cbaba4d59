/*
 * Carries every input a test-and-configure run may need: the hypervisor client and virtual
 * machine, an application server, cloud provider details, the guest OS type, session and identity
 * link, admin and test credentials, SMTP settings with recipients and locale, key material and the
 * kind of test. It is a plain mutable holder with no validation, so unset references stay null and
 * unset flags stay false until a setter runs. Its one piece of logic, convertToAppServerObj,
 * builds an AppServer from a loose object and does not store it in appServer.
 */
package com.seldevel.ecx.serviceprovider.testvalidate.util;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineConfigInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.AppServer;
import com.seldevel.ecx.serviceprovider.testvalidate.cloud.CloudProviderTestInfo;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.commons.SMTPBase;

import java.util.List;

public class TestAndConfigureParams {
    /**
     * Fields have package access, so classes in this package can read and write them directly
     * without going through the setters.
     */
    String hostUserIdentityUrl;
    HypervisorVirtualMachine hypervisorVirtualMachine;
    AppServer appServer;
    CloudProviderTestInfo cloudProviderTestInfo;
    HypervisorVirtualMachineConfigInfo.OsType osType;
    String sessionId;
    /**
     * Both flags default to false; their accessors follow bean naming, so the properties are
     * exposed as sqlTest and oracleTest.
     */
    boolean isSqlTest;
    boolean isOracleTest;
    TestAndConfigureTypes typeOfTest;
    SMTPBase smtp;
    List<String> recipients;
    String translationLocale;
    String adminUser;
    String adminPass;
    String testUser;
    HypervisorClient hypervisorClient;
    /**
     * The three key fields are independent strings; nothing in this class ties the fingerprint or
     * type to the key value.
     */
    String key;
    String keyFingerprint;
    String keyType;




    public HypervisorClient getHypervisorClient() {
        return hypervisorClient;
    }

    public void setHypervisorClient(HypervisorClient hypervisorClient) {
        this.hypervisorClient = hypervisorClient;
    }

    public String getAdminUser() {
        return adminUser;
    }

    public void setAdminUser(String adminUser) {
        this.adminUser = adminUser;
    }

    public String getAdminPass() {
        return adminPass;
    }

    public void setAdminPass(String adminPass) {
        this.adminPass = adminPass;
    }

    public String getTestUser() {
        return testUser;
    }

    public void setTestUser(String testUser) {
        this.testUser = testUser;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getHostUserIdentityUrl() {
        return hostUserIdentityUrl;
    }

    public void setHostUserIdentityUrl(String hostUserIdentityUrl) {
        this.hostUserIdentityUrl = hostUserIdentityUrl;
    }

    public HypervisorVirtualMachine getHypervisorVirtualMachine() {
        return hypervisorVirtualMachine;
    }

    public void setHypervisorVirtualMachine(HypervisorVirtualMachine hypervisorVirtualMachine) {
        this.hypervisorVirtualMachine = hypervisorVirtualMachine;
    }

    public AppServer getAppServer() {
        return appServer;
    }

    public void setAppServer(AppServer appServer) {
        this.appServer = appServer;
    }

    public HypervisorVirtualMachineConfigInfo.OsType getOsType() {
        return osType;
    }

    public void setOsType(HypervisorVirtualMachineConfigInfo.OsType osType) {
        this.osType = osType;
    }

    public boolean isSqlTest() {
        return isSqlTest;
    }

    public void setSqlTest(boolean sqlTest) {
        isSqlTest = sqlTest;
    }

    public boolean isOracleTest() {
        return isOracleTest;
    }

    public void setOracleTest(boolean oracleTest) {
        isOracleTest = oracleTest;
    }

    public TestAndConfigureTypes getTypeOfTest() {
        return typeOfTest;
    }

    public void setTypeOfTest(TestAndConfigureTypes typeOfTest) {
        this.typeOfTest = typeOfTest;
    }

    /**
     * Turns a generic value, such as a map of property names to values, into an AppServer by
     * letting Jackson copy matching properties; it reads no instance state and leaves the
     * appServer field unchanged.
     */
    public AppServer convertToAppServerObj( Object scriptServer)
    {
        // A new mapper is built per call, so the two feature settings below affect only this
        // conversion.
        ObjectMapper om = new ObjectMapper();
        // Entries with no matching AppServer property are skipped instead of failing, so input
        // carrying extra keys still converts using only the ones AppServer knows.
        om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        om.configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false);
        // Values that cannot be bound to AppServer's property types make convertValue throw
        // IllegalArgumentException, which propagates to the caller.
        AppServer as = om.convertValue(scriptServer, AppServer.class);
        return as;
    }

    public SMTPBase getSmtp() {
        return smtp;
    }

    public void setSmtp(SMTPBase smtp) {
        this.smtp = smtp;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<String> recipients) {
        this.recipients = recipients;
    }

    public String getTranslationLocale() {
        return translationLocale;
    }

    public void setTranslationLocale(String translationLocale) {
        this.translationLocale = translationLocale;
    }

    public CloudProviderTestInfo getCloudProviderTestInfo() {
        return cloudProviderTestInfo;
    }

    public void setCloudProviderTestInfo(CloudProviderTestInfo cloudProviderTestInfo) {
        this.cloudProviderTestInfo = cloudProviderTestInfo;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKeyFingerprint() {
        return keyFingerprint;
    }

    public void setKeyFingerprint(String keyFingerprint) {
        this.keyFingerprint = keyFingerprint;
    }

    public String getKeyType() {
        return keyType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }
}
