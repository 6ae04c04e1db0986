/*
 * Robolectric tests of the round screen and the MissionData behind it. A brute-force search,
 * solve, finds a tap path on the shown grid that makes the target, scoring paths with value, an
 * evaluator written apart from MissionData's. The tests tap that path and check the score and
 * time, test off-path taps, the order of operations, and that generated targets can be reached.
 * Others run the main looper's clock below zero and follow the end-of-round dialog through submit,
 * a failed submit and skip.
 */
package com.jalvorio.android.mathscramble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvorio.android.mathscramble.data.Question;
import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.PostScoreOverlayActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MissionTest {
	/**
	 * Button ids in grid order: index i is row i / 5, column i % 5, the same indexing as
	 * Question.nums.
	 */
	private static final int[] BUTTONS = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5,
		R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn10, R.id.btn11, R.id.btn12, R.id.btn13,
		R.id.btn14, R.id.btn15, R.id.btn16, R.id.btn17, R.id.btn18, R.id.btn19, R.id.btn20,
		R.id.btn21, R.id.btn22, R.id.btn23, R.id.btn24, R.id.btn25};

	private SmartMathMission mission;

	@Before
	public void startRound() {
		// MissionData is a static singleton, so each test sets its own difficulty and high score
		// before building the screen.
		MissionData.getInstance().setDifficulty(1);
		MissionData.getInstance().setMaxScore(100);
		mission = Robolectric.buildActivity(SmartMathMission.class).setup().get();
	}

	private Button cell(int index) {
		return (Button) mission.findViewById(BUTTONS[index]);
	}

	private static int value(String expression) {
		// Turns each minus into a plus of a negative term, splits on plus, and multiplies the
		// factors in each term, so x binds tighter. For 9-2x3 the terms are 9 and -2x3, giving 9 -
		// 6 = 3.
		String[] terms = expression.replace("-", "+-").split("\\+");
		int total = 0;
		for (String term : terms) {
			int sign = term.startsWith("-") ? -1 : 1, product = 1;
			for (String factor : term.replace("-", "").split("x"))
				product *= Integer.parseInt(factor);
			total += sign * product;
		}
		return total;
	}

	/** A path of orthogonal neighbours, from a number, whose value is the target and no shorter prefix is. */
	private static List<Integer> solve(String[] nums, int target, List<Integer> path, int maxOperators) {
		// Only odd lengths of at least 3 end on a number with operators between, so only these are
		// whole expressions. The first match along a branch is returned.
		if (path.size() >= 3 && path.size() % 2 == 1) {
			StringBuilder expression = new StringBuilder();
			for (int index : path)
				expression.append(nums[index]);
			if (value(expression.toString()) == target)
				return path;
		}
		// A path of 2 * maxOperators + 1 cells holds maxOperators operators, so the search stops
		// growing it there.
		if (path.size() == 2 * maxOperators + 1)
			return null;
		int last = path.get(path.size() - 1);
		// Every step of ±1 or ±5 is odd, so from an even start the path alternates digit,
		// operator, digit. The row-or-column test drops ±1 steps that would wrap to another row,
		// such as 4 to 5.
		for (int next : new int[] {last - 5, last + 5, last - 1, last + 1}) {
			if (next < 0 || next > 24 || (next / 5 != last / 5 && next % 5 != last % 5) || path.contains(next))
				continue;
			path.add(next);
			List<Integer> found = solve(nums, target, path, maxOperators);
			if (found != null)
				return found;
			// Backtracks so the shared list holds only the current branch; on success nothing is
			// removed and the list is the found path.
			path.remove(path.size() - 1);
		}
		return null;
	}

	private static List<Integer> solve(String[] nums, int target, int maxOperators) {
		for (int start = 0; start < 25; start += 2) {
			List<Integer> path = new ArrayList<Integer>();
			path.add(start);
			if (solve(nums, target, path, maxOperators) != null)
				return path;
		}
		return null;
	}

	@Test
	public void tappingAPathThatMakesTheTargetScoresAndBringsANewTarget() {
		String[] nums = new String[25];
		for (int i = 0; i < 25; i++)
			nums[i] = cell(i).getText().toString();
		TextView score = (TextView) mission.findViewById(R.id.scoretxt);
		assertEquals(0xFFFF6000, score.getCurrentTextColor());
		Question before = MissionData.getInstance().getCurrentQuestion();
		long timeBefore = MissionData.getInstance().getTimeLeft();
		int target = Integer.parseInt(((TextView) mission.findViewById(R.id.questionview)).getText().toString());

		// Two operators is the most a difficulty-1 target uses, since the generator picks 1 to
		// difficulty + 1.
		List<Integer> path = solve(nums, target, 2);
		for (int index : path)
			cell(index).performClick();

		// A path of 2k + 1 cells has k operators. For k = 2 the test expects a score of 200 and
		// 6000 ms more time; for k = 1, 150 and 4000 ms.
		int operators = path.size() / 2;
		assertEquals(String.valueOf(operators * 50 + 100), score.getText().toString());
		assertEquals(0xFFFF0000, score.getCurrentTextColor());
		assertEquals(timeBefore + operators * 2000 + 2000, MissionData.getInstance().getTimeLeft());
		assertEquals(1, MissionData.getInstance().getQuestionSolved());
		assertEquals(-4361703, ((ColorDrawable) mission.findViewById(R.id.baseBgLayout).getBackground()).getColor());
		assertNotSame(before, MissionData.getInstance().getCurrentQuestion());
		assertEquals(MissionData.getInstance().getCurrentQuestion().question,
			((TextView) mission.findViewById(R.id.questionview)).getText().toString());
		for (int i = 0; i < 25; i++)
			assertTrue(cell(i).isEnabled());
	}

	@Test
	public void tapsOffThePathAreIgnoredAndResetClearsIt() {
		// Cell 1 is an operator, and a path can't start on one.
		cell(1).performClick();
		assertEquals("", MissionData.getInstance().getSelectedVal());
		cell(4).performClick();
		// Cell 5 starts the next row and is not a neighbour of cell 4, so this tap is ignored.
		// Cell 9 sits under cell 4 and is taken.
		cell(5).performClick();
		cell(9).performClick();
		assertEquals(cell(4).getText().toString() + cell(9).getText(), MissionData.getInstance().getSelectedVal());
		assertFalse(cell(4).isEnabled());
		assertTrue(cell(5).isEnabled());

		mission.findViewById(R.id.resetbtn).performClick();
		assertEquals("", MissionData.getInstance().getSelectedVal());
		assertTrue(cell(4).isEnabled());
		cell(3).performClick();
		assertEquals("", MissionData.getInstance().getSelectedVal());
	}

	@Test
	public void multiplicationGoesBeforeAdditionAndSubtraction() {
		Question q = MissionData.getInstance().getCurrentQuestion();
		q.answer = 15;
		// Left to right would give (3+4)x2+1 = 15; with x first it is 3+8+1 = 12.
		assertFalse(MissionData.getInstance().isAnswerCorrect("3+4x2+1"));
		q.answer = 12;
		assertTrue(MissionData.getInstance().isAnswerCorrect("3+4x2+1"));
		q.answer = 3;
		assertTrue(MissionData.getInstance().isAnswerCorrect("9-2x3"));
	}

	@Test
	public void everyTargetCanBeMadeOnItsGrid() {
		for (int difficulty = 1; difficulty <= 2; difficulty++) {
			MissionData.getInstance().setDifficulty(difficulty);
			// 200 fresh grids per difficulty. solve may find a different path than the
			// generator's, which is enough to show the target can be reached.
			for (int round = 0; round < 200; round++) {
				MissionData.getInstance().updateNextQuestion();
				Question q = MissionData.getInstance().getCurrentQuestion();
				for (int i = 0; i < 25; i++)
					assertEquals(i % 2 == 0, q.nums[i].matches("[1-9]"));
				assertEquals(String.valueOf(q.answer), q.question);
				assertNotNull(solve(q.nums, q.answer, difficulty + 1));
			}
		}
	}

	/** Runs the clock to its next tick. */
	private static void tick() {
		long before = MissionData.getInstance().getTimeLeft();
		// Idles the main looper 100 ms at a time, at most 30 times, until the time left changes,
		// which is one clock step.
		for (int i = 0; i < 30 && MissionData.getInstance().getTimeLeft() == before; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Runs the clock below zero, checking the time bars and the game-over image on the way; gives the submit dialog. */
	private Dialog runClockOut() {
		// Half of the 180000 ms a reset round starts with, so both time bars should be half the
		// screen width.
		MissionData.getInstance().setTimeLeft(90000);
		tick();
		int full = mission.getWindowManager().getDefaultDisplay().getWidth();
		assertEquals(full / 2, mission.findViewById(R.id.topTimeBar).getLayoutParams().width);
		assertEquals(full / 2, mission.findViewById(R.id.bottomTimeBar).getLayoutParams().width);
		MissionData.getInstance().setTimeLeft(0);
		tick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(cell(0).isEnabled());
		View gameover = mission.findViewById(R.id.gameover);
		assertFalse(shadowOf(gameover).getAnimations().isEmpty());
		assertEquals(View.GONE, gameover.getVisibility());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void theClockGoingBelowZeroEndsTheRoundWithTheSubmitDialog() {
		runClockOut();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The clock took one 1000 ms step below zero and then stopped, so five more seconds change
		// nothing.
		assertEquals(-1000L, MissionData.getInstance().getTimeLeft());
	}

	@Test
	public void submitShowsTheResultThenThePostScoreOverlayThenCloses() {
		runClockOut().findViewById(R.id.submitbtn).performClick();
		Intent result = shadowOf(mission).getNextStartedActivity();
		assertEquals(ShowResultOverlayActivity.class.getName(), result.getComponent().getClassName());
		assertFalse(mission.isFinishing());
		// Closing the result overlay must lead to the post-score overlay, and closing that must
		// end the round.
		shadowOf(mission).receiveResult(result, Activity.RESULT_CANCELED, null);
		Intent post = shadowOf(mission).getNextStartedActivity();
		assertEquals(PostScoreOverlayActivity.class.getName(), post.getComponent().getClassName());
		shadowOf(mission).receiveResult(post, Activity.RESULT_CANCELED, null);
		assertTrue(mission.isFinishing());
	}

	@Test
	public void aFailedSubmitClosesTheWaitDialogAndTheRound() throws Exception {
		runClockOut().findViewById(R.id.submitbtn).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		// The observer field is private with no getter, so reflection reaches the registered
		// observer to report status 0 rather than the success status 1.
		Field observer = ScoreloopManagerSingleton.class.getDeclaredField("observer");
		observer.setAccessible(true);
		((OnScoreSubmitObserver) observer.get(ScoreloopManagerSingleton.get())).onScoreSubmit(0, null);
		assertFalse(wait.isShowing());
		assertTrue(mission.isFinishing());
	}

	@Test
	public void skipClosesTheRound() {
		runClockOut().findViewById(R.id.skipbtn).performClick();
		assertTrue(mission.isFinishing());
		assertNull(shadowOf(mission).getNextStartedActivity());
	}

	@Test
	public void startWebViewOpensTheLinkInABrowser() {
		mission.startWebView("http://scoreboard.example/");
		Intent browse = shadowOf(mission).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertTrue(browse.hasCategory(Intent.CATEGORY_BROWSABLE));
		assertEquals("http://scoreboard.example/", browse.getDataString());
	}
}
