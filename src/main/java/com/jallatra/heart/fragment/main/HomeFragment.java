/*
 * A home screen that hosts a top and a bottom child fragment for one of three tabs (sport, sleep,
 * heart) and a selectable day, week, month or year period. Period changes from the previous and
 * next buttons or from a "RES_PROJECT_PUBLIC" notification go through updateDateView. It clamps
 * the period to the present, sets the title and next/previous buttons, and posts the value as a
 * "CMD_PROJECT_PUBLIC" notification. Tab clicks set tagBottom and showBottomFragment, which
 * creates each child pair lazily and hides the rest. On init, re-show and resume, selectSportTab
 * removes the heart pair and forces the sport tab. dateType, the four temp period fields and the
 * six child references are the shared state that initView restores and onSaveInstanceState stores.
 */
package com.jallatra.heart.fragment.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallatra.heart.R;
import com.jallatra.heart.activity.common.IWOWNBaseFragment;
import com.jallatra.heart.activity.common.CameraAct;
import com.jallatra.heart.activity.common.TargetSetting;
import com.jallatra.heart.fragment.main.home.HomeBottomHeartFragment;
import com.jallatra.heart.fragment.main.home.HomeBottomSleepFragment;
import com.jallatra.heart.fragment.main.home.HomeBottomSportFragment;
import com.jallatra.heart.fragment.main.home.HomeTopHeartFragment;
import com.jallatra.heart.fragment.main.home.HomeTopNormalFragment;
import com.jallatra.heart.util.BluetoothManager;
import com.jallatra.heart.util.HeartUtils;
import com.jallatra.heart.util.DateUtil;

import java.util.Calendar;
import java.util.HashMap;

import org.aiven.framework.controller.util.interf.ELayout;
import org.aiven.framework.controller.util.interf.EWidget;
import org.aiven.framework.model.controlMode.imp.Notification;
import org.aiven.framework.model.controlMode.interf.INotification;

@ELayout(Layout = R.layout.fragment_home)
public class HomeFragment extends IWOWNBaseFragment implements View.OnClickListener {

    @EWidget(id = R.id.preButton)
    private ImageView preButton;

    @EWidget(id = R.id.nextButton)
    private ImageView nextButton;

    @EWidget(id = R.id.lineHeart)
    private TextView tvHeartLine;

    @EWidget(id = R.id.ivRight)
    private ImageView ivRight;

    @EWidget(id = R.id.myani)
    private View myani;

    @EWidget(id = R.id.ivLeft)
    private ImageView ivLeft;

    @EWidget(id = R.id.title)
    private TextView tvTitle;

    @EWidget(id = R.id.rbSportRadioButton)
    private RadioButton rbSportRadioButton;

    @EWidget(id = R.id.rbSleepRadioButton)
    private RadioButton rbSleepRadioButton;

    @EWidget(id = R.id.rbHeartRadioButton)
    private RadioButton rbHeartRadioButton;

    @EWidget(id = R.id.ll_root)
    private LinearLayout llRoot;

    @EWidget(id = R.id.rly_title)
    private RelativeLayout rlTitle;

    /**
     * Assigned only at the end of initView; showNavMenu reads it for the dp-to-pixel conversion of
     * the popup height.
     */
    private Context context;
    /**
     * Null until the first tap on ivRight builds the menu; later taps reuse this instance and only
     * toggle its display.
     */
    private PopupWindow popupWindow;

    /**
     * Holds one of TAG_BOTTOM_SPORT, TAG_BOTTOM_SLEEP or TAG_BOTTOM_HEART, passed to
     * showBottomFragment after a tab click and saved under "key" in onSaveInstanceState.
     */
    private String tagBottom = "TAG_BOTTOM_SPORT";

    /**
     * Each child reference stays null until showBottomFragment first creates it or initView
     * restores it. selectSportTab sets the two heart references back to null after removing them.
     */
    private HomeBottomSportFragment bottomSportFragment;
    private HomeBottomSleepFragment bottomSleepFragment;
    private HomeBottomHeartFragment bottomHeartFragment;

    /**
     * The sport and sleep tabs share HomeTopNormalFragment as their top view and are told apart
     * only by the "key" argument and the add tag.
     */
    private HomeTopNormalFragment topSportFragment;
    private HomeTopNormalFragment topSleepFragment;
    private HomeTopHeartFragment topHeartFragment;

    /**
     * One of TAG_DATE_DAY, TAG_DATE_WEEK, TAG_DATE_MONTH or TAG_DATE_YEAR; any other value makes
     * updateDateView and updateNextButton return without touching the views.
     */
    private String dateType = "TAG_DATE_DAY";

    /**
     * 当前选择的时间 格式是（yyyyMMdd）
     */
    private String tempDate = "";

    /**
     * 当前选择周数
     */
    private int tempWeek = 0;

    /**
     * 当前选择月数
     */
    private int tempMonth = 0;

    /**
     * 当前选择年数
     */
    private int tempYear = 0;

    /**
     * Only "RES_PROJECT_PUBLIC" notifications are acted on. Type 1048634 carries a new date-type
     * tag and type 1048598 triggers a refresh; any other type is ignored. Exceptions are printed
     * and swallowed so a bad payload never escapes to the sender.
     */
    @Override
    public void handNotification(INotification notification) {

        if ("RES_PROJECT_PUBLIC".equals(notification.getName())) {
            switch (notification.getType()) {
                case 1048634:
                    try {
                        if (notification.getObj() != null) {
                            // dateType is replaced before the view update so later previous/next
                            // clicks step in the new unit; a null payload leaves the current type
                            // in place.
                            dateType = notification.getObj().toString();
                            updateDateView(dateType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1048598:
                    try {
                        onRefresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Only forwards to sendRefreshCmd, so a refresh request received here goes back out as command
     * type 1048577.
     */
    private void onRefresh(){
        sendRefreshCmd();
    }

    /**
     * 更新日期
     */
    private void updateDateView(String type) {
        // The result is the period string for the chosen unit: yyyyMMdd for a day, otherwise the
        // plain week, month or year number. The same value is shown in the title and sent on
        // through postDateValue.
        String date = "";

        if (type.equals("TAG_DATE_DAY")) {
            // If the formatted date cannot be parsed, today becomes 0 instead of an exception
            // being thrown.
            int today = HeartUtils.parseIntOrDefault(DateUtil.format(System.currentTimeMillis(), "yyyyMMdd"), 0);

            // An empty selection falls back to today, so the first call always has a day to show.
            if (HeartUtils.isEmptyString(tempDate)) {
                tempDate = String.valueOf(today);

            }

            // yyyyMMdd has fixed-width fields from most to least significant, so comparing it as
            // an integer follows calendar order. Any day at or after today is clamped to today and
            // the next button is hidden.
            if (HeartUtils.parseIntOrZero(tempDate) >= today) {
                tempDate = String.valueOf(today);
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }

            tvTitle.setText(HeartUtils.formatDate(HeartUtils.parseIntOrZero(tempDate)));
            date = tempDate;
        } else if (type.equals("TAG_DATE_MONTH")) {
            // tempMonth is filled by the same DateUtil call in initDates, so both numbers use the
            // same month scale.
            int curMonth = DateUtil.getDateField(System.currentTimeMillis(), Calendar.MONTH);
            // 0 means unset here and for week and year, and is replaced by the current value
            // before the clamp.
            if (tempMonth == 0) {
                tempMonth = curMonth;
            }

            // Example: tempMonth 7 with curMonth 5 is clamped to 5 and next hides; tempMonth 3
            // keeps next visible.
            if (tempMonth >= curMonth) {
                tempMonth = curMonth;
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }

            date = tempMonth + "";
            tvTitle.setText(getString(R.string.month_name, tempMonth + ""));
        } else if (type.equals("TAG_DATE_WEEK")) {
            int curWeek = DateUtil.getCurrentWeek();

            if (tempWeek == 0) {
                tempWeek = curWeek;
            }

            // Example: tempWeek 12 with curWeek 10 becomes 10 and next hides; tempWeek 4 shows
            // next so the user can step forward again.
            if (tempWeek >= curWeek) {
                tempWeek = curWeek;
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }

            date = tempWeek + "";
            tvTitle.setText(getString(R.string.week_name, tempWeek + ""));
        } else if (type.equals("TAG_DATE_YEAR")) {

            int curYear = DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR);


            if (tempYear == 0) {
                tempYear = curYear;
            }

            // The year has no lower bound; only a year at or after the current one is clamped and
            // hides next.
            if (tempYear >= curYear) {
                tempYear = curYear;
                nextButton.setVisibility(View.GONE);
            } else {
                nextButton.setVisibility(View.VISIBLE);
            }

            date = tempYear + "";
            tvTitle.setText(getString(R.string.year_name, tempYear + ""));
        } else {
            // An unknown type returns before the previous button or the notification is touched,
            // so nothing is posted.
            return;
        }

        // Month and week stop at 1, where the previous button is hidden; day and year have no lower
        // limit. Set here too, so a switch of the date type shows it again.
        preButton.setVisibility(("TAG_DATE_MONTH".equals(type) && tempMonth <= 1)
                || ("TAG_DATE_WEEK".equals(type) && tempWeek <= 1) ? View.GONE : View.VISIBLE);

        // Example: week 10 posts the map {"key": "TAG_DATE_WEEK", "data_value": "10"}.
        postDateValue(type, date);
    }

    /**
     * 显示底部条目
     */
    private void showBottomFragment(String tag) {

        // Builds one argument Bundle from the current date state and shares it between the top and
        // bottom fragments it creates. Fragments are created and added only when their reference
        // is null, so an existing fragment keeps the arguments it got when first added. The
        // requested pair is shown and the others are hidden in the same transaction.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        // The same Bundle instance is given to both new fragments of a tab; both set "key" to the
        // same tag, so either order gives the same content.
        Bundle b = new Bundle();
        b.putSerializable("dateType", dateType);
        b.putString("tempDate", tempDate);
        b.putString("tempWeek", String.valueOf(tempWeek));
        b.putString("tempMonth", String.valueOf(tempMonth));
        b.putString("tempYear", String.valueOf(tempYear));

        if ("TAG_BOTTOM_SPORT".equals(tag)) {
            if (bottomSportFragment == null) {
                bottomSportFragment = new HomeBottomSportFragment();
                b.putString("key", "TAG_BOTTOM_SPORT");
                bottomSportFragment.setArguments(b);

                // The add tags are the keys onSaveInstanceState and initView use to store and
                // restore these fragments.
                fragmentTransaction.add(R.id.bottomLayout, bottomSportFragment, "TAG_BOTTOM_SPORT");
            }

            if (topSportFragment == null) {
                topSportFragment = new HomeTopNormalFragment();
                b.putString("key", "TAG_BOTTOM_SPORT");
                topSportFragment.setArguments(b);

                fragmentTransaction.add(R.id.topMiddleView, topSportFragment, "TAG_TOP_SPORT");
            }

            // show is called even on a fragment added in this same transaction; the hide calls are
            // guarded by null and isAdded, so a pair that was never created or was already removed
            // is skipped.
            fragmentTransaction.show(topSportFragment);
            fragmentTransaction.show(bottomSportFragment);

            if (topSleepFragment != null && topSleepFragment.isAdded())
                fragmentTransaction.hide(topSleepFragment);

            if (topHeartFragment != null && topHeartFragment.isAdded())
                fragmentTransaction.hide(topHeartFragment);


            if (bottomHeartFragment != null && bottomHeartFragment.isAdded())
                fragmentTransaction.hide(bottomHeartFragment);

            if (bottomSleepFragment != null && bottomSleepFragment.isAdded())
                fragmentTransaction.hide(bottomSleepFragment);
        } else if ("TAG_BOTTOM_SLEEP".equals(tag)) {
            if (bottomSleepFragment == null) {
                bottomSleepFragment = new HomeBottomSleepFragment();
                b.putString("key", "TAG_BOTTOM_SLEEP");
                bottomSleepFragment.setArguments(b);

                fragmentTransaction.add(R.id.bottomLayout, bottomSleepFragment, "TAG_BOTTOM_SLEEP");
            }

            if (topSleepFragment == null) {
                topSleepFragment = new HomeTopNormalFragment();
                b.putString("key", "TAG_BOTTOM_SLEEP");
                topSleepFragment.setArguments(b);

                fragmentTransaction.add(R.id.topMiddleView, topSleepFragment, "TAG_TOP_SLEEP");
            }

            fragmentTransaction.show(bottomSleepFragment);
            fragmentTransaction.show(topSleepFragment);

            if (topSportFragment != null && topSportFragment.isAdded())
                fragmentTransaction.hide(topSportFragment);

            if (topHeartFragment != null && topHeartFragment.isAdded())
                fragmentTransaction.hide(topHeartFragment);

            if (bottomSportFragment != null && bottomSportFragment.isAdded())
                fragmentTransaction.hide(bottomSportFragment);

            if (bottomHeartFragment != null && bottomHeartFragment.isAdded())
                fragmentTransaction.hide(bottomHeartFragment);
        } else if ("TAG_BOTTOM_HEART".equals(tag)) {
            if (bottomHeartFragment == null) {
                bottomHeartFragment = new HomeBottomHeartFragment();
                b.putString("key", "TAG_BOTTOM_HEART");
                bottomHeartFragment.setArguments(b);

                fragmentTransaction.add(R.id.bottomLayout, bottomHeartFragment, "TAG_BOTTOM_HEART");
            }

            if (topHeartFragment == null) {
                topHeartFragment = new HomeTopHeartFragment();
                b.putString("key", "TAG_BOTTOM_HEART");
                topHeartFragment.setArguments(b);

                fragmentTransaction.add(R.id.topMiddleView, topHeartFragment, "TAG_TOP_HEART");
            }

            fragmentTransaction.show(bottomHeartFragment);
            fragmentTransaction.show(topHeartFragment);

            if (topSportFragment != null && topSportFragment.isAdded())
                fragmentTransaction.hide(topSportFragment);

            if (topSleepFragment != null && topSleepFragment.isAdded())
                fragmentTransaction.hide(topSleepFragment);

            fragmentTransaction.show(bottomHeartFragment);

            if (bottomSportFragment != null && bottomSportFragment.isAdded())
                fragmentTransaction.hide(bottomSportFragment);

            if (bottomSleepFragment != null && bottomSleepFragment.isAdded())
                fragmentTransaction.hide(bottomSleepFragment);
        }

        // commitAllowingStateLoss lets the switch run after the host state is saved, at the cost
        // that such a change may be lost on restore. An unknown tag commits an empty transaction.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Overwrites all four period fields with the current date values. Because initView calls it
     * after restoring state, the period always restarts at the present while dateType and the tab
     * survive a restore.
     */
    private void initDates(){
        //当前日期
        tempDate = DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");
        //当前月
        tempMonth = DateUtil.getDateField(System.currentTimeMillis(), Calendar.MONTH);
        //当前周数
        tempWeek = DateUtil.getCurrentWeek();
        //当前年
        tempYear = DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR);
    }

    /**
     * Hides the heart radio button and its divider line, then removes and nulls the heart pair in
     * its own committed transaction. It then checks the sport radio button and shows the sport
     * pair. The heart fragments are therefore rebuilt with fresh arguments if they are shown
     * again.
     */
    private void selectSportTab() {
        if (rbHeartRadioButton.getVisibility() == View.VISIBLE) {
            rbHeartRadioButton.setVisibility(View.GONE);
        }

        if (tvHeartLine.getVisibility() == View.VISIBLE) {
            tvHeartLine.setVisibility(View.GONE);
        }

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

            // Nulling the reference after removal makes showBottomFragment create a new instance
            // instead of calling show on a fragment that is no longer added.
            if (topHeartFragment != null && topHeartFragment.isAdded()) {
                fragmentTransaction.remove(topHeartFragment);
                topHeartFragment = null;
            }

            if (bottomHeartFragment != null && bottomHeartFragment.isAdded()) {
                fragmentTransaction.remove(bottomHeartFragment);
                bottomHeartFragment = null;
            }

        fragmentTransaction.commitAllowingStateLoss();

        rbSportRadioButton.setChecked(true);
        showBottomFragment("TAG_BOTTOM_SPORT");
    }

    /**
     * Sends command type 1048620 with body true through the notification framework, under this
     * fragment's mediatorName.
     */
    private void sendOpenCmd() {

        Notification n = new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048620, true);
        sendNotification(n);
    }

    private void sendRefreshCmd() {
        Notification refresh = new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048577, true);
        sendNotification(refresh);
    }

    /**
     * Posts to the main looper so the command goes out one second later on the UI thread; it runs
     * once per initView and carries no body.
     */
    private void postDelayedCommand() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Notification autoRefresh = new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048579, null);
                sendNotification(autoRefresh);
            }
        }, 1000);
    }

    /**
     * Uses the same limits as updateDateView, but only sets the next button's visibility: it
     * neither clamps the period nor posts a notification. An unknown date type leaves the button
     * unchanged.
     */
    private void updateNextButton() {
        if ("TAG_DATE_DAY".equals(dateType)) {
            String today = DateUtil.format(System.currentTimeMillis(), "yyyyMMdd");

            if (HeartUtils.parseIntOrZero(tempDate) >= HeartUtils.parseIntOrZero(today)) {
                nextButton.setVisibility(View.GONE);
                return;
            }
        } else if ("TAG_DATE_WEEK".equals(dateType)) {
            int curWeek = DateUtil.getCurrentWeek();
            if (tempWeek >= curWeek) {
                nextButton.setVisibility(View.GONE);
                return;
            }
        } else if ("TAG_DATE_MONTH".equals(dateType)) {
            int curMonth = DateUtil.getDateField(System.currentTimeMillis(), Calendar.MONTH);
            if (tempMonth >= curMonth) {
                nextButton.setVisibility(View.GONE);
                return;
            }

        } else if ("TAG_DATE_YEAR".equals(dateType)) {
            int curYear = DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR);
            if (tempYear >= curYear) {
                nextButton.setVisibility(View.GONE);
                return;
            }
        } else {
            return;
        }

        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * The home title set here is replaced right after by updateDateView in initView whenever
     * dateType is one of the four known tags.
     */
    private void bindListeners(){
        tvTitle.setText(R.string.tv_home);
        rbSportRadioButton.setOnClickListener(this);
        rbSleepRadioButton.setOnClickListener(this);
        rbHeartRadioButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        ivRight.setOnClickListener(this);
        ivLeft.setOnClickListener(this);
    }

    /**
     * Steps the period back one unit through DateUtil, passing tempYear for month and week. Next
     * is made visible because an earlier period always has a later one to return to. Month and
     * week hide previous at 1. updateDateView then re-applies the limits and posts the new value.
     */
    private void onPreviousClick(){
        if (dateType.equals("TAG_DATE_DAY")) {
            tempDate = DateUtil.getPreviousDay(tempDate, "yyyyMMdd");
            nextButton.setVisibility(View.VISIBLE);
        } else if (dateType.equals("TAG_DATE_MONTH")) {
            tempMonth = DateUtil.getPreviousMonth(tempMonth, tempYear);
            if (tempMonth <= 1) {
                preButton.setVisibility(View.GONE);
            }
            nextButton.setVisibility(View.VISIBLE);
        } else if (dateType.equals("TAG_DATE_WEEK")) {
            tempWeek = DateUtil.getPreviousWeek(tempWeek, tempYear);
            if (tempWeek <= 1) {
                preButton.setVisibility(View.GONE);
            }
            nextButton.setVisibility(View.VISIBLE);
        } else if (dateType.equals("TAG_DATE_YEAR")) {
            tempYear = DateUtil.getPreviousYear(tempYear);
            nextButton.setVisibility(View.VISIBLE);
        }
        updateDateView(dateType);
    }

    /**
     * Steps the period forward one unit and clamps it at the present, hiding next when the limit
     * is reached. For month, week and year it makes previous visible again, since one step forward
     * leaves room to go back. updateDateView then re-clamps and posts.
     */
    private void onNextClick(){
        if (dateType.equals("TAG_DATE_DAY")) {
            tempDate = DateUtil.getNextDay(tempDate, "yyyyMMdd");
            int curDate = HeartUtils.parseIntOrDefault(DateUtil.format(System.currentTimeMillis(), "yyyyMMdd"), 0);
            // The same integer yyyyMMdd comparison as in updateDateView; a result it cannot parse
            // becomes 0 and is never clamped here.
            if (HeartUtils.parseIntOrDefault(tempDate, 0) >= curDate) {
                tempDate = String.valueOf(curDate);
                nextButton.setVisibility(View.GONE);
            }

        } else if (dateType.equals("TAG_DATE_MONTH")) {
            tempMonth = DateUtil.getNextMonth(tempMonth, tempYear);
            int curMonth = DateUtil.getDateField(System.currentTimeMillis(), Calendar.MONTH);
            if (tempMonth >= curMonth) {
                tempMonth = DateUtil.getDateField(System.currentTimeMillis(), Calendar.MONTH);
                nextButton.setVisibility(View.GONE);
            } else {
                if (nextButton.getVisibility() == View.GONE) {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }

            if (preButton.getVisibility() == View.GONE) {
                preButton.setVisibility(View.VISIBLE);
            }

        } else if (dateType.equals("TAG_DATE_WEEK")) {
            tempWeek = DateUtil.getNextWeek(tempWeek, tempYear);

            // Two limits apply: the number of weeks in tempYear and the current week. Example:
            // from week 9 with current week 10, reaching 10 resets tempWeek to 10 and hides next.
            if (tempWeek >= DateUtil.getWeeksOfYear(tempYear) || tempWeek >= DateUtil.getCurrentWeek()) {
                tempWeek = DateUtil.getCurrentWeek();
                nextButton.setVisibility(View.GONE);
            } else {
                if (nextButton.getVisibility() == View.GONE) {
                    nextButton.setVisibility(View.VISIBLE);
                }
            }

            if (preButton.getVisibility() == View.GONE) {
                preButton.setVisibility(View.VISIBLE);
            }

        } else if (dateType.equals("TAG_DATE_YEAR")) {
            tempYear = DateUtil.getNextYear(tempYear);
            int curYear = DateUtil.getDateField(System.currentTimeMillis(), Calendar.YEAR);

            if (tempYear >= curYear) {
                tempYear = curYear;
                nextButton.setVisibility(View.GONE);
            }

            // Previous is shown unconditionally for years because there is no lower year limit.
            preButton.setVisibility(View.VISIBLE);
        }

        updateDateView(dateType);
    }

    /**
     * 播放左上角旋转动画，并发送广播
     */
    private void playRotateAndBroadcast(){
        sendOpenCmd();

        // The open command above is sent even when the fragment is detached; only the animation
        // and the broadcast need the activity.
        if(this.getActivity() == null) return;

        Animation rotateAnim = AnimationUtils.loadAnimation(this.getActivity(), R.anim.anim_rotate3);

        if (rotateAnim != null) {
            ivLeft.startAnimation(rotateAnim);
        }

        // Clearing after 4000 ms stops the rotation at that point whatever duration or repeat
        // count the animation resource defines.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ivLeft.clearAnimation();
            }
        }, 4000);

        Intent intent = new Intent(); //Itent就是我们要发送的内容 
        intent.setAction("com.hinteen.time.broadcast"); //设置你这个广播的action，只有和这个action一样的接受者才能接受者才能接收广播 
        this.getActivity().sendBroadcast(intent); //发送广播 

    }

    /**
     * 点击右上角导航菜单
     */
    private void showNavMenu() {

        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.ui_nav_menu , null , false);
        LinearLayout layoutPhotoCamera = (LinearLayout) contentView.findViewById(R.id.layoutPhotoCamera);
        layoutPhotoCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext() , CameraAct.class) ;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                getContext().startActivity(intent);
                BluetoothManager.getInstance().stop();
            }
        });

        LinearLayout layoutTargetSetting = (LinearLayout) contentView.findViewById(R.id.layoutTargetSetting);
        layoutTargetSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext() , TargetSetting.class) ;
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
                getContext().startActivity(intent);
                BluetoothManager.getInstance().stop();
            }
        }) ;
        popupWindow = new PopupWindow(contentView , ViewGroup.LayoutParams.MATCH_PARENT ,
                                      HeartUtils.dpToPx(context, 80) , false) ;
        popupWindow.setTouchable(true);
        // Returning false passes every touch on to the popup's own content views.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A non-null background together with outside-touchable lets a tap outside the popup
        // dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setClippingEnabled(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
    }

    /**
     * Only this one notification name is subscribed, and it matches the filter at the top of
     * handNotification.
     */
    @Override
    public String[] listNotificationInterests() {
        return new String[]{"RES_PROJECT_PUBLIC"};
    }

    /**
     * A tab button sets tagBottom and stops BluetoothManager, then falls through to
     * showBottomFragment after the switch; sport and sleep also swap the myani background, heart
     * does not. The date, menu and rotate buttons return early so the tab switch is not repeated.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbSportRadioButton:
                tagBottom = "TAG_BOTTOM_SPORT";
                BluetoothManager.getInstance().stop();
                myani.setBackground(getResources().getDrawable(R.drawable.recf));
                break;
            case R.id.rbSleepRadioButton:
                tagBottom = "TAG_BOTTOM_SLEEP";
                BluetoothManager.getInstance().stop();
                myani.setBackground(getResources().getDrawable(R.drawable.recfother));
                break;
            case R.id.rbHeartRadioButton:
                tagBottom = "TAG_BOTTOM_HEART";
                BluetoothManager.getInstance().stop();
                break;
            case R.id.preButton:
                onPreviousClick();
                return;
            case R.id.nextButton:
                onNextClick();
                return;
            case R.id.ivRight:

                // The first tap builds the popup; later taps dismiss it when showing, or show it
                // anchored below the title bar.
                if (popupWindow == null) {
                    showNavMenu();
                } else {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        popupWindow.showAsDropDown(rlTitle);
                    }
                }
                return;
            case R.id.ivLeft:
                playRotateAndBroadcast();
                return;
        }

        // Reached only for the three tab ids and for any id the switch does not list.
        showBottomFragment(tagBottom);
    }

    /**
     * Sends command type 1048637 with a map whose "key" is the date-type tag and whose
     * "data_value" is the period string built by updateDateView.
     */
    public void postDateValue(String key, String dataValue) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("key", key);
        hashMap.put("data_value", dataValue);

        sendNotification(new Notification("CMD_PROJECT_PUBLIC", mediatorName, 1048637, hashMap));
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        // Applies the app font to every view under the root layout before any text is set.
        HeartUtils.applyFontRecursively(llRoot);

        //获取子 fragment
        FragmentManager fm = getChildFragmentManager();

        // The keys read here are the ones onSaveInstanceState wrote. A child that was not saved
        // comes back as null and is created again by showBottomFragment.
        if (savedInstanceState != null) {
            tagBottom = savedInstanceState.getString("key");

            bottomSportFragment = (HomeBottomSportFragment) fm.getFragment(savedInstanceState, "TAG_BOTTOM_SPORT");
            bottomSleepFragment = (HomeBottomSleepFragment) fm.getFragment(savedInstanceState, "TAG_BOTTOM_SLEEP");
            bottomHeartFragment = (HomeBottomHeartFragment) fm.getFragment(savedInstanceState, "TAG_BOTTOM_HEART");
            topSportFragment = (HomeTopNormalFragment) fm.getFragment(savedInstanceState, "TAG_TOP_SPORT");
            topSleepFragment = (HomeTopNormalFragment) fm.getFragment(savedInstanceState, "TAG_TOP_SLEEP");
            topHeartFragment = (HomeTopHeartFragment) fm.getFragment(savedInstanceState, "TAG_TOP_HEART");
            dateType = savedInstanceState.getString("dateType");
        } else {
            dateType = "TAG_DATE_DAY";
        }

        // The order is needed: initDates fills the period fields that updateDateView posts and
        // showBottomFragment copies into the new fragments' arguments. selectSportTab runs last,
        // so the sport tab is what shows even when a different tab was restored.
        initDates();
        postDelayedCommand();
        bindListeners();
        updateDateView(dateType);
        showBottomFragment(tagBottom);
        selectSportTab();

        context = getContext();
    }

    /**
     * Hiding stops BluetoothManager; showing again resets to the sport tab through selectSportTab.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            BluetoothManager.getInstance().stop();
        } else {
            selectSportTab();
        }
    }

    /**
     * Runs only while the fragment is visible, so a hidden fragment skips the open command,
     * animation and broadcast. It also re-checks the next button, since the present may have moved
     * past the selected period while paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isVisible()) {
            playRotateAndBroadcast();
            updateNextButton();
            selectSportTab();
        }

    }

    /**
     * Stores the tab tag and each added child under its add tag, and stores dateType. isAdded is
     * checked because putFragment only accepts a fragment held by this child FragmentManager. The
     * period values are not stored, because initDates resets them on restore.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //保存当前选择的子 tag
        outState.putString("key", tagBottom);

        FragmentManager fm = getChildFragmentManager();

        if (bottomSportFragment != null && bottomSportFragment.isAdded()) {
            fm.putFragment(outState, "TAG_BOTTOM_SPORT", bottomSportFragment);
        }

        if (bottomSleepFragment != null && bottomSleepFragment.isAdded()) {
            fm.putFragment(outState, "TAG_BOTTOM_SLEEP", bottomSleepFragment);
        }

        if (bottomHeartFragment != null && bottomHeartFragment.isAdded()) {
            fm.putFragment(outState, "TAG_BOTTOM_HEART", bottomHeartFragment);
        }

        if (topHeartFragment != null && topHeartFragment.isAdded()) {
            fm.putFragment(outState, "TAG_TOP_HEART", topHeartFragment);
        }

        if (topSleepFragment != null && topSleepFragment.isAdded()) {
            fm.putFragment(outState, "TAG_TOP_SLEEP", topSleepFragment);
        }

        if (topSportFragment != null && topSportFragment.isAdded()) {
            fm.putFragment(outState, "TAG_TOP_SPORT", topSportFragment);
        }

        //保存当前日期类型
        outState.putString("dateType", dateType);
    }

    /**
     * Stopping BluetoothManager here, on tab clicks and when hidden, stops it each time this
     * screen leaves the foreground.
     */
    @Override
    public void onStop() {
        super.onStop();

        BluetoothManager.getInstance().stop();
    }
}
