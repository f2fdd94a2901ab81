/*
 * Shows the form for setting a new password from an email, a code and the password typed twice.
 * One shared text watcher re-checks all four fields on each keystroke and enables the submit
 * button only when every check passes. A click hands off to AuPasswordData, which reads these same
 * EditText fields directly. The outcome comes back through httpReception, which on success hides
 * the form and shows btnToLogin.
 */
package com.elrono.book.auth;

import android.app.Fragment;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrono.book.R;
import com.elrono.book.global.Outil;
import com.elrono.book.global.PageList;

public class AuPassword extends Fragment {
	TextView title;
	TextInputLayout email_layout;
	TextInputLayout code_layout;
	TextInputLayout pwd1_layout;
	TextInputLayout pwd2_layout;
	EditText email;
	EditText code;
	EditText pwd1;
	EditText pwd2;
	Button btnPassword;
	Button btnToLogin;
	TextView msg;
	LinearLayout linearLayout_1;

	/**
	 * Attached to all four inputs, so an edit to any one of them re-evaluates the whole form. The
	 * second password must equal the first after the first has been trimmed.
	 */
	private TextWatcher mEntryWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
			if (Outil.isValidEmail(email.getText().toString())
					&& Outil.isSecretCodeValide(code.getText().toString()) 
					&& Outil.isValidPassword(pwd1.getText().toString())
					&& pwd1.getText().toString().trim().equals(pwd2.getText().toString())
					) {
				btnPassword.setEnabled(true);
			} else {
				btnPassword.setEnabled(false);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * Built with the fragment itself so the helper can read the inputs and post messages back. The
	 * input fields stay null until onCreateView runs.
	 */
	public AuPasswordData auPasswordData = new AuPasswordData(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.au_password, container, false);
	    title = (TextView)v.findViewById(R.id.au_pwd_title);
	    
		email_layout = (TextInputLayout)v.findViewById(R.id.au_pwd_email_layout);
		code_layout = (TextInputLayout)v.findViewById(R.id.au_pwd_code_layout);
		pwd1_layout = (TextInputLayout)v.findViewById(R.id.au_pwd_pwd1_layout);
		pwd2_layout = (TextInputLayout)v.findViewById(R.id.au_pwd_pwd2_layout);
		
		email = (EditText) v.findViewById(R.id.au_pwd_email);
		code = (EditText) v.findViewById(R.id.au_pwd_code);
		pwd1 = (EditText) v.findViewById(R.id.au_pwd_pwd1);
		pwd2 = (EditText) v.findViewById(R.id.au_pwd_pwd2);
		// Prefills the address kept in PageList, which AuPasswordData and AuRegisterData both set
		// before sending a request. This setText runs before the watchers are attached, so it
		// cannot enable the button.
		email.setText(PageList.email);

		btnPassword = (Button) v.findViewById(R.id.btn_Password);
		btnPassword.setEnabled(false);
		
		msg = (TextView)v.findViewById(R.id.au_pwd_msg);
		
		btnToLogin = (Button) v.findViewById(R.id.btn_pwd_to_login);
		
		linearLayout_1 = (LinearLayout)v.findViewById(R.id.au_pwd_view_1);
		
		// Listeners are attached only after the button is disabled, so the form starts disabled
		// whatever the prefilled email is.
		email.addTextChangedListener(mEntryWatcher);
		code.addTextChangedListener(mEntryWatcher);
		pwd1.addTextChangedListener(mEntryWatcher);
		pwd2.addTextChangedListener(mEntryWatcher);

		btnPassword.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				auPasswordData.setPwd();
			}
		});
		
		setUILang();
		return v;

	}
	
	/**
	 * A msg_code of 0 is success and swaps the form for btnToLogin. Every other code shows the
	 * same failure text and leaves the form in place for another try.
	 */
	public void httpReception(int msg_code) {
		if (msg_code == 0) {
			putMsg(0, auPasswordData.getAuthMessage(1));
			linearLayout_1.setVisibility(View.GONE);
			btnToLogin.setVisibility(View.VISIBLE);
			// The click action is set only here, so the button has no action before a successful
			// reply. setUILang also keeps it hidden until then.
			btnToLogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PageList.auth_open_page('L');
				}
			});
			
		} else {
			putMsg(1, auPasswordData.getAuthMessage(2));
		}
	}
	/**
	 * Type 0 is used for pending and success text, and 1 for errors, everywhere on this screen.
	 */
	void putMsg(int type,String message) {
		PageList.auth_display_msg(msg,type, message);
	}

	/**
	 * Takes every label from the auth UI language table through auPasswordData. It also hides
	 * btnToLogin, so it must run before any reply arrives.
	 */
	void setUILang(){
		email_layout.setHint(auPasswordData.getAuthLangUi("pwd_new_email"));
		code_layout.setHint(auPasswordData.getAuthLangUi("pwd_new_secret_code"));
		pwd1_layout.setHint(auPasswordData.getAuthLangUi("login-password"));
		pwd2_layout.setHint(auPasswordData.getAuthLangUi("login-password_2"));

		btnPassword.setText(auPasswordData.getAuthLangUi("pwd_new_bt"));
		btnToLogin.setText(auPasswordData.getAuthLangUi("pwd_new_login"));
		btnToLogin.setVisibility(View.GONE);
	}

    
}
