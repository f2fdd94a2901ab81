/*
 * Collects an email, a first name and a last name to create an account. A text watcher enables the
 * register button only for a valid email and two non-blank names. A click hides the keyboard and
 * lets AuRegisterData validate and post the form. Its response handler calls httpReception, which
 * on success hides the form and shows a button that opens the auth page keyed 'P'.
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

public class AuRegister extends Fragment {
	Button btnRegister;
	EditText email;
	EditText fname;
	EditText lname;
	TextInputLayout email_layout;
	TextInputLayout fname_layout;
	TextInputLayout lname_layout;
	TextView msg;
	Button btnChosePassword;
	private TextView title;
	LinearLayout linearLayout_1;

	/**
	 * Shared by all three inputs. Names are judged after trimming, so a name made only of spaces
	 * keeps the button disabled.
	 */
	private TextWatcher mEntryWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (Outil.isValidEmail(email.getText().toString())
					&& !fname.getText().toString().trim().equals("")
					&& !lname.getText().toString().trim().equals("")) {
				btnRegister.setEnabled(true);
			} else {
				btnRegister.setEnabled(false);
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
	 * Holds a reference back to this fragment so it can read the EditTexts and call putMsg and
	 * httpReception.
	 */
	AuRegisterData auRegisterData = new AuRegisterData(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.au_register, container, false);
		title = (TextView) v.findViewById(R.id.au_reg_title);

		email_layout = (TextInputLayout) v.findViewById(R.id.au_reg_email_layout);
		fname_layout = (TextInputLayout) v.findViewById(R.id.au_reg_fname_layout);
		lname_layout = (TextInputLayout) v.findViewById(R.id.au_reg_lname_layout);
		
		email = (EditText) v.findViewById(R.id.au_reg_email);
		fname = (EditText) v.findViewById(R.id.au_reg_fname);
		lname = (EditText) v.findViewById(R.id.au_reg_lname);

		btnRegister = (Button) v.findViewById(R.id.btn_register);
		btnRegister.setEnabled(false);

		msg = (TextView) v.findViewById(R.id.au_reg_msg);
		
		btnChosePassword = (Button) v.findViewById(R.id.btn_reg_set_pwd);
		// Hidden from the start; only a successful reply shows it.
		btnChosePassword.setVisibility(View.GONE);
		
		linearLayout_1 = (LinearLayout)v.findViewById(R.id.au_reg_view_1);
		
		btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Outil.hideKeyboard();
				auRegisterData.register();
			}
		});

		// Watchers are added after the button has been disabled, so the form always starts in the
		// disabled state.
		email.addTextChangedListener(mEntryWatcher);
		fname.addTextChangedListener(mEntryWatcher);
		lname.addTextChangedListener(mEntryWatcher);
		setUILang();
		return v;
	}

	// http reception
	public void httpReception(int msg_code) {
		// There are three outcomes: 0 is success, 279 gets its own error text, and any other code
		// falls back to one shared error message.
		if (msg_code == 0) {
			putMsg(0, auRegisterData.getAuthMessage(3));
			linearLayout_1.setVisibility(View.GONE);
			btnChosePassword.setVisibility(View.VISIBLE);
			// The click action is set only on success, so the button has no action while it stays
			// hidden.
			btnChosePassword.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PageList.auth_open_page('P');
				}
			});

		} else if (msg_code == 279) {
			putMsg(1, auRegisterData.getAuthMessage(5));
		} else {
			putMsg(1, auRegisterData.getAuthMessage(9));
		}
	}

	void putMsg(int type,String message) {
		PageList.auth_display_msg(msg, type, message);
	}
	/**
	 * The title comes from the auth message table, while the button text and hints come from the
	 * UI table. btnChosePassword is hidden again here, so calling this after a successful reply
	 * would hide that button.
	 */
	void setUILang(){
		title.setText(auRegisterData.getAuthMessage(0));
		btnRegister.setText(auRegisterData.getAuthLangUi("bt_new_account"));
		email_layout.setHint(auRegisterData.getAuthLangUi("ins_email"));
		fname_layout.setHint(auRegisterData.getAuthLangUi("ins_firstname"));
		lname_layout.setHint(auRegisterData.getAuthLangUi("ins_lastname"));
		btnChosePassword.setVisibility(View.GONE);
		btnChosePassword.setText(auRegisterData.getAuthLangUi("ins_setPwd"));
	
	}

}
