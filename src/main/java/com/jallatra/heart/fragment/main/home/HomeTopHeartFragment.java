/*
 * Shows one heart figure and a round progress view for the selected period and HeartType, and a
 * tap flips the card to the next type. getData sends CMD_GET_TOP_HEART_DATA with the period and
 * type and sets the type's caption; setDatas draws the RES_GET_TOP_HEART_DATA payloads. A tap
 * picks the next type, stores it as the card's tag and starts a FlipAnimation. When the listener
 * reports the flip done, onFlipFinished loads the new type and broadcasts it on
 * CMD_PROJECT_PUBLIC. The period, the current type and the last loaded type are shared state,
 * saved and restored when the fragment is recreated.
 */
package com.jallatra.heart.fragment.main.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.IWOWNBaseFragment;
import com.jallatra.heart.command.TopHeartDataCmd;
import com.jallatra.heart.ui.SleepRoundView;
import com.jallatra.heart.util.DateUtil;
import com.jallatra.heart.util.FlipAnimation;
import com.jallatra.heart.util.HeartType;
import com.jallatra.heart.util.HeartUtils;

import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.fragment_home_top_heart)
public class HomeTopHeartFragment extends IWOWNBaseFragment implements View.OnClickListener, FlipAnimation.FlipListener {

    @EWidget(id = R.id.sleepView)
    private SleepRoundView sleepView;
    @EWidget(id = R.id.fanZhuanView)
    private RelativeLayout fanZhuanView;
    @EWidget(id = R.id.tvHeartTip)
    private TextView tvHeartTip;
    @EWidget(id = R.id.tvHeartNum)
    private TextView tvHeartNum;
    @EWidget(id = R.id.ll_root)
    private LinearLayout ll_root;

    /**
     * The type shown now; it also seeds fanZhuanView's tag, which onClick reads to pick the next
     * type.
     */
    private HeartType mHeartType = HeartType.HEART_HAVE_OXYGEN;
    /**
     * The type last loaded by a finished flip; it is null until the first flip, so the first
     * finished flip always loads.
     */
    private HeartType lastHeartType;
    private String dateType = "TAG_DATE_DAY";
    private String dateValue = "";
    /**
     * Replaced on every tap and held only long enough to set the listener and fill-after before
     * starting.
     */
    private FlipAnimation flipAnimation = null;

    /**
     * Sends the request, then sets the caption from heartType; a type outside the five listed
     * leaves the previous caption. Only onFlipFinished passes isSendEvent as true, so lifecycle
     * and date-driven reloads never rebroadcast the type.
     */
    private void getData(String dateName, String dateValue, HeartType heartType, boolean isSendEvent) {

        HashMap<String, Object> param = new HashMap<>();
        param.put("key", dateName);
        param.put("data_value", dateValue);
        param.put("HEART_TYPE", heartType);
        sendNotification(new Notification("CMD_GET_TOP_HEART_DATA", mediatorName, param));
        if (heartType == HeartType.HEART_HAVE_OXYGEN) {
            tvHeartTip.setText(R.string.you_yang_sport);
        } else if (heartType == HeartType.HEART_NO_OXYGEN) {
            tvHeartTip.setText(R.string.wu_yang_sport);
        } else if (heartType == HeartType.HEART_FAT_BURNING) {
            tvHeartTip.setText(R.string.zhi_fang_sport);
        } else if (heartType == HeartType.HEART_EXERCISE) {
            tvHeartTip.setText(R.string.xin_fei_sport);
        } else if (heartType == HeartType.HEART_WARNING) {
            tvHeartTip.setText(R.string.xin_lv_sport);
        }
        if (isSendEvent) {
            sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName,
                    1048638, heartType));
        }
    }

    /**
     * SCALE must be a Double and HEART_DATA an Integer. The progress is SCALE times 100,
     * truncated, so 0.456 gives 45. Payloads that aren't maps leave the view unchanged.
     */
    private void setDatas(INotification notifation) {
        if (notifation.getObj() != null && notifation.getObj() instanceof HashMap) {
            HashMap<String, Object> map = (HashMap<String, Object>) notifation.getObj();
            double scale = (Double) map.get("SCALE");
            int heartData = (Integer) map.get("HEART_DATA");
            sleepView.setProgress((int) (scale * 100));
            tvHeartNum.setText(String.valueOf(heartData));
        }
    }

    /**
     * Public events are sent by integer type to three handlers; any other type is ignored.
     */
    @Override
    public void handNotification(INotification notifation) {
        String noticeName = notifation.getName();
        if ("RES_GET_TOP_HEART_DATA".equals(noticeName)) {
            setDatas(notifation);
        } else if ("RES_PROJECT_PUBLIC".equals(noticeName)) {
            switch (notifation.getType()) {
                case 1048636:
                    onTodayHeartUpdated(notifation);
                    break;
                case 1048634:
                    onHeartDateTypeReceived(notifation);
                    break;
                case 1048637:
                    onHeartDateKeyReceived(notifation);
                    break;
            }
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        // Applies the custom font to the whole layout before any text is set.
        HeartUtils.applyFontRecursively(ll_root);
        if (savedInstanceState != null) {
            dateType = savedInstanceState.getString("dateType");
            dateValue = savedInstanceState.getString("dateValue");
            lastHeartType = (HeartType) savedInstanceState.getSerializable("lastType");
            mHeartType = (HeartType) savedInstanceState.getSerializable("mHeartType");
        } else {
            dateType = (String) getArguments().getSerializable("dateType");
            if ("TAG_DATE_DAY".equals(dateType)) {
                dateValue = getArguments().getString("tempDate");
            } else if ("TAG_DATE_WEEK".equals(dateType)) {
                dateValue = getArguments().getString("tempWeek");
            } else if ("TAG_DATE_MONTH".equals(dateType)) {
                dateValue = getArguments().getString("tempMonth");
            } else if ("TAG_DATE_YEAR".equals(dateType)) {
                dateValue = getArguments().getString("tempYear");
            }
        }

        // Seeding the tag is needed because onClick picks the next type only from the tag, not
        // from mHeartType.
        fanZhuanView.setTag(mHeartType);
        sleepView.setColor(R.color.sleep_fense);
        fanZhuanView.setOnClickListener(this);
        // The first load does not broadcast the type.
        getData(dateType, dateValue, mHeartType, false);
    }

    @Override
    public String[] listNotificationInterests() {
        return new String[]{"RES_GET_TOP_HEART_DATA", "RES_PROJECT_PUBLIC"};
    }

    /**
     * Types advance in the cycle HEART_HAVE_OXYGEN, HEART_NO_OXYGEN, HEART_FAT_BURNING,
     * HEART_EXERCISE, HEART_WARNING and back, compared by identity of the tag. The direction flag
     * is true when leaving HEART_HAVE_OXYGEN, HEART_FAT_BURNING or HEART_WARNING and false
     * otherwise. A missing or unknown tag falls to the else branch and yields HEART_HAVE_OXYGEN.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.fanZhuanView) {
            // The pivot is the view's center, measured at the time of the tap.
            final float centerX = fanZhuanView.getWidth() / 2f;
            final float centerY = fanZhuanView.getHeight() / 2f;
            if (v.getTag() == HeartType.HEART_HAVE_OXYGEN || v.getTag() == HeartType.HEART_FAT_BURNING || v.getTag() == HeartType.HEART_WARNING) {
                if (v.getTag() == HeartType.HEART_HAVE_OXYGEN) {
                    mHeartType = HeartType.HEART_NO_OXYGEN;
                } else if (v.getTag() == HeartType.HEART_FAT_BURNING) {
                    mHeartType = HeartType.HEART_EXERCISE;
                } else {
                    mHeartType = HeartType.HEART_HAVE_OXYGEN;
                }
                flipAnimation = new FlipAnimation(centerX, centerY, true, mHeartType);
            } else {
                if (v.getTag() == HeartType.HEART_NO_OXYGEN) {
                    mHeartType = HeartType.HEART_FAT_BURNING;
                } else if (v.getTag() == HeartType.HEART_EXERCISE) {
                    mHeartType = HeartType.HEART_WARNING;
                } else {
                    mHeartType = HeartType.HEART_HAVE_OXYGEN;
                }
                flipAnimation = new FlipAnimation(centerX, centerY, false, mHeartType);
            }

            // The tag moves on at once, so a second tap during the animation advances from the new
            // type; the data loads only when the flip finishes.
            fanZhuanView.setTag(mHeartType);
            if (flipAnimation != null) {
                flipAnimation.setFlipListener(this);
                flipAnimation.setFillAfter(true);
                fanZhuanView.startAnimation(flipAnimation);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            getData(dateType, dateValue, mHeartType, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            getData(dateType, dateValue, mHeartType, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // lastType and mHeartType are stored as Serializable under the keys that initView reads
        // back.
        savedInstanceState.putSerializable("lastType", lastHeartType);
        savedInstanceState.putString("dateType", dateType);
        savedInstanceState.putString("dateValue", dateValue);
        savedInstanceState.putSerializable("mHeartType", mHeartType);
    }

    /**
     * Binds the command that getData sends to TopHeartDataCmd; removeNotifications unbinds it.
     */
    @Override
    public void registNotifications() {
        registNotification("CMD_GET_TOP_HEART_DATA", new TopHeartDataCmd());
    }

    @Override
    public void removeNotifications() {
        removeNotification("CMD_GET_TOP_HEART_DATA");
    }

    /**
     * Schedules a refresh only when the payload string equals today in yyyyMMdd form. It runs 500
     * ms later if the fragment is still visible, uses the current type and does not broadcast it.
     */
    private void onTodayHeartUpdated(INotification notifation) {
        String date = DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");
        String value = notifation.getObj().toString();
        if (value.equals(date)) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        getData(dateType, dateValue, mHeartType, false);
                    }
                }
            }, 500);
        }
    }

    /**
     * Takes the period tag and value from the key and data_value entries, then refreshes after 500
     * ms if the fragment is still visible.
     */
    private void onHeartDateKeyReceived(INotification notifation) {
        if (notifation.getObj() != null) {
            HashMap<String, String> value = (HashMap<String, String>) notifation.getObj();
            dateType = value.get("key");
            dateValue = value.get("data_value");
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        getData(dateType, dateValue, mHeartType, false);
                    }
                }
            }, 500);
        }
    }

    /**
     * Changes only the tag; no reload happens here.
     */
    private void onHeartDateTypeReceived(INotification notifation) {
        if (notifation.getObj() != null) {
            dateType = notifation.getObj().toString();
        }
    }

    /**
     * Loads only when the listener reports a scale of exactly 1f and the type differs from the
     * last one loaded, so repeated reports for the same type load once. This is the only caller
     * that broadcasts the type.
     */
    @Override
    public void onFlipFinished(float scale, HeartType type) {
        if (scale == 1f && lastHeartType != type) {
            getData(dateType, dateValue, type, true);
            lastHeartType = type;
        }
    }
}
