package com.seldevel.ecx.vadp.service.state;

import com.seldevel.ecx.vadp.common.domain.Vadp;
import com.seldevel.ecx.vadp.repository.VadpRepository;
import com.syncsort.dp.xsb.persistence.dao.XSBRecordDoesNotExistException;
import com.syncsort.dp.xsb.persistence.dto.VadpDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Runnable that updates the state of a {@link Vadp}.
 */
public class VadpStateUpdateRunnable implements Runnable {
    private final Vadp vadp;

    private final VadpRepository service;

    private final List<VadpStatusUpdatedListener> statusUpdatedListeners;

    private final List<VadpStatusChangedListener> statusChangedListeners;

    /**
     * Creates a {@link VadpStateUpdateRunnable} with the given {@link Vadp} and {@link VadpRepository}.
     *
     * @param vadp    the {@link Vadp} to update
     * @param service the {@link VadpRepository} to use to persist the state in the VADP
     */
    public VadpStateUpdateRunnable(Vadp vadp, VadpRepository service) {
        this.vadp = Objects.requireNonNull(vadp);
        this.service = Objects.requireNonNull(service);

        // The listener lists are plain ArrayLists. Register listeners before handing the runnable
        // to another thread.
        this.statusUpdatedListeners = new ArrayList<>();
        this.statusChangedListeners = new ArrayList<>();
    }

    @Override
    public void run() {
        // Only two states are ever written: ENABLED when reachable, UNREACHABLE otherwise. The
        // VADP is saved on every run, even when nothing changed.
        if (vadp.isReachable()) {
            setRegisteredStateTo(VadpDTO.State.ENABLED);
        } else {
            setRegisteredStateTo(VadpDTO.State.UNREACHABLE);
        }
    }

    private void setRegisteredStateTo(VadpDTO.State updatedState) {
        // A missing record ends the update quietly and notifies no listener. Any other exception
        // propagates out of run.
        try {
            // Read before setState so the change check below compares against the earlier value,
            // not the one just set.
            VadpDTO.State previousState = this.vadp.getState();

            this.vadp.setState(updatedState);
            // Listeners fire only after a successful save. If the save throws, the in-memory state
            // has still been changed.
            service.save(this.vadp);

            // Update listeners hear every run, even when the state is unchanged.
            statusUpdatedListeners.forEach(listener -> listener.onStateUpdated(this.vadp, updatedState));

            // Change listeners get both the old and new state, and only when they differ.
            if (previousState != updatedState) {
                statusChangedListeners.forEach(listener -> listener.onStateChanged(this.vadp, previousState, updatedState));
            }
        } catch (XSBRecordDoesNotExistException ignored) {
        }
    }

    /**
     * Adds the given {@link VadpStatusUpdatedListener}.
     *
     * @param listener the listener to add
     *
     * @return this {@link VadpStateUpdateRunnable} instance to allow chaining.
     */
    public VadpStateUpdateRunnable onStatusUpdated(VadpStatusUpdatedListener listener) {
        statusUpdatedListeners.add(listener);

        return this;
    }

    /**
     * Adds the given {@link VadpStatusChangedListener}.
     *
     * @param listener the listener to add
     *
     * @return this {@link VadpStateUpdateRunnable} instance to allow chaining.
     */
    public VadpStateUpdateRunnable onStatusChanged(VadpStatusChangedListener listener) {
        statusChangedListeners.add(listener);

        return this;
    }

    /**
     * Determine whether this {@link VadpStateUpdateRunnable} is for the given VADP.
     *
     * @param other the {@link Vadp} to check
     *
     * @return {@code true} when the given vadp is the VADP this runnable updates.
     */
    boolean isFor(Vadp other) {
        // Matching depends entirely on Vadp.equals.
        return Objects.equals(vadp, other);
    }

    /**
     * Listener for vadp status updates.
     */
    public interface VadpStatusUpdatedListener {

        /**
         * Will be notified when the state of a {@link Vadp} is updated.
         *
         * @param vadp         the {@link Vadp} who's state was updated
         * @param updatedState the new state
         */
        void onStateUpdated(Vadp vadp, VadpDTO.State updatedState);
    }

    /**
     * Listener for vadp status changes. In contrast to {@link VadpStatusUpdatedListener} this listener will only
     * be notified if a status change occurred.
     */
    public interface VadpStatusChangedListener {

        /**
         * Will be notified when a status change occurred.
         *
         * @param vadp          the {@link Vadp} who's state changed
         * @param previousState the state before the update
         * @param updatedState  the state after the update
         */
        void onStateChanged(Vadp vadp, VadpDTO.State previousState, VadpDTO.State updatedState);
    }
}
