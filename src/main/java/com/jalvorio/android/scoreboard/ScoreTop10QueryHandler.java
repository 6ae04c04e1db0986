/*
 * SAX handler that turns a leaderboard reply into parallel arrays of up to 50 names, scores and
 * solved counts, plus the user's rank. Each element's text gathers in tempVal and is stored on its
 * end tag into the slot given by index. The end of each r element advances index, so one entry's
 * name, score and subscore share a slot. Callers parse first, then read the arrays and rank
 * through the getters.
 */
package com.jalvorio.android.scoreboard;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScoreTop10QueryHandler extends DefaultHandler {

	//===========================================================
	// Fields
	//===========================================================

	private String tempVal;
	private int index = 0;
	private int rank = -1;
	/**
	 * Slots that are never filled stay null for names and 0 for the numbers; the display loop
	 * stops at the first null name.
	 */
	private String[ ] rankNames = new String[50];
	private int[] rankScores = new int[50];
	private int[] subScores = new int[50];

	//===========================================================
	// Methods
	//===========================================================
	public ScoreTop10QueryHandler()
	{
		index = 0;
		setRank(-1);
	}
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// tempVal is reset at every start tag, including subscore, which none of the branches
		// below names.
		tempVal = "";
		if (localName.equals("result")) {
		} else if (localName.equals("name")) {
		}
		else if(localName.equals("score")){
		}
		else if(localName.equals("r")){
		}
		else if(localName.equals("rank")){
			
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		tempVal = tempVal + new String(ch, start , length);
	}

	@Override
	public void endElement(String uri, String localName,
			String qName) throws SAXException {
		if (!localName.equals("result")) {
			if (localName.equals("name")) {
				rankNames[index]=tempVal;
			} else if(localName.equals("score")){
				// Score or subscore text that is not a number is stored as -1, and parsing carries
				// on.
				int score = -1;
				try{
					score = Integer.parseInt(tempVal);
				}catch(Exception e){}
				rankScores[index]=score;
			} else if(localName.equals("subscore")){
				int score = -1;
				try{
					score = Integer.parseInt(tempVal);
				}catch(Exception e){}
				subScores[index]=score;
			}
			else if(localName.equals("r")){
				// end of one entry, move on to the next slot
				index++;
			}
			else if(localName.equals("rank")){
				// The rank stays -1 if its text is not a number, which the display shows as no
				// record.
				int curRank = -1;
				try{
					curRank = Integer.parseInt(tempVal);
				}catch(Exception e){}
				setRank(curRank);
			}
			
		}
	}

	public void setRankNames(String[] rankNames) {
		this.rankNames = rankNames;
	}

	/**
	 * Returns the handler's own array, not a copy.
	 */
	public String[] getRankNames() {
		return rankNames;
	}

	public void setRankScores(int[] rankScores) {
		this.rankScores = rankScores;
	}

	public int[] getRankScores() {
		return rankScores;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getRank() {
		return rank;
	}
	public int[] getSubScores() {
		return subScores;
	}
	public void setSubScores(int[] subScores) {
		this.subScores = subScores;
	}
}
