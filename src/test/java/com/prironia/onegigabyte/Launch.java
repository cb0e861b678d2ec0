package com.prironia.onegigabyte;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric stands in for the phone. It starts MainActivity, gives the board's surface
 * its size, draws a few frames, chooses Screenshot from the game's menu and prints where the PNG went.
 * Run it with mvn -q test -Dtest=Launch; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		// The phone's shared storage, kept under target/ so that the picture outlives the run.
		ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get("target", "phone").toAbsolutePath());
		Game game = new Game().surface();
		// With native graphics the bitmap holds real pixels, so the saved PNG shows the board. One
		// bitmap serves for every frame.
		Bitmap frame = Bitmap.createBitmap(game.board.getWidth(), game.board.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 5; ++i)
			game.board.draw(new Canvas(frame));
		// This goes through the activity's own menu handling, so the toast names the saved path or
		// says the save failed.
		shadowOf(game.activity).clickMenuItem(R.id.screenshot);
		System.out.println(ShadowToast.getTextOfLatestToast());
		// This ends the surface as the host does, which also writes the board to "ogb".
		game.board.surfaceDestroyed(game.board.getHolder());
	}
}
