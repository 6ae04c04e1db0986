// Stand-in for the score service's client, which can't be had here: the observer of a submission.
package com.scoreloop.client.android.ui;

public interface OnScoreSubmitObserver {
	void onScoreSubmit(int status, Exception error);
}
