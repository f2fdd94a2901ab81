/*
 * Sends the entered secret code together with PageList.new_email to the server under instruction
 * 23, using the common POST parameters from AppData.
 */
package com.elrono.book.app;

import com.elrono.book.global.PageList;
import com.elrono.book.http.HttpInstruction;

import org.json.JSONException;
import org.json.JSONObject;

class P42_Data extends AppData {
    private P23_title p23_title;

    public P42_Data() {
    }

    public void valide_and_set_email(String secret_code) {
        JSONObject jsonFilterParam = getHttpPostParam();
        try {
            jsonFilterParam.put("instruction_code", 23);
            jsonFilterParam.put("clientSecret", secret_code);
            jsonFilterParam.put("email", PageList.new_email);
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSON error the method returns and no request is sent.
            return;
        }
        new HttpInstruction().execute(jsonFilterParam);
    }
}
