/*
 * Builds the navigation drawer fragment that frames the app. On view creation it installs the
 * toolbar as the action bar and publishes the drawer, toolbar and progress bar through static
 * Constant and PageList fields. It also keeps handles to the menu items and header views and
 * starts the server request through its Nav_Data helper. Nav_Data later writes the header text and
 * menu titles through these public fields. A drawer click opens a PageList tab, finishes the
 * activity or logs out, and the drawer closes after every click.
 */
package com.elrono.book.app;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.DisplayImage;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

public class Nav extends Fragment implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Fragments need a public no-argument constructor so the platform can re-create them.
     */
    public Nav() {
    }

    /**
     * Built with the fragment and holding it, so its methods can fill the views below; those stay
     * null until onCreateView has run.
     */
    public Nav_Data nav_Data = new Nav_Data(this);

    /**
     * Header and menu handles are looked up once in onCreateView; Nav_Data sets their text.
     */
    public TextView header1;
    public MenuItem menuItem0;
    public MenuItem menuItem1;
    public MenuItem menuItem2;
    MenuItem menuItem3;
    MenuItem menuItem4;
    MenuItem menuItem6;
    MenuItem menuItem7;

    FrameLayout myPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.a01_frag, container, false);

        PageList.toolbar = (Toolbar) v.findViewById(R.id.toolbar_app);
        // Pages later retitle this same toolbar and replace its menu through PageList.toolbar.
        PageList.mainActivity.setSupportActionBar(PageList.toolbar);
        // ***************************************************************************
        //    Constant.drawer = layout detail (page)   :(DrawerLayout)  drawer
        //    NavigationView.OnNavigationItemSelectedListener = layout navigation
        // ***************************************************************************
        Constant.drawer = (DrawerLayout) v.findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) v.findViewById(R.id.nav_view);
        // Clicks on drawer items go to onNavigationItemSelected below.
        navigationView.setNavigationItemSelectedListener(this);

        // menu
        Menu menu = navigationView.getMenu();
        menuItem0 = menu.findItem(R.id.nav0);
        menuItem1 = menu.findItem(R.id.nav1);
        menuItem2 = menu.findItem(R.id.nav2);
        menuItem3 = menu.findItem(R.id.nav3);
        menuItem4 = menu.findItem(R.id.nav4);

        menuItem6 = menu.findItem(R.id.nav6);
        menuItem7 = menu.findItem(R.id.nav7);

        // The name label and photo frame sit in the first header view.
        View hView = navigationView.getHeaderView(0);  //id header
        header1 = (TextView) hView.findViewById(R.id.header1);
        myPhoto = (FrameLayout) hView.findViewById(R.id.a0_my_photo);

        // Shared through PageList so other code can show or hide the one progress bar.
        PageList.progressBar = (ProgressBar) v.findViewById(R.id.progressBar_app);

// get data server if online
        nav_Data.get_http_data();

        return v;
    }

    /**
     * Ties a drawer toggle to the activity, the shared drawer and the toolbar, then syncs it to
     * the drawer's current state. Constant.drawer and PageList.toolbar must already be set by
     * onCreateView. Each call adds another drawer listener.
     */
    public void ActivateToggle() {
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                PageList.mainActivity,
                Constant.drawer,
                PageList.toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close
        ) {
        };
        Constant.drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings action is consumed with no further effect; other items get the default
        // handling.
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
// Handle navigation view item clicks here.
        switch (item.getItemId()) {
            // Items 0 to 3 open the tab with the same index; nav4 has no case and only closes the
            // drawer.
            case R.id.nav0:
                PageList.app_open_page_tab(0);
                break;
            case R.id.nav1:
                PageList.app_open_page_tab(1);
                break;
            case R.id.nav2:
                PageList.app_open_page_tab(2);
                break;
            case R.id.nav3:
                PageList.app_open_page_tab(3);
                break;

            case R.id.nav6:      // exit
                PageList.mainActivity.finish();
                break;
            // Nav_Data.logout clears the session and local data before it sends the logout
            // request.
            case R.id.nav7:    // logout
                nav_Data.logout();
                break;
        }

        // Runs for every item, handled or not.
        Constant.drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * For example, "Ann" and "Lee" give "AL"; an empty name adds no letter.
     */
    public void setMyPhoto() {
        // Initials come from the stored names; DisplayImage receives user id 0, the id the local
        // user_photo row uses for the device owner.
        String first_name = DbTool.parameterRead("first_name");
        String last_name = DbTool.parameterRead("last_name");
        String firstLetter = Outil.firstLetter(first_name) + Outil.firstLetter(last_name);
        DisplayImage.setPhoto(myPhoto, 0, firstLetter, 18, 60,0);
    }

    /**
     * Does the same as setMyPhoto with the id as a long literal; it redraws the header photo and
     * does not touch header1.
     */
    public void setName() {
        String first_name = DbTool.parameterRead("first_name");
        String last_name = DbTool.parameterRead("last_name");
        String firstLetter = Outil.firstLetter(first_name) + Outil.firstLetter(last_name);
        DisplayImage.setPhoto(myPhoto, 0L, firstLetter, 18, 60, 0);
    }

}
