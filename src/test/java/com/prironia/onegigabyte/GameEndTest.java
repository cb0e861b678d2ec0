/*
 * Tests of unit promotion and both endings. Two 512s at header "01" merge into a KB tile and B
 * tiles vanish; at header "03" they win, the result dialog appears and later swipes are ignored. A
 * full board with no equal neighbours shows Game over, and its New game button leads, after
 * recreation, to a fresh board.
 */
package com.prironia.onegigabyte;

import static com.prironia.onegigabyte.Game.EMPTY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GameEndTest {

	@Test
	public void two512sAtBMergeIntoOneKBAndTheBTilesShrinkAway() throws Exception {
		// Afterwards only two tiles remain and no "B" is drawn: the 2 in row 2 is gone, leaving
		// the merged 1 at [0][4] and one added tile, both labelled "KB".
		Game game = new Game("01", "512 512 0 0 0", EMPTY, "2 0 0 0 0", EMPTY, EMPTY).surface();
		List<String> texts = game.swipe(200, 0);
		assertEquals(2, Collections.frequency(texts, "KB"));
		assertFalse(texts.contains("B"));
		game.save();
		assertEquals("02", game.header);
		assertEquals(1, game.cells[0][4]);
		assertEquals(2, game.tiles());
	}

	@Test
	public void two512sAtMBWinAndLaterSwipesAreIgnored() throws Exception {
		Game.prefs().edit().putLong("score", 100).putLong("highscore", 5000).commit();
		Game game = new Game("03", "512 512 0 0 0", EMPTY, EMPTY, EMPTY, EMPTY).surface();
		game.swipe(200, 0);
		// The dialog is read only after idle, which runs the main thread's queue.
		Game.idle();
		ShadowAlertDialog dialog = shadowOf((AlertDialog) ShadowDialog.getLatestDialog());
		assertEquals("You reached 1 GB!", dialog.getTitle());
		assertEquals("Score: 1856\nHigh Score: 5000", dialog.getMessage());
		
		// This left swipe must leave the single 1 at [0][4] and add nothing.
		game.swipe(-200, 0);
		game.save();
		assertEquals("14", game.header);
		assertEquals(1, game.cells[0][4]);
		assertEquals(1, game.tiles());
	}

	@Test
	public void aFullBoardWithNoEqualNeighboursLosesAndNewGameStartsAfresh() throws Exception {
		Game.prefs().edit().putLong("highscore", 7).commit();
		// Only [0][0] is empty, so the left swipe shifts row 0 and the added tile fills the one
		// gap, leaving no move.
		Game game = new Game("01", "0 8 16 32 64", "16 8 64 32 128", "8 16 32 64 256",
				"16 8 64 32 128", "8 16 32 64 256").surface();
		game.swipe(-200, 0);
		Game.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Game over", shadowOf(dialog).getTitle());
		assertEquals("Score: 0\nHigh Score: 7", shadowOf(dialog).getMessage());
		
		// The click calls newGame; its recreate runs in recreated(), after which the new board is
		// sized and saved.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		game.recreated().surface().save();
		assertEquals("01", game.header);
		assertEquals(2, game.tiles());
	}
}
