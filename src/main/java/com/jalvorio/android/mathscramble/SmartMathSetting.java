/*
 * Settings screen with a single sound checkbox. It opens with the stored sound flag, or true when
 * none is stored, and writes every toggle straight back to the shared preferences.
 */
package com.jalvorio.android.mathscramble;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class SmartMathSetting extends GoogleAnalyticsActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        trace("setting");
        // Restore preferences
        SharedPreferences settings = getSharedPreferences(SmartMathMain.PREFS_NAME, MODE_PRIVATE);
        // One editor is created here and reused by every change callback.
        final SharedPreferences.Editor editor = settings.edit();
        
        setContentView(R.layout.setting);
        
        boolean soundon = settings.getBoolean(SmartMathMain.PREFS_SOUND_ON, true);
        
        final CheckBox cbx = (CheckBox)findViewById(R.id.soundBtn);
        cbx.setChecked(soundon);
        cbx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean(SmartMathMain.PREFS_SOUND_ON, isChecked);
				// commit writes synchronously, so the new value is stored before the listener
				// returns.
				editor.commit();
				cbx.setChecked(isChecked);
			}
        });
        
        
	}
}
