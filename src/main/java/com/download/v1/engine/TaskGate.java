package com.download.v1.engine;

import java.util.List;

/**
 * Vetoes starting a task beside the ones already running.
 */
public interface TaskGate<T> {

    /** True keeps task waiting. */
    boolean intercept(T task, List<T> running);
}
