/*
 * Holds the Context passed to its constructor; nothing in the class reads it afterwards.
 */
package com.jallatra.heart.util;

import android.annotation.SuppressLint;
import android.content.Context;

@SuppressLint("SdCardPath")
public class ContextHolder {

	private Context context;

	public ContextHolder(Context context) {
		this.context = context;

	}

}
