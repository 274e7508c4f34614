package com.jallatra.heart.util;

/**
 * @describe 心率
 */
public enum HeartType {
    //有氧心率、无氧心率、燃脂心率、运动心率、警告心率

    HEART_HAVE_OXYGEN, HEART_NO_OXYGEN, HEART_FAT_BURNING, HEART_EXERCISE, HEART_WARNING

}
