/*
 * Shows one text message, with the toolbar titled by title and coloured by palette row 0. The
 * title and msg fields are read in onCreateView, so they must be set before the view is created.
 * The back arrow calls PageList.app_BackPressed.
 */
package com.elrono.book.frag;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.global.Constant;
import com.elrono.book.global.PageList;

public class f2_msg extends Fragment {

    TextView msg_txt;
    public String title, msg;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.a14_msg, container, false);

        msg_txt = (TextView) rootView.findViewById(R.id.a14_msg_text_view);
        msg_txt.setText(msg);
        setToolBar();

        return rootView;
    }

    void setToolBar() {
        // setStatusBarColor exists only from API 21 on, so older devices keep their status bar
        // colour.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) { //>=api21
            Window window = PageList.mainActivity.getWindow();
            // The colours are fixed at palette row 0, unlike f1_user_info, which picks its row by
            // pageMenu.
            window.setStatusBarColor(Color.parseColor(Constant.COLOR[0][3]));
        }
        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[0][0]));
        PageList.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        PageList.toolbar.setTitle(title);
        PageList.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {PageList.app_BackPressed();}
        });
        // The menu is cleared so that no items show on this page.
        PageList.toolbar.getMenu().clear();
    }

    public void P14_msg() {
    }

}
