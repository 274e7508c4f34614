package com.jallatra.heart.data;

import com.jallatra.heart.model.TbV3BraceletDeviceModel;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.List;

import org.aiven.framework.controller.database.FinalDb;

/**
 * The bands a user has bound (TbV3BraceletDeviceModel), keyed by uid and bluetoothDeviceId. The
 * table holds a handful of rows, so rows are matched in Java and written back by their id.
 */
public class BraceletDeviceDao {
    private static BraceletDeviceDao instance;

    private BraceletDeviceDao() {
    }

    public static synchronized BraceletDeviceDao getInstance() {
        if (instance == null) {
            instance = new BraceletDeviceDao();
        }
        return instance;
    }

    private FinalDb getDb() {
        return ZeronerMyApplication.getInstance().getSportDb();
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Every row of uid and deviceId; empty when there is none or the query fails.
     */
    private List<TbV3BraceletDeviceModel> findRows(String uid, String deviceId) {
        List<TbV3BraceletDeviceModel> rows = new ArrayList<>();
        for (TbV3BraceletDeviceModel model : findAll()) {
            if (same(uid, model.getUid()) && same(deviceId, model.getBluetoothDeviceId())) {
                rows.add(model);
            }
        }
        return rows;
    }

    /**
     * The row of uid and deviceId, or null.
     */
    public TbV3BraceletDeviceModel findDevice(String uid, String deviceId) {
        List<TbV3BraceletDeviceModel> rows = findRows(uid, deviceId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * Every stored band, of any user; empty when there is none or the query fails.
     */
    public List<TbV3BraceletDeviceModel> findAll() {
        try {
            return getDb().findAll(TbV3BraceletDeviceModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Deletes model's row (by its id).
     */
    public void deleteDevice(TbV3BraceletDeviceModel model) {
        try {
            getDb().deleteById(TbV3BraceletDeviceModel.class, model.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes model's fields to the rows of uid and deviceId; a null or empty field leaves the
     * stored value as it is.
     */
    public void updateDevice(String uid, String deviceId, TbV3BraceletDeviceModel model) {
        try {
            for (TbV3BraceletDeviceModel row : findRows(uid, deviceId)) {
                getDb().update(new TbV3BraceletDeviceModel(
                        keep(model.getBluetoothDeviceName(), row.getBluetoothDeviceName()),
                        keep(model.getBluetoothDeviceId(), row.getBluetoothDeviceId()),
                        keep(model.getBluetoothDeviceModel(), row.getBluetoothDeviceModel()),
                        keep(model.getBluetoothDeviceVersion(), row.getBluetoothDeviceVersion()),
                        keep(model.getAddTime(), row.getAddTime()), keep(model.getUid(), row.getUid()),
                        keep(model.getEnable(), row.getEnable()), keep(model.getPath(), row.getPath())),
                        "id=?", row.getId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String keep(String value, String stored) {
        return value == null || value.isEmpty() ? stored : value;
    }

    public void update(String uid, String deviceId, TbV3BraceletDeviceModel model) {
        updateDevice(uid, deviceId, model);
    }

    /**
     * Stores model as the row of uid and deviceId: updates it when there is one, else adds it.
     */
    public void saveDevice(String uid, String deviceId, TbV3BraceletDeviceModel model) {
        if (findDevice(uid, deviceId) != null) {
            updateDevice(uid, deviceId, model);
        } else {
            insert(model);
        }
    }

    public void insert(TbV3BraceletDeviceModel model) {
        try {
            getDb().save(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
