package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;

public class TextBlock2 {
	/**
	 * Integer containing TB ID number
	 */
	public int blockId;
	/**
	 * String containing Client Text Input
	 */
	public String clientText;
	/**
	 * String containing Provider Text Response
	 */
	public String providerText;
	/**
	 * ArrayList of ImageRef objects received from Client
	 */
	public ArrayList clientImages;
	/**
	 * ArrayList of CallRecords received from Client
	 */
	public ArrayList clientAudio;
	/**
	 * ArrayList of ImageRef objects received from Provider
	 */
	public ArrayList providerImages;
	/**
	 * ArrayList of CallRecords received from Provider
	 */
	public ArrayList providerAudio;

	/**
	 * The session that created this block.
	 */
	public ChatSession manager;

	/**
	 * Boolean value indicating if the textblock has failed to be propagated or
	 * evaluated by server
	 */
	public boolean failed;

	public boolean synced;
	/**
	 * Integer containing the session number of the TB
	 */
	public int sessionId;
	/**
	 * Boolean indicating if this TextBlock reference should be considered done
	 * processing and be finalized
	 */
	public boolean done;
	/**
	 * Boolean indicating if this TextBlock is in the process of being processed
	 */
	public boolean processing;

	public boolean locked;

	/**
	 * String indicating if the TextBlock has been run through the evaluation
	 * system
	 */
	public String evaluation;

	/**
	 * Both texts start empty rather than null, and evaluation starts as "N". The four lists are
	 * untyped: callers treat the image lists as holding ImageRef and the audio lists as holding
	 * CallRecord.
	 */
	public TextBlock2(int id, int session, ChatSession dm) {
		blockId = id;
		sessionId = session;
		clientText = "";
		providerText = "";
		clientImages = new ArrayList();
		clientAudio = new ArrayList();
		providerImages = new ArrayList();
		providerAudio = new ArrayList();
		manager = dm;
		failed = false;
		synced = false;
		processing = false;
		locked = false;
		evaluation = "N";
	}

	/**
	 * Only stores the value. Each server update overwrites it, which can set it back to false.
	 */
	public void setDone(boolean value) {
		done = value;
	}
}
