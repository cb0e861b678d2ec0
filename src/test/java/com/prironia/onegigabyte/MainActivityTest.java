/*
 * Tests of what outlasts an activity: the saved board and score, a broken save file, New game from
 * the menu, the sound and vibration switches, and the screenshot item. A Game built without a
 * layout writes no file, so it starts from whatever the Game before it saved.
 */
package com.prironia.onegigabyte;

import static com.prironia.onegigabyte.Game.EMPTY;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void boardLevelAndScoreComeBackInANewActivity() throws Exception {
		Game game = new Game("02", "8 8 0 0 0", EMPTY, "0 0 0 0 4", EMPTY, EMPTY).surface();
		game.swipe(200, 0);
		game.save();
		
		// No layout here, so this activity restores the file saved just above, and the score card
		// shows 200 again.
		Game next = new Game().surface();
		assertEquals(200, Game.card(next.frames(4), "Score"));
		next.save();
		assertEquals("02", next.header);
		assertArrayEquals(game.cells, next.cells);
	}

	@Test
	public void aBrokenBoardFileGivesAFreshBoard() throws Exception {
		// Header "13" is followed by only three cell values, too few for five rows, so a fresh
		// board is expected.
		Game game = new Game("13", "0 0 0").surface();
		game.save();
		assertEquals("01", game.header);
		assertEquals(2, game.tiles());
	}

	@Test
	public void newGameFromTheMenuStartsAFreshBoardAndKeepsTheHighScore() throws Exception {
		Game game = new Game("01", "8 8 0 0 0", EMPTY, EMPTY, EMPTY, EMPTY).surface();
		game.swipe(200, 0);
		// newGame runs first, then recreated() lets the queued recreation happen and ends the old
		// surface.
		shadowOf(game.activity).clickMenuItem(R.id.new_game);
		game.recreated();
		assertFalse(new File(game.activity.getFilesDir(), "ogb").exists());
		assertEquals(0, Game.prefs().getLong("score", -1));
		
		List<String> texts = game.surface().frames(1);
		assertEquals(0, Game.card(texts, "Score"));
		// The high score of 5 is what the 8 and 8 merge reached earlier in this test.
		assertEquals(5, Game.card(texts, "High Score"));
		game.save();
		assertEquals(2, game.tiles());
	}

	@Test
	public void soundAndVibrationFollowTheMenuAndAreRemembered() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every media source reports a 100 ms length so the shadow player can prepare, and each
		// created player is recorded.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Game game = new Game("01", "1 0 0 0 0", EMPTY, "8 0 0 0 0", EMPTY, EMPTY).surface();
		Vibrator vibrator = (Vibrator) game.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Both tiles slide right without merging, yet a sound starts and the vibrator runs for 50
		// ms.
		game.swipe(200, 0);
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
		// Cancelled so the later check sees only a new vibration.
		vibrator.cancel();
		
		// Menu items are passed to onOptionsItemSelected directly, switching both off.
		RoboMenu menu = new RoboMenu(game.activity);
		game.activity.onCreateOptionsMenu(menu);
		game.activity.onOptionsItemSelected(menu.findItem(R.id.sound));
		game.activity.onOptionsItemSelected(menu.findItem(R.id.vibration));
		assertFalse(menu.findItem(R.id.sound).isChecked());
		assertFalse(menu.findItem(R.id.vibration).isChecked());
		game.swipe(-200, 0);
		// Still one player: this swipe made no sound.
		assertEquals(1, players.size());
		assertFalse(shadowOf(vibrator).isVibrating());
		
		// A new activity, not given a surface; its menu reads the stored switches and shows both
		// off.
		Game next = new Game();
		menu = new RoboMenu(next.activity);
		next.activity.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(R.id.sound).isChecked());
		assertFalse(menu.findItem(R.id.vibration).isChecked());
	}

	@Test
	public void screenshotIsSavedWhereTheToastSays() throws Exception {
		Game game = new Game().surface();
		game.frames(4);
		shadowOf(game.activity).clickMenuItem(R.id.screenshot);
		String text = ShadowToast.getTextOfLatestToast();
		assertTrue(text.startsWith("Screenshot saved to "));
		// The text after the prefix must name a non-empty file.
		assertTrue(new File(text.substring("Screenshot saved to ".length())).length() > 0);
	}
}
