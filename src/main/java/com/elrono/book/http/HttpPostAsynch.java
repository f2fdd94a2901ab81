/*
 * Runs a JSON POST over HTTPS on an AsyncTask background thread, reports progress values 0 through
 * 5 on the shared PageList.progressBar, and records failures as text in http_exception.
 * doInBackground checks that instruction_code is present and that Outil.isOnline() reports a
 * connection before it calls post. post removes two routing entries from the request: "SRV", which
 * is appended to Constant.URL_ROOT_SRVS, and the Constant.POST_HTTP_PARAM object, which is kept in
 * PostExecuteParam. The remaining keys are sent as the body, and the parsed reply is returned.
 */
package com.elrono.book.http;

import android.os.AsyncTask;

import com.elrono.book.global.Constant;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPostAsynch extends AsyncTask<JSONObject, Integer, JSONObject> 
{	
	protected int instructionCode;
	/**
	 * Null until a failure is recorded; each message starts with an "Error" code that identifies
	 * which check or exception stopped the request.
	 */
	protected String http_exception = null;
	/**
	 * post sets this from the Constant.POST_HTTP_PARAM entry; it stays null when the request has
	 * no such key.
	 */
	protected JSONObject PostExecuteParam;
	
	@Override 
	protected void onPreExecute()
      { 
		super.onPreExecute();
        // A max of 5 matches the final publishProgress(5) in post, so a completed request fills
        // the bar.
        PageList.progressBar.setMax(5);
        publishProgress(0);
      }
	
	@Override
    protected void onProgressUpdate(Integer... progress) {
        PageList.progressBar.setProgress(progress[0]);
    }
	

	@Override
	protected JSONObject doInBackground(JSONObject... postInputJason)
	{
		JSONObject requestParam = postInputJason[0];
        
		// A missing instruction_code aborts before the network check, so Error 1 takes precedence
		// over Error 2.
		try {instructionCode = (int) requestParam.get("instruction_code");} 
		catch (JSONException e) {http_exception = "Error 1";return null;}
		
		if(Outil.isOnline())
			{return post(postInputJason[0]);}
		
	http_exception = "Error 2 - no internet connection";
	return null;
	}
	
	
	public JSONObject post(JSONObject requestParam)
		{
		String server = "";
		JSONObject json = new JSONObject();
		HttpsURLConnection urlConnection =null;
		
			try {
				
				
				
				Iterator<String> iterator = requestParam.keys();
			    while (iterator.hasNext()) {
			        String key = iterator.next();
			        
			        if ("SRV".equals(key))
				    	{server = requestParam.getString(key);}
			        else if (key.equals(Constant.POST_HTTP_PARAM))
			        	{
			        	// This nested object is taken out of the body, so the server never
			        	// receives it.
			        	PostExecuteParam = requestParam.getJSONObject(key);
			        	}
					else
						{json.put(key,requestParam.get(key));}
			    }

					{
					InputStream in = null;
					OutputStream out = null ;
					JSONObject responseJSON = null;
					

					try {
						//setting the URL and header for HttpURLConnection object
						URL postUrl = new URL(Constant.URL_ROOT_SRVS+server);
						String postInputStr = json.toString();
						
						urlConnection = (HttpsURLConnection) postUrl.openConnection();
						urlConnection.setReadTimeout(5000);
						urlConnection.setConnectTimeout(5000);
						urlConnection.setRequestMethod("POST");
						
						urlConnection.setDoInput(true);
						urlConnection.setDoOutput(true);
						// The length is taken from the string's bytes, so the body goes out with a
						// Content-Length header rather than chunked.
						urlConnection.setFixedLengthStreamingMode(postInputStr.getBytes().length);
						urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8"); 
						urlConnection.setRequestProperty("Accept", "application/json;charset=utf-8");
						urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");

						// This is the only call in the try that can throw KeyManagementException
						// or NoSuchAlgorithmException, which the catches below map to Errors 71
						// and 72.
						urlConnection.setSSLSocketFactory(new TLSSocketFactory());
						
						urlConnection.connect();
						
						
						// Progress goes to 1 after connecting, 2 after writing, 3 after parsing
						// the reply and 4 after closing the streams; a caught exception skips the
						// remaining steps until the 5 after the finally block.
						publishProgress(1);
						out = new BufferedOutputStream(urlConnection.getOutputStream());
						out.write(postInputStr.getBytes("UTF-8"));
						publishProgress(2);
						out.flush();
						
						in = new BufferedInputStream(urlConnection.getInputStream());
						responseJSON = HttpParam.InputStreamToJson(in);
						
						publishProgress(3);
						if (out != null)
							out.close();
						if (in != null)
							in.close();
						publishProgress(4);
						
					}
					catch (MalformedURLException e) {http_exception = "Error 3 - MalformedURLException: "+e.getMessage();}
					catch (ProtocolException e)
						{
						 http_exception = "Error 4 -ProtocolException: "+e.getMessage();
						}
					catch (UnsupportedEncodingException e)
						{http_exception = "Error 5 -UnsupportedEncodingException: "+e.getMessage();
						}
					catch (ConnectException e) {http_exception = "Error 6 -ConnectException: "+e.getMessage();
							   
						}
					 catch (IOException e) 
						{http_exception = "Error 7 - IOException: "+e.getMessage();
						}
					catch (KeyManagementException e)
						{http_exception = "Error 71 - KeyManagementException: "+e.getMessage();
						} 
					catch (NoSuchAlgorithmException e)
						{http_exception = "Error 72 - NoSuchAlgorithmException: "+e.getMessage();
						} 
					 finally 
						{
						 if (urlConnection != null) 
							urlConnection.disconnect();
						}
					 
					 	// This runs after success and after any caught exception, so in both cases
					 	// the bar ends at its max of 5.
					 	publishProgress(5);
				
				// responseJSON stays null when an exception was caught, and http_exception then
				// names which one.
				return  responseJSON;
				
				}
				
			}	
			catch (JSONException e) {e.printStackTrace();}
			// Reached when reading the request's keys throws JSONException; http_exception is not
			// set on this path.
			return null;
		}

}
