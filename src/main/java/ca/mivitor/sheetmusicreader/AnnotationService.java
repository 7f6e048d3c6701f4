/*
 * Keeps a sheet-music score's annotation markings (pen paths, text, page links and an eraser) in
 * memory and in Room databases, and draws them onto page canvases. openScore must run first: on a
 * background thread it finds or creates the score's entry in the "scores" database by file hash
 * and opens that score's own marking database. Touch input flows through a start*Marking call,
 * then markingAt, then markingUp or markingComplete, which hand the marking to persistMarking.
 * Background writes and the drawing code share scoreMarkings under renderSyncObj, and all
 * positions are stored as page fractions that are scaled to pixels only when drawn or hit-tested.
 */
package ca.mivitor.sheetmusicreader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.room.Room;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import ca.mivitor.sheetmusicreader.database.MarkingDatabase;
import ca.mivitor.sheetmusicreader.database.ScoreDatabase;
import ca.mivitor.sheetmusicreader.database.entity.Score;
import ca.mivitor.sheetmusicreader.database.entity.ScoreMarking;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AnnotationService {
    /**
     * Text is drawn and measured at (14 + strokeWidth) * zoom pixels, so stroke 2 at zoom 1.5
     * gives 24.
     */
    private static final int baseFontSize = 14;
    /**
     * A link icon is a square of (32 + strokeWidth) * zoom pixels on each side.
     */
    private static final int baseLinkSize = 32;
    /**
     * Guards every read and write of scoreMarkings, because background tasks add and remove
     * entries while the drawing code iterates them.
     */
    private static final Object renderSyncObj = new Object();
    /**
     * Shared by the bounds code and by all paint methods; each caller sets the color, size and
     * style it relies on before using it.
     */
    private static final Paint markingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private static boolean nightMode;
    private static ScoreDatabase scoreDatabase;
    private static MarkingDatabase markingDatabase;
    /**
     * The marking being drawn right now, or null when no gesture is in progress; set by the
     * start*Marking methods and cleared by markingComplete.
     */
    private static ScoreMarking currentScoreMarking;
    private static int penColor = Color.RED;
    private static int penSize = 1;
    private static Score openScore;
    private static VectorDrawableCompat linkImg;
    /**
     * Every stored marking of the open score across all pages; it is replaced when a score opens
     * and changed by persistMarking and deleteMarkings.
     */
    private static final List<ScoreMarking> scoreMarkings = new ArrayList<>();

    public static void openScore(Uri uriIn, Context contextIn) {
        // Preferences and the link icon are loaded on the caller's thread, so pen settings and
        // night mode hold before any background work runs.
        updateSharedPreferences(contextIn);

        Drawable link = VectorDrawableCompat.create(contextIn.getResources(), R.drawable.ic_link_24, null);
        // mutate() gives this drawable its own state, so the setTint calls in paintLink don't
        // change other drawables built from the same resource.
        linkImg = (VectorDrawableCompat) DrawableCompat.wrap(link).mutate();

        // The hash is computed before the background task and captured by it, and it is the only
        // key used to look up the score.
        String hash = FileHasher.getFileMD5(uriIn, contextIn);

        AsyncTask.execute(() -> {
            // Closing first means reopening or switching scores never leaves the previous score's
            // databases open.
            closeDatabase();

            scoreDatabase = Room.databaseBuilder(contextIn, ScoreDatabase.class, "scores")
                    .build();

            openScore = scoreDatabase.scoreDao().findByHash(hash);
            // An unknown hash gets a new score row whose marking database is named by a random
            // UUID, so each score keeps its markings in its own database.
            if (openScore == null) {
                openScore = new Score();
                openScore.fileHash = hash;
                openScore.databaseName = UUID.randomUUID().toString();
                scoreDatabase.scoreDao().insertAll(openScore);
            }

            // persistMarking and deleteMarkings read markingDatabase, which is set only once this
            // task reaches this point.
            markingDatabase = Room.databaseBuilder(contextIn, MarkingDatabase.class, openScore.databaseName)
                .build();

            // The list is swapped under the lock so paintPage sees either the old score's markings
            // or the full new set.
            synchronized (renderSyncObj) {
                scoreMarkings.clear();
                scoreMarkings.addAll(markingDatabase.markingDao().loadAll());
            }
        });
    }

    public static void updateSharedPreferences(Context ctx) {
        nightMode = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean("inverted_colors", false);
        setPenColor(PreferenceManager.getDefaultSharedPreferences(ctx).getInt("pen_color", Color.RED));
        setPenSize(PreferenceManager.getDefaultSharedPreferences(ctx).getInt("pen_size", 1));
    }

    public static void persistMarking(ScoreMarking in, final SheetFragment.RenderCallback loaded) {
        // A marking with no points is neither stored nor followed by the callback.
        if (in.getPoints().isEmpty())
            return;
        // Runs off the caller's thread because Room calls block; flattenPoints runs here, right
        // before the write.
        AsyncTask.execute(() -> {
            in.flattenPoints();
            // markingID 0 marks a marking not yet stored: insert returns its new row id, and only
            // then is it added to the in-memory list, so an update never adds a duplicate.
            if (in.markingID == 0) {
                in.markingID = markingDatabase.markingDao().insert(in);

                synchronized (renderSyncObj) {
                    scoreMarkings.add(in);
                }
            }
            else
                markingDatabase.markingDao().update(in);

            if (loaded != null)
                loaded.execute();
        });
    }

    /**
     * Removes the rows in the background, then drops the same objects from the in-memory list
     * under the lock.
     */
    public static void deleteMarkings(List<ScoreMarking> toDelete) {
        AsyncTask.execute(() -> {
            markingDatabase.markingDao().deleteAll(toDelete.toArray(new ScoreMarking[toDelete.size()]));

            synchronized (renderSyncObj) {
                scoreMarkings.removeAll(toDelete);
            }
        });
    }

    /**
     * Fields are nulled after closing, so a second call does nothing.
     */
    public static void closeDatabase() {
        if (scoreDatabase != null) {
            scoreDatabase.close();
            scoreDatabase = null;
        }

        if (markingDatabase != null) {
            markingDatabase.close();
            markingDatabase = null;
        }
    }

    public static void markingDown() {}

    /**
     * Changes the in-progress marking too, so switching color mid-gesture recolors the stroke
     * being drawn.
     */
    public static void setPenColor(int color) {
        penColor = color;
        if (currentScoreMarking != null) {
            currentScoreMarking.color = color;
        }
    }

    public static int getPenColor() {
        return penColor;
    }

    public static void setPenSize(int size) {
        penSize = size;
        if (currentScoreMarking != null) {
            currentScoreMarking.strokeWidth = size;
        }
    }

    public static int getPenSize() {
        return penSize;
    }

    public static void startPathMarking(int onPage) {
        currentScoreMarking = new ScoreMarking();
        currentScoreMarking.onPage = onPage;
        currentScoreMarking.markingType = "Path";
        currentScoreMarking.color = penColor;
        currentScoreMarking.strokeWidth = penSize;
    }

    /**
     * Text and link markings are seeded with one point at the page center, so they can be drawn at
     * once and markingAt only moves that point.
     */
    public static void startTextMarking(int onPage, String text) {
        currentScoreMarking = new ScoreMarking();
        currentScoreMarking.onPage = onPage;
        currentScoreMarking.markingType = "Text";
        currentScoreMarking.color = penColor;
        currentScoreMarking.strokeWidth = penSize;
        currentScoreMarking.textContent = text;
        currentScoreMarking.addPoint(new PointF(0.5f, 0.5f));
    }

    public static void startLinkMarking(int fromPage, int toPage) {
        currentScoreMarking = new ScoreMarking();
        currentScoreMarking.onPage = fromPage;
        currentScoreMarking.markingType = "Link";
        currentScoreMarking.color = penColor;
        currentScoreMarking.strokeWidth = penSize;
        // The target page number is kept as text in textContent.
        currentScoreMarking.textContent = String.valueOf(toPage);
        currentScoreMarking.addPoint(new PointF(0.5f, 0.5f));
    }

    /**
     * No color or stroke width is set here, unlike the other start methods.
     */
    public static void startEraseMarkings(int onPage) {
        currentScoreMarking = new ScoreMarking();
        currentScoreMarking.onPage = onPage;
        currentScoreMarking.markingType = "Eraser";
    }

    // Points are normalized to the page, 0..1 on each axis
    public static void markingAt(PointF pointIn, View canvas, float pageZoom, final SheetFragment.RenderCallback loaded) {
        // Without a started marking the touch is ignored and no callback runs.
        if (currentScoreMarking == null)
            return;

        // A point off the page ends the current path stroke if it has points; for other types it
        // is ignored.
        if (pointIn.x < 0 || pointIn.x > 1 || pointIn.y < 0 || pointIn.y > 1) {
            if ("Path".equals(currentScoreMarking.markingType) && !currentScoreMarking.getPoints().isEmpty())
                markingUp(loaded);
        }
        else {
            // Non-path markings keep a single point that follows the finger; only paths grow. An
            // eraser adds its first point, then moves it.
            if (!currentScoreMarking.getPoints().isEmpty() && !"Path".equals(currentScoreMarking.markingType)) {
                PointF p = currentScoreMarking.getPoints().get(0);
                p.set(pointIn.x, pointIn.y);
            } else
                currentScoreMarking.addPoint(pointIn);

            // Erasing happens at every move, so anything the eraser passes over is deleted while
            // the finger moves.
            if ("Eraser".equals(currentScoreMarking.markingType))
                doEraseMarkings(canvas, pageZoom);
            loaded.execute();
        }
    }

    public static void markingUp(final SheetFragment.RenderCallback loaded) {
        if (currentScoreMarking == null)
            return;
        // Only paths are saved here; a fresh path on the same page with the current pen starts at
        // once, so the next touch begins a separate stroke.
        if ("Path".equals(currentScoreMarking.markingType)) {
            int onPage = currentScoreMarking.onPage;
            persistMarking(currentScoreMarking, loaded);
            startPathMarking(onPage);
        }
    }

    public static void markingComplete(final SheetFragment.RenderCallback loaded) {
        if (currentScoreMarking == null)
            return;

        // Any type is handed to persistMarking, and the field is cleared right after the write is
        // scheduled, so the next gesture needs a new start call.
        persistMarking(currentScoreMarking, loaded);
        currentScoreMarking = null;
    }

    /** A copy of the stored markings, taken under the lock that guards them. */
    private static List<ScoreMarking> snapshotMarkings() {
        synchronized (renderSyncObj) {
            return new ArrayList<>(scoreMarkings);
        }
    }

    /**
     * Deletes every stored marking on the eraser's page whose bounds overlap the eraser's bounds.
     */
    private static void doEraseMarkings(View canvas, float pageZoom) {
        if (currentScoreMarking == null || currentScoreMarking.getPoints().isEmpty())
            return;

        RectF eraseRect = getMarkingBounds(currentScoreMarking, canvas, pageZoom);
        List<ScoreMarking> toDelete = new ArrayList<>();
        // A snapshot is iterated because deleteMarkings changes the real list on another thread.
        for (ScoreMarking marking : snapshotMarkings()) {
            if (currentScoreMarking.onPage == marking.onPage &&
                RectF.intersects(eraseRect, getMarkingBounds(marking, canvas, pageZoom)))
                toDelete.add(marking);
        }
        deleteMarkings(toDelete);
    }

    /**
     * Returns the marking's box in page fractions: the box around its points, grown by a
     * type-specific margin; a marking with no points gives an all-zero rect.
     */
    private static RectF getMarkingBounds(ScoreMarking markingIn, View canvas, float pageZoom) {
        RectF rect = new RectF();
        if (markingIn.getPoints().isEmpty())
            return rect;

        List<PointF> iPoints = new ArrayList<>(markingIn.getPoints());
        // Seeding the box with the first point gives correct min and max values without sentinel
        // values.
        PointF iPoint = iPoints.remove(0);
        rect.left = iPoint.x;
        rect.right = iPoint.x;
        rect.top = iPoint.y;
        rect.bottom = iPoint.y;
        for (PointF point : iPoints) {
            if (point.x < rect.left)
                rect.left = point.x;
            if (point.x > rect.right)
                rect.right = point.x;
            if (point.y < rect.top)
                rect.top = point.y;
            if (point.y > rect.bottom)
                rect.bottom = point.y;
        }

        switch(markingIn.markingType) {
            case "Eraser":
                // The eraser's margin comes from currentScoreMarking's stroke width, computed the
                // same way as the path margin.
                float eOffsetX = ((currentScoreMarking.strokeWidth * pageZoom) / canvas.getWidth()) / 2f;
                float eOffsetY = ((currentScoreMarking.strokeWidth * pageZoom) / canvas.getHeight()) / 2f;
                rect.left -= eOffsetX;
                rect.right += eOffsetX;
                rect.top -= eOffsetY;
                rect.bottom += eOffsetY;
                break;
            case "Path":
                // Half the zoomed stroke width in page fractions; stroke 4, zoom 2, width 800
                // gives 8 / 800 / 2 = 0.005 to the left and right, and the height gives it above
                // and below.
                float offsetX = ((markingIn.strokeWidth * pageZoom) / canvas.getWidth()) / 2f;
                float offsetY = ((markingIn.strokeWidth * pageZoom) / canvas.getHeight()) / 2f;
                rect.left -= offsetX;
                rect.right += offsetX;
                rect.top -= offsetY;
                rect.bottom += offsetY;
                break;
            case "Text":
                markingPaint.setTextSize((baseFontSize + markingIn.strokeWidth) * pageZoom);
                // Width comes from measuring the text at its drawn size, then dividing by the view
                // width; the box grows only right and down from the point.
                float textWidth = markingPaint.measureText(markingIn.textContent) / canvas.getWidth();
                rect.right += textWidth;
                float textHeight = markingPaint.getTextSize() / canvas.getHeight();
                rect.bottom += textHeight;
                break;
            case "Link":
                Drawable img = VectorDrawableCompat.create(canvas.getContext().getResources(), R.drawable.ic_link_24, null);
                if (img != null) {
                    // With stroke 1, zoom 2 and a view 660 wide, the box grows by 66 / 660 = 0.1
                    // to the right.
                    rect.right += ((baseLinkSize + markingIn.strokeWidth) * pageZoom) / canvas.getWidth();
                    rect.bottom += ((baseLinkSize + markingIn.strokeWidth) * pageZoom) / canvas.getHeight();
                }
        }

        return rect;
    }

    /**
     * Returns the first stored link on the page whose box contains the touch point, or null when
     * none does.
     */
    public static ScoreMarking findTouchedLink(PointF atPoint, int onPage, View canvas, float pageZoom) {
        ScoreMarking pointRect = new ScoreMarking();
        // The "Point" type gets no margin in getMarkingBounds, so findRect has zero size at the
        // touch point, and RectF.intersects is true only when the point lies strictly inside a
        // link's box.
        pointRect.markingType = "Point";
        pointRect.addPoint(atPoint);

        RectF findRect = getMarkingBounds(pointRect, canvas, pageZoom);

        ScoreMarking best = null;
        for (ScoreMarking marking : snapshotMarkings()) {
            if (onPage == marking.onPage &&
                "Link".equals(marking.markingType) &&
                RectF.intersects(findRect, getMarkingBounds(marking, canvas, pageZoom))) {
                best = marking;
                break;
            }
        }
        return best;
    }

    public static boolean isErasing() {
        if (currentScoreMarking == null)
            return false;
        return currentScoreMarking.markingType.equals("Eraser");
    }

    /**
     * Draws the page's stored markings, in list order, onto the canvas.
     */
    public static void paintPage(int pageNum, Canvas pageCanvas, float pageZoom) {
        // The lock keeps background adds and removes from running during the iteration.
        synchronized (renderSyncObj) {
            for (ScoreMarking marking : scoreMarkings) {
                if (marking.onPage == pageNum)
                    paintMarking(marking, pageCanvas, pageZoom);
            }
        }

        // The marking in progress is drawn last, on top of stored ones, and only on its own page.
        ScoreMarking current = currentScoreMarking;
        if (current != null && current.onPage == pageNum)
            paintMarking(current, pageCanvas, pageZoom);
    }

    private static void paintMarking(ScoreMarking scoreMarking, Canvas pageCanvas, float pageZoom) {
        if (scoreMarking != null && scoreMarking.markingType != null) {
            // Eraser markings and unknown types match no case and draw nothing.
            switch(scoreMarking.markingType) {
                case "Point":
                    paintPoint(scoreMarking, pageCanvas, pageZoom);
                    break;
                case "Path":
                    paintPath(scoreMarking, pageCanvas, pageZoom);
                    break;
                case "Text":
                    paintText(scoreMarking, pageCanvas, pageZoom);
                    break;
                case "Link":
                    paintLink(scoreMarking, pageCanvas, pageZoom);
                    break;
            }
        }
    }

    private static void paintPath(ScoreMarking scoreMarking, Canvas pageCanvas, float pageZoom) {
        List<PointF> points = scoreMarking.getPoints();
        int size = points.size();

        // A path with fewer than two points is drawn as a dot; paintPoint in turn draws nothing
        // for zero points.
        if (size < 2) {
            paintPoint(scoreMarking, pageCanvas, pageZoom);
            return;
        }

        markingPaint.setColor(getDrawnColor(scoreMarking.color));
        markingPaint.setStrokeWidth(scoreMarking.strokeWidth * pageZoom);
        markingPaint.setStyle(Paint.Style.STROKE);
        // Round caps and joins make a dense chain of short segments look like one smooth stroke.
        markingPaint.setStrokeCap(Paint.Cap.ROUND);
        markingPaint.setStrokeJoin(Paint.Join.ROUND);

        PointF iPoint = points.get(0);
        Path path = new Path();
        path.moveTo(toPageX(iPoint, pageCanvas), toPageY(iPoint, pageCanvas));
        for (int i = 1; i < size; i++) {
            PointF point = points.get(i);
            path.lineTo(toPageX(point, pageCanvas), toPageY(point, pageCanvas));
        }

        pageCanvas.drawPath(path, markingPaint);
    }

    private static void paintPoint(ScoreMarking scoreMarking, Canvas pageCanvas, float pageZoom) {
        if (scoreMarking.getPoints().isEmpty())
            return;
        PointF point = scoreMarking.getPoints().get(0);

        markingPaint.setColor(getDrawnColor(scoreMarking.color));
        // The dot is one unit wider than the stroke, so stroke 1 at zoom 2 gives a 4-pixel dot.
        markingPaint.setStrokeWidth((scoreMarking.strokeWidth + 1) * pageZoom);
        pageCanvas.drawPoint(toPageX(point, pageCanvas), toPageY(point, pageCanvas), markingPaint);
    }

    private static void paintText(ScoreMarking scoreMarking, Canvas pageCanvas, float pageZoom) {
        PointF point = null;
        if (!scoreMarking.getPoints().isEmpty())
            point = scoreMarking.getPoints().get(0);
        if (point == null)
            return;

        markingPaint.setColor(getDrawnColor(scoreMarking.color));
        markingPaint.setTextSize((baseFontSize + scoreMarking.strokeWidth) * pageZoom);
        markingPaint.setStyle(Paint.Style.FILL);
        pageCanvas.drawText(scoreMarking.textContent, toPageX(point, pageCanvas), toPageY(point, pageCanvas), markingPaint);
    }

    private static void paintLink(ScoreMarking scoreMarking, Canvas pageCanvas, float pageZoom) {
        PointF point = null;
        if (!scoreMarking.getPoints().isEmpty())
            point = scoreMarking.getPoints().get(0);
        if (point == null)
            return;

        // Pixel bounds are cut to int: a point at 0.5 on a 801-wide page gives left 400, and
        // stroke 2 at zoom 1.5 gives a 51-pixel icon.
        int left = (int)toPageX(point, pageCanvas);
        int top = (int)toPageY(point, pageCanvas);
        int width = (int)((baseLinkSize + scoreMarking.strokeWidth) * pageZoom);
        int height = (int)((baseLinkSize + scoreMarking.strokeWidth) * pageZoom);
        linkImg.setBounds(left, top, left + width, top + height);

        // The tint is set at each draw because linkImg is one drawable shared by all links.
        linkImg.setTint(getDrawnColor(scoreMarking.color));
        linkImg.draw(pageCanvas);
    }

    /**
     * Turns a page fraction into pixels: x 0.25 on an 800-pixel-wide canvas gives 200; a null
     * point maps to 0.
     */
    private static float toPageX(PointF pos, Canvas pageCanvas) {
        if (pos == null)
            return 0;
        return pageCanvas.getWidth() * pos.x;
    }

    private static float toPageY(PointF pos, Canvas pageCanvas) {
        if (pos == null)
            return 0;
        return pageCanvas.getHeight() * pos.y;
    }

    // In night mode the lightness is inverted, keeping hue, saturation and alpha
    public static int getDrawnColor(int markingColor) {
        if (!nightMode)
            return markingColor;

        int r = Color.red(markingColor);
        int g = Color.green(markingColor);
        int b = Color.blue(markingColor);
        int alpha = Color.alpha(markingColor);
        float[] hsl = new float[3];
        ColorUtils.RGBToHSL(r, g, b, hsl);

        // Lightness lies in 0..1, so this is 1 - L: black (0) becomes white (1), while pure red at
        // 0.5 stays the same.
        hsl[2] = Math.abs(hsl[2] - 1);
        int inverseRGB = ColorUtils.HSLToColor(hsl);
        // HSLToColor gives an opaque color, so the marking's own alpha is put back here.
        return ColorUtils.setAlphaComponent(inverseRGB, alpha);
    }
}
