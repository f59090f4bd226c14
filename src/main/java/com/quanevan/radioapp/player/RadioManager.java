package com.quanevan.radioapp.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class RadioManager {

	private static RadioManager instance;

	private Context appContext;
	private RadioService service;
	private ServiceConnection connection;

	public static synchronized RadioManager getInstance() {
		if (instance == null)
			instance = new RadioManager();
		return instance;
	}

	/**
	 * Starts and binds the radio service; the callback gets it once connected
	 * @param context screen that binds
	 * @param callback told of the connected service
	 */
	public void bind(Context context, final IServiceConnected callback) {
		appContext = context.getApplicationContext();
		Intent intent = new Intent(appContext, RadioService.class);
		appContext.startService(intent);
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = ((RadioService.LocalBinder) binder).getService();
				callback.serviceConnected(service);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public RadioService getService() {
		return service;
	}

	public void play(String streamUrl) {
		service.play(streamUrl);
	}

	public void pause() {
		service.stop();
	}

	public void unbind(Context context) {
		context.unbindService(connection);
	}

	/**
	 * Stops the service when no station plays, so that a playing station goes on after the screen closes
	 */
	public void stopServiceWhenIdle() {
		if (service != null && !service.isPlaying1 && !service.isPlaying2) {
			appContext.stopService(new Intent(appContext, RadioService.class));
			service = null;
		}
	}
}
