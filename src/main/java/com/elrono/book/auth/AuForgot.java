/*
 * Drives the password-reset screen. The user types an email, and the send button is enabled only
 * while the text is a valid address. A click hands the work to AuForgotData.setPwd, which
 * validates again and posts the reset request. The server's answer reaches httpReception: on code
 * 0 it swaps the form for a button leading to page 'P', and on any other code it shows an error.
 * All texts are looked up through AuForgotData, so they follow the stored language.
 */
package com.elrono.book.auth;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

public class AuForgot extends Fragment {


    TextView msg;
    Button btnAskNewPassword;
    TextInputLayout email_layout;
    EditText email;
    LinearLayout linearLayout_1;
    Button btnChosePassword;
    private TextView title;

    /**
     * Created by the field initialiser, so it exists before onCreateView runs. It keeps a
     * reference back to this fragment so it can read email and call putMsg.
     */
    AuForgotData auForgotData = new AuForgotData(this);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.au_forgot, container, false);

        title = (TextView)rootView.findViewById(R.id.au_forgot_title);
        email_layout = (TextInputLayout)rootView.findViewById(R.id.au_forgot_email_layout);
        email = (EditText) rootView.findViewById(R.id.au_forgot_email);
        btnAskNewPassword = (Button) rootView.findViewById(R.id.btn_forgot);
        // Starts disabled because an empty field is never a valid email; mEntryWatcher enables it
        // once the text passes.
        btnAskNewPassword.setEnabled(false);
        msg = (TextView) rootView.findViewById(R.id.au_forgot_msg);
        btnChosePassword = (Button) rootView.findViewById(R.id.btn_forgot_ChosePwd);
        email.addTextChangedListener(mEntryWatcher);
        btnAskNewPassword.setOnClickListener(new View.OnClickListener() {

                public void onClick(View arg0) {
                    auForgotData.setPwd();
                }
         });
        linearLayout_1 = (LinearLayout)rootView.findViewById(R.id.au_forgot_view_1);

        // Must run after every view is bound, since it sets their texts and hides
        // btnChosePassword.
        setUILang();


        return rootView;
    }


    private TextWatcher mEntryWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Reads the whole field rather than the changed slice s, so a paste or deletion
            // re-checks the full address.
            if (Outil.isValidEmail(email.getText().toString()))
                btnAskNewPassword.setEnabled(true);
            else
                btnAskNewPassword.setEnabled(false);
        }

        public void afterTextChanged(Editable s) {

        }

    };


    public void httpReception(int message_code)
    {
        // Code 0 means success: message 3 is shown, the email form is hidden and the
        // password-choice button appears. Its listener is attached only here, so the button has no
        // action before a successful reply.
        if (message_code == 0) {
             putMsg(0, auForgotData.getAuthMessage(3));
             linearLayout_1.setVisibility(View.GONE); //this is layout
            btnChosePassword.setVisibility(View.VISIBLE);
                    btnChosePassword.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageList.auth_open_page('P');
                    }

                });
        }
        else  {
            putMsg(1, auForgotData.getAuthMessage(4));
        }
    }

    void putMsg(int erreur_code, String text)
    {
        // erreur_code is passed through unchanged; in this file 0 goes with success or progress
        // messages and 1 with failures.
        PageList.auth_display_msg(msg,erreur_code,text);
    }

    void setUILang() {
        title.setText(auForgotData.getAuthMessage(0));
        email_layout.setHint(auForgotData.getAuthLangUi("reset_email"));
        btnAskNewPassword.setText(auForgotData.getAuthLangUi("button_reset"));
        btnChosePassword.setText(auForgotData.getAuthLangUi("pwd_fget_setPwd"));
        // Kept hidden until httpReception receives code 0.
        btnChosePassword.setVisibility(View.GONE);

    }
}
