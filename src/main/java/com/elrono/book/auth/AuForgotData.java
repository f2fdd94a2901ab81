/*
 * Sends the password-reset request for AuForgot. setPwd re-checks the email and stores it in
 * PageList.email, which the login screen reads to prefill its field. It then copies the default
 * request body from AuData, sets instruction 70 and the address, and posts it asynchronously. The
 * nested Http task reads message_code from a reply to instruction 70 and passes it to
 * AuForgot.httpReception.
 */
package com.elrono.book.auth;

import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;
import com.elrono.book.http.HttpInstructionAuth;
import com.elrono.book.http.HttpPostAsynch;

import org.json.JSONException;
import org.json.JSONObject;

class AuForgotData extends AuData {



    private AuForgot auForgot;


    public AuForgotData (AuForgot auForgot) {this.auForgot = auForgot;}

    void setPwd()
    {
        String email;
        email = auForgot.email.getText().toString();
        if (!Outil.isValidEmail(email)) {
            auForgot.putMsg(1, getAuthMessage(10));
            return;
        }
        PageList.email = email;
        JSONObject params=getHttpPostParam();
        try {
            params.put("instruction_code",70);
            params.put("email",email);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // Message 11 is shown before the request is posted, so the user sees progress while the
        // asynchronous call runs.
        auForgot.putMsg(0, getAuthMessage(11));
        new HttpInstructionAuth().execute(params);



    }

    class Http extends HttpPostAsynch {

        @Override
        protected void onPostExecute(JSONObject jsonObj) {
            int message_code;
            if (jsonObj != null) {
                if (instructionCode == 70) {
                    try {
                        // A reply without message_code throws JSONException, which is only
                        // printed, so the screen is left as it was.
                        message_code = (int) jsonObj.get("message_code");
                        auForgot.httpReception(message_code);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
