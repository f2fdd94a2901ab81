/*
 * Downloads user photos one at a time over HTTPS in an AsyncTask and stores each one through
 * DbTool.photo_insert_update. In each Long[] entry, [0] is sent as cid and is the first database
 * argument, and [1] is the second. The query string is built from SN_S and that cid, so SN_S has
 * to be set before the task executes. doInBackground works through the list in order, returns
 * false at the first failed download, and advances PageList.progressBar twice for each successful
 * item.
 */
package com.elrono.book.http;

import android.os.AsyncTask;

import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.PageList;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class HttpPostAsynchPhoto extends AsyncTask<List<Long[]>, Integer, Boolean>
{	   
	/**
	 * getInputPost reads this for the sujet parameter of every request; a null value is appended
	 * as the text "null".
	 */
	public String SN_S;
	protected int instructionCode;
	
	int progressBarVal = 0;
	
	@Override
    protected void onProgressUpdate(Integer... progress) {
        PageList.progressBar.setProgress(progress[0]);
    }
	

	@Override
	protected Boolean doInBackground(List<Long[]>... cidUserPhoto)
	{
		List<Long[]> cidUserPhoto2 = cidUserPhoto[0];
        
		// Each success adds two steps, one inside http and one in this loop, so 4 entries give a
		// max of 8.
		PageList.progressBar.setMax(cidUserPhoto2.size()*2);
		progressBarVal=0;
		publishProgress(progressBarVal);
		
		for(int i=0;i<cidUserPhoto2.size();i++)
		{
			if(!http(cidUserPhoto2,i)){return false;}
			else
			{
				progressBarVal++;
				publishProgress(progressBarVal);
			}
		}
	
	return true;
	}
	

	private boolean http(List<Long[]> cidUserPhoto,int i)
	{
		HttpsURLConnection urlConnection =null;
		
		InputStream in = null;
	
		try 
		{
			// getInputPost supplies the query string that follows Constant.URL_GPHOTO.
			urlConnection = (HttpsURLConnection) new URL(Constant.URL_ROOT_SRVS+Constant.URL_GPHOTO+getInputPost(cidUserPhoto,i)).openConnection();
			
			urlConnection.setReadTimeout(2000);
			urlConnection.setConnectTimeout(3000);
			urlConnection.setRequestMethod("GET");
			
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);
			
			urlConnection.setRequestProperty("Connection","Keep-Alive");
			urlConnection.setUseCaches(true);
			urlConnection.setRequestProperty("Accept", "image/jpeg");

			urlConnection.connect();
			
			// Any status other than 200 makes http return false, which stops the loop and leaves
			// the later entries undownloaded.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) 
			{
				in = new BufferedInputStream(urlConnection.getInputStream());
				
				importDb(in,cidUserPhoto,i);

				if (in != null)
					in.close();
				
				progressBarVal++;
				publishProgress(progressBarVal);
				
			} else 
			{
		    	 if (urlConnection != null) 
		    	 	{urlConnection.disconnect();}
				 return false;
			}
			
		}
		catch (MalformedURLException e) {return false;}
		catch (ProtocolException e){return false;}
		catch (UnsupportedEncodingException e){}
		catch (IOException e) {return false;} 
		 finally 
			{
			 if (urlConnection != null) 
				{urlConnection.disconnect();}
			}
	
		return true;
	}
	
	private String getInputPost_s2(List<Long[]> cidUserPhoto,int i)
	{
		StringBuilder postData = new StringBuilder();
		try 
	     {
			postData.append(URLEncoder.encode("sujet=", "UTF-8"));
			postData.append("="+URLEncoder.encode(SN_S, "UTF-8"));
			postData.append("&"+URLEncoder.encode("cid", "UTF-8"));
			postData.append("="+URLEncoder.encode(cidUserPhoto.get(i)[0].toString(), "UTF-8"));
			
	     }
	     catch (UnsupportedEncodingException e) {e.printStackTrace();}
		
		 return postData.toString();
		

	}
	
	/**
	 * Builds sujet=<SN_S>&cid=<entry [0]> by plain concatenation with no URL encoding; for
	 * example, SN_S "abc" and cid 42 give sujet=abc&cid=42.
	 */
	private String getInputPost(List<Long[]> cidUserPhoto,int i)
	{
		String params = "";
		params = "sujet="+SN_S;
		params+= "&cid=";
		params+= cidUserPhoto.get(i)[0].toString();
		return params;
	}

	/**
	 * A null blob (a read failure) skips the database write without making http return false.
	 */
	private void importDb(InputStream is,List<Long[]> cidUserPhoto,int i)
	{
		byte[] blob = convertInputStreamToByteArray(is);
		if (blob!=null)
		{
			DbTool.photo_insert_update(cidUserPhoto.get(i)[0], cidUserPhoto.get(i)[1], blob);
		}
	}
	
/**
 * Reads in 1024-byte chunks until read returns -1, closes the input stream itself and returns the
 * collected bytes; any IOException yields null.
 */
public  byte[] convertInputStreamToByteArray(InputStream inputStream)
	{
		byte[] bytes;
		try {
		 ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		 byte[] buffer = new byte[1024];
		 int bytesRead = 0;
		 while ((bytesRead = inputStream.read(buffer)) != -1) {
		     outputStream.write(buffer, 0, bytesRead);
		 }
		 outputStream.flush();
		 outputStream.close();
		 inputStream.close();
		 bytes = outputStream.toByteArray();
		 return bytes;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
