/*
 * Checks rules that run without a screen: how AnnotationService maps a pen colour when the
 * inverted_colors preference is set, how a ScoreMarking parses, extends and stores its point
 * string, and how FileHasher hashes a document's contents. The preference has to be committed and
 * then reloaded with updateSharedPreferences before getDrawnColor reflects it.
 */
package ca.mivitor.sheetmusicreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ca.mivitor.sheetmusicreader.database.entity.ScoreMarking;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void invertedColoursInvertLightnessOnlyAndKeepAlpha()
	{
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("inverted_colors", false).commit();
		AnnotationService.updateSharedPreferences(context);
		assertEquals(Color.BLACK, AnnotationService.getDrawnColor(Color.BLACK));

		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("inverted_colors", true).commit();
		AnnotationService.updateSharedPreferences(context);
		// Only lightness flips: half-transparent black becomes half-transparent white, pure red
		// has lightness one half and stays red, and rgb(0, 0, 0x33) with lightness 0.1 and full
		// saturation goes to 0.9, giving rgb(0xCC, 0xCC, 0xFF).
		assertEquals(0x80FFFFFF, AnnotationService.getDrawnColor(0x80000000));
		assertEquals(Color.RED, AnnotationService.getDrawnColor(Color.RED));
		assertEquals(Color.rgb(0xCC, 0xCC, 0xFF), AnnotationService.getDrawnColor(Color.rgb(0, 0, 0x33)));
	}

	@Test
	public void markingPointsParseFromTheirStoredListAndSkipDuplicates()
	{
		ScoreMarking marking = new ScoreMarking();
		assertTrue(marking.getPoints().isEmpty());

		marking = new ScoreMarking();
		// Points are stored as x,y pairs joined by p.
		marking.pointsList = "1.0,2.0p3.0,4.0";
		assertEquals(List.of(new PointF(1, 2), new PointF(3, 4)), marking.getPoints());
		// Adding (3, 4), which is already the last point, does not grow the list.
		marking.addPoint(new PointF(3, 4));
		assertEquals(2, marking.getPoints().size());

		marking = new ScoreMarking();
		marking.pointsList = "1.0,2.0p3.0,4.0";
		// Flattening a marking whose points were parsed from its string writes back that same
		// string.
		marking.flattenPoints();
		assertEquals("1.0,2.0p3.0,4.0", marking.pointsList);

		marking = new ScoreMarking();
		marking.addPoint(new PointF(0.5f, 0.25f));
		marking.flattenPoints();
		assertEquals("0.5,0.25", marking.pointsList);
	}

	@Test
	public void fileHashIsTheContentsMd5OrNullForAnUnreadableDocument() throws Exception
	{
		File file = File.createTempFile("score", ".pdf");
		Files.writeString(file.toPath(), "abc");
		// Gives the MD5 of the three bytes abc as lowercase hex; a file that does not exist gives
		// null rather than throwing.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", FileHasher.getFileMD5(TestSupport.document(file), context));
		assertNull(FileHasher.getFileMD5(TestSupport.document(new File(file.getPath() + ".gone")), context));
	}
}
