/*
 * Lets the user brush a recolor onto a photo shown in a zoomable image view. loadBitmap fits the
 * photo to the view, then a background LoadTask waits for layout and builds a grayscale pixel
 * copy, a first recolored editBitmap and a mask that covers everything; touches are ignored until
 * it has created the stroke path. Each frame, onDraw rebuilds maskBitmap from the committed
 * snapshot plus the live strokePath, then fills its opaque area with the untouched source, so the
 * mask hides editBitmap except where clearing strokes removed it. Color, preset, saturation and
 * brightness calls replace editBitmap, starting from baseBitmap or the stored pixel arrays rather
 * than from the current editBitmap, while one-finger moves extend the path and two-finger gestures
 * pan and zoom baseMatrix.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;

import com.cr.f.Ccl;

import swatch.HairColorAdapter;

import app.media.ProgressDialogHelper;

import java.util.concurrent.Callable;

public class Paint_board_view extends AppCompatImageView {

    private final float cursorBorderWidth;
    private final float cursorRingWidth;
    /**
     * Bitmap-to-view transform shared by the ImageView drawable and the layers drawn in onDraw;
     * pinch gestures rewrite it and onTouchEvent reapplies it after every event.
     */
    Matrix baseMatrix = new Matrix();
    /**
     * The recolored image shown beneath the mask; saturation and brightness calls replace it with
     * a filtered copy of baseBitmap.
     */
    private Bitmap editBitmap;
    /**
     * Unadjusted result of the last recolor or preset, kept so repeated saturation and brightness
     * changes do not stack on each other.
     */
    private Bitmap baseBitmap;
    /**
     * Committed mask content. It starts fully opaque red, so the mask initially covers the whole
     * image, and it is refreshed from maskBitmap whenever the live path is reset.
     */
    private Bitmap snapshot;
    /**
     * Rebuilt on every draw through paintCanvas; its opaque pixels end up holding source pixels
     * and are drawn over editBitmap.
     */
    private Bitmap maskBitmap;
    boolean cursorVisible = false;
    private final Context context;
    private Canvas paintCanvas;
    private Bitmap sourceBitmap;
    private Path strokePath;
    private Paint strokePaint;
    private Paint maskPaint;
    private Paint cursorRingPaint;
    private Paint cursorBorderPaint;
    private Paint bitmapPaint;
    /**
     * paintSize is the stroke width in bitmap pixels; cursorDiameter is in screen pixels, so the
     * cursor keeps its on-screen size while zooming.
     */
    private float paintSize, cursorDiameter;
    /**
     * View positions of the bitmap-space points (0,0) and (width,height), refreshed by onDraw and
     * used by onTouchEvent to turn touch points back into bitmap coordinates.
     */
    private float[] imageBounds = new float[4];
    /**
     * originalPixels holds the grayscale source pixels; workingPixels holds the last Ccl.Ag result
     * (or a copy of originalPixels) that presets tint.
     */
    int[] originalPixels, workingPixels;
    float cursorX = 0, cursorY = 0;
    /**
     * Previous stroke point in bitmap coordinates.
     */
    private float lastX, lastY;
    private boolean showResult = true, needsMoveTo = false, modified = false, loaded = false, layoutReady = false;

    // default brush size (22dp)
    private final float defaultBrushSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, this.getResources().getDisplayMetrics());

    PointF gestureMidpoint = new PointF();
    Matrix gestureStartMatrix = new Matrix();

    /**
     * 0 means painting or idle, 2 means a pinch is in progress, 3 means a finger lifted during a
     * pinch; in mode 3 moves neither paint nor transform until ACTION_UP resets it.
     */
    int touchMode = 0;
    private boolean paintingEnabled = true;
    /**
     * Set once the path holds segments, so setBrushSize commits them before the width changes.
     */
    private boolean strokeDirty = false;
    float startDistance = 1.0f;
    /**
     * Zoom factor of the ongoing pinch relative to its start; folded into brushScale on
     * ACTION_POINTER_UP.
     */
    float currentScale = 1.0f;
    /**
     * Screen pixels per bitmap pixel, set by the fit in loadBitmap and kept within 0.5 to 15 after
     * pinches; -1 until the fit has run.
     */
    private float brushScale = -1;

    public Paint_board_view(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        cursorRingWidth = getResources().getDimension(R.dimen.cursor_ring_width);
        cursorBorderWidth = getResources().getDimension(R.dimen.cursor_border_width);
        // MATRIX scale type makes setImageMatrix the only thing placing the drawable, which keeps
        // it aligned with the layers drawn through baseMatrix.
        this.setScaleType(ScaleType.MATRIX);
    }

    /**
     * Passes i straight to setSaturation, unlike adjustSaturation, which divides by 50; it is
     * called here only with 0, giving a grayscale copy.
     */
    private Bitmap applySaturation(Bitmap bitmap, int i) {
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap2);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(i);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return bitmap2;
    }

    /**
     * recolor the stored pixels and rebuild editBitmap and baseBitmap
     *
     * @return always null
     */
    private String recolorPixels(int amount, int color) {
        // The clone keeps originalPixels out of the array handed to Ccl.Ag; workingPixels keeps
        // that result so applyPresetPixels can retint it without repeating this pass.
        this.workingPixels = Ccl.Ag(this.originalPixels.clone(), amount);
        this.editBitmap = Bitmap.createBitmap(Ccl.Lt(this.workingPixels.clone(), Color.red(color), Color.green(color), Color.blue(color)), this.editBitmap.getWidth(), this.editBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Mutable copy that later saturation and brightness changes start from.
        this.baseBitmap = this.editBitmap.copy(Bitmap.Config.ARGB_8888, true);
        return null;
    }

    /**
     * Completion step of recolorAsync: tells the listener the result is ready and redraws; the
     * returned string is not examined.
     */
    private void onRecolorFinished(EyeSizeFragment.EyeAdjustListener callback, String error) {
        callback.onApply();
        this.invalidate();
    }

    /**
     * onReset is sent before the work starts and onApply after it ends, giving the listener a
     * bracket around the period in which editBitmap and baseBitmap are being replaced.
     */
    public void recolorAsync(final int amount, final int color, final EyeSizeFragment.EyeAdjustListener callback) {
        callback.onReset();

        BackgroundTaskRunner runner = new BackgroundTaskRunner();
        runner.execute(() -> recolorPixels(amount, color), result -> onRecolorFinished(callback, (String) result));
    }


    /**
     * Starts from baseBitmap, so each call replaces the last adjustment rather than adding to it.
     * The +103 offset meets the -127 in adjustBrightness, a net shift of brightness - 24: 24
     * leaves colors unchanged, 74 adds 50 to each channel.
     */
    public void adjustSaturationThenBrightness(int i, int brightness) {
        Bitmap bitmap = adjustSaturation(this.baseBitmap, i);
        this.editBitmap = bitmap;
        this.editBitmap = adjustBrightness(bitmap, brightness + 103);
        this.invalidate();
    }

    /**
     * Adds brightness - 127 to red, green and blue while leaving alpha alone; results clamp to
     * 0..255. For example 127 changes nothing and 27 darkens each channel by 100.
     */
    public Bitmap adjustBrightness(Bitmap bitmap, int brightness) {
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);


        ColorMatrix colorMatrix = new ColorMatrix();
        float f = brightness - 127;
        // Row-major 4x5 color matrix: each color row keeps its own channel at 1 and puts the
        // offset f in the fifth column; the alpha row is identity with no offset.
        colorMatrix.set(new float[]{1,
                0.0f,
                0.0f,
                0.0f,
                f,
                0.0f,
                1,
                0.0f,
                0.0f,
                f,
                0.0f,
                0.0f,
                1,
                0.0f,
                f,
                0.0f,
                0.0f,
                0.0f,
                1,
                0.0f
        });
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        new Canvas(bitmap2).drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return bitmap2;
    }

    /**
     * Same two filters in the reverse order; results can differ from
     * adjustSaturationThenBrightness because brightness clamps channels before saturation mixes
     * them.
     */
    public void adjustBrightnessThenSaturation(int brightness, int saturation) {
        Bitmap bitmap = adjustBrightness(this.baseBitmap, brightness + 103);
        this.editBitmap = bitmap;
        this.editBitmap = adjustSaturation(bitmap, saturation);
        this.invalidate();
    }

    /**
     * apply a hair dye preset and rebuild editBitmap and baseBitmap.
     * rgbValues entries are "R_G_B" strings.
     * if presetId >= 0 the preset color is parsed and passed to the callback,
     * otherwise the fallback color is used.
     *
     * @param presetId  index into HairColorAdapter.rgbValues
     * @param callback  receives the preset color
     * @param fallback  color used when presetId is negative
     * @return always null
     */
    private String applyPresetPixels(int presetId, final EyeSizeFragment.EyeAdjustListener callback, final int fallback) {
        if (presetId >= 0) {
            // presetId must be a valid index; each entry must hold three integers split by "_", or
            // Integer.parseInt throws NumberFormatException. For example "12_34_56" gives r 12, g
            // 34, b 56.
            String[] parts = HairColorAdapter.rgbValues[presetId].split("_");
            int r = Integer.parseInt(parts[0]);
            int g = Integer.parseInt(parts[1]);
            int b = Integer.parseInt(parts[2]);

            // The listener hears the chosen color before the bitmap is rebuilt and before onApply.
            callback.onGlowChanged(Color.rgb(r, g, b));
            // Tints workingPixels, so the preset keeps the amount of the last recolorPixels call,
            // or the plain grayscale copy if none has run since loading.
            this.editBitmap = Bitmap.createBitmap(Ccl.Lt(this.workingPixels.clone(), r, g, b), this.editBitmap.getWidth(),
                    this.editBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            this.editBitmap = Bitmap.createBitmap(Ccl.Lt(this.workingPixels.clone(),
                    Color.red(fallback), Color.green(fallback), Color.blue(fallback)), this.editBitmap.getWidth(),
                    this.editBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        this.baseBitmap = this.editBitmap.copy(Bitmap.Config.ARGB_8888, true);
        return null;
    }

    private void onPresetFinished(EyeSizeFragment.EyeAdjustListener callback, String error) {
        callback.onApply();
        this.invalidate();
    }

    /**
     * Same bracket as recolorAsync: onReset first, then applyPresetPixels through the runner, then
     * onApply and a redraw.
     */
    public void applyPresetAsync(final int presetId, final int fallback, final EyeSizeFragment.EyeAdjustListener callback) {
        callback.onReset();

        BackgroundTaskRunner runner = new BackgroundTaskRunner();
        runner.execute(() -> applyPresetPixels(presetId, callback, fallback),
                result -> onPresetFinished(callback, (String) result));
    }

    /**
     * Each bitmap is recycled only if present and not already recycled, then nulled. Because
     * strokePath becomes null, onTouchEvent ignores later touches.
     */
    public void releaseResources() {
        paintCanvas = null;
        if (this.sourceBitmap != null && !this.sourceBitmap.isRecycled()) {
            this.sourceBitmap.recycle();
        }
        this.sourceBitmap = null;
        if (this.snapshot != null && !this.snapshot.isRecycled()) {
            this.snapshot.recycle();
        }
        this.snapshot = null;
        if (this.editBitmap != null && !this.editBitmap.isRecycled()) {
            this.editBitmap.recycle();
        }
        this.editBitmap = null;
        if (this.baseBitmap != null && !this.baseBitmap.isRecycled()) {
            this.baseBitmap.recycle();
        }
        this.baseBitmap = null;
        if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
            this.maskBitmap.recycle();
        }
        this.maskBitmap = null;
        this.strokePath = null;
        this.imageBounds = null;
        this.strokePaint = null;
        this.maskPaint = null;
        this.cursorRingPaint = null;
        this.cursorBorderPaint = null;
        this.bitmapPaint = null;
        this.originalPixels = null;
        this.workingPixels = null;
        System.gc();
    }

    /**
     * applies recolor, saturation and brightness to the given bitmap and
     * composites it with the painted mask
     */
    Bitmap buildRecoloredBitmap(Bitmap sourceBitmap, int color, int recolorAmount, int saturation, int brightness) {
        // Grayscale first, matching how prepare builds originalPixels from a desaturated copy, so
        // Ccl.Ag and Ccl.Lt get the same kind of input here as in the live editor.
        Bitmap sourceBitmap2 = applySaturation(sourceBitmap, 0);
        int[] srcPixels = new int[sourceBitmap2.getWidth() * sourceBitmap2.getHeight()];
        sourceBitmap2.getPixels(srcPixels, 0, sourceBitmap2.getWidth(), 0, 0, sourceBitmap2.getWidth(), sourceBitmap2.getHeight());

        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);

        // Same recolor pipeline as recolorPixels followed by the saturation and brightness
        // filters, run in one pass on the given bitmap, which may differ in size from the one
        // being edited.
        Bitmap recolored = Bitmap.createBitmap(Ccl.Lt(Ccl.Ag(srcPixels, recolorAmount), red, green, blue), sourceBitmap2.getWidth(), sourceBitmap2.getHeight(), Bitmap.Config.ARGB_8888);
        recolored = adjustSaturation(recolored, saturation);
        Bitmap result = adjustBrightness(recolored, brightness + 103);

        // composite
        float scaleX = (float) result.getWidth() / this.maskBitmap.getWidth();
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleX, scaleX);

        Canvas tempCanvas = new Canvas(result);
        tempCanvas.drawBitmap(result, 0.0f, 0.0f, this.bitmapPaint);
        tempCanvas.save();

        // build a scratch bitmap to hold the masked pixels
        Bitmap tempMask = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(tempMask);
        maskCanvas.drawBitmap(this.maskBitmap, scaleMatrix, this.bitmapPaint);
        maskCanvas.drawBitmap(sourceBitmap, 0.0f, 0.0f, this.maskPaint);
        tempCanvas.drawBitmap(tempMask, 0.0f, 0.0f, this.bitmapPaint);
        tempCanvas.restore();
        // The scratch bitmap is only needed for compositing, so it is recycled before returning.
        tempMask.recycle();
        System.gc();
        return result;
    }

    /**
     * fits the bitmap into the view and prepares the painting layers
     * in the background
     */
    protected synchronized void loadBitmap(Bitmap bitmap) {
        // Immutable copy: this is what the ImageView shows and what SRC_IN fills into the mask.
        this.sourceBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        this.baseMatrix = getImageMatrix();
        // A zero width means the view has not been laid out yet, so fitting is deferred to a
        // one-shot global layout listener.
        if (getWidth() != 0) {
            int drawableWidth = (getWidth() - getPaddingLeft()) - getPaddingRight();
            int drawableHeight = (getHeight() - getPaddingTop()) - getPaddingBottom();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Picks the larger of the two fit scales, so the image covers the view. View 1000x2000
            // with a 1000x1000 bitmap: 1000*2000 > 1000*1000, so scale = 2000/1000 = 2, and the
            // width overflows.
            float scale = bitmapWidth * drawableHeight > bitmapHeight * drawableWidth ? drawableHeight / ((float) bitmapHeight) : drawableWidth / ((float) bitmapWidth);

            // Scaling about the bitmap's horizontal center and then shifting by half the width
            // difference centers the image horizontally with its top at y 0; in the example above
            // x runs from -500 to 1500.
            this.baseMatrix.setScale(scale, scale, bitmapWidth / 2.0f, 0.0f);
            this.baseMatrix.postTranslate((drawableWidth / 2.0f) - (bitmapWidth / 2.0f), 0.0f);
            setImageMatrix(this.baseMatrix);
            float[] fArr = new float[9];
            this.baseMatrix.getValues(fArr);
            // The fit scale becomes the starting screen-to-bitmap ratio that prepare divides the
            // brush size by.
            this.brushScale = scale;
            this.currentScale = 1.0f;
            // Releases the polling loop in LoadTask.prepare, which waits for brushScale to be
            // valid.
            this.layoutReady = true;
        } else {
            ViewTreeObserver viewTreeObserver = getViewTreeObserver();
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the fit runs only on the first layout pass.
                        Paint_board_view.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int drawableWidth = (Paint_board_view.this.getWidth() - Paint_board_view.this.getPaddingLeft()) - Paint_board_view.this.getPaddingRight();
                        int drawableHeight = (Paint_board_view.this.getHeight() - Paint_board_view.this.getPaddingTop()) - Paint_board_view.this.getPaddingBottom();
                        int bitmapWidth = Paint_board_view.this.sourceBitmap.getWidth();
                        int bitmapHeight = Paint_board_view.this.sourceBitmap.getHeight();
                        float scale = bitmapWidth * drawableHeight > bitmapHeight * drawableWidth ? drawableHeight / ((float) bitmapHeight) : drawableWidth / ((float) bitmapWidth);
                        Paint_board_view.this.baseMatrix.setScale(scale, scale, bitmapWidth / 2.0f, 0.0f);
                        Paint_board_view.this.baseMatrix.postTranslate((drawableWidth / 2.0f) - (bitmapWidth / 2.0f), 0.0f);
                        Paint_board_view.this.setImageMatrix(Paint_board_view.this.baseMatrix);
                        float[] fArr = new float[9];
                        Paint_board_view.this.baseMatrix.getValues(fArr);
                        Paint_board_view.this.brushScale = scale;
                        Paint_board_view.this.currentScale = 1.0f;
                        Paint_board_view.this.layoutReady = true;
                    }
                });
            }
        }
        // The LoadTask constructor runs here on the calling thread, building the grayscale
        // editBitmap and showing the progress dialog before the background work starts.
        LoadTask loadtask = new LoadTask(false);
        BackgroundTaskRunner backgroundTaskRunner = new BackgroundTaskRunner();
        // finish receives prepare's null result once the runner reports completion.
        backgroundTaskRunner.execute(loadtask, result -> loadtask.finish((Void) result));
    }

    public boolean getModified() {
        return this.modified;
    }

    /**
     * Splits loading into a constructor step, prepare (run through the runner) and finish (run as
     * its completion step).
     */
    class LoadTask implements Callable {
        boolean fresh;

        LoadTask(boolean z) {
            this.fresh = z;
            Paint_board_view.this.editBitmap = Paint_board_view.this.applySaturation(Paint_board_view.this.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true), 0);
            ProgressDialogHelper.showProgress(Paint_board_view.this.context, Paint_board_view.this.getResources().getString(R.string.progress_title), Paint_board_view.this.getResources().getString(R.string.progress_message));
        }

        @Override
        public Void call() {
            return prepare();
        }

        protected Void prepare() {
            float f = Paint_board_view.this.defaultBrushSize;
            // The cursor diameter is 1.5 times the brush; for example, 44 px gives cursorDiameter
            // 66, drawn as a circle of radius 33.
            Paint_board_view.this.cursorDiameter = (f / 2.0f) + f;
            while (!Paint_board_view.this.layoutReady) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Converts the screen brush size to bitmap pixels so the stroke appears at the
            // intended width; 66 px with a fit scale of 2 gives 33 bitmap pixels.
            Paint_board_view.this.paintSize = f / Paint_board_view.this.brushScale;
            Paint_board_view.this.maskBitmap = Bitmap.createBitmap(Paint_board_view.this.sourceBitmap.getWidth(), Paint_board_view.this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Paint_board_view.this.snapshot = Bitmap.createBitmap(Paint_board_view.this.sourceBitmap.getWidth(), Paint_board_view.this.sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            // Opaque red snapshot makes the first mask cover the whole image, so editBitmap is
            // hidden until strokes clear it.
            Paint_board_view.this.snapshot.eraseColor(Color.RED);

            Paint_board_view.this.originalPixels = new int[Paint_board_view.this.editBitmap.getWidth() * Paint_board_view.this.editBitmap.getHeight()];
            Paint_board_view.this.workingPixels = new int[Paint_board_view.this.originalPixels.length];
            Paint_board_view.this.editBitmap.getPixels(Paint_board_view.this.originalPixels, 0, Paint_board_view.this.editBitmap.getWidth(), 0, 0, Paint_board_view.this.editBitmap.getWidth(), Paint_board_view.this.editBitmap.getHeight());

            // The first editBitmap comes from Ccl.Ag with 10 and Ccl.Lt with pure red;
            // workingPixels is then reset to a copy of originalPixels, so presets applied before
            // any recolor start from the grayscale pixels.
            Paint_board_view.this.workingPixels = Ccl.Ag(Paint_board_view.this.originalPixels, 10);
            Paint_board_view.this.workingPixels = Ccl.Lt(Paint_board_view.this.workingPixels, 255, 0, 0);
            Paint_board_view.this.editBitmap = Bitmap.createBitmap(Paint_board_view.this.workingPixels, Paint_board_view.this.editBitmap.getWidth(), Paint_board_view.this.editBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            Paint_board_view.this.workingPixels = Paint_board_view.this.originalPixels.clone();

            Paint_board_view.this.baseBitmap = Paint_board_view.this.editBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // All mask drawing in onDraw goes through this canvas.
            Paint_board_view.this.paintCanvas = new Canvas(Paint_board_view.this.maskBitmap);
            Paint_board_view.this.maskPaint = new Paint(1);
            // SRC_IN keeps the mask's alpha and takes the drawn bitmap's colors, turning the
            // opaque mask area into source pixels.
            Paint_board_view.this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            Paint_board_view.this.maskPaint.setFilterBitmap(true);
            Paint_board_view.this.maskPaint.setDither(true);
            Paint_board_view.this.strokePath = new Path();
            Paint_board_view.this.strokePaint = new Paint(1);
            Paint_board_view.this.strokePaint.setStyle(Paint.Style.STROKE);
            Paint_board_view.this.strokePaint.setStrokeWidth(Paint_board_view.this.paintSize);
            Paint_board_view.this.strokePaint.setAntiAlias(true);
            Paint_board_view.this.strokePaint.setFilterBitmap(true);
            Paint_board_view.this.strokePaint.setDither(true);
            // BlurMaskFilter rejects a radius of 0 or less, so half the width is used with a floor
            // of 1; the blur softens stroke edges.
            Paint_board_view.this.strokePaint.setMaskFilter(new BlurMaskFilter(Paint_board_view.this.paintSize / 2.0f > 0.0f ? Paint_board_view.this.paintSize / 2.0f : 1.0f, BlurMaskFilter.Blur.NORMAL));
            Paint_board_view.this.strokePaint.setColor(Color.RED);
            Paint_board_view.this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
            Paint_board_view.this.strokePaint.setPathEffect(new CornerPathEffect(10.0f));
            Paint_board_view.this.strokePaint.setAlpha(255);
            // CLEAR is the starting mode: strokes erase the mask and reveal the recolor until
            // enableDrawing switches it.
            Paint_board_view.this.strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            Paint_board_view.this.cursorRingPaint = new Paint(1);
            Paint_board_view.this.cursorRingPaint.setStyle(Paint.Style.STROKE);
            Paint_board_view.this.cursorRingPaint.setStrokeWidth(Paint_board_view.this.cursorRingWidth);
            Paint_board_view.this.cursorRingPaint.setStrokeJoin(Paint.Join.ROUND);
            Paint_board_view.this.cursorRingPaint.setColor(Color.WHITE);
            Paint_board_view.this.cursorBorderPaint = new Paint(1);
            Paint_board_view.this.cursorBorderPaint.setStyle(Paint.Style.STROKE);
            Paint_board_view.this.cursorBorderPaint.setStrokeWidth(Paint_board_view.this.cursorBorderWidth);
            Paint_board_view.this.cursorBorderPaint.setDither(true);
            Paint_board_view.this.cursorBorderPaint.setStrokeJoin(Paint.Join.ROUND);
            Paint_board_view.this.cursorBorderPaint.setColor(Color.BLACK);
            Paint_board_view.this.bitmapPaint = new Paint(1);
            Paint_board_view.this.bitmapPaint.setDither(true);
            Paint_board_view.this.bitmapPaint.setFilterBitmap(true);
            return null;
        }

        protected void finish(Void unused) {
            // The context must be an Activity for this cast; the dialog is dismissed only while
            // that Activity is not finishing.
            if (Paint_board_view.this.context != null && !((Activity) Paint_board_view.this.context).isFinishing()) {
                ProgressDialogHelper.dismissProgress();
            }
            // Setting the source as the drawable lets super.onDraw paint it under the layers, and
            // alone when compare mode hides them.
            Paint_board_view.this.setImageBitmap(Paint_board_view.this.sourceBitmap);
            Paint_board_view.this.loaded = true;
            Paint_board_view.this.invalidate();
        }
    }

    /**
     * The slider value is divided by 50: 50 gives the identity, 0 grayscale, 100 double
     * saturation. Locking on the input bitmap serializes concurrent filters of the same bitmap.
     */
    public Bitmap adjustSaturation(Bitmap bitmap, int i) {
        Bitmap bmp;
        synchronized (bitmap) {
            ColorMatrix colorMatrix = new ColorMatrix();
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
            Paint paint = new Paint();
            paint.setColorFilter(colorFilter);
            bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            colorMatrix.setSaturation(i / 50.0f);
            colorFilter = new ColorMatrixColorFilter(colorMatrix);
            Canvas canvas = new Canvas(bmp);
            paint.setColorFilter(colorFilter);
            canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        }
        return bmp;
    }

    /**
     * Committing the current mask to the snapshot before resetting the path keeps earlier strokes
     * from being redrawn in the new mode; a null xfermode paints opaque red, which restores
     * coverage.
     */
    public void enableDrawing() {
        this.snapshot = this.maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.strokePath.reset();
        this.strokePaint.setXfermode(null);
    }

    public void enableErasing() {
        this.snapshot = this.maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.strokePath.reset();
        this.strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * Composited at bitmap resolution with no matrix, so zoom and pan do not affect the output.
     */
    public Bitmap getfinalResult() {
        Bitmap createBitmap = Bitmap.createBitmap(this.editBitmap.getWidth(), this.editBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        canvas.drawBitmap(this.editBitmap, 0.0f, 0.0f, null);
        canvas.drawBitmap(this.maskBitmap, 0.0f, 0.0f, null);
        return createBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Maps the view's width and height as a bitmap-space rectangle through the current matrix,
        // giving the scale and offset that onTouchEvent inverts.
        this.imageBounds[0] = 0.0f;
        this.imageBounds[1] = 0.0f;
        this.imageBounds[2] = (float) getWidth();
        this.imageBounds[3] = (float) getHeight();
        getImageMatrix().mapPoints(this.imageBounds);
        // Layers are drawn only after loading finishes and while compare mode is off; otherwise
        // only the drawable shows.
        if (this.maskBitmap != null && this.showResult && this.loaded) {
            // The mask is rebuilt from scratch each frame: cleared, then snapshot, then the live
            // path, then source pixels via SRC_IN.
            this.paintCanvas.drawColor(Color.RED, PorterDuff.Mode.CLEAR);
            this.paintCanvas.drawBitmap(this.snapshot, 0.0f, 0.0f, this.bitmapPaint);
            if (!this.strokePath.isEmpty()) {
                this.paintCanvas.drawPath(this.strokePath, this.strokePaint);
            }
            this.paintCanvas.drawBitmap(this.sourceBitmap, 0.0f, 0.0f, this.maskPaint);
            canvas.drawBitmap(this.editBitmap, this.baseMatrix, this.bitmapPaint);
            canvas.drawBitmap(this.maskBitmap, this.baseMatrix, this.bitmapPaint);
            if (this.cursorVisible && this.paintingEnabled) {
                // Black border and white ring on the same circle keep the cursor visible on both
                // light and dark areas.
                canvas.drawCircle(this.cursorX, this.cursorY, this.cursorDiameter / 2.0f, this.cursorBorderPaint);
                canvas.drawCircle(this.cursorX, this.cursorY, this.cursorDiameter / 2.0f, this.cursorRingPaint);
            }
        }
    }

    /**
     * Leaves pointF unchanged when fewer than two pointers are down.
     */
    private void midpoint(PointF pointF, MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() >= 2) {
            pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Null until prepare creates the path and again after releaseResources; the event is still
        // consumed.
        if (this.strokePath == null) {
            return true;
        }
        // the cursor is drawn at the raw touch point, strokes use bitmap coordinates
        this.cursorX = motionEvent.getX();
        // Inverts the scale-and-translate matrix: with scale 2 and offset -500, a touch at x 500
        // maps to (500 + 500) / 2 = 500 bitmap pixels.
        float touchX = ((this.cursorX - this.imageBounds[0]) / (this.imageBounds[2] - this.imageBounds[0])) * ((float) getWidth());
        this.cursorY = motionEvent.getY();
        float touchY = ((this.cursorY - this.imageBounds[1]) / (this.imageBounds[3] - this.imageBounds[1])) * ((float) getHeight());
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Saved as the pinch baseline in case a second finger joins this gesture.
                this.gestureStartMatrix.set(this.baseMatrix);
                this.cursorVisible = true;
                this.lastX = touchX;
                this.lastY = touchY;
                this.needsMoveTo = true;
                invalidate();
                break;
            // The path is not reset here; the next ACTION_DOWN starts a new subpath through
            // moveTo, so strokes accumulate until a commit.
            case MotionEvent.ACTION_UP:
                this.touchMode = 0;
                this.cursorVisible = false;
                this.needsMoveTo = false;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (this.touchMode != 1 && this.touchMode != 2) {
                    if (this.touchMode != 3 && this.paintingEnabled) {
                        // A stored point with x or y exactly 0 is not extended from.
                        if (this.lastX != 0.0f && this.lastY != 0.0f) {
                            float abs = Math.abs(touchX - this.lastX);
                            float abs2 = Math.abs(touchY - this.lastY);
                            // Movement under 4 bitmap pixels on both axes is ignored, and
                            // lastX/lastY stay put so small moves add up until the threshold is
                            // crossed.
                            if (abs >= 4.0f || abs2 >= 4.0f) {
                                if (this.needsMoveTo) {
                                    // Deferred to the first real segment, so a tap without
                                    // movement adds nothing to the path.
                                    this.strokePath.moveTo(this.lastX, this.lastY);
                                    this.needsMoveTo = false;
                                }
                                // Uses the previous point as the control point and the midpoint as
                                // the end, giving a smoothed curve that trails the finger by half
                                // a segment.
                                this.strokePath.quadTo(this.lastX, this.lastY, (touchX + this.lastX) / 2.0f, (touchY + this.lastY) / 2.0f);
                                this.lastX = touchX;
                                this.lastY = touchY;
                                this.strokeDirty = true;
                                this.modified = true;
                            }
                        }
                        invalidate();
                    }
                    break;
                }
                // Restarting from the gesture-start matrix each move keeps the transform relative
                // to where the pinch began, not compounded per event.
                this.baseMatrix.set(this.gestureStartMatrix);
                PointF pointF = new PointF();
                midpoint(pointF, motionEvent);
                this.baseMatrix.postTranslate(pointF.x - this.gestureMidpoint.x, pointF.y - this.gestureMidpoint.y);
                float spacing = spacing(motionEvent);
                // spacing returns 1 with fewer than two pointers, so this skips scaling then and
                // also for near-touching fingers.
                if (spacing > 5.0f) {
                    float f = spacing / this.startDistance;
                    // Limits total zoom to 0.5..15: with brushScale 10 and f 2 the product 20 is
                    // over 15, so f becomes 1.5.
                    if (this.brushScale <= 15.0f && this.brushScale >= 0.5f) {
                        if (this.brushScale * f > 15.0f) {
                            f = 15.0f / this.brushScale;
                        } else if (this.brushScale * f < 0.5f) {
                            f = 0.5f / this.brushScale;
                        }
                        this.baseMatrix.postScale(f, f, this.gestureMidpoint.x, this.gestureMidpoint.y);
                        this.currentScale = f;
                    }
                }
                break;
            default:
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_POINTER_DOWN:
                        if (this.paintingEnabled && this.maskBitmap != null) {
                            // Commits the mask, whose last draw already contains the path, so
                            // resetting the path keeps the stroke while the pinch begins.
                            this.snapshot = this.maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
                        }
                        this.strokePath.reset();
                        this.touchMode = 2;
                        this.startDistance = spacing(motionEvent);
                        this.cursorVisible = false;
                        this.gestureStartMatrix.set(this.baseMatrix);
                        midpoint(this.gestureMidpoint, motionEvent);
                        invalidate();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        // Keeps the brush the same size on screen: paintSize 33 after a 1.5x zoom
                        // becomes 22, and brushScale 2 becomes 3.
                        setPaintSize(this.paintSize / this.currentScale);
                        this.brushScale *= this.currentScale;
                        if (this.brushScale > 15.0f) {
                            this.brushScale = 15.0f;
                        } else if (this.brushScale < 0.5f) {
                            this.brushScale = 0.5f;
                        }
                        this.currentScale = 1.0f;
                        this.touchMode = 3;
                        break;
                }
                break;
        }
        // Reapplied after every event so the drawable follows any change to baseMatrix.
        setImageMatrix(this.baseMatrix);
        return true;
    }

    /**
     * Finger distance in view pixels; 1 with a single pointer, keeping division by startDistance
     * finite.
     */
    private float spacing(MotionEvent motionEvent) {
        if (motionEvent.getPointerCount() < 2) {
            return 1.0f;
        }
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((double) ((x * x) + (y * y)));
    }

    /**
     * Commits pending strokes first so the new width applies only to later strokes. 20 dp at
     * density 2 is 40 px: paintSize 20 at brushScale 2, and cursorDiameter 60.
     */
    void setBrushSize(float f) {
        if (this.strokeDirty) {
            this.snapshot = this.maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
            this.strokePath.reset();
            this.strokeDirty = false;
        }
        // f is a dp value converted to pixels.
        f = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, f, getResources().getDisplayMetrics());
        setPaintSize(f / this.brushScale);
        this.cursorDiameter = f + (f / 2.0f);
    }

    void setPaintSize(float paintSize) {
        // strokePaint is null until prepare runs, so early calls change nothing, not even
        // paintSize.
        if (this.strokePaint == null) {
            return;
        }
        this.paintSize = paintSize;
        this.strokePaint.setStrokeWidth(paintSize);
        this.strokePaint.setMaskFilter(new BlurMaskFilter(this.paintSize / 2.0f > 0.0f ? this.paintSize / 2.0f : 1.0f, BlurMaskFilter.Blur.NORMAL));
    }

    void setPaintingEnabled(boolean enabled) {
        invalidate();
        // Commits the live path into the snapshot; maskBitmap must already exist, so this is valid
        // only after loading.
        snapshot = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
        this.strokePath.reset();
        paintingEnabled = enabled;

    }

    public void setShowCompare(boolean z) {
        // true hides the edited layers so the drawable, the original photo, shows alone.
        this.showResult = !z;
        invalidate();
    }
}
