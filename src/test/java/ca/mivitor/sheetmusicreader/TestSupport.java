package ca.mivitor.sheetmusicreader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ca.mivitor.sheetmusicreader.database.SetlistDatabase;

import ca.mivitor.sheetmusicreader.stubs.DocumentStorageProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared by the tests and the start: documents to open, and waiting for background work. */
class TestSupport
{
	/** Runs the main looper while background threads work, until the condition holds. */
	static void waitFor(BooleanSupplier condition)
	{
		for(int i = 0; i < 500; i++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if(condition.getAsBoolean())
			{
				return;
			}
			sleep();
		}
		fail("timed out");
	}

	/** Lets the app settle: the main looper, database tasks and render threads. */
	static void settle()
	{
		for(int i = 0; i < 10; i++)
		{
			waitFor(() -> ! rendering());
			sleep();
		}
	}

	private static boolean rendering()
	{
		try
		{
			Field rendering = PDFRenderingService.class.getDeclaredField("rendering");
			rendering.setAccessible(true);
			return rendering.getBoolean(null);
		}
		catch(ReflectiveOperationException e)
		{
			throw new RuntimeException(e);
		}
	}

	private static void sleep()
	{
		try
		{
			Thread.sleep(20);
		}
		catch(InterruptedException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** The content URI of a file, served by the document storage stand-in. */
	static Uri document(File file)
	{
		Robolectric.setupContentProvider(DocumentStorageProvider.class, DocumentStorageProvider.AUTHORITY);
		return DocumentStorageProvider.uriFor(file);
	}

	/** A new PDF of A4 pages, each with a black box whose height tells the page. */
	static Uri pdf(String name, int pages) throws IOException
	{
		File file = new File(Files.createTempDirectory("scores").toFile(), name);
		try(PDDocument document = new PDDocument())
		{
			for(int i = 0; i < pages; i++)
			{
				PDPage page = new PDPage(PDRectangle.A4);
				document.addPage(page);
				try(PDPageContentStream content = new PDPageContentStream(document, page))
				{
					content.addRect(100, 100, 200, 100 * (i + 1));
					content.fill();
				}
			}
			document.save(file);
		}
		return document(file);
	}

	/** The setlists database as the app builds it; the tests may query it on the main thread. */
	static SetlistDatabase setlists()
	{
		return Room.databaseBuilder(RuntimeEnvironment.getApplication(), SetlistDatabase.class, "setlists")
				.allowMainThreadQueries().build();
	}

	/** A finger drag across the view from one x to another, with time for the scroll to settle. */
	static void swipe(View view, float fromX, float toX)
	{
		float y = view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for(int i = 1; i <= 10; i++)
		{
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 110, MotionEvent.ACTION_UP, toX, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The texts of the list's rows, once it shows count rows. */
	static List<String> rows(RecyclerView list, int count)
	{
		waitFor(() -> list.getChildCount() == count);
		List<String> texts = new ArrayList<>();
		for(int i = 0; i < count; i++)
		{
			texts.add(((TextView) list.getLayoutManager().findViewByPosition(i)).getText().toString());
		}
		return texts;
	}

	/** Drags a row by dy pixels (swipe false) or swipes it sideways by dx (swipe true) with real touches. */
	static void drag(RecyclerView list, ItemTouchHelper helper, int position, float dx, float dy, boolean swipe)
	{
		View row = list.getLayoutManager().findViewByPosition(position);
		float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		if(swipe)
		{
			helper.startSwipe(list.getChildViewHolder(row));
		}
		else
		{
			helper.startDrag(list.getChildViewHolder(row));
		}
		for(int i = 1; i <= 20; i++)
		{
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 16, MotionEvent.ACTION_MOVE, x + dx * i / 20, y + dy * i / 20, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 400, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
