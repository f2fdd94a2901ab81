/*
 * Page where the user confirms an email change by entering a secret code, working with the address
 * that P41 stored in PageList.new_email. It labels two input fields, one with the current email
 * from local storage and one with the new email. Its button joins the two trimmed inputs into one
 * string and passes it to P42_Data.valide_and_set_email. The toolbar gets this page's colours, a
 * back arrow that returns to the previous page, and an empty menu.
 */
package com.elrono.book.app;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.data.DbTool;
import com.elrono.book.global.Constant;
import com.elrono.book.global.PageList;

// preference
public class P42 extends Fragment {
    /**
     * P42_Data needs no reference to this fragment, because it reads only the code passed in and
     * PageList.new_email.
     */
    public P42_Data p_Data = new P42_Data();

    private Button bt_save;
    private TextInputLayout layout_1, layout_2;

    private TextView help_txt;
    private EditText code_1, code_2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.a42, container, false);

        help_txt = (TextView) v.findViewById(R.id.a42_help_txt);

        code_1 = (EditText) v.findViewById(R.id.a42_old_secret_code);
        code_2 = (EditText) v.findViewById(R.id.a42_new_secret_code);

        layout_1 = (TextInputLayout) v.findViewById(R.id.a42_old_secret_code_layout);
        layout_2 = (TextInputLayout) v.findViewById(R.id.a42_new_secret_code_layout);

        help_txt.setText(AppData.getLangTraduction(78));

        String old_secret_code = AppData.getLangTraduction(80);
        layout_1.setHint(old_secret_code + " - " + DbTool.parameterRead("email"));
        code_1.setHint(old_secret_code);
        // The new address shown here is only the value P41 stored, so it is set before this page
        // opens.
        layout_2.setHint(old_secret_code + " - " + PageList.new_email);
        code_2.setHint(old_secret_code);

        bt_save = (Button) v.findViewById(R.id.a42_btn_confirme);
        bt_save.setText(AppData.getLangTraduction(79));
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: inputs " 123 " and "456" become "123456". The first field always comes
                // first.
                String secret_code = code_1.getText().toString().trim() + code_2.getText().toString().trim();
                p_Data.valide_and_set_email(secret_code);
            }
        });

        setToolBar();
        return v;
    }

    private void setToolBar(){

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PageList.mainActivity.getWindow().setStatusBarColor(Color.parseColor(Constant.COLOR[3][3]));
        }
        PageList.toolbar.setBackgroundColor(Color.parseColor(Constant.COLOR[3][0]));

        PageList.toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        PageList.toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                PageList.app_BackPressed();
            }
        });
        // Clearing the menu leaves no action from the previous page on this one.
        PageList.toolbar.getMenu().clear();
    }
}
