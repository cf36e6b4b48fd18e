package com.syvivel.cam.scanner.HB_Async;

/**
 * Result of a database task, delivered on the main thread.
 */
public interface AsyncTaskCallback<T> {

    /**
     * Called when the work returned without throwing; gets whatever work returned.
     */
    void handleResponse(T response);

    void handleFault(Exception e);
}
