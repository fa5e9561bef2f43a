/*
 * Callback registered through AppSettings.addCallback, invoked with no arguments.
 */
package com.apps.weather;

public interface UpdateCallback {
    void onUpdate();
}
