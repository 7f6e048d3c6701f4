/*
 * Renders PDF pages and their annotation layers into bitmaps on background threads through static
 * state shared by the whole app. One PdfRenderer is open at a time, for the Uri in loadedPDF;
 * loading a different Uri closes it, empties the thumbnail cache and renders page 0 as a
 * thumbnail. Requests wait in an insertion-ordered set: renderSheetRequest starts a cycle when
 * none is running, and each cycle picks one request, renders it on a new thread, then chains the
 * next cycle from that thread until the set is empty. Results go back through each request's
 * callback.
 */
package ca.mivitor.sheetmusicreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.collection.LruCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/*** Provides an interface for rendering PDF pages asynchronously and caching the rendered thumbnails. */
public class PDFRenderingService
{
	/**
	 * Cache budget in bytes, since sizeOf counts each bitmap's byte size; e.g. a 256 by 256
	 * ARGB_8888 thumbnail takes 262144 bytes, so 64 of them fill the cache.
	 */
	private final static int cacheSize = 16 * 1024 * 1024;
	private static final Object renderSyncObj = new Object();
	private static final Object pendingSyncObj = new Object();
	/**
	 * RenderRequest has no equals or hashCode, so two requests for the same page are both kept.
	 */
	private static final LinkedHashSet<RenderRequest> pendingRequests = new LinkedHashSet<>(8);
	private static boolean rendering = false;
	protected static int pageCount;
	protected static PdfRenderer renderer;
	protected static String loadedPDF;
	/**
	 * A pending request for this page index is chosen by highestPriority ahead of the others.
	 */
	protected static int priorityPageNum;

	/** LRU cache of rendered thumbnails, keyed by page index */
	private static final LruCache<Integer, Bitmap> thumbCache =
		new LruCache<Integer, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(Integer key, Bitmap value)
			{
				return value.getByteCount();
			}
		};

	/** Set the priority page for rendering. */
	public static void setPriorityPage(int pageNum)
	{
		priorityPageNum = pageNum;
	}

	/** Return the page count for the PDF */
	public static int getPageCount(String pdfUri, Context context)
	{
		setupRenderer(pdfUri, context);
		return pageCount;
	}

	/** Call to kick off a request for rendering */
	public static void renderSheetRequest(RenderRequest request)
	{
		synchronized (pendingSyncObj)
		{
			pendingRequests.add(request);
		}
		if(! rendering)
		{
			rendering = true;
			startRenderCycle();
		}
	}

	/** Start the rendering cycle */
	private static void startRenderCycle()
	{
		RenderRequest request = highestPriority();
		if(request == null)
		{
			rendering = false;
			return;
		}

		// The request is picked on the calling thread; each request is then rendered on its own
		// new thread.
		Thread thread = new Thread(() -> {
			Context context = request.callback.getContext();

			setupRenderer(request.pdfUri, context);

			if(! isSetup())
			{
				request.callback.onError();
			}
			else
			{
				PdfRenderer.Page page;
				DimensionContainer dimensions;
				synchronized (renderSyncObj)
				{
					// The sheet is drawn while holding renderSyncObj so setupRenderer and
					// closeRenderer cannot replace the renderer during openPage and render;
					// annotations need no page and are drawn after the lock is released.
					page = renderer.openPage(request.pageNum);
					dimensions = new DimensionContainer(page, request.size, context);
					if(request.renderSheet)
					{
						Bitmap sheetRender = renderPage(page, dimensions, request.size);
						request.callback.onSheetRendered(sheetRender, request.size);
					}
					page.close();
				}

				if(request.renderAnnotations)
				{
					Bitmap annotationsRendered = renderAnnotations(request.pdfUri, request.pageNum, dimensions, request.size);
					request.callback.onAnnotationsRendered(annotationsRendered, request.size, dimensions.renderScale);
				}
			}

			synchronized (pendingSyncObj)
			{
				// A finished worker starts the next cycle itself, so requests are chained one
				// after another; rendering is cleared only when the set is empty.
				if(! pendingRequests.isEmpty())
				{
					startRenderCycle();
				}
				else
				{
					rendering = false;
				}
			}
		});
		thread.start();
	}

	/** Get the next item in the request queue. Prioritizing the priority page and higher size. */
	private static RenderRequest highestPriority()
	{
		List<RenderRequest> conditionalRemove = new ArrayList<>(1);
		synchronized(pendingSyncObj)
		{
			RenderRequest bestRequest = null;
			for (RenderRequest request : pendingRequests)
			{
				if(request.callback.shouldAbort())
				{
					conditionalRemove.add(request);
				}
				else if(request.pageNum >= 0 && request.pageNum < pageCount)
				{
					// get the default first job
					if(bestRequest == null)
					{
						bestRequest = request;
					}

					// if it's the priority page, use that request, exit unless it's thumb size
					if(request.pageNum == priorityPageNum)
					{
						bestRequest = request;

						if(! request.size.equals(DimensionContainer.Sizes.THUMB))
						{
							break;
						}
					}
				}
				else
				{
					// add invalid jobs
					conditionalRemove.add(request);
				}
			}

			// setup removable requests
			if(bestRequest != null)
			{
				conditionalRemove.add(bestRequest);
			}

			pendingRequests.removeAll(conditionalRemove);
			return bestRequest;
		}
	}

	public static Bitmap getCachedThumb(int pageNum)
	{
		return thumbCache.get(pageNum);
	}

	/** Render the page bitmap and populate the cache. */
	protected static Bitmap renderPage(PdfRenderer.Page page, DimensionContainer dimensions, DimensionContainer.Sizes size)
	{
		// check the thumb cache
		if(DimensionContainer.Sizes.THUMB.equals(size))
		{
			Bitmap cache = thumbCache.get(page.getIndex());
			if(cache != null)
			{
				return cache;
			}
		}

		// create the bitmap
		Bitmap rendered = Bitmap.createBitmap(dimensions.renderWidth, dimensions.renderHeight, Bitmap.Config.ARGB_8888);
		page.render(rendered, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

		if(DimensionContainer.Sizes.THUMB.equals(size))
		{
			thumbCache.put(page.getIndex(), rendered);
		}
		Log.i("PDFRenderingService", "p" + page.getIndex() + " " + size + " sheet");
		return rendered;
	}

	/** Render sheet annotations. */
	protected static Bitmap renderAnnotations(String pdfUri, int pageNum, DimensionContainer dimensions, DimensionContainer.Sizes size)
	{
		// A transparent bitmap of the same pixel size as the sheet render, which AnnotationService
		// draws into using renderScale.
		Bitmap rendered = Bitmap.createBitmap(dimensions.renderWidth, dimensions.renderHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rendered);
		canvas.drawColor(Color.TRANSPARENT);
		AnnotationService.paintPage(pageNum, canvas, dimensions.renderScale);

		return rendered;
	}

	/** Setup and verify the view for the page. */
	protected  static void setupRenderer(String pdfUri, Context context)
	{
		// Nothing is reopened when this Uri is already loaded; after a failed open loadedPDF stays
		// null, so the next call tries again.
		if(! pdfUri.equals(loadedPDF))
		{
			synchronized (renderSyncObj)
			{
				closeRenderer();
				try
				{
					Uri uri = Uri.parse(pdfUri);
					// If PdfRenderer cannot be built, the descriptor is closed before rethrowing
					// because no renderer took it; the outer catch logs and returns with renderer
					// still null from closeRenderer, which isSetup reports.
					ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
					try
					{
						renderer = new PdfRenderer(pfd);
					}
					catch(IOException e)
					{
						pfd.close();
						throw e;
					}
					loadedPDF = pdfUri;
					pageCount = renderer.getPageCount();
				}
				catch(IOException e)
				{
					e.printStackTrace();
					Log.e("ScoreActivity", e.getMessage());
					return;
				}

				// Page 0's thumbnail is rendered right after opening, so the cache holds it before
				// any request for it.
				PdfRenderer.Page page = renderer.openPage(0);
				DimensionContainer dimensions = new DimensionContainer(page, DimensionContainer.Sizes.THUMB, context);
				renderPage(page, dimensions, DimensionContainer.Sizes.THUMB);
				page.close();
			}
		}
	}

	/** Verify if the renderer is setup. */
	public static boolean isSetup()
	{
		return renderer != null;
	}

	/** Close the renderer. */
	public static void closeRenderer()
	{
		synchronized (renderSyncObj)
		{
			if(renderer != null)
			{
				renderer.close();
				renderer = null;
			}
			loadedPDF = null;
			pageCount = 0;
			thumbCache.evictAll();
		}
	}

}
