/*
 * Shows the imprint screen, locked to portrait, with transparent-background buttons that open a
 * mail chooser addressed to a fixed recipient or a browser on a fixed page, plus a checkbox for
 * push notifications. The checkbox starts from the PushState flag in PrefsFile with the same true
 * default the main screen reads and writes each change back. Checking it calls startPoll, which
 * schedules the same one-second alarm to PushReceiver that the main screen schedules; unchecking
 * only stores false.
 */
package de.tallano.BlitzerBaLkr;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import java.util.Calendar;

public class ImpressumActivity extends Activity {
	Button fabianMail;
	Button sebastianMail;
	Button sebastianWeb;
	Button huemmerMail;
	Button huemmerWeb;
	ImageButton sponsorButton;
	CheckBox pushSwitch;
	
	
	
	//Einstellungen für Push-Benachrichtigungen.
    public static final String PREFS_NAME = "PrefsFile";
    public static final String STATE_NAME = "PushState";
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impressum);
        
        // Requested at runtime, so the screen is shown in portrait whatever the device
        // orientation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        
        fabianMail = (Button) findViewById(R.id.fabianMail);
        // Clearing the background lets the buttons look like plain text links on the layout.
        fabianMail.setBackgroundColor(Color.TRANSPARENT);
        
        sebastianMail = (Button) findViewById(R.id.sebastianMail);
        sebastianMail.setBackgroundColor(Color.TRANSPARENT);
        sebastianWeb = (Button) findViewById(R.id.sebastianWeb);
        sebastianWeb.setBackgroundColor(Color.TRANSPARENT);
        
        huemmerMail = (Button) findViewById(R.id.huemmerMail);
        huemmerMail.setBackgroundColor(Color.TRANSPARENT);
        huemmerWeb = (Button) findViewById(R.id.huemmerWeb);
        huemmerWeb.setBackgroundColor(Color.TRANSPARENT);
        
        sponsorButton = (ImageButton) findViewById(R.id.sponsorButton);
        
        fabianMail.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        		emailIntent.setType("plain/text");
        		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "autor1@mail.example" });

        		// A chooser is shown on each tap, so the user picks the mail app every time rather
        		// than a remembered default.
        		startActivity(Intent.createChooser(emailIntent, "Mail senden:"));
        	}
        });
        sebastianMail.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        		emailIntent.setType("plain/text");
        		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "autor2@mail.example" });

        		startActivity(Intent.createChooser(emailIntent, "Mail senden:"));
        	}
        });
        sebastianWeb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uriUrl = Uri.parse("http://www.entwickler.example/");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		});
        
        huemmerMail.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        		emailIntent.setType("plain/text");
        		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "kontakt@sponsor.example" });

        		startActivity(Intent.createChooser(emailIntent, "Mail senden:"));
        	}
        });
        
        // One listener is shared by the text button and the image button, so both open the same
        // page.
        View.OnClickListener sponsorLink = new View.OnClickListener() {
        	public void onClick(View v) {
        		Uri uriUrl = Uri.parse("http://www.sponsor.example/");
        		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
        		startActivity(launchBrowser);
        	}
        };
        
        huemmerWeb.setOnClickListener(sponsorLink);
        sponsorButton.setOnClickListener(sponsorLink);
        
        pushSwitch = (CheckBox) findViewById(R.id.pushSwitch);
        
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Default true matches BlitzerBaLkrActivity, so both screens agree when nothing has been
		// stored yet.
		boolean state = settings.getBoolean(STATE_NAME, true);
		
		// The state is set before the listener is attached, so restoring it neither writes
		// preferences nor starts a poll.
		pushSwitch.setChecked(state);
        
        pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putBoolean(STATE_NAME, isChecked);
			    // commit writes synchronously, so the main screen's next onCreate reads the new
			    // value.
			    editor.commit();
			    
			    // Checking again while an alarm is pending just replaces it, because the
			    // PendingIntent matches the earlier one.
			    if(isChecked) startPoll();
			}
		});
	
	}
	
	public void startPoll(){
		 Calendar cal = Calendar.getInstance();
		 cal.add(Calendar.SECOND, 1);
		 
		 Intent intent = new Intent(getBaseContext(), PushReceiver.class);
		 // Same component and request code as the main screen, which makes this the same
		 // PendingIntent to the alarm manager.
		 PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 
		 AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		 
		 am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}
}
