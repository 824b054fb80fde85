/*
 * Runs an optional initial task followed by queued tasks in order on one worker thread, one batch
 * per start call. state is 0 when idle, 1 while a batch runs and 2 after stop. start moves 0 to 1
 * and wakes the worker, run returns to 0 after each batch, and stop ends the thread. The listener,
 * if set, is told after each batch.
 */
package com.telroria.ttmy.thread;

import java.util.LinkedList;
import java.util.Queue;

public class SerialTaskRunner implements Runnable {
    Queue<Runnable> tasks;
    Runnable initialTask;
    OnFinishListener listener;   // this will be called after all tasks finishes
    Thread worker;
    /**
     * 0 idle, 1 running, 2 stopped; written only under this object's monitor after construction.
     */
    byte state;

    public SerialTaskRunner(Runnable initTask) {
        tasks = new LinkedList<>();
        initialTask = initTask;
        listener = null;
        worker = new Thread(this);
        state = 0;  // initialized
    }

    /**
     * Returns this so calls can be chained; a task added during a batch is run by it if the drain
     * loop has not yet finished.
     */
    public synchronized SerialTaskRunner enqueue(Runnable task) {
        tasks.offer(task);
        return this;
    }

    public synchronized boolean start() {
        if (state == 0) { // not running
            state = 1;  // running
            // The thread starts on the first start only; later calls just notify the waiting
            // worker.
            if (!worker.isAlive()) {
                worker.start();
            }
            notify();
            return true;
        } else {
            return false;
        }
    }

    public synchronized void stop() {
        // A running task is not interrupted; the drain loop stops before the next task and leaves
        // the rest queued.
        state = 2;  // stopped
        notify();
        worker = null;
    }

    @Override
    public void run() {
        while (true) {
            synchronized (this) {
                try {
                    // Waits while idle; a stop seen here ends the thread before any task runs.
                    while (state != 1) {
                        if (state == 2) {
                            return;    // stop this thread
                        }
                        wait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // initialTask runs at the start of every batch, not only the first.
            if (initialTask != null) {
                initialTask.run();
            }

            // running all tasks one by one
            while (!tasks.isEmpty() && state != 2) {
                tasks.remove().run();
            }

            // run after complete
            if (listener != null) {
                listener.onFinished(this);
            }

            synchronized (this) {
                // Returns to idle so start can launch another batch, unless stop arrived during
                // this one.
                if (state != 2) {
                    state = 0;
                } else {
                    return;
                }
            }
        }
    }

    public interface OnFinishListener {
        void onFinished(SerialTaskRunner runner);
    }
}
