/*
 * Runs the game with one board view as its whole content and serves its options menu. Sound and
 * vibration switches are read from the default shared preferences in onCreate, and each menu
 * toggle flips the flag, stores it and updates the check mark. The screenshot item saves the board
 * and reports the outcome in a toast. New game sets resetting, deletes the saved board file "ogb"
 * and recreates the activity, so the next onCreate finds no board to restore.
 */
package com.prironia.onegigabyte;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

public class MainActivity extends Activity {

	static boolean gameOver;
	/**
	 * Static, so the values outlive one activity; onCreate reloads them from preferences in any
	 * case.
	 */
	static boolean soundEnabled;
	static boolean vibrationEnabled;
	
	// Set while a new game starts, so the board's surfaceDestroyed keeps nothing.
	boolean resetting = false;
	
	private BoardView board;
	private SharedPreferences prefs;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Both default to true, so with nothing stored, sound and vibration are on.
		soundEnabled = prefs.getBoolean("sound", true);
		vibrationEnabled = prefs.getBoolean("vibration", true);
		
		board = new BoardView(this);
		setContentView(board);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// Check marks are set from the flags each time the menu is built, so a new activity shows
		// the stored choice.
		menu.findItem(R.id.sound).setChecked(soundEnabled);
		menu.findItem(R.id.vibration).setChecked(vibrationEnabled);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.new_game:
			newGame();
			return true;
		case R.id.sound:
			soundEnabled = !soundEnabled;
			// commit writes at once, so an activity created next reads the new value.
			prefs.edit().putBoolean("sound", soundEnabled).commit();
			item.setChecked(soundEnabled);
			return true;
		case R.id.vibration:
			vibrationEnabled = !vibrationEnabled;
			prefs.edit().putBoolean("vibration", vibrationEnabled).commit();
			item.setChecked(vibrationEnabled);
			return true;
		case R.id.screenshot:
			String path = ScreenshotSaver.saveScreenshot(board);
			// A null and an empty path both count as failure.
			if (path == null || path.length() == 0)
				Toast.makeText(this, "Saving the screenshot failed", Toast.LENGTH_LONG).show();
			else
				Toast.makeText(this, "Screenshot saved to " + path, Toast.LENGTH_LONG).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Drops the saved board and starts again; the high score stays.
	 */
	public void newGame() {
		// Order matters: the flag is set and the file removed before recreate, whose teardown ends
		// the old board's surface, where the board is otherwise written back.
		resetting = true;
		deleteFile("ogb");
		recreate();
	}
}
