/*
 * Tracks progress as a counter measured against a fixed length, where callers move the current
 * position and done() reports completion once it reaches the length.
 */
package com.valnomex.esigna.api.gui.components;

public class LongTask
{


    private int lengthOfTask;
    private int current = 0;
    private String statMessage;

    public LongTask(int lengthOftask)
    {
        this.lengthOfTask = lengthOftask;
    }

    /**
     * Dummy task.
     */
    void goes()
    {
        current = 0;
        final SwingWorker worker = new SwingWorker()
        {

            public Object construct()
            {
                return new ActualTask();
            }
        };
    }

    public int getLengthOfTask()
    {
        return lengthOfTask;
    }

    public int getCurrent()
    {
        return current;
    }

    public void setCurrent(int val)
    {
        current = val;
    }

    void stop()
    {
        // Setting current to the length makes done() return true at once.
        current = lengthOfTask;
    }

    boolean done()
    {
        // Using >= also counts overshoot as finished, so length 10 with current 12 is done.
        if (current >= lengthOfTask)
        {
            return true;
        }
        return false;
    }

    String getMessage()
    {
        return statMessage;
    }

    /**
     * Placeholder for the task built by goes().
     */
    class ActualTask
    {
    }
}
