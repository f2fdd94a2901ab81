/*
 * Holds every screen of the app as a static field and swaps those screens into the activity's
 * fragment containers. first_display shows one of two things in fragment_main: the Nav fragment,
 * or au_main with a login form in fragment_auth. Inside Nav, each app_open_page call puts one page
 * in fragment_app and records it in AppActivePage for its tab. BackPressed follows a fixed
 * child-to-parent table or returns to the previous tab. Pages are built on first open and kept
 * until AppFreeMemory removes and nulls them. The same static state backs toasts, dialogs, auth
 * status text and a copy of device email contacts into the database.
 */
package com.elrono.book.global;

import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elrono.book.MainActivity;
import com.elrono.book.R;
import com.elrono.book.app.AppData;
import com.elrono.book.app.Nav;
import com.elrono.book.app.P11;
import com.elrono.book.app.P12;
import com.elrono.book.app.P12_add_info;
import com.elrono.book.app.P13b_add_cor;
import com.elrono.book.app.P21;
import com.elrono.book.app.P22;
import com.elrono.book.app.P22_add_book;
import com.elrono.book.app.P23_title;
import com.elrono.book.app.P31;
import com.elrono.book.app.P32;
import com.elrono.book.app.P32b_add_book;
import com.elrono.book.app.P41;
import com.elrono.book.app.P42;
import com.elrono.book.app.P42_GPS;
import com.elrono.book.auth.AuForgot;
import com.elrono.book.auth.AuLogin;
import com.elrono.book.auth.AuPassword;
import com.elrono.book.auth.AuRegister;
import com.elrono.book.auth.au_main;
import com.elrono.book.data.DbTool;
import com.elrono.book.frag.f1_user_info;
import com.elrono.book.frag.f2_msg;
import com.elrono.book.map.frag_google_map;
import com.elrono.book.map.frag_google_map_22_display;

import java.util.ArrayList;
import java.util.Hashtable;

public class PageList {

    /**
     * Activity whose fragment manager runs every transaction here, and whose context backs toasts,
     * dialogs and the contact query. It is never assigned in this class, so it must be set before
     * any of these methods run.
     */
    public static MainActivity mainActivity;
    public static ProgressBar progressBar;
    /**
     * Read by authToolbar and setToolbarItemTitle, so it must be set before either runs.
     */
    public static Toolbar toolbar;
    /**
     * Emptied by clean_debug_msg.
     */
    public static String debug_msg;

    // ---------------------
    // autentification
    // ---------------------
    public static au_main auMain;
    /**
     * Replaced with a new AuLogin each time the login form opens, so it is only nulled by
     * authRemoveFragment('L').
     */
    public static AuLogin auLogin;
    public static AuRegister auRegister;
    public static AuForgot auForgot;
    public static AuPassword auPassword;
    /**
     * Decides how BackPressed behaves. When true, back presses walk the auth forms; when false,
     * they go to app_BackPressed. first_display sets it false once authenticated, and open_auth
     * sets it true.
     */
    private static boolean isAuthPage = true;  /* start with authPage */

    // sauve la derniere fonction affichee
    public static char AuthActivePage = 'L';
    public static String email = "";
    public static String new_email = "";


    // ---------------------
    // MAIN APP
    // ---------------------
    public static Nav nav;
    /**
     * Index into AppActivePage of the tab shown now. app_open_page moves the old value into
     * LastActiveTab before storing the new one.
     */
    public static int ActiveTab;
    /**
     * Tab that was active before the latest app_open_page. app_BackPressed returns to it when the
     * current page has no parent in its table.
     */
    public static int LastActiveTab;
    /**
     * Last page opened on each tab, indexed by tab number: tab 1 starts on "p21", tab 2 on "p31"
     * and tab 3 on "p41". Index 0 holds "0", which matches no case in app_open_page, so opening
     * tab 0 this way changes no fragment until a real page has been stored there. removeAllApp
     * restores these starting values.
     */
    public static String[] AppActivePage = new String[]{"0", "p21", "p31", "p41"};


    // -----------
    // pAGES
    // -----------
    public static P11 p11;
    public static P12 p12;
    public static P12_add_info p12_add_info;

    // 2nd content of the INFO
    public static f1_user_info p13_user_info;

    //change user address
    public static P13b_add_cor p13b_add_cor;

    // tags: chat...  MAP...
    public static f2_msg p14_msg;
    /**
     * p14_map and p33_map are the same map type but kept apart, so each user info screen has its
     * own map with its own info_id and pageMenu.
     */
    public static frag_google_map p14_map;

    public static P21 p21;
    public static P22_add_book p22_add_book;
    public static P22 p22;
    public static frag_google_map_22_display p22_map;
    public static f2_msg p22_msg;
    public static P23_title p23_title;

    public static P31 p31;
    public static P32 p32;
    public static P32b_add_book p32b_add_book;
    /**
     * A second f1_user_info, separate from p13_user_info, so the two user info screens never share
     * one instance. app_open_page gives this one pageMenu 2 and the other pageMenu 0.
     */
    public static f1_user_info p32_user_info;
    public static frag_google_map p33_map;
    public static f2_msg p33_msg;

    // DECOUVRIR : row number where user went for DECOUVRIR3
    public static int p11_row;

    public static P41 p41;
    public static P42 p42;
    public static P42_GPS p42_GPS;

    /**
     * Picks the starting container. If AppData reports authentication, the Nav fragment fills
     * fragment_main and back presses go to the app table. Otherwise the auth container opens with
     * the login form.
     */
    public static void first_display() {
        if ( AppData.isAuthentification() ) {
            getNav();
            isAuthPage = false;
        } else {
            //open the authentification & login page
            open_auth();
        }
    }

    /**
     * Puts au_main into fragment_main first, then the login form into fragment_auth, and only then
     * switches back presses to auth mode.
     */
    public static void open_auth() {
        setAuthFragment();
        auth_open_page('L');
        isAuthPage = true;
    }

    /**
     * Back button
     * efface son contenu et le libere de la memoire
     */
    public static void BackPressed() {
        // In app mode, back navigation is handed over entirely to app_BackPressed.
        if ( ! isAuthPage) {
            app_BackPressed();
            return;
        } else {
            // Any secondary auth form returns to a fresh login form. The form that was showing is
            // then removed and its field nulled, so reopening it builds a new instance.
            if ( AuthActivePage == 'R' || AuthActivePage == 'F' || AuthActivePage == 'P' ) {
                // auth_open_page sets AuthActivePage to 'L', so the page shown is kept first.
                char shown = AuthActivePage;
                auth_open_page('L');
                authRemoveFragment(shown);
                return;
            }
            // on login, close the App
            if ( AuthActivePage == 'L' ) {
                PageList.mainActivity.finish();
            }
        }
        return;
    }

    /**
     * called from back button of APP usage
     */
    public static void app_BackPressed  () {
        // The table maps each child page name to the page a back press returns to. It is rebuilt
        // on every call, and its keys must match the names passed to app_open_page.
        Hashtable<String, String> back = new Hashtable<>();
        back.put("p12", "p11");
        back.put("p12_add_info", "p11");
        back.put("p13_user_info", "p12");
        back.put("p13b_add_cor", "p12");
        back.put("p14_map", "p13_user_info");
        back.put("p14_map_osm", "p13_user_info");
        back.put("p14_msg", "p13_user_info");
        back.put("p22", "p21");
        back.put("p22_add_book", "p21");
        back.put("p22_map", "p21");
        back.put("p22_msg", "p21");
        back.put("p23_title", "p22");
        back.put("p32", "p31");
        back.put("p32b_add_book", "p31");
        back.put("p32_user_info", "p31");
        back.put("p33_map", "p32_user_info");
        back.put("p33_msg", "p32_user_info");
        back.put("p42", "p41");
        back.put("p42_GPS", "p41");

        // Example: ActiveTab 2 is showing "p32_user_info". The lookup gives "p31", so
        // p32_user_info is freed and p31 reopens on tab 2. A name missing from the table, such as
        // the root "p21", reopens the page last recorded for LastActiveTab instead. app_open_page
        // always copies ActiveTab into LastActiveTab, so after a back press within one tab,
        // LastActiveTab equals that tab.
        if ( back.containsKey(AppActivePage[ActiveTab]) ) {
            // free the current page, then open its parent page
            String parent_page = back.get(AppActivePage[ActiveTab]);
            // The child is freed before its parent opens, so the next visit to that child builds a
            // new fragment instance rather than reusing the old one.
            AppFreeMemory(AppActivePage[ActiveTab]);
            app_open_page(ActiveTab, parent_page);
        } else {
            // other TAB
            app_open_page_tab(LastActiveTab);
        }

    }

    /**
     * close all forms which are uploeded on the AUTH fragment positio
     */
    public static void removeAllAuth() {
        // Each letter is removed in its own transaction and its field is nulled. A letter with no
        // live fragment only commits an empty transaction.
        authRemoveFragment('L');
        authRemoveFragment('R');
        authRemoveFragment('F');
        authRemoveFragment('P');
        authRemoveFragment('M');
    }

    /**
     * close all the app form and delete contents
     */
    public static void removeAllApp() {
        // Frees every page field and nav, each in its own transaction, then resets AppActivePage
        // to the starting pages. ActiveTab and LastActiveTab keep their values.
        AppFreeMemory("p11");
        AppFreeMemory("p12");
        AppFreeMemory("p12_add_info");
        AppFreeMemory("p12b");
        AppFreeMemory("p13_user_info");
        AppFreeMemory("p13b");
        AppFreeMemory("p13b_add_cor");
        AppFreeMemory("p14_msg");
        AppFreeMemory("p14_map");
        AppFreeMemory("p14_map_osm");
        // ------------
        AppFreeMemory("p21");
        AppFreeMemory("p22_add_book");
        AppFreeMemory("p22");
        AppFreeMemory("p22_map");
        AppFreeMemory("p22_msg");
        AppFreeMemory("p23_title");
        // ------------
        AppFreeMemory("p31");
        AppFreeMemory("p32");
        AppFreeMemory("p32b_add_book");
        AppFreeMemory("p32_user_info");
        AppFreeMemory("p33_map");
        AppFreeMemory("p33_msg");
        // ------------
        AppFreeMemory("p41");
        AppFreeMemory("p42");
        AppFreeMemory("p42_GPS");
        // ------------
        AppFreeMemory("nav");
        AppActivePage = new String[]{"0", "p21", "p31", "p41"};
    }

    //getNav
    public static void getNav() {

        // Reuses the held Nav or creates one. replace swaps out whatever fills fragment_main, for
        // example au_main after login.
        if ( nav == null ) {
            nav = new Nav();
        }
        FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_main, nav);
        ft.commit();
    }

    /**
     * shortcut
     */
    public static void app_open_page_tab(int cpt_onglet) {
        // Reopens the page last recorded for that tab. Before any navigation, tab 3 reopens "p41".
        app_open_page(cpt_onglet, AppActivePage[cpt_onglet]);
    }

    /*
     * in every case, contents is kept in memory
     */
    public static void app_open_page(int tab, String form) {

        // hide keyboard if exist
        if (AppActivePage[ActiveTab] == "p22"
                || AppActivePage[ActiveTab] == "p23"
                || AppActivePage[ActiveTab] == "p41"
                ||  AppActivePage[ActiveTab] == "p31"
                ||  AppActivePage[ActiveTab] == "p32"
               ) {
            // The test looks at the page being left, not the one being opened. The keyboard is
            // hidden only when leaving one of the listed pages.
            Outil.hideKeyboard();
        }

        // One transaction per call, and every case targets fragment_app. A form name with no case
        // commits an empty transaction but is still stored as the tab's page below.
        FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();

        switch ( form ) {

            case "p11" :
                // Each page is created on first open and kept afterwards, so its state survives
                // until AppFreeMemory nulls it.
                if ( p11 == null ) {
                    p11 = new P11();
                }
                // Only the tab roots p11, p21, p31 and p41 call ActivateToggle. That call needs
                // nav to be non-null, so getNav must have run since the last removeAllApp.
                nav.ActivateToggle();
                ft.replace(R.id.fragment_app, p11);
                break;
            case "p12" :
                if ( p12 == null ) {
                    p12 = new P12();
                }
                ft.replace(R.id.fragment_app, p12);
                break;
            case "p12_add_info" :
                if ( p12_add_info == null ) {
                    p12_add_info = new P12_add_info();
                }
                ft.replace(R.id.fragment_app, p12_add_info);
                break;
            case "p13_user_info" :
                //userInfo test
                if ( p13_user_info == null ) {
                    p13_user_info = new f1_user_info();
                }
                // Copies the identity of the row currently selected in p12, so p12 must still be
                // held with a current row. pageMenu 0 is what separates this instance from
                // p32_user_info, which gets 2.
                p13_user_info.pageMenu = 0;
                p13_user_info.fname = p12.getCurrenRow().fname;
                p13_user_info.lname = p12.getCurrenRow().lname;
                p13_user_info.user_id = p12.getCurrenRow().user_id;
                ft.replace(R.id.fragment_app, p13_user_info);
                break;
            case "p13b_add_cor" :
                if ( p13b_add_cor == null ) {
                    p13b_add_cor = new P13b_add_cor();
                }
                ft.replace(R.id.fragment_app, p13b_add_cor);
                break;
            case "p14_map" :
                // USER INFO displya
                if ( p14_map == null ) {
                    p14_map = new frag_google_map();
                }
                // Reads the row selected in p13_user_info, which must still be held. An info_type
                // of 45 sets is_gps_45 to true; any other type sets it false.
                p14_map.info_id = p13_user_info.getCurrenRow().info_id;
                p14_map.title = p13_user_info.getCurrenRow().title;
                p14_map.is_gps_45 = p13_user_info.getCurrenRow().info_type == 45;
                p14_map.pageMenu = 0;
                ft.replace(R.id.fragment_app, p14_map);
                break;
            case "p33_map" :
                // USER INFO display
                if ( p33_map == null ) {
                    p33_map = new frag_google_map();
                }
                // Same as the p14_map case, but fed from p32_user_info's selected row and given
                // pageMenu 2.
                p33_map.info_id = p32_user_info.getCurrenRow().info_id;
                p33_map.title = p32_user_info.getCurrenRow().title;
                p33_map.is_gps_45 = p32_user_info.getCurrenRow().info_type == 45;
                p33_map.pageMenu = 2;
                ft.replace(R.id.fragment_app, p33_map);
                break;
            case "p14_msg" :
                // USER INFO display
                if ( p14_msg == null ) {
                    p14_msg = new f2_msg();
                }
                // Title and body come from the row selected in p13_user_info, which must already
                // exist.
                p14_msg.title = p13_user_info.getCurrenRow().title;
                p14_msg.msg = p13_user_info.getCurrenRow().content;
                ft.replace(R.id.fragment_app, p14_msg);
                break;
            case "p21" :
                // PARCOURIR page
                if ( p21 == null ) {
                    p21 = new P21();
                }
                ft.replace(R.id.fragment_app, p21);
                nav.ActivateToggle();
                break;
            case "p22_add_book" :
                // PARCOURIR2
                if ( p22_add_book == null ) {
                    p22_add_book = new P22_add_book();
                }
                ft.replace(R.id.fragment_app, p22_add_book);
                break;
            case "p22" :
                // PARCOURIR2
                if ( p22 == null ) {
                    p22 = new P22();
                }
                ft.replace(R.id.fragment_app, p22);
                break;
            case "p22_map" :
                // PARCOURIR2  : GPS locality
                if ( p22_map == null ) {
                    p22_map = new frag_google_map_22_display();
                }
                // Reads the entry at p21.ADAP.row of p21's adapter list. p21 must still be held
                // and that row must point into the list. info_content is passed as coordinates
                // here, while p22_msg shows the same field as text.
                p22_map.title = PageList.p21.ADAP.list.get(p21.ADAP.row).info_title;
                p22_map.gps_coodination = PageList.p21.ADAP.list.get(p21.ADAP.row).info_content;
                p22_map.is_gps_45 = PageList.p21.ADAP.list.get(p21.ADAP.row).info_type == 45;
                ft.replace(R.id.fragment_app, p22_map);
                break;
            case "p22_msg" :
                // PARCOURIR3 : text displauy
                if ( p22_msg == null ) {
                    p22_msg = new f2_msg();
                }
                // Same source row as p22_map, but info_content is shown as the message body.
                p22_msg.title = PageList.p21.ADAP.list.get(p21.ADAP.row).info_title;
                p22_msg.msg = PageList.p21.ADAP.list.get(p21.ADAP.row).info_content;
                ft.replace(R.id.fragment_app, p22_msg);
                break;
            case "p23_title" :
                if ( p23_title == null ) {
                    p23_title = new P23_title();
                }
                // Captures p22's title text at the moment this page opens, so p22 must still be
                // held. Later edits in p22 are not seen until this page is reopened.
                p23_title.orgine_title = p22.title.getText().toString();
                ft.replace(R.id.fragment_app, p23_title);
                break;
            case "p31" :
                // page ORGANISE
                if ( p31 == null ) {
                    p31 = new P31();
                }
                ft.replace(R.id.fragment_app, p31);
                nav.ActivateToggle();
                break;
            case "p32" :
                // detail  the contact
                if ( p32 == null ) {
                    p32 = new P32();
                }
                ft.replace(R.id.fragment_app, p32);
                break;
            case "p32b_add_book":
                if ( p32b_add_book == null ) {
                    p32b_add_book = new P32b_add_book();
                }
                ft.replace(R.id.fragment_app, p32b_add_book);
                break;
            case "p32_user_info" :
                // user info clic on the contact list
                if ( p32_user_info == null ) {
                    p32_user_info = new f1_user_info();
                }
                // Same page type as p13_user_info, but filled from p31's selected row and given
                // pageMenu 2.
                p32_user_info.pageMenu = 2;
                p32_user_info.fname = p31.getCurrenRow().fname;
                p32_user_info.lname = p31.getCurrenRow().lname;
                p32_user_info.user_id = p31.getCurrenRow().user_id;
                ft.replace(R.id.fragment_app, p32_user_info);
                break;
            case "p33_msg" :
                // USER INFO display
                if ( p33_msg == null ) {
                    p33_msg = new f2_msg();
                }
                // Title and body come from the row selected in p32_user_info, which must already
                // exist.
                p33_msg.title = PageList.p32_user_info.getCurrenRow().title;
                p33_msg.msg = PageList.p32_user_info.getCurrenRow().content;
                ft.replace(R.id.fragment_app, p33_msg);
                break;
            case "p41" :
                // page account.
                if ( p41 == null ) {
                    p41 = new P41();
                }
                ft.replace(R.id.fragment_app, p41);
                nav.ActivateToggle();
                break;
            case "p42" :
                // page account.
                if ( p42 == null ) {
                    p42 = new P42();
                }
                ft.replace(R.id.fragment_app, p42);
                break;
            case "p42_GPS" :
                // page account.
                if ( p42_GPS == null ) {
                    p42_GPS = new P42_GPS();
                }
                ft.replace(R.id.fragment_app, p42_GPS);
                break;
        }

        ft.commit();

        // Bookkeeping runs after commit. Example: on tab 1 showing "p22", calling app_open_page(2,
        // "p32") sets LastActiveTab to 1, ActiveTab to 2 and AppActivePage[2] to "p32".
        LastActiveTab = ActiveTab;
        ActiveTab = tab;
        AppActivePage[tab] = form;
    }

    //called from the back button
    private static void AppFreeMemory(String page) {

        // Removes the named fragment and nulls its field in one transaction. Calling again for the
        // same name, or passing a name with no case, commits an empty transaction.
        FragmentTransaction  ft = mainActivity.getFragmentManager().beginTransaction();

        switch (page) {
            case "nav" :
                if ( nav != null ) {
                    ft.remove(nav);
                    nav = null;
                }
            case "p11" :
                if ( p11 != null ) {
                    ft.remove(p11);
                    p11 = null;
                }
                break;
            case "p12" :
                if ( p12 != null ) {
                    ft.remove(p12);
                    p12 = null;
                }
                break;
            case "p12_add_info" :
                if ( p12_add_info != null ) {
                    ft.remove(p12_add_info);
                    p12_add_info = null;
                }
                break;
            case "p13_user_info" :
                if ( p13_user_info != null ) {
                    ft.remove(p13_user_info);
                    p13_user_info = null;
                }
                break;
            case "p32_user_info" :
                if ( p32_user_info != null ) {
                    ft.remove(p32_user_info);
                    p32_user_info = null;
                }
                break;
            case "p13b_add_cor" :
                if ( p13b_add_cor != null ) {
                    ft.remove(p13b_add_cor);
                    p13b_add_cor = null;
                }
                break;
            case "p14_map" :
                if ( p14_map != null ) {
                    ft.remove(p14_map);
                    p14_map = null;
                }
                break;
            case "p33_map" :
                if ( p33_map != null ) {
                    ft.remove(p33_map);
                    p33_map = null;
                }
                break;
            case "p14_msg" :
                if ( p14_msg != null ) {
                    ft.remove(p14_msg);
                    p14_msg = null;
                }
                break;
            case "p33_msg" :
                if ( p33_msg != null ) {
                    ft.remove(p33_msg);
                    p33_msg = null;
                }
                break;
            case "p21" :
                if ( p21 != null ) {
                    ft.remove(p21);
                    p21 = null;
                }
                break;
            case "p22_add_book" :
                if ( p22_add_book != null ) {
                    ft.remove(p22_add_book);
                    p22_add_book = null;
                }
                break;
            case "p22" :
                if ( p22 != null ) {
                    ft.remove(p22);
                    p22 = null;
                }
                break;
            case "p22_map" :
                if ( p22_map != null ) {
                    ft.remove(p22_map);
                    p22_map = null;
                }
                break;
            case "p22_msg" :
                if ( p22_msg != null ) {
                    ft.remove(p22_msg);
                    p22_msg = null;
                }
                break;
            case "p23_title" :
                if ( p23_title != null ) {
                    ft.remove(p23_title);
                    p23_title = null;
                }
                break;
            case "p31" :
                if ( p31 != null ) {
                    ft.remove(p31);
                    p31 = null;
                }
                break;
            case "p32" :
                if ( p32 != null ) {
                    ft.remove(p32);
                    p32 = null;
                }
                break;
            case "p32b_add_book":
                if ( p32b_add_book != null ) {
                    ft.remove(p32b_add_book);
                    p32b_add_book = null;
                }
                break;
            case "p41" :
                if ( p41 != null ) {
                    ft.remove(p41);
                    p41 = null;
                }
                break;
            case "p42" :
                if ( p42 != null ) {
                    ft.remove(p42);
                    p42 = null;
                }
                break;
            case "p42_GPS" :
                if ( p42_GPS != null ) {
                    ft.remove(p42_GPS);
                    p42_GPS = null;
                }
                break;

        }
        ft.commit();
    }

    /**
     * CLASS AUTHENTICATION
     */
    public static void setAuthFragment() {

        // Reuses au_main if it is held and puts it in fragment_main, replacing Nav when coming
        // from the app.
        if ( auMain == null ) {
            auMain = new au_main();
        }

        FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_main, auMain);
        ft.commit();
    }

    /**
     * Displau the authetification pasge
     *
     * @param page 'L' login, 'R' register, 'F' forgot password, 'P' password
     */
    public static void auth_open_page(char page) {
        // Replaces whatever form fills fragment_auth. Register, forgot and password forms are
        // reused until authRemoveFragment nulls them.
        FragmentTransaction ft = mainActivity.getFragmentManager().beginTransaction();

        switch ( page ) {
            case 'L' :
                //login
                auLogin = new AuLogin();
                // Login is always a fresh instance. replace takes the previous one out of the
                // container, and the field now points to the new one.
                ft.replace(R.id.fragment_auth, auLogin);
                break;
            case 'R' :
                // Register Form
                if ( auRegister == null ) {
                    auRegister = new AuRegister();
                }
                ft.replace(R.id.fragment_auth, auRegister);
                break;
            case 'F' :
                // FORGOT PASSWORD
                if ( auForgot == null ) {
                    auForgot = new AuForgot();
                }
                ft.replace(R.id.fragment_auth, auForgot);
                break;
            case 'P' :
                // password form
                if ( auPassword == null ) {
                    auPassword = new AuPassword();
                }
                ft.replace(R.id.fragment_auth, auPassword);
                break;
        }
        ft.commit();

        // Recorded for BackPressed even for a letter with no case, in which case only an empty
        // transaction was committed.
        AuthActivePage = page;

        // Only 'R', 'F' and 'P' set up the back arrow. Opening 'L' does not touch the toolbar.
        if(page == 'R' || page == 'F' || page=='P') {

            authToolbar();
        }

        //hide keyboard
        Outil.hideKeyboard();
    }

    /**
     * Clears the toolbar menu and sets a back arrow whose click reopens login. Unlike BackPressed,
     * that click does not remove or null the form that was showing, so the form is reused next
     * time.
     */
    private static void authToolbar() {

        //clear menu
        toolbar.getMenu().clear();

        // add < to return
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                auth_open_page('L');
            }
        });
    }

    /**
     * 'M' stands for au_main; the other letters match auth_open_page. Nulling the field makes the
     * next open of that form build a new instance.
     */
    private static void authRemoveFragment(char page) {
        FragmentTransaction  ft = mainActivity.getFragmentManager().beginTransaction();

        switch (page) {
            case 'M' :
                if ( auMain != null ) {
                    ft.remove(auMain);
                    auMain = null;
                }
                break;
            case 'L' :
                if ( auLogin != null ) {
                    ft.remove(auLogin);
                    auLogin = null;
                }
                break;
            case 'R' :
                if ( auRegister != null ) {
                    ft.remove(auRegister);
                    auRegister = null;
                }
                break;
            case 'F' :
                if ( auForgot != null ) {
                    ft.remove(auForgot);
                    auForgot = null;
                }
                break;
            case 'P' :
                if ( auPassword != null ) {
                    ft.remove(auPassword);
                    auPassword = null;
                }
                break;
        }
        ft.commit();
    }


    //notify success of fail, based on table MESSAGE
    public static void notify(int msg_code){
        notify_prefix_suffix(msg_code, "", "");
    }

    public static void notify_prefix_suffix(int msg_code, String prefix, String suffix) {

        // Looks the code up in the message table. An unknown code returns before any toast is
        // built.
        ArrayList<Object[]> list = DbTool.getTable("select severity, txt from message where msg_code = ?",
                new String[]{String.valueOf(msg_code)});
        if ( list.size() <= 0 ) {
            return;
        }

        // The cast through long requires a boxed Long from DbTool. Any other boxed type throws
        // ClassCastException here.
        int severity = (int) (long) list.get(0)[0];
        // Only the first row is used. Example: prefix "3 " with stored text "books added" and an
        // empty suffix gives "3 books added".
        String msg = prefix + (String) list.get(0)[1] + suffix;

        Toast toast = Toast.makeText(PageList.mainActivity, msg, Toast.LENGTH_LONG);

        // reset color for every case
        View view = toast.getView();

        // Severity 1 to 4 picks a background colour; any other value keeps the toast's default
        // background.
        switch ( severity ) {
            case 1: // OK success
                view.setBackgroundColor(PageList.mainActivity.getResources().getColor (R.color.notifyOk));
                break;
            case 2: // error
                view.setBackgroundColor(PageList.mainActivity.getResources().getColor (R.color.notifyError));
                break;
            case 3: // Info
                view.setBackgroundColor(PageList.mainActivity.getResources().getColor (R.color.notifyInfo));
                break;
            case 4: // warning
                view.setBackgroundColor(PageList.mainActivity.getResources().getColor (R.color.notifyWarning));
                break;
        }

        // The text is set to white for every severity, including unmatched ones.
        TextView text = (TextView) view.findViewById(android.R.id.message);
        text.setTextColor(Color.WHITE);

        //if button on bottom left position, set tle notify to the panel right bottom
        toast.setGravity(Gravity.BOTTOM|Gravity.RIGHT, 0, 0);
        toast.show();
    }


    /**
     * Display & store the message
     * severityCode 0 is OK, 1 is error
     */
    public static void auth_display_msg(TextView progressBar_im, int severityCode, String notif) {

        // for NOTIFICATION message
        progressBar_im.setText(notif);

        // manage color  OK
        if ( severityCode == 0 ) {
            // Codes 0 and 1 set the OK or error colour. Any other code still replaces the text but
            // keeps its current colour.
            progressBar_im.setTextColor(mainActivity.getResources().getColor(R.color.notifyOk));
        }

        if ( severityCode == 1 ) {
            //ERR
            progressBar_im.setTextColor(PageList.mainActivity.getResources().getColor (R.color.notifyError));
        }
    }

    public static void add_debug_msg(String new_msg) {
    }

    public static void clean_debug_msg() {
        debug_msg = "";
    }


    /**
     * Shows free text on a fixed red background, without the message-table lookup or severity
     * colours used by notify_prefix_suffix.
     */
    public static void notify_txt(String notify) {

        Toast toast = Toast.makeText(PageList.mainActivity, notify, Toast.LENGTH_LONG);

        //if button on bottom left position, set tle notify to the panel right bottom
        toast.setGravity(Gravity.BOTTOM|Gravity.RIGHT, 0, 0);

        // Get a handle to the Toast's entire view, and set the background color to red.
        View view = toast.getView();
        view.setBackgroundColor(Color.RED);

        // Get a handle to the Toast's TextView, and set the text color to white.
        TextView text = (TextView) view.findViewById(android.R.id.message);
        text.setTextColor(Color.WHITE);
        toast.show();
    }

    /**
     * The dialog cannot be dismissed with back or an outside touch. The Close listener is empty
     * because a positive button already dismisses the dialog.
     */
    public static void message_box(String title, String txt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity)
                .setTitle(title)
                .setMessage(txt)
                .setCancelable(false)
                .setPositiveButton("Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        builder.show();
    }

    public static void setToolbarItemTitle(String txt) {
        // The toolbar menu must already hold at least one item when this runs.
        toolbar.getMenu().getItem(0).setTitle(txt);
        toolbar.setTitleTextColor(Color.WHITE);
    }

    /**
     * Refills the contacts in three steps. DbTool's temporary contact table is reset, each email
     * row from the device contacts provider is inserted, then p32_contact_fill runs.
     */
    public static void saveContactToDbase() {

        DbTool.p32_contact_tmp_init();

        ContentResolver cr = PageList.mainActivity.getContentResolver();
        String[] projection = { ContactsContract.CommonDataKinds.Email.ADDRESS, ContactsContract.Contacts.DISPLAY_NAME};
        // Email rows are one per address, so a contact with two addresses inserts two rows with
        // the same display name. Column 0 is the address and column 1 the name, following the
        // projection order.
        Cursor pCur  = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection, null, null, null);

        // moveToFirst is false for an empty result. Nothing is inserted, but the cursor is still
        // closed and the fill still runs.
        if (pCur.moveToFirst()) {
            do {
                DbTool.p32_contact_tmp_insert(pCur.getString(0), pCur.getString(1));
            } while (pCur.moveToNext());
        }
        pCur.close();

        // load from database
        DbTool.p32_contact_fill();

    }

} //END public class PageList {
