/*
 * Shows a form asking for a new password twice and returns it to the calling activity. If the
 * entries differ or the password is not four characters long, a toast appears and the screen stays
 * open. Otherwise the password is added to the launching intent under "password" and returned with
 * RESULT_OK.
 */
package com.smarthome.thermostat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class SetPasswordActivity extends Activity {

	private Intent mIntent;
	int id = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_password);
		final EditText mytext = (EditText) findViewById(R.id.newpassword);
		final EditText mytext1 = (EditText) findViewById(R.id.newpassword1);
		final Button btnok = (Button) findViewById(R.id.change_password);
		// The launching intent is reused so that the extras added later go back to the caller.
		mIntent = this.getIntent();

		final String setpassword_diff = getResources().getText(
				R.string.setpassword_diff).toString();
		final String setpassword_error = getResources().getText(
				R.string.setpassword_error).toString();
		OnClickListener btnclick = new OnClickListener() {

			@Override
			public void onClick(View v) {
				String newname = mytext.getText().toString();
				String newname1 = mytext1.getText().toString();
				// The comparison is exact and case-sensitive.
				if (!newname.equals(newname1)) {
					Toast.makeText(SetPasswordActivity.this, setpassword_diff,
							Toast.LENGTH_SHORT).show();
				} else {
					// the password must be exactly 4 characters long
					if (newname.length() != 4) {
						Toast.makeText(SetPasswordActivity.this,
								setpassword_error, Toast.LENGTH_SHORT).show();
					} else {
						Bundle bundle = new Bundle();
						bundle.putString("password", newname);
						mIntent.putExtras(bundle);
						// The result is set before finish so that the caller receives it.
						setResult(RESULT_OK, mIntent);
						finish();
					}

				}
			}
		};
		btnok.setOnClickListener(btnclick);

		Button btncancel = (Button) findViewById(R.id.change_cancel);
		btncancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// No result is set here, so the caller gets Android's default cancelled result.
				finish();

			}
		});

	}
}
