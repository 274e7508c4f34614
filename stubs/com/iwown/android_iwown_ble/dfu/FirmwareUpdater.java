/*
 * Stand-in for the firmware transfer of the band SDK (vendor jar com.iwown.android_iwown_ble and the
 * DFU library it relies on, neither obtainable): finds bands waiting in upgrade mode and sends a
 * firmware image to one of them. The bands are the simulated ones (SimulatedBand); a band enters
 * upgrade mode on the SDK's upgrade command (a.b#m()).
 */
package com.iwown.android_iwown_ble.dfu;

import com.iwown.android_iwown_ble.SimulatedBand;
import com.iwown.android_iwown_ble.model.WristBand;
import com.iwown.android_iwown_ble.sim.Protocol;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class FirmwareUpdater {
    /** How long send waits for the band to show up in upgrade mode. */
    private static final long WAIT_FOR_UPGRADE_MODE_MS = 10000;
    private static final int CHUNK = 4096;

    /** What a transfer reports, on the main looper. */
    public interface Listener {
        /** 0-100 of the image sent. */
        void onProgress(int percent);

        /** The band took the image and runs the new firmware (version as the image names it). */
        void onCompleted(String version);

        /** The transfer failed; the band stays in upgrade mode if it was. */
        void onFailed(String message);
    }

    private FirmwareUpdater() {
    }

    /** The bands in range that wait in upgrade mode now, as a scan finds them. */
    public static List<WristBand> scan() {
        List<WristBand> found = new ArrayList<WristBand>();
        for (SimulatedBand band : SimulatedBand.bands()) {
            if (band.isInRange() && band.isInUpgradeMode()) {
                found.add(band.advertisement());
            }
        }
        return found;
    }

    /**
     * Sends the image file to the band with this address on a background thread: waits up to 10 s
     * for the band to be in range in upgrade mode, sends the image in chunks and lets the band
     * install it.
     */
    public static void send(final String address, final File image, final Listener listener) {
        new Thread("FirmwareUpdater") {
            @Override
            public void run() {
                try {
                    byte[] bytes = read(image);
                    SimulatedBand band = waitForUpgradeMode(address);
                    if (band == null) {
                        fail(listener, "no band in upgrade mode at " + address);
                        return;
                    }
                    for (int sent = 0; sent < bytes.length; sent += CHUNK) {
                        Thread.sleep(10);
                        if (!band.isInRange()) {
                            fail(listener, "link lost");
                            return;
                        }
                        progress(listener, (int) (100L * Math.min(sent + CHUNK, bytes.length) / bytes.length));
                    }
                    final String version = band.install(bytes);
                    if (version == null) {
                        fail(listener, "image refused by the band");
                        return;
                    }
                    Protocol.main().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onCompleted(version);
                        }
                    });
                } catch (IOException e) {
                    fail(listener, "cannot read " + image + ": " + e.getMessage());
                } catch (InterruptedException e) {
                    fail(listener, "interrupted");
                }
            }
        }.start();
    }

    private static SimulatedBand waitForUpgradeMode(String address) throws InterruptedException {
        long until = System.currentTimeMillis() + WAIT_FOR_UPGRADE_MODE_MS;
        do {
            SimulatedBand band = SimulatedBand.get(address);
            if (band != null && band.isInRange() && band.isInUpgradeMode()) {
                return band;
            }
            Thread.sleep(100);
        } while (System.currentTimeMillis() < until);
        return null;
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[CHUNK];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void progress(final Listener listener, final int percent) {
        Protocol.main().post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(percent);
            }
        });
    }

    private static void fail(final Listener listener, final String message) {
        Protocol.main().post(new Runnable() {
            @Override
            public void run() {
                listener.onFailed(message);
            }
        });
    }
}
