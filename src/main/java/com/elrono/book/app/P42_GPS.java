/*
 * Settings page for sharing my GPS position. Two spinners are built from the
 * Constant.GPS_TIMER_MINUTE and Constant.GPS_FREQUENCY_SECOND arrays and start on the values in
 * Variable. The confirm button reads the selected positions back from the same arrays. save_gps
 * then changes the shared Variable fields and the stored parameters, sends instruction 83, and
 * restarts the gps timing. init_value runs last, both on creation and after a save, so the status
 * lines show the state just written.
 */
package com.elrono.book.app;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.PageList;
import com.elrono.book.global.Variable;
import com.elrono.book.http.HttpInstruction;
import com.elrono.book.map.gps;

import org.json.JSONException;
import org.json.JSONObject;

// preference
public class P42_GPS extends Fragment {
    /**
     * GPS sharing settings: for how long my position is shared (GPS_TIMER_MINUTE, 0 = stop) and
     * how often it is sent (GPS_FREQUENCY_SECOND, 0 = never). Confirm stores both, tells the server
     * (83) and restarts the GPS timing.
     */
    public AppData p_Data = new AppData();

    /**
     * Status lines filled only by init_value: the time left before sharing stops, and the receive
     * rate.
     */
    private TextView tv_time_left, tv_get;
    private Spinner sp_duration, sp_rate;

    public P42_GPS() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.a42_gps, container, false);

        // The choice lists come from params 20 and 21 when the server sent them.
        Constant.copy_param_gps();

        tv_time_left = (TextView) v.findViewById(R.id.a42_gps_txt_time_left);
        tv_get = (TextView) v.findViewById(R.id.a42_gps_txt_get);

        ((TextView) v.findViewById(R.id.a42_gps_txt_duration)).setText(AppData.getLangTraduction(124));
        sp_duration = (Spinner) v.findViewById(R.id.a42_gps_sp_duration);
        // Spinner position i labels GPS_TIMER_MINUTE[i], and the click handler relies on that
        // index match to read the value back.
        sp_duration.setAdapter(getAdapter(Constant.GPS_TIMER_MINUTE, Constant.SINCE_UNIT[3]));
        // Starts on the first duration that covers the time left, e.g. 30 min for 28 min left.
        for (int i = 0; i < Constant.GPS_TIMER_MINUTE.length; i++) {
            // If no entry reaches the time left, nothing is selected and the spinner stays on its
            // first item.
            if (Constant.GPS_TIMER_MINUTE[i] >= Variable.getGPSTimeLeft()) {
                sp_duration.setSelection(i);
                break;
            }
        }

        ((TextView) v.findViewById(R.id.a42_gps_txt_rate)).setText(AppData.getLangTraduction(125));
        sp_rate = (Spinner) v.findViewById(R.id.a42_gps_sp_rate);
        sp_rate.setAdapter(getAdapter(Constant.GPS_FREQUENCY_SECOND, Constant.SINCE_UNIT[1]));
        for (int i = 0; i < Constant.GPS_FREQUENCY_SECOND.length; i++) {
            // Only an exact match is selected, so a stored rate missing from the list leaves the
            // spinner on its first item.
            if (Constant.GPS_FREQUENCY_SECOND[i] == Variable.GPS_FREQUENCY_SET) {
                sp_rate.setSelection(i);
                break;
            }
        }

        Button bt_save = (Button) v.findViewById(R.id.a42_gps_btn_confirme);
        bt_save.setText(AppData.getLangTraduction(3));
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Positions index the same arrays the adapters were built from, so those arrays
                // must not change while the page is open.
                save_gps(Constant.GPS_TIMER_MINUTE[sp_duration.getSelectedItemPosition()],
                        Constant.GPS_FREQUENCY_SECOND[sp_rate.getSelectedItemPosition()]);
            }
        });

        setToolBar();
        // Runs after every view field above is assigned, since it writes into tv_time_left and
        // tv_get.
        init_value();
        return v;
    }

    private void init_value() {
        tv_time_left.setText(AppData.getLangTraduction(126) + " " + Variable.TimeToStop());
        // The receive rate comes from GPS_FREQUENCY_GET, which this page only shows and never
        // sets.
        tv_get.setText(AppData.getLangTraduction(127) + " " + getLabel(Variable.GPS_FREQUENCY_GET, Constant.SINCE_UNIT[1]));
    }

    private ArrayAdapter<String> getAdapter(int[] values, String unit) {
        String[] labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            labels[i] = getLabel(values[i], unit);
        }
        // The adapter uses PageList.mainActivity as its context, not the fragment's.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(PageList.mainActivity, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /**
     * 0 reads "OFF", as Variable.TimeToStop shows it.
     */
    private String getLabel(int value, String unit) {
        // For example, 15 becomes "15 " followed by the unit, and 0 becomes "OFF" whatever the
        // unit.
        return (value == 0) ? "OFF" : value + " " + unit;
    }

    /**
     * The stop time is a local clock time, as Variable compares it. Both values are stored under
     * the parameter keys that gps reads at start, and the server keeps gps_set, which instruction
     * 1 sends back.
     */
    private void save_gps(int minute, int second) {
        // The 60000L literal keeps the product in long. For example, 30 minutes gives now +
        // 1,800,000 ms. A duration of 0 stores 0 as the stop time.
        Variable.GPS_TIME_TO_STOP = (minute == 0) ? 0 : System.currentTimeMillis() + minute * 60000L;
        Variable.GPS_FREQUENCY_SET = second;
        // The local values and both parameters are written before the request, so they stay even
        // if the server call fails.
        DbTool.parameterWrite(true, "gps_time_to_Stop", String.valueOf(Variable.GPS_TIME_TO_STOP));
        DbTool.parameterWrite(true, "gps_set", String.valueOf(second));

        // The server receives the duration in minutes, not the computed stop time.
        JSONObject jsonFilterParam = p_Data.getHttpPostParam();
        try {
            jsonFilterParam.put("instruction_code", 83);
            jsonFilterParam.put("gps_set", second);
            jsonFilterParam.put("gps_timer_minute", minute);
        } catch (JSONException e) {
            e.printStackTrace();
            // This return also skips the request, the gps restart and the label refresh, although
            // Variable and the stored parameters have already changed.
            return;
        }
        // The request runs asynchronously, and the gps restart below does not wait for its reply.
        new HttpInstruction().execute(jsonFilterParam);

        // init_gps_location creates the helper, rereads the parameters just written and starts.
        if (gps.locationHelper == null) {
            gps.init_gps_location();
        } else {
            gps.auto_gps_get_and_send();
        }
        init_value();
    }

    private void setToolBar() {
        PageList.toolbar.setTitle(AppData.getLangTraduction(51));

        // Setting the status bar color needs API 21, so older devices keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PageList.mainActivity.getWindow().setStatusBarColor(Color.parseColor(Constant.COLOR[3][3]));
        }
        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[3][0]));

        PageList.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        PageList.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageList.app_BackPressed();
            }
        });
        // Removes menu items left by the previous page.
        PageList.toolbar.getMenu().clear();
    }
}
