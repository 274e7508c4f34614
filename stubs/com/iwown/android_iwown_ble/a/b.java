/*
 * Stand-in for the band SDK's obfuscated manager class a.b (vendor jar com.iwown.android_iwown_ble,
 * not obtainable). There is no radio: the bands are the simulated ones registered with
 * com.iwown.android_iwown_ble.SimulatedBand. It scans, binds and connects to them, builds the
 * command bytes the app queues through a.a.c (in this stand-in's own format, sim.Protocol), and
 * reports everything to the one registered BleCallback, always asynchronously on the main looper.
 */
package com.iwown.android_iwown_ble.a;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.iwown.android_iwown_ble.SimulatedBand;
import com.iwown.android_iwown_ble.bluetooth.BleCallback;
import com.iwown.android_iwown_ble.model.Result;
import com.iwown.android_iwown_ble.model.WristBand;
import com.iwown.android_iwown_ble.sim.Protocol;

import java.util.ArrayList;
import java.util.List;

public class b {
    private static b instance;

    private volatile BleCallback callback;
    private boolean scanning;
    private String boundAddress;
    private String pendingAddress;
    private SimulatedBand connected;
    private int linkToken;
    private long lastDeliveryAt;

    private final Runnable scanTick = new Runnable() {
        @Override
        public void run() {
            synchronized (b.this) {
                if (!scanning) {
                    return;
                }
            }
            for (SimulatedBand band : SimulatedBand.bands()) {
                BleCallback cb = callback;
                if (cb != null && band.isInRange() && !band.isConnected()) {
                    cb.onScanResult(band.advertisement());
                }
            }
            Protocol.main().postDelayed(this, 1000);
        }
    };

    private b() {
    }

    /** The manager (one per process). */
    public static synchronized b a(Context context) {
        if (instance == null) {
            instance = new b();
        }
        return instance;
    }

    /** The manager if the app has created it, else null (used by the stand-in itself). */
    public static synchronized b current() {
        return instance;
    }

    /** Sets the one listener; a later call replaces it. */
    public void a(BleCallback callback) {
        this.callback = callback;
    }

    // ---------------------------------------------------------------- scan

    /** Starts scanning: every band in range is reported about once a second until stopped. */
    public void a() {
        startScan();
    }

    /** Stops scanning. */
    public void b() {
        stopScan();
    }

    /** Whether a scan is running. */
    public synchronized boolean c() {
        return scanning;
    }

    public synchronized void startScan() {
        if (!scanning) {
            scanning = true;
            Protocol.main().postDelayed(scanTick, 500);
        }
    }

    public synchronized void stopScan() {
        scanning = false;
        Protocol.main().removeCallbacks(scanTick);
    }

    // ---------------------------------------------------------------- link

    /** Whether a band is connected. */
    public synchronized boolean d() {
        return connected != null;
    }

    /**
     * Disconnects, or cancels a connection attempt. Reports onConnectionStateChanged(false) only when
     * a connected band goes down, so calling it again does nothing. Never waits for the main thread.
     */
    public void e() {
        SimulatedBand was;
        synchronized (this) {
            pendingAddress = null;
            linkToken++;
            was = connected;
            connected = null;
        }
        if (was != null) {
            Log.i(Protocol.TAG, "disconnected from " + was.getMac());
            BleCallback cb = callback;
            if (cb != null && android.os.Looper.myLooper() == android.os.Looper.getMainLooper()) {
                // asked on the main thread: the link is down before the caller goes on (to connect another band)
                cb.onConnectionStateChanged(false);
            } else {
                postLinkState(false);
            }
        }
    }

    /** Binds: selects the band the app works with (the next b(band) connects to it). */
    public void a(WristBand band) {
        synchronized (this) {
            boundAddress = band == null ? null : band.c();
        }
        Log.i(Protocol.TAG, "bound " + boundAddress);
    }

    /**
     * Connects to the band with this address. About 0.5 s later: onConnectionStateChanged(true),
     * then 0.2 s later onServiceDiscovered(0) and onDataChannelReady(). A band out of range is
     * connected when it comes back in range, unless e() cancels the attempt first.
     */
    public void b(WristBand band) {
        if (band == null || band.c() == null) {
            return;
        }
        SimulatedBand target;
        String bound;
        synchronized (this) {
            if (connected != null) {
                return;
            }
            pendingAddress = band.c();
            target = SimulatedBand.get(pendingAddress);
            bound = boundAddress;
        }
        if (!band.c().equals(bound)) {
            Log.w(Protocol.TAG, "connecting to " + band.c() + ", which is not the bound band " + bound);
        }
        if (target == null) {
            Log.w(Protocol.TAG, "no simulated band with address " + band.c() + ", waiting for it");
        } else if (target.isInRange()) {
            scheduleLink(target);
        }
    }

    private void scheduleLink(final SimulatedBand target) {
        final int token;
        synchronized (this) {
            token = ++linkToken;
        }
        Protocol.main().postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (b.this) {
                    if (token != linkToken || connected != null
                            || !target.getMac().equals(pendingAddress) || !target.isInRange()) {
                        return;
                    }
                    connected = target;
                    pendingAddress = null;
                }
                Log.i(Protocol.TAG, "connected to " + target.getMac());
                BleCallback cb = callback;
                if (cb != null) {
                    cb.onConnectionStateChanged(true);
                }
                Protocol.main().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BleCallback cb = callback;
                        if (cb != null && isConnectedTo(target)) {
                            cb.onServiceDiscovered(0);
                            cb.onDataChannelReady();
                        }
                    }
                }, 200);
            }
        }, 500);
    }

    private void postLinkState(final boolean up) {
        Protocol.main().post(new Runnable() {
            @Override
            public void run() {
                BleCallback cb = callback;
                if (cb != null) {
                    cb.onConnectionStateChanged(up);
                }
            }
        });
    }

    // ---------------------------------------------------------------- used by the stand-in itself

    public synchronized boolean isConnectedTo(SimulatedBand band) {
        return connected == band;
    }

    /** A simulated band went out of range or came back. */
    public void rangeChanged(SimulatedBand band) {
        boolean lost = false;
        boolean found = false;
        synchronized (this) {
            if (!band.isInRange() && connected == band) {
                connected = null;
                linkToken++;
                lost = true;
            } else if (band.isInRange() && connected == null && band.getMac().equals(pendingAddress)) {
                found = true;
            }
        }
        if (lost) {
            Log.i(Protocol.TAG, "link lost: " + band.getMac() + " out of range");
            postLinkState(false);
        } else if (found) {
            scheduleLink(band);
        }
    }

    /** Hands a queued write to the connected band and posts its replies; false when none is connected. */
    public boolean write(byte[] command) {
        SimulatedBand band;
        synchronized (this) {
            band = connected;
        }
        if (band == null) {
            return false;
        }
        for (Protocol.Reply reply : band.receive(command)) {
            deliver(band, reply.type, reply.payload);
        }
        return true;
    }

    /** Forgets the delivery schedule (SimulatedBand.reset, between tests whose clocks start again). */
    public synchronized void resetDeliveries() {
        lastDeliveryAt = 0;
    }

    /** Posts data from the band to the app, in order, 40 ms apart, if the band is still connected then. */
    public void deliver(final SimulatedBand from, final int type, final Result payload) {
        long at;
        synchronized (this) {
            at = Math.max(SystemClock.uptimeMillis(), lastDeliveryAt) + 40;
            lastDeliveryAt = at;
        }
        Protocol.main().postAtTime(new Runnable() {
            @Override
            public void run() {
                BleCallback cb = callback;
                if (cb != null && isConnectedTo(from)) {
                    cb.onDataReceived(type, payload);
                }
            }
        }, at);
    }

    // ---------------------------------------------------------------- command builders

    /** Set the band's clock to the phone's time. */
    public byte[] j() {
        return Protocol.encode(Protocol.SET_TIME, System.currentTimeMillis());
    }

    /** Read device info (reply 0). */
    public byte[] i() {
        return Protocol.encode(Protocol.READ_INFO);
    }

    /** Read the battery (reply 1). */
    public byte[] h() {
        return Protocol.encode(Protocol.READ_BATTERY);
    }

    /** Read the supported sport types (reply 26). */
    public byte[] g() {
        return Protocol.encode(Protocol.READ_SPORT_TYPES);
    }

    /** Enter firmware upgrade mode. */
    public byte[] m() {
        return Protocol.encode(Protocol.FIRMWARE_UPGRADE);
    }

    /** Read today's totals (reply 41). */
    public byte[] a(int day) {
        return Protocol.encode(Protocol.READ_DAILY, day);
    }

    /** Read sport and sleep segments (replies 40); onlyNew: only those not read before. */
    public byte[] a(int first, boolean onlyNew, int last) {
        return Protocol.encode(Protocol.READ_SEGMENTS, first, onlyNew, last);
    }

    /** Read heart-rate data not read before (replies 83 hourly, 81 per workout). */
    public byte[] b(int mode) {
        return Protocol.encode(Protocol.READ_HEART_RATE, mode);
    }

    /** Write heart-rate parameters (reply 80). */
    public byte[] b(int p1, int p2, int p3) {
        return Protocol.encode(Protocol.HEART_RATE_PARAMS, p1, p2, p3);
    }

    /** Camera (remote shutter) mode on or off. */
    public byte[] a(boolean on) {
        return Protocol.encode(Protocol.CAMERA, on);
    }

    /** The wearer: height cm, weight kg, "male"/"female", birth yyyy-MM-dd, daily step goal. */
    public byte[] a(int heightCm, int weightKg, String sex, String birth, int goalSteps) {
        return Protocol.encode(Protocol.PROFILE, heightCm, weightKg, text(sex), text(birth), goalSteps);
    }

    /** General settings (flag slots 0-8). */
    public byte[] a(SparseBooleanArray flags, int arg1, int arg2) {
        return a(flags, arg1, arg2, -1);
    }

    /** General settings (flag slots 0-8) plus unit. */
    public byte[] a(SparseBooleanArray flags, int arg1, int arg2, int unit) {
        List<Object> args = new ArrayList<Object>();
        int n = flags == null ? 0 : flags.size();
        args.add(n);
        for (int k = 0; k < n; k++) {
            args.add(flags.keyAt(k));
            args.add(flags.valueAt(k));
        }
        args.add(arg1);
        args.add(arg2);
        args.add(unit);
        return Protocol.encode(Protocol.SETTINGS, args.toArray());
    }

    /** Sport targets: [key, target low, target high, sport type, ...]. */
    public byte[] a(List<Byte> targets) {
        return Protocol.encode(Protocol.SPORT_TARGETS, targets == null ? new ArrayList<Byte>() : targets);
    }

    /** A raw command; bytes may be null. */
    public byte[] a(int group, int key, int length, List<Byte> bytes) {
        return Protocol.encode(Protocol.RAW, group, key, length, bytes);
    }

    /** Alarm slot alarmId: weekday bits, time, label "HH:mm". */
    public byte[] a(int alarmId, int week, int hour, int minute, String label) {
        return Protocol.encode(Protocol.ALARM, alarmId, week, hour, minute, text(label));
    }

    /** Sedentary reminder: weekday bits, from startHour to endHour. */
    public byte[] a(int week, int startHour, int endHour) {
        return Protocol.encode(Protocol.SEDENTARY, week, startHour, endHour);
    }

    /** A dated reminder without text: the band frees the reminder it holds at that time (sent before an edit). */
    public byte[] a(int year, int month, int day, int hour, int minute) {
        return Protocol.encode(Protocol.DELETE_SCHEDULE, year, month, day, hour, minute);
    }

    /** A dated reminder with text. */
    public byte[] a(int year, int month, int day, int hour, int minute, String text) {
        return Protocol.encode(Protocol.SCHEDULE, year, month, day, hour, minute, text(text));
    }

    /** Pushes a phone notification to the band (key 1 call, 2 message); queued at once. */
    public void a(Context context, int key, String text) {
        com.iwown.android_iwown_ble.a.a.c.a().a(new com.iwown.android_iwown_ble.a.a.e(context,
                Protocol.encode(Protocol.PUSH, key, text(text))));
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
