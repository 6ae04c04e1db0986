/*
 * Runs the menu screen and keeps the high score. Play opens a dialog of game modes and stores the
 * chosen mode as the difficulty in the shared MissionData before starting the round, while the
 * option and score buttons start their screens directly. Each time the menu comes back to the
 * front, onResume folds the last round's score into the stored high score and hands the result to
 * MissionData.
 */
package com.jalvorio.android.mathscramble;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class SmartMathMain extends GoogleAnalyticsActivity {
	public static final String PREFS_NAME = "SmartMathPrefs";
	public static final String PREFS_ID = "id";
	public static final String PREFS_SOUND_ON = "soundOn";
	private static final String PREFS_HIGH_SCORE = "highScore";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		trace("main");
		setContentView(R.layout.main);

		findViewById(R.id.menu_play_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 選擇難度: Easy 為 1, Hard 為 2
				new AlertDialog.Builder(SmartMathMain.this)
					.setItems(R.array.game_modes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which is the item's index counted from 0, so Easy gives difficulty 1
							// and Hard gives 2.
							MissionData.getInstance().setDifficulty(which + 1);
							startActivity(new Intent(SmartMathMain.this, SmartMathMission.class));
						}
					}).show();
			}
		});
		startOnClick(R.id.menu_option_btn, SmartMathSetting.class);
		startOnClick(R.id.menu_score_btn, SmartMathScore.class);
	}

	/**
	 * screen is final so the anonymous listener can capture it.
	 */
	private void startOnClick(int buttonId, final Class<?> screen)
	{
		findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SmartMathMain.this, screen));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 更新最高分: the best of the stored score and the last round's
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// MissionData keeps the last round's score until its next reset, so a stored 700 and a
		// last round of 300 still give 700.
		int highScore = Math.max(settings.getInt(PREFS_HIGH_SCORE, 0), MissionData.getInstance().getCurrentScore());
		settings.edit().putInt(PREFS_HIGH_SCORE, highScore).commit();
		MissionData.getInstance().setMaxScore(highScore);
		((TextView) findViewById(R.id.highscore)).setText("High Score: " + highScore);
	}
}
