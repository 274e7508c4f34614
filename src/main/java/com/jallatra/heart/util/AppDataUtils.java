package com.jallatra.heart.util;

import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3HeartRateModel;
import com.jallatra.heart.model.TbV3SleepModel;
import com.jallatra.heart.model.TbV3SportModel;
import com.jallatra.heart.model.TbV3SportTotalModel;
import com.jallatra.heart.model.upload.DeviceBinding;
import com.jallatra.heart.model.upload.HeartRateRecord;
import com.jallatra.heart.model.upload.SignedRequest;
import com.jallatra.heart.model.upload.SleepRecord;
import com.jallatra.heart.model.upload.SportRecord;
import com.jallatra.heart.model.upload.StepRecord;
import com.jallatra.heart.model.upload.UserProfile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.aiven.framework.controller.net.file.filedown.FileDownLoad;
import org.aiven.framework.controller.net.file.http.AjaxCallBack;
import org.aiven.framework.controller.util.imp.DevicesUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hooks the DAOs call after each record is stored: each record goes to the server (util.ServerUrl)
 * as a row of model/upload, posted in order on one background thread as a SignedRequest form
 * (method, time, auth = the session's uid, content = the row's JSON). Also the band firmware query
 * (on threads of its own) and download, and the request bodies of the server commands.
 */
public class AppDataUtils {

    private AppDataUtils() {
    }

    private static final String API = "http://203.0.113.10/CI/index.php/Api/api";
    private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();
    /** Firmware queries, which a screen waits for, so they don't queue behind the uploads. */
    private static final ExecutorService QUERIES = Executors.newCachedThreadPool();
    /** model → last firmware answer (version in address, file URL in alias). */
    private static final Map<String, DeviceBinding> firmwareCache = new HashMap<>();
    /** Firmware files being downloaded now. */
    private static final Set<String> downloading = new HashSet<>();

    /** A sport segment was stored. */
    public static void saveSport(TbV3SportModel sportModel) {
        Session session = ZeronerMyApplication.getInstance().getSession();
        JSONObject detail = parseOrEmpty(sportModel.getDetail_data());
        SportRecord row = new SportRecord();
        fill(row, session);
        row.setTime(sportModel.getDate());
        row.setPeriod(sportModel.getStart_time());
        row.setSportType(sportModel.getSport_type());
        row.setSteps(detail.optInt("step"));
        row.setDistance(detail.optDouble("distance", 0));
        row.setCalorie(sportModel.getCalorie());
        row.setActivity(detail.optInt("activity"));
        upload("upload_sport", row.toString());
    }

    /** A sleep record was stored. */
    public static void syncSleep(TbV3SleepModel sleepModel) {
        SleepRecord row = new SleepRecord();
        row.setImei(DevicesUtils.getIMEI(ZeronerMyApplication.getInstance()));
        row.setDevice(sleepModel.getBluetoothDeviceId());
        row.setDeviceName(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceName());
        row.setTime(sleepModel.getDate());
        row.setPeriod(sleepModel.getStart_time());
        row.setSleepType(sleepModel.getSleep_type());
        row.setActivity(sleepModel.getActivity());
        upload("upload_sleep", row.toString());
    }

    /** A workout's heart-rate zones were stored: a row per zone (r_type 1..5), posted together. */
    public static void saveHeartRate(TbV3HeartRateModel heartRateModel) {
        String imei = DevicesUtils.getIMEI(ZeronerMyApplication.getInstance());
        String deviceName = ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceName();
        StringBuilder rows = new StringBuilder();
        for (int zone = 1; zone <= 5; zone++) {
            int[] values = heartRateModel.getZone(zone);
            HeartRateRecord row = new HeartRateRecord();
            row.setImei(imei);
            row.setDevice(heartRateModel.getBluetoothDeviceId());
            row.setDeviceName(deviceName);
            row.setTime(heartRateModel.getDate());
            row.setPeriod(heartRateModel.getStart_time());
            row.setHrType(heartRateModel.getSport_type());
            row.setEnergy(heartRateModel.getEnergy());
            row.setRType(zone);
            row.setRTime(values[0]);
            row.setREnergy(values[1]);
            row.setRHr(values[2]);
            rows.append(zone == 1 ? "[" : ",").append(row);
        }
        upload("upload_heart_rate", rows.append(']').toString());
    }

    /** A day's totals were stored or updated. */
    public static void onSportTotalChanged(TbV3SportTotalModel totalModel) {
        StepRecord row = new StepRecord();
        row.setImei(DevicesUtils.getIMEI(ZeronerMyApplication.getInstance()));
        row.setDevice(totalModel.getBluetoothDeviceId());
        row.setDeviceName(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceName());
        row.setDate(String.valueOf(totalModel.getDate()));
        row.setType(totalModel.getSportType());
        row.setSteps((int) totalModel.getSportSteps());
        row.setDistance(totalModel.getSportDistances());
        row.setCalorie(totalModel.getSportCalories());
        row.setCount(totalModel.getCount());
        upload("upload_step", row.toString());
    }

    /**
     * Asks the server for the newest firmware of {"company","model"} (jsonContent) and waits for
     * the answer: address = version, alias = file URL; null when there is none. Kept per model
     * until clearCache.
     */
    public static DeviceBinding queryFirmware(final String method, final String jsonContent)
            throws InterruptedException, ExecutionException {
        final String model = parseOrEmpty(jsonContent).optString("model");
        synchronized (firmwareCache) {
            if (firmwareCache.containsKey(model)) {
                return firmwareCache.get(model);
            }
        }
        DeviceBinding binding = QUERIES.submit(new Callable<DeviceBinding>() {
            @Override
            public DeviceBinding call() throws Exception {
                JSONObject answer = new JSONObject(post(method, jsonContent));
                if (answer.optInt("code", 1) != 0) {
                    return null;
                }
                DeviceBinding found = new DeviceBinding();
                found.setAddress(answer.optString("version"));
                found.setAlias(answer.optString("url"));
                return found;
            }
        }).get();
        synchronized (firmwareCache) {
            firmwareCache.put(model, binding);
        }
        return binding;
    }

    /** The file name at the end of a URL ("" for none). */
    public static String getFileName(String url) {
        if (url == null) {
            return "";
        }
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /** Where a downloaded firmware image of that name is kept. */
    public static File getFirmwareFile(String fileName) {
        return new File(ZeronerMyApplication.getInstance().getFilesDir(), "firmware" + File.separator + fileName);
    }

    /**
     * Downloads a firmware image to getFirmwareFile(its name); the file appears only once complete.
     * A call while the same file is still downloading does nothing.
     */
    public static void downloadFile(String url) {
        final File target = getFirmwareFile(getFileName(url));
        final File part = new File(target.getPath() + ".part");
        synchronized (downloading) {
            if (!downloading.add(target.getPath())) {
                return;
            }
        }
        part.getParentFile().mkdirs();
        part.delete();
        new FileDownLoad().download(url, part.getPath(), false, new AjaxCallBack<File>() {
            @Override
            public void onSuccess(File file) {
                target.delete();
                part.renameTo(target);
                done();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                part.delete();
                done();
            }

            private void done() {
                synchronized (downloading) {
                    downloading.remove(target.getPath());
                }
            }
        });
    }

    /** Forgets the firmware answers, so the next query asks the server again. */
    public static void clearCache() {
        synchronized (firmwareCache) {
            firmwareCache.clear();
        }
    }

    /** A command body: {"method": method, key: value, ...}. */
    public static JSONObject request(String method, Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            json.put("method", method);
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                json.put(String.valueOf(keysAndValues[i]), keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** The body of CMD_UPDATE_USER_INFO: the session's profile as a UserProfile row under its uid. */
    public static JSONObject profileRequest(Session session) {
        UserProfile profile = new UserProfile();
        profile.setImei(DevicesUtils.getIMEI(ZeronerMyApplication.getInstance()));
        profile.setName(session.getNick_name());
        profile.setSex(session.getSex());
        profile.setBirth(session.getBirth());
        profile.setHeight(session.getHeight());
        profile.setWeight(session.getWeight());
        return request("update_user_info", "uid", session.getUid(), "content", parseOrEmpty(profile.toString()));
    }

    private static void fill(SportRecord row, Session session) {
        row.setImei(DevicesUtils.getIMEI(ZeronerMyApplication.getInstance()));
        row.setDevice(session.getBluetoothDeviceId());
        row.setDeviceName(session.getBluetoothDeviceName());
    }

    private static JSONObject parseOrEmpty(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static void upload(final String method, final String content) {
        SENDER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    post(method, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** POSTs a SignedRequest form to the server and returns the answer's text. */
    private static String post(String method, String content) throws Exception {
        SignedRequest request = new SignedRequest();
        request.setMethod(method);
        request.setTime(System.currentTimeMillis());
        request.setAuth(String.valueOf(ZeronerMyApplication.getInstance().getSession().getUid()));
        request.setContent(URLEncoder.encode(content, "UTF-8"));
        byte[] body = request.toString().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(ServerUrl.of(API)).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return answer.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
