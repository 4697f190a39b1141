/*
 * Posts the text of the message field to a Facebook page feed. onCreate restores a saved access
 * token and expiry from this activity's private preferences and starts authorization only when
 * that session is not valid; success saves the new token, while an error or cancel closes the
 * screen. onActivityResult must pass every result to facebook.authorizeCallback, or the login flow
 * that authorize starts never completes. The button sends the post asynchronously behind a
 * progress dialog, and BlitzerRequestListener dismisses it on the UI thread and either closes the
 * screen or shows a toast.
 */
package de.tallano.BlitzerBaLkr;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class BlitzerMeldenActivity extends Activity {
	
	//Deklarationen für Facebook.
	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	String FILENAME = "AndroidSSO_data";
	/**
	 * Obtained with getPreferences, so the token is kept in a file private to this activity,
	 * separate from PrefsFile.
	 */
	private SharedPreferences mPrefs;				 
	
    Button meldenBtn;
    
    ProgressDialog dialog;
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            facebook.authorizeCallback(requestCode, resultCode, data);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blitzer_melden);
        
        //Holt gespeicherte Facebook Daten aus dem SharedPreferences.
        mPrefs = getPreferences(MODE_PRIVATE);
        String access_token = mPrefs.getString("access_token", null);
        // Zero stands for no stored expiry, so setAccessExpires is skipped when nothing was saved
        // before.
        long expires = mPrefs.getLong("access_expires", 0);
        if(access_token != null) facebook.setAccessToken(access_token);
        if(expires != 0) facebook.setAccessExpires(expires);    
        
        //Nur einloggen, wenn nicht schon eingeloggt.
        if(!facebook.isSessionValid()){
        	
        	//Für Berechtigungen die man anfragen möchte.
        	String[] permissions = {"publish_stream","read_stream","offline_access"};
        	// The listener runs after the login dialog or the external login activity returns; the
        	// three failure callbacks all call finish, so the screen is only usable with a valid
        	// session.
        	facebook.authorize(this, permissions, new Facebook.DialogListener() {
                @Override
                public void onComplete(Bundle values) {
                        SharedPreferences.Editor editor = mPrefs.edit();
                        editor.putString("access_token", facebook.getAccessToken());
                        editor.putLong("access_expires", facebook.getAccessExpires());
                        // commit writes synchronously, so the next onCreate finds the token and
                        // skips authorize.
                        editor.commit();
                        System.out.println("Angemeldet");
                }
                        
                @Override
                public void onFacebookError(FacebookError error) {
                		//Bei Fehler das Meldefenster (dieses Fenster) wegmachen.
                		if(error.getErrorType() != null) System.out.println(error.getErrorType());
                		else {
                			System.out.println("Facebook error = null");
                			System.out.println(error.getErrorCode());
                		}
                		finish();
                }
                        
                @Override
                public void onError(DialogError e) {
                		System.out.println("On Error");
                		finish();
                }
                        
                @Override
                public void onCancel() {
                		//Bei Abbruch Fenster "Melden" wegmachen.
                        finish();
                }

			   });
        }
        
        meldenBtn = (Button) findViewById(R.id.meldenButton);
        meldenBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//Wenn Account schon eingeloggt, Blitzer melden.
				if(facebook.isSessionValid()) {	
					// A new runner is created per click; the request runs off the UI thread and
					// reports back to the listener's callbacks.
					AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(facebook);
					EditText msg = (EditText) findViewById(R.id.blitzerMessage);
					Bundle param = new Bundle();
					param.putString("message", msg.getText().toString());
					// The text is sent as entered, including an empty string; the trailing null is
					// handed back as the state argument of every listener callback.
					mAsyncRunner.request("YOUR_PAGE_ID/feed", param,"POST", new BlitzerRequestListener(),null);
					
					dialog = ProgressDialog.show(BlitzerMeldenActivity.this, "", 
			                "Lade. Bitte Warten...", true);
				} 
				else Log.d("Error", "Nicht Angemeldet");
			}
		});

    }
    
    /**
     * Handles the feed post result. Success closes the screen, and any failure shows a toast.
     */
    public class BlitzerRequestListener implements AsyncFacebookRunner.RequestListener {
        public void onComplete(final String response, final Object state) {
        		// The activity closes only after the server has accepted the message. On the UI
        		// thread this runs after onClick has assigned the dialog.
        		runOnUiThread(new Runnable() {
        			public void run() {
        				dialog.dismiss();
        				//Meldefenster wegmachen, da Nachricht angekommen.
        				finish();
        			}
        		});
        	
        }

		@Override
		public void onIOException(IOException e, Object state) {
			// The three exception callbacks wrap the exception message in a FacebookError with
			// error code 0, so they always reach the unknown-error toast, since 0 never equals
			// 210.
			onFacebookError(new FacebookError(e.getMessage(), null, 0), state);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			onFacebookError(new FacebookError(e.getMessage(), null, 0), state);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			onFacebookError(new FacebookError(e.getMessage(), null, 0), state);
		}

		public void onFacebookError(FacebookError e) {
			
		}

		@Override
		public void onFacebookError(final FacebookError e, Object state) {
			
			// The runner calls back on its worker thread; toasts need the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					// Only the dialog closes on failure; the screen and its text stay open so the
					// user can send again.
					dialog.dismiss();
			
					//Bei Fehler 210 muss der Nutzer unsere Seite liken.
					if(e.getErrorCode() == 210){
						// The application context is enough for a toast and does not depend on
						// this activity still being shown.
						Context context = getApplicationContext();
						CharSequence text = "Du musst zuerst auf Facebook unsere Seite \"liken\"";
						int duration = Toast.LENGTH_SHORT;

						Toast toast = Toast.makeText(context, text, duration);
						toast.show();
					} else {
						Context context = getApplicationContext();
						CharSequence text = "Es ist ein unbekannter Fehler aufgetreten.";
						int duration = Toast.LENGTH_SHORT;

						Toast toast = Toast.makeText(context, text, duration);
						toast.show();
					}
				}
			});
			
		}
    }

}
