package ca.mivitor.sheetmusicreader.stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;

import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * Stand-in for a page of the device's PDF renderer (see ShadowPdfRenderer): its size in points and
 * render(), which draws the page with Apache PDFBox scaled to fill the whole bitmap, leaving the
 * background transparent as the device does.
 */
@Implements(PdfRenderer.Page.class)
public class ShadowPdfRendererPage
{
	private ShadowPdfRenderer renderer;
	private int index;

	@Implementation
	protected void __constructor__(PdfRenderer outer, int index)
	{
		this.renderer = Shadow.extract(outer);
		this.index = index;
	}

	@Implementation
	protected int getIndex()
	{
		return index;
	}

	@Implementation
	protected int getWidth()
	{
		return (int) box().getWidth();
	}

	@Implementation
	protected int getHeight()
	{
		return (int) box().getHeight();
	}

	private PDRectangle box()
	{
		return renderer.document.getPage(index).getCropBox();
	}

	@Implementation
	protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException
	{
		int width = destination.getWidth();
		int height = destination.getHeight();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		// PDFBox clears the page with the background colour first.
		graphics.setBackground(new Color(0, 0, 0, 0));
		graphics.scale(width / box().getWidth(), height / box().getHeight());
		renderer.pdfRenderer.renderPageToGraphics(index, graphics);
		graphics.dispose();
		destination.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
	}

	@Implementation
	protected void close()
	{
	}
}
