/*
 * Shows the online leaderboard. onCreate opens a cancelable progress dialog and starts a worker
 * thread. That thread reads the stored user id, requests the board over HTTP and parses the XML
 * reply with ScoreTop10QueryHandler. The parsed arrays and the user's rank go back to the UI
 * thread, where updateScoreBoardDisplay adds a header row and one row per entry to rankContainer
 * and sets the userRank line. If the fetch or parse throws, a toast is shown and the activity
 * finishes. Either way the thread dismisses the dialog at its end.
 */
package com.jalvorio.android.mathscramble;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvorio.android.scoreboard.ConnectURL;
import com.jalvorio.android.scoreboard.ScoreTop10QueryHandler;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SmartMathScore extends GoogleAnalyticsActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scoreboard);
        
        System.out.println("SmartMathScore::onCreate");
        
        trace("score");
        
        // The dialog is indeterminate and cancelable; cancelling it finishes the activity at once
        // but does not stop the worker thread.
        final ProgressDialog pd = ProgressDialog.show(this, "", "Connecting online leader board...", true, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
        	
        });
        
        // Network and parsing run off the UI thread; pd is final so this runnable can dismiss it.
        Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences settings = getSharedPreferences(SmartMathMain.PREFS_NAME, MODE_PRIVATE);
		        // -1 is used when no id has been stored, and it is appended to the query
		        // unchanged.
		        int user_id = settings.getInt(SmartMathMain.PREFS_ID, -1);
		        
		        try {
		        	String url = "http://scoreboard.example/index.php?a=top10&game=0&id="+user_id;
		        	System.out.println("#1: url=" + url);
		        	ConnectURL cu = new ConnectURL(url);
			        InputStream resultInputStream =cu.getResponseInputStream();
			        
			        SAXParserFactory spf = SAXParserFactory.newInstance();        
			        // The handler matches on localName, which SAX fills with element names when
			        // namespace awareness is on.
			        spf.setNamespaceAware(true);
			        final ScoreTop10QueryHandler top10Handler = new ScoreTop10QueryHandler();
			        SAXParser sp  = spf.newSAXParser();
			        System.out.println("#3");
			        // The stream is closed even when parsing throws; the exception then reaches
			        // the outer catch.
			        try {
			        	sp.parse(resultInputStream, top10Handler);
			        } finally {
			        	resultInputStream.close();
			        }
			        System.out.println("#4");
			        
			        // The handler's results are held in finals so the UI runnable below can
			        // capture them.
			        final String[ ] rankNames = top10Handler.getRankNames();
			        final int[] rankScores = top10Handler.getRankScores();
			        final int[] subScores = top10Handler.getSubScores();
			        final int rank = top10Handler.getRank();
			        
			        // Views may only be changed on the UI thread, so building the rows is posted
			        // there.
			        SmartMathScore.this.runOnUiThread(new Runnable() {
			        	@Override
						public void run() {
			        		updateScoreBoardDisplay(rankNames, rankScores, subScores, rank);
			        	}
			        });
			        System.out.println("#5");
		        }
		        catch (Exception e)
		        {        	
		        	System.out.println("" + e.getMessage());
		        	// Only the toast is posted to the UI thread; finish is called directly from
		        	// the worker.
		        	SmartMathScore.this.runOnUiThread(new Runnable() {
			        	@Override
						public void run() {
			        		Toast.makeText(SmartMathScore.this, "Sorry. Connection error.", Toast.LENGTH_SHORT).show();
			        	}
			        });
		        	SmartMathScore.this.finish();
		        }
		        
		        // This runs after both the success path and the catch, so the dialog is removed
		        // once the thread's work is over.
		        if (pd!=null)
		        	pd.dismiss();
			}
        });
        
        System.out.println("Start thread of score");
        t.start();
        
	}
	/**
	 * 
	 * @param rankNames names of the ranked entries
	 * @param rankScores score of each entry
	 * @param subScores solved count of each entry (shown right of the score)
	 * @param rankNum the user's rank, or -1 if the user has no record
	 */
	private void updateScoreBoardDisplay(String[ ] rankNames, int[] rankScores, int[] subScores, int rankNum)
	{
		LinearLayout rankContainer = (LinearLayout) findViewById(R.id.rankContainer);
		
    	// The header mirrors the entry rows: a left name column and a right-aligned column that
    	// fills the rest, with 15 px outer padding so the labels line up with the values below.
    	LinearLayout header = new LinearLayout(this);
    	header.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
    	header.setOrientation(LinearLayout.HORIZONTAL);
    	header.setPadding(0, 2, 0, 2);
    	header.setBackgroundColor(0xff000000);
    	
    	TextView nameT = new TextView(this);
    	nameT.setTextColor(0xffffffff);
    	nameT.setPadding(15, 0, 0, 0);
    	nameT.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
    	nameT.setText("Name");
    	
    	TextView scoreT = new TextView(this);
    	scoreT.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
    	scoreT.setTextColor(0xffffffff);
    	// The spaces here match the gap written between the score and the solved count in each
    	// row.
    	scoreT.setText("Score         Solved");
    	scoreT.setGravity(Gravity.RIGHT);
    	scoreT.setPadding(0, 0, 15, 0);
    	
    	header.addView(nameT);
    	header.addView(scoreT);
    	
    	rankContainer.addView(header);
    	
		// The loop stops at the array end or at the first null name, so slots the handler never
		// filled are not drawn.
		for (int i=0; i<rankNames.length && rankNames[i] != null; i++)
		{
			LinearLayout child = new LinearLayout(this);
	    	child.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
	    	child.setOrientation(LinearLayout.HORIZONTAL);
	    	child.setPadding(0, 2, 0, 2);
	    	
	    	// Rows alternate shades: index 0 (rank 1) gets the darker grey, index 1 the lighter,
	    	// and so on.
	    	if (i%2==0)
	    	{
	    		child.setBackgroundColor(0xffdddddd);
	    	}
	    	else
	    	{
	    		child.setBackgroundColor(0xffeeeeee);
	    	}
	    	
	    	TextView nameTxt = new TextView(this);
	    	nameTxt.setTextColor(0xff333333);
	    	nameTxt.setPadding(15, 0, 0, 0);
	    	nameTxt.setLayoutParams(new ViewGroup.LayoutParams(
    				ViewGroup.LayoutParams.WRAP_CONTENT,
    				ViewGroup.LayoutParams.WRAP_CONTENT));
	    	// The position shown is i+1, so i=0 shows "1. " before the name. The 150 px cap and
	    	// single line keep a long name from pushing the score column.
	    	nameTxt.setText((i+1) + ". "+rankNames[i]);
	    	nameTxt.setMaxWidth(150);
	    	nameTxt.setLines(1);
	    	
	    	TextView scoreTxt = new TextView(this);
	    	scoreTxt.setLayoutParams(new ViewGroup.LayoutParams(
    				ViewGroup.LayoutParams.FILL_PARENT,
    				ViewGroup.LayoutParams.WRAP_CONTENT));
	    	scoreTxt.setTextColor(0xff333333);
	    	String subscore;
	    	// Pads the solved count to three digits: 7 becomes 007, 42 becomes 042, and 123 stays
	    	// 123.
	    	if (subScores[i]<10)
	    	{
	    		subscore = "00"+subScores[i];
	    	}
	    	else if (subScores[i]<100)
	    	{
	    		subscore = "0"+subScores[i];
	    	}
	    	else
	    	{
	    		subscore = ""+subScores[i];
	    	}
	    	scoreTxt.setText(rankScores[i] + "            "+subscore);
	    	scoreTxt.setGravity(Gravity.RIGHT);
	    	scoreTxt.setPadding(0, 0, 15, 0);
	    	
	    	child.addView(nameTxt);
	    	child.addView(scoreTxt);
	    	
	    	rankContainer.addView(child);
		}
		
		TextView userRank = (TextView) findViewById(R.id.userRank);
		
		// -1 is the handler's default when no numeric rank was parsed.
		if (rankNum != -1)
		{
			userRank.setText("Your are ranked "+rankNum);
		}
		else
		{
			userRank.setText("You've no record in the board.");
		}
	}
}
