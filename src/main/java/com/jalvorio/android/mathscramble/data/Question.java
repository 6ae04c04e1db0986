/*
 * Plain data holder for one question, its answer and numbers.
 */
package com.jalvorio.android.mathscramble.data;

public class Question {
	public String question;
	public int answer;
	public String[] nums;

	public Question()
	{
		
	}
}
