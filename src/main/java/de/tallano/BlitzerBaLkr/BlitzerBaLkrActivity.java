/*
 * Shows the main screen: onCreate starts a background download through Post.loadPostsFromServer
 * and puts up a modal progress dialog, and onPostExecute dismisses that dialog and fills the list
 * view through PostItemAdapter. The PushState flag in PrefsFile, read with a default of true,
 * decides whether startPoll schedules a one-shot alarm that broadcasts to PushReceiver one second
 * later. Three image buttons open the imprint screen, the report screen and a browser page.
 */
package de.tallano.BlitzerBaLkr;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class BlitzerBaLkrActivity extends Activity {
	
	//URL
	static final String URL = "http://blitzer.server.example/getPosts.php";
	
	//Die geladenen Posts werden in diesem Array abgelegt.
	Post[] posts;
	
	ProgressDialog dialog;
	
	ImageButton meldenBtn;
	ImageButton infoBtn;
	ImageButton logoBtn;
	
	//Einstellungen für Push-Benachrichtigungen.
    public static final String PREFS_NAME = "PrefsFile";
    public static final String STATE_NAME = "PushState";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		//Lade Posts herunter.
		new DownloadPostsTask().execute(URL);
		
		// Assigning the dialog after execute still works: onPostExecute is posted to the main
		// thread, which cannot run it until onCreate has returned, so dismiss always finds this
		// field set.
		dialog = ProgressDialog.show(BlitzerBaLkrActivity.this, "", 
                "Lade. Bitte Warten...", true);
		
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Same file, key and default as ImpressumActivity uses, so a fresh install has push on and
        // the checkbox there starts checked.
        boolean state = settings.getBoolean(STATE_NAME, true);
		
		if(state) startPoll();
		
		meldenBtn = (ImageButton) findViewById(R.id.meldenButton);
		infoBtn = (ImageButton) findViewById(R.id.infoButton);
		logoBtn = (ImageButton) findViewById(R.id.logoButton);
		
		infoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(BlitzerBaLkrActivity.this, ImpressumActivity.class);
				BlitzerBaLkrActivity.this.startActivity(myIntent);
			}
		});
		
		meldenBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(BlitzerBaLkrActivity.this, BlitzerMeldenActivity.class);
				BlitzerBaLkrActivity.this.startActivity(myIntent);
			}
		});
	
		logoBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri uriUrl = Uri.parse("http://www.sponsor.example/");
				Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
				startActivity(launchBrowser);
			}
		});
	
	}
	
	//für Push über AlarmService
	public void startPoll(){
		 Calendar cal = Calendar.getInstance();
		 cal.add(Calendar.SECOND, 1);
		 
		 Intent intent = new Intent(getBaseContext(), PushReceiver.class);
		 // ImpressumActivity builds an identical PendingIntent with the same component and request
		 // code, so the alarm manager treats both as one and a later set replaces the pending
		 // alarm instead of adding a second one.
		 PendingIntent sender = PendingIntent.getBroadcast(getBaseContext(), 192837, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		 
		 AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		 
		 // RTC_WAKEUP fires even while the device sleeps; set schedules a single delivery, not a
		 // repeating one.
		 am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}
	
	private class DownloadPostsTask extends AsyncTask<String, Void, Post[]> {
	        /**
	         * Each of the three caught exceptions, and a non-200 response, ends in a null result,
	         * which onPostExecute turns into the error toast.
	         */
	        protected Post[] doInBackground(String... url) {
	        	Post[] posts = null;
				try {
					posts = Post.loadPostsFromServer(getApplicationContext());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return posts;
	        }

	        protected void onPostExecute(Post[] posts) {
	        	
	        	dialog.dismiss();
	        	// A null result leaves the list unset and says so.
	        	if(posts != null){
	        		System.out.println("Posts length: " + posts.length);
	        		ArrayList<Post> postsArrayList = new ArrayList<Post>(Arrays.asList(posts));
	        		
	        		// The placeholder has an empty datum, which getDatum cannot parse, so it
	        		// returns "" and the time label of that row stays blank.
	        		if(posts.length == 0) postsArrayList.add(new Post("Keine Blitzermeldungen vorhanden.", ""));
	        		
	        		ListView liste = (ListView)BlitzerBaLkrActivity.this.findViewById(R.id.list);
	            	 
	            	PostItemAdapter listAdapter = new PostItemAdapter(BlitzerBaLkrActivity.this.getBaseContext(), R.layout.list_cell, postsArrayList);
	            	liste.setAdapter(listAdapter);
	        	} 
	        	else Toast.makeText(getApplicationContext(), "Die Blitzermeldungen konnten nicht geladen werden.", Toast.LENGTH_SHORT).show();
	    
	        }
	       
	        

	    /**
	     * Holds its own reference to the same list it hands to ArrayAdapter, so getView reads the
	     * rows the adapter counts.
	     */
	    public class PostItemAdapter extends ArrayAdapter<Post> {

	            private ArrayList<Post> posts;

	            public PostItemAdapter(Context context, int textViewResourceId, ArrayList<Post> posts) {
	                    super(context, textViewResourceId, posts);
	                    this.posts = posts;
	            }

	            @Override
	            public View getView(int position, View convertView, ViewGroup parent) {
	                    View v = convertView;
	                    // convertView is a recycled row from the ListView; a new one is inflated
	                    // only when none is offered.
	                    if (v == null) {
	                        LayoutInflater vi = (LayoutInflater)BlitzerBaLkrActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	                        v = vi.inflate(R.layout.list_cell, null);
	                    }
	                    // Both labels are always overwritten, so a recycled row never shows text
	                    // from its earlier post.
	                    Post post = posts.get(position);
	                    
	                    if (post != null) {
	                            TextView time = (TextView) v.findViewById(R.id.timeLabel);
	                            TextView desc = (TextView) v.findViewById(R.id.descriptionLabel);
	                            
	                            if (time != null) {
	                                  time.setText(post.getDatum());
	                            }
	                            if(desc != null){
	                                  desc.setText(post.getMsg());
	                            }
	                    }
	                    return v;
	            }
	    }

}
}
