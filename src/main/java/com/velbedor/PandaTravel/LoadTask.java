/*
 * Runnable that runs LoadingLayer's static asset loading on the background thread the layer
 * starts.
 */
package com.velbedor.PandaTravel;

final class LoadTask implements Runnable {
	final LoadingLayer layer;
	LoadTask(LoadingLayer l) {
		layer = l;
	}
	@Override
	public final void run() {
		LoadingLayer.loadAssets();		
	}
}
