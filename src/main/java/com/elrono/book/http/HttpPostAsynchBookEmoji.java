/*
 * Downloads emoji images one at a time over HTTPS in an AsyncTask and stores each one as a blob
 * through DbTool.image_blob_update. In each String[] entry, [0] goes into the URL and is the first
 * database argument, [1] is parsed as a long, and [2] is passed on unchanged. doInBackground works
 * through the list in order and returns false at the first download that fails.
 * PageList.progressBar advances twice for each successful item.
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
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class HttpPostAsynchBookEmoji extends AsyncTask<List<String[]>, Integer, Boolean>
{	   
	int progressBarVal = 0;
	
	@Override
    protected void onProgressUpdate(Integer... progress) {
        PageList.progressBar.setProgress(progress[0]);
    }
	

	@Override
	protected Boolean doInBackground(List<String[]>... emojiDetail)
	{
		List<String[]> emojiDetail2 = emojiDetail[0];
        
		// The max is twice the list size because each success publishes twice, once inside http
		// and once in this loop; with 3 entries the max is 6, and progress reaches 6 only if all
		// of them succeed.
		PageList.progressBar.setMax(emojiDetail2.size()*2);
		progressBarVal=0;
		publishProgress(progressBarVal);
		
		for(int i=0;i<emojiDetail2.size();i++)
		{
			if(!http(emojiDetail2,i)){return false;}
			else
			{
				progressBarVal++;
				publishProgress(progressBarVal);
			}
		}
	
	return true;
	}
	

	private boolean http(List<String[]> emojiDetail,int i)
	{
		HttpsURLConnection urlConnection =null;
		
		InputStream in = null;
		try
		{
			// Entry [0] is appended as it is, with no URL encoding, ahead of a fixed format=png
			// parameter.
			URL postUrl = new URL(Constant.URL_ROOT_SRVS+Constant.URL_EMOJI+emojiDetail.get(i)[0]+"&format=png");
			urlConnection = (HttpsURLConnection) postUrl.openConnection();
			urlConnection.setReadTimeout(2000);
			urlConnection.setConnectTimeout(3000);
			urlConnection.setRequestMethod("GET");
			
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(false);
			
			urlConnection.setRequestProperty("Connection","Keep-Alive");
			urlConnection.setUseCaches(true);
			urlConnection.setRequestProperty("Accept", "image/jpeg");

			urlConnection.connect();
			
			// Only a 200 reply is read; any other status returns false, which ends the whole
			// batch.
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) 
			{
				in = new BufferedInputStream(urlConnection.getInputStream());
				
				importDb(in,emojiDetail,i);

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
		catch (UnsupportedEncodingException e){return false;}
		catch (IOException e) {return false;} 
		 finally 
			{
			 if (urlConnection != null) 
				{urlConnection.disconnect();}
			}
	
		return true;
	}

	/**
	 * If the stream cannot be read, blob is null and nothing is written, yet http still reports
	 * success for that entry. Entry [1] must parse as a long, or Long.valueOf throws
	 * NumberFormatException, which no catch here handles.
	 */
	private void importDb(InputStream is,List<String[]> emojiDetail,int i)
	{
		byte[] blob = convertInputStreamToByteArray(is);
		if (blob!=null)
		{
			DbTool.image_blob_update(emojiDetail.get(i)[0], blob, Long.valueOf(emojiDetail.get(i)[1]), emojiDetail.get(i)[2]);
		}
	}
	
/**
 * Copies the stream in 1024-byte chunks until read returns -1 and closes the input stream itself;
 * returns null on IOException.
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
