/*
 * Sends a JSON request by HTTP POST and returns the server's JSON reply, blocking the calling
 * thread. post splits the caller's object: the value under "SRV" becomes the path appended to
 * Constant.URL_ROOT_SRVS, and every other key is copied into the request body. The body goes out
 * as UTF-8 JSON, HttpParam.InputStreamToJson parses the reply, and a finally block releases the
 * connection. Failures yield null rather than an exception.
 */
package com.elrono.book.http;

import com.elrono.book.global.Constant;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpPost
{ 	
/**
 * Returns null when instruction_code is missing or when an I/O step throws, so callers cannot tell
 * these cases apart from the result.
 */
public static JSONObject post(JSONObject requestParam)
{
	String server = "";
	JSONObject json = new JSONObject();
	HttpURLConnection urlConnection =null;
	
	int instructionCode;
	try {
		// fails early when instruction_code is missing
		instructionCode = (int) requestParam.get("instruction_code");
		
		Iterator<String> iterator = requestParam.keys();
	    while (iterator.hasNext()) {
	        String key = iterator.next();
	        
	        // SRV is routing data, not payload, so it stays out of the body; if it is absent,
	        // server stays empty and the request goes to Constant.URL_ROOT_SRVS itself.
	        if ("SRV".equals(key))
		    	{server = (String) requestParam.get(key);}
			else
				{json.put(key,requestParam.get(key));}
	    }

		{
			InputStream in;
			JSONObject responseJSON = null;
			
			try {
				
				//setting the URL and header for HttpURLConnection object
				URL postUrl = new URL(Constant.URL_ROOT_SRVS+server);
				String postInputStr = json.toString();
				
				urlConnection = (HttpURLConnection) postUrl.openConnection();
				
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(15000);
				urlConnection.setRequestMethod("POST");
				
				urlConnection.setDoInput(true); // default - true
				urlConnection.setDoOutput(true);
				// Declaring the length in advance makes the body go out with a Content-Length
				// header instead of chunked encoding.
				urlConnection.setFixedLengthStreamingMode(postInputStr.getBytes().length);
				urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
				urlConnection.setRequestProperty("Accept", "application/json;charset=utf-8");
				urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
				
				urlConnection.connect();
				
				OutputStream out = null ;
				out = new BufferedOutputStream(urlConnection.getOutputStream());
				out.write(postInputStr.getBytes("UTF-8"));
				out.flush();
				
				in = urlConnection.getInputStream();
				
		        responseJSON = HttpParam.InputStreamToJson(in);
				
				if (out != null)
					out.close();
				if (in != null)
					in.close();
				
			}
			catch (MalformedURLException e) {e.printStackTrace();}
			 catch (ProtocolException e)
				{
				}
			catch (UnsupportedEncodingException e)
				{
				}
			 catch (ConnectException e) {
				   
					}
			 catch (IOException e) 
				{
				} 
			 finally 
				{
					// This runs after success and after any caught exception, so the connection is
					// released even when the write or the read threw.
					if (urlConnection != null) 
						urlConnection.disconnect();
				}
			
			// responseJSON is assigned only once the reply has been parsed, so it is still null
			// here if any of the catches above ran.
			return  responseJSON;
						
		} 
	}
	catch (JSONException e) {e.printStackTrace();}
	

	
	return null;
}
}
