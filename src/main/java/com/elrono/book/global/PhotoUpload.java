/*
 * Sends one image file to the server's photo endpoint as a multipart form, with a fixed "sujet"
 * field and the file under "photo". An IOException is printed and never reaches the caller.
 */
package com.elrono.book.global;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class PhotoUpload {

    /**
     * Uploads the image at the given path as a multipart form.
     */
    public static void sending(String imgPath) {

        File uploadFile1 = new File(imgPath);

        try {
            URL urlToRequest = new URL(Constant.URL_ROOT_SRVS + Constant.URL_LPHOTO);

            MultipartUtility multipart = new MultipartUtility( urlToRequest);

            multipart.addFormField("sujet", "someValue");

            multipart.addFilePart("photo", uploadFile1);
            multipart.finish();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
