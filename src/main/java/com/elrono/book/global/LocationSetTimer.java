package com.elrono.book.global;

import android.os.Handler;
import android.os.Looper;

import com.elrono.book.app.AppData;
import com.elrono.book.http.HttpInstruction;
import com.elrono.book.map.gps;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * While GPS sharing runs, sends every period on the main thread: 80 (my position, and the
 * partners' back) when both rates are set, 81 (mine only) or 82 (theirs only). When the sharing
 * time is over it stops and hands back to gps.auto_gps_get_and_send.
 */
public class LocationSetTimer extends AppData {

    private Handler handler = new Handler(Looper.getMainLooper());
    private int seconds;
    private Runnable tick = new Runnable() {
        @Override
        public void run() {
            send();
        }
    };

    /**
     * The first request goes after one period. A new call replaces the schedule.
     */
    public void register(int seconds) {
        handler.removeCallbacks(tick);
        this.seconds = seconds;
        handler.postDelayed(tick, seconds * 1000L);
    }

    public void unregister() {
        handler.removeCallbacks(tick);
    }

    /**
     * My position goes both in content_txt, for the server to store, and in POST_HTTP_PARAM as
     * lat_long, which the handlers of 80 and 81 read. Without a fix, 80 becomes 82 and 81 is
     * skipped.
     */
    private void send() {
        if (Variable.isTimeExpire()) {
            unregister();
            gps.auto_gps_get_and_send();
            return;
        }
        handler.postDelayed(tick, seconds * 1000L);

        int code;
        if (Variable.GPS_FREQUENCY_SET > 0 && Variable.GPS_FREQUENCY_GET > 0) code = 80;
        else if (Variable.GPS_FREQUENCY_SET > 0) code = 81;
        else if (Variable.GPS_FREQUENCY_GET > 0) code = 82;
        else return;

        JSONObject params = getHttpPostParam();
        try {
            if (code != 82) {
                MyLocation myLocation = gps.locationHelper.GetBestLocation();
                if (myLocation == null) {
                    if (code == 81) return;
                    code = 82;
                } else {
                    String lat_long = myLocation.getLatitude() + "," + myLocation.getLongitude();
                    params.put("content_txt", lat_long);
                    JSONObject json = new JSONObject();
                    json.put("lat_long", lat_long);
                    params.put(Constant.POST_HTTP_PARAM, json);
                }
            }
            params.put("instruction_code", code);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        new HttpInstruction().execute(params);
    }
}
