/*
 * Manages the lifecycle of remote VADP hosts. Registration installs the microservice through an
 * installer endpoint, pings the host to learn its hostname and instance id, then stores it with a
 * freshly generated API token and creates its references. Update and uninstall turn the stored
 * user identity and public key into an installer endpoint. State changes go through an
 * audit-logging state updater that shares the repository. Automatic updates run each eligible
 * stored VADP through the same update path after a permission check, and sum the outcomes as
 * success, failed and skipped counts.
 */
package com.seldevel.ecx.vadp.service.impl;

import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.Operation;
import com.seldevel.ecx.vadp.common.domain.AutoUpdateResults;
import com.seldevel.ecx.vadp.common.domain.AutoUpdateResults.AutoUpdateResult;
import com.seldevel.ecx.vadp.common.domain.InstallerResult;
import com.seldevel.ecx.vadp.common.domain.RegistrationRequest;
import com.seldevel.ecx.vadp.common.domain.UpdateRequest;
import com.seldevel.ecx.vadp.common.domain.UpdatedRegisteredVadp;
import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.common.domain.Version;
import com.seldevel.ecx.vadp.common.domain.key.PublicKey;
import com.seldevel.ecx.vadp.common.domain.key.PublicKeyRetriever;
import com.seldevel.ecx.vadp.common.domain.key.TofuNotEnabledException;
import com.seldevel.ecx.vadp.common.domain.security.Authorizer;
import com.seldevel.ecx.vadp.common.domain.security.Permission;
import com.seldevel.ecx.vadp.common.domain.security.api.ApiToken;
import com.seldevel.ecx.vadp.common.domain.security.api.ApiTokenGenerator;
import com.seldevel.ecx.vadp.common.error.ApiTokenAuthenticationFailedException;
import com.seldevel.ecx.vadp.common.error.CannotUpdateBusyProxyException;
import com.seldevel.ecx.vadp.common.error.HostUnreachableException;
import com.seldevel.ecx.vadp.common.error.IdentityNotFoundException;
import com.seldevel.ecx.vadp.common.error.UninstallFailedException;
import com.seldevel.ecx.vadp.common.error.UnknownStateException;
import com.seldevel.ecx.vadp.common.error.register.InstallFailedOnRegistrationException;
import com.seldevel.ecx.vadp.env.config.EnvironmentConfiguration;
import com.seldevel.ecx.vadp.message.Messages;
import com.seldevel.ecx.vadp.remote.client.RemoteVadpClientFactory;
import com.seldevel.ecx.vadp.remote.client.UnauthenticatedClientRequest;
import com.seldevel.ecx.vadp.remote.installer.InstallerEndpoint;
import com.seldevel.ecx.vadp.remote.installer.RemoteVadpInstaller;
import com.seldevel.ecx.vadp.remote.installer.RemoteVadpInstallerFactory;
import com.seldevel.ecx.vadp.repository.RepositoryRegistrationRequest;
import com.seldevel.ecx.vadp.repository.VadpRepository;
import com.seldevel.ecx.vadp.service.VadpService;
import com.seldevel.ecx.vadp.service.ref.ReferenceManager;
import com.seldevel.ecx.vadp.service.state.updater.AuditLoggedStateUpdater;
import com.seldevel.ecx.vadp.service.state.updater.StateUpdater;
import com.seldevel.ecx.vadp.service.update.ConfigurationUpdater;
import com.seldevel.ecx.vadp.service.user.UserManager;
import com.syncsort.dp.xsb.commons.XSBException;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class VadpServiceImpl implements VadpService {

    private static final Logger logger = LoggerFactory.getLogger(VadpServiceImpl.class);

    private final VadpRepository repository;
    private final RemoteVadpInstallerFactory installerFactory;
    private final RemoteVadpClientFactory clientFactory;
    /**
     * Created here rather than injected; it records progress for both the batch and the
     * single-host auto update.
     */
    private final VadpAutoPushUpdateServiceLogger autoUpdateLogger;
    private final UserManager userManager;
    private final RegistrationValidator validator;
    private final EnvironmentConfiguration config;
    private final HttpAuditLogger auditLogger;
    private final ApiTokenGenerator tokenGenerator;
    private final PublicKeyRetriever publicKeyRetriever;
    private final ConfigurationUpdater configUpdater;
    private final StateUpdater stateUpdater;
    private final ReferenceManager referenceManager;

    @Autowired
    public VadpServiceImpl(VadpRepository repository, RemoteVadpInstallerFactory installerFactory,
            RemoteVadpClientFactory clientFactory, UserManager userManager, RegistrationValidator validator,
            EnvironmentConfiguration config, HttpAuditLogger auditLogger, ApiTokenGenerator tokenGenerator,
            PublicKeyRetriever publicKeyRetriever, ConfigurationUpdater configUpdater,
            ReferenceManager referenceManager) {
        this.repository = Objects.requireNonNull(repository);
        this.installerFactory = Objects.requireNonNull(installerFactory);
        this.clientFactory = Objects.requireNonNull(clientFactory);
        this.autoUpdateLogger = VadpAutoPushUpdateServiceLogger.newInstance();
        this.userManager = Objects.requireNonNull(userManager);
        this.validator = Objects.requireNonNull(validator);
        this.config = Objects.requireNonNull(config);
        this.auditLogger = Objects.requireNonNull(auditLogger);
        this.tokenGenerator = Objects.requireNonNull(tokenGenerator);
        this.publicKeyRetriever = Objects.requireNonNull(publicKeyRetriever);
        this.configUpdater = Objects.requireNonNull(configUpdater);
        // Built from the same repository and audit logger passed in, so suspend, resume and the
        // update states all use this one updater instead of an injected one.
        this.stateUpdater = new AuditLoggedStateUpdater(repository, auditLogger);
        this.referenceManager = Objects.requireNonNull(referenceManager);
    }

    @Override
    public List<Vadp> findAll() {
        return repository.findAll();
    }

    @Override
    public Optional<Vadp> findById(long id) {
        return repository.findById(id);
    }

    /**
     * Steps run in this order: validate the request, generate a token, install, check again, then
     * persist and create references. Any throw before repository.register leaves the repository
     * untouched, although the remote installer may already have run.
     */
    @Override
    public Vadp register(RegistrationRequest request) {
        Objects.requireNonNull(request);

        validator.validate(request);
        ApiToken token = tokenGenerator.generate();
        Installation installation = install(request, token);
        // Repeated here because the check inside install is skipped when the first ping fails;
        // this one uses the hostname and instance id reported after installation.
        validator.assertNotRegistered(installation);

        Vadp vadp = repository.register(toRequest(request, installation, token));
        referenceManager.createReferences(vadp);

        auditLogger.logByKeyWithParameters(Operation.REGISTER, Messages.AUDIT_LOG_VADP_REGISTERED,
                vadp.getDisplayName());

        return vadp;
    }

    /**
     * Pings the secure port up to the configured retry count at the configured interval. For
     * example, a count of 5 and an interval of 2000 ms logs "after 5 attempts (2000 ms interval)".
     * An empty ping result becomes HostUnreachableException; otherwise the ping response supplies
     * the installation details.
     */
    private Installation findInstallationWithTimeout(RegistrationRequest request) {
        String ip = request.getIpAddress();
        long retryCount = config.getRegistrationPingRetryCount();
        long retryIntervalInMs = config.getRegistrationPingRetryIntervalInMs();

        return clientFactory.createClient()
                .pingWithTimeout(UnauthenticatedClientRequest.usingSecurePort(ip, config.getRemotePort()), retryCount,
                        retryIntervalInMs)
                .map(ping -> Installation.fromPingResponse(ip, ping))
                .orElseThrow(() -> {
                    logger.warn("Could not ping remote host at " + ip + " after " + retryCount + " attempts ("
                            + retryIntervalInMs + " ms interval)...assuming host is unreachable");
                    return new HostUnreachableException();
                });
    }

    /**
     * A missing identity throws IdentityNotFoundException before any installer call is made.
     */
    private InstallerEndpoint toTarget(RegistrationRequest request, long identityId) {
        VadpUserIdentity identity = userManager.findById(identityId)
                .orElseThrow(() -> new IdentityNotFoundException());

        return InstallerEndpointMapper.toEndpoint(request.getIpAddress(), request.getPublicKey(), identity);
    }

    /**
     * The pre-check runs first, so a host that is already registered is rejected before the
     * installer touches it. A failed installer result throws InstallFailedOnRegistrationException.
     * After success the host must answer a ping within the retry budget, and the install audit
     * entry is written only once it does.
     */
    private Installation install(RegistrationRequest request, ApiToken token) {
        Objects.requireNonNull(request);

        assertNotRegistered(request);
        InstallerResult result = getInstaller().install(toTarget(request, request.getIdentityIdAsLong()), token);
        if (result.failed()) {
            throw new InstallFailedOnRegistrationException();
        }

        Installation installation = findInstallationWithTimeout(request);
        auditLogger.logByKeyWithParameters(Operation.INSTALL, Messages.AUDIT_LOG_VADP_INSTALLED,
                installation.getHostname());

        return installation;
    }

    /**
     * Best effort. A ping that fails authentication, or finds no host, lets installation go ahead
     * because no existing installation can be identified. Only the validator can reject a host
     * that answers, and any other exception propagates to register.
     */
    private void assertNotRegistered(RegistrationRequest request) {
        try {
            Installation existingInstallation = findInstallationWithTimeout(request);
            validator.assertNotRegistered(existingInstallation);
        } catch (ApiTokenAuthenticationFailedException e) {
            logger.warn(
                    "Ping request failed due to authentication issue...skipping validation check to determine if the desired VADP is already installed. Previous releases required authentication of the VADP ping endpoint. Therefore, no action should be taken. If this warning persists, ensure that the VADP is updated to the latest version.",
                    e);
        } catch (HostUnreachableException e) {
            logger.info(
                    "Unable to ping intended VADP...this can occur if a VADP has not been installed on the target previously or the VADP microservice currently installed on the target does not support the ping endpoint (i.e., is an older version of the VADP microservice)...a best effort will be made to install the VADP microservice on the intended target.");
        }
    }

    /**
     * Combines request data (address, identity, site, key details), the instance id and hostname
     * from the post-install ping, the configured secure port and the new token.
     */
    private RepositoryRegistrationRequest toRequest(RegistrationRequest request, Installation installation,
            ApiToken token) {
        RepositoryRegistrationRequest repositoryRequest = new RepositoryRegistrationRequest();

        String remoteHostHostname = installation.getHostname();

        repositoryRequest.setIpAddress(request.getIpAddress());
        repositoryRequest.setIdentityId(request.getIdentityIdAsLong());
        repositoryRequest.setSiteId(request.getSiteId());
        repositoryRequest.setInstanceId(installation.getInstanceId());
        repositoryRequest.setHostname(remoteHostHostname);
        repositoryRequest.setSecurePort(config.getRemotePort());
        repositoryRequest.setApiToken(token);
        repositoryRequest.setKeyType(request.getKeyType());
        repositoryRequest.setKeyFingerprint(request.getKeyFingerprint());
        repositoryRequest.setKey(request.getKey());

        // The version is left unset when the local installer reports none.
        findInstallerVersion()
                .ifPresent(version -> repositoryRequest.setVersion(version));

        return repositoryRequest;
    }

    private Optional<Version> findInstallerVersion() {
        return installerFactory.createInstaller().findInstallerVersion();
    }

    /**
     * Repository removal comes before reference cleanup and the audit entry, so an exception from
     * the repository stops both.
     */
    @Override
    public void unregister(Vadp vadp) {
        repository.unregister(vadp);

        referenceManager.removeReferences(vadp);

        auditLogger.logByKeyWithParameters(Operation.UNREGISTER, Messages.AUDIT_LOG_VADP_UNREGISTERED,
                vadp.getDisplayName());
    }

    /**
     * Suspend and resume only delegate to the audit-logging state updater built in the
     * constructor.
     */
    @Override
    public Vadp suspend(Vadp vadp) {
        return stateUpdater.toSuspended(vadp);
    }

    @Override
    public Vadp resume(Vadp vadp) {
        return stateUpdater.toEnabled(vadp);
    }

    /**
     * A new installer is taken from the factory on every call; no instance is kept.
     */
    private RemoteVadpInstaller getInstaller() {
        return installerFactory.createInstaller();
    }

    @Override
    public UpdatedRegisteredVadp updateConfiguration(long id, UpdateRequest request) {
        return configUpdater.update(id, request);
    }

    /**
     * The identity, key and busy checks all run before the state moves to updating. A failed
     * installer result marks the VADP update-failed and is returned rather than thrown. On success
     * the version and the new token are saved and the VADP is resumed.
     */
    @Override
    public InstallerResult update(Vadp vadp, long identityId) {
        Objects.requireNonNull(vadp);

        try {
            VadpUserIdentity identity = userManager.findById(identityId)
                    .orElseThrow(() -> new IdentityNotFoundException());
            PublicKey key = findKey(vadp);

            InstallerEndpoint target = InstallerEndpointMapper.toEndpoint(vadp.getIpAddress(), key, identity);
            // A busy host throws here, and the catch below still marks it update-failed.
            assertNotBusy(vadp);

            stateUpdater.toUpdating(vadp);

            // A new token is issued for every update. It is stored on the VADP only after the
            // installer reports success.
            ApiToken token = tokenGenerator.generate();

            InstallerResult pushUpdateResults = getInstaller().update(target, token);
            if (pushUpdateResults.failed()) {
                stateUpdater.toUpdateFailed(vadp);
                return pushUpdateResults;
            }
            // The version is read from the local installer after the push; if none is reported,
            // the stored version stays as it was.
            findInstallerVersion()
                    .ifPresent(vadp::setVersion);

            vadp.setApiToken(token);

            repository.save(vadp);
            resume(vadp); // automatically updates state in the repository

            auditLogger.logByKeyWithParameters(Operation.UPDATE, Messages.AUDIT_LOG_VADP_MICROSERVICE_UPDATED,
                    vadp.getDisplayName());

            return pushUpdateResults;
        } catch (Exception e) {
            stateUpdater.toUpdateFailed(vadp);
            throw e;
        }
    }

    /**
     * There are three cases. A populated stored key is used as is. Otherwise, if the retriever
     * reports Tofu enabled for this VADP, the key is fetched from the host and stored. Otherwise
     * TofuNotEnabledException is thrown.
     */
    private PublicKey findKey(Vadp vadp) {
        PublicKey key = vadp.getPublicKey();

        if (key.isPopulated()) {
            return key;
        } else if (publicKeyRetriever.isTofuEnabled(vadp)) {
            return retrieveAndSavePublicKey(vadp);
        } else {
            throw new TofuNotEnabledException(vadp);
        }
    }

    /**
     * The key is saved before the caller continues, so a later failure in update or uninstall
     * still leaves it stored for the next attempt. Runtime failures are logged and rethrown
     * unchanged.
     */
    private PublicKey retrieveAndSavePublicKey(Vadp vadp) {
        try {
            logger.info(
                    "VADP does not have a public assocaited with it. Retrieving public key and updating saved VADP to store public key...");
            PublicKey retrievedKey = publicKeyRetriever.retrieve(vadp.getIpAddress());
            vadp.setPublicKey(retrievedKey);
            repository.save(vadp);
            logger.info("Successfully stored VADP public key.");

            return retrievedKey;
        } catch (RuntimeException e) {
            logger.error("Failed to retrieve and storage VADP public key.", e);
            throw e;
        }
    }

    /**
     * An empty task count means the state is unknown and throws UnknownStateException. A count of
     * 0 passes; any positive count, such as 1, throws CannotUpdateBusyProxyException with the
     * display name.
     */
    private void assertNotBusy(Vadp vadp) {
        int count = vadp.findTaskCount()
                .orElseThrow(UnknownStateException::new);

        if (count > 0) {
            throw new CannotUpdateBusyProxyException(vadp.getDisplayName());
        }
    }

    /**
     * Worked example with three stored hosts: one fails shouldAutoUpdate, one is suspended, one
     * updates. The first produces no result, so the audit entry reports 1 success, 0 failed and 1
     * skipped.
     */
    @Override
    public AutoUpdateResults autoUpdateAll(Authorizer authorizer) {
        Objects.requireNonNull(authorizer);

        List<Vadp> vadps = findAll();

        autoUpdateLogger.onBegin(getLocalInstallerVersion(), vadps);

        AutoUpdateResults results = executeAutoPushUpdate(vadps, authorizer);

        autoUpdateLogger.onComplete(results);

        auditLogger.logByKeyWithParameters(Operation.UPDATE, Messages.AUDIT_LOG_VADP_AUTO_UPDATE_COMPLETE,
                results.getSuccessCount(), results.getFailedCount(), results.getSkippedCount());

        return results;
    }

    /**
     * Returns the version as text, or empty when the installer reports none. It is called once for
     * the batch and again before each host.
     */
    private Optional<String> getLocalInstallerVersion() {
        return getInstaller()
                .findInstallerVersion()
                .map(version -> version.toString());
    }

    /**
     * Hosts that fail shouldAutoUpdate are filtered out here and produce no result, so they are
     * not counted even as skipped.
     */
    private AutoUpdateResults executeAutoPushUpdate(List<Vadp> availableVadps, Authorizer authorizer) {
        return availableVadps.stream()
                .filter(Vadp::shouldAutoUpdate)
                .map(vadp -> autoPushUpdateVadp(vadp, authorizer))
                .collect(AutoUpdateResults.resultsCollector());
    }

    /**
     * Also reached from autoUpdateById, which does not filter, so the shouldAutoUpdate check here
     * is what produces a skip on that path. Suspended hosts are skipped, and the rest go through
     * the full update. Any exception becomes a fail result instead of propagating, so one host
     * cannot stop the batch.
     */
    private AutoUpdateResult autoPushUpdateVadp(Vadp vadp, Authorizer authorizer) {
        try {
            if (!vadp.shouldAutoUpdate()) {
                return AutoUpdateResult.skip(vadp);
            }

            autoUpdateLogger.beforeAutoPushUpdate(getLocalInstallerVersion(), vadp);

            if (vadp.isSuspended()) {
                autoUpdateLogger.onSuspendedVadp(vadp);
                return AutoUpdateResult.skip(vadp);
            }

            automaticallyPushUpdateVadp(vadp, authorizer);

            autoUpdateLogger.afterSuccessfulAutoPushUpdate(vadp);
            return AutoUpdateResult.success(vadp);
        } catch (Exception e) {
            autoUpdateLogger.afterFailedAutoPushUpdate(vadp, e);
            e.printStackTrace();
            return AutoUpdateResult.fail(vadp);
        } finally {
            // Every outcome, including skips and failures, marks the VADP as auto-updated and
            // saves it.
            vadp.markAsAutoUpdated();
            repository.save(vadp);
        }
    }

    /**
     * Permission is checked per host, and a denial throws, which the caller counts as a failure.
     * The update uses the host's own stored identity.
     */
    private InstallerResult automaticallyPushUpdateVadp(Vadp vadp, Authorizer authorizer) {
        Objects.requireNonNull(vadp);
        authorizer.assertPermission(Permission.UPDATE, vadp);

        return update(vadp, vadp.getIdentityId());
    }

    @Override
    public Optional<AutoUpdateResult> autoUpdateById(long id, Authorizer authorizer) {
        return findById(id)
                .map((vadp) -> autoPushUpdateVadp(vadp, authorizer));
    }

    @Override
    public InstallerResult uninstall(Vadp vadp) {
        Objects.requireNonNull(vadp);

        // This lookup sits outside the try, so IdentityNotFoundException reaches the caller
        // without being wrapped.
        VadpUserIdentity identity = userManager.findById(vadp.getIdentityId())
                .orElseThrow(() -> new IdentityNotFoundException());

        try {
            InstallerResult results = getInstaller().uninstall(
                    InstallerEndpointMapper.toEndpoint(vadp.getIpAddress(), findKey(vadp), identity));
            if (results.failed()) {
                throw UninstallFailedException.forVadp(vadp);
            }
            auditLogger.logByKeyWithParameters(Operation.UNINSTALL, Messages.AUDIT_LOG_VADP_UNINSTALLED,
                    vadp.getDisplayName());

            unregister(vadp);

            return results;
        } catch (XSBException e) {
            /*
             * XSBException is an application thrown exception which means that it should be propagated
             * to clients as-is.
             */
            throw e;
        } catch (Exception e) {
            /*
             * If what we caught is not an application error, then we don't really care what the cause is.
             * All such errors are wrapped as an uninstall failure.
             */
            throw generateUninstallException(vadp, e);
        }
    }

    /**
     * Logs the display name, exception class and stack trace. Only the VADP is passed to the
     * returned exception, so the log entry is where the original cause is recorded.
     */
    private UninstallFailedException generateUninstallException(Vadp vadp, Exception e) {
        logger.error(
                "Error occurred while uninstalling VADP " + vadp.getDisplayName() + ": " + e.getClass().getName(), e);
        return UninstallFailedException.forVadp(vadp);
    }

}
