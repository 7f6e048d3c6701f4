package ca.mivitor.sheetmusicreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric as Android would, writes a screenshot and prints the title:
 * mvn -q test -Dtest=StartApp [-Dpdf=score.pdf] [-Dscreenshot=file.png]
 * Without a PDF it starts the manifest's launcher activity; with one, the activity that takes an
 * ACTION_VIEW intent for the document's content URI.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		String pdf = System.getProperty("pdf", "");
		Activity activity = start(pdf.isEmpty() ? null : new File(pdf));
		File screenshot = new File(System.getProperty("screenshot", "target/screenshot.png")).getAbsoluteFile();
		screenshot(activity, screenshot);
		System.out.println("Screenshot: " + screenshot);
		System.out.println("Title: " + activity.getTitle());
	}

	static Activity start(File pdf) throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		Intent intent;
		if(pdf == null)
		{
			intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		else
		{
			intent = new Intent(Intent.ACTION_VIEW).setDataAndType(TestSupport.document(pdf.getAbsoluteFile()), "application/pdf");
		}
		String activityName = context.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Activity activity = Robolectric.buildActivity(Class.forName(activityName).asSubclass(Activity.class), intent).setup().get();
		TestSupport.settle();
		return activity;
	}

	static void screenshot(Activity activity, File file) throws Exception
	{
		View window = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try(FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
