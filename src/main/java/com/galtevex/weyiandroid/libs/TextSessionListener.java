/*
 * Callbacks through which a text session reports its start, end and errors, and each block's
 * start, fetch, readiness, finish and failure. FinishBlockCallback calls onSessionEnded, and
 * EndSessionCallback calls onBlockFinished or onSessionError.
 */
package com.galtevex.weyiandroid.libs;

public interface TextSessionListener {

	public abstract void onSessionStarted();

	public abstract void onBlockStarted(TextSession session);

	public abstract void onBlockReady(TextSession session, MediaSendBatch block);

	public abstract void onSessionEnded();

	public abstract void onBlockFinished(TextSession session);

	public abstract void onBlockFetched(TextSession session, MediaSendBatch block);

	public abstract void onSessionError();

	public abstract void onBlockFailed(TextSession session, MediaSendBatch block);

}
