// Stand-in for the score service's client, which can't be had here: it keeps the submitted score
// and mode on this device and reports every submission as done (status 1).
package com.scoreloop.client.android.ui;

public class ScoreloopManagerSingleton {
	public static final int STATUS_SUCCESS_SCORE = 1;
	private static final ScoreloopManagerSingleton INSTANCE = new ScoreloopManagerSingleton();

	private OnScoreSubmitObserver observer;
	private Double lastScore;
	private Integer lastMode;

	public static ScoreloopManagerSingleton get() {
		return INSTANCE;
	}

	public void setOnScoreSubmitObserver(OnScoreSubmitObserver observer) {
		this.observer = observer;
	}

	public void onGamePlayEnded(Double score, Integer mode) {
		lastScore = score;
		lastMode = mode;
		if (observer != null)
			observer.onScoreSubmit(STATUS_SUCCESS_SCORE, null);
	}

	public String getLastResult() {
		return "Score " + lastScore.intValue() + " (mode " + lastMode + ") submitted";
	}
}
