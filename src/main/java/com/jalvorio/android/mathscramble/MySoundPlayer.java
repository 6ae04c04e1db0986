/*
 * Plays the round's three sound effects through one static SoundPool shared by every caller.
 * resetAllSound must run first, since it loads the sounds and reads the sound setting. Until then,
 * and after destroy, each play call does nothing because the pool is null.
 */
package com.jalvorio.android.mathscramble;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

/**
 * Sound effects of a round. They play only while the sound setting is on.
 */
public class MySoundPlayer {
	/**
	 * Package-visible so MenuTest can ask Robolectric's shadow which sounds this pool played.
	 */
	static SoundPool soundPool = null;
	private static boolean soundOn = true;
	private static int clickSound = 0;
	private static int correctSound = 0;
	private static int handSound = 0;

	/**
	 * 載入音效並讀取音效設定
	 */
	public static void resetAllSound(Context context)
	{
		// Releases any earlier pool first, so repeated resets keep only one loaded.
		destroy();
		soundOn = context.getSharedPreferences(SmartMathMain.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(SmartMathMain.PREFS_SOUND_ON, true);
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		clickSound = soundPool.load(context, R.raw.button_3, 1);
		correctSound = soundPool.load(context, R.raw.button_11, 1);
		handSound = soundPool.load(context, R.raw.applause8, 1);
	}

	private static void play(int sound)
	{
		if (soundOn && soundPool != null)
			soundPool.play(sound, 1.0F, 1.0F, 0, 0, 1.0F);
	}

	public static void playClickSound()
	{
		play(clickSound);
	}

	public static void playCorrectSound()
	{
		play(correctSound);
	}

	public static void playHandSound()
	{
		play(handSound);
	}

	public static void destroy()
	{
		if (soundPool != null)
			soundPool.release();
		soundPool = null;
	}
}
