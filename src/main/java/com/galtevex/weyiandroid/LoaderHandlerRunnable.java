/*
 * Runs on the UI thread and calls dismissLoader on the fragment held by the LoaderHandler that
 * posted it.
 */
package com.galtevex.weyiandroid;

class LoaderHandlerRunnable implements Runnable{
	final LoaderHandler handler;
	LoaderHandlerRunnable(LoaderHandler handler){
		this.handler = handler;
	}
	@Override
	public void run() {
		handler.fragment.dismissLoader();
	}
}
