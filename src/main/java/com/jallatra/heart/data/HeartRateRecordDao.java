package com.jallatra.heart.data;

import com.jallatra.heart.model.TbV3HeartRateModel;
import com.jallatra.heart.util.ZeronerMyApplication;

import org.aiven.framework.controller.database.FinalDb;

/**
 * Heart-rate zone records of sport sessions (TbV3HeartRateModel). HeartRateDao serves the hourly
 * heart-rate table instead.
 */
public class HeartRateRecordDao {
    private static HeartRateRecordDao instance;

    private HeartRateRecordDao() {
    }

    public static synchronized HeartRateRecordDao getInstance() {
        if (instance == null) {
            instance = new HeartRateRecordDao();
        }
        return instance;
    }

    private FinalDb getDb() {
        return ZeronerMyApplication.getInstance().getSportDb();
    }

    public void saveRecord(TbV3HeartRateModel model) {
        try {
            getDb().save(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
