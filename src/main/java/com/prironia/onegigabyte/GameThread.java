/*
 * Runs the game loop on its own thread. While running is set, it sleeps about 8 ms, locks the
 * canvas and lets BoardView.draw advance and paint the game before posting the frame.
 */
package com.prironia.onegigabyte;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

public class GameThread extends Thread {

	private SurfaceHolder holder;
	private BoardView gameView;
	/**
	 * Volatile, so the loop sees the false that surfaceDestroyed writes from another thread.
	 */
	private volatile boolean running;
	private Canvas canvas;
	
	public GameThread(SurfaceHolder holder, Context context, BoardView gameView) {
		this.holder = holder;
		this.running = false;
		this.gameView = gameView;
	}
	
	void setRunning(boolean flag) {
	    this.running = flag;
	}
	
	@Override
    public void run() {
        super.run();
        while (running) {
			try {
				Thread.sleep(8);
			} catch (final Exception e) {
				Log.d("aaa", e.toString());
			}
            canvas = holder.lockCanvas();
            if (canvas != null) {
                gameView.draw(canvas);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
	
}
