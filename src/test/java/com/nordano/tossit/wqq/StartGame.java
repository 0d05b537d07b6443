package com.nordano.tossit.wqq;

import com.nordano.tossit.host.GameHost;
import com.nordano.tossit.host.ShadowCanvasSurfaceView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the game in Robolectric until the splash and the main
 * menu have drawn, then writes the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w320dp-h533dp-hdpi", shadows = ShadowCanvasSurfaceView.class)
public class StartGame {

	@Test
	public void start() throws Exception {
		GameHost host = GameHost.start();
		// The screen is written as drawn after 500 ms of game time.
		host.advance(500);
		// paused, the game thread draws no further frame while the screen is written
		host.controller.pause();
		// The path is relative to the working directory. If target/ is missing, FileOutputStream
		// throws FileNotFoundException.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless; the quality of 100 is ignored.
			host.screen().compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The game's screen is in " + png.getAbsolutePath());
		host.controller.stop().destroy();
	}
}
