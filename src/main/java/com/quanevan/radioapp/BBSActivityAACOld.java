package com.quanevan.radioapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevan.radioapp.Connection.ConnectionDetector;
import com.quanevan.radioapp.Connection.NetworkManager;
import com.quanevan.radioapp.Connection.ResponseObject;
import com.spoledge.aacdecoder.IcyURLStreamHandler;
import com.spoledge.aacdecoder.MultiPlayer;
import com.spoledge.aacdecoder.PlayerCallback;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBSActivityAACOld extends Activity implements View.OnClickListener,
		PlayerCallback {

	private static final String TAG = "ExampleStation";
	private static final int NOTIFICATION_ID = 454;

	/**
	 * Set true by playerStarted and false by playerStopped, both inside runnables posted to
	 * uiHandler; playerException reads it to decide whether to run playerStopped.
	 */
	private boolean playerStarted;

	private Handler uiHandler;

	private MultiPlayer multiPlayer;

	private Context m_context;

	private NotificationManager mNotificationManager = null;


	private static String url1 = "http://203.0.113.10:2199/api.php?xm=server.getstatus&f=json&a[username]=STATION1_USERNAME_PLACEHOLDER&a[password]=PASSWORD_PLACEHOLDER";
	private static String url2 = "http://203.0.113.10:2199/api.php?xm=server.getstatus&f=json&a[username]=STATION2_USERNAME_PLACEHOLDER&a[password]=PASSWORD_PLACEHOLDER";

	private ProgressDialog pDialog;

	private TextView phone1, phone2, instruction1, instruction2;
	ImageView imgPhone1, imgPhone2, m_play_button, m_play_button2;

	Button bbslogo, schdule, mail, facebook, twitter, linkedin;
	JSONArray contacts = null;

	/**
	 * Filled in by GetStationStatus on its background thread; when null or empty, onClick plays
	 * the R.string.station1 or R.string.station2 resource instead.
	 */
	String stream1 = null;
	String stream2 = null;

	/**
	 * Button toggle states. At most one is true after any onClick, because tapping either play
	 * button first turns the other station off and flips its flag.
	 */
	boolean isPlaying1 = false, isPlaying2 = false;

	/**
	 * Decoder callbacks are relayed through uiHandler, so playerStarted is only written on the
	 * main thread.
	 */
	public void playerStarted() {
		uiHandler.post(new Runnable() {

			public void run() {
				playerStarted = true;

			}
		});
	}

	public void playerMetadata(String key, String value) {
		if ("StreamTitle".equals(key) || "icy-name".equals(key)
				|| "icy-description".equals(key) || "StreamUrl".equals(key)
				|| "icy-url".equals(key) || "icy-genre".equals(key)) {
			uiHandler.post(new Runnable() {

				public void run() {

				}
			});
		}
	}

	@Override
	public void playerAudioTrackCreated(AudioTrack atrack) {

	}

	public void playerPCMFeedBuffer(boolean isPlaying, int bufSizeMs,
			int bufCapacityMs) {
		uiHandler.post(new Runnable() {

			public void run() {

			}
		});

	}

	public void playerStopped(int perf) {
		uiHandler.post(new Runnable() {

			public void run() {
				playerStarted = false;
			}
		});
	}

	/**
	 * Treats a decoder error like a stop: if playback had begun, playerStopped clears the flag.
	 * isPlaying1, isPlaying2 and the button images are left unchanged.
	 */
	public void playerException(final Throwable t) {
		uiHandler.post(new Runnable() {

			public void run() {
				if (playerStarted) {
					playerStopped(0);
				}
			}

		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bbs_activity);
		// The status lookup runs only when a connection is reported; without one, the alert's OK
		// button finishes the activity.
		Boolean isInternetPresent = false;
		ConnectionDetector cd = new ConnectionDetector(
				getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent) {
			new GetStationStatus().execute();
		} else {
			// Internet Connection is not present
			showAlertDialog(BBSActivityAACOld.this, "No Internet Connection",
					"Please check your Internet connection and try again.",
					false);

		}
		// Created here, before any start call can happen, because every PlayerCallback method
		// posts to it.
		uiHandler = new Handler();

		// URL.setURLStreamHandlerFactory may be set only once per JVM and throws an Error on a
		// second call, for example when this activity is created again; the catch absorbs that.
		// The factory maps icy URLs to IcyURLStreamHandler and returns null for other protocols,
		// so the default handlers stay in use.
		try {
			URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
				public URLStreamHandler createURLStreamHandler(String protocol) {
					if ("icy".equals(protocol)) {
						return new IcyURLStreamHandler();
					}
					return null;
				}
			});
		} catch (Throwable t) { // just in case, it was already set
		}

		m_play_button = findViewById(R.id.imgPlay1);
		m_play_button.setOnClickListener(this);
		m_play_button.setImageResource(R.drawable.play_i);

		m_play_button2 = findViewById(R.id.imgPlay2);
		m_play_button2.setOnClickListener(this);
		m_play_button2.setImageResource(R.drawable.play_i);

		phone1 = findViewById(R.id.txtPhoneNumber1);
		phone1.setOnClickListener(this);
		phone2 = findViewById(R.id.txtPhoneNumber2);
		phone2.setOnClickListener(this);

		instruction1 = findViewById(R.id.txtInformation1);
		instruction1.setOnClickListener(this);
		instruction2 = findViewById(R.id.txtInformation2);
		instruction2.setOnClickListener(this);

		bbslogo = findViewById(R.id.btnBBSLogo);
		bbslogo.setOnClickListener(this);
		schdule = findViewById(R.id.btnSchdule);
		schdule.setOnClickListener(this);
		mail = findViewById(R.id.btnMail);
		mail.setOnClickListener(this);
		facebook = findViewById(R.id.btnFacebook);
		facebook.setOnClickListener(this);
		twitter = findViewById(R.id.btnTwitter);
		twitter.setOnClickListener(this);
		linkedin = findViewById(R.id.btnLinkedin);
		linkedin.setOnClickListener(this);

		imgPhone1 = findViewById(R.id.imgPhone1);
		imgPhone1.setOnClickListener(this);
		imgPhone2 = findViewById(R.id.imgPhone2);
		imgPhone2.setOnClickListener(this);

		// Used by webActivity and the mail case to start other activities.
		m_context = this;
		mNotificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
		}
	};

	/**
	 * Each time the activity pauses it requests transient music audio focus with focusListener;
	 * onDestroy abandons that focus.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		super.onPause();
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the progress dialog if the status lookup is still showing it. stop() then
		// cancels the notification and releases any player before audio focus is abandoned.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		stop();
		((AudioManager) getSystemService(AUDIO_SERVICE)).abandonAudioFocus(focusListener);
		super.onDestroy();
	}

	/**
	 * Whatever status is passed, pressing OK finishes the activity.
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setTitle(title);
		alertDialog.setMessage(message);

		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		alertDialog.show();
	}
	
	
	/**
	 * FLAG_NO_CLEAR keeps the notification from being swept away by a clear-all. stop() takes it
	 * down by cancelling the same Utils.NOTIFICATION_ID.
	 */
	public void createNotification() {
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		
		Notification notification = Utils.getNotificationBuilder(BBSActivityAACOld.this);
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notificationManager.notify(Utils.NOTIFICATION_ID, notification);
	}

	/**
	 * Delegates to Utils.makeCall, which checks the SIM state and the CALL_PHONE permission before
	 * dialling.
	 */
	public void callActivity(String phoneNumber) {
		Utils.makeCall(this,phoneNumber);
	}

	public void webActivity(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		m_context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgPhone1:
			callActivity("5555550101");
			break;
		case R.id.txtPhoneNumber1:
			callActivity("5555550101");
			break;
		case R.id.txtInformation1:
			callActivity("5555550101");
			break;
		case R.id.imgPhone2:
			callActivity("5555550102");
			break;
		case R.id.txtPhoneNumber2:
			callActivity("5555550102");
			break;
		case R.id.txtInformation2:
			callActivity("5555550102");
			break;
		case R.id.btnBBSLogo:
			webActivity("https://station.example");
			break;

		case R.id.btnMail:
			Intent intent = new Intent(Intent.ACTION_SEND);
			String[] recipients = { "mobile@station.example" };
			intent.setType("plain/text");
			intent.putExtra(Intent.EXTRA_EMAIL, recipients);
			m_context.startActivity(Intent.createChooser(intent, "Send mail..."));
			break;

		case R.id.btnSchdule:
			webActivity("https://station.example/station1and2schedule");
			break;
		case R.id.btnFacebook:
			webActivity("https://www.facebook.com/ExampleStation");
			break;
		case R.id.btnTwitter:
			webActivity("https://twitter.com/examplestation");
			break;
		case R.id.btnLinkedin:
			webActivity("http://www.linkedin.com/company/0000000");
			break;

		// Trace from both stopped: one tap shows the pause image, starts stream1 or the station1
		// string, and flips isPlaying1 to true. A second tap shows play, stops, and flips it back
		// to false. If station 2 was playing, it is stopped and its flag flipped first.
		case R.id.imgPlay1:
			if (isPlaying2) {
				isPlaying2 = !isPlaying2;
				m_play_button2.setImageResource(R.drawable.play_i);
				stop();
			}
			if (isPlaying1) {
				m_play_button.setImageResource(R.drawable.play_i);
				stop();
			} else if (!isPlaying1) {
				m_play_button.setImageResource(R.drawable.pause_i);
				String radioUrl1 = TextUtils.isEmpty(stream1) ? getString(R.string.station1) : stream1;
				start(radioUrl1);
			}
			isPlaying1 = !isPlaying1;
			break;

		// Mirror of imgPlay1. Here isPlaying1 is flipped inside the if block rather than after it,
		// with the same effect.
		case R.id.imgPlay2:
			if (isPlaying1) {
				m_play_button.setImageResource(R.drawable.play_i);
				stop();
				isPlaying1 = !isPlaying1;
			}
			if (isPlaying2) {
				m_play_button2.setImageResource(R.drawable.play_i);
				stop();
			} else if (!isPlaying2) {
				m_play_button2.setImageResource(R.drawable.pause_i);
				String radioUrl2 = TextUtils.isEmpty(stream2) ? getString(R.string.station2) : stream2;
				start(radioUrl2);
			}
			isPlaying2 = !isPlaying2;
			break;
		default:
			break;
		}

		Log.e("BBSActivityAACOld", "Playing status: "+isPlaying1+"|"+isPlaying2);

	}

	/**
	 * Runs once per onCreate when a connection is reported. The progress dialog cannot be
	 * cancelled, so the screen stays covered until both station lookups finish.
	 */
	private class GetStationStatus extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(BBSActivityAACOld.this);
			pDialog.setMessage("Please wait...");
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ResponseObject res1, res2;
			res1 = NetworkManager.getInstance().getResponse(url1, null, "GET");
			res2 = NetworkManager.getInstance().getResponse(url2, null, "GET");
			String jsonStr1 = res1.getResponseString();
			String jsonStr2 = res2.getResponseString();

			if (jsonStr1 != null) {
				try {
					JSONObject jsonObj1 = new JSONObject(jsonStr1);
					String response1 = jsonObj1.getString("response");
					String data1 = new JSONObject(response1).getString("data");
					String status1 = new JSONObject(data1).getString("status");
					JSONObject statusObject1 = new JSONObject(status1);
					String ipAddress1 = statusObject1.getString("ipaddress");
					String port1 = statusObject1.getString("port");
					if (!TextUtils.isEmpty(ipAddress1) && !TextUtils.isEmpty(port1)) {
						stream1 = "http://" + ipAddress1 + ":" + port1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Log.e("BBSActivityAACOld", "Couldn't get any data from the url");
			}

			// Same nested parsing for the second station, writing stream2; a failure here does not
			// affect stream1.
			if (jsonStr2 != null) {
				try {
					JSONObject jsonObj2 = new JSONObject(jsonStr2);
					String response2 = jsonObj2.getString("response");
					String data2 = new JSONObject(response2).getString("data");
					String status2 = new JSONObject(data2).getString("status");
					JSONObject statusObject2 = new JSONObject(status2);

					String ipAddress2 = statusObject2.getString("ipaddress");
					String port2 = statusObject2.getString("port");
					if (!TextUtils.isEmpty(ipAddress2) && !TextUtils.isEmpty(port2)) {
						stream2 = "http://" + ipAddress2 + ":" + port2;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			Log.e("BBSActivityAACOld", "URL"+ stream1 + "|"+stream2);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog.isShowing()) {
				pDialog.dismiss();
			}
		}
	}

	/**
	 * Stops and drops any existing player, so only one stream plays at a time, then posts the
	 * notification. playAsync returns at once, and progress comes back through this activity's
	 * PlayerCallback methods.
	 */
	private void start(String url) {
		if (multiPlayer != null) {
			multiPlayer.stop();
			multiPlayer = null;
		}
		createNotification();

		multiPlayer = new MultiPlayer(this, 1500, 700);
		multiPlayer.playAsync(url);
	}

	/**
	 * Cancels the notification first, so it is removed even when no player exists. The null check
	 * means a repeat call only cancels the notification again.
	 */
	private void stop() {
		mNotificationManager.cancel(Utils.NOTIFICATION_ID);
		if (multiPlayer != null) {
			multiPlayer.stop();
			multiPlayer = null;
			Log.e("BBSActivityAACOld", "Player stopped");
		}
	}
}
