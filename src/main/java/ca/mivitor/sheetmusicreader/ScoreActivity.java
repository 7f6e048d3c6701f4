/*
 * Shows a PDF score one page per pager item, lets the user draw, type, link or erase annotations
 * through AnnotationService, and can hand control back to a calling setlist screen when the user
 * moves past the first or last page. Intent extras or intent data supply the score, its start
 * page, the neighbour flags and the setlist position. onCreate opens the score and builds the
 * pager before the title and stored display settings are applied. Every annotation mode locks the
 * pager and the page zoom, and endAnnotating undoes both. Display and pen settings live in the
 * app's default SharedPreferences, and AnnotationService is told to reload them after each write.
 */
package ca.mivitor.sheetmusicreader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;

import java.util.Objects;

public class ScoreActivity extends AppCompatActivity {

    /**
     * Created in initializePager; annotation methods reach the visible page through
     * getPrimaryFragment() to lock its zoom and redraw its annotations.
     */
    protected PDFPagerAdapter adapter;

    /**
     * Locked while any annotation mode is active, so touches mark the page instead of swiping to
     * another one.
     */
    protected LockingViewPager sheetPager;

    /**
     * String form of the score's URI, taken from the "pdfUri" extra or from the intent data, and
     * written to the saved instance state.
     */
    protected String pdfUri;
    /**
     * Zero-based index of the shown page; initializePager clamps it into the pager's range and
     * updateTitle shows it plus one.
     */
    protected int currentPage = 0;
    protected String prettyFileName;

    /**
     * Together with scoreOnRight, decides whether moveBeyondInDirection may leave in that
     * direction; with a side's flag false, moving past that edge does nothing.
     */
    private boolean scoreOnLeft = false;
    private boolean scoreOnRight = false;
    /**
     * Defaults to -1 when the extra is absent and is returned unchanged in the result intent.
     */
    private int setlistPosition;

    private boolean isAnnotating = false;
    private boolean isFullScreen = false;
    private boolean colorsInverted = false;
    /**
     * True only between stylusStartedAnnotation and stylusFinishedAnnotation, so lifting the
     * stylus ends only an annotation the stylus began.
     */
    private boolean isStylusAnnotation = false;

    /**
     * Counts consecutive onPageScrolled callbacks with zero offset; any nonzero offset resets it
     * to 0.
     */
    private int scrollBeyondCount = 0;
    /**
     * Last direction from the pager's swipe listener; 0 means none and makes moveBeyondInDirection
     * return at once.
     */
    private int scrollDirection = 0;
    /**
     * All entries are opaque; the color picker matches the pen color against them with its alpha
     * forced to 255, and spinner positions equal indices here.
     */
    private static final int[] penColors = new int[]{
            Color.BLACK,
            Color.GRAY,
            Color.WHITE,
            Color.RED,
            Color.YELLOW,
            Color.GREEN,
            Color.BLUE,
            Color.MAGENTA,
    };

    /**
     * No-argument overload that returns the application-wide default preferences, so the keys
     * written here are shared with the rest of the app.
     */
    public SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);

        Intent intent = getIntent();
        // The intent page is read first so that a saved page, when present, replaces it.
        pdfUri = intent.getStringExtra("pdfUri");
        scoreOnLeft = intent.getBooleanExtra("scoreOnLeft", false);
        scoreOnRight = intent.getBooleanExtra("scoreOnRight", false);
        setlistPosition = intent.getIntExtra("setlistPosition", -1);
        currentPage = intent.getIntExtra("page", 0);

        if (savedInstanceState != null) {
            currentPage = savedInstanceState.getInt("page");
        }

        try {
            Uri uri;
            // A missing "pdfUri" extra means the score came in as intent data; a null getData()
            // fails on toString() and lands in the catch below.
            if (pdfUri!=null) {
                uri = Uri.parse(pdfUri);
            } else {
                uri = getIntent().getData();
                pdfUri = uri.toString();
            }
            // The score is opened in AnnotationService before the pager is built, and the pager
            // must exist before updateTitle and setInvertedColors, which use adapter and
            // sheetPager.
            AnnotationService.openScore(uri, getApplicationContext());
            initializePager();

            // The display name comes from the first row of the provider's query; a null cursor or
            // missing column throws and is handled like a failed open.
            try (Cursor returnCursor = this.getContentResolver().query(uri, null, null, null, null)) {
                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                returnCursor.moveToFirst();
                prettyFileName = returnCursor.getString(nameIndex);
            }

        } catch (Exception e) {
            Toast.makeText(getBaseContext(), R.string.open_file_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        updateTitle();
        setFullScreen(getSharedPreferences().getBoolean("full_screen", false));
        setInvertedColors(getSharedPreferences().getBoolean("inverted_colors", false));
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.score_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Cleared and re-inflated on every call, so invalidateOptionsMenu switches between the
        // marking menu and the normal menu; the color item is dropped while erasing.
        menu.clear();
        if (isAnnotating) {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.score_marking_menu, menu);
            if (AnnotationService.isErasing()) {
                menu.removeItem(R.id.pickColor);
            }
        } else {
            MenuInflater menuInflater = getMenuInflater();
            menuInflater.inflate(R.menu.score_menu, menu);
        }
        return true;
    }

    /**
     * Written with commit(), which saves synchronously before the background changes;
     * notifyDataSetChanged asks the pager to refresh its pages with the new setting.
     */
    protected void setInvertedColors(boolean inverted) {
        colorsInverted = inverted;
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("inverted_colors", colorsInverted);
        editor.commit();
        int bg = colorsInverted ? Color.BLACK : Color.WHITE;
        sheetPager.setBackgroundColor(bg);
        AnnotationService.updateSharedPreferences(getApplicationContext()); // inverted colors affects annotations
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Each handled id returns true; any other id falls through to the superclass.
        if (R.id.doneMarking == item.getItemId()) {
            endAnnotating();
            return true;
        }
        if (R.id.drawAnnotation == item.getItemId()) {
            startDrawnAnnotation();
            return true;
        }
        if (R.id.textAnnotation == item.getItemId()) {
            startTextAnnotation();
            return true;
        }
        if (R.id.linkAnnotation == item.getItemId()) {
            startLinkAnnotation();
            return true;
        }
        if (R.id.deleteAnnotation == item.getItemId()) {
            startEraseAnnotations();
            return true;
        }
        if (R.id.fullScreen == item.getItemId()) {
            setFullScreen(!isFullScreen);
            return true;
        }
        if (R.id.invertColors == item.getItemId()) {
            setInvertedColors(!colorsInverted);
            return true;
        }
        if (R.id.pageJump == item.getItemId()) {
            startJumpAction();
            return true;
        }
        if (R.id.pickColor == item.getItemId()) {
            pickColorAction();
            return true;
        }
        if (R.id.annotationSize == item.getItemId()) {
            selectSizeAction();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void stylusStartedAnnotation() {
        // The flag is set before entering path mode so stylusFinishedAnnotation can tell this
        // annotation apart from one started from the menu.
        isStylusAnnotation = true;
        startDrawnAnnotation();
    }

    public void stylusFinishedAnnotation() {
        // Annotations started from the menu are left running when a stylus lifts.
        if (!isStylusAnnotation) {
            return;
        }
        endAnnotating();
        isStylusAnnotation = false;
    }

    /**
     * Locks zoom and pager so strokes go to the drawing, binds the marking to currentPage, then
     * swaps in the marking menu.
     */
    protected void startDrawnAnnotation() {
        isAnnotating = true;
        adapter.getPrimaryFragment().zoomView.setLocked(true);
        sheetPager.setLocked(true);
        AnnotationService.startPathMarking(this.currentPage);
        invalidateOptionsMenu();
    }

    /**
     * The positive button and the keyboard Done action both call chosenTextAnnotation; the Done
     * path dismisses the dialog itself because no button closed it.
     */
    protected void startTextAnnotation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_annotation);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton(R.string.insert_button, (dialog, which) -> chosenTextAnnotation(input));
        builder.setNegativeButton(R.string.cancel_button, (dialog, which) -> {});

        final AlertDialog dialog = builder.create();
        dialog.show();
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                chosenTextAnnotation(input);
                dialog.dismiss();
                return true;
            }
            return false;
        });
    }

    private void chosenTextAnnotation(EditText input) {
        String text = input.getText().toString();
        // Empty text leaves annotation mode off; otherwise the page is redrawn at once so the new
        // text shows.
        if (!text.isEmpty()) {
            isAnnotating = true;
            adapter.getPrimaryFragment().zoomView.setLocked(true);
            sheetPager.setLocked(true);
            AnnotationService.startTextMarking(this.currentPage, text);
            adapter.getPrimaryFragment().redrawAnnotations();
            invalidateOptionsMenu();
        }
    }

    protected void startLinkAnnotation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.insert_link);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        builder.setPositiveButton(R.string.link_button, (dialog, which) -> chosenLinkAnnotation(input));
        builder.setNegativeButton(R.string.cancel_button, (dialog, which) -> {});

        final AlertDialog dialog = builder.create();
        dialog.show();
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                chosenLinkAnnotation(input);
                dialog.dismiss();
                return true;
            }
            return false;
        });
    }

    /**
     * Strips every character except digits and dots, then converts the one-based number to a
     * zero-based page: "p. 12" becomes "12" and links to page 11. "3.5" or empty input throws,
     * shows a toast and leaves page null, so no mode starts.
     */
    private void chosenLinkAnnotation(EditText input) {
        String pageNumber = input.getText().toString();
        Integer page = null;
        try {
            pageNumber = pageNumber.replaceAll("[^0-9.]", "");
            page = Integer.valueOf(pageNumber) - 1;
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), R.string.invalid_page_selected, Toast.LENGTH_SHORT).show();
        }
        if (page != null) {
            isAnnotating = true;
            adapter.getPrimaryFragment().zoomView.setLocked(true);
            sheetPager.setLocked(true);
            AnnotationService.startLinkMarking(this.currentPage, page);
            adapter.getPrimaryFragment().redrawAnnotations();
            invalidateOptionsMenu();
        }
    }

    protected void startEraseAnnotations() {
        isAnnotating = true;
        adapter.getPrimaryFragment().zoomView.setLocked(true);
        sheetPager.setLocked(true);
        // Erase mode also locks zoom and pager, and onPrepareOptionsMenu then hides the color
        // item.
        AnnotationService.startEraseMarkings(this.currentPage);
        invalidateOptionsMenu();
    }

    /**
     * Reverses every lock set by the start methods and tells AnnotationService the marking is
     * finished before restoring the normal menu.
     */
    protected void endAnnotating() {
        isAnnotating = false;
        adapter.getPrimaryFragment().zoomView.setLocked(false);
        sheetPager.setLocked(false);
        AnnotationService.markingComplete(null);
        invalidateOptionsMenu();
    }

    public boolean isAnnotating() {
        return isAnnotating;
    }

    protected void startJumpAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.jump_page);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);

        builder.setPositiveButton(R.string.jump_button, (dialog, which) -> jumpAction(input));
        builder.setNegativeButton(R.string.cancel_button, (dialog, which) -> {});

        final AlertDialog dialog = builder.create();
        dialog.show();
        input.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                jumpAction(input);
                dialog.dismiss();
                return true;
            }
            return false;
        });
    }

    /**
     * Empty input jumps to the first page; otherwise the number is cleaned and made zero-based as
     * in chosenLinkAnnotation, so "7" goes to index 6 and text that still fails to parse only
     * shows a toast.
     */
    public void jumpAction(EditText input) {
        String pageNumber = input.getText().toString();
        Integer page = null;
        if (pageNumber.isEmpty()) {
            page = 0;
        } else {
            try {
                pageNumber = pageNumber.replaceAll("[^0-9.]", "");
                page = Integer.valueOf(pageNumber) - 1;
            } catch (Exception e) {
                Toast.makeText(getBaseContext(), R.string.invalid_page_selected, Toast.LENGTH_SHORT).show();
            }
        }
        if (page != null) {
            jumpToPage(page);
        }
    }

    /**
     * Any running annotation ends first, since markings are bound to the page they started on;
     * currentPage is updated by the page listener, not here.
     */
    public void jumpToPage(int page) {
        Log.i("ScoreActivity", "Jumping to page: " + page);
        if (isAnnotating) {
            endAnnotating();
        }
        sheetPager.setCurrentItem(page, true);
    }

    /**
     * The choice is saved with commit(); requireNonNull throws if the activity has no support
     * action bar.
     */
    protected void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        Log.i("ScoreActivity", "Fullscreen? " + isFullScreen);
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean("full_screen", isFullScreen);
        editor.commit();

        if (isFullScreen) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_FULLSCREEN);
            Objects.requireNonNull(getSupportActionBar()).hide();
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            Objects.requireNonNull(getSupportActionBar()).show();
        }
    }

    public void pickColorAction() {
        // Splits the pen color into an opaque color and an alpha: 0x80FF0000 gives fullColor
        // 0xFFFF0000, which is RED at index 3, and alpha 128 on the bar.
        int fullColor = ColorUtils.setAlphaComponent(AnnotationService.getPenColor(), 255);
        int alpha = Color.alpha(AnnotationService.getPenColor());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_color);

        View view = getLayoutInflater().inflate(R.layout.colorpicker_view, null);
        Spinner colorSpinner = view.findViewById(R.id.picker_spinner);
        colorSpinner.setAdapter(new ColorAdapter(penColors));
        // Stays -1 when the pen color is not one of penColors.
        int colorPosition=-1;
        for (int i = 0; i < penColors.length; i++) {
            if (penColors[i] == fullColor) {
                colorPosition = i;
            }
        }
        colorSpinner.setSelection(colorPosition);

        SeekBar alphaBar = view.findViewById(R.id.picker_alpha);
        alphaBar.setMax(255);
        alphaBar.setProgress(alpha);
        
        builder.setView(view);

        // Recombines the chosen entry with the bar's alpha, so BLUE with progress 64 is stored as
        // 0x400000FF under "pen_color".
        builder.setPositiveButton(R.string.select_button, (dialog, which) -> {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            int color = penColors[colorSpinner.getSelectedItemPosition()];
            editor.putInt("pen_color", ColorUtils.setAlphaComponent(color, alphaBar.getProgress()));
            editor.commit();
            AnnotationService.updateSharedPreferences(getApplicationContext());
            adapter.getPrimaryFragment().redrawAnnotations();
        });
        builder.setNegativeButton(R.string.cancel_button, (dialog, which) -> {});

        builder.show();
    }

    /**
     * Builds each spinner row as a new ImageView showing a 100 by 100 bitmap filled with that
     * color; convertView is not reused.
     */
    private class ColorAdapter extends BaseAdapter {

        private final int[] colors;

        public ColorAdapter(int[] colors) {
            this.colors = colors;
        }

        @Override
        public int getCount() {
            return colors.length;
        }

        @Override
        public Object getItem(int position) {
            return colors[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView colorView = new ImageView(ScoreActivity.this);
            colorView.setImageBitmap(getColorBitmap(colors[position]));
            return colorView;
        }

        private Bitmap getColorBitmap(int color) {
            Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bitmap);
            c.drawColor(color);
            return bitmap;
        }
    }
    
    /**
     * Pen size ranges from 0 to 100 on the bar and is stored as-is under "pen_size" before the
     * page is redrawn.
     */
    public void selectSizeAction() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.select_size);

        SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(100);
        seekBar.setProgress(AnnotationService.getPenSize());
        builder.setView(seekBar);

        builder.setPositiveButton(R.string.select_button, (dialog, which) -> {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt("pen_size", seekBar.getProgress());
            editor.commit();
            AnnotationService.updateSharedPreferences(getApplicationContext());
            adapter.getPrimaryFragment().redrawAnnotations();
        });
        builder.setNegativeButton(R.string.cancel_button, (dialog, which) -> {});

        builder.show();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves full screen, then ends an annotation, and only then performs the
        // default back action.
        if (isFullScreen) {
            setFullScreen(false);
        } else {
            if (isAnnotating) {
                endAnnotating();
            } else {
                super.onBackPressed();
            }
        }
    }

    protected void initializePager() {

        Log.i("ScoreActivity", "Pager PDF:" + pdfUri);
        adapter = new PDFPagerAdapter(getSupportFragmentManager(), pdfUri, getApplicationContext());

        if (!PDFRenderingService.isSetup()) {
            Toast.makeText(getBaseContext(), R.string.rendering_error, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Clamps the start page into the adapter's range: with 10 pages, 15 becomes 9 and -3
        // becomes 0.
        if (currentPage >= adapter.getCount()) {
            currentPage = adapter.getCount() - 1;
        } else if (currentPage < 0) {
            currentPage = 0;
        }

        sheetPager = findViewById(R.id.sheetPager);
        sheetPager.setAdapter(adapter);
        sheetPager.setCurrentItem(currentPage);

        // setup page listener
        sheetPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While a page is being dragged the offset is nonzero and resets the count;
                // repeated zero-offset callbacks accumulate, and onPageScrollStateChanged acts on
                // them.
                if (positionOffset == 0) {
                    scrollBeyondCount++;
                } else {
                    scrollBeyondCount = 0;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The pager's current item is read back rather than trusting position, then given
                // to the renderer as its priority page and shown in the title.
                currentPage = sheetPager.getCurrentItem();
                PDFRenderingService.setPriorityPage(currentPage);
                updateTitle();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // scrolling beyond should only trigger when beyond limits
                if (state == ViewPager.SCROLL_STATE_IDLE && scrollBeyondCount > 2) {
                    // Fires only on reaching idle after more than two zero-offset callbacks, using
                    // the direction last reported by the swipe listener.
                    moveBeyondInDirection(scrollDirection);
                }
            }
        });

        // Only records the direction; any move beyond waits for the idle scroll state above.
        sheetPager.setSwipeDirectionListener(direction -> {
            scrollDirection = direction;
        });
    }

    protected void updateTitle() {
        // With currentPage 2 and 12 pages the title reads "Name (3/12)".
        setTitle(prettyFileName + " (" + (currentPage + 1) + "/" + adapter.getCount() + ")");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // The last page is taken from PDFRenderingService.pageCount; the right key on it,
                // or the left key on page 0, tries to leave the score instead of turning the page.
                if (currentPage == PDFRenderingService.pageCount - 1) {
                    moveBeyondInDirection(1);
                } else {
                    jumpToPage(currentPage + 1);
                }
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (currentPage == 0) {
                    moveBeyondInDirection(-1);
                } else {
                    jumpToPage(currentPage - 1);
                }
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void moveBeyondInDirection(int direction) {
        Log.i("ScoreActivity", "move beyond: " + direction);
        // Direction 0 means no swipe was recorded; a side whose neighbour flag is false is
        // ignored, so -1 with scoreOnLeft false does nothing.
        if (direction == 0) {
            return;
        }
        if (!scoreOnLeft && direction < 0) {
            return;
        }
        if (!scoreOnRight && direction > 0) {
            return;
        }
        // getCallingActivity() is non-null only when the activity was started for a result; the
        // caller then gets the setlist position and direction and the activity closes.
        if (getCallingActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("setlistPosition", setlistPosition);
            intent.putExtra("swipeDirection", direction);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pdfUri", pdfUri);
        // The page is read from the pager so the saved value matches what is on screen.
        outState.putInt("page", sheetPager.getCurrentItem());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the URI and page and then rebuilds the pager from them.
        pdfUri = savedInstanceState.getString("pdfUri");
        currentPage = savedInstanceState.getInt("page");
        initializePager();
    }

    @Override
    public void onDestroy() {
        // adapter is null when onCreate failed before the pager was built; otherwise a running
        // annotation is ended so AnnotationService learns the marking is complete.
        if (adapter != null) {
            if (isAnnotating) {
                endAnnotating();
            }
        }
        super.onDestroy();
    }
}
