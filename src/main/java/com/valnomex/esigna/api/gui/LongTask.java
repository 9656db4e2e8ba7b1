/*
 * Tracks a task's progress as a counter, current, measured against a fixed length set at
 * construction, and holds a SwingWorker that is created on demand. Callers advance the counter
 * with setCurrent, stop forces it to the length, and done reports completion. estado calls go when
 * no worker exists yet, so the first read of the state also resets current to zero.
 */
package com.valnomex.esigna.api.gui;

import com.valnomex.esigna.api.gui.components.SwingWorker;

public class LongTask {
    /*
     * When lengthOfTask is set, main program can access it to set the JProgressBar's Maximum.
     * While running, current changes to indicate progress.
     */
    private int lengthOfTask;

    private int current = 0;

    private String statMessage;

    public SwingWorker worker;

    LongTask(int x) {
        lengthOfTask = x;

    }

    void go() {
        current = 0;
        worker = new SwingWorker() {
            @Override
            public Object construct() {
                return new ActualTask();
            }
        };
    }

    int getLengthOfTask() {
        return lengthOfTask;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int c) {
        current = c;
    }

    void stop() {

        current = lengthOfTask;
    }

    public void sleep(Long l) {
        try {
            Thread.sleep(l);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public Thread.State estado() {
        if (worker == null)
            go();
        return worker.getEstado();

    }

    boolean done() {
        // Completion also holds past the length. With a length of 0, a new task counts as done at
        // once, since 0 >= 0.
        if (current >= lengthOfTask) {
            return true;
        }
        return false;

    }

    String getMessage() {
        return statMessage;
    }

    class ActualTask {

    }
}
