package ca.mivitor.sheetmusicreader.stubs;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the device's PDF renderer: Robolectric has none, and the framework's PdfRenderer
 * needs native pdfium code. This shadow hands the work to Apache PDFBox: it loads the document,
 * counts its pages and opens them as PdfRenderer.Page objects, which ShadowPdfRendererPage
 * measures and draws. Registered for every run in robolectric.properties.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer
{
	@RealObject
	private PdfRenderer realRenderer;
	PDDocument document;
	PDFRenderer pdfRenderer;

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException
	{
		try(InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(input))
		{
			document = Loader.loadPDF(in.readAllBytes());
		}
		pdfRenderer = new PDFRenderer(document);
	}

	@Implementation
	protected int getPageCount()
	{
		return document.getNumberOfPages();
	}

	@Implementation
	protected PdfRenderer.Page openPage(int index)
	{
		return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
				ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
	}

	@Implementation
	protected void close() throws IOException
	{
		document.close();
	}
}
