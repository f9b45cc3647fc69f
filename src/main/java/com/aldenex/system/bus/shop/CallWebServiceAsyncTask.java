/*
 * Posts one request to the base URL saved in preferences, plus a method path and an optional query
 * string, then reports the result on the UI thread. onPreExecute shows a progress dialog the user
 * cannot cancel, and doInBackground reads the whole response body into message. onPostExecute
 * dismisses the dialog and compares the body, with double quotes removed, against the success
 * text. Only a match calls onResultWebService with the button name, so the context must then be a
 * User_Input because it is cast.
 */
package com.aldenex.system.bus.shop;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.simple.JSONObject;

public class CallWebServiceAsyncTask extends AsyncTask<Void, Void, Void> {

	
	private Context context;
	private String urlParams;
	private String wsMethod;
	private ArrayList<NameValuePair> nameValuePairs;
	private String event;
	private JSONObject parse;
	
	ProgressDialog dialog;
	/**
	 * Response lines are appended with no separator, so line breaks in the body are dropped before
	 * the comparison.
	 */
	String message = new String();
	private boolean isException = false;
	private AnimationDrawable animationDrawable;
	private Dialog progressDialog;
	private String buttonName;
	

	/**
	 * buttonName is handed back unchanged to onResultWebService, which uses it to pick the next
	 * screen.
	 */
	public CallWebServiceAsyncTask(Context context, String wsMethod,
			ArrayList<NameValuePair> nameValuePairs, String urlParams,
			String event, String buttonName) {
		
		this.context=context;
		this.wsMethod=wsMethod;
		this.nameValuePairs=nameValuePairs;
		this.event=event;
		this.urlParams=urlParams;
		this.buttonName=buttonName;
		
		this.isException = false;
		this.animationDrawable = new AnimationDrawable();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		/*
		 * Shows a blocking progress dialog while the web service call runs.
		 */
		dialog = new ProgressDialog (this.context);
		dialog.setMessage("Please wait...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {

			if (parse == null) {
				HttpClient client = null;
				BufferedReader reader = null;
				HttpPost post = null;

				if (urlParams == null) {
					 // With no server address saved, the base is empty and the request has no
					 // host, so execute throws and isException is set.
					 post = new HttpPost(Util.getStringPreferences(context, "URL", "")+wsMethod);
					Log.e("urlParams", Util.getStringPreferences(context, "URL", "")+wsMethod);
				} else {
					post = new HttpPost(
							Util.getStringPreferences(context, "URL", "")+wsMethod+urlParams);
					Log.e("urlParams", Util.getStringPreferences(context, "URL", "")+wsMethod+urlParams);
				}
				
				client = new DefaultHttpClient();
				
			

				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				reader = new BufferedReader(new InputStreamReader(entity
						.getContent()));

				while (true) {
					String line;
					line = reader.readLine();
					if (line == null)
						break;
					message=message+line;
				}
				reader.close();
				client.getConnectionManager().shutdown();
			}

		} catch (Exception ex) {
			// Any failure, including a bad URL or no network, is caught here, and message keeps
			// whatever was read before it.
			this.isException = true;
			Log.e("CallWebServiceAsyncTask ===in Exception",
					"Exception " + ex.toString());
		}

		return null;

	}

	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		dialog.dismiss();
		System.out.println("message=="+message);
		// Strips every double quote, so a JSON string reply such as "Success" in quotes matches
		// AppConstants.SUCCESS exactly; the match is case-sensitive.
		message=message.replace("\"", "");
		// When nothing was read, message is empty, so the failed toast below follows this one.
		if(isException==true){
			Toast.makeText(context, "Please check your internet connection or IP address!", Toast.LENGTH_LONG).show();
		}
		if(message.equals(AppConstants.SUCCESS)){
			((User_Input)context).onResultWebService(buttonName,isException);
			Toast.makeText(context, "successfully saved", Toast.LENGTH_LONG).show();
		}else{
		
			Toast.makeText(context, "failed to save", Toast.LENGTH_LONG).show();
		}
	}
}
