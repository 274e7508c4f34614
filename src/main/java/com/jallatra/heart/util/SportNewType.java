/*
 * Enumerates the selectable sport items, each bundling three drawable resources, a string resource
 * for its name, a numeric sport value and an energy coefficient. The sport value is set per
 * constant and does not follow declaration order: SPORT_TYPE_MOUNT has ordinal 6 but value 5, and
 * SPORT_TYPE_SLAP has ordinal 5 but value 142. Code that maps to or from these numbers therefore
 * has to use getSportValue rather than ordinal(). As declared, the 24 values are distinct,
 * covering 1 to 6 and 128 to 145.
 */
package com.jallatra.heart.util;

import com.jallatra.heart.R;

/**
 * @describe 运动项目
 */
public enum SportNewType {
    // 步行
    SPORT_TYPE_WALKING(R.drawable.finish_run_icon, R.drawable.set_run_icon, R.string.sport_walking, 1, R.drawable.run_icon, 0.061),
    // 仰卧起坐
    SPORT_TYPE_SITUP(R.drawable.finish_sit_up_icon, R.drawable.set_sit_up_icon, R.string.sport_situp, 2, R.drawable.sit_up_icon, 0.17),
    // 俯卧撑
    SPORT_TYPE_PUSHUP(R.drawable.finish_push_up_icon, R.drawable.set_push_up_icon, R.string.sport_pushup, 3, R.drawable.push_up_icon, 0.25),
    // 跳绳
    SPORT_TYPE_JUMP(R.drawable.finish_skipping_icon, R.drawable.set_skipping_icon, R.string.sport_jump, 4, R.drawable.skipping_icon, 0.08),
    // 引体向上
    SPORT_TYPE_PULLUP(R.drawable.finish_pull_up_icon, R.drawable.set_pull_up_icon, R.string.sport_pullup, 6, R.drawable.pull_up_icon, 0.44),
    // 拍打
    SPORT_TYPE_SLAP(R.drawable.finish_flat_brace_icon, R.drawable.set_flat_brace_icon, R.string.sport_slap, 142, R.drawable.flat_brace_icon, 5.38),
    // 登山
    SPORT_TYPE_MOUNT(R.drawable.finish_climb_icon, R.drawable.set_climb_icon, R.string.sport_mountaineering, 5, R.drawable.climb_icon, 0.7333333333333333),
    // 羽毛球
    SPORT_TYPE_BADMINTON(R.drawable.finish_badminton_icon, R.drawable.set_badminton_icon, R.string.sport_badminton, 128, R.drawable.badminton_icon, 5.166666666666667),
    // 篮球
    SPORT_TYPE_BASKETBALL(R.drawable.finish_basketball_icon, R.drawable.set_basketball_icon, R.string.sport_basketball, 129, R.drawable.basketball_icon, 6.783333333333333),
    // 足球
    SPORT_TYPE_FOOTBALL(R.drawable.finish_football_icon, R.drawable.set_football_icon, R.string.sport_football, 130, R.drawable.football_icon, 9.766666666666667),
    // 排球
    SPORT_TYPE_VOLLEYBALL(R.drawable.finish_vollegball_icon, R.drawable.set_vollegball_icon, R.string.sport_volleyball, 132, R.drawable.vollegball_icon, 4.6),
    // 乒乓球
    SPORT_TYPE_PINGPONG(R.drawable.finish_table_tennis_icon, R.drawable.set_table_tennis_icon, R.string.sport_pingpong, 133, R.drawable.table_tennis_icon, 4.6),
    // 保龄球
    SPORT_TYPE_BOWLING(R.drawable.finish_bowling_icon, R.drawable.set_bowling_icon, R.string.sport_bowling, 134, R.drawable.bowling_icon, 3.55),
    // 网球
    SPORT_TYPE_TENNIS(R.drawable.finish_tennis_icon, R.drawable.set_tennis_icon, R.string.sport_tennis, 135, R.drawable.tennis_icon, 6.783333333333333),
    // 骑行
    SPORT_TYPE_CYCLING(R.drawable.finish_riding_icon, R.drawable.set_riding_icon, R.string.sport_cycling, 136, R.drawable.riding_icon, 6.783333333333333),
    // 滑冰
    SPORT_TYPE_SKATE(R.drawable.finish_stating_icon, R.drawable.set_stating_icon, R.string.sport_skate, 138, R.drawable.stating_icon, 7.933333333333334),
    // 滑雪
    SPORT_TYPE_SKEE(R.drawable.finish_skiing_icon, R.drawable.set_skiing_icon, R.string.sport_skee, 137, R.drawable.skiing_icon, 10.916666666666666),
    // 攀岩
    SPORT_TYPE_CLIMBING(R.drawable.finish_rock_climbing_icon, R.drawable.set_rock_climbing_icon, R.string.sport_climbing, 139, R.drawable.rock_climbing_icon, 12.533333333333333),
    // 健身房
    SPORT_TYPE_GYMNASIUM(R.drawable.finish_body_building_icon, R.drawable.set_body_building_icon, R.string.sport_gymnasium, 140, R.drawable.body_building_icon, 6.9),
    // 舞蹈
    SPORT_TYPE_DANCE(R.drawable.finish_dance_icon, R.drawable.set_dance_icon, R.string.sport_dance, 141, R.drawable.dance_icon, 6.783333333333333),
    // 体操
    SPORT_TYPE_BODY(R.drawable.finish_bady_exercise_icon, R.drawable.set_bady_exercise_icon, R.string.sport_bodymechanics, 143, R.drawable.bady_exercise_icon, 5.4),
    // 瑜伽
    SPORT_TYPE_YOGA(R.drawable.finish_yoga_icon, R.drawable.set_yoga_icon, R.string.sport_yoga, 144, R.drawable.yoga_icon, 4.6),
    // 毽球
    SPORT_TYPE_SHUTTLECOCK(R.drawable.finish_shuttlecock_icon, R.drawable.set_shuttlecock_icon, R.string.sport_shuttlecock, 145, R.drawable.shuttlecock_icon, 5.75),
    // 游泳
    SPORT_TYPE_SWIMMING(R.drawable.finish_swimming_icon, R.drawable.set_swimming_icon, R.string.sport_swimming, 131, R.drawable.swimming_icon, 5.333333333333333),;

    /**
     * These field defaults never survive, because every constant passes all six arguments and the
     * constructor overwrites each field.
     */
    private int goalRes = -1;// 健身目标图片资源
    private int TargeRes = -1;// 健身目标小图标资源
    /**
     * String resource id of the displayed sport name.
     */
    private int sportName = 0;
    /**
     * Numeric code for the sport, distinct among constants as declared but changeable at runtime
     * through setSportValue.
     */
    private int sportValue = 0;
    private int sportRes = -1;
    /**
     * Per-sport coefficient stored exactly as given; this enum does no calculation with it.
     */
    private double energy = 0d;// 能量消耗系数

    /**
     * Enum constructors are implicitly private; this runs once per constant when the enum class is
     * initialized.
     */
    private SportNewType(int goalRes, int targeRes, int sportName, int sportValue, int sportRes, double energy) {
        this.goalRes = goalRes;
        TargeRes = targeRes;
        this.sportName = sportName;
        this.sportValue = sportValue;
        this.sportRes = sportRes;
        this.energy = energy;
    }

    /**
     * Returns the current coefficient, which setEnergy may have replaced.
     */
    public double getEnergy() {
        return energy;
    }

    public int getGoalRes() {
        return goalRes;
    }

    public int getSportName() {
        return sportName;
    }

    public int getSportRes() {
        return sportRes;
    }

    public int getSportValue() {
        return sportValue;
    }

    public int getTargeRes() {
        return TargeRes;
    }

    /**
     * Enum constants are single shared instances, so this changes the coefficient for every user
     * of the constant for the rest of the process, and nothing resets it to the declared value.
     */
    public void setEnergy(double energy) {
        this.energy = energy;
    }

    /**
     * Has the same process-wide effect as setEnergy; only energy, sportRes and sportValue have
     * setters, while goalRes, TargeRes and sportName stay fixed.
     */
    public void setSportRes(int sportRes) {
        this.sportRes = sportRes;
    }

    /**
     * Nothing checks uniqueness here, so a new value can make two constants share the same code.
     */
    public void setSportValue(int sportValue) {
        this.sportValue = sportValue;
    }

}
