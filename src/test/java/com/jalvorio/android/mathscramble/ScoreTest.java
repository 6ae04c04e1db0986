/*
 * Robolectric tests of the score board screen against a local HTTP server that answers from a
 * temporary scores file. Setting the JVM's http.proxyHost and http.proxyPort sends the app's plain
 * HTTP requests to that server, which takes them as a proxy does, so the screen's own URL stays
 * unchanged. @After clears both properties so no later test is routed there.
 */
package com.jalvorio.android.mathscramble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import scoreboard.ScoreboardServer;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
	private HttpServer server;

	private void serve(String scores) throws Exception {
		Path file = Files.createTempFile("scores", ".txt");
		Files.writeString(file, scores);
		// Port 0 lets the system pick a free port, which is read back from the server's address.
		server = ScoreboardServer.start(file, 0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stop() {
		if (server != null)
			server.stop(0);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Opens the board as the player with the given id and waits for its answer. */
	private static SmartMathScore board(int id) throws InterruptedException {
		RuntimeEnvironment.getApplication().getSharedPreferences(SmartMathMain.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(SmartMathMain.PREFS_ID, id).commit();
		SmartMathScore score = Robolectric.buildActivity(SmartMathScore.class).setup().get();
		// Polls up to 100 times, 50 ms apart with the main looper idled, until the rank text is
		// filled or the screen is finishing. One more sleep and idle after the loop run anything
		// still queued.
		for (int i = 0; i < 100 && ((TextView) score.findViewById(R.id.userRank)).length() == 0 && !score.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		return score;
	}

	private static List<String> rows(SmartMathScore score) {
		LinearLayout container = (LinearLayout) score.findViewById(R.id.rankContainer);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < container.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) container.getChildAt(i);
			rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
		}
		return rows;
	}

	@Test
	public void theBoardListsThePlayersBestFirstWithTheRank() throws Exception {
		// Lines are id,name,score,solved. The server sorts by score, giving Bob, Ann, Cy, so
		// player 3 (Ann) is second.
		serve("3,Ann,900,12\n7,Bob,1500,30\n9,Cy,400,5\n");
		SmartMathScore score = board(3);
		List<String> rows = rows(score);
		// Row 0 is not a player row, so three players give four rows.
		assertEquals(4, rows.size());
		// The solved count is shown with three digits, so 30 appears as 030.
		assertEquals("1. Bob 1500            030", rows.get(1));
		assertEquals("2. Ann 900            012", rows.get(2));
		assertEquals("3. Cy 400            005", rows.get(3));
		assertEquals("Your are ranked 2", ((TextView) score.findViewById(R.id.userRank)).getText().toString());
	}

	@Test
	public void anUnknownPlayerHasNoRecord() throws Exception {
		serve("7,Bob,1500,130\n");
		SmartMathScore score = board(42);
		// Id 42 is not in the file, so the server answers rank -1; 130 already has three digits.
		assertEquals("1. Bob 1500            130", rows(score).get(1));
		assertEquals("You've no record in the board.", ((TextView) score.findViewById(R.id.userRank)).getText().toString());
	}

	@Test
	public void noServerShowsTheConnectionErrorAndCloses() throws Exception {
		serve("");
		// Stopping the server and pointing the proxy back at its closed port makes the connection
		// fail.
		stop();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		SmartMathScore score = board(3);
		assertTrue(score.isFinishing());
		assertEquals("Sorry. Connection error.", ShadowToast.getTextOfLatestToast());
	}
}
