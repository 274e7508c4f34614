/*
 * Stand-in part of the band SDK (vendor jar com.iwown.android_iwown_ble, not obtainable): the byte
 * format this stand-in uses between the SDK's command builders (a.b, bluetooth.BleManager) and the
 * simulated band (SimulatedBand), and the main-looper handler every callback is posted on.
 * A command is [opcode byte] followed by its arguments written with DataOutputStream
 * (int: 4 bytes, long: 8, boolean: 1, String: writeUTF, byte list: int length (-1 = null) + bytes).
 */
package com.iwown.android_iwown_ble.sim;

import android.os.Handler;
import android.os.Looper;

import com.iwown.android_iwown_ble.model.Result;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

public final class Protocol {
    public static final String TAG = "SimulatedBand";

    public static final int SET_TIME = 1;          // long phone millis
    public static final int READ_INFO = 2;         // -> 0 FMdeviceInfo
    public static final int READ_BATTERY = 3;      // -> 1 Power
    public static final int READ_SPORT_TYPES = 4;  // -> 26 SportType
    public static final int FIRMWARE_UPGRADE = 5;
    public static final int READ_DAILY = 6;        // int day -> 41 CurrData_0x29
    public static final int READ_SEGMENTS = 7;     // int, boolean onlyNew, int -> 40 segments
    public static final int READ_HEART_RATE = 8;   // int -> 83 hourly, 81 workouts
    public static final int HEART_RATE_PARAMS = 9; // int, int, int -> 80 echo
    public static final int CAMERA = 10;           // boolean on
    public static final int PROFILE = 11;          // int cm, int kg, String sex, String birth, int goal
    public static final int SETTINGS = 12;         // int n, n x (int key, boolean), int, int, int unit (-1 none)
    public static final int SPORT_TARGETS = 13;    // bytes [key, lo, hi, type, ...]
    public static final int RAW = 14;              // int, int, int, bytes
    public static final int ALARM = 15;            // int id, int week, int hour, int minute, String label
    public static final int SEDENTARY = 16;        // int week, int startHour, int endHour
    public static final int SCHEDULE = 17;         // int y, mo, d, h, mi, String text
    public static final int PUSH = 18;             // int key, String text
    public static final int CLEAR_SCHEDULES = 19;
    public static final int DELETE_SCHEDULE = 20;  // int y, mo, d, h, mi

    private static final String[] NAMES = {"?", "time", "readInfo", "readBattery", "readSportTypes",
            "upgrade", "readDaily", "readSegments", "readHeartRate", "heartRateParams", "camera",
            "profile", "settings", "targets", "raw", "alarm", "sedentary", "schedule", "push",
            "scheduleClear", "scheduleDelete"};

    private static Handler main;

    private Protocol() {
    }

    /** A reply of the band: data type and payload. */
    public static final class Reply {
        public final int type;
        public final Result payload;

        public Reply(int type, Result payload) {
            this.type = type;
            this.payload = payload;
        }
    }

    public static synchronized Handler main() {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        return main;
    }

    /** Builds a command: opcode, then the arguments (Integer, Long, Boolean, String, List of Byte, byte[]). */
    @SuppressWarnings("unchecked")
    public static byte[] encode(int opcode, Object... args) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(opcode);
            for (Object arg : args) {
                if (arg instanceof Integer) {
                    out.writeInt((Integer) arg);
                } else if (arg instanceof Long) {
                    out.writeLong((Long) arg);
                } else if (arg instanceof Boolean) {
                    out.writeBoolean((Boolean) arg);
                } else if (arg instanceof String) {
                    out.writeUTF((String) arg);
                } else if (arg instanceof List) {
                    List<Byte> list = (List<Byte>) arg;
                    out.writeInt(list.size());
                    for (Byte b : list) {
                        out.writeByte(b == null ? 0 : b);
                    }
                } else if (arg instanceof byte[]) {
                    out.writeInt(((byte[]) arg).length);
                    out.write((byte[]) arg);
                } else if (arg == null) {
                    out.writeInt(-1);
                } else {
                    throw new IllegalArgumentException("cannot encode " + arg.getClass());
                }
            }
            out.flush();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The kind of a command ("time", "profile", ...), as SimulatedBand#writes() names it. */
    public static String describe(byte[] command) {
        int op = command == null || command.length == 0 ? 0 : command[0] & 0xff;
        return op < NAMES.length ? NAMES[op] : "?";
    }
}
