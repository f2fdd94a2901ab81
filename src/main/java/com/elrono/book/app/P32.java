/*
 * Builds an invitation screen with two searchable lists of rows that can be ticked. The first
 * holds address-book contacts whose email is not in the connections or outgoing requests; the
 * second holds second-degree connections not already in either request table. Each search box or
 * select-all box rebuilds its list through P32_Data, and the rows carry the ticks, so ADAP and
 * ADAP2 are replaced rather than updated. The message, the optional email and the tick count
 * decide whether the toolbar send icon is white or grey. Tapping send checks the fields and passes
 * the message, both adapters and the email to P32_Data.send_email.
 */
package com.elrono.book.app;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.global.Constant;
import com.elrono.book.global.DisplayImage;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

public class P32 extends Fragment {
    /**
     * Created with the fragment and given this instance; it also supplies the translated labels
     * used below.
     */
    public  P32_Data p_Data =new P32_Data(this);
    /**
     * Replaced on every refresh_list_search, and null until the first list is filled, which
     * getNbSelected allows for.
     */
    public  P32_List ADAP;
    public  P32_List2 ADAP2;
    private RecyclerView RVIEW2;

    public EditText msg,email,name_search,name_search2;
    CheckBox select_all,select_all2;

    private TextView
            title_contact,
            title_contact2,
            tv_help;


    private FrameLayout FL_help,FL_help_open;
    private LinearLayout  LL_help,LL_main;

    private RecyclerView RVIEW;




    public P32() {
    }



    /**
     * Every view is bound before set_UI_format and the listeners run, because those read all the
     * fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View RV = inflater.inflate(R.layout.a32, container, false);

        LL_main=RV.findViewById(R.id.a32_LL_Man);

        LL_help=RV.findViewById(R.id.a32_help_open);
        FL_help=RV.findViewById(R.id.a32_help_close_FL);
        tv_help=RV.findViewById(R.id.a32_info_help);
        FL_help_open=RV.findViewById(R.id.a32_help_open_FL);
        init_help();


        title_contact=RV.findViewById(R.id.a32_contact_title);
        title_contact.setText(p_Data.getLangTraduction(104));
        name_search =RV.findViewById(R.id.a32_name_search);
        select_all =RV.findViewById(R.id.a32_select_all);

        title_contact2=RV.findViewById(R.id.a32_contact_title2);
        title_contact2.setText(p_Data.getLangTraduction(123));
        name_search2 =RV.findViewById(R.id.a32_name_search2);
        select_all2 =RV.findViewById(R.id.a32_select_all2);


        msg=RV.findViewById(R.id.a32_message);
        email=RV.findViewById(R.id.a32_email);
        set_UI_format();


        select_all.setText(AppData.getLangTraduction(91));
        select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh_search();
            }
        });

        select_all2.setText(AppData.getLangTraduction(91));
        select_all2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refresh_search2();
            }
        });


        // Each RecyclerView gets its layout manager here, before the first refresh sets an adapter
        // on it.
        RVIEW =  (RecyclerView) RV.findViewById(R.id.v32_list);
        RVIEW.setLayoutManager(new LinearLayoutManager(PageList.mainActivity, LinearLayoutManager.VERTICAL, false));

        RVIEW2 =  (RecyclerView) RV.findViewById(R.id.v32_list2);
        RVIEW2.setLayoutManager(new LinearLayoutManager(PageList.mainActivity, LinearLayoutManager.VERTICAL, false));


        // List one is filled only once contact access is granted. List two reads only local
        // tables, so it is filled at once with no keyword and no rows ticked.
        contact_permission_copyDb_fillList();
        refresh_list_search2("",false);
        name_search.addTextChangedListener(textWatcherName);
        name_search2.addTextChangedListener(textWatcherName2);
        msg.addTextChangedListener(textWatcherMessage);
        email.addTextChangedListener(textWatcherMessage);

        setToolBar();

        // Tapping empty space in the main layout hides the soft keyboard.
        LL_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Outil.hideKeyboard(view);
            }
        });


        return RV;
    }

    /**
     * The help panel starts hidden. The small emoji frame opens the panel and hides itself; the
     * larger one inside the panel closes it and shows the small one again, so the two swap each
     * time.
     */
    private void init_help(){
        DisplayImage.replaceEmojiToFL(FL_help,Constant.CONTACT_EMOJI[8],20);
        DisplayImage.replaceEmojiToFL(FL_help_open,Constant.CONTACT_EMOJI[8],30);
        tv_help.setText(p_Data.getLangTraduction(116));
        tv_help.setTextColor(Color.parseColor(Constant.COLOR[0][2]));
        LL_help.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[8]));
        LL_help.setVisibility(View.GONE);

        FL_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LL_help.setVisibility(View.VISIBLE);
                FL_help.setVisibility(View.GONE);
            }
        });
        FL_help_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LL_help.setVisibility(View.GONE);
                FL_help.setVisibility(View.VISIBLE);
            }
        });
    }
    /**
     * View.setBackground exists only from API 16, so older devices keep the layout's own
     * backgrounds. The message field uses the italic font and the other fields use the regular
     * one.
     */
    private void set_UI_format(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            msg.setBackground(DisplayImage.getGradientDrawable(2));
            email.setBackground(DisplayImage.getGradientDrawable(2));
            name_search.setBackground(DisplayImage.getGradientDrawable(2));
            name_search2.setBackground(DisplayImage.getGradientDrawable(2));
        }

        Typeface T1 = ResourcesCompat.getFont(PageList.mainActivity, R.font.notoserif_regular);
        Typeface T2 = ResourcesCompat.getFont(PageList.mainActivity, R.font.notoserif_italic);
        msg.setTypeface(T2);
        email.setTypeface(T1);
        name_search.setTypeface(T1);
        name_search2.setTypeface(T1);

        msg.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
        email.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
        name_search.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
        select_all.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
        name_search2.setTextColor(Color.parseColor(Constant.COLOR[2][2]));
        select_all2.setTextColor(Color.parseColor(Constant.COLOR[2][2]));

        email.setHint(AppData.getLangTraduction(29));
        msg.setHint(AppData.getLangTraduction(30));
    }

    /**
     * Runs a fresh query and installs a new adapter, so every row starts ticked or unticked
     * according to selected, and any ticks set by hand are lost. The row count is appended to the
     * select-all label: 12 rows give the label followed by " - 12".
     */
    public void refresh_list_search(String name_keyword,Boolean selected) {
        ADAP = new P32_List(p_Data.getInfoList_search(name_keyword,selected));
        RVIEW.setAdapter(ADAP);
        ADAP.notifyDataSetChanged();

        select_all.setText(AppData.getLangTraduction(91)+" - "+ADAP.list.size());
    }
    /**
     * Same as refresh_list_search, but for the second-degree list and its own select-all box.
     */
    public void refresh_list_search2(String name_keyword,Boolean selected) {
        ADAP2 = new P32_List2(p_Data.getInfoList_search2(name_keyword,selected));
        RVIEW2.setAdapter(ADAP2);
        ADAP2.notifyDataSetChanged();

        select_all2.setText(AppData.getLangTraduction(91)+" - "+ADAP2.list.size());
    }


    /**
     * Styles the activity's shared toolbar for this screen; the status bar colour needs API 21.
     * The menu is cleared before inflating so that repeated calls do not add a second send item,
     * and item 0 starts grey until setSendBtnEnable runs.
     */
    public void setToolBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PageList.mainActivity.getWindow().setStatusBarColor(Color.parseColor(Constant.COLOR[2][3]));
        }

        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[2][0]));
        PageList.toolbar.setTitle(AppData.getLangTraduction(90));

        PageList.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        PageList.toolbar.setNavigationOnClickListener(new Toolbar.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageList.app_BackPressed();
            }
        });

        PageList.toolbar.getMenu().clear();
        PageList.toolbar.inflateMenu(R.menu.tb_m_one);
        PageList.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_send_grey_24dp);

        PageList.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Outil.hideKeyboard();
                // Only the send item is handled, and the trimmed message and email go to
                // send_email only when isOKforSend passes.
                switch (item.getItemId()) {
                    case R.id.tb_m_one_0:
                        if(isOKforSend()){
                            p_Data.send_email(msg.getText().toString().trim(),ADAP,ADAP2,email.getText().toString().trim());
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * The message must not be blank. The email may be empty, but if given it must match the email
     * pattern; both failures raise the same notice 219. The number of ticked rows is not checked
     * here, so send_email decides whether anything is posted.
     */
    private boolean isOKforSend(){
        if(msg.getText().toString().trim().equals("")){
            PageList.notify(219);
            return false;
        }

        String mail=email.getText().toString().trim();
        if(mail.equals("")==false && Outil.isRegexValid(mail,Constant.CONST_REGEXP[Constant.REGEXP_EMAIL])==false){
            PageList.notify(219);
            return false;
        }
        return true;
    }
    /**
     * Tests the trimmed email against the pattern only, with no separate case for an empty field.
     */
    private boolean isEmailOK(){
        String mail=email.getText().toString().trim();
        return Outil.isRegexValid(mail,Constant.CONST_REGEXP[Constant.REGEXP_EMAIL]);
    }


    /**
     * Reads the keyword and the select-all state, rebuilds list one, then updates the icon because
     * the tick count may have changed.
     */
    private void refresh_search(){
        refresh_list_search(name_search.getText().toString().trim(),select_all.isChecked());
        setSendBtnEnable();
    }
    private void refresh_search2(){
        refresh_list_search2(name_search2.getText().toString().trim(),select_all2.isChecked());
        setSendBtnEnable();
    }

    /**
     * Fires on every keystroke, so each character runs a new database query and replaces the
     * adapter.
     */
    private TextWatcher textWatcherName =new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            refresh_search();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    private TextWatcher textWatcherName2 =new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            refresh_search2();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };
    /**
     * Shared by the message and email fields; it only recomputes the send icon.
     */
    private TextWatcher textWatcherMessage =new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            setSendBtnEnable();
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    /**
     * The icon is white only when the message is not blank and at least one row is ticked or the
     * email matches the pattern. For example, message "hi" with nothing ticked and an empty email
     * gives grey; ticking one row turns it white.
     */
    public void setSendBtnEnable() {
        int selectedNB=p_Data.getNbSelected(ADAP,ADAP2);
        String msg_txt=msg.getText().toString().trim();
        if((selectedNB<=0 && isEmailOK()==false)||msg_txt.equals("")){
            PageList.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_send_grey_24dp);
        }else{
            PageList.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_send_white_24dp);
        }
    }

    /**
     * Before API 23, contact permission is granted at install, so the list is filled at once. On
     * newer systems without the permission, a request is made with PERMISSION_CONTACT_CODE and the
     * list is left unfilled here.
     */
    public void contact_permission_copyDb_fillList() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PageList.mainActivity.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                PageList.mainActivity.requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, Constant.PERMISSION_CONTACT_CODE);
            } else {
               copyDbAndInitList();
            }
        }else{
            copyDbAndInitList();
        }
    }

    /**
     * The select-all boxes are unticked before the refresh so that rows come back unticked.
     * Clearing the text fields afterwards can fire the watchers, which refresh again with the same
     * empty state and update the icon.
     */
    public void init_list() {
        select_all.setChecked(false);
        select_all2.setChecked(false);
        refresh_list_search("",false);
        refresh_list_search2("",false);
        email.setText("");
        name_search.setText("");
        name_search2.setText("");
    }

    /**
     * PageList.saveContactToDbase is called before the query because getInfoList_search reads the
     * contact table; only list one is refreshed.
     */
    public void copyDbAndInitList() {
            PageList.saveContactToDbase();
            refresh_list_search("",false);
    }
}
