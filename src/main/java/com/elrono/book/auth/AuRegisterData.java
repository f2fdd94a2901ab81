/*
 * Validates the registration form and posts it with an inner HttpPostAsynch subclass. That
 * subclass's completion handler passes the server's message_code back to AuRegister.
 */
package com.elrono.book.auth;

import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;
import com.elrono.book.http.HttpPostAsynch;

import org.json.JSONException;
import org.json.JSONObject;

class AuRegisterData extends AuData {
	private AuRegister auRegister;

	public AuRegisterData(AuRegister auRegister) {
		super();
		this.auRegister = auRegister;
	}

	/**
	 * Stops at the first failing check, each with its own message: email format, then a non-empty
	 * first name, then a non-empty last name.
	 */
	void register() {
		String email = auRegister.email.getText().toString();

		if (!Outil.isValidEmail(email)) {
			auRegister.putMsg(1, getAuthMessage(10));
			return;
		}
		String fname = auRegister.fname.getText().toString();
		if (fname == null || fname.equals("")) {
			auRegister.putMsg(1, getAuthMessage(15));
			return;
		}
		String lname = auRegister.lname.getText().toString();
		if (lname == null || lname.equals("")) {
			auRegister.putMsg(1, getAuthMessage(16));
			return;
		}

		PageList.email = email;
		JSONObject post_dict = getHttpPostParam();
		try {
			post_dict.put("instruction_code", 61);
			post_dict.put("email", email);
			post_dict.put("fname", fname);
			post_dict.put("lname", lname);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		// Shows a pending message before the request starts. httpReception posts the outcome once
		// the reply arrives.
		auRegister.putMsg(0, getAuthMessage(11));
		new Http().execute(post_dict);
	}

	// inner AsyncTask class to handle http requests
	class Http extends HttpPostAsynch {
		@Override
		protected void onPostExecute(JSONObject response) {
			// A null response, or a reply whose instructionCode is not 61, is ignored, and the
			// pending message stays on screen.
			if (response != null && instructionCode == 61) {
				try {
					// If the message_code key is missing, a JSONException is thrown and only
					// logged, so the form gets no outcome message.
					int msg_code = (Integer) response.get("message_code");
					auRegister.httpReception(msg_code);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

}
