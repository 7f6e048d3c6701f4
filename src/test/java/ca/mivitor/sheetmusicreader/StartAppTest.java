/*
 * Starts the app through StartApp with no document, expecting MainActivity and a written
 * screenshot, then with a generated two-page PDF, expecting ScoreActivity.
 */
package ca.mivitor.sheetmusicreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest
{
	@Test
	public void startsTheLauncherOrThePdfViewerAndWritesAScreenshot() throws Exception
	{
		File screenshot = File.createTempFile("screen", ".png");
		Activity launcher = StartApp.start(null);
		assertTrue(launcher instanceof MainActivity);
		StartApp.screenshot(launcher, screenshot);
		// createTempFile leaves the file empty, so over 1000 bytes shows that screenshot wrote a
		// PNG.
		assertTrue(screenshot.length() > 1000);

		Activity viewer = StartApp.start(new File(TestSupport.pdf("two.pdf", 2).getPath()));
		assertTrue(viewer instanceof ScoreActivity);
		// Expects the first of the PDF's two pages.
		assertEquals("two.pdf (1/2)", viewer.getTitle().toString());
	}
}
