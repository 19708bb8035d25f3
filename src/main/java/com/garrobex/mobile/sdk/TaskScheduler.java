package com.garrobex.mobile.sdk;

/**
 * Counts time toward a target and runs a task once that time has elapsed.
 */
public interface TaskScheduler {

    /**
     * Tells the scheduler to start counting time.
     * @param timeMillis Time to count
     * @param callback Task to run when time elapses
     */
    void start(long timeMillis, Runnable callback);

    /**
     * Tells the scheduler to pause counting time until method {@link #resume()} is called.
     */
    void pause();

    /**
     * Tells the scheduler to resume counting time.
     */
    void resume();

    /**
     * Tells the scheduler to stop counting time and cancel the task.
     */
    void stop();
}
