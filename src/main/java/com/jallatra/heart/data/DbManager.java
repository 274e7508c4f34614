package com.jallatra.heart.data;

import com.jallatra.heart.model.TbV3DrinkModel;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.aiven.framework.controller.database.FinalDb;

/**
 * The dated reminders (TbV3DrinkModel) of the bound band. Lists and "delete all" cover the rows
 * of the session's bluetoothDeviceId only; rows are matched in Java and written back by their id.
 * FinalDb writes each change at once, so flush / saveChanges / notifyDrinksChanged have nothing
 * left to commit.
 */
public class DbManager {
    /** getDrinkList(ALL) lists enabled and disabled reminders; 0 or 1 lists those with that enable. */
    public static final int ALL = 2;

    private static DbManager instance;

    private DbManager() {
    }

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    private FinalDb getDb() {
        return ZeronerMyApplication.getInstance().getSportDb();
    }

    private static String currentDeviceId() {
        String deviceId = ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId();
        return deviceId == null ? "" : deviceId;
    }

    /**
     * The bound band's reminders with the given enable (ALL for every one), by date and time;
     * empty when there is none or the query fails.
     */
    public List<TbV3DrinkModel> getDrinkList(int enable) {
        List<TbV3DrinkModel> rows = new ArrayList<>();
        try {
            String deviceId = currentDeviceId();
            for (TbV3DrinkModel model : getDb().findAll(TbV3DrinkModel.class)) {
                String rowDevice = model.getBluetoothDeviceId() == null ? "" : model.getBluetoothDeviceId();
                if (deviceId.equals(rowDevice) && (enable == ALL || model.getEnable() == enable)) {
                    rows.add(model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Collections.sort(rows, new Comparator<TbV3DrinkModel>() {
            @Override
            public int compare(TbV3DrinkModel a, TbV3DrinkModel b) {
                long x = stamp(a);
                long y = stamp(b);
                return x < y ? -1 : (x == y ? 0 : 1);
            }
        });
        return rows;
    }

    private static long stamp(TbV3DrinkModel m) {
        return (((m.getYear() * 100L + m.getMonth()) * 100L + m.getDay()) * 100L + m.getHour()) * 100L + m.getMinute();
    }

    public void insert(TbV3DrinkModel model) {
        try {
            getDb().save(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Writes the model's fields to its row (by id). */
    public void update(TbV3DrinkModel model) {
        try {
            getDb().update(model, "id=?", model.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDrink(TbV3DrinkModel model) {
        update(model);
    }

    public void deleteDrink(TbV3DrinkModel model) {
        try {
            getDb().deleteById(TbV3DrinkModel.class, model.getId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Deletes every reminder of the bound band. */
    public void deleteAllDrinks() {
        for (TbV3DrinkModel model : getDrinkList(ALL)) {
            deleteDrink(model);
        }
    }

    public void flush() {
        // Nothing pending: FinalDb has written each change already.
    }

    public void saveChanges() {
        flush();
    }

    public void notifyDrinksChanged() {
        flush();
    }
}
