/*
 * SAX handler for a submit reply. It gathers each element's text, sets the success flag from a
 * flag element and the assigned id from an id element. After parsing, callers read them through
 * isUploadSuccess and getId.
 */
package com.jalvorio.android.scoreboard;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ScoreSubmitHandler extends DefaultHandler {

	//===========================================================
	// Fields
	//===========================================================

	private String tempVal;
	private boolean uploadSuccess = false;
	private int id = -1;

	//===========================================================
	// Methods
	//===========================================================
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// The text buffer is reset at every element start; the branches below take no action.
		tempVal = "";
		if (localName.equals("result")) {
			
		} else if (localName.equals("flag")) {
			// do nothing
		}
		else if(localName.equals("id")){
			// do nothing
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text is appended because a parser may deliver one element's text in several chunks.
		tempVal = tempVal + new String(ch, start , length);
	}

	@Override
	public void endElement(String uri, String localName,
			String qName) throws SAXException {
		if (localName.equals("result")) {
			// do nothing
		}else if (localName.equals("flag")) {
			// Only "y", in any case, counts as success; any other text, including empty, sets the
			// flag false.
			if (tempVal.equalsIgnoreCase("y"))
			{
				uploadSuccess=true;
			}
			else
			{
				uploadSuccess=false;
			}
		}
		else if(localName.equals("id")){
			try{
				setId(Integer.parseInt(tempVal));
			}catch(Exception e){
				// Non-numeric or empty id text leaves -1, the same value as when no id element
				// arrives.
				setId(-1);
			}
		}
	}
	
	public boolean isUploadSuccess()
	{
		return uploadSuccess;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

}
