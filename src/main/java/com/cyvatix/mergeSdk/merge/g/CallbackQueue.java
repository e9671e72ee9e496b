/*
 * Holds callback tasks until flush runs them in the order added.
 */
package com.cyvatix.mergeSdk.merge.g;

import java.util.ArrayList;
import java.util.List;

public class CallbackQueue {

    private final List<CallbackTask> tasks = new ArrayList<>();

    public void add(CallbackTask task) {
        tasks.add(task);
    }

    public void flush() {
        // Copied and cleared first, so tasks added while running wait for the next flush.
        List<CallbackTask> pending = new ArrayList<>(tasks);
        tasks.clear();
        for (CallbackTask task : pending) {
            task.execute();
        }
    }
}
