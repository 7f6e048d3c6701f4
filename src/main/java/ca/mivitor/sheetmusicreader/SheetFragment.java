package ca.mivitor.sheetmusicreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ca.mivitor.sheetmusicreader.database.entity.ScoreMarking;

/**
 * Shows one page of the score with its annotations over it, and turns touches on the page into
 * annotations, stylus drawing and link jumps.
 */
public class SheetFragment extends Fragment
{
	/** Inverts red, green and blue and keeps alpha. */
	private static final ColorMatrixColorFilter invertFilter = new ColorMatrixColorFilter(new float[]{
			-1, 0, 0, 0, 255,
			0, -1, 0, 0, 255,
			0, 0, -1, 0, 255,
			0, 0, 0, 1, 0});
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	public ZoomView zoomView;
	private ImageView sheetImage;
	private ImageView annotationImage;
	private String pdfUri;
	private int page;
	private Context appContext;
	/** The size the page is drawn at: SCREEN, or FULL once zoomed in. */
	private DimensionContainer.Sizes size;
	/** The size of the sheet shown, so a late smaller render does not replace a sharper one. */
	private DimensionContainer.Sizes shownSheet;
	private float renderScale = 1;
	private volatile boolean hasView;

	public interface CallbackInterface
	{
		Context getContext();

		void onError();

		void onSheetRendered(Bitmap sheet, DimensionContainer.Sizes size);

		void onAnnotationsRendered(Bitmap annotations, DimensionContainer.Sizes size, float renderScale);

		boolean shouldAbort();
	}

	public interface RenderCallback
	{
		void execute();
	}

	/** Render results arrive on render threads and are shown on the UI thread. */
	private final CallbackInterface renderCallback = new CallbackInterface()
	{
		@Override
		public Context getContext()
		{
			return appContext;
		}

		@Override
		public void onError()
		{
			onView(() -> Toast.makeText(appContext, R.string.rendering_error, Toast.LENGTH_SHORT).show());
		}

		@Override
		public void onSheetRendered(Bitmap sheet, DimensionContainer.Sizes sheetSize)
		{
			onView(() -> {
				if(shownSheet == null || sheetSize.compareTo(shownSheet) >= 0)
				{
					shownSheet = sheetSize;
					sheetImage.setImageBitmap(sheet);
				}
			});
		}

		@Override
		public void onAnnotationsRendered(Bitmap annotations, DimensionContainer.Sizes annotationSize, float scale)
		{
			onView(() -> {
				renderScale = scale;
				annotationImage.setImageBitmap(annotations);
			});
		}

		@Override
		public boolean shouldAbort()
		{
			return ! hasView;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_sheet, container, false);
		pdfUri = requireArguments().getString("pdfUri");
		page = requireArguments().getInt("page");
		appContext = requireContext().getApplicationContext();

		zoomView = view.findViewById(R.id.zoomView);
		sheetImage = view.findViewById(R.id.sheetImage);
		annotationImage = view.findViewById(R.id.annotationImage);
		if(PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("inverted_colors", false))
		{
			sheetImage.setColorFilter(invertFilter);
		}
		annotationImage.setOnTouchListener(this::onPageTouch);
		zoomView.setZoomListener(() -> {
			if(size != DimensionContainer.Sizes.FULL)
			{
				size = DimensionContainer.Sizes.FULL;
				render(true);
			}
		});
		hasView = true;
		size = DimensionContainer.Sizes.SCREEN;
		shownSheet = null;

		// A cached thumb shows at once; otherwise a quick thumb is rendered before the screen size.
		Bitmap thumb = PDFRenderingService.getCachedThumb(page);
		if(thumb != null)
		{
			shownSheet = DimensionContainer.Sizes.THUMB;
			sheetImage.setImageBitmap(thumb);
		}
		else
		{
			PDFRenderingService.renderSheetRequest(new RenderRequest(pdfUri, page, DimensionContainer.Sizes.THUMB, true, false, renderCallback));
		}
		render(true);
		return view;
	}

	@Override
	public void onDestroyView()
	{
		hasView = false;
		super.onDestroyView();
	}

	private void render(boolean renderSheet)
	{
		PDFRenderingService.renderSheetRequest(new RenderRequest(pdfUri, page, size, renderSheet, true, renderCallback));
	}

	/** Renders only the annotations again. */
	public void redrawAnnotations()
	{
		render(false);
	}

	private void onView(Runnable action)
	{
		uiHandler.post(() -> {
			if(hasView)
			{
				action.run();
			}
		});
	}

	private boolean onPageTouch(View view, MotionEvent event)
	{
		PointF point = toPage(event);
		if(point == null)
		{
			return false;
		}
		ScoreActivity activity = (ScoreActivity) requireActivity();
		boolean stylus = event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
		int action = event.getActionMasked();
		if(! activity.isAnnotating())
		{
			if(! stylus || action != MotionEvent.ACTION_DOWN)
			{
				// Outside annotation mode a tap on a link jumps to the page it names.
				if(action == MotionEvent.ACTION_UP)
				{
					ScoreMarking link = AnnotationService.findTouchedLink(point, page, view, renderScale);
					if(link != null)
					{
						activity.jumpToPage(Integer.parseInt(link.textContent));
					}
				}
				return true;
			}
			activity.stylusStartedAnnotation();
		}

		switch(action)
		{
			case MotionEvent.ACTION_DOWN:
				AnnotationService.markingDown();
				// fall through
			case MotionEvent.ACTION_MOVE:
				AnnotationService.markingAt(point, view, renderScale, this::redrawAnnotations);
				break;
			case MotionEvent.ACTION_UP:
				AnnotationService.markingUp(this::redrawAnnotations);
				if(stylus)
				{
					activity.stylusFinishedAnnotation();
				}
				break;
		}
		return true;
	}

	/** The touch as a point of the page, 0..1 on each axis, or null while no page is shown. */
	private PointF toPage(MotionEvent event)
	{
		ImageView image = annotationImage.getDrawable() != null ? annotationImage : sheetImage;
		Drawable drawable = image.getDrawable();
		if(drawable == null)
		{
			return null;
		}
		float[] point = {event.getX(), event.getY()};
		Matrix toDrawable = new Matrix();
		image.getImageMatrix().invert(toDrawable);
		toDrawable.mapPoints(point);
		return new PointF(point[0] / drawable.getIntrinsicWidth(), point[1] / drawable.getIntrinsicHeight());
	}
}
