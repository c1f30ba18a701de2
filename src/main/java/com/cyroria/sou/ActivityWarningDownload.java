/*
 * Shows a notice screen without a title bar. Its only action, the OK button, closes the screen.
 * The button takes focus on start so that key presses reach it. The search key is consumed and
 * does nothing here.
 */
package com.cyroria.sou;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class ActivityWarningDownload extends Activity implements
		View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_warning_download);

		Button okButton = (Button) findViewById(R.id.ok);
		okButton.requestFocus();
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok:
			this.finish();
			break;
		}
	}

	@Override
	public boolean onSearchRequested() {
		return true;
	}
}
