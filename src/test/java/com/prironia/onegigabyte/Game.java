package com.prironia.onegigabyte;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadow.api.Shadow;

/** Plays the host's part around MainActivity: its surface, its frames and the player's touches. */
class Game {

	/**
	 * One empty row in the layout format.
	 */
	static final String EMPTY = "0 0 0 0 0";

	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
	MainActivity activity;
	BoardView board;
	String header;
	/**
	 * This is indexed cells[x][y], with x as the row.
	 */
	int[][] cells = new int[5][5];

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Starts MainActivity; a layout such as "01", "1 1 0 0 0", ... (header, then five rows) is its saved board. */
	Game(String... layout) throws Exception {
		// With no layout, an "ogb" left by an earlier Game stays, so the new activity loads it.
		if (layout.length > 0) {
			FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("ogb", 0);
			// The file holds one number per line, so "01", "1 0" becomes "01\n1\n0\n".
			out.write((String.join("\n", layout).replace(' ', '\n') + "\n").getBytes());
			out.close();
		}
		controller.setup();
		attach();
	}

	private void attach() {
		activity = controller.get();
		// The board is the content view's only child, since setContentView(board) puts it there.
		board = (BoardView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** After the activity recreates itself: the old board's surface ends, as the host does, and the new board is taken. */
	Game recreated() {
		// The queued recreate runs first; only then is the old board's surface ended and the new
		// board taken.
		idle();
		board.surfaceDestroyed(board.getHolder());
		attach();
		return this;
	}

	/** The surface gets its size, as Android does once the board is on screen. */
	Game surface() {
		board.surfaceCreated(board.getHolder());
		board.surfaceChanged(board.getHolder(), PixelFormat.RGBA_8888, board.getWidth(), board.getHeight());
		return this;
	}

	/** Draws n frames and returns the texts of the last, in drawing order. */
	List<String> frames(int n) {
		Canvas canvas = null;
		for (int i = 0; i < n; ++i) {
			// Each frame gets a fresh canvas, so the text history read below covers only the last
			// frame.
			canvas = new Canvas(Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888));
			board.draw(canvas);
		}
		ShadowLegacyCanvas shadow = Shadow.extract(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < shadow.getTextHistoryCount(); ++i)
			texts.add(shadow.getDrawnTextEvent(i).text);
		return texts;
	}

	/** A swipe from the board's middle by (dx, dy), then the frames that finish the move. */
	List<String> swipe(float dx, float dy) {
		// Both events land at the board's centre plus the offset, with no move events between
		// them.
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_UP, dx, dy);
		return frames(10);
	}

	void touch(int action, float dx, float dy) {
		long now = SystemClock.uptimeMillis();
		board.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
				board.getWidth() / 2f + dx, board.getHeight() / 2f + dy, 0));
	}

	/** Ends the surface as the host does, and reads the board it saved into header and cells. */
	Game save() throws Exception {
		// Ending the surface is what writes "ogb". It holds a header, then 25 values row by row.
		board.surfaceDestroyed(board.getHolder());
		BufferedReader in = new BufferedReader(new InputStreamReader(activity.openFileInput("ogb")));
		header = in.readLine();
		for (int x = 0; x < 5; ++x)
			for (int y = 0; y < 5; ++y)
				cells[x][y] = Integer.parseInt(in.readLine());
		in.close();
		return this;
	}

	int tiles() {
		int n = 0;
		for (int[] row : cells)
			for (int value : row)
				if (value > 0)
					++n;
		return n;
	}

	/** The number a score card shows, read from a frame's texts. */
	static long card(List<String> texts, String label) {
		// The number is the text drawn right after its label.
		return Long.parseLong(texts.get(texts.indexOf(label) + 1));
	}

	/** Runs what the main thread has queued, e.g. a recreate. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
