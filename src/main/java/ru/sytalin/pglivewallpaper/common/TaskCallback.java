/*
 * Callback with one no-argument notification that a task has finished.
 */
package ru.sytalin.pglivewallpaper.common;

public interface TaskCallback {

    void doneTask();
}
