package com.elrono.book.global;

import android.os.AsyncTask;

import com.elrono.book.map.gps;

/**
 * Passes a callback name through a background pass and runs it on the main thread.
 */
public class ThreadMainExecute extends AsyncTask<String, Integer, String> {


    @Override
    protected String doInBackground (String... methode_name) {
        // Only the first argument is used. It comes back unchanged to onPostExecute, which runs on
        // the main thread.
        return methode_name[0];
    }

    @Override
    protected void onPostExecute (String callback_methode) {
        // fire back in parent (gps class.refresh_user_location
        switch ( callback_methode ) {
            // Any other callback name is silently ignored.
            case "REFRESH_USER_LOCATION":
                gps.refresh_user_location();
                break;
        }
    }

}
