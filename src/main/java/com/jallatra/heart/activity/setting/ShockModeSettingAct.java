/*
 * Picks its kind from the intent and builds one list row per name in that kind's string array,
 * marking the row whose index is stored. A tap marks only that row, saves its index, sends it to
 * the band, shows a toast and finishes. The static storedChoice and choiceName let ShockAct show
 * the current choice without opening this screen. Choices are stored under the bound band's id, so
 * each band keeps its own.
 */
package com.jallatra.heart.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.IWOWNBaseAct;
import com.jallatra.heart.adapter.ShockModeAdapter;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.PreferenceUtil;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.ArrayList;
import java.util.List;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * One choice of the bound band ("key": KIND_SHOCK the vibration pattern, KIND_STYLE the watch
 * face), single choice. A tap stores the index per band (PreferenceUtil SHOCK_MODE / WATCH_STYLE)
 * and sends it: the vibration as type 1048646 (the band's list command, one byte), the style as
 * type 1048647 (the band's int command).
 */
@ELayout(Layout = R.layout.activity_shock_mode_setting)
public class ShockModeSettingAct extends IWOWNBaseAct implements View.OnClickListener, AdapterView.OnItemClickListener {

    public static final int KIND_SHOCK = 0;
    public static final int KIND_STYLE = 1;
    /**
     * PREF_KEYS, CHOICES and TITLES are indexed by kind, so KIND_SHOCK and KIND_STYLE must stay 0
     * and 1 and the three arrays must keep the same order. A new kind needs an entry in each
     * array.
     */
    private static final String[] PREF_KEYS = {"SHOCK_MODE", "WATCH_STYLE"};
    private static final int[] CHOICES = {R.array.shock_modes, R.array.watch_styles};
    private static final int[] TITLES = {R.string.shock_mode, R.string.watch_style};

    /** One row of the list: its name and whether it is the current choice. */
    public static class ShockModeItem {
        private final String name;
        private boolean selected;

        public ShockModeItem(String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }

    @EWidget(id = R.id.goBack)
    private ImageView goBackView;
    @EWidget(id = R.id.title)
    private TextView titleView;
    @EWidget(id = R.id.listView)
    private ListView listView;

    private int kind = KIND_SHOCK;
    /**
     * These row objects are shared with the adapter. onItemClick changes their selected flags
     * through adapter.getItemAt and then asks the list to redraw.
     */
    private final List<ShockModeItem> items = new ArrayList<ShockModeItem>();
    private ShockModeAdapter adapter;

    private static String deviceId() {
        // The session's band id is passed as the first argument to PreferenceUtil, with an empty
        // string when there is none, so stored choices are kept apart per band.
        return HeartUtils.emptyToDefault(ZeronerMyApplication.getInstance().getSession().getBluetoothDeviceId(), "");
    }

    /** The stored choice of this kind for the bound band, 0 when none. */
    public static int storedChoice(Context context, int kind) {
        // The stored value is the tapped position written as text, so a stored "2" gives index 2,
        // the third row.
        return HeartUtils.parseIntKeepZero(PreferenceUtil.getString(context, deviceId(), PREF_KEYS[kind]), 0);
    }

    /** The name of the stored choice of this kind. */
    public static String choiceName(Context context, int kind) {
        String[] names = context.getResources().getStringArray(CHOICES[kind]);
        int choice = storedChoice(context, kind);
        // This bound check covers a stored index that does not fit the current array. For example,
        // index 5 against 4 names returns an empty string instead of throwing.
        return choice >= 0 && choice < names.length ? names[choice] : "";
    }

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        int requested = getIntent().getIntExtra("key", KIND_SHOCK);
        // A missing or unknown extra becomes KIND_SHOCK, which keeps kind a valid index into the
        // per-kind arrays.
        kind = requested == KIND_STYLE ? KIND_STYLE : KIND_SHOCK;
        titleView.setText(TITLES[kind]);
        int choice = storedChoice(this, kind);
        String[] names = getResources().getStringArray(CHOICES[kind]);
        for (int i = 0; i < names.length; i++) {
            // Exactly one row starts selected when the stored index is in range, and none when it
            // is not.
            items.add(new ShockModeItem(names[i], i == choice));
        }
        adapter = new ShockModeAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        goBackView.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < items.size(); i++) {
            // Clears every other row so that the list stays single-choice.
            adapter.getItemAt(i).setSelected(i == position);
        }
        adapter.notifyDataSetChanged();
        // The choice is saved before the screen finishes, so ShockAct's onResume reads the new
        // index.
        PreferenceUtil.putString(this, deviceId(), PREF_KEYS[kind], String.valueOf(position));
        if (kind == KIND_SHOCK) {
            ArrayList<Byte> bytes = new ArrayList<Byte>();
            // The payload is one byte holding the row index, so tapping the third row sends 2.
            bytes.add((byte) position);
            sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048646, bytes));
        } else {
            // The watch style is sent as the plain int position.
            sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048647, position));
        }
        showToast(R.string.datapicker_act_setting_success);
        // Finishing returns to ShockAct, which shows the new name in its onResume.
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goBack) {
            finish();
        }
    }

    @Override
    public String[] listNotificationInterests() {
        // This screen declares no notification interests, which is why handNotification is left
        // empty.
        return new String[0];
    }

    @Override
    public void handNotification(INotification notification) {
    }
}
