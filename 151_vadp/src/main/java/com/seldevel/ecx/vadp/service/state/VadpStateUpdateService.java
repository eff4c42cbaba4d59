package com.seldevel.ecx.vadp.service.state;

import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.repository.VadpRepository;
import com.seldevel.ecx.vadp.util.TimeUtility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Service specifically designed to handle the update of a registered {@link Vadp} state.
 */
public class VadpStateUpdateService {
    private static final Logger logger = LoggerFactory.getLogger(VadpStateUpdateService.class);

    /**
     * Pause between passes, in seconds. It becomes 60000 ms when passed to sleep.
     */
    private static final long WAIT_TIME_IN_SEC = 60L;

    private final VadpRepository vadpService;

    private final long waitTimeInSeconds;

    private final ExecutorService executor;

    private final TimeUtility timeUtility;

    private final Map<Long, Future<?>> activeUpdaterTasks;

    private final AtomicBoolean runForever;

    /**
     * Creates a {@link VadpStateUpdateService} with the given {@link VadpRepository},
     * {@link VadpStateUpdateExecutorServiceFactory}, {@link TimeUtility} and the default {@link #WAIT_TIME_IN_SEC}.
     *
     * @param vadpService the {@link VadpRepository} to use
     * @param factory     the {@link VadpStateUpdateExecutorServiceFactory} to use
     * @param timeUtility the {@link TimeUtility} to use
     */
    @Autowired
    public VadpStateUpdateService(
            VadpRepository vadpService,
            VadpStateUpdateExecutorServiceFactory factory,
            TimeUtility timeUtility) {
        this(vadpService, factory, timeUtility, true);
    }

    /**
     * Creates a {@link VadpStateUpdateService} with the given services and the default {@link #WAIT_TIME_IN_SEC}.
     *
     * @param vadpService     the {@link VadpRepository} to use
     * @param factory         the {@link VadpStateUpdateExecutorServiceFactory} to use
     * @param timeUtility     the {@link TimeUtility} to use
     * @param allowRunForever whether the update loop keeps repeating after its first run
     */
    VadpStateUpdateService(
            VadpRepository vadpService,
            VadpStateUpdateExecutorServiceFactory factory,
            TimeUtility timeUtility,
            boolean allowRunForever) {
        this.vadpService = Objects.requireNonNull(vadpService);
        this.waitTimeInSeconds = WAIT_TIME_IN_SEC;
        this.executor = factory.createExecutor();
        this.timeUtility = Objects.requireNonNull(timeUtility);
        this.activeUpdaterTasks = new HashMap<>();
        // When this is false, the do-while still runs exactly one pass before stopping.
        this.runForever = new AtomicBoolean(allowRunForever);
    }

    /**
     * Starts the service and begins updating the state of all registered {@link Vadp}s.
     */
    @PostConstruct
    public void start() {
        // The loop occupies one thread of the same executor that runs the updaters, for as long as
        // it keeps repeating.
        executor.submit(this::executeUpdateLoop);
    }

    @PreDestroy
    private void stop() {
        runForever.set(false);
        executor.shutdownNow();
    }

    private void executeUpdateLoop() {
        do {
            try {
                updateVadpStates();
            } catch (RuntimeException e) {
                logger.error("Failed to update VADP states", e);
            }
            // If the sleep invokes the given callback, runForever is cleared and the loop ends
            // after this pass.
            timeUtility.sleep(waitTimeInSeconds * 1000L, () -> runForever.set(false)); // NOSONAR
        } while (runForever.get());
    }

    /**
     * At most one updater per VADP ID is in flight. A VADP with an unfinished task waits for the
     * next pass, and a finished task is replaced.
     */
    void updateVadpStates() {
        for (final Vadp vadp : unsuspendedVadps()) {
            // Guards activeUpdaterTasks, which is a plain HashMap.
            synchronized (this) {
                if (activeUpdaterTasks.containsKey(vadp.getId()) && !activeUpdaterTasks.get(vadp.getId()).isDone()) {
                    continue;
                }

                VadpStateUpdateRunnable updater = new VadpStateUpdateRunnable(vadp, vadpService);
                // The listener is attached before submit, so it is in place when the task runs.
                updater.onStatusChanged((updatedVadp, oldState, newState) ->
                        logger.info("VADP " + updatedVadp.getDisplayName() + " state changed from " + oldState + " to " + newState));

                Future<?> futureTask = executor.submit(updater);
                activeUpdaterTasks.put(vadp.getId(), futureTask);
            }
        }
    }

    /**
     * Suspended VADPs and those in an unknown state are never polled, so their stored state stays
     * as it was.
     */
    private List<Vadp> unsuspendedVadps() {
        return vadpService.findAll().stream()
                .filter(vadp -> !vadp.isSuspended() && !vadp.isInUnknownState())
                .collect(Collectors.toList());
    }

    /**
     * The time to wait for the next execution in seconds.
     *
     * @return the time in seconds between executions
     */
    public long getWaitTimeInSeconds() {
        return waitTimeInSeconds;
    }
}
