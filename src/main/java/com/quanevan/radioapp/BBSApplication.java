package com.quanevan.radioapp;

import android.app.Application;
import android.util.Log;

public class BBSApplication extends Application {
	
	private boolean isPlaying1 = false , isPlaying2 = false;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("TAG", "example station app created");

	}

	/**
	 * @return the isPlaying1
	 */
	public boolean isPlaying1() {
		return isPlaying1;
	}

	/**
	 * @param isPlaying1 the isPlaying1 to set
	 */
	public void setPlaying1(boolean isPlaying1) {
		this.isPlaying1 = isPlaying1;
	}

	/**
	 * @return the isPlaying2
	 */
	public boolean isPlaying2() {
		return isPlaying2;
	}

	/**
	 * @param isPlaying2 the isPlaying2 to set
	 */
	public void setPlaying2(boolean isPlaying2) {
		this.isPlaying2 = isPlaying2;
	}
	
	
}
