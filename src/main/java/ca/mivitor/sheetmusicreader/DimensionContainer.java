package ca.mivitor.sheetmusicreader;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Holds the screen size, the PDF page size and the bitmap size and scale used to render that page
 * for one Sizes mode.
 */
public class DimensionContainer
{
	public int screenWidth, screenHeight, pageWidth, pageHeight, renderWidth, renderHeight;
	public float renderScale;

	public enum Sizes {THUMB, SCREEN, FULL}

	DimensionContainer(PdfRenderer.Page page, Sizes dimensionType, Context context)
	{
		final DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		renderWidth = pageWidth = page.getWidth();
		renderHeight = pageHeight = page.getHeight();
		float scale;

		if(Sizes.SCREEN.equals(dimensionType))
		{
			// Fits the page inside the screen and keeps its aspect ratio, so the smaller ratio
			// wins. A 600x800 page on a 1080x1920 screen gives min(1.8, 2.4) = 1.8 and renders at
			// 1080x1440.
			renderScale = scale = getScale(screenWidth, screenHeight, renderWidth, renderHeight);
			// int *= float truncates, so the sizes round down.
			renderWidth *= scale;
			renderHeight *= scale;
		}
		else if(Sizes.FULL.equals(dimensionType))
		{
			renderScale = scale = getScale(screenWidth, screenHeight, renderWidth, renderHeight);
			renderWidth *= 3;
			renderHeight *= 3;
			if(scale > 0)
			{
				renderWidth *= scale;
				renderHeight *= scale;
			}

			// The fit is taken on the page size, so the page renders at three times its screen
			// size, and 3 * scale gives the scale relative to the original page.
			renderScale = 3 * scale;
		}
		else
		{
			// Thumbnails fit inside a 256x256 box.
			renderScale = scale = getScale(256, 256, renderWidth, renderHeight);
			renderWidth *= scale;
			renderHeight *= scale;
		}

	}

	/** Get a scale to fit into max dimensions */
	private static float getScale(int maxWidth, int maxHeight, int actualWidth, int actualHeight)
	{
		return Math.min((float) maxWidth / actualWidth, (float) maxHeight / actualHeight);
	}
}
