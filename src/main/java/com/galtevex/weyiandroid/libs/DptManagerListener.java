package com.galtevex.weyiandroid.libs;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Callbacks raised by the block fetch, provider update and media response handlers.
 */
public interface DptManagerListener {

	/**
	 * Called when a text block has been fetched and added to the block list.
	 * Textblock may or may not be finished processing.
	 * 
	 * @param tb
	 *            TextBlock object containing partial or complete block.
	 */
	public void onBlockAdded(TextBlock2 tb);

	/**
	 * Called when a block has finished processing with a "Done" value that is
	 * true.
	 * 
	 * @param tb
	 *            TextBlock object containing complete textblock.
	 */
	public void onBlockCompleted(TextBlock2 tb);

	/**
	 * Called when a provider update arrives without a "Done" property value.
	 * 
	 * @param tb
	 *            TextBlock object containing incomplete textblock.
	 */
	public void onBlockFailed(TextBlock2 tb);

	public void onCleared();

	public void onFinished();

	public void onListUpdated(ArrayList tbl);

	/**
	 * Receives status messages such as a zero response code or connection
	 * errors.
	 * 
	 * @param message
	 *            String containing the status message.
	 */
	public void onTextAdded(String message);

	public void onJsonReceived(JSONObject jo);

	public void onReset();

	/**
	 * Thrown when a TextBlock has changed its values but the server has not
	 * finished processing the block.
	 * 
	 * @param tb
	 *            TextBlock object containing textblock in intermediary state
	 */
	public void onBlockChanged(TextBlock2 tb);

	public void onBlocksLoaded(ArrayList tbl);

	/**
	 * Receives messages about problems while reading a fetched block.
	 * 
	 * @param message
	 *            String containing the message.
	 */
	public void onMessage(String message);

	/**
	 * The TextBlock has been updated with items other than the primary text
	 * result property.
	 */
	public void onBlockUpdated(TextBlock2 block);

	public void onFailure(String message);

	/**
	 * Raised when a provider update body is not a JSON object or cannot be parsed. A fetch reports
	 * the same problems through onMessage instead.
	 */
	public void onFatalError(String messages);

	public void onWarning(String messages);

	/**
	 * Raised when a provider update body is missing or is the literal text "null".
	 */
	public void onErrorMessage(String messages);
}
