/*
 * Asks for the player's name and gender and returns them to BikeActivity as result extras: "name"
 * is a String and "gender" is a Boolean, true for male. Both the submit button and the Enter key
 * run doEvent. Male is preselected. An empty name leaves the screen open with no result set.
 */
package com.priberia.bike.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

public class BikeNameActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();
		// With the screen off, no layout is inflated and no listeners are attached, so nothing can
		// be submitted.
		if (!isScreenOn) {
			System.out.println("Screen is off");
		} else {

			// set screen type and display etc.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			this.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.submit);
			Button button = (Button) findViewById(R.id.submitButton);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					doEvent();
				}
			});
			EditText edit = (EditText) findViewById(R.id.name);
			edit.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean handled = false;
					// Checking only ACTION_DOWN makes one Enter press submit once, not again on
					// key up.
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
						doEvent();
						handled = true;
					}
					return handled;
				}
			});

			RadioGroup radio = (RadioGroup) this
					.findViewById(R.id.radio_group);
			// Preselecting male gives the group a checked button from the start.
			radio.check(R.id.radio_male);
		}

	}

	private void doEvent() {
		EditText et = (EditText) findViewById(R.id.name);
		// Hide the keyboard here
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is hidden before reading the text and possibly finishing.
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		String name = et.getText().toString();
		RadioGroup rg = (RadioGroup) findViewById(R.id.radio_group);
		boolean isMale = false;
		// Any checked id other than radio_male is reported as female.
		if (rg.getCheckedRadioButtonId() == R.id.radio_male) {
			isMale = true;
		}
		// An empty name sets no result and keeps the activity open; a name made only of spaces
		// passes this check. Leaving with the back key returns the default canceled result.
		if (!name.equals("")) {
			Intent intent = new Intent();
			intent.putExtra("name", name);
			intent.putExtra("gender", isMale);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
