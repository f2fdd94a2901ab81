/*
 * Hosts the app's single activity. On creation it sets the main layout, builds the local database
 * helper, registers itself in the shared PageList and asks PageList to show the first page. A back
 * press closes the navigation drawer when it is open and otherwise goes to PageList. A
 * contact-permission result imports contacts when granted, then refreshes the contact page if it
 * is showing.
 */
package com.elrono.book;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

import com.elrono.book.data.DbCarnet;
import com.elrono.book.global.Constant;
import com.elrono.book.global.PageList;


public class MainActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a00_activity_main);
        // Constructed only for its side effect; the instance is not kept.
        new DbCarnet(this);
        // Set before first_display, so any code reached from it can find the activity through
        // PageList.
        PageList.mainActivity = this;
        PageList.first_display();
    }

    @Override
    public void onBackPressed() {
        // Nav sets the drawer when it inflates its layout; while it is null, back presses go
        // straight to PageList.
        if (Constant.drawer != null) {
            if (Constant.drawer.isDrawerOpen(GravityCompat.START)) {
                Constant.drawer.closeDrawer(GravityCompat.START);
            } else {
                PageList.BackPressed();
            }
        } else {
            PageList.BackPressed();
        }
    }

    /**
     * Returning false shows no activity options menu; pages put their own items on the shared
     * toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }


//***************************************************************
// handle permission request response
//***************************************************************
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constant.PERMISSION_CONTACT_CODE: { // READ_CONTACTS
// If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
// permission was granted: save the contacts
                    PageList.saveContactToDbase();
                }
                // The refresh runs whether or not permission was granted, but only when tab 2 is
                // active and its current page is "p32".
                if (PageList.AppActivePage[PageList.ActiveTab].equals("p32") && PageList.ActiveTab == 2) {
                    PageList.p32.init_list();
                }
                return;
            }
        }
    }

}
