/*
 * Sends a map as the JSON body of a POST to a fixed url through a Volley request queue and passes
 * the reply to a shared PGControlNetworkCommucation. postData only queues the request. The
 * listeners run later, when Volley delivers the result. A reply is used only while the download
 * flag is clear. Errors are only logged and change no flag.
 */
package ru.sytalin.pglivewallpaper;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.sytalin.pglivewallpaper.common.PGControlNetworkCommucation;
import ru.sytalin.pglivewallpaper.common.PGHttpClient;

public class PGHttpClientImpl implements PGHttpClient {
   private RequestQueue queue;
   public final String url = "https://wallpaper-server.example/pglivewallpaper/client.php";

	    private PGControlNetworkCommucation networkCommucation;

	    public PGHttpClientImpl(RequestQueue q, PGControlNetworkCommucation netCommucation) {
	    	queue = q;
	    	networkCommucation = netCommucation;
	    }

	    @Override
	    public void postData(Map jsonData) {
	    	// Wraps the map's entries as a JSON object that becomes the request body.
	    	JSONObject jsonObject = new JSONObject(jsonData);
	    	    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject,
	    	            new Response.Listener<JSONObject>() {

	    	                @Override
	    	                public void onResponse(JSONObject jsObject) {
	    	                	// While the download flag is set, the reply is dropped and neither
	    	                	// the query flag nor the file list changes.
	    	                	if (! networkCommucation.getStatusDownloadFiles()) {
	    	                		// The flag is set before parsing, so it stays true even when
	    	                		// setServerResponce throws.
	    	                		networkCommucation.setStatusQueryReceived(true);
		    	                	try {
										networkCommucation.setServerResponce(jsObject);
									} catch (JSONException e) {
										e.printStackTrace();
									}
	    	                	}
	    	                }
	    	            }, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// No flag changes on error, so a caller polling
								// getStatusQueryReceived keeps seeing false.
								Log.i("responce err",""+error.toString());
							}
						});
	    	         
	    	    // Adding request to request queue
	    	    queue.add(jsonObjectRequest);
	    }
}
