/*
 * Provides the screen for creating a new info entry or editing one picked in P21's list. The
 * constructor reads `PageList.p21.ADAP.row`. A value of -1 gives create mode, with a row of type
 * tiles. Any other value gives edit mode, with the row's type fixed and its values copied into the
 * fields. Each type change runs `set_change_type`, which sets the keyboard, bottom margin, map and
 * field visibility from the shared `info_type`. The toolbar's done item sends the title and text
 * to `P22_Data` to add or update. `openMap` and `create_closeMap` share `fragmenet_map` and
 * `map_frameLayout` to show or drop the embedded map.
 */
package com.elrono.book.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.DisplayImage;
import com.elrono.book.global.MyLocation;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;
import com.elrono.book.map.frag_google_map_22;
import com.elrono.book.map.gps;

import java.util.regex.Pattern;

public class P22 extends Fragment {

    /**
     * Does validation and posting for this screen, and holds a back-reference to this fragment so
     * it can call `notify` and read `p23_title_List`.
     */
    public P22_Data p_Data;
    public EditText title;
    public EditText content;
    private ImageView content_img;
    public EditText msg;
    private LinearLayout ll_menu;
    private LinearLayout ll_menu_update;
    private LinearLayout ll_content;
    private LinearLayout ll_help;
    private FrameLayout LF_icon;
    public TextView tv_help_txt;
    public TextView textView_marge;
    /**
     * -1 means a new entry. Any other value is an index into `PageList.p21.ADAP.list` for the
     * entry being edited.
     */
    public int current_position = -1;
    /**
     * Drives every branch in `set_visible`, `set_keyboard` and the save handler. In create mode a
     * tile click changes it. In edit mode it is loaded once from the list row.
     */
    private int info_type = 10;
    /**
     * `placeHolder` and `help_txt` are indexed by `getCreateIndexFromInfotype`, so their order
     * must follow `CREATE_TYPE_INFO`.
     */
    private String[] help_txt;
    private String[] placeHolder;

    Button bt_lang;
    public FrameLayout fl_help;
    /**
     * Filled from another page, then read and set back to null by `P22_Data.updateLangTitle`.
     */
    public P23_title_List p23_title_List;
    /**
     * Non-null only between `openMap` and `create_closeMap`. `create_closeMap` uses this to tell
     * whether a map is currently attached.
     */
    public frag_google_map_22 fragmenet_map;
    public FrameLayout map_frameLayout;
    /**
     * Built only by `add_menu`, one tile per `CREATE_TYPE_INFO` entry. It exists only in create
     * mode, which is why `set_menu_brillant` is called only there.
     */
    LinearLayout[] items;

    /**
     * The row is read when the fragment is constructed, so P21's adapter row must already be set
     * at that point.
     */
    public P22() {
        p_Data = new P22_Data(this);
        current_position = PageList.p21.ADAP.row;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.a22, container, false);

        ll_menu = (LinearLayout) v.findViewById(R.id.a22_ll);
        ll_menu_update = (LinearLayout) v.findViewById(R.id.a22_ll_update);
        ll_content = (LinearLayout) v.findViewById(R.id.a22_LL_content);
        title = (EditText) v.findViewById(R.id.a22_title);
        content = (EditText) v.findViewById(R.id.a22_content);
        content_img = (ImageView) v.findViewById(R.id.a22_img_content);
        msg = (EditText) v.findViewById(R.id.a22_msg);
        ll_help = (LinearLayout) v.findViewById(R.id.a22_LL_help);
        LF_icon = (FrameLayout) v.findViewById(R.id.a22_help_icon);
        DisplayImage.replaceEmojiToFL(LF_icon, Constant.CONTACT_EMOJI[8], 30);
        ll_help.setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[8]));
        tv_help_txt = (TextView) v.findViewById(R.id.a22_txt_help);
        fl_help = (FrameLayout) v.findViewById(R.id.a22_FL_help);
        textView_marge = (TextView) v.findViewById(R.id.a22_bottom_marge);
        map_frameLayout = (FrameLayout) v.findViewById(R.id.fragment_a22_map);
        bt_lang = (Button) v.findViewById(R.id.a22_bt_lang_Title);
        bt_lang.setText(DbTool.getIsoLang());

        title.setHint(AppData.getLangTraduction(40));

        // `set_lang_txt` must run before `set_change_type`, because `set_visible` indexes the
        // arrays it fills.
        set_UI_format();
        set_lang_txt();

        setToolBar();

        if(current_position == -1){
            add_menu();
            set_menu_brillant();
            ll_menu_update.setVisibility(View.GONE);
        }else{
            // The type has to be loaded before `add_menu_update`, which picks its icon and label
            // from `info_type`.
            info_type = PageList.p21.ADAP.list.get(current_position).info_type;
            add_menu_update();
            // For types 40 and 45 this opens the map. `set_change_type` below keeps that map,
            // because `create_closeMap` only removes it for other types.
            copy_values(info_type);
            ll_menu.setVisibility(View.GONE);
        }

        set_change_type();

        bt_lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageList.app_open_page(1,"p23_title");
            }
        });

        content_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_click_event();
            }
        });

        return v;
    }

    /**
     * Runs on first build and after every tile click. The map is closed before the visibility
     * update, so switching away from types 40 and 45 hides the map frame.
     */
    private void set_change_type() {
        Outil.hideKeyboard();
        set_keyboard();
        set_bottom_marge();
        create_closeMap();
        set_visible();
    }

    /**
     * Also called at the end of `set_visible`. Backgrounds are set only on API 16 and above,
     * because `View.setBackground` appeared there.
     */
    private void set_UI_format() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            msg.setBackground(DisplayImage.getGradientDrawable(1));
            title.setBackground(DisplayImage.getGradientDrawable(1));
            content.setBackground(DisplayImage.getGradientDrawable(1));
        }

        Typeface eventFont = ResourcesCompat.getFont(PageList.mainActivity, R.font.notoserif_regular);

        msg.setTypeface(eventFont);
        title.setTypeface(eventFont);
        content.setTypeface(eventFont);
        tv_help_txt.setTypeface(eventFont);

        msg.setTextColor(Color.parseColor(Constant.COLOR[1][2]));
        title.setTextColor(Color.parseColor(Constant.COLOR[1][2]));
        content.setTextColor(Color.parseColor(Constant.COLOR[1][2]));
        tv_help_txt.setTextColor(Color.parseColor(Constant.COLOR[1][2]));

    }

    private void set_lang_txt() {
        // `Pattern.quote` makes `split` treat the separator literally, even when it contains regex
        // metacharacters.
        placeHolder = AppData.getLangTraduction(107).split(Pattern.quote(Constant.CONST_SEPARATOR[Constant.SEPARATOR_LANG]));
        help_txt = AppData.getLangTraduction(111).split(Pattern.quote(Constant.CONST_SEPARATOR[Constant.SEPARATOR_LANG]));

    }

    /**
     * Builds the edit-mode header showing the fixed type. The `getIndexFromInfotype` index selects
     * both the emoji and the label in `menu_string`, so both arrays must share that order.
     */
    private void add_menu_update()
    {
        String[] menu_string = AppData.getLangTraduction(106).split(Pattern.quote(Constant.CONST_SEPARATOR[Constant.SEPARATOR_LANG]));

        // create layout params.
        LinearLayout.LayoutParams params_FL_icon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_FL_icon.topMargin = Outil.dpToPx(5);
        params_FL_icon.bottomMargin = Outil.dpToPx(5);
        params_FL_icon.leftMargin = Outil.dpToPx(10);
        params_FL_icon.gravity = Gravity.CENTER;


        // edit space.
        FrameLayout FL_icon = new FrameLayout(PageList.mainActivity);
        FL_icon.setLayoutParams(params_FL_icon);
        ll_menu_update.addView(FL_icon);
        int info_index = Constant.getIndexFromInfotype(info_type);
        DisplayImage.replaceLogo(FL_icon, Constant.TYPE_INFO_EMOJI[info_index], 40, 1);


        // edit txt_menu
        LinearLayout.LayoutParams params_txt_menu = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_txt_menu.leftMargin = Outil.dpToPx(15);
        params_txt_menu.weight = 1;
        params_txt_menu.gravity = Gravity.CENTER_VERTICAL;

        TextView txt_menu = new TextView(PageList.mainActivity);
        txt_menu.setText(menu_string[info_index]);
        txt_menu.setTextSize(16);
        txt_menu.setSingleLine(true);
        txt_menu.setGravity(Gravity.CENTER_VERTICAL);
        txt_menu.setTextColor(Color.parseColor(Constant.COLOR[1][2]));
        txt_menu.setLayoutParams(params_txt_menu);
        ll_menu_update.addView(txt_menu);


        ll_menu_update.setBackgroundColor(Color.parseColor(Constant.COLOR[1][1]));

    }

    /**
     * Builds one 80dp tile per `CREATE_TYPE_INFO` entry. Each entry is an index into the
     * `TYPE_INFO_*` arrays, and `TYPE_INFO_INDEX` turns that index into the `info_type` value
     * stored on click.
     */
    private void add_menu() {

        String[] menu_string = AppData.getLangTraduction(106).split(Pattern.quote(Constant.CONST_SEPARATOR[Constant.SEPARATOR_LANG]));

        items = new LinearLayout[Constant.CREATE_TYPE_INFO.size()];

        // create layout params.
        LinearLayout.LayoutParams params_icon = new LinearLayout.LayoutParams(Outil.dpToPx(80), Outil.dpToPx(80));
        params_icon.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams params_FL_icon = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params_FL_icon.topMargin = Outil.dpToPx(5);
        params_FL_icon.bottomMargin = Outil.dpToPx(5);
        params_FL_icon.gravity = Gravity.CENTER;

        for (int i = 0; i < Constant.CREATE_TYPE_INFO.size(); i++) {
            int info_index = Constant.CREATE_TYPE_INFO.get(i);
            // edit space.
            LinearLayout space_icon = new LinearLayout(PageList.mainActivity);
            space_icon.setLayoutParams(params_icon);
            space_icon.setOrientation(LinearLayout.VERTICAL);

            FrameLayout FL_icon = new FrameLayout(PageList.mainActivity);
            FL_icon.setLayoutParams(params_FL_icon);
            space_icon.addView(FL_icon);


            // Captured by the click listener below, so each tile remembers its own type value.
            int create_info_type = Constant.TYPE_INFO_INDEX[info_index];
            DisplayImage.replaceLogo(FL_icon, Constant.TYPE_INFO_EMOJI[info_index], 30, 1);

            DisplayImage.addLabelSmall(space_icon, menu_string[info_index]);
            space_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    info_type = create_info_type;
                    // The content is cleared so text typed for the previous type is not validated
                    // against the new type's filter.
                    content.setText("");
                    set_menu_brillant();
                    set_change_type();
                }
            });
            // Tile position `i` must line up with `getCreateIndexFromInfotype`, which
            // `set_menu_brillant` uses to choose the highlighted tile.
            items[i] = space_icon;
            ll_menu.addView(space_icon);
        }
    }

    /**
     * Only the tile whose position equals the create index of `info_type` gets the `COLOR[1][4]`
     * background. Every other tile is reset to `COLOR_MSG[9]`, so an earlier highlight is cleared.
     */
    private void set_menu_brillant() {

        for (int i = 0; i < Constant.CREATE_TYPE_INFO.size(); i++) {
            if (i == Constant.getCreateIndexFromInfotype(info_type)) {
                items[i].setBackgroundColor(Color.parseColor(Constant.COLOR[1][4]));
            } else {
                items[i].setBackgroundColor(Color.parseColor(Constant.COLOR_MSG[9]));
            }
        }
    }


    private void img_click_event(){
        // The content image reacts only for type 40, where it fills the content with the current
        // position.
        if(info_type == 40){
            getGPS();
        }
    }

    /**
     * Type 10 uses the `msg` field alone. Type 40 shows the content and the clickable image. Type
     * 45 shows the content disabled. Every other type shows the content plus the help panel. The
     * content hint is set for all types except 10 and 45.
     */
    private void set_visible() {
        if (info_type != 10 && info_type != 45) {
            content.setHint(placeHolder[Constant.getCreateIndexFromInfotype(info_type)]);
        }
        switch (info_type) {
            case 10:
                msg.setHint(placeHolder[Constant.getCreateIndexFromInfotype(info_type)]);
                msg.setVisibility(View.VISIBLE);
                ll_content.setVisibility(View.GONE);
                ll_help.setVisibility(View.GONE);
                content_img.setVisibility(View.GONE);
                break;
            case 40:
                msg.setVisibility(View.GONE);
                ll_content.setVisibility(View.VISIBLE);
                ll_help.setVisibility(View.GONE);
                content_img.setVisibility(View.VISIBLE);
                break;
            case 45:
                msg.setVisibility(View.GONE);
                ll_content.setVisibility(View.VISIBLE);
                content.setEnabled(false);
                ll_help.setVisibility(View.GONE);
                content_img.setVisibility(View.GONE);
                break;
            default:
                msg.setVisibility(View.GONE);
                ll_content.setVisibility(View.VISIBLE);
                ll_help.setVisibility(View.VISIBLE);
                tv_help_txt.setText(help_txt[Constant.getCreateIndexFromInfotype(info_type)]);
                // `INVISIBLE` keeps the image's space in the layout, unlike `GONE` in the other
                // branches.
                content_img.setVisibility(View.INVISIBLE);
                DisplayImage.replaceLogo(fl_help, Constant.TYPE_INFO_HELP_IMAGE[Constant.getIndexFromInfotype(info_type)], 0, 1);
        }
        // Style is reapplied after every visibility change.
        set_UI_format();
    }

    /**
     * The bottom margin is hidden only for type 40 and shown for every other type.
     */
    private void set_bottom_marge() {
        if (info_type == 40) {
            textView_marge.setVisibility(View.GONE);
        } else {
            textView_marge.setVisibility(View.VISIBLE);
        }
    }

    private void set_keyboard() {
        // the third character of the type's category selects the keyboard
        String keyboard_code = Constant.TYPE_INFO_CATEGORIE[Constant.getIndexFromInfotype(info_type)].substring(2, 3);
        Log.i("ELRONO- ", "keyboard_code = " + keyboard_code);
        switch (keyboard_code) {
            case "P":
                content.setInputType(InputType.TYPE_CLASS_PHONE);
                break;
            case "I":
                content.setInputType(InputType.TYPE_CLASS_TEXT);
                break;
            case "T":
                content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                break;
            case "G":
                content.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;
            case "E":
                content.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            default:
                content.setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * The stored content goes into `msg` for type 10 and into `content` otherwise. For types 40
     * and 45 the same stored content is also passed to `openMap` as the coordinate string.
     */
    private void copy_values(int info_type) {
        title.setText(PageList.p21.ADAP.list.get(current_position).info_title);
        if (info_type == 10) {
            msg.setText(PageList.p21.ADAP.list.get(current_position).info_content);
        } else {
            content.setText(PageList.p21.ADAP.list.get(current_position).info_content);
        }
        if (info_type == 40 || info_type == 45) {
            openMap(PageList.p21.ADAP.list.get(current_position).info_content, PageList.p21.ADAP.list.get(current_position).info_title);
        }
    }

    void setToolBar() {
        // The status bar colour is set only on API 21 and above, where `Window.setStatusBarColor`
        // exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PageList.mainActivity.getWindow().setStatusBarColor(Color.parseColor(Constant.COLOR[1][3]));
        }
        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[1][0]));
        PageList.toolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
        PageList.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageList.app_BackPressed();
            }
        });
        // The menu is cleared before inflating, so items left on the shared toolbar by an earlier
        // page are not kept alongside this one.
        PageList.toolbar.getMenu().clear();
        PageList.toolbar.inflateMenu(R.menu.tb_m_one);
        PageList.toolbar.getMenu().getItem(0).setIcon(R.drawable.ic_done_white_24dp);

        // Translation 41 titles create mode and 42 titles edit mode.
        if (current_position == -1) {
            PageList.toolbar.setTitle(AppData.getLangTraduction(41));
        } else {
            PageList.toolbar.setTitle(AppData.getLangTraduction(42));
        }

        PageList.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if(item.getItemId() == R.id.tb_m_one_0){
                    // When offline, the handler shows notification 284 and returns false without
                    // saving. Any other menu item falls through and returns true.
                    if(!Outil.isOnline()){
                        PageList.notify(284);
                        return false;
                    }
                    String cp_info = "";
                    // The text is read from the same field `set_visible` shows: `msg` for type 10,
                    // `content` otherwise.
                    if (info_type == 10) {
                        cp_info = msg.getText().toString();
                    } else {
                        cp_info = content.getText().toString();
                    }
                    if (current_position == -1) {
                        p_Data.add_info(info_type, title.getText().toString(), cp_info);
                    } else {
                        p_Data.updatde_info(current_position, title.getText().toString(), cp_info);
                    }
                }

                return true;
            }
        });
    }

    private void getGPS() {
        Outil.hideKeyboard();
        // With no location available, the handler asks for permission and returns. The user must
        // tap the image again once permission is granted.
        MyLocation myLocation = gps.locationHelper.GetBestLocation();
        if (myLocation == null) {
            gps.locationHelper.askPemission();
            return;
        }
        double latitude = myLocation.getLatitude();
        double longitude = myLocation.getLongitude();
        // Builds a string such as "48.85, 2.35" from latitude 48.85 and longitude 2.35. This
        // string is both the content text and the map input.
        String gps_coodination = Double.toString(latitude) + ", " + Double.toString(longitude);
        content.setText(gps_coodination);
        openMap(gps_coodination, title.getText().toString());
    }

    /**
     * Each call builds a new map fragment and replaces whatever occupies the container. Its fields
     * are set before the commit so the fragment has them when it starts.
     */
    private void openMap(String gps_coodination, String title) {
        FragmentManager fragmentManager = PageList.mainActivity.getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmenet_map = new frag_google_map_22();
        fragmenet_map.title = title;
        fragmenet_map.gps_coodination = gps_coodination;
        fragmentTransaction.replace(R.id.fragment_a22_map, fragmenet_map);
        fragmentTransaction.commit();
        map_frameLayout.setVisibility(View.VISIBLE);
    }

    private void create_closeMap() {
        // The map is dropped only when a map exists and the type is neither 40 nor 45. Resetting
        // the field to null makes later calls do nothing.
        if (info_type != 40 && info_type != 45) {
            if (fragmenet_map != null) {
                FragmentManager fragmentManager = PageList.mainActivity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().remove(fragmenet_map);
                fragmentTransaction.commit();
                fragmenet_map = null;
                map_frameLayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Prefixes the message with the placeholder text of the given type and a trailing space.
     */
    public void notify(int message_id, int info_type){
        PageList.notify_prefix_suffix(message_id,placeHolder[Constant.getCreateIndexFromInfotype(info_type)] + " ","");
    }


}
