/*
 * Stand-in for the band SDK's model.HeartRateDetial [sic] (vendor jar com.iwown.android_iwown_ble, not
 * obtainable): reply type 81, the heart-rate zones of one workout. Zone k (1-5) covers
 * [50+10(k-1)%, 60+10(k-1)%) of the wearer's maximum heart rate (zone 5: 90% and above);
 * RkTime minutes, RkEnergy kcal, RkHr mean bpm in the zone. energy = kcal of the whole workout.
 */
package com.iwown.android_iwown_ble.model;

public class HeartRateDetial implements Result {
    private static final long serialVersionUID = 1L;

    private int sport_type;
    private int start_time;
    private int end_time;
    private int energy;
    private int r1Time, r2Time, r3Time, r4Time, r5Time;
    private int r1Energy, r2Energy, r3Energy, r4Energy, r5Energy;
    private int r1Hr, r2Hr, r3Hr, r4Hr, r5Hr;

    /** zoneMinutes, zoneKcal and zoneBpm hold 5 values each, zone 1 first. */
    public HeartRateDetial(int sport_type, int start_time, int end_time, int energy,
                           int[] zoneMinutes, int[] zoneKcal, int[] zoneBpm) {
        this.sport_type = sport_type;
        this.start_time = start_time;
        this.end_time = end_time;
        this.energy = energy;
        r1Time = zoneMinutes[0];
        r2Time = zoneMinutes[1];
        r3Time = zoneMinutes[2];
        r4Time = zoneMinutes[3];
        r5Time = zoneMinutes[4];
        r1Energy = zoneKcal[0];
        r2Energy = zoneKcal[1];
        r3Energy = zoneKcal[2];
        r4Energy = zoneKcal[3];
        r5Energy = zoneKcal[4];
        r1Hr = zoneBpm[0];
        r2Hr = zoneBpm[1];
        r3Hr = zoneBpm[2];
        r4Hr = zoneBpm[3];
        r5Hr = zoneBpm[4];
    }

    public int getSport_type() {
        return sport_type;
    }

    public int getStart_time() {
        return start_time;
    }

    public int getEnd_time() {
        return end_time;
    }

    public int getEnergy() {
        return energy;
    }

    public int getR1Time() {
        return r1Time;
    }

    public int getR2Time() {
        return r2Time;
    }

    public int getR3Time() {
        return r3Time;
    }

    public int getR4Time() {
        return r4Time;
    }

    public int getR5Time() {
        return r5Time;
    }

    public int getR1Energy() {
        return r1Energy;
    }

    public int getR2Energy() {
        return r2Energy;
    }

    public int getR3Energy() {
        return r3Energy;
    }

    public int getR4Energy() {
        return r4Energy;
    }

    public int getR5Energy() {
        return r5Energy;
    }

    public int getR1Hr() {
        return r1Hr;
    }

    public int getR2Hr() {
        return r2Hr;
    }

    public int getR3Hr() {
        return r3Hr;
    }

    public int getR4Hr() {
        return r4Hr;
    }

    public int getR5Hr() {
        return r5Hr;
    }

    @Override
    public String toJson() {
        return Json.of(this);
    }
}
