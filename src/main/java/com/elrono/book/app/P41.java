/*
 * Preferences page with three button rows: email, language, and a third that opens page p42_GPS.
 * Their labels and values are filled in by P41Data. onCreateView wires and colours each button,
 * resets the shared toolbar, then lets p_Data write the labels and current values. The language
 * button opens a list dialog built by p_Data.getLangList, and picking an entry sends the change
 * and then releases the lists. The email button opens a dialog whose confirm button, when the
 * device is online, stores the typed address in PageList.new_email and asks P41Data to send it.
 */
package com.elrono.book.app;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.global.Constant;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

// preference
public class P41 extends Fragment {
    /**
     * Built with a back reference so P41Data can write into this page's views.
     */
    public P41Data p_Data = new P41Data(this);

    TextView tv_email, tv_lang, tv_gps;
    /**
     * Public because P41Data sets their text directly.
     */
    public Button bt_email, bt_lang, bt_gps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.a41, container, false);

        tv_email = (TextView) v.findViewById(R.id.a41_txt_email);
        bt_email = (Button) v.findViewById(R.id.a41_btn_email);
        bt_email.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                ChangeEmail();
            }
        });

        tv_lang = (TextView) v.findViewById(R.id.a41_txt_lang);
        bt_lang = (Button) v.findViewById(R.id.a41_btn_lang);
        bt_lang.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                showDialogLang();
            }
        });

        tv_gps = (TextView) v.findViewById(R.id.a41_txt_gps);
        bt_gps = (Button) v.findViewById(R.id.a41_btn_gps);
        bt_gps.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                openGPS();
            }
        });

        bt_email.setTextColor(Color.parseColor(Constant.COLOR_MSG[4]));
        bt_lang.setTextColor(Color.parseColor(Constant.COLOR_MSG[4]));
        bt_gps.setTextColor(Color.parseColor(Constant.COLOR_MSG[4]));

        setToolBar();
        // Both calls write into the views found above, so they must run after every findViewById.
        p_Data.setUILang();
        p_Data.init_value();
        return v;
    }

    public void openGPS(){
       PageList.app_open_page(3, "p42_GPS");
    }

    public void showDialogLang() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PageList.mainActivity);
        builder.setTitle(AppData.getLangTraduction(82));
        // getLangList fills lang_id_lst in the same order as the dialog items, so
        // lang_id_lst.get(which) is the id of the chosen entry.
        builder.setItems(p_Data.getLangList(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                p_Data.changeLang(p_Data.lang_id_lst.get(which));
                // The lists are dropped after a choice, and getLangList reloads them from the
                // database each time the dialog opens.
                p_Data.removeLangList_1();
            }
        });
        builder.setNegativeButton(AppData.getLangTraduction(7), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //Action for "Cancel".
            }
        });

        final AlertDialog alert = builder.create();
        alert.show();
    }

    public void setToolBar(){
        PageList.toolbar.setTitle(AppData.getLangTraduction(11));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PageList.mainActivity.getWindow().setStatusBarColor(Color.parseColor(Constant.COLOR[3][3]));
        }
        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[3][0]));
        // Clearing the menu removes items left by the previous page, so this page shows none.
        PageList.toolbar.getMenu().clear();
    }

    private void ChangeEmail() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PageList.mainActivity);
        View viewDialog = PageList.mainActivity.getLayoutInflater().inflate(R.layout.a41_dialog1, null);
        builder.setView(viewDialog);

        final EditText edt = (EditText) viewDialog.findViewById(R.id.a11_new_email);

        builder.setTitle(AppData.getLangTraduction(76));
        builder.setMessage(AppData.getLangTraduction(77));
        builder.setCancelable(false); //Touche back inactive whit cancel

        // The builder's button would dismiss the dialog on any press, so this empty listener is
        // replaced after show() by one that can keep the dialog open when the input is empty.
        builder.setPositiveButton(AppData.getLangTraduction(3), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //Stay here
            }
        });

        builder.setNegativeButton(AppData.getLangTraduction(7), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //Action for "Cancel".
            }
        });
        // getButton returns the button only after the dialog is shown, so show() must come first.
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // When offline, the confirm button is disabled, so only cancel can close this
        // non-cancelable dialog.
        if (Outil.isOnline()) {
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored globally because P41Data.change_email and P42 read PageList.new_email
                    // instead of taking a parameter.
                    PageList.new_email = edt.getText().toString();
                    // Empty input returns with the dialog still open, because the automatic
                    // dismiss was bypassed.
                    if( PageList.new_email == null || PageList.new_email.equals("") )
                      return;
                    alertDialog.dismiss();
                    PageList.p41.p_Data.change_email();
                }
            });
        } else {
            positiveButton.setEnabled(false);
            PageList.notify(284);
        }
    }
}
