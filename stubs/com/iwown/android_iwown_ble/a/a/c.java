/*
 * Stand-in for the band SDK's obfuscated class a.a.c (vendor jar com.iwown.android_iwown_ble, not
 * obtainable): the write queue. Writes go to the connected band one by one, in order, 50 ms apart,
 * on the main looper; a write made while no band is connected is dropped (logged).
 */
package com.iwown.android_iwown_ble.a.a;

import android.util.Log;

import com.iwown.android_iwown_ble.a.b;
import com.iwown.android_iwown_ble.sim.Protocol;

import java.util.LinkedList;

public class c {
    private static c instance;

    private final LinkedList<e> queue = new LinkedList<e>();
    private boolean pumping;

    private final Runnable pump = new Runnable() {
        @Override
        public void run() {
            e task;
            synchronized (queue) {
                task = queue.poll();
                if (task == null) {
                    pumping = false;
                    return;
                }
            }
            b manager = b.current();
            if (manager == null || !manager.write(task.data)) {
                Log.w(Protocol.TAG, "write dropped, no band connected: " + Protocol.describe(task.data));
            }
            Protocol.main().postDelayed(this, 50);
        }
    };

    public static synchronized c a() {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    /** Drops the queued writes (SimulatedBand.reset, between tests: a main looper reset also drops the pump). */
    public void clear() {
        synchronized (queue) {
            queue.clear();
            pumping = false;
        }
        Protocol.main().removeCallbacks(pump);
    }

    /** Queues a write; any thread. */
    public void a(e task) {
        if (task == null || task.data == null) {
            return;
        }
        synchronized (queue) {
            queue.add(task);
            if (pumping) {
                return;
            }
            pumping = true;
        }
        Protocol.main().postDelayed(pump, 50);
    }
}
