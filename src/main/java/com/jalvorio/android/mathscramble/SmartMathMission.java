/*
 * Runs one timed round of a math puzzle on a 5x5 grid of buttons, keeping score, time and the
 * current question in the shared MissionData singleton. onCreate resets that data, loads the first
 * question, starts a one-second timer loop and plays the start animation. Each grid tap extends a
 * path of adjacent buttons, appends the button text to the expression, and calls
 * checkAnswerCorrect; a correct expression adds score and time and loads the next question. When
 * time runs out, setGameEnd locks the grid and offers a score dialog, and submission returns
 * through onActivityResult, which finishes the activity.
 */
package com.jalvorio.android.mathscramble;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scoreloop.client.android.ui.OnScoreSubmitObserver;
import com.scoreloop.client.android.ui.PostScoreOverlayActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;
import com.jalvorio.android.mathscramble.data.Question;

import java.util.ArrayList;
import java.util.List;

public class SmartMathMission extends GoogleAnalyticsActivity {

	private SoundPool sounds;
	private ProgressDialog p_dialog = null;
	/**
	 * Request code for the result overlay. As a final field with a constant initializer it is a
	 * constant expression, so it can serve as a case label in onActivityResult.
	 */
	public final int SHOW_RESULT = 0;
	/**
	 * Request code for the post-score overlay; when it returns, the activity finishes.
	 */
	public final int POST_SCORE = 1;

	/**
	 * Status from the last score-submit callback, -1 until one arrives; onActivityResult treats 3
	 * as a connection error.
	 */
	private int _submitStatus = -1;
	/**
	 * Grid indices tapped so far, in order, each 0..24. Null means no path has started, so the
	 * next tap must be on an even index.
	 */
	private List<Integer> selectedIndexAry = null;

	private MediaPlayer mp = null;
	private MediaPlayer mp2 = null;
	private boolean isPlayingSound = false;
	public boolean playSound = false;
	private Thread playSoundThread = null;
	/**
	 * Full screen width in pixels; both time bars are scaled against it.
	 */
	private int timeBarWidth = 0;
	private int clickSound = 0;
	/**
	 * While set, each timer tick schedules the next one; clearing it ends the loop after the tick
	 * already queued.
	 */
	private boolean runAutoUpdateTime = false;
	/**
	 * Advanced once per correct answer and taken modulo 4 to pick the background colour.
	 */
	private int bgIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Volume keys control the music stream while this screen is up; finish and onDestroy
		// switch back to the ring stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		trace("mission");
		setContentView(R.layout.mission);
		// 保持螢幕常亮
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// 初始化音效

		MySoundPlayer.resetAllSound(this);

		// 初始化按鈕
		initButtonControl();
		// 更新題目
		MissionData.getInstance().reset();
		// The first question is drawn only after reset, so it belongs to the fresh round.
		MissionData.getInstance().updateNextQuestion();

		// 更新分數顯示
    	updateScoreGUI();
    	
    	// 開始時間
    	startTimer();

    	// 更新題目顯示
    	updateGUIForQuestion(MissionData.getInstance().getCurrentQuestion());
		
    	// Both bars start at the full screen width, which means a full clock.
    	Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		timeBarWidth = width; 
		
		LinearLayout l = ((LinearLayout)findViewById(R.id.topTimeBar));
		ViewGroup.LayoutParams lp = l.getLayoutParams();
		lp.width = timeBarWidth;
		l.setLayoutParams(lp);

    	l = ((LinearLayout)findViewById(R.id.bottomTimeBar));
		lp = l.getLayoutParams();
		lp.width = timeBarWidth;
		l.setLayoutParams(lp);
		
		playStartGameAni();
	}


	/**
	 * 更新GUI（按鈕）顯示文字
	 * @param q
	 */
	private void updateGUIForQuestion(Question q)
	{
		((TextView) findViewById(R.id.questionview)).setText(q.question);
		// q.nums must hold at least 25 strings, one per button, in the same row-major order as
		// getButtonIndex. A shorter array throws ArrayIndexOutOfBoundsException.
		String[] nums = q.nums;
		((Button) findViewById(R.id.btn1)).setText(nums[0]+"");
		((Button) findViewById(R.id.btn2)).setText(nums[1]+"");
		((Button) findViewById(R.id.btn3)).setText(nums[2]+"");
		((Button) findViewById(R.id.btn4)).setText(nums[3]+"");
		((Button) findViewById(R.id.btn5)).setText(nums[4]+"");
		((Button) findViewById(R.id.btn6)).setText(nums[5]+"");
		((Button) findViewById(R.id.btn7)).setText(nums[6]+"");
		((Button) findViewById(R.id.btn8)).setText(nums[7]+"");
		((Button) findViewById(R.id.btn9)).setText(nums[8]+"");
		((Button) findViewById(R.id.btn10)).setText(nums[9]+"");
		((Button) findViewById(R.id.btn11)).setText(nums[10]+"");
		((Button) findViewById(R.id.btn12)).setText(nums[11]+"");
		((Button) findViewById(R.id.btn13)).setText(nums[12]+"");
		((Button) findViewById(R.id.btn14)).setText(nums[13]+"");
		((Button) findViewById(R.id.btn15)).setText(nums[14]+"");
		((Button) findViewById(R.id.btn16)).setText(nums[15]+"");
		((Button) findViewById(R.id.btn17)).setText(nums[16]+"");
		((Button) findViewById(R.id.btn18)).setText(nums[17]+"");
		((Button) findViewById(R.id.btn19)).setText(nums[18]+"");
		((Button) findViewById(R.id.btn20)).setText(nums[19]+"");
		((Button) findViewById(R.id.btn21)).setText(nums[20]+"");
		((Button) findViewById(R.id.btn22)).setText(nums[21]+"");
		((Button) findViewById(R.id.btn23)).setText(nums[22]+"");
		((Button) findViewById(R.id.btn24)).setText(nums[23]+"");
		((Button) findViewById(R.id.btn25)).setText(nums[24]+"");
		
		// Every new question starts with all buttons enabled, no tapped path and an empty
		// expression.
		resetAllNumButtonEnable(true);
		MissionData.getInstance().setSelectedVal("");
	}
	
	/**
	 * 計算運算過程中有幾個運算子
	 * @param ans
	 * @return
	 */
	private int countOperator(String ans)
	{
		// Counts only '+', '-' and lowercase 'x'. For example, "3+4x2" gives 2. The count drives
		// the score and time bonus in checkAnswerCorrect.
		int len = ans.length();
		int count = 0;
		for (int i = 0; i < len; i++)
		{
			// 如果是運算子
			char c = ans.charAt(i);
			if (c == '+' || c == '-' || c == 'x')
				count++;
		}
		return count;
	}

	private void initButtonControl()
	{
		// All four overlay images start hidden; the animations show them when needed.
		ImageView correct = (ImageView) findViewById(R.id.correct);
		ImageView wrong = (ImageView) findViewById(R.id.wrong);
		ImageView gameover = (ImageView) findViewById(R.id.gameover);
		ImageView gamestart = (ImageView) findViewById(R.id.gamestart);
		correct.setVisibility(View.GONE);
		wrong.setVisibility(View.GONE);
		gameover.setVisibility(View.GONE);
		gamestart.setVisibility(View.GONE);
		
		Button b = (Button) findViewById(R.id.okbtn);
		
		Button rb = (Button) findViewById(R.id.resetbtn);
		// Reset empties the expression and, through resetAllNumButtonEnable, the tapped path, so a
		// new path can begin at any even index.
		rb.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				MissionData.getInstance().setSelectedVal("");
				resetAllNumButtonEnable(true);
			}
		});
		
		// 設置數字按鈕
		Button numbtn = null;
		// Each grid button gets the same setup; initNumberButton decides from the mission type
		// whether a listener is attached.
		numbtn = (Button) findViewById(R.id.btn1);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn2);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn3);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn4);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn5);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn6);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn7);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn8);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn9);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn10);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn11);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn12);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn13);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn14);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn14);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn15);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn16);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn17);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn18);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn19);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn20);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn21);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn22);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn23);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn24);
		initNumberButton(numbtn);
		numbtn = (Button) findViewById(R.id.btn25);
		initNumberButton(numbtn);
	}
	
	private void playStartGameAni()
	{
		// The start image is visible only while the animation runs, and onAnimationEnd hides it.
		// bringToFront keeps it above the grid.
		final Animation popup = AnimationUtils.loadAnimation(this, R.anim.startgame_popup);
		final ImageView img = (ImageView) findViewById(R.id.gamestart);
		img.setVisibility(View.VISIBLE);
		popup.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) 
			{}
			@Override
			public void onAnimationRepeat(Animation animation) 
			{}
			@Override
			public void onAnimationEnd(Animation animation) {
				img.setVisibility(View.GONE);
			}
		});
		img.bringToFront();
		img.startAnimation(popup);
	}
	
	/**
	 * 取得選下的按鈕index
	 * @param btn
	 * @return
	 */
	private int getButtonIndex(Button btn)
	{
		// Maps btn1..btn25 to 0..24 in row-major order, so row = index / 5 and column = index % 5.
		// Any other id gives -1.
		switch(btn.getId())
		{
			case R.id.btn1:
				return 0;
			case R.id.btn2:
				return 1;
			case R.id.btn3:
				return 2;
			case R.id.btn4:
				return 3;
			case R.id.btn5:
				return 4;
			case R.id.btn6:
				return 5;
			case R.id.btn7:
				return 6;
			case R.id.btn8:
				return 7;
			case R.id.btn9:
				return 8;
			case R.id.btn10:
				return 9;
			case R.id.btn11:
				return 10;
			case R.id.btn12:
				return 11;
			case R.id.btn13:
				return 12;
			case R.id.btn14:
				return 13;
			case R.id.btn15:
				return 14;
			case R.id.btn16:
				return 15;
			case R.id.btn17:
				return 16;
			case R.id.btn18:
				return 17;
			case R.id.btn19:
				return 18;
			case R.id.btn20:
				return 19;
			case R.id.btn21:
				return 20;
			case R.id.btn22:
				return 21;
			case R.id.btn23:
				return 22;
			case R.id.btn24:
				return 23;
			case R.id.btn25:
				return 24;
			default:
				return -1;
		}
	}
	
	/**
	 * 確認點下的按鈕和上一個點下的按鈕是否相鄰
	 * @param lastIndex 上一個點下的按鈕
	 * @param newIndex 新點下的按鈕
	 * @return 兩者是否相鄰
	 */
	private boolean isNearIndex(int lastIndex, int newIndex)
	{
		// True only when newIndex is directly left, right, above or below lastIndex on the 5x5
		// grid, never diagonal. Corners are tested first, then the top and bottom rows, then the
		// side columns, so each branch only lists moves that stay on the grid. Example: 7 (row 1,
		// column 2) accepts 6, 8, 2 and 12, while 4 accepts only 3 and 9.
		if (lastIndex == 4)
		{
			if (newIndex == 3 || newIndex == 9)
				return true;
		}
		else if (lastIndex == 0)
		{
			if (newIndex == 1 || newIndex == 5)
				return true;
		}
		else if (lastIndex == 20)
		{
			if (newIndex == 15 || newIndex == 21)
				return true;
		}
		else if (lastIndex == 24)
		{
			if (newIndex == 19 || newIndex == 23)
				return true;
		}
		else if (lastIndex > 0 && lastIndex < 4)
		{
			if (newIndex == lastIndex+1 || newIndex == lastIndex-1 || newIndex == lastIndex+5)
				return true;
		}
		else if (lastIndex > 20 && lastIndex < 24)
		{
			if (newIndex == lastIndex+1 || newIndex == lastIndex-1 || newIndex == lastIndex-5)
				return true;
		}
		else if (lastIndex % 5 == 0)
		{
			if (newIndex == lastIndex+1 || newIndex == lastIndex-5 || newIndex == lastIndex+5)
				return true;
		}
		else if (lastIndex % 5 == 4)
		{
			if (newIndex == lastIndex-1 || newIndex == lastIndex-5 || newIndex == lastIndex+5)
				return true;
		}
		else
		{
			if (newIndex == lastIndex-1 || newIndex == lastIndex+1 || newIndex == lastIndex-5 || newIndex == lastIndex+5)
				return true;
		}
		return false;
	    
	}
	
	/**
	 * 初始化數字按鈕，記錄按鈕點下事件。
	 * @param numbtn 數字按鈕
	 */
	private void initNumberButton(final Button numbtn)
	{
	
		// Listeners are attached only in MISSION_QUESTION mode; in any other mode, grid taps do
		// nothing.
		if (MissionData.getInstance().getCurrentMissionType() == MissionData.MISSION_QUESTION)
		{
			numbtn.setOnClickListener(new View.OnClickListener() 
			{  
				@Override
				public void onClick(View v) {
					int clickedButtonindex = getButtonIndex(numbtn);
					
					// An odd first index returns before the list is created, so selectedIndexAry
					// stays null and the next tap is again treated as a first tap.
					if (selectedIndexAry == null)
					{
						// 如果是偶數的index則為數字,由數字開始必須以數字開始
						if (clickedButtonindex % 2 == 1)
							return;
						selectedIndexAry = new ArrayList<Integer>();
					}
					else
					{
						// 確認下個點到的按鈕是否相連
						int lastindex = selectedIndexAry.get(selectedIndexAry.size()-1);
						boolean nextTo = isNearIndex(lastindex, clickedButtonindex);
						if (nextTo == false)
							return;
					}
					selectedIndexAry.add(clickedButtonindex);
					
					// The button text is appended before the check. For example, taps on "3", "+"
					// and "4" build "3+4".
					MissionData.getInstance().setSelectedVal(MissionData.getInstance().getSelectedVal()+numbtn.getText().toString());
					// On success, checkAnswerCorrect has already loaded the next question and
					// re-enabled the grid, so this button is left alone. Otherwise it is disabled,
					// so the path cannot reuse it.
					if (checkAnswerCorrect() == true)
					{
						MySoundPlayer.playCorrectSound();
					}
					else
					{
						MySoundPlayer.playClickSound();
						v.setEnabled(false);
						v.bringToFront();
						Animation ani = AnimationUtils.loadAnimation(SmartMathMission.this, R.anim.button_onclick);
						v.startAnimation(ani);
					}
					
				}
			});
		}
	}
	
	/**
	 * 更新分數顯示GUI
	 */
	private void updateScoreGUI()
	{
		TextView scoreTxt = (TextView) findViewById(R.id.scoretxt);
		
		// 更新分數顯示
    	int maxScore = MissionData.getInstance().getMaxScore();
    	
    	int score = MissionData.getInstance().getCurrentScore();
    	// The score shows orange while it is below getMaxScore and red once it reaches or passes
    	// it.
    	if (score < maxScore)
    		scoreTxt.setTextColor(0xFFFF6000);
    	else
    		scoreTxt.setTextColor(0xFFFF0000);
    	scoreTxt.setText(score+"");
	}
	
	/**
	 * 更新時間顯示GUI
	 */
	public void updateTimeGUI()
	{
		// Each call posts one Runnable 1000 ms later. While runAutoUpdateTime is set, the Runnable
		// calls updateTimeGUI again, forming a one-second loop.
		final Runnable r = new Runnable() {
		    public void run() {
		    	try
		    	{
					long timeLeft = MissionData.getInstance().getTimeLeft();
				    LinearLayout l = ((LinearLayout)findViewById(R.id.topTimeBar));
					// Bar width is time left over 180000 ms, capped at 1. For example, 90000 ms on
					// a 720-pixel screen gives 360 pixels, and bonus time above 180000 ms keeps
					// the bar full.
					float ratio = timeLeft / 180000.0F;
					if (ratio > 1)
						ratio = 1;
					ViewGroup.LayoutParams lp = l.getLayoutParams();
					lp.width = (int)(timeBarWidth * ratio);
					l.setLayoutParams(lp);
					l = ((LinearLayout)findViewById(R.id.bottomTimeBar));
					ViewGroup.LayoutParams bottomLp = l.getLayoutParams();
					bottomLp.width = lp.width;
					l.setLayoutParams(bottomLp);
					
					// The bars are drawn from the value before this tick's 1000 ms is subtracted.
					if (runAutoUpdateTime)
					{
						MissionData.getInstance().setTimeLeft(timeLeft-1000L);
						
						// The round ends only when time left drops below zero, so a value of
						// exactly 0 gets one more tick.
						if (MissionData.getInstance().getTimeLeft() < 0)
						{
							stopTimer();
							setGameEnd();
						}
						else
							updateTimeGUI();
					}
		    	}
		    	catch (Exception e)
		    	{
		    		// 代表view不在了
		    		runAutoUpdateTime = false;
		    	}
		    }
		}; 
		// A new Handler binds to the calling thread's Looper. Calls come from onCreate or from the
		// Runnable itself, so ticks run on the main thread.
		Handler h = new Handler();
		h.postDelayed(r, 1000L);
	}
	
	private void startTimer()
	{
		// The flag must be set before the first post, or the first tick would not reschedule.
		runAutoUpdateTime = true;
		updateTimeGUI();
	}
	
	public void stopTimer()
	{
		// The pending Runnable is not removed; it still runs once, updates the bars and then
		// stops.
		runAutoUpdateTime = false;
	}
	
	public void setGameEnd()
	{
		// Disabling the grid also clears the tapped path, so no further answer can be built.
		resetAllNumButtonEnable(false);
		View v = findViewById(R.id.baseLayout);
		v.setEnabled(false);
		
		final ImageView correct = (ImageView) findViewById(R.id.correct);
		final ImageView wrong = (ImageView) findViewById(R.id.wrong);
		correct.setVisibility(View.GONE);
		wrong.setVisibility(View.GONE);
		// The start-game animation is reused on the game-over image, and the score dialog opens
		// only when that animation ends.
		final Animation popup = AnimationUtils.loadAnimation(this, R.anim.startgame_popup);
		final ImageView img = (ImageView) findViewById(R.id.gameover);
		img.bringToFront();
		img.setVisibility(View.VISIBLE);
		popup.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) 
			{}
			@Override
			public void onAnimationRepeat(Animation animation) 
			{}
			@Override
			public void onAnimationEnd(Animation animation) {
				img.setVisibility(View.GONE);
				

				// The score is read once here, and this same value is shown and submitted.
				final int curScore = MissionData.getInstance().getCurrentScore();

				MySoundPlayer.playHandSound();

				// Cancel is turned off, so the dialog closes only through submit or skip; the
				// message and name fields stay hidden.
				final Dialog dialog = new Dialog(SmartMathMission.this);
				dialog.setCancelable(false);
		        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		        final LinearLayout dialogView = (LinearLayout) inflater.inflate(R.layout.dialog_result, null);
		
		        // Connect the dialog to the layout of the activity
		        dialog.setContentView(dialogView);
		
		        dialog.setTitle("Submit Score");
		        TextView msg = (TextView) dialog.findViewById(R.id.msg);
		        msg.setTextColor(Color.WHITE);
		        msg.setText("Congratulations, you've made a new High Score!("+curScore+" points)");
		        msg.setVisibility(View.GONE);
		        EditText edit = (EditText) dialog.findViewById(R.id.entry);
		        edit.setText("Guest");
		        edit.setVisibility(View.GONE);
		        Button submitbtn = (Button)  dialog.findViewById(R.id.submitbtn);
		        // Submit dismisses the dialog before starting the submission. Skip closes the
		        // activity without submitting.
		        submitbtn.setOnClickListener(new View.OnClickListener() {  
					@Override
					public void onClick(View v) {
				        dialog.dismiss();
						submitScore(curScore);
					}
				});
		        Button skipbtn = (Button)  dialog.findViewById(R.id.skipbtn);
		        skipbtn.setOnClickListener(new View.OnClickListener() {  
					@Override
					public void onClick(View v) {
				        dialog.dismiss();
				        finish();
					}
				});
		        // Display the dialog
		        dialog.show();

			}
		});
		img.startAnimation(popup);
	}
	
	private void resetNumButtonEnable(Button btn, boolean enabled)
	{
		btn.setEnabled(enabled);
	}
	
	private void resetAllNumButtonEnable(boolean enabled)
	{
		// Every enable or disable of the grid also forgets the current path. updateGUIForQuestion,
		// the reset button and setGameEnd rely on this.
		selectedIndexAry = null;
		Button numbtn = null;
		numbtn = (Button) findViewById(R.id.btn1);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn2);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn3);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn4);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn5);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn6);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn7);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn8);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn9);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn10);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn11);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn12);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn13);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn14);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn14);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn15);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn16);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn17);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn18);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn19);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn20);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn21);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn22);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn23);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn24);
		resetNumButtonEnable(numbtn, enabled);
		numbtn = (Button) findViewById(R.id.btn25);
		resetNumButtonEnable(numbtn, enabled);
	}
	
	@Override
	public void finish()
	{
		// Restores the ring stream, stops the timer and releases sounds before the activity
		// closes.
		setVolumeControlStream(AudioManager.STREAM_RING);
		stopTimer();
		MySoundPlayer.destroy();
		super.finish();
	}
	
	@Override
	protected void onDestroy()
	{
		// isFinishing is false when the activity is destroyed without finish being called, so this
		// repeats the cleanup from finish only on that path.
		if (isFinishing() == false)
		{
			stopTimer();
			setVolumeControlStream(AudioManager.STREAM_RING);
			MySoundPlayer.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * 更新隨機背景
	 */
	private void updateRandomBackground()
	{
		// bgIndex is incremented before the modulo, so the first correct answer uses colors[1];
		// after that the cycle is 2, 3, 0, 1.
		bgIndex++;
		int index = bgIndex % 4;
		
		View v = findViewById(R.id.baseBgLayout);
		int[] colors = {0xFF1983BD, 0xFFBD7219, 0xFF5BBD19, 0xFFBD19A4};
		v.setBackgroundColor(colors[index]);
	}
	
    /**
     * 檢查答案是否正確
     * @return
     */
	private boolean checkAnswerCorrect()
	{
		// Three cheap checks run before MissionData is asked. The expression must be non-empty,
		// contain 'x', '+' or '-', and end in a digit 0-9. For example, "3+" fails the last check.
		String ans = MissionData.getInstance().getSelectedVal();
		if (ans.equalsIgnoreCase(""))
			return false;

		// 如果不含有運算子則return
		if (!(ans.contains("x")||ans.contains("+")||ans.contains("-")))
			return false;
		
		// 最後一個字必須是數字才可以確認
		if (ans.charAt(ans.length()-1) < '0' || ans.charAt(ans.length()-1) > '9')
			return false;
		
		// MissionData.isAnswerCorrect alone decides whether the expression is correct.
		if (MissionData.getInstance().isAnswerCorrect(ans) == true)
		{
			updateRandomBackground();
			final ImageView correct = (ImageView) findViewById(R.id.correct);
			final Animation popup = AnimationUtils.loadAnimation(this, R.anim.game_popup);
			popup.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) 
				{}
				@Override
				public void onAnimationRepeat(Animation animation) 
				{}
				@Override
				public void onAnimationEnd(Animation animation) {
					correct.setVisibility(View.GONE);
				}
			});
			
			// 計算要加多少分
			if (MissionData.getInstance().getDifficulty() == 1)
			{
				MissionData.getInstance().addCurrentScore(countOperator(ans)*50+100);
				MissionData.getInstance().addTimeLeft(countOperator(ans)*2000+2000);
			}
			else
			{
				MissionData.getInstance().addCurrentScore(countOperator(ans)*100+100);
				MissionData.getInstance().addTimeLeft(countOperator(ans)*3000+2000);
			}
			updateScoreGUI();
			correct.bringToFront();
			correct.startAnimation(popup);
			// The correct overlay runs over the grid while the next question loads, and it hides
			// itself when its animation ends.
			correct.setVisibility(View.VISIBLE);
			
			// 更新下一題
			MissionData.getInstance().updateNextQuestion();
			// Loading the next question also clears the expression and path and re-enables the
			// grid. This is why the tap handler skips disabling the button after a true result.
			updateGUIForQuestion(MissionData.getInstance().getCurrentQuestion());
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
    public void startWebView( String linkURL )
    {
    	try
    	{
	        // Opens the URL with a browsable ACTION_VIEW intent. Any exception, such as no
	        // activity able to handle it, is printed and ignored.
	        Intent i = new Intent();
	        i.setAction(Intent.ACTION_VIEW);
	        i.addCategory(Intent.CATEGORY_BROWSABLE);
	        i.setData(Uri.parse(linkURL));
	        startActivity(i);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public void submitScore(int totalScore)
    {
    	//  Show a progress dialog while submitting the score to Scoreloop.
    	p_dialog = ProgressDialog.show(this, "", "Please wait for a few seconds...", true);
     
    	//  Register an observer to be called once the score submission is complete.
    	ScoreloopManagerSingleton.get().setOnScoreSubmitObserver(new OnScoreSubmitObserver() {
    	    @Override
    	    public void onScoreSubmit(final int status, final Exception error) {
    	        // The status is kept so onActivityResult can decide what follows once the result
    	        // overlay returns.
    	        _submitStatus = status;
    	        // Statuses 1 and 2 count as a successful submission. Any other status is reported
    	        // with the error's message, if any, and closes the wait dialog and the round.
    	        if (status == 1|| status == 2)
    	        {
    	        	// Submit Score OK.
	            	startActivityForResult(new Intent(SmartMathMission.this, ShowResultOverlayActivity.class), SHOW_RESULT);
    	        	System.out.println("Submit success.");
    	        }
    	        else
    	        {
    	        	// A null error gives an empty reason, so the toast reads just "Submit fail.".
    	        	String reason = error == null ? "" : error.getMessage();
    	        	Toast.makeText(SmartMathMission.this, "Submit fail." + reason, Toast.LENGTH_LONG).show();
    	        	System.out.println("Submit fail."+ reason);
    	        	p_dialog.dismiss();
    	        	p_dialog = null;
    	        	finish();
    	        }
    	    }
    	});
     
    	//  Submit the score to Scoreloop.
    	ScoreloopManagerSingleton.get().onGamePlayEnded((double) totalScore, MissionData.getInstance().getDifficulty());
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes any wait dialog left over from submitScore before handling the request code.
		if ( p_dialog != null ) {
	        p_dialog.dismiss();
	        p_dialog = null;
	    }
	     
	    switch ( requestCode ) {
	    case SHOW_RESULT:
	        System.out.println("Score submit back."+_submitStatus);
	        // Any status other than 3 leads on to the post-score overlay, and its return finishes
	        // the activity. Status 3 finishes at once.
	        if ( _submitStatus != 3 ) {                                         // Score Submitted
	        	System.out.println("Score submited!");
	            startActivityForResult(new Intent(this, PostScoreOverlayActivity.class), POST_SCORE);
	        } else {                                                            // Connection Error
	        	Toast.makeText(this, "Connection Error!", Toast.LENGTH_SHORT);
	        	System.out.println("Connection Error!");
	            finish();
	        }
	        break;
	    case POST_SCORE:
	        finish();
	        break;
	    }
	}
}
