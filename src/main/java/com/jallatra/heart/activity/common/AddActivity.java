package com.jallatra.heart.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.SportTypeNumAct.SportNumType;
import com.jallatra.heart.data.SportGroupDao;
import com.jallatra.heart.model.Session;
import com.jallatra.heart.model.TbV3SportGroupModel;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.SportNewType;
import com.jallatra.heart.util.ZeronerMyApplication;

import java.util.HashMap;
import java.util.List;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

/**
 * Adds a sport target, or edits the one TargetSetting passes as "mGroupModel": the sport (picked in
 * SportTypeActivity), its daily value (picked in SportTypeNumAct: steps, count or minutes) and the
 * weekdays it repeats on. Saving stores the group and sends the week's targets to the band (1048629).
 */
@ELayout(Layout = R.layout.activity_add_target)
public class AddActivity extends IWOWNBaseAct implements View.OnClickListener {

    private static final int REQUEST_SPORT_TYPE = 1;
    private static final int REQUEST_SPORT_VALUE = 2;
    /** A day holds at most this many targets (SportGroupDao.hasFiveRepeats). */
    public static final int MAX_TARGETS_PER_DAY = 5;
    /** Repeat bit of each weekday box, Monday first: bit 6 is Monday ... bit 0 Sunday. */
    private static final int[] WEEKDAY_BITS = {6, 5, 4, 3, 2, 1, 0};
    /** Day name of each repeat bit, bit 0 first. */
    private static final int[] BIT_DAY_NAMES = {R.string.sunday, R.string.saturday, R.string.friday,
            R.string.thursday, R.string.wednesday, R.string.tuesday, R.string.monday};

    @EWidget(id = R.id.goBack)
    private ImageView mBack;
    @EWidget(id = R.id.title)
    private TextView mTitle;
    @EWidget(id = R.id.tvRight)
    private TextView mRight;
    @EWidget(id = R.id.sportTypeLayout)
    private View sportTypeLayout;
    @EWidget(id = R.id.ivAddSportType)
    private ImageView ivSportType;
    @EWidget(id = R.id.tvAddSportType)
    private TextView tvSportType;
    @EWidget(id = R.id.sportValueLayout)
    private View sportValueLayout;
    @EWidget(id = R.id.tvAddSportValue)
    private TextView tvSportValue;
    @EWidget(id = R.id.cbMonday)
    private CheckBox cbMonday;
    @EWidget(id = R.id.cbTuesday)
    private CheckBox cbTuesday;
    @EWidget(id = R.id.cbWednesday)
    private CheckBox cbWednesday;
    @EWidget(id = R.id.cbThursday)
    private CheckBox cbThursday;
    @EWidget(id = R.id.cbFriday)
    private CheckBox cbFriday;
    @EWidget(id = R.id.cbSaturday)
    private CheckBox cbSaturday;
    @EWidget(id = R.id.cbSunday)
    private CheckBox cbSunday;

    private CheckBox[] weekdayBoxes;
    private TbV3SportGroupModel editModel = null;// the group being edited; null when adding
    private SportNewType sportType = null;
    private int sportValue = 0;// steps, count or minutes, as numTypeOf(sportType) says

    /** Walking is counted in steps, the repetition sports in counts, every other sport in minutes. */
    public static SportNumType numTypeOf(SportNewType type) {
        if (type == SportNewType.SPORT_TYPE_WALKING) {
            return SportNumType.SPORT_NUM_STEPS;
        } else if (type == SportNewType.SPORT_TYPE_SITUP || type == SportNewType.SPORT_TYPE_PULLUP
                || type == SportNewType.SPORT_TYPE_PUSHUP || type == SportNewType.SPORT_TYPE_JUMP || type == SportNewType.SPORT_TYPE_SLAP) {
            return SportNumType.SPORT_NUM_COUNT;
        }
        return SportNumType.SPORT_NUM_TIME;
    }

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        weekdayBoxes = new CheckBox[]{cbMonday, cbTuesday, cbWednesday, cbThursday, cbFriday, cbSaturday, cbSunday};
        mBack.setOnClickListener(this);
        mRight.setText(R.string.save);
        mRight.setVisibility(View.VISIBLE);
        mRight.setOnClickListener(this);
        sportTypeLayout.setOnClickListener(this);
        sportValueLayout.setOnClickListener(this);

        if ("Activity_From_TargetSetting".equals(getIntent().getStringExtra("Activity_From_TargetSetting"))) {
            editModel = (TbV3SportGroupModel) getIntent().getSerializableExtra("mGroupModel");
        }
        mTitle.setText(editModel == null ? R.string.add_target : R.string.edit_target);
        if (savedInstanceState != null) {
            // The boxes restore their own checked state.
            sportType = (SportNewType) savedInstanceState.getSerializable("sportType");
            sportValue = savedInstanceState.getInt("sportValue");
        } else if (editModel != null) {
            sportType = HeartUtils.getSportTypeByValue(editModel.getSportType());
            SportNumType numType = numTypeOf(sportType);
            sportValue = numType == SportNumType.SPORT_NUM_STEPS ? editModel.getSportSteps()
                    : numType == SportNumType.SPORT_NUM_COUNT ? editModel.getCount() : editModel.getDuration();
            for (int i = 0; i < weekdayBoxes.length; i++) {
                weekdayBoxes[i].setChecked(HeartUtils.isBitSet(WEEKDAY_BITS[i], editModel.getWeekRepeat()));
            }
        } else {
            // A new target repeats every day unless days are unticked.
            for (CheckBox box : weekdayBoxes) {
                box.setChecked(true);
            }
        }
        showSport();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("sportType", sportType);
        outState.putInt("sportValue", sportValue);
    }

    private void showSport() {
        if (sportType == null) {
            ivSportType.setImageDrawable(null);
            tvSportType.setText(R.string.plsase_choosen);
        } else {
            ivSportType.setImageResource(sportType.getSportRes());
            tvSportType.setText(sportType.getSportName());
        }
        if (sportType == null || sportValue <= 0) {
            tvSportValue.setText(R.string.plsase_choosen);
        } else if (numTypeOf(sportType) == SportNumType.SPORT_NUM_STEPS) {
            tvSportValue.setText(sportValue + getString(R.string.day_steps));
        } else if (numTypeOf(sportType) == SportNumType.SPORT_NUM_COUNT) {
            tvSportValue.setText(String.valueOf(sportValue));
        } else {
            tvSportValue.setText(sportValue + getString(R.string.time_minute_name));
        }
    }

    @Override
    public void onClick(View v) {
        int nId = v.getId();
        if (nId == R.id.goBack) {
            finish();
        } else if (nId == R.id.tvRight) {
            saveTarget();
        } else if (nId == R.id.sportTypeLayout) {
            startActivityForResult(new Intent(this, SportTypeActivity.class), REQUEST_SPORT_TYPE);
        } else if (nId == R.id.sportValueLayout) {
            if (sportType == null) {
                showToast(R.string.add_target_choose_sport);
                return;
            }
            Intent intent = new Intent(this, SportTypeNumAct.class);
            intent.putExtra("key", numTypeOf(sportType));
            startActivityForResult(intent, REQUEST_SPORT_VALUE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_SPORT_TYPE) {
            SportNewType type = (SportNewType) data.getSerializableExtra("key");
            if (type != null) {
                // A value in another unit no longer fits the new sport.
                if (sportType == null || numTypeOf(type) != numTypeOf(sportType)) {
                    sportValue = 0;
                }
                sportType = type;
            }
        } else if (requestCode == REQUEST_SPORT_VALUE) {
            sportValue = data.getIntExtra("key", 0);
        }
        showSport();
    }

    /** The repeat bit mask of the ticked weekdays. */
    private int checkedWeekRepeat() {
        int weekRepeat = 0;
        for (int i = 0; i < weekdayBoxes.length; i++) {
            if (weekdayBoxes[i].isChecked()) {
                weekRepeat = HeartUtils.setBit(WEEKDAY_BITS[i], weekRepeat);
            }
        }
        return weekRepeat;
    }

    private void saveTarget() {
        int weekRepeat = checkedWeekRepeat();
        if (sportType == null) {
            showToast(R.string.add_target_choose_sport);
            return;
        }
        if (sportValue <= 0) {
            showToast(R.string.add_target_choose_value);
            return;
        }
        if (weekRepeat == 0) {
            showToast(R.string.add_target_choose_day);
            return;
        }
        SportGroupDao dao = SportGroupDao.getInstance();
        // One target per sport: the band and the day's records find a group by its sport.
        boolean sameSport = editModel != null && editModel.getSportType() == sportType.getSportValue();
        if (!sameSport && dao.existsSportType(sportType.getSportValue())) {
            showToast(R.string.add_target_sport_exists);
            return;
        }
        // A day already holding five targets takes no more; the edited target already counts on its old days.
        int oldRepeat = editModel == null ? 0 : editModel.getWeekRepeat();
        List<Integer> days = HeartUtils.getSetBits(weekRepeat);
        for (int bit : days) {
            if (!HeartUtils.isBitSet(bit, oldRepeat) && dao.hasFiveRepeats(bit)) {
                showToast(getString(R.string.add_target_day_full, MAX_TARGETS_PER_DAY, getString(BIT_DAY_NAMES[bit])));
                return;
            }
        }

        Session session = ZeronerMyApplication.getInstance().getSession();
        TbV3SportGroupModel model = editModel != null ? editModel : new TbV3SportGroupModel();
        if (editModel == null) {
            model.setClockSwitch(0);
            model.setClockTime(0);
            model.setDefaultSport(0);
        }
        model.setUid(String.valueOf(session.getUid()));
        model.setBluetoothDeviceId(session.getBluetoothDeviceId());
        model.setSportType(sportType.getSportValue());
        model.setWeekRepeat(weekRepeat);
        SportNumType numType = numTypeOf(sportType);
        model.setSportSteps(numType == SportNumType.SPORT_NUM_STEPS ? sportValue : 0);
        model.setCount(numType == SportNumType.SPORT_NUM_COUNT ? sportValue : 0);
        model.setDuration(numType == SportNumType.SPORT_NUM_TIME ? sportValue : 0);
        // Daily kcal = the sport's energy factor times the value (as SportGroupDao.fillDefaultValues does
        // for steps). The band reads the daily goal from monGoalCal whatever the day, so every weekday
        // carries it; goalCalorie is the week's total over the repeat days.
        int dayCalorie = (int) (sportType.getEnergy() * sportValue);
        model.setMonGoalCal(dayCalorie);
        model.setTueGoalCal(dayCalorie);
        model.setWedGoalCal(dayCalorie);
        model.setThurGoalCal(dayCalorie);
        model.setFriGoalCal(dayCalorie);
        model.setSatGoalCal(dayCalorie);
        model.setSunGoalCal(dayCalorie);
        model.setGoalCalorie(dayCalorie * days.size());
        if (editModel != null) {
            dao.updateById(editModel.getId(), model);
        } else {
            dao.save(model);
        }

        // Every weekday's targets go to the band, so days an edit took the target off are cleared too.
        HashMap<String, List<TbV3SportGroupModel>> week = new HashMap<String, List<TbV3SportGroupModel>>();
        for (int bit = 0; bit < 7; bit++) {
            week.put(String.valueOf(bit), dao.findByUserAndWeekDay(String.valueOf(session.getUid()), session.getBluetoothDeviceId(), bit));
        }
        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048629, week));
        finish();
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[0];
    }

    @Override
    public void handNotification(INotification notification) {

    }
}
