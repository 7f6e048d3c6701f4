/*
 * Drives the score screen under Robolectric with native graphics, so PDF pages really render and
 * their pixels can be read. Each test opens a score through an intent carrying a pdfUri string and
 * waits until the shown page fragment has both its sheet image and the annotation image over it.
 * Touches are given as page fractions and turned into window coordinates through the annotation
 * image's matrix, scale and translation, then dispatched through the activity. Stored markings are
 * read back by hashing the open file, finding its row in the scores database and opening the
 * marking database named there, and tests poll that lookup until the expected count appears.
 */
package ca.mivitor.sheetmusicreader;

import static ca.mivitor.sheetmusicreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.room.Room;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ca.mivitor.sheetmusicreader.database.MarkingDatabase;
import ca.mivitor.sheetmusicreader.database.ScoreDatabase;
import ca.mivitor.sheetmusicreader.database.entity.Score;
import ca.mivitor.sheetmusicreader.database.entity.ScoreMarking;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreActivityTest
{
	/**
	 * Kept from open so a test can recreate the activity.
	 */
	private ActivityController<ScoreActivity> controller;
	private ScoreActivity activity;
	private Uri score;

	/** Opens a two-page score as the app does and waits until its page shows. */
	private void open(Uri document)
	{
		// Remembered so stored() can hash the open file and a test can reopen the same score.
		score = document;
		controller = Robolectric.buildActivity(ScoreActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class).putExtra("pdfUri", document.toString()));
		activity = controller.setup().get();
		// Rendering is asynchronous, so this blocks until both images on the shown page have
		// drawables.
		waitFor(() -> annotations().getDrawable() != null && sheet().getDrawable() != null);
	}

	@After
	public void settle()
	{
		TestSupport.settle();
	}

	private void open() throws Exception
	{
		// two.pdf, a two-page document made by TestSupport.
		open(TestSupport.pdf("two.pdf", 2));
	}

	private View page()
	{
		// The pager adapter's primary fragment is the page being shown, and its view holds both
		// images.
		return activity.adapter.getPrimaryFragment().getView();
	}

	private ImageView sheet()
	{
		return page().findViewById(R.id.sheetImage);
	}

	private ImageView annotations()
	{
		return page().findViewById(R.id.annotationImage);
	}

	/** A touch at points of the page (0..1 on each axis), through the activity's window. */
	private void touch(int action, int toolType, float... pagePoints)
	{
		ImageView image = annotations();
		int[] origin = new int[2];
		image.getLocationInWindow(origin);
		// Points come as x, y pairs, one pointer per pair, with pointer ids 0, 1 and so on in
		// order.
		int count = pagePoints.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for(int i = 0; i < count; i++)
		{
			// A page fraction times the drawable's intrinsic size gives drawable pixels, and the
			// image matrix maps them into the view; the view's zoom scale, translation and place
			// in the window then give the event position. For example, 0.5 on a drawable 1000
			// pixels wide is 500 before the matrix.
			float[] point = {pagePoints[2 * i] * image.getDrawable().getIntrinsicWidth(), pagePoints[2 * i + 1] * image.getDrawable().getIntrinsicHeight()};
			image.getImageMatrix().mapPoints(point);
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = toolType;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = origin[0] + image.getTranslationX() + point[0] * image.getScaleX();
			coords[i].y = origin[1] + image.getTranslationY() + point[1] * image.getScaleY();
		}
		long time = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// Runs the main looper for 20 ms so work posted by this touch happens before the next
		// event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	private void stroke(int toolType, float... pagePoints)
	{
		// A stroke is a down at the first pair, a move for each further pair and an up at the last
		// pair, so a single pair gives just down and up, a tap.
		touch(MotionEvent.ACTION_DOWN, toolType, pagePoints[0], pagePoints[1]);
		for(int i = 2; i < pagePoints.length; i += 2)
		{
			touch(MotionEvent.ACTION_MOVE, toolType, pagePoints[i], pagePoints[i + 1]);
		}
		touch(MotionEvent.ACTION_UP, toolType, pagePoints[pagePoints.length - 2], pagePoints[pagePoints.length - 1]);
	}

	private void stroke(float... pagePoints)
	{
		stroke(MotionEvent.TOOL_TYPE_FINGER, pagePoints);
	}

	/** The markings stored for the open score's file. */
	private List<ScoreMarking> stored()
	{
		// The file is looked up by its contents' MD5, so a copy at another path finds the same
		// markings.
		String hash = FileHasher.getFileMD5(score, activity);
		ScoreDatabase scores = Room.databaseBuilder(activity, ScoreDatabase.class, "scores").allowMainThreadQueries().build();
		Score row = scores.scoreDao().findByHash(hash);
		// Each database is closed after use so repeated polling does not leave handles open.
		scores.close();
		// No score row means nothing has been stored for this file yet.
		if(row == null)
		{
			return List.of();
		}
		MarkingDatabase markings = Room.databaseBuilder(activity, MarkingDatabase.class, row.databaseName).allowMainThreadQueries().build();
		List<ScoreMarking> list = markings.markingDao().loadAll();
		markings.close();
		return list;
	}

	private void waitForStored(int count)
	{
		waitFor(() -> stored().size() == count);
	}

	private void menu(int id)
	{
		// Clicks the item as if it were chosen from the activity's options menu.
		shadowOf(activity).clickMenuItem(id);
	}

	/** The view of the dialog that the last menu item opened. */
	private static View dialogView()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	private static void confirm()
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's handler run before the test checks its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the dialog that the last menu item opened. */
	private static void answer(String text)
	{
		((EditText) dialogView()).setText(text);
		confirm();
	}

	/** Jumps to a page and waits until it shows; the pager's scroll advances as it draws. */
	private void turnTo(int page)
	{
		activity.jumpToPage(page);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		activity.sheetPager.computeScroll();
		waitFor(() -> annotations().getDrawable() != null);
	}

	private SharedPreferences preferences()
	{
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	private int pixel(ImageView image, float x, float y)
	{
		// Draws the view into a bitmap of its own size and maps the page fraction through the
		// image matrix only, so it reads pixels of an unzoomed view.
		Bitmap bitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		image.draw(new Canvas(bitmap));
		float[] point = {x * image.getDrawable().getIntrinsicWidth(), y * image.getDrawable().getIntrinsicHeight()};
		image.getImageMatrix().mapPoints(point);
		return bitmap.getPixel((int) point[0], (int) point[1]);
	}

	@Test
	public void showsTheFirstPageTitledWithNameAndPages() throws Exception
	{
		open();
		// The title is the file name followed by the shown page and the page count.
		assertEquals("two.pdf (1/2)", activity.getTitle().toString());
		// The page's black box (PDF points 100..300 across, 100..200 up of 595 x 842).
		assertEquals(Color.BLACK, pixel(sheet(), 0.3f, 0.82f));
		// With that box: 0.3 across is 178.5 points and 0.82 down is about 152 points up from the
		// bottom, inside it, so black; 0.8 across is 476 points, outside it, so transparent.
		assertEquals(0, Color.alpha(pixel(sheet(), 0.8f, 0.2f)));
	}

	@Test
	public void aDocumentThatCannotBeOpenedShowsAnErrorAndCloses() throws Exception
	{
		File notPdf = File.createTempFile("notes", ".pdf");
		// This file can be read but not rendered, so the screen shows the rendering error and
		// finishes.
		Files.writeString(notPdf.toPath(), "not a PDF");
		activity = Robolectric.buildActivity(ScoreActivity.class,
				new Intent(Intent.ACTION_VIEW).setDataAndType(TestSupport.document(notPdf), "application/pdf")).setup().get();
		assertEquals(activity.getString(R.string.rendering_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());

		// An intent with no data and no pdfUri has nothing to open, giving the open-file error
		// instead.
		activity = Robolectric.buildActivity(ScoreActivity.class, new Intent(Intent.ACTION_VIEW)).setup().get();
		assertEquals(activity.getString(R.string.open_file_error), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void turnsPagesBySwipeKeysAndJumpAndKeepsThePageOnRotation() throws Exception
	{
		open();
		// A swipe from x 280 left to 30 shows the second page.
		TestSupport.swipe(activity.sheetPager, 280, 30);
		assertEquals("two.pdf (2/2)", activity.getTitle().toString());

		// The left and right keys step one page back and forward.
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
		assertEquals(0, activity.sheetPager.getCurrentItem());
		activity.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertEquals(1, activity.sheetPager.getCurrentItem());

		menu(R.id.pageJump);
		// An empty answer jumps to the first page, a non-number gives the invalid-page toast and
		// leaves the page alone, and 2 becomes the zero-based item 1.
		answer("");
		assertEquals(0, activity.sheetPager.getCurrentItem());
		menu(R.id.pageJump);
		answer("x");
		assertEquals(activity.getString(R.string.invalid_page_selected), ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.sheetPager.getCurrentItem());
		menu(R.id.pageJump);
		answer("2");
		assertEquals(1, activity.sheetPager.getCurrentItem());

		// Recreating the activity, as on rotation, keeps the page and the title.
		activity = controller.recreate().get();
		assertEquals(1, activity.sheetPager.getCurrentItem());
		assertEquals("two.pdf (2/2)", activity.getTitle().toString());
	}

	@Test
	public void fullScreenIsRememberedAndBackLeavesFullScreenThenAnnotatingThenTheScreen() throws Exception
	{
		open();
		// Full screen hides the action bar and is saved, so reopening the same score starts with
		// it hidden.
		menu(R.id.fullScreen);
		assertFalse(activity.getSupportActionBar().isShowing());
		open(score);
		assertFalse(activity.getSupportActionBar().isShowing());

		menu(R.id.drawAnnotation);
		// Back undoes one state at a time: first full screen, clearing its saved preference, then
		// annotating, and only then does the activity finish.
		activity.onBackPressed();
		assertTrue(activity.getSupportActionBar().isShowing());
		assertFalse(preferences().getBoolean("full_screen", true));
		assertTrue(activity.isAnnotating());
		activity.onBackPressed();
		assertFalse(activity.isAnnotating());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void invertedColorsDrawTheSheetInvertedOnBlackAndInvertAnnotationLightness() throws Exception
	{
		open();
		menu(R.id.invertColors);
		assertTrue(preferences().getBoolean("inverted_colors", false));
		// Inverted, the pager sits on black and the page's black box reads white.
		assertEquals(Color.BLACK, ((ColorDrawable) activity.sheetPager.getBackground()).getColor());
		waitFor(() -> page() != null && sheet().getDrawable() != null);
		assertEquals(Color.WHITE, pixel(sheet(), 0.3f, 0.82f));
		assertEquals(Color.WHITE, AnnotationService.getDrawnColor(Color.BLACK));

		// The setting survives reopening; toggling it again gives back normal pen colours.
		open(score);
		assertEquals(Color.WHITE, pixel(sheet(), 0.3f, 0.82f));
		menu(R.id.invertColors);
		assertEquals(Color.BLACK, AnnotationService.getDrawnColor(Color.BLACK));
	}

	@Test
	public void drawsFreehandStrokesAndKeepsEachOne() throws Exception
	{
		open();
		menu(R.id.drawAnnotation);
		assertTrue(activity.isAnnotating());
		// Three points, then two: each stroke is stored as its own Path marking, and the first
		// keeps its three points in order.
		stroke(0.1f, 0.1f, 0.2f, 0.2f, 0.3f, 0.2f);
		stroke(0.5f, 0.5f, 0.6f, 0.6f);
		waitForStored(2);
		ScoreMarking first = stored().get(0);
		assertEquals("Path", first.markingType);
		assertEquals(3, first.getPoints().size());
		// Points are kept as page fractions, so 0.2 comes back within rounding.
		assertEquals(0.2f, first.getPoints().get(1).x, 0.01f);

		// A stroke in progress is painted on its own page only.
		touch(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_FINGER, 0.1f, 0.1f);
		touch(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_FINGER, 0.9f, 0.9f);
		Bitmap otherPage = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// Painting page 1 into a blank bitmap leaves it unchanged while the stroke on page 0 is
		// still in progress.
		AnnotationService.paintPage(1, new Canvas(otherPage), 1);
		assertTrue(otherPage.sameAs(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		touch(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_FINGER, 0.9f, 0.9f);

		// A stroke that leaves the page ends there, and coming back starts a new one.
		stroke(0.5f, 0.1f, 0.5f, -0.01f, 0.6f, 0.1f, 0.7f, 0.1f);
		// The stroke goes past the top at y -0.01, so the part before and the part after become
		// two markings; with the earlier two strokes and the one just finished, that makes five.
		waitForStored(5);
	}

	@Test
	public void placesTextAtTheCentreMovesItByTouchAndKeepsItOnDone() throws Exception
	{
		open();
		menu(R.id.textAnnotation);
		// An empty text places nothing and does not enter annotating.
		answer("");
		assertFalse(activity.isAnnotating());

		menu(R.id.textAnnotation);
		answer("ff");
		assertTrue(activity.isAnnotating());
		// A single-point stroke is a tap, which moves the placed text to 0.2, 0.3, and done stores
		// it there.
		stroke(0.2f, 0.3f);
		menu(R.id.doneMarking);
		waitForStored(1);
		ScoreMarking text = stored().get(0);
		assertEquals("Text", text.markingType);
		assertEquals("ff", text.textContent);
		assertEquals(0.2f, text.getPoints().get(0).x, 0.01f);
		assertEquals(0.3f, text.getPoints().get(0).y, 0.01f);
	}

	@Test
	public void aLinkJumpsToItsPageWhenTapped() throws Exception
	{
		open();
		menu(R.id.linkAnnotation);
		// A link target that is not a number is refused with the invalid-page toast.
		answer("x");
		assertEquals(activity.getString(R.string.invalid_page_selected), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isAnnotating());

		menu(R.id.linkAnnotation);
		answer("2");
		menu(R.id.doneMarking);
		waitForStored(1);
		// Page 2 is stored zero-based, as the text 1.
		assertEquals("1", stored().get(0).textContent);
		// A tap at 0.51, 0.51 hits the link and jumps to item 1.
		stroke(0.51f, 0.51f);
		assertEquals(1, activity.sheetPager.getCurrentItem());
	}

	@Test
	public void theEraserRemovesMarkingsItTouchesOnTheCurrentPageOnly() throws Exception
	{
		open();
		// Four markings are made: a diagonal stroke on page index 1, the same stroke on page index
		// 0, a stroke from 0.1, 0.8 on page index 0, and a long text at 0.1, 0.3 on page index 0.
		turnTo(1);
		menu(R.id.drawAnnotation);
		stroke(0.4f, 0.4f, 0.6f, 0.6f);
		menu(R.id.doneMarking);
		turnTo(0);
		menu(R.id.drawAnnotation);
		stroke(0.4f, 0.4f, 0.6f, 0.6f);
		stroke(0.1f, 0.8f, 0.2f, 0.9f);
		menu(R.id.doneMarking);
		menu(R.id.textAnnotation);
		answer("wwwwwwwwwwwwwwwwwwww");
		stroke(0.1f, 0.3f);
		menu(R.id.doneMarking);
		waitForStored(4);

		menu(R.id.deleteAnnotation);
		Menu menu = new RoboMenu(activity);
		// While erasing, the prepared menu leaves out the colour picker.
		activity.onPrepareOptionsMenu(menu);
		assertNull(menu.findItem(R.id.pickColor));
		// Erasing at 0.5, 0.5 removes only the diagonal stroke on the shown page, not its copy on
		// page index 1, leaving three.
		stroke(0.5f, 0.5f);
		waitForStored(3);
		// Text bounds run the text's width across the page, so its far end is erased too.
		stroke(0.43f, 0.31f);
		waitForStored(2);
		// What remains is the stroke on page index 1 and the stroke starting at y 0.8.
		for(ScoreMarking marking : stored())
		{
			assertTrue(marking.onPage == 1 || marking.getPoints().get(0).y == 0.8f);
		}
	}

	@Test
	public void pickedPenColourAndSizeAreRememberedAndUsedForNewMarkings() throws Exception
	{
		open();
		menu(R.id.drawAnnotation);
		menu(R.id.pickColor);
		menu(R.id.pickColor);
		((Spinner) dialogView().findViewById(R.id.picker_spinner)).setSelection(6);
		((SeekBar) dialogView().findViewById(R.id.picker_alpha)).setProgress(128);
		// The spinner entry at index 6 with alpha 128 is saved as the asserted 0x800000FF under
		// pen_color, and the size dialog's 7 under pen_size; new strokes take both.
		confirm();
		menu(R.id.annotationSize);
		((SeekBar) dialogView()).setProgress(7);
		confirm();

		int blue = 0x800000FF;
		assertEquals(blue, preferences().getInt("pen_color", 0));
		assertEquals(7, preferences().getInt("pen_size", 0));
		stroke(0.1f, 0.1f, 0.2f, 0.2f);
		waitForStored(1);
		assertEquals(blue, stored().get(0).color);
		assertEquals(7f, stored().get(0).strokeWidth, 0);

		// A pen colour set on AnnotationService without saving it is replaced from the preferences
		// when the score is opened again.
		AnnotationService.setPenColor(Color.RED);
		open(score);
		assertEquals(blue, AnnotationService.getPenColor());
		assertEquals(7, AnnotationService.getPenSize());
	}

	@Test
	public void aStylusStartsDrawingByItselfAndLiftingItEndsIt() throws Exception
	{
		open();
		// A stylus touch enters annotating without the draw menu, lifting it leaves again, and its
		// stroke is stored with both points.
		touch(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS, 0.1f, 0.1f);
		assertTrue(activity.isAnnotating());
		touch(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_STYLUS, 0.2f, 0.2f);
		touch(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS, 0.2f, 0.2f);
		assertFalse(activity.isAnnotating());
		waitForStored(1);
		assertEquals(2, stored().get(0).getPoints().size());
	}

	@Test
	public void annotationsComeBackWhenTheSameFileIsOpenedFromAnotherPlace() throws Exception
	{
		// Pen size 20 is saved first so the stroke is wide at the sampled point.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("pen_size", 20).commit();
		open();
		menu(R.id.drawAnnotation);
		stroke(0.1f, 0.5f, 0.9f, 0.5f);
		waitForStored(1);
		menu(R.id.doneMarking);

		File copy = new File(Files.createTempDirectory("elsewhere").toFile(), "copy.pdf");
		Files.copy(new File(score.getPath()).toPath(), copy.toPath());
		// The copy has another path but the same contents, so its MD5 matches and the stored
		// marking is drawn again.
		open(TestSupport.document(copy));
		waitFor(() -> Color.alpha(pixel(annotations(), 0.5f, 0.5f)) > 0);
		// Alpha is forced opaque before comparing, so only the colour is checked, and the stroke
		// drew in red.
		assertEquals(Color.RED, pixel(annotations(), 0.5f, 0.5f) | 0xFF000000);
	}

	@Test
	public void pinchZoomsWithASharperSheetButNotWhileAnnotating() throws Exception
	{
		open();
		// Width of the sheet bitmap as first rendered for the screen.
		int screenWidth = ((BitmapDrawable) sheet().getDrawable()).getBitmap().getWidth();
		menu(R.id.drawAnnotation);
		// While annotating, a pinch neither zooms the sheet nor lets the pager scroll.
		pinch();
		assertEquals(1f, sheet().getScaleX(), 0);
		assertFalse(activity.sheetPager.canScrollHorizontally(1));
		menu(R.id.doneMarking);

		// Once marking is done the pager can scroll again, a pinch zooms, and the sheet is
		// re-rendered until its bitmap is three times the first width.
		assertTrue(activity.sheetPager.canScrollHorizontally(1));
		pinch();
		assertTrue(sheet().getScaleX() > 1);
		waitFor(() -> ((BitmapDrawable) sheet().getDrawable()).getBitmap().getWidth() == 3 * screenWidth);
	}

	private void pinch()
	{
		// Two fingers start at 0.2 and 0.8 across the middle and move apart by 0.04 each over five
		// steps to 0 and 1; the second lifts, then the first. The pointer index shifted into the
		// action says which pointer went down or up.
		touch(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_FINGER, 0.2f, 0.5f);
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.TOOL_TYPE_FINGER, 0.2f, 0.5f, 0.8f, 0.5f);
		for(int i = 1; i <= 5; i++)
		{
			touch(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_FINGER, 0.2f - i * 0.04f, 0.5f, 0.8f + i * 0.04f, 0.5f);
		}
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.TOOL_TYPE_FINGER, 0f, 0.5f, 1f, 0.5f);
		touch(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_FINGER, 0f, 0.5f);
	}
}
