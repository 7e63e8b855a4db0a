package com.valvonex.sdk.ad;

import com.valvonex.sdk.exception.AdLifeCycleException;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for validating SDK initialization and the state transitions
 * of an ad as it progresses through the ad load/show lifecycle.
 */
public class AdLifeCycle {
    /**
     * Each lifecycle is kept as a history list rather than a single current state. Checks use
     * contains(), so only membership matters and order does not.
     */
    private enum State {
        INITIALIZATION_ATTEMPTED,
        INITIALIZED,
        NEW,
        LOAD_ATTEMPTED,
        LOADED,
        SHOW_ATTEMPTED,
        SHOWING,
        DISMISSED,
        FAILED,
        DESTROYED;
    }

    /**
     * This list is static and shared by every ad: it holds the SDK-wide initialization state.
     */
    private static List<State> initializationStateList = new ArrayList<State>();
    private List<State> stateList = new ArrayList<State>();

    public AdLifeCycle() {
        stateList.add(State.NEW);
    }

    /**
     * Validate that SDK initialization has not yet been attempted, then mark it as attempted
     * @throws AdLifeCycleException
     */
    public static void initializationAttempted() throws AdLifeCycleException {
        // The entry is never removed, so initialization can be attempted only once per process,
        // even after a failure.
        synchronized (initializationStateList) {
            expectInitializationNotAttempted();
            initializationStateList.add(State.INITIALIZATION_ATTEMPTED);
        }
    }

    /**
     * Validate that the SDK has not yet been initialized, then mark it as initialized
     * @throws AdLifeCycleException
     */
    public static void initialized() throws AdLifeCycleException {
        synchronized (initializationStateList) {
            expectNotInitialized();
            initializationStateList.add(State.INITIALIZED);
        }
    }

    /**
     * Check if a show has already been attempted on the ad
     *
     * @return true if a show has been attempted, otherwise false
     */
    public boolean hasShowAttemptOcurred() {
        return stateList.contains(State.SHOW_ATTEMPTED);
    }

    /**
     * Validate that the SDK is initialized, that the ad is not in the failed or destroyed
     * states and doesn't already have a load attempted on it, then mark the load as attempted.
     *
     * @throws AdLifeCycleException
     */
    public void loadAttempted() throws AdLifeCycleException {
        synchronized (stateList) {
            expectInitialized();
            expectNotDestroyed();
            expectNotFailed();
            // Each ad instance allows one load attempt only.
            if (stateList.contains(State.LOAD_ATTEMPTED)) {
                throw new AdLifeCycleException("Load has already been attempted on ad");
            }
            stateList.add(State.LOAD_ATTEMPTED);
        }
    }

    /**
     * Add LOADED state to the ad's state list.
     *
     * @throws AdLifeCycleException
     */
    public void loaded() throws AdLifeCycleException {
        synchronized (stateList) {
            expectNotDestroyed();
            expectNotFailed();
            // There is no LOAD_ATTEMPTED check here. A second call adds LOADED again, which
            // contains() treats the same as one.
            stateList.add(State.LOADED);
        }
    }

    /**
     * Validate that the ad is loaded and not in the failed or destroyed states,
     * and doesn't already have a show attempted on it.
     *
     * @throws AdLifeCycleException
     */
    public void showAttempted() throws AdLifeCycleException {
        synchronized (stateList) {
            expectNotDestroyed();
            expectNotFailed();
            // A load attempt alone is not enough: LOADED must have been recorded before a show is
            // allowed.
            if (!stateList.contains(State.LOADED)) {
                throw new AdLifeCycleException("Ad has not been loaded");
            }
            if (stateList.contains(State.SHOW_ATTEMPTED)) {
                throw new AdLifeCycleException("Show has already been attempted on ad");
            }
            stateList.add(State.SHOW_ATTEMPTED);
        }
    }

    /**
     * Add SHOWING state to the ad's state list.
     *
     * @throws AdLifeCycleException
     */
    public void showing() throws AdLifeCycleException {
        synchronized (stateList) {
            expectNotDestroyed();
            expectNotFailed();
            stateList.add(State.SHOWING);
        }
    }

    /**
     * Add DISMISSED state to the ad's state list.
     *
     * @throws AdLifeCycleException
     */
    public void dismissed() throws AdLifeCycleException {
        synchronized (stateList) {
            expectNotDestroyed();
            // Unlike most transitions, dismissal is allowed after FAILED.
            stateList.add(State.DISMISSED);
        }
    }

    /**
     * Add FAILED state to the ad's state list, if not already present.
     *
     * @throws AdLifeCycleException
     */
    public void failed() throws AdLifeCycleException {
        synchronized (stateList) {
            expectNotDestroyed();
            // Repeated failures are recorded once, so failed() is idempotent until the ad is
            // destroyed.
            if (!stateList.contains(State.FAILED)) {
                stateList.add(State.FAILED);
            }
        }
    }

    /**
     * Add DESTROYED state to the ad's state list, if not already present.
     */
    public void destroyed() {
        // This never throws and may be called in any state. Afterwards every other transition
        // throws, while repeat destroyed() calls do nothing.
        synchronized (stateList) {
            if (!stateList.contains(State.DESTROYED)) {
                stateList.add(State.DESTROYED);
            }
        }
    }

    private static void expectInitializationNotAttempted() throws AdLifeCycleException {
        if (initializationStateList.contains(State.INITIALIZATION_ATTEMPTED)) {
            throw new AdLifeCycleException("Initialization already attempted on SDK");
        }
    }

    private static void expectNotInitialized() throws AdLifeCycleException {
        if (initializationStateList.contains(State.INITIALIZED)) {
            throw new AdLifeCycleException("SDK has already been initialized");
        }
    }

    private void expectInitialized() throws AdLifeCycleException {
        if (!initializationStateList.contains(State.INITIALIZED)) {
            throw new AdLifeCycleException("SDK has not been initialized");
        }
    }

    private void expectNotFailed() throws AdLifeCycleException {
        if (stateList.contains(State.FAILED)) {
            throw new AdLifeCycleException("Ad has already failed");
        }
    }

    private void expectNotDestroyed() throws AdLifeCycleException {
        if (stateList.contains(State.DESTROYED)) {
            throw new AdLifeCycleException("Ad was already destroyed");
        }
    }
}
