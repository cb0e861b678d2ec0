/*
 * Robolectric tests that drive MainActivity through Game: each writes a saved board, gives the
 * surface its size, swipes, then ends the surface so the written board can be read back. They
 * cover a fresh start, sliding and merging in all four directions, the tiles added per move, score
 * and high-score updates, and swipes that must change nothing.
 */
package com.prironia.onegigabyte;

import static com.prironia.onegigabyte.Game.EMPTY;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	@Test
	public void startOpensAFreshBoardWithTwoTilesAndTheStoredHighScore() throws Exception {
		Game.prefs().edit().putLong("highscore", 42).commit();
		Game game = new Game().surface();
		List<String> texts = game.frames(1);
		assertEquals(0, Game.card(texts, "Score"));
		assertEquals(42, Game.card(texts, "High Score"));
		
		game.save();
		assertEquals("01", game.header);
		assertEquals(2, game.tiles());
		int sum = 0;
		for (int[] row : game.cells)
			for (int value : row)
				sum += value;
		// tiles() counts positive cells and found 2, so with a sum of 2 or 3 one tile is 1 and the
		// other 1 or 2.
		assertTrue(sum == 2 || sum == 3);
		assertEquals(2, Collections.frequency(texts, "B"));
	}

	@Test
	public void swipeMovesTilesToThatSideMergesEqualOnesAndAddsOneTile() throws Exception {
		// Row 0's two 1s meet at column 4 as a 2, the lone 8 slides to [2][4], and a count of 3
		// means one tile was added.
		Game game = new Game("01", "1 0 1 0 0", EMPTY, "0 0 8 0 0", EMPTY, EMPTY).surface();
		game.swipe(200, 0);
		game.save();
		assertEquals(2, game.cells[0][4]);
		assertEquals(8, game.cells[2][4]);
		assertEquals(3, game.tiles());
	}

	@Test
	public void atMBEachMoveAddsTwoTiles() throws Exception {
		// The single 8 ends at [0][4], so a count of 3 means two tiles were added under header
		// "03".
		Game game = new Game("03", "8 0 0 0 0", EMPTY, EMPTY, EMPTY, EMPTY).surface();
		game.swipe(200, 0);
		game.save();
		assertEquals(8, game.cells[0][4]);
		assertEquals(3, game.tiles());
	}

	@Test
	public void everyDirectionMovesTheTileToItsSide() throws Exception {
		float[][] swipes = {{-200, 0}, {0, 200}, {0, -200}};
		// Each end pairs with the swipe above it: the 8 at [2][2] goes to column 0 on a left
		// swipe, to row 4 for positive dy (down the screen) and to row 0 for negative dy.
		int[][] ends = {{2, 0}, {4, 2}, {0, 2}};
		for (int i = 0; i < swipes.length; ++i) {
			Game game = new Game("01", EMPTY, EMPTY, "0 0 8 0 0", EMPTY, EMPTY).surface();
			game.swipe(swipes[i][0], swipes[i][1]);
			game.save();
			assertEquals(8, game.cells[ends[i][0]][ends[i][1]]);
		}
	}

	@Test
	public void mergeAddsTheTilesPointsAndStoresANewHighScoreAtOnce() throws Exception {
		Game.prefs().edit().putLong("highscore", 3).commit();
		Game game = new Game("01", "8 8 0 0 0", EMPTY, EMPTY, EMPTY, EMPTY).surface();
		// The merged score 5 beats the stored 3, so both cards show 5 and the preference holds 5
		// without ending the surface.
		List<String> texts = game.swipe(200, 0);
		assertEquals(5, Game.card(texts, "Score"));
		assertEquals(5, Game.card(texts, "High Score"));
		assertEquals(5, Game.prefs().getLong("highscore", 0));
	}

	@Test
	public void shortIdleAndMidMoveSwipesAddNothingAndATileMergesOnceASwipe() throws Exception {
		// Trace: the 30-pixel swipe is too short and the upward one moves nothing, as every tile
		// is already in row 0. The real right swipe gives 0 0 0 2 2, since the new 2 does not
		// merge again with the old 2, plus one tile. Only two frames follow, so the left swipe
		// lands mid-move; the 2s stay apart and the count stays 3.
		Game game = new Game("01", "0 0 1 1 2", EMPTY, EMPTY, EMPTY, EMPTY).surface();
		game.swipe(30, 0);
		game.swipe(0, -200);
		game.touch(MotionEvent.ACTION_DOWN, 0, 0);
		game.touch(MotionEvent.ACTION_UP, 200, 0);
		game.frames(2);
		game.swipe(-200, 0);
		game.save();
		assertEquals(2, game.cells[0][3]);
		assertEquals(2, game.cells[0][4]);
		assertEquals(3, game.tiles());
	}
}
