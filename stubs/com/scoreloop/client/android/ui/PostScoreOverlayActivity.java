// Stand-in for the score service's post-score overlay: the same line as the result overlay.
package com.scoreloop.client.android.ui;

public class PostScoreOverlayActivity extends ShowResultOverlayActivity {
}
