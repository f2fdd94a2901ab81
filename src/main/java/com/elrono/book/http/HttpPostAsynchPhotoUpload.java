package com.elrono.book.http;

import android.os.AsyncTask;

import com.elrono.book.app.AppData;
import com.elrono.book.global.Constant;
import com.elrono.book.global.MultipartUtility;
import com.elrono.book.global.PageList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Uploads my photo to lphoto2 as a multipart form: sujet is the session id and photo the image.
 * The result is true only on HTTP 200, never null.
 */
public class HttpPostAsynchPhotoUpload extends AsyncTask<byte[], Integer, Boolean> {

    @Override
    protected Boolean doInBackground(byte[]... photo) {
        // MultipartUtility sends files, so the bytes go through a temporary file in the cache.
        File file = null;
        try {
            file = File.createTempFile("photo", ".jpg", PageList.mainActivity.getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            out.write(photo[0]);
            out.close();

            MultipartUtility multipart = new MultipartUtility(new URL(Constant.URL_ROOT_SRVS + Constant.URL_LPHOTO));
            multipart.addFormField("sujet", AppData.getSessionId());
            multipart.addFilePart("photo", file);
            multipart.finish();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (file != null) file.delete();
        }
    }
}
