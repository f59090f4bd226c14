/*
 * Shows a two-station radio screen with play buttons, phone, web and mail links. On creation it
 * checks connectivity. When online, a background task asks a status API for each station's host
 * and port and builds their stream URLs. When offline, an alert closes the screen. Playback goes
 * through the RadioManager singleton and a bound RadioService, whose isPlaying1 and isPlaying2
 * flags drive the button icons and keep at most one station playing. The stream getters fall back
 * to string resources when no URL was fetched, and onDestroy unbinds from the service and asks the
 * manager to stop it when idle.
 */
package com.quanevan.radioapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanevan.radioapp.Connection.ConnectionDetector;
import com.quanevan.radioapp.Connection.NetworkManager;
import com.quanevan.radioapp.Connection.ResponseObject;
import com.quanevan.radioapp.player.IServiceConnected;
import com.quanevan.radioapp.player.RadioManager;
import com.quanevan.radioapp.player.RadioService;

import org.json.JSONException;
import org.json.JSONObject;

public class BBSActivityAAC extends Activity implements OnClickListener {
	
	private TextView phone1, phone2;
	private ImageView imgPhone1, imgPhone2;
	private TextView instruction1, instruction2;
	private Button bbslogo, schdule, mail, facebook, twitter, linkedin;
	private ImageView m_play_button, m_play_button2;

	private RadioManager radioManager;
	private Context m_context;
	
	private ProgressDialog pDialog;
	
    /**
     * Both stay null until GetStationStatus fills them. A null or empty value makes the matching
     * getter return the resource URL instead.
     */
    private String stream1 = null;
    private String stream2 = null;
    
    /**
     * Each query returns JSON nested as response, then data, then status, where status carries the
     * ipaddress and port fields read in doInBackground.
     */
    private static final String url1= "http://203.0.113.10:2199/api.php?xm=server.getstatus&f=json&a[username]=STATION1_USERNAME&a[password]=YOUR_PASSWORD";
    private static final String url2= "http://203.0.113.10:2199/api.php?xm=server.getstatus&f=json&a[username]=STATION2_USERNAME&a[password]=YOUR_PASSWORD";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.bbs_activity);
		
	    ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
	    
	    Boolean isInternetPresent = cd.isConnectingToInternet();
	    
	    if (isInternetPresent){
	    	// execute() runs onPreExecute at once on this thread, so the progress dialog appears
	    	// before the views below are wired.
	    	new GetStationStatus().execute();
	    }else{
	    	// Internet Connection is not present
			showAlertDialog(BBSActivityAAC.this, "No Internet Connection",
			"Please check your Internet connection and try again.", false);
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
		
		m_context = BBSActivityAAC.this;
		
		radioManager = RadioManager.getInstance();
		
		// Once bound, the icons are set from the service's flags, so they match whatever it is
		// already playing. A null service leaves the play icons set above.
		radioManager.bind(BBSActivityAAC.this, new IServiceConnected() {
			@Override
			public void serviceConnected(RadioService service) {
				if(service != null) {
					if (service.isPlaying1)
						m_play_button.setImageResource(R.drawable.pause_i);
					else
						m_play_button.setImageResource(R.drawable.play_i);
					
					if (service.isPlaying2)
						m_play_button2.setImageResource(R.drawable.pause_i);
					else
						m_play_button2.setImageResource(R.drawable.play_i);
				}
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
		// The dialog's OK handler finishes the hosting activity, not just the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
 
		// Setting Dialog Title
		alertDialog.setTitle(title);
 
		// Setting Dialog Message
		alertDialog.setMessage(message);
 
		// Setting OK Button
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	finish();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }
	
	public void callActivity(String phoneNum) {
		// Dialing is delegated to Utils.makeCall with this activity as context.
		Utils.makeCall(this, phoneNum);
	}
	
	public void webActivity(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		// This relies on m_context, which onCreate sets. Clicks cannot arrive before onCreate
		// finishes, so it is set by then.
		m_context.startActivity(intent);
	}
	
	private String getFirstStationUrl() {
		if (TextUtils.isEmpty(stream1)) {
			return getString(R.string.station1);
		} else {
			return stream1;
		}
	}
	
	private String getSecondStationUrl() {
		if (TextUtils.isEmpty(stream2)) {
			return getString(R.string.station2);
		} else {
			return stream2;
		}
	}
	
	@Override
	public void onClick(View view) {
		// The service is null until the bind callback has fired.
		RadioService service = RadioManager.getInstance().getService();
		
		// The play buttons do nothing until the service is bound. The link and phone views work
		// without it.
		if(service == null && (view.getId() == R.id.imgPlay1 || view.getId() == R.id.imgPlay2)) return;
		
		switch (view.getId()) {
			case R.id.imgPhone1:
				callActivity("5550100001");
				break;
				
			case R.id.imgPhone2:
				callActivity("5550100002");
				break;
				
			// Starting one station stops the other one first
			case R.id.imgPlay1:
				// Trace from both flags false: tapping play 1 skips this block, sees isPlaying1
				// false, shows pause, starts station 1, then flips isPlaying1 to true. Tapping
				// play 2 next pauses station 1 here and clears its flag first.
				if (service.isPlaying2) {
					m_play_button2.setImageResource(R.drawable.play_i);
					stop(getSecondStationUrl());
					service.isPlaying2 = !service.isPlaying2;
				}

				if (service.isPlaying1) {
					m_play_button.setImageResource(R.drawable.play_i);
					stop(getFirstStationUrl());
				} else {
					m_play_button.setImageResource(R.drawable.pause_i);
					start(getFirstStationUrl());
				}

				// The flip comes after the branch, so the flag records the new state. It lives on
				// the service and so survives this activity being recreated.
				service.isPlaying1 = !service.isPlaying1;
				
				break;
				
			case R.id.imgPlay2:
				// This mirrors the play 1 case with the stations swapped.
				if (service.isPlaying1) {
					m_play_button.setImageResource(R.drawable.play_i);
					stop(getFirstStationUrl());
					service.isPlaying1 = !service.isPlaying1;
				}

				if (service.isPlaying2) {
					m_play_button2.setImageResource(R.drawable.play_i);
					stop(getSecondStationUrl());
				} else {
					m_play_button2.setImageResource(R.drawable.pause_i);
					start(getSecondStationUrl());
				}

				service.isPlaying2 = !service.isPlaying2;
				
				break;
				
			case R.id.btnSchdule:
				webActivity("https://radio.example/station1and2schedule");
				break;
				
			case R.id.btnBBSLogo:
				webActivity("https://radio.example");
				break;
				
			case R.id.btnFacebook:
				webActivity("https://www.facebook.com/ExampleRadio");
				break;
				
			case R.id.btnLinkedin:
				webActivity("http://www.linkedin.com/company/0000000");
				break;
				
			case R.id.btnTwitter:
				webActivity("https://twitter.com/exampleradio");
				break;
				
			case R.id.btnMail:
				// EXTRA_EMAIL takes an array of addresses. The chooser lets the user pick which
				// app sends the mail.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "mobile@radio.example" });
				m_context.startActivity(Intent.createChooser(intent, "Send mail..."));
				break;
				
			case R.id.txtPhoneNumber1:
				callActivity("5550100001");
				break;
				
			case R.id.txtPhoneNumber2:
				callActivity("5550100002");
				break;
				
			// The information texts dial the same numbers as the phone icons and phone texts of
			// their station.
			case R.id.txtInformation1:
				callActivity("5550100001");
				break;
				
			case R.id.txtInformation2:
				callActivity("5550100002");
				break;

			default:
				break;
		} 
	}
	
	private void start(String streamUrl) {
		// The chosen station URL is handed straight to the manager.
		radioManager.play(streamUrl);
	}
	
	private void stop(String streamUrl) {
		// Pausing the manager stops whichever stream is playing. onClick keeps at most one
		// playing, so this call serves either station.
		radioManager.pause();
	}
	
	/**
	 * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
	 * worker, so the dialog shows for the whole network phase.
	 */
	private class GetStationStatus extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Showing progress dialog
			pDialog = new ProgressDialog(BBSActivityAAC.this);
			pDialog.setMessage("Please wait...");
			// The dialog is not cancelable, so the user waits until both lookups finish.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// Network helper instance
			NetworkManager networkManager = NetworkManager.getInstance();

			// Making a request to url and getting response
			ResponseObject response1 = networkManager.getResponse(url1, null , "GET");
			// Both requests finish before either response is parsed.
			ResponseObject response2 = networkManager.getResponse(url2, null, "GET");

			String jsonStr1 = response1.getResponseString(); 
			String jsonStr2 = response2.getResponseString(); 

			if (jsonStr1 != null) {
				try {
					/*********** Process Station 1 *************/
					JSONObject jsonObj = new JSONObject(jsonStr1);
					String stringResponse = jsonObj.getString("response");
					
					JSONObject jsonObj_response = new JSONObject(stringResponse);
					String stringData = jsonObj_response.getString("data");
					
					JSONObject jsonObj_data = new JSONObject(stringData);
					String stringStatus = jsonObj_data.getString("status");
					
					JSONObject jsonObj_status = new JSONObject(stringStatus);
					String stream1Host = jsonObj_status.getString("ipaddress");
					String stream1Port = jsonObj_status.getString("port");
					
					if (!TextUtils.isEmpty(stream1Host) && !TextUtils.isEmpty(stream1Port)) {
						stream1 = "http://" + stream1Host + ":" + stream1Port;  
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Utils.logging(BBSActivityAAC.class.getSimpleName(), "Couldn't get any data from the url");
			}

			/*********** Process Station 2 *************/

			if (jsonStr2 != null) {
				// Station 2 is parsed the same way as station 1. A null response here is skipped
				// without a log line.
				try {
					JSONObject jsonObj = new JSONObject(jsonStr2);
					String stringResponse = jsonObj.getString("response");
					
					JSONObject jsonObj_response = new JSONObject(stringResponse);
					String stringData = jsonObj_response.getString("data");
					
					JSONObject jsonObj_data = new JSONObject(stringData);
					String stringStatus = jsonObj_data.getString("status");
					
					JSONObject jsonObj_status = new JSONObject(stringStatus);
					String stream2Host = jsonObj_status.getString("ipaddress");
					String stream2Port = jsonObj_status.getString("port");
					
					if (!TextUtils.isEmpty(stream2Host) && !TextUtils.isEmpty(stream2Port)) {
						stream2 = "http://" + stream2Host + ":" + stream2Port;  
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A URL that was never set is logged as "null".
			Utils.logging(BBSActivityAAC.class.getSimpleName(), "URL: " + stream1 + "|" + stream2);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismiss the progress dialog
			if (pDialog.isShowing())
				pDialog.dismiss();
			
		}
	}
	
	@Override
	protected void onDestroy() {
		Utils.logging(BBSActivityAAC.class.getSimpleName(), "Destroy");
		// Unbinding happens before stopServiceWhenIdle so that this activity no longer holds the
		// service.
		radioManager.unbind(this);
		radioManager.stopServiceWhenIdle();
		// The null check covers the offline path, where the task never ran and pDialog was never
		// created. Dismissing here keeps a running task's dialog from outliving the activity's
		// window.
		if (pDialog != null && pDialog.isShowing())
			pDialog.dismiss();
		super.onDestroy();
	}
}
