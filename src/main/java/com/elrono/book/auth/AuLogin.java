/*
 * Login screen fragment. It binds the email and password fields and keeps the login button enabled
 * only while both pass Outil's checks. Clicks go to AuLoginData.login, or to the register ('R')
 * and forgot-password ('F') pages through PageList. While shown, it also owns the shared toolbar:
 * it clears and colours it and adds a menu entry that opens a language picker backed by
 * AuLoginData's lists. Server replies arrive in httpReception, which stores the session id on
 * success and otherwise shows a combination of auth messages.
 */
package com.elrono.book.auth;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

import org.json.JSONException;
import org.json.JSONObject;

public class AuLogin extends Fragment {

    private Button btnLogin;
    private Button btnFgetPwd;

    private Button btnRegister;
    private TextView msg;
    private EditText pwd;
    public EditText email;
    private TextView title;
    private TextInputLayout email_layout;
    private TextInputLayout pwd_layout;


    /**
     * Public so other code can reach login and language handling; it holds this fragment so it can
     * call putMsg and read email.
     */
    public AuLoginData auLoginData = new AuLoginData(this);


    @Override
    public void onStart() {
        super.onStart();
        // Refilled on every start, not only on creation, so an address stored in PageList.email by
        // the forgot-password flow appears when the user comes back here.
        email.setText(PageList.email);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.au_login, container, false);

        title = (TextView) rootView.findViewById(R.id.au_login_title);
        email_layout = (TextInputLayout) rootView.findViewById(R.id.au_login_email_layout);

        pwd_layout = (TextInputLayout) rootView.findViewById(R.id.au_login_pwd_layout);

        email = (EditText) rootView.findViewById(R.id.au_login_email);
        pwd = (EditText) rootView.findViewById(R.id.au_login_pwd);

        msg = (TextView) rootView.findViewById(R.id.au_login_msg);


        email.setText(PageList.email);


        btnLogin = (Button) rootView.findViewById(R.id.btn_login);
        // Disabled until mEntryWatcher sees both a valid password and a valid email.
        btnLogin.setEnabled(false);
        btnLogin
                .setOnClickListener(new View.OnClickListener() {


                    public void onClick(View arg0) {
                        Outil.hideKeyboard();
                        auLoginData.login(email.getText().toString(), pwd.getText().toString());
                    }
                });


        btnRegister = (Button) rootView.findViewById(R.id.btn_link_signup);
        btnRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Switching to Register screen
                PageList.auth_open_page('R');
            }
        });
        btnFgetPwd = (Button) rootView.findViewById(R.id.btn_forget_pwd);
        btnFgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageList.auth_open_page('F');
            }
        });
        // Both fields share one watcher because the enabling rule depends on both values, so a
        // change to either re-evaluates the pair.
        email.addTextChangedListener(mEntryWatcher);
        pwd.addTextChangedListener(mEntryWatcher);

        // Clears whatever navigation, title and menu a previous screen left on the shared toolbar.
        setNullToolBar();

        // Only posts the language request with the stored lang_id; the labels are set by
        // setUILang, which this method does not call.
        auLoginData.initLang();

        return rootView;
    }

    private TextWatcher mEntryWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // For example, a valid email with an empty password keeps the button disabled;
            // AuLoginData.login still re-checks both values on click.
            if (Outil.isValidPassword(pwd.getText().toString()) && Outil.isValidEmail(email.getText().toString()))
                btnLogin.setEnabled(true);
            else
                btnLogin.setEnabled(false);
        }

        public void afterTextChanged(Editable s) {

        }

    };


    void putMsg(int erreur_code, String text) {
        PageList.auth_display_msg(msg, erreur_code, text);
    }

    /**
     * Fills every label from the language tables and then rebuilds the toolbar, so the language
     * name in the menu matches the current setting.
     */
    public void setUILang() {
        title.setText(auLoginData.getAuthMessage(0));
        btnLogin.setText(auLoginData.getAuthLangUi("bt_login"));
        btnRegister.setText(auLoginData.getAuthLangUi("bt_new_account"));
        btnFgetPwd.setText(auLoginData.getAuthLangUi("FgetPwd"));
        email_layout.setHint(auLoginData.getAuthLangUi("login_email"));
        pwd_layout.setHint(auLoginData.getAuthLangUi("login-password_auth"));
        setToolbarAuthLogin();
    }


    public void showDialogLang() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PageList.mainActivity);
        builder.setTitle(auLoginData.getAuthMessage(23));
        // The item list and lang_id_lst come from the same query in AuLoginData.getLangList, so
        // index which in the dialog is the same index in lang_id_lst.
        builder.setItems(auLoginData.getLangList(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                auLoginData.changeLang(auLoginData.lang_id_lst.get(which));
                // The lists are cleared only after changeLang has read the chosen id; swapping
                // these two lines would read a null list. Cancel leaves the lists in place until
                // the next getLangList rebuilds them.
                auLoginData.removeLangList_1();
            }
        });

        builder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

// create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void setNullToolBar() {
        PageList.toolbar.setNavigationOnClickListener(null);
        PageList.toolbar.setTitle("");
        PageList.toolbar.setNavigationIcon(null);
        // Clearing the menu keeps setToolbarAuthLogin from stacking a second copy of tb_m_one each
        // time it runs.
        PageList.toolbar.getMenu().clear();
    }


    public void setToolbarAuthLogin() {
        String menuTitle;
        // Window.setStatusBarColor exists only from API 21, so older devices keep the default
        // status bar colour.
        if (Build.VERSION.SDK_INT >= 21) {
            PageList.mainActivity.getWindow().setStatusBarColor(Color.parseColor(Constant.COLOR[0][3]));
        }
        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[0][0]));

        setNullToolBar();
        PageList.toolbar.inflateMenu(R.menu.tb_m_one);

        // The first menu item shows the current language name followed by a fixed symbol. A tap on
        // any toolbar menu item opens the language dialog.
        menuTitle = DbTool.getLangName() + " \uD83D\uDD3D";
        PageList.toolbar.getMenu().getItem(0).setTitle(menuTitle);
        PageList.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showDialogLang();
                return true;
            }
        });

    }


    public void httpReception(int message_code, JSONObject jsonObj) {

        // Code 0 is success: the sessionid from the reply is saved in the parameter table before
        // the first page is shown. If the reply lacks sessionid, the generic failure message 4 is
        // shown instead and no navigation happens.
        if (message_code == 0) {
            String sessionId;
            try {
                sessionId = jsonObj.getString("sessionid");
                DbTool.parameterWrite(true, "sessionid", sessionId);
                PageList.first_display();
            } catch (JSONException e) {
                putMsg(1, auLoginData.getAuthMessage(4));
            }
        } else if (message_code == 1) {
            // Codes 1 and 2 each join two messages on separate lines; any other code falls back to
            // message 4.
            putMsg(1, auLoginData.getAuthMessage(17) + "\n" + auLoginData.getAuthMessage(22));
        } else if (message_code == 2) {
            putMsg(1, auLoginData.getAuthMessage(20) + "\n" + auLoginData.getAuthMessage(21));
        } else {
            putMsg(1, auLoginData.getAuthMessage(4));
        }
    }


}
