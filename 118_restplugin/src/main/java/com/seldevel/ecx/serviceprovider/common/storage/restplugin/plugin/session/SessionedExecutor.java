/*
 * Runs plugin operations inside a cached session for one fixed Sessionable, renewing the session
 * once when an operation reports an authentication failure. Each public execute overload wraps its
 * action in a SessionedOperation or VoidSessionedOperation. It then asks SessionManager for an
 * existing or new session keyed by the plugin and this sessionable, and calls the action with the
 * plugin and session. The Plugin argument serves as SessionManager's SessionGenerator, so the
 * plugin itself creates the session. The marker interfaces at the end only select which overload
 * runs.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session;

import com.seldevel.ecx.serviceprovider.common.storage.provider.service.AuthenticationFailedException;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.Plugin;
import com.syncsort.dp.xsb.commons.utility.Optional;

import java.util.List;
import java.util.Objects;

public class SessionedExecutor {

    /**
     * Holds the cached sessions; this class keeps none of its own.
     */
    private final SessionManager sessionManager;
    private final Sessionable sessionable;

    public SessionedExecutor(SessionManager sessionManager, Sessionable sessionable) {
        this.sessionManager = Objects.requireNonNull(sessionManager);
        this.sessionable = Objects.requireNonNull(sessionable);
    }

    public <T> Optional<T> execute(Plugin plugin, final FindBy<T> action) {
        return executeForOptional(plugin, sessionable, new SessionedOperation<Optional<T>>() {
            @Override
            public Optional<T> execute(Plugin plugin, Session session) {
                return action.execute(plugin, session);
            }
        });
    }

    private <T> Optional<T> executeForOptional(Plugin plugin, Sessionable sessionable, final SessionedOperation<Optional<T>> action) {
        return execute(plugin, sessionable, action);
    }

    private <T> T execute(Plugin plugin, Sessionable sessionable, final SessionedOperation<T> action) {
        Session session = sessionManager.findExistingOrCreate(plugin, sessionable);
        return executeWithReturnValue(plugin, sessionable, action, session);
    }

    /**
     * On AuthenticationFailedException, a fresh session replaces the cached one and the action
     * runs exactly once more; a second failure, or any other exception, reaches the caller.
     * Example: a cached session that has expired fails, the retry uses a new login, and the
     * retry's result is returned.
     */
    private <T> T executeWithReturnValue(Plugin plugin, Sessionable sessionable, final SessionedOperation<T> action, Session session) {
        try {
            return action.execute(plugin, session);
        } catch (AuthenticationFailedException e) {
            Session renewedSession = sessionManager.purgeExistingAndCreate(plugin, sessionable);
            return action.execute(plugin, renewedSession);
        }
    }

    /**
     * Creates a new session up front even if one is cached, replacing it in SessionManager. It
     * still falls back to one more renewal on an authentication failure.
     */
    public <T> Optional<T> findByWithNewSession(Plugin plugin, final FindBy<T> action) {
        return executeForOptionalWithNewSession(plugin, sessionable, new SessionedOperation<Optional<T>>() {
            @Override
            public Optional<T> execute(Plugin plugin, Session session) {
                return action.execute(plugin, session);
            }
        });
    }

    private <T> Optional<T> executeForOptionalWithNewSession(Plugin plugin, Sessionable sessionable, final SessionedOperation<Optional<T>> action) {
        return executeWithNewSession(plugin, sessionable, action);
    }

    private <T> T executeWithNewSession(Plugin plugin, Sessionable sessionable, final SessionedOperation<T> action) {
        Session session = sessionManager.create(plugin, sessionable);
        return executeWithReturnValue(plugin, sessionable, action, session);
    }

    public <T> List<T> execute(Plugin plugin, final FindAll<T> action) {
        return execute(plugin, sessionable, new SessionedOperation<List<T>>() {
            @Override
            public List<T> execute(Plugin plugin, Session session) {
                return action.execute(plugin, session);
            }
        });
    }

    public <T> T execute(Plugin plugin, final Create<T> action) {
        // Create already is a SessionedOperation, so it is passed through without the delegating
        // wrapper the other overloads build.
        return execute(plugin, sessionable, action);
    }

    public void execute(Plugin plugin, final Delete action) {
        executeWithoutResponse(plugin, action);
    }

    private void executeWithoutResponse(Plugin plugin, final VoidSessionedOperation action) {
        executeForVoid(plugin, sessionable,  new VoidSessionedOperation() {
            @Override
            public void execute(Plugin plugin, Session session) {
                action.execute(plugin, session);
            }
        });
    }

    /**
     * Same single-retry rule as executeWithReturnValue, for actions that return nothing.
     */
    private void executeForVoid(Plugin plugin, Sessionable sessionable, final VoidSessionedOperation action) {
        Session session = sessionManager.findExistingOrCreate(plugin, sessionable);
        try {
            action.execute(plugin, session);
        } catch (AuthenticationFailedException e) {
            Session renewedSession = sessionManager.purgeExistingAndCreate(plugin, sessionable);
            action.execute(plugin, renewedSession);
        }
    }

    public void execute(Plugin plugin, final VoidAction action) {
        executeWithoutResponse(plugin, action);
    }

    public <T> T execute(Plugin plugin, final Action<T> action) {
        return executeWithResult(plugin, action);
    }

    private <T> T executeWithResult(Plugin plugin, final SessionedOperation<T> action) {
        return execute(plugin, sessionable,  new SessionedOperation<T>() {
            @Override
            public T execute(Plugin plugin, Session session) {
                return action.execute(plugin, session);
            }
        });
    }

    /**
     * These marker types pick the overload: FindBy results come back as Optional and FindAll
     * results as List. Delete and VoidAction take the void path; Create and Action take the value
     * path.
     */
    public interface Action<T> extends SessionedOperation<T> { }

    public interface VoidAction extends VoidSessionedOperation { }

    public interface Delete extends VoidSessionedOperation { }

    public interface Create<T> extends SessionedOperation<T> { }

    public interface FindBy<T> extends SessionedOperation<Optional<T>> { }

    public interface FindAll<T> extends SessionedOperation<List<T>> { }

    protected interface SessionedOperation<T> {
        T execute(@SuppressWarnings("unused") Plugin plugin, Session session);
    }

    protected interface VoidSessionedOperation {
        void execute(@SuppressWarnings("unused") Plugin plugin, Session session);
    }

}
