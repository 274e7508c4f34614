/*
 * Lists the kinds of sport measures: time, steps, distance, calories and sleep time.
 */
package com.jallatra.heart.util;

/**
 * @describe 运动
 */
public enum SportType {
    SPORT_TIME, SPORT_STEPS, SPORT_DISTANCE, SPORT_CALORIE, SPORT_SLEEP_TIME;

}
