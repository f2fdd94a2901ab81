/*
 * Validates the password form field by field and, if the form passes, posts it as a JSON
 * instruction through HttpInstructionAuth.
 */
package com.elrono.book.auth;

import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;
import com.elrono.book.http.HttpInstructionAuth;

import org.json.JSONException;
import org.json.JSONObject;

class AuPasswordData extends AuData {
	AuPassword auPassword;

	public AuPasswordData(AuPassword auPassword) {
		super();
		this.auPassword = auPassword;
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own message: email format,
	 * a code of at least six characters, a first password of at least six, then an exact match
	 * from the second. For example, a five-character code stops here before the passwords are
	 * read.
	 */
	void setPwd() {

		String email = auPassword.email.getText().toString();
		if (!Outil.isValidEmail(email)) {
			auPassword.putMsg(1, getAuthMessage(10));
			return;
		}
		String session = auPassword.code.getText().toString();
		if (session == null || session.length() < 6) {
			auPassword.putMsg(1, getAuthMessage(12));
			return;
		}
		String pwd1 = auPassword.pwd1.getText().toString();
		if (pwd1 == null || pwd1.length() < 6) {
			auPassword.putMsg(1, getAuthMessage(13));
			return;
		}
		String pwd2 = auPassword.pwd2.getText().toString();
		if (pwd2 == null || !pwd2.equals(pwd1)) {
			auPassword.putMsg(1, getAuthMessage(14));
			return;
		}
		// Saved before sending, so AuPassword can prefill the address the next time its view is
		// created.
		PageList.email = email;

		JSONObject post_dict = getHttpPostParam();
		try {
			post_dict.put("instruction_code", 71);
			post_dict.put("session", session);
			post_dict.put("email", email);
			post_dict.put("pwd", pwd1);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		// Shows a pending message before the request starts. This class does not handle the reply.
		auPassword.putMsg(0,getAuthMessage(11));
		new HttpInstructionAuth().execute(post_dict);

	}

}
