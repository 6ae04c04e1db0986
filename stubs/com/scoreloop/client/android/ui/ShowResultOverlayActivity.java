// Stand-in for the score service's result overlay: one line with the submitted score; back closes it.
package com.scoreloop.client.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ShowResultOverlayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView line = new TextView(this);
		line.setText(ScoreloopManagerSingleton.get().getLastResult());
		setContentView(line);
	}
}
