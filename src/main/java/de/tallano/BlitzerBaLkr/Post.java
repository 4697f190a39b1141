/*
 * Holds one post's message and raw timestamp and fetches, caches and compares lists of posts.
 * loadPostsFromServer GETs URL, which the blitzer.url system property can override, and on status
 * 200 decodes the JSON body and stores that raw body in the Einstellungen preferences;
 * loadPostsFromDisk decodes the stored body again. getNewPosts reads the disk copy before
 * fetching, because the fetch overwrites the cache, and keeps the server posts whose message text
 * has no match there. getDatum turns the timestamp into a German relative-age string for the list
 * rows.
 */
package de.tallano.BlitzerBaLkr;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post {

	private String msg;
	private String datum;
	/**
	 * Preference key for the cached raw JSON body.
	 */
	private static final String POST_DATA = "post_data";
	
	//HttpClient für Serveranfragen.
	HttpClient client;
	
	//Instanz der Hauptactivity
	BlitzerBaLkrActivity sender;
	
	//URL
		static final String URL = System.getProperty("blitzer.url", "http://blitzer.server.example/getPosts.php");
	
	public Post(String _msg, String _datum){
		msg = _msg;
		setDatum(_datum);
	}
	
	public static Post[] loadPostsFromServer(Context ctx) throws ClientProtocolException, IOException, JSONException{
		// Stays null for any status other than 200, and callers treat null as nothing loaded.
		Post[] posts = null;
		
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(URL);
    
        HttpResponse r = client.execute(get);
            
        if(r.getStatusLine().getStatusCode() == 200){
        	HttpEntity e = r.getEntity();
     	 
     	 	String data = EntityUtils.toString(e);
     	 	// The raw body is cached only once it decodes, so loadPostsFromDisk later decodes
     	 	// exactly what the server last sent.
     	 	posts = decodeJSON(data);
     	 	savePostString(ctx, data);
        }
        // Each call builds its own client, so its connection manager is shut down before
        // returning.
        client.getConnectionManager().shutdown();
        
        return posts;
	}
	
	public static Post[] loadPostsFromDisk(Context ctx) throws ClientProtocolException, IOException, JSONException{
		SharedPreferences settings = ctx.getSharedPreferences("Einstellungen", Context.MODE_PRIVATE);
		String postString = settings.getString(POST_DATA, "");
		
		// An empty stored string means no successful download has been cached yet.
		if(postString.equals("")) return null;
		else return decodeJSON(postString);
	}
	
	public static Post[] getNewPosts(Context ctx) throws ClientProtocolException, IOException, JSONException{
		// Must run before loadPostsFromServer; afterwards the cache would already hold the new
		// body and every post would count as old.
		Post[] disk = loadPostsFromDisk(ctx);
        Post[] server = loadPostsFromServer(ctx);
        
        ArrayList<Post> newPosts = new ArrayList<Post>();
        
        if(server == null || server.equals(disk)) return null;
        else if(disk == null) return server;
        else{
        	// Matching is by message text only, datum is ignored: server messages A, B, C against
        	// disk B give A and C, and no matches give an empty array, not null.
        	for(int i = 0; i< server.length; i++){
        		String msg = server[i].msg;
        		boolean found = false;
        		
        		for(int c = 0; c < disk.length; c++){
        			if(msg.equals(disk[c].msg)) found = true;
        		}
        		
        		if(!found) newPosts.add(server[i]);
        	}
        	
        	server = newPosts.toArray(new Post[newPosts.size()]);
        }
        
		return server;
	}
	
	public static Post[] decodeJSON(String JSONString) throws ClientProtocolException, IOException, JSONException{
		Post[] returnArray;
		
		JSONObject responseJSON = new JSONObject(JSONString);
	 	// Expects a body like {"Posts":[{"msg":...,"datum":...}]}; a missing key or a non-string
	 	// field throws JSONException.
	 	JSONArray jArray = responseJSON.getJSONArray("Posts");
	 	returnArray = new Post[jArray.length()];
	 	
	 	for(int i = 0; i<jArray.length(); i++){
	 		JSONObject j = jArray.getJSONObject(i);
	 		String msg = j.getString("msg");
	 		String datum = j.getString("datum");
	 		returnArray[i] = new Post(msg, datum); 
	 	}
	 	
	 	return returnArray;
	}
	
	public static void savePostString(Context ctx, String postDataAsString){
		SharedPreferences myPrefs = ctx.getSharedPreferences("Einstellungen", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = myPrefs.edit();
        e.putString(POST_DATA, postDataAsString);
        e.commit();
	}
	
	public String getDatum(){
		
		String ret = "";
		Date nowDate = new Date();
		// The Z pattern takes a numeric zone offset such as +0100 after the seconds; any other
		// shape throws ParseException and the method returns "".
		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		
		try {
			Date startDate = curFormater.parse(datum);
			
			ret = getDifference(startDate, nowDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public String getDifference(Date startTime, Date endTime) {        
	    String ret = "";
	
	    if (startTime == null)
	        return "corrupted";
      
	    Calendar startDateTime = Calendar.getInstance();
	    startDateTime.setTime(startTime);
	    Calendar endDateTime = Calendar.getInstance();
	    endDateTime.setTime(endTime);

	    long milliseconds1 = startDateTime.getTimeInMillis();
	    long milliseconds2 = endDateTime.getTimeInMillis();
	    long diff = milliseconds2 - milliseconds1;
	    //Anzahl Stunden
	    int hours = (int) (diff/(3600 * 1000));
	    //Anzahl Minuten
	    int minutes =   (int) (diff/(60*1000)); 
	    
	    // Minutes past the full hour, used only by the hours == 0 branch.
	    minutes = minutes-(hours*60);

	    // A timestamp less than an hour in the future gives hours 0 and a negative minute count;
	    // hours below zero match no branch and return "".
	    if(hours == 0) ret = "vor "+minutes+" Minuten";
	    else if(hours == 1) ret = "vor einer Stunde";
	    else if(hours > 1) ret = "vor "+hours+" Stunden";
	    
	    
	    return ret;
	}

	public String getMsg() {
		return msg;
	}

	public void setDatum(String datum) {
		this.datum = datum;
	}

}
