/*
 * Robolectric tests of the menu. They check that the launcher opens it and its buttons start the
 * right screens, that Play sets the difficulty through the mode dialog, that each screen reports
 * its page view, and that the sound setting and the high score are kept and obeyed. MissionData is
 * a static singleton, so the @Before reset starts each test from a zero score.
 */
package com.jalvorio.android.mathscramble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void freshRound() {
		MissionData.getInstance().reset();
	}

	/** Starts the menu as Android's launcher does: through the manifest's MAIN/LAUNCHER activity. */
	static SmartMathMain launch() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws ClassCastException, failing the test, if the launcher activity isn't
		// the menu or a subclass of it.
		Class<? extends SmartMathMain> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(SmartMathMain.class);
		// setup runs create, start and resume, so onResume has already written the high-score text
		// when this returns.
		return Robolectric.buildActivity(main, launcher).setup().get();
	}

	private static String startedBy(SmartMathMain menu, int button) {
		menu.findViewById(button).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
		// starts not yet read.
		return shadowOf(menu).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theLauncherShowsTheMenuAndEachButtonStartsItsScreen() throws Exception {
		SmartMathMain menu = launch();
		assertEquals("Play", ((TextView) menu.findViewById(R.id.menu_play_btn)).getText().toString());
		assertEquals(SmartMathSetting.class.getName(), startedBy(menu, R.id.menu_option_btn));
		assertEquals(SmartMathScore.class.getName(), startedBy(menu, R.id.menu_score_btn));

		menu.findViewById(R.id.menu_play_btn).performClick();
		// Play starts nothing by itself; it only shows the mode dialog.
		assertNull(shadowOf(menu).getNextStartedActivity());
		ShadowAlertDialog modes = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Hard", modes.getItems()[1].toString());
		modes.clickOnItem(1);
		assertEquals(SmartMathMission.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(2, MissionData.getInstance().getDifficulty());
	}

	@Test
	public void eachScreenReportsItsPageView() throws Exception {
		launch();
		Robolectric.buildActivity(SmartMathSetting.class).setup();
		Robolectric.buildActivity(SmartMathMission.class).setup();
		List<String> pages = new ArrayList<String>();
		// Page views arrive as log lines under the tracker's tag, in the order the three screens
		// were built.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker"))
			pages.add(item.msg);
		assertEquals("[page view /main, page view /setting, page view /mission]", pages.toString());
	}

	@Test
	public void theSoundSettingIsKeptAndFollowed() {
		SmartMathSetting setting = Robolectric.buildActivity(SmartMathSetting.class).setup().get();
		CheckBox sound = (CheckBox) setting.findViewById(R.id.soundBtn);
		// With nothing stored yet, sound starts on.
		assertTrue(sound.isChecked());
		Robolectric.buildActivity(SmartMathMission.class).setup().get().findViewById(R.id.btn1).performClick();
		assertTrue(shadowOf(MySoundPlayer.soundPool).wasResourcePlayed(R.raw.button_3));

		// Unchecking must be saved, since a newly built setting screen shows it off.
		sound.performClick();
		assertFalse(((CheckBox) Robolectric.buildActivity(SmartMathSetting.class).setup().get().findViewById(R.id.soundBtn)).isChecked());
		Robolectric.buildActivity(SmartMathMission.class).setup().get().findViewById(R.id.btn1).performClick();
		// Read after the second mission screen was built, so this checks the pool current at that
		// point, which must not have played the click.
		assertFalse(shadowOf(MySoundPlayer.soundPool).wasResourcePlayed(R.raw.button_3));
	}

	@Test
	public void theHighScoreIsKeptAcrossLaunchesAndHandedToTheRound() throws Exception {
		MissionData.getInstance().addCurrentScore(700);
		// Nothing is stored yet, so the high score is this round's 700.
		assertEquals("High Score: 700", ((TextView) launch().findViewById(R.id.highscore)).getText().toString());

		MissionData.getInstance().reset();
		MissionData.getInstance().addCurrentScore(300);
		// A lower 300 leaves the stored 700 in place, and the same 700 reaches MissionData as
		// maxScore.
		assertEquals("High Score: 700", ((TextView) launch().findViewById(R.id.highscore)).getText().toString());
		assertEquals(700, MissionData.getInstance().getMaxScore());
	}
}
