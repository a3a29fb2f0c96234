/*
 * Keeps pending items in a list whose monitor also guards the running count. Each add and each
 * finished item calls startItem, which starts at most one further item. The handle returned by
 * addActiveWorkItem lets a caller cancel an item or move it to the front until it starts.
 */
package com.quanora.kepler.internal;

import java.util.LinkedList;
import java.util.concurrent.Executor;

import bolts.Task;

/** Runs at most maxConcurrent items at once on the background executor, in queue order. */
public class WorkQueue {
    private final LinkedList<Node> pending = new LinkedList<Node>();
    private final int maxConcurrent;
    private final Executor executor = Task.BACKGROUND_EXECUTOR;
    /**
     * Number of items handed to the executor and not yet finished. Read and written only while
     * holding pending.
     */
    private int running;

    public WorkQueue(int maxConcurrent) {
        this.maxConcurrent = maxConcurrent;
    }

    public WorkItem addActiveWorkItem(Runnable callback) {
        Node node = new Node(callback);
        synchronized (pending) {
            pending.add(node);
        }
        startItem();
        return node;
    }

    private void startItem() {
        final Node node;
        synchronized (pending) {
            // With maxConcurrent 2 and items A, B, C added, A and B start and C waits. When A
            // finishes, running drops to 1 and C starts. With 0, nothing ever runs.
            if (running >= maxConcurrent || pending.isEmpty()) {
                return;
            }
            node = pending.removeFirst();
            node.running = true;
            running++;
        }
        // execute is called outside the lock, so a slow executor does not block adds or cancels.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    node.callback.run();
                } finally {
                    // In finally, so a callback that throws still frees its slot and lets the next
                    // item start.
                    synchronized (pending) {
                        running--;
                    }
                    startItem();
                }
            }
        });
    }

    public interface WorkItem {
        /** False once the item has started. */
        boolean cancel();

        void moveToFront();
    }

    private class Node implements WorkItem {
        final Runnable callback;
        boolean running;

        Node(Runnable callback) {
            this.callback = callback;
        }

        @Override
        public boolean cancel() {
            synchronized (pending) {
                // An item that has started is no longer in pending, so remove fails and cancel
                // returns false.
                return !running && pending.remove(this);
            }
        }

        @Override
        public void moveToFront() {
            synchronized (pending) {
                if (!running && pending.remove(this)) {
                    pending.addFirst(this);
                }
            }
        }
    }
}
