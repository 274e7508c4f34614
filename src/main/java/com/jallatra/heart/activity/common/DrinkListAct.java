/*
 * Lists drink reminders from the local database and keeps the band's alarms in step when reminders
 * are removed. The adapter is built once over drinkList, so every reload clears and refills that
 * same list and then notifies the adapter. onResume reloads the list, which also shows changes
 * made in AddDrinkAct after returning. Tapping a row opens AddDrinkAct with that row's model, and
 * the title button opens it without one. A swipe action deletes one reminder, and the clear button
 * deletes all of them.
 */
package com.jallatra.heart.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.adapter.DrinkListAdapter;
import com.jallatra.heart.adapter.TargetSettingAdapter;
import com.jallatra.heart.data.DbManager;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3DrinkModel;
import com.jallatra.heart.ui.SwipeListView;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.ZeronerMyApplication;
import com.iwown.android_iwown_ble.bluetooth.BleManager;

import java.util.ArrayList;
import java.util.List;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.activity_drink_list)
public class DrinkListAct extends IWOWNBaseAct implements
        View.OnClickListener, AdapterView.OnItemClickListener, TargetSettingAdapter.OnItemActionListener {

    @EWidget(id = R.id.goBack)
    private ImageView goBackView;
    @EWidget(id = R.id.clearall)
    private TextView clearAllView;
    @EWidget(id = R.id.title)
    private TextView titleView;

    private DrinkListAdapter drinkAdapter = null;
    @EWidget(id = R.id.tvRight)
    private TextView rightTextView;
    @EWidget(id = R.id.listView)
    private SwipeListView listView;

    private List<TbV3DrinkModel> drinkList = null;
    /**
     * Taken from the application instance when the activity object is created, so it is ready
     * before initView runs.
     */
    BleManager bleManager = BleManager.getInstance(ZeronerMyApplication.getInstance());

    @Override
    public void handNotification(INotification arg0) {

    }

    @Override
    public void initView(View arg0, Bundle arg1) {
        drinkList = new ArrayList<TbV3DrinkModel>();
        Session session = ZeronerMyApplication.getInstance().getSession();
        // The 24-hour flag is read from preferences under the bluetooth device id, passed through
        // emptyToDefault with an empty-string default. It goes to the adapter together with the
        // list's swipe view width.
        boolean is24Hour = PreferenceUtil
                .getBoolean(ZeronerMyApplication.getInstance(),
                        HeartUtils.emptyToDefault(session
                                .getBluetoothDeviceId(), ""), "target_hour");
        drinkAdapter = new DrinkListAdapter(this, drinkList, listView.getRightViewWidth(),this,is24Hour);
        listView.setAdapter(drinkAdapter);
        goBackView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        titleView.setText(R.string.push_drink);
        rightTextView.setText(R.string.add_drink);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);
        clearAllView.setOnClickListener(this);

    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clearall:
                // Clears the database rows and the band's alarms, then empties the shown list in
                // place so the adapter sees the change without a reload.
                DbManager.getInstance().deleteAllDrinks();
                bleManager.clearAlarms();
                drinkList.clear();
                drinkAdapter.notifyDataSetChanged();
                showToast(R.string.clear_success);
                break;
            case R.id.goBack:
                finish();
                break;
            case R.id.tvRight:
                Intent intent
                        = new Intent(this, AddDrinkAct.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // getItemAtPosition reads through the list's adapter, and a null item opens nothing.
        // Unlike the tvRight button, which starts AddDrinkAct with no extra, a row passes its
        // model as "data_value".
        TbV3DrinkModel model = (TbV3DrinkModel) arg0
                .getItemAtPosition(arg2);
        if (model != null) {
            Intent intent = new Intent(this,
                    AddDrinkAct.class);
            intent.putExtra("data_value", model);
            startActivity(intent);
        }
    }

    private void refreshDrinkList() {
        if (drinkList != null) {
            drinkList.clear();
        }
        // A null result leaves the list empty, and the adapter is notified in both cases.
        List<TbV3DrinkModel> drinks = DbManager.getInstance()
                .getDrinkList(2);
        if (drinks != null) {
            drinkList.addAll(drinks);
        }
        drinkAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDrinkList();
    }

    @Override
    public void onItemAction(View view, int position) {
        // The position is checked against the current list, so an index outside it does nothing.
        // The open swipe view is closed first. The band alarm is then deleted by the reminder's
        // year, month, day, hour and minute, and the row is deleted and saved before the list
        // reloads.
        if (position >= 0 && position < drinkList.size()) {
            listView
                    .hideRightView();
            TbV3DrinkModel drink = drinkList
                    .get(position);
            bleManager.deleteAlarm(drink.getYear(), drink.getMonth(),
                    drink.getDay(), drink.getHour(), drink.getMinute());
            DbManager.getInstance().deleteDrink(drink);
            DbManager.getInstance().saveChanges();
            refreshDrinkList();
        }
    }
}
