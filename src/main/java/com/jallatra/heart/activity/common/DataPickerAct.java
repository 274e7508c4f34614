/*
 * Shows a list of AlarmModel rows whose check flag each tap flips in place. Save posts that same
 * list object, checked and unchecked rows alike, as a notification and closes the screen.
 */
package com.jallatra.heart.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.adapter.DataPickerAdapter;
import com.jallatra.heart.model.AlarmModel;
import com.jallatra.heart.util.DateUtil;

import java.util.ArrayList;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Picks several entries of a list, the weekdays of the sedentary reminder ("key" WEEK_DAY,
 * "dataList" the seven AlarmModel rows, day = the weekday's name). Save hands the edited list
 * back as type 1048609, which SedentaryAct reads.
 */
@ELayout(Layout = R.layout.activity_data_picker)
public class DataPickerAct extends IWOWNBaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * WEEK_DAY is the only kind of list declared.
     */
    public enum DataType {
        WEEK_DAY
    }

    @EWidget(id = R.id.goBack)
    private ImageView goBackView;
    @EWidget(id = R.id.title)
    private TextView titleView;
    @EWidget(id = R.id.tvRight)
    private TextView saveView;
    @EWidget(id = R.id.listView)
    private ListView listView;

    private ArrayList<AlarmModel> days;
    private DataPickerAdapter adapter;

    @SuppressWarnings("unchecked")
    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        Object list = getIntent().getSerializableExtra("dataList");
        // A missing extra, or one that is not an ArrayList, yields a new empty list; the cast does
        // not check the element type.
        days = list instanceof ArrayList ? (ArrayList<AlarmModel>) list : new ArrayList<AlarmModel>();
        // An empty list is filled with seven unchecked days, so an empty or missing list still
        // offers the whole week.
        if (days.isEmpty()) {
            // Bits 0 (Sunday) to 6 (Monday), as SedentaryAct builds them.
            for (int i = 0; i <= 6; i++) {
                AlarmModel day = new AlarmModel();
                day.setDay(DateUtil.getWeekDayName(i, this));
                days.add(day);
            }
        }
        adapter = new DataPickerAdapter(this, days);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        titleView.setText(R.string.repeat_week);
        saveView.setText(R.string.save);
        saveView.setVisibility(View.VISIBLE);
        saveView.setOnClickListener(this);
        goBackView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes days directly, since the adapter was built on the same list; toggling
        // the model itself means the list sent on save carries the choices.
        AlarmModel day = days.get(position);
        day.setIsCheck(!day.isCheck());
        // The rows are redrawn so the new check state shows.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.tvRight:
                // The whole list goes out, so the receiver reads each row's check flag rather than
                // a list of chosen days only.
                sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048609, days));
                showToast(R.string.datapicker_act_setting_success);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void handNotification(INotification notification) {
    }
}
