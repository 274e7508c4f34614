/*
 * Stand-in for the wristband behind the band SDK (vendor jar com.iwown.android_iwown_ble and the
 * device itself, neither obtainable): a simulated band, and the one class tests and start runners
 * use to set what a band holds and to read what the app sent it.
 */
package com.iwown.android_iwown_ble;

import android.util.Log;

import com.iwown.android_iwown_ble.a.b;
import com.iwown.android_iwown_ble.model.CurrData_0x29;
import com.iwown.android_iwown_ble.model.FMdeviceInfo;
import com.iwown.android_iwown_ble.model.HeartRateDetial;
import com.iwown.android_iwown_ble.model.HeartRateParams;
import com.iwown.android_iwown_ble.model.KeyModel;
import com.iwown.android_iwown_ble.model.Power;
import com.iwown.android_iwown_ble.model.Result;
import com.iwown.android_iwown_ble.model.SportType;
import com.iwown.android_iwown_ble.model.TB_v3_sleep_data;
import com.iwown.android_iwown_ble.model.TB_v3_sport_data;
import com.iwown.android_iwown_ble.model.WristBand;
import com.iwown.android_iwown_ble.sim.Protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * A simulated wristband. The SDK stand-in (a.b) finds the registered bands when the app scans,
 * connects to them when asked, hands them the commands the app queues, and posts their replies to
 * the app's callback on the main looper.
 * <p>
 * Set up and drive a band:
 * <pre>
 *   SimulatedBand band = SimulatedBand.addBand("I6HR", "AA:BB:CC:DD:EE:01"); // in range, found by scans
 *   band.setModel("I6HR").setFirmware("1.1.0.21").setBattery(80);
 *   band.generateDay(20240501);        // a plausible day (walks, a workout, the night before, heart rate)
 *   band.putSport(20240501, 480, 485, 1, 520, 380, 23, 0);   // or exact records
 *   band.putSleep(...); band.putHeartRateHour(...); band.putHeartRateDetail(...);
 *   band.setInRange(false);            // link lost, onConnectionStateChanged(false); true: found again
 *   band.pressKey(2);                  // the wearer presses a key (1/7 shutter in camera mode, 2 find phone, 9 hang up)
 * </pre>
 * Read what the app sent (every command, in order, as "kind: detail"):
 * <pre>
 *   band.writes();                     // e.g. ["time: 2024-05-01 10:00:00", "readDaily: 1", ...]
 *   band.lastWrite("profile");         // "height=170 weight=60 sex=female birth=1990-01-01 goal=8000"
 *   band.setting("camera");            // what the band holds now: "time", "profile", "settings",
 *                                      // "targets.KEY", "alarm.ID", "sedentary", "schedule.yyyy-MM-dd HH:mm",
 *                                      // "camera", "heartRateParams"; settings() gives them all
 * </pre>
 * Kinds of writes: time, profile, settings, targets, alarm, sedentary, schedule, scheduleDelete,
 * scheduleClear, camera, heartRateParams, push ("key=2 text"), raw, upgrade, and the reads readInfo,
 * readBattery, readSportTypes, readDaily, readSegments, readHeartRate. After "upgrade" the band waits
 * in upgrade mode for a firmware image (dfu.FirmwareUpdater sends it; firmwareImage(version) makes
 * one); it installs it ("image: VERSION N bytes"), leaves upgrade mode and reports that version.
 * <p>
 * Replies: readInfo gives 0 (model, firmware, address), readBattery 1, readSportTypes 26,
 * readDaily 41 (today's totals by the band's clock, summed from today's walking segments),
 * readSegments 40 (each sport and sleep record not read before, in time order; all when "onlyNew" is false),
 * readHeartRate 83 (each hour not read before, as the app's
 * com.jallatra.heart.model.TbV3HeartRateHourModel, built by reflection: public no-argument
 * constructor and setters setYear, setMonth, setDay, setWeek, setHour, setAvgHr, setHeartRateArray)
 * and 81 (each workout not read before), heartRateParams 80.
 * Dates are yyyyMMdd ints, times minutes since midnight, distance metres, energy kcal.
 * SimulatedBand.reset() disconnects and forgets every band and drops unsent writes (between tests;
 * let the main looper run afterwards so the app hears of the disconnection).
 */
public final class SimulatedBand {
    private static final LinkedHashMap<String, SimulatedBand> BANDS = new LinkedHashMap<String, SimulatedBand>();
    private static final String IMAGE_HEADER = "SIMBAND-FIRMWARE ";
    private static final String HOUR_MODEL = "com.jallatra.heart.model.TbV3HeartRateHourModel";
    private static final int[] SPORT_TYPES = {1, 2, 3, 4, 5, 6, 128, 129, 130, 131, 132, 133, 134,
            135, 136, 137, 138, 139, 140, 141, 142, 143, 144, 145};
    // workouts generateDay picks from, with kcal per minute (the app's SportNewType coefficients)
    private static final int[] WORKOUT_TYPES = {136, 140, 128, 144};
    private static final double[] WORKOUT_KCAL_PER_MIN = {6.783, 6.9, 5.167, 4.6};
    private static final String[] SETTING_NAMES = {"wristRaise", "gesture", "imperial", "hourFormat",
            "autoSleep", "colorScreen", "languageOrUnit", "slot7", "dateFormat"};

    private final String name;
    private final String mac;
    private String model = "I6HR";
    private String firmware = "1.1.0.21";
    private boolean inRange = true;
    private int battery = 100;
    private long batterySetAt = System.currentTimeMillis();
    private long clockOffset;
    private boolean camera;
    private boolean upgradeMode;
    private int heightCm = 170;
    private int weightKg = 65;
    private boolean female;
    private String birth = "1987-08-30";

    private final List<String> writes = new ArrayList<String>();
    private final TreeMap<String, String> settings = new TreeMap<String, String>();
    private final List<Rec> sports = new ArrayList<Rec>();
    private final List<Rec> sleeps = new ArrayList<Rec>();
    private final List<Rec> hours = new ArrayList<Rec>();
    private final List<Rec> workouts = new ArrayList<Rec>();

    /** One held record: a sport or sleep segment, an hour of heart rate or a workout's zones. */
    private static final class Rec {
        int date, start, end, type, steps, meters, kcal, count, activity;
        int[] values, zoneMinutes, zoneKcal, zoneBpm;
        boolean read;

        Rec(int date, int start, int end, int type) {
            this.date = date;
            this.start = start;
            this.end = end;
            this.type = type;
        }
    }

    private SimulatedBand(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    // ================================================================ registry

    /** Registers a band (name, MAC "AA:BB:CC:DD:EE:FF"), in range; returns the existing one if the MAC is known. */
    public static SimulatedBand addBand(String name, String mac) {
        synchronized (BANDS) {
            SimulatedBand band = BANDS.get(mac);
            if (band == null) {
                band = new SimulatedBand(name, mac);
                BANDS.put(mac, band);
            }
            return band;
        }
    }

    /** The band with this MAC, or null. */
    public static SimulatedBand get(String mac) {
        synchronized (BANDS) {
            return BANDS.get(mac);
        }
    }

    /** All registered bands, in the order added. */
    public static List<SimulatedBand> bands() {
        synchronized (BANDS) {
            return new ArrayList<SimulatedBand>(BANDS.values());
        }
    }

    /**
     * Stops scanning, disconnects and forgets every band, and drops the writes not sent yet. The link-down report
     * is posted to the main looper like any other, so a test lets the looper run after this.
     */
    public static void reset() {
        com.iwown.android_iwown_ble.a.a.c.a().clear();
        b manager = b.current();
        if (manager != null) {
            manager.stopScan();
            manager.e();
            manager.resetDeliveries();
        }
        synchronized (BANDS) {
            BANDS.clear();
        }
    }

    // ================================================================ what the band is and holds

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public synchronized boolean isInRange() {
        return inRange;
    }

    public boolean isConnected() {
        b manager = b.current();
        return manager != null && manager.isConnectedTo(this);
    }

    /** Model reported in the device info (the app branches on "I5", "I6", "I7", "V6"...). Default "I6HR". */
    public synchronized SimulatedBand setModel(String model) {
        this.model = model;
        return this;
    }

    /** Firmware version reported in the device info. Default "1.1.0.21". */
    public synchronized SimulatedBand setFirmware(String version) {
        this.firmware = version;
        return this;
    }

    /** Battery level now (0-100); it then drains 0.6 % an hour, down to 5 %. */
    public synchronized SimulatedBand setBattery(int percent) {
        battery = Math.max(0, Math.min(100, percent));
        batterySetAt = System.currentTimeMillis();
        return this;
    }

    /** Out of range: a connected band drops the link and scans no longer find it. Back in range: found again. */
    public SimulatedBand setInRange(boolean inRange) {
        synchronized (this) {
            if (this.inRange == inRange) {
                return this;
            }
            this.inRange = inRange;
        }
        b manager = b.current();
        if (manager != null) {
            manager.rangeChanged(this);
        }
        return this;
    }

    /**
     * A sport segment: date yyyyMMdd, start/end minutes, sport type (1 walking, others as the app's
     * SportNewType), steps, metres, kcal, count (repetitions). Replaces a held one with the same
     * date, start and type.
     */
    public synchronized SimulatedBand putSport(int date, int start, int end, int sportType, int steps,
                                               int meters, int kcal, int count) {
        Rec r = new Rec(date, start, end, sportType);
        r.steps = steps;
        r.meters = meters;
        r.kcal = kcal;
        r.count = count;
        r.activity = end - start;
        add(sports, r, true);
        return this;
    }

    /**
     * A sleep segment: sleep type 1 falling asleep, 3 deep, 4 light, 2 awake (ends the night), 5 discard.
     * An evening segment carries the evening's date, a morning one the wake-up date; none crosses midnight.
     */
    public synchronized SimulatedBand putSleep(int date, int start, int end, int sleepType) {
        Rec r = new Rec(date, start, end, sleepType);
        r.activity = end - start;
        add(sleeps, r, true);
        return this;
    }

    /** One hour of heart rate: 60 per-minute bpm values, 0 = no reading. */
    public synchronized SimulatedBand putHeartRateHour(int date, int hour, int[] bpmPerMinute) {
        Rec r = new Rec(date, hour * 60, hour * 60 + 59, hour);
        r.values = bpmPerMinute.clone();
        add(hours, r, true);
        return this;
    }

    /** The heart-rate zones of one workout: 5 values each for minutes, kcal and mean bpm, zone 1 first. */
    public synchronized SimulatedBand putHeartRateDetail(int date, int sportType, int start, int end, int kcal,
                                                         int[] zoneMinutes, int[] zoneKcal, int[] zoneBpm) {
        Rec r = new Rec(date, start, end, sportType);
        r.kcal = kcal;
        r.zoneMinutes = zoneMinutes.clone();
        r.zoneKcal = zoneKcal.clone();
        r.zoneBpm = zoneBpm.clone();
        add(workouts, r, true);
        return this;
    }

    /**
     * Lets the wearer live a day (up to the band's clock if it is today): walks in 5-minute segments,
     * perhaps an evening workout, the night that ends that morning, and per-minute heart rate.
     * Computed from the profile the app wrote (stride from height and sex, kcal from weight, maximum
     * heart rate from birth) and seeded by address and date, so the same day always comes out the
     * same; records already held are kept, so calling it again later today only adds what has passed.
     */
    public synchronized SimulatedBand generateDay(int date) {
        long now = nowMillis();
        int today = toDate(now);
        if (date > today) {
            return this;
        }
        int limit = date == today ? minuteOfDay(now) : 1440;
        Random r = new Random(mac.hashCode() * 31L + date);
        double stride = heightCm * (female ? 0.413 : 0.415) / 100.0;
        int hrMax = 220 - age(date);
        int rest = 55 + r.nextInt(12);
        int bed = 22 * 60 + 30 + r.nextInt(60);
        int wake = 6 * 60 + 30 + r.nextInt(60);

        int[] steps = new int[1440];
        walk(steps, r, wake + 45 + r.nextInt(30), 25 + r.nextInt(20), 80, 120);
        walk(steps, r, 12 * 60 + r.nextInt(40), 20 + r.nextInt(20), 70, 110);
        walk(steps, r, 17 * 60 + 30 + r.nextInt(60), 30 + r.nextInt(20), 80, 120);
        for (int i = 6 + r.nextInt(5); i > 0; i--) {
            walk(steps, r, 9 * 60 + r.nextInt(12 * 60), 3 + r.nextInt(10), 30, 90);
        }
        int workout = r.nextInt(2) == 0 ? r.nextInt(WORKOUT_TYPES.length) : -1;
        int wStart = 19 * 60 + r.nextInt(60);
        int wEnd = wStart + 30 + r.nextInt(31);

        int[] hr = new int[1440];
        for (int m = 0; m < 1440; m++) {
            if (m < wake) {
                hr[m] = rest - 8 + r.nextInt(5);
            } else if (workout >= 0 && m >= wStart && m < wEnd) {
                double level = 0.55 + 0.38 * Math.sin(Math.PI * (m - wStart) / (wEnd - wStart))
                        + (r.nextDouble() - 0.5) * 0.06;
                hr[m] = (int) Math.round(hrMax * level);
            } else {
                hr[m] = rest + steps[m] / 4 + r.nextInt(6);
            }
            if (r.nextInt(25) == 0) {
                hr[m] = 0;
            }
        }

        // the night that ends this morning; its evening part belongs to the day before
        int previous = addDays(date, -1);
        int t = bed;
        int type = 1;
        while (t < 1440 + wake) {
            int length = type == 1 ? 10 : type == 4 ? 30 + r.nextInt(31) : 20 + r.nextInt(26);
            int end = Math.min(t + length, 1440 + wake);
            if (t < Math.min(end, 1439)) {
                add(sleeps, sleepRec(previous, t, Math.min(end, 1439), type), false);
            }
            if (end > 1440 && end - 1440 <= limit) {
                add(sleeps, sleepRec(date, Math.max(t, 1440) - 1440, end - 1440, type), false);
            }
            t = end;
            type = type == 4 ? 3 : 4;
        }
        if (wake <= limit) {
            add(sleeps, sleepRec(date, wake, wake, 2), false);
        }

        for (int start = 0; start + 5 <= limit; start += 5) {
            int sum = 0;
            int active = 0;
            for (int m = start; m < start + 5; m++) {
                sum += steps[m];
                active += steps[m] > 0 ? 1 : 0;
            }
            if (sum > 0) {
                Rec s = new Rec(date, start, Math.min(start + 5, 1439), 1);
                s.steps = sum;
                s.meters = (int) Math.round(sum * stride);
                s.kcal = Math.max(1, (int) Math.round(weightKg * s.meters / 1000.0 * 1.036));
                s.activity = active;
                add(sports, s, false);
            }
        }

        if (workout >= 0 && wEnd <= limit) {
            int minutes = wEnd - wStart;
            Rec s = new Rec(date, wStart, wEnd, WORKOUT_TYPES[workout]);
            s.kcal = (int) Math.round(WORKOUT_KCAL_PER_MIN[workout] * minutes);
            s.meters = WORKOUT_TYPES[workout] == 136 ? minutes * 300 : 0;
            s.activity = minutes;
            add(sports, s, false);

            Rec w = new Rec(date, wStart, wEnd, s.type);
            w.kcal = s.kcal;
            w.zoneMinutes = new int[5];
            w.zoneKcal = new int[5];
            w.zoneBpm = new int[5];
            for (int m = wStart; m < wEnd; m++) {
                int zone = (int) Math.floor((hr[m] / (double) hrMax - 0.5) / 0.1);
                if (hr[m] > 0 && zone >= 0) {
                    zone = Math.min(zone, 4);
                    w.zoneMinutes[zone]++;
                    w.zoneBpm[zone] += hr[m];
                }
            }
            for (int z = 0; z < 5; z++) {
                if (w.zoneMinutes[z] > 0) {
                    w.zoneBpm[z] /= w.zoneMinutes[z];
                    w.zoneKcal[z] = Math.round((float) s.kcal * w.zoneMinutes[z] / minutes);
                }
            }
            add(workouts, w, false);
        }

        for (int hour = 0; (hour + 1) * 60 <= limit; hour++) {
            Rec h = new Rec(date, hour * 60, hour * 60 + 59, hour);
            h.values = new int[60];
            System.arraycopy(hr, hour * 60, h.values, 0, 60);
            add(hours, h, false);
        }
        return this;
    }

    /**
     * The wearer presses a key: 1 or 7 shutter (sent only in camera mode), 2 find phone, 9 hang up.
     * Returns whether the band sent it (it must be connected).
     */
    public boolean pressKey(int code) {
        synchronized (this) {
            if ((code == 1 || code == 7) && !camera) {
                return false;
            }
        }
        b manager = b.current();
        if (manager == null || !manager.isConnectedTo(this)) {
            return false;
        }
        manager.deliver(this, 64, new KeyModel(code));
        return true;
    }

    /** Whether the band waits in upgrade mode for a firmware image (after the upgrade command, or set here). */
    public synchronized boolean isInUpgradeMode() {
        return upgradeMode;
    }

    /** Puts the band in upgrade mode or takes it out, as a band left there by an interrupted update. */
    public synchronized SimulatedBand setUpgradeMode(boolean upgradeMode) {
        this.upgradeMode = upgradeMode;
        return this;
    }

    /** A firmware image the simulated band accepts: a header line naming its version, then a body. */
    public static byte[] firmwareImage(String version) {
        byte[] header = (IMAGE_HEADER + version + "\n").getBytes(java.nio.charset.Charset.forName("UTF-8"));
        byte[] body = new byte[32 * 1024];
        new Random(version.hashCode()).nextBytes(body);
        byte[] image = new byte[header.length + body.length];
        System.arraycopy(header, 0, image, 0, header.length);
        System.arraycopy(body, 0, image, header.length, body.length);
        return image;
    }

    /**
     * Installs a transferred firmware image (used by dfu.FirmwareUpdater): only in upgrade mode and
     * only an image of firmwareImage's form. Returns the new version, or null when refused.
     */
    public synchronized String install(byte[] image) {
        String text = image == null ? "" : new String(image, 0, Math.min(image.length, 64),
                java.nio.charset.Charset.forName("ISO-8859-1"));
        int end = text.indexOf('\n');
        if (!upgradeMode || !text.startsWith(IMAGE_HEADER) || end <= IMAGE_HEADER.length()) {
            log("image", "refused " + (image == null ? 0 : image.length) + " bytes"
                    + (upgradeMode ? "" : ", not in upgrade mode"));
            return null;
        }
        firmware = text.substring(IMAGE_HEADER.length(), end);
        upgradeMode = false;
        log("image", firmware + " " + image.length + " bytes");
        return firmware;
    }

    // ================================================================ what the band was sent

    /** Every command received, oldest first, as "kind: detail". */
    public synchronized List<String> writes() {
        return new ArrayList<String>(writes);
    }

    /** The detail of the last command of this kind, or null. */
    public synchronized String lastWrite(String kind) {
        for (int i = writes.size() - 1; i >= 0; i--) {
            if (writes.get(i).startsWith(kind + ": ")) {
                return writes.get(i).substring(kind.length() + 2);
            }
        }
        return null;
    }

    /** What the band holds now under this key (see the class comment), or null. */
    public synchronized String setting(String key) {
        return settings.get(key);
    }

    /** Everything the band holds from the app's writes, by key. */
    public synchronized Map<String, String> settings() {
        return new TreeMap<String, String>(settings);
    }

    @Override
    public String toString() {
        return "SimulatedBand{" + name + ", " + mac + "}";
    }

    // ================================================================ used by the SDK stand-in

    /** What a scan finds. */
    public WristBand advertisement() {
        return new WristBand(name, mac, -60);
    }

    /** Carries out one command from the app and returns the replies to send back. */
    public synchronized List<Protocol.Reply> receive(byte[] command) {
        List<Protocol.Reply> replies = new ArrayList<Protocol.Reply>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(command));
        try {
            switch (in.readUnsignedByte()) {
                case Protocol.SET_TIME:
                    long phone = in.readLong();
                    clockOffset = phone - System.currentTimeMillis();
                    keep("time", format(phone, "yyyy-MM-dd HH:mm:ss"));
                    break;
                case Protocol.READ_INFO:
                    log("readInfo", "");
                    replies.add(new Protocol.Reply(0, new FMdeviceInfo(1, mac, model, firmware)));
                    break;
                case Protocol.READ_BATTERY:
                    log("readBattery", "");
                    replies.add(new Protocol.Reply(1, new Power(batteryNow())));
                    break;
                case Protocol.READ_SPORT_TYPES:
                    log("readSportTypes", "");
                    replies.add(new Protocol.Reply(26, new SportType(SPORT_TYPES)));
                    break;
                case Protocol.FIRMWARE_UPGRADE:
                    upgradeMode = true;
                    log("upgrade", "requested");
                    break;
                case Protocol.READ_DAILY:
                    log("readDaily", String.valueOf(in.readInt()));
                    replies.add(new Protocol.Reply(41, dailyTotals(toDate(nowMillis()))));
                    break;
                case Protocol.READ_SEGMENTS: {
                    int first = in.readInt();
                    boolean onlyNew = in.readBoolean();
                    log("readSegments", first + " " + onlyNew + " " + in.readInt());
                    // the band reads its memory out in time order, sport and sleep interleaved
                    List<Rec> sport = unread(sports, onlyNew);
                    List<Rec> sleep = unread(sleeps, onlyNew);
                    for (int i = 0, j = 0; i < sport.size() || j < sleep.size(); ) {
                        if (j == sleep.size() || i < sport.size() && BY_TIME.compare(sport.get(i), sleep.get(j)) <= 0) {
                            Rec s = sport.get(i++);
                            String detail = "{\"step\":" + s.steps + ",\"distance\":" + s.meters
                                    + ",\"activity\":" + s.activity + ",\"count\":" + s.count + "}";
                            replies.add(new Protocol.Reply(40, new TB_v3_sport_data(year(s.date), month(s.date),
                                    day(s.date), week(s.date), s.type, s.start, s.end, s.kcal, detail)));
                        } else {
                            Rec s = sleep.get(j++);
                            replies.add(new Protocol.Reply(40, new TB_v3_sleep_data(year(s.date), month(s.date),
                                    day(s.date), week(s.date), s.type, s.start, s.end, s.activity)));
                        }
                    }
                    break;
                }
                case Protocol.READ_HEART_RATE:
                    log("readHeartRate", String.valueOf(in.readInt()));
                    for (Rec h : unread(hours, true)) {
                        Result hour = hourRecord(h);
                        if (hour != null) {
                            replies.add(new Protocol.Reply(83, hour));
                        }
                    }
                    for (Rec w : unread(workouts, true)) {
                        replies.add(new Protocol.Reply(81, new HeartRateDetial(w.type, w.start, w.end, w.kcal,
                                w.zoneMinutes, w.zoneKcal, w.zoneBpm)));
                    }
                    break;
                case Protocol.HEART_RATE_PARAMS: {
                    int p1 = in.readInt();
                    int p2 = in.readInt();
                    int p3 = in.readInt();
                    keep("heartRateParams", p1 + "," + p2 + "," + p3);
                    replies.add(new Protocol.Reply(80, new HeartRateParams(p1, p2, p3)));
                    break;
                }
                case Protocol.CAMERA:
                    camera = in.readBoolean();
                    keep("camera", camera ? "on" : "off");
                    break;
                case Protocol.PROFILE: {
                    heightCm = in.readInt();
                    weightKg = in.readInt();
                    String sex = in.readUTF();
                    female = "female".equals(sex);
                    birth = in.readUTF();
                    int goal = in.readInt();
                    keep("profile", "height=" + heightCm + " weight=" + weightKg + " sex=" + sex
                            + " birth=" + birth + " goal=" + goal);
                    break;
                }
                case Protocol.SETTINGS: {
                    StringBuilder text = new StringBuilder();
                    for (int n = in.readInt(); n > 0; n--) {
                        int key = in.readInt();
                        text.append(key >= 0 && key < SETTING_NAMES.length ? SETTING_NAMES[key] : "slot" + key)
                                .append('=').append(in.readBoolean()).append(' ');
                    }
                    text.append("args=").append(in.readInt()).append(',').append(in.readInt());
                    int unit = in.readInt();
                    if (unit >= 0) {
                        text.append(" unit=").append(unit);
                    }
                    keep("settings", text.toString());
                    break;
                }
                case Protocol.SPORT_TARGETS: {
                    byte[] bytes = bytes(in);
                    StringBuilder text = new StringBuilder();
                    for (int i = 1; i + 2 < bytes.length; i += 3) {
                        int target = (bytes[i] & 0xff) | (bytes[i + 1] & 0xff) << 8;
                        text.append(text.length() == 0 ? "" : " ").append("type").append(bytes[i + 2] & 0xff)
                                .append('=').append(target);
                    }
                    keep("targets." + (bytes.length == 0 ? 0 : bytes[0] & 0xff), text.toString());
                    break;
                }
                case Protocol.RAW: {
                    String args = in.readInt() + "," + in.readInt() + "," + in.readInt();
                    byte[] bytes = bytes(in);
                    log("raw", args + " " + (bytes == null ? "null" : java.util.Arrays.toString(bytes)));
                    break;
                }
                case Protocol.ALARM: {
                    int id = in.readInt();
                    int week = in.readInt();
                    int hour = in.readInt();
                    int minute = in.readInt();
                    keep("alarm." + id, String.format(Locale.US, "week=%d %02d:%02d label=%s", week, hour,
                            minute, in.readUTF()));
                    break;
                }
                case Protocol.SEDENTARY:
                    keep("sedentary", "week=" + in.readInt() + " from=" + in.readInt() + " to=" + in.readInt());
                    break;
                case Protocol.SCHEDULE:
                    keep("schedule." + stamp(in), in.readUTF());
                    break;
                case Protocol.PUSH:
                    log("push", "key=" + in.readInt() + " " + in.readUTF());
                    break;
                case Protocol.CLEAR_SCHEDULES:
                    for (Iterator<String> keys = settings.keySet().iterator(); keys.hasNext(); ) {
                        if (keys.next().startsWith("schedule.")) {
                            keys.remove();
                        }
                    }
                    log("scheduleClear", "");
                    break;
                case Protocol.DELETE_SCHEDULE: {
                    String stamp = stamp(in);
                    settings.remove("schedule." + stamp);
                    log("scheduleDelete", stamp);
                    break;
                }
                default:
                    log("unknown", java.util.Arrays.toString(command));
            }
        } catch (IOException e) {
            log("unreadable", java.util.Arrays.toString(command));
        }
        return replies;
    }

    // ================================================================ internals

    private void log(String kind, String detail) {
        writes.add(kind + ": " + detail);
        Log.i(Protocol.TAG, mac + " <- " + kind + ": " + detail);
    }

    // keeps a value under key; the kind of the write is the key up to its first dot
    private void keep(String key, String value) {
        settings.put(key, value);
        int dot = key.indexOf('.');
        log(dot < 0 ? key : key.substring(0, dot), dot < 0 ? value : key.substring(dot + 1) + " " + value);
    }

    private static byte[] bytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        in.readFully(bytes);
        return bytes;
    }

    private static String stamp(DataInputStream in) throws IOException {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", in.readInt(), in.readInt(), in.readInt(),
                in.readInt(), in.readInt());
    }

    private static void add(List<Rec> list, Rec rec, boolean replace) {
        for (int i = 0; i < list.size(); i++) {
            Rec old = list.get(i);
            if (old.date == rec.date && old.start == rec.start && old.type == rec.type) {
                if (replace) {
                    list.set(i, rec);
                }
                return;
            }
        }
        list.add(rec);
    }

    private static Rec sleepRec(int date, int start, int end, int type) {
        Rec r = new Rec(date, start, end, type);
        r.activity = end - start;
        return r;
    }

    // the records not read yet (or all), by date and start, now marked as read
    private static List<Rec> unread(List<Rec> list, boolean onlyNew) {
        List<Rec> out = new ArrayList<Rec>();
        for (Rec r : list) {
            if (!onlyNew || !r.read) {
                out.add(r);
                r.read = true;
            }
        }
        Collections.sort(out, BY_TIME);
        return out;
    }

    private static final Comparator<Rec> BY_TIME = new Comparator<Rec>() {
        @Override
        public int compare(Rec x, Rec y) {
            return x.date != y.date ? (x.date < y.date ? -1 : 1) : x.start - y.start;
        }
    };

    private CurrData_0x29 dailyTotals(int date) {
        int steps = 0;
        int meters = 0;
        int kcal = 0;
        int allKcal = 0;
        int count = 0;
        int activity = 0;
        int start = 0;
        int end = 0;
        for (Rec s : sports) {
            if (s.date != date) {
                continue;
            }
            allKcal += s.kcal;
            if (s.type == 1) {
                start = count == 0 ? s.start : Math.min(start, s.start);
                end = Math.max(end, s.end);
                count++;
                steps += s.steps;
                meters += s.meters;
                kcal += s.kcal;
                activity += s.activity;
            }
        }
        CurrData_0x29 totals = new CurrData_0x29();
        totals.setYear(year(date));
        totals.setMonth(month(date));
        totals.setDay(day(date));
        totals.setSportType(1);
        totals.setTotalSteps(String.valueOf(steps));
        totals.setTotalCalories(String.valueOf(allKcal));
        totals.setSportSteps(String.valueOf(steps));
        totals.setSportDistances(String.valueOf(meters));
        totals.setSportCalories(String.valueOf(kcal));
        totals.setCount(count);
        totals.setStartTime(start);
        totals.setEndTime(end);
        totals.setActivityTime(activity);
        return totals;
    }

    // the app's hourly heart-rate model, filled through its setters
    private Result hourRecord(Rec h) {
        StringBuilder array = new StringBuilder("[");
        int sum = 0;
        int readings = 0;
        for (int v : h.values) {
            array.append(array.length() == 1 ? "" : ",").append(v);
            if (v > 0) {
                sum += v;
                readings++;
            }
        }
        array.append(']');
        try {
            Object model = Class.forName(HOUR_MODEL).getConstructor().newInstance();
            set(model, "setYear", year(h.date));
            set(model, "setMonth", month(h.date));
            set(model, "setDay", day(h.date));
            set(model, "setWeek", week(h.date));
            set(model, "setHour", h.type);
            set(model, "setAvgHr", readings == 0 ? 0 : Math.round((float) sum / readings));
            set(model, "setHeartRateArray", array.toString());
            return (Result) model;
        } catch (Exception e) {
            Log.w(Protocol.TAG, "cannot build " + HOUR_MODEL + " for type 83: " + e);
            return null;
        }
    }

    private static void set(Object target, String setter, Object value) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                Class<?> p = m.getParameterTypes()[0];
                Object arg = value;
                if (p == String.class) {
                    arg = String.valueOf(value);
                } else if (value instanceof Integer && (p == long.class || p == Long.class)) {
                    arg = ((Integer) value).longValue();
                } else if (value instanceof Integer && (p == double.class || p == Double.class)) {
                    arg = ((Integer) value).doubleValue();
                }
                m.invoke(target, arg);
                return;
            }
        }
        throw new NoSuchMethodException(setter);
    }

    private int batteryNow() {
        double drained = (System.currentTimeMillis() - batterySetAt) / 3600000.0 * 0.6;
        return battery <= 5 ? battery : Math.max(5, (int) Math.floor(battery - drained));
    }

    private void walk(int[] steps, Random r, int start, int minutes, int low, int high) {
        for (int m = start; m < start + minutes && m < 1440; m++) {
            steps[m] = low + r.nextInt(high - low + 1);
        }
    }

    private int age(int date) {
        try {
            int born = Integer.parseInt(birth.replace("-", ""));
            return Math.max(10, (date - born) / 10000);
        } catch (NumberFormatException e) {
            return 35;
        }
    }

    // the band's clock: the phone time it was last set to, running on
    private long nowMillis() {
        return System.currentTimeMillis() + clockOffset;
    }

    private static int minuteOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private static int toDate(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private static Calendar calendar(int date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year(date), month(date) - 1, day(date));
        return c;
    }

    private static int addDays(int date, int days) {
        Calendar c = calendar(date);
        c.add(Calendar.DAY_OF_MONTH, days);
        return toDate(c.getTimeInMillis());
    }

    private static int year(int date) {
        return date / 10000;
    }

    private static int month(int date) {
        return date / 100 % 100;
    }

    private static int day(int date) {
        return date % 100;
    }

    private static int week(int date) {
        return calendar(date).get(Calendar.WEEK_OF_YEAR);
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }
}
