/*
 * Shows two rows, vibration pattern and watch style, each with the name of the choice stored for
 * the bound band. A tap on a row opens ShockModeSettingAct with the row's kind under the "key"
 * extra. The labels are read again on every resume, so a choice made on that screen shows here
 * once it finishes.
 */
package com.jallatra.heart.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.IWOWNBaseAct;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Vibration and watch style of the bound band (I6 models): one row per kind, each showing the
 * current choice and opening ShockModeSettingAct for it.
 */
@ELayout(Layout = R.layout.activity_shock)
public class ShockAct extends IWOWNBaseAct implements View.OnClickListener {

    @EWidget(id = R.id.goBack)
    private ImageView goBackView;
    @EWidget(id = R.id.title)
    private TextView titleView;
    @EWidget(id = R.id.shockModeLayout)
    private RelativeLayout shockModeLayout;
    @EWidget(id = R.id.tvShockMode)
    private TextView shockModeText;
    @EWidget(id = R.id.watchStyleLayout)
    private RelativeLayout watchStyleLayout;
    @EWidget(id = R.id.tvWatchStyle)
    private TextView watchStyleText;

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        titleView.setText(R.string.shock_and_style);
        // The back arrow and both rows share this activity as their click listener, and onClick
        // tells them apart by view id.
        goBackView.setOnClickListener(this);
        shockModeLayout.setOnClickListener(this);
        watchStyleLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The labels are filled here and not in initView, so returning from ShockModeSettingAct
        // after a new choice shows the new name. choiceName gives an empty string when the stored
        // index lies outside the name array.
        shockModeText.setText(ShockModeSettingAct.choiceName(this, ShockModeSettingAct.KIND_SHOCK));
        watchStyleText.setText(ShockModeSettingAct.choiceName(this, ShockModeSettingAct.KIND_STYLE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.shockModeLayout:
                openChoices(ShockModeSettingAct.KIND_SHOCK);
                break;
            case R.id.watchStyleLayout:
                openChoices(ShockModeSettingAct.KIND_STYLE);
                break;
            default:
                break;
        }
    }

    private void openChoices(int kind) {
        Intent intent = new Intent(this, ShockModeSettingAct.class);
        // ShockModeSettingAct reads the kind under "key", and any value other than KIND_STYLE
        // opens the vibration list.
        intent.putExtra("key", kind);
        startActivity(intent);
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
