/*
 * Daemon worker thread that takes Target objects from a FIFO queue and finishes each one's ping
 * result, one at a time. add appends under the queue's lock and wakes the waiting thread; run
 * blocks while the queue is empty.
 */
package com.dorlatix.newAndroidzb.model;

import java.util.LinkedList;

public class Printer extends Thread {
    private LinkedList<Target> pending = new LinkedList<Target>();

    Printer() {
        setName("Printer");
        setDaemon(true);
    }

    public void add(Target t) {
        synchronized(pending) {
            pending.add(t);
            pending.notify();
        }
    }

    public void run() {
        try {
            System.out.println(" ..... ");
            for (;;) {
                Target t = null;
                synchronized(pending) {
                    // A while loop rather than an if, so a wakeup with an empty queue waits again
                    // instead of failing in removeFirst.
                    while(pending.size() == 0)
                        pending.wait();
                    t = pending.removeFirst();
                }
                // Called outside the lock, so add is not blocked while a result is being built.
                t.getPingResultOrClose();
            }

        } catch (InterruptedException x) {
            // Interruption ends the loop, and with it the thread.
            System.out.println(" error ....");
        }
    }
}
