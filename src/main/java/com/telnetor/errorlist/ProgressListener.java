package com.telnetor.errorlist;

/**
 * A Progress listener, which will be called in order
 * to get a notification on how the pot sort conversion
 * proceeds
 *
 */
public interface ProgressListener {

    /**
     * Whe the throughput is made in the sorting state
     */
    public static final int SORT   = 0;

    /**
     * Whe the throughput is made in the filtering state
     */
    public static final int FILTER = 1;

    /**
     * This method will be called if there is a progress
     * @param state on of the integer constants SORT or FILTER, determining
     * which part of the pot conversion currently executes
     * @param percentage the portion that has been done, relative to 1
     * @return true The stream should be interrupted as of this event
     */
    public boolean notifyProgress(int state, double percentage);

}
