/*
 * Checks for new posts on each broadcast it receives and alerts the user about them. onReceive
 * keeps the context and a pending result, then starts DownloadPostTask, which fetches posts off
 * the main thread. onPostExecute sets a new alarm five minutes ahead when the stored push state
 * allows it. For each post it then wakes the screen, vibrates and posts a notification, and last
 * it finishes the pending broadcast.
 */
package de.tallano.BlitzerBaLkr;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;
import java.util.Calendar;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class PushReceiver extends BroadcastReceiver {
	/**
	 * Preferences file and key for the push state; a missing key counts as enabled.
	 */
	public static final String PREFS_NAME = "PrefsFile";
	public static final String STATE_NAME = "PushState";
	Context ctx;
	PendingResult pending;
	private static final String RECEIVER_DATA = "receiver_data";
	private static final String LOADING = "loading";

	@Override
	public void onReceive(Context context, Intent intent) {
		// The background task reads this context after onReceive has returned; goAsync keeps
		// the broadcast, and with it the process, alive until onPostExecute finishes it.
		this.ctx = context;
		pending = goAsync();
		System.out.println("Loading Posts");
		new DownloadPostTask().execute("");
	

	}

	/**
	 * Sets a one-shot wake-up alarm that sends a broadcast back to this receiver, which restarts
	 * the cycle. Reusing the same intent and request code returns the same PendingIntent, so each
	 * call replaces the earlier alarm instead of adding another.
	 */
	public void scheduleTask() {
		Calendar cal = Calendar.getInstance();

		cal.add(Calendar.MINUTE, 5);
		Intent intent = new Intent(ctx, PushReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(ctx, 192837, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Get the AlarmManager service
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
	}

	public void wakeUp(){
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		  Log.e("screen on.................................", "" + isScreenOn);
		  // The screen is only woken when it is off; both locks time out after ten seconds and
		  // release themselves.
		  if (isScreenOn == false) {
		    PowerManager.WakeLock wl = pm.newWakeLock(
		             PowerManager.FULL_WAKE_LOCK | 
		             PowerManager.ACQUIRE_CAUSES_WAKEUP |
		             PowerManager.ON_AFTER_RELEASE, "MyLock");
		    wl.acquire(10000);
		    PowerManager.WakeLock wl_cpu = pm.newWakeLock(
		            PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
		    wl_cpu.acquire(10000);
		 
		  }
	}
	public void postNotification(String msg) {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ctx
				.getSystemService(ns);

		int icon = R.drawable.lenkrad_icon;
		CharSequence tickerText = "Neuer Blitzer";
		long when = System.currentTimeMillis();

		Notification notification = new Notification(icon, tickerText, when);
		notification.defaults|=Notification.DEFAULT_LIGHTS;
		notification.flags |= Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_SHOW_LIGHTS;

		CharSequence contentTitle = "Blitzer - Bamberg und Landkreis";
		CharSequence contentText = msg;

		Intent notificationIntent = new Intent(ctx, BlitzerBaLkrActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
				notificationIntent, 0);

		notification.setLatestEventInfo(ctx, contentTitle, contentText,
				contentIntent);
		// The fixed id 1 means each post replaces the previous notification, so after three posts
		// only the third message stays visible.
		mNotificationManager.notify(1, notification);
	}

	private class DownloadPostTask extends AsyncTask<String, Void, Post[]> {
		protected Post[] doInBackground(String... url) {
			Post[] posts = null;
			try {

				// Any of the caught exceptions leaves posts null, and onPostExecute then sends no
				// alerts.
				posts = Post.getNewPosts(ctx);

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
			SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE); 
		    boolean state = settings.getBoolean(STATE_NAME, true);
		    // Rescheduling comes before the null check, so a failed download still keeps the
		    // five-minute cycle running.
		    if (state) scheduleTask();
		    
			if (posts != null) {
				SharedPreferences myPrefs = ctx.getSharedPreferences(
						RECEIVER_DATA, Context.MODE_PRIVATE);
				SharedPreferences.Editor e = myPrefs.edit();
				// The loading flag is only cleared when a download returned posts.
				e.putBoolean(LOADING, false);
				e.commit();

				for (Post p : posts) {
					wakeUp();
					Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
					vibrator.vibrate(500);
					postNotification(p.getMsg());
				}
			}
			// Runs on every path, including null posts, so the broadcast begun by goAsync is
			// always finished.
			pending.finish();

		}
	}
	

}
