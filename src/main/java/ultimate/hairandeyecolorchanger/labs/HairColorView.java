/*
 * Lays two coloured overlays over a zoomable image, each tied to a region given as a centre, a
 * radius and four curve heights. Each overlay goes through three stages. renderLayers loads or
 * draws a swatch and sets a matrix that places it. onDraw or getFinalResult then lazily cuts the
 * swatch to the region's path with a feathered edge and stores it in a cache. Finally the cache is
 * drawn through that matrix with the translucent overlayPaint. Setting a new swatch drops that
 * side's cache, so the next draw rebuilds it. The six-argument constructor must run first, since
 * it supplies the points, paints, matrices and paths every other step reads.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.IOException;
import java.io.InputStream;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

/**
 * Image view that draws translucent lens swatches over the two eyes ("hair" fields are the left
 * eye, "eye" fields the right eye), each cut to its path with soft edges. Overlays follow the
 * view's pan and zoom.
 */
public class HairColorView extends ImageViewTouch {

    /**
     * The Constant MODE_HAIR.
     */
    final static public int MODE_HAIR = 1;
    /**
     * The Constant MODE_EYE.
     */
    final static public int MODE_EYE = 2;

    /**
     * Supplies the AssetManager that loadAsset opens swatch files from.
     */
    private final Context context;

    /**
     * Region geometry in image coordinates: [0] and [1] are the centre, [2] is the half-size of
     * the square box around it, [3] and [4] are the left and right heights of the upper curve, and
     * [5] and [6] are the same for the lower curve; buildPaths reads all seven entries.
     */
    private float[] hairPoints;
    /**
     * Same seven-value layout as hairPoints, for the second region.
     */
    private float[] eyePoints;


    /**
     * The hair swatch.
     */
    private Bitmap hairSwatch;
    /**
     * The eye swatch.
     */
    private Bitmap eyeSwatch;

    /**
     * The overlay paint.
     */
    private Paint overlayPaint;
    /**
     * The scale.
     */
    private float scale;

    /**
     * The mode.
     */
    private int mode = MODE_HAIR | MODE_EYE;

    /**
     * The hair color mode.
     */
    int hairColorMode = 0;
    /**
     * The eye color mode.
     */
    int eyeColorMode = 0;
    /**
     * The hair folder.
     */
    String hairFolder = "eyes";
    /**
     * The eye folder.
     */
    String eyeFolder = "eyes";

    /**
     * The comparing.
     */
    private boolean comparing = false;

    /**
     * The grayscale.
     */
    private boolean grayscale = false;

    /**
     * Scratch paint shared by renderLayers and renderMaskedBitmap; each use sets the xfermode it
     * needs before drawing rather than relying on the state left by the previous use.
     */
    private Paint maskPaint;

    /**
     * The hair matrix.
     */
    Matrix hairMatrix;
    /**
     * The eye matrix.
     */
    Matrix eyeMatrix;

    /**
     * Swatch already cut to hairPath with a feathered edge, 300 pixels square; null means onDraw
     * or getFinalResult must rebuild it before drawing.
     */
    private Bitmap hairCache;

    /**
     * Same as hairCache, for the eye swatch and eyePath.
     */
    private Bitmap eyeCache;

    /**
     * Outlines of the two regions in image coordinates, built once from the point arrays by
     * buildPaths.
     */
    private Path hairPath;
    private Path eyePath;

    public HairColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Set to paint hair and/or eye
     */
    public void setMode(int mode) {
        // Only takes effect on the next setColorSelection; 1 selects hair only, 2 eye only, and
        // any other value both.
        this.mode = mode;
    }

    /**
     * Updates the color swatches
     */
    public void setColorSelection(int colorSchemePosition, String hair, String eye, String folder) {
        // Only an exact MODE_HAIR or MODE_EYE picks one side; any other value, including the
        // default MODE_HAIR | MODE_EYE (3), updates both sides with the same position and folder.
        int m = mode;
        if (m == MODE_HAIR) {
            hairColorMode = colorSchemePosition;
            hairFolder = folder;
        } else if (m == MODE_EYE) {
            eyeColorMode = colorSchemePosition;
            eyeFolder = folder;
        } else {
            eyeColorMode = colorSchemePosition;
            hairColorMode = colorSchemePosition;
            eyeFolder = folder;
            hairFolder = folder;
        }
        loadLayers(m, hair, eye);
    }

    /**
     * Passes null for the side not selected, so renderLayers leaves that side's swatch and cache
     * untouched.
     */
    private void loadLayers(int m, String hair, String eye) {
        if (m == MODE_HAIR) {
            renderLayers(hair, null);
        } else if (m == MODE_EYE) {
            renderLayers(null, eye);
        } else {
            renderLayers(hair, eye);
        }
    }

    private void renderLayers(String hair, String eye) {
        Canvas canvas = new Canvas();
        if (hair != null) {
            int i;
            // Position 0 treats the name as an asset path under the folder, such as "eyes/" +
            // name; any other position parses it with Color.parseColor, which throws
            // IllegalArgumentException on a string it can't read.
            if (hairColorMode == 0) {
                hairSwatch = loadAsset(hairFolder + "/" + hair);
            } else {
                i = Color.parseColor(hair);
                // Builds a 300-pixel ring: a solid disc of radius 150 in the colour, then a disc
                // of radius 55 cleared with a 12-pixel blur so the centre hole has a soft edge.
                hairSwatch = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(hairSwatch);
                maskPaint.setColor(i);
                maskPaint.setXfermode(null);
                canvas.drawCircle(hairSwatch.getWidth() / 2f, hairSwatch.getHeight() / 2f, 150f, maskPaint);
                maskPaint.setMaskFilter(new BlurMaskFilter(12, BlurMaskFilter.Blur.NORMAL));
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawCircle(hairSwatch.getWidth() / 2f, hairSwatch.getHeight() / 2f, 55f, maskPaint);
                maskPaint.setMaskFilter(null);
            }
            // Dropping the cache makes the next draw re-cut the new swatch to the path.
            hairCache = null;
        }
        if (eye != null) {
            int i;
            if (eyeColorMode == 0) {
                eyeSwatch = loadAsset(eyeFolder + "/" + eye);
            } else {
                i = Color.parseColor(eye);
                eyeSwatch = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(eyeSwatch);
                maskPaint.setColor(i);
                maskPaint.setXfermode(null);
                canvas.drawCircle(eyeSwatch.getWidth() / 2f, eyeSwatch.getHeight() / 2f, 150f, maskPaint);
                maskPaint.setMaskFilter(new BlurMaskFilter(12, BlurMaskFilter.Blur.NORMAL));
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                canvas.drawCircle(eyeSwatch.getWidth() / 2f, eyeSwatch.getHeight() / 2f, 55f, maskPaint);
                maskPaint.setMaskFilter(null);
            }
            eyeCache = null;
        }

        // Fits the overlay to the box around the centre: with radius 20 and a 300-pixel swatch,
        // scale is 40 / 300 ≈ 0.133, and the translation moves its corner to (centre x − 20,
        // centre y − 20).
        if (hairSwatch != null) {
            scale = (hairPoints[2] * 2) / hairSwatch.getWidth();
            hairMatrix.reset();
            hairMatrix.postScale(scale, scale);
            hairMatrix.postTranslate(hairPoints[0] - hairPoints[2], hairPoints[1] - hairPoints[2]);
        }

        if (eyeSwatch != null) {
            scale = (eyePoints[2] * 2) / eyeSwatch.getWidth();
            eyeMatrix.reset();
            eyeMatrix.postScale(scale, scale);
            eyeMatrix.postTranslate(eyePoints[0] - eyePoints[2], eyePoints[1] - eyePoints[2]);
        }

        // Schedules onDraw, which rebuilds any cache set to null above.
        invalidate();
    }

    /**
     * Sets whether the image should be greyscaled
     */
    public void setGrayscale(boolean g) {
        // The flag is also read by getFinalResult and setEnableCompare, so it must stay in step
        // with the filter.
        grayscale = g;
        applyGrayscale(g);
    }

    private void applyGrayscale(boolean g) {
        // Saturation 0 turns each pixel into its grey value; the filter reaches only the base
        // image, while overlays drawn with overlayPaint keep their colour.
        if (g) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorFilter filter = new ColorMatrixColorFilter(matrix);
            this.setColorFilter(filter);
        } else {
            this.setColorFilter(null);
        }
    }


    /**
     * Load asset.
     */
    private Bitmap loadAsset(String assetName) {
        // Returns null if the asset can't be opened, and BitmapFactory also yields null for
        // undecodable data; a null swatch makes onDraw and getFinalResult skip that overlay.
        AssetManager assets = context.getAssets();
        try (InputStream istr = assets.open(assetName)) {
            return BitmapFactory.decodeStream(istr);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Renders the swatch masked by the given path within the given area
     */
    private Bitmap renderMaskedBitmap(Path p, Bitmap bmp, float[] area) {
        // Both working bitmaps are 300 pixels square, the size the layer matrices scale from; the
        // swatch is drawn at 0,0 unscaled, so it lines up with them only when it is 300 pixels
        // square.
        Bitmap mask = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Bitmap tmp = mask.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(mask);
        Path path = new Path(p);
        // Even-odd fill applies to the two implicitly closed subpaths that buildPaths produces.
        path.setFillType(Path.FillType.EVEN_ODD);
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);

        // Maps the region's box onto the 300 square and overwrites the scale field: with centre
        // (100, 80) and radius 20, points shift by (−80, −60) and scale by 300 / 40 = 7.5, so the
        // path start (80, 78) lands at (0, 135).
        scale = mask.getWidth() / (area[2] * 2);
        Matrix matrix = new Matrix();
        matrix.reset();
        matrix.postTranslate(-area[0] + area[2], -area[1] + area[2]);
        matrix.postScale(scale, scale);
        path.transform(matrix);
        path.computeBounds(bounds, true);

        // Step one fills the transformed outline into mask.
        mask.eraseColor(Color.TRANSPARENT);
        tmp.eraseColor(Color.TRANSPARENT);
        canvas.setBitmap(mask);
        maskPaint.setXfermode(null);
        canvas.drawPath(path, maskPaint);

        // Step two leaves tmp as the swatch cut to the outline, since DST_IN keeps tmp's pixels
        // only where the mask is opaque.
        canvas.setBitmap(tmp);
        canvas.drawBitmap(bmp, 0, 0, maskPaint);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, maskPaint);

        // Step three reuses mask for the full swatch, then applies the blurred cut-out with
        // DST_IN, so alpha fades over about ten pixels at the outline instead of ending sharply.
        maskPaint.setXfermode(null);
        mask.eraseColor(Color.TRANSPARENT);
        canvas.setBitmap(mask);
        canvas.drawBitmap(bmp, 0, 0, maskPaint);
        
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        tmp = StackBlur.blur(tmp, 10);
        if (tmp != null) {
            canvas.drawBitmap(tmp, 0, 0, maskPaint);
        }
        maskPaint.setXfermode(null);
        // The cache is an immutable copy of the result.
        return mask.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Creates the view with the given image, areas and initial scheme
     */
    public HairColorView(Context context, Bitmap b, float[] ha, float[] ea, String scheme) {
        this(context, null, b, ha, ea, scheme);
    }

    /**
     * Create the paint and area objects
     */
    public HairColorView(Context context, AttributeSet attrs, Bitmap b, float[] ha, float[] ea, String scheme) {
        // Order matters: the points must be stored before buildPaths reads them, and the paints
        // and matrices must exist before renderLayers uses them.
        this(context, attrs);
        setImageBitmap(b);
        hairPoints = ha;
        eyePoints = ea;

        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        // Overlays start at alpha 75 of 255, about 29 percent, until setOverlayAlpha changes it.
        overlayPaint.setAlpha(75);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(Color.RED);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setFilterBitmap(true);
        maskPaint.setAlpha(255);

        hairMatrix = new Matrix();
        eyeMatrix = new Matrix();

        // Both colour modes start at 0, so both sides load the same asset name from the default
        // folder.
        buildPaths();
        renderLayers(scheme, scheme);
    }

    /**
     * Set whether the hair/eye overlay should show for compare
     */
    public void setEnableCompare(boolean b) {
        // While grayscale is on, starting a comparison lifts the grey filter so the original
        // shows, and ending it puts the filter back; onDraw hides both overlays while comparing is
        // true.
        if (grayscale) {
            applyGrayscale(!b);
        }
        comparing = b;
        invalidate();
    }

    /**
     * Set the opacity of the overlay
     */
    public void setOverlayAlpha(int alpha) {
        // Takes the 0 to 255 range of Paint.setAlpha and affects both overlays on screen and in
        // the exported image.
        overlayPaint.setAlpha(alpha);
        invalidate();
    }

    public void exportResult(Context context, SaveFileCallback callback) {
        // The final bitmap is composed here on the calling thread before the task is handed to the
        // runner, whose result is cast to Void and passed to task.onFinished.
        SaveFileTask task = new SaveFileTask(context, getFinalResult(), callback);
        final BackgroundTaskRunner runner = new BackgroundTaskRunner();
        runner.execute(task, result -> task.onFinished((Void) result));
    }


    /**
     * Composes at the drawable's intrinsic size in image coordinates, with no view zoom. Grayscale
     * and overlays are always included, even while comparing. The drawable must be an
     * FastBitmapDrawable.
     */
    private Bitmap getFinalResult() {
        Bitmap b = Bitmap.createBitmap(getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setFilterBitmap(true);
        if (grayscale) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorFilter filter = new ColorMatrixColorFilter(matrix);
            paint.setColorFilter(filter);
        }
        canvas.drawBitmap(((FastBitmapDrawable) getDrawable()).getBitmap(), 0, 0, paint);

        // Caches built here are kept, so onDraw reuses them afterwards; no view matrix is applied
        // because this canvas is already in image coordinates.
        if (hairSwatch != null) {
            if (hairCache != null) {
                canvas.drawBitmap(hairCache, hairMatrix, overlayPaint);
            } else {
                hairCache = renderMaskedBitmap(hairPath, hairSwatch, hairPoints);
                canvas.drawBitmap(hairCache, hairMatrix, overlayPaint);
            }
        }
        if (eyeSwatch != null) {
            if (eyeCache != null) {
                canvas.drawBitmap(eyeCache, eyeMatrix, overlayPaint);
            } else {
                eyeCache = renderMaskedBitmap(eyePath, eyeSwatch, eyePoints);
                canvas.drawBitmap(eyeCache, eyeMatrix, overlayPaint);
            }
        }
        return b;
    }

    /**
     * Each outline has two subpaths: the upper curve from (x−r, [3]) to (x+r, [4]), whose control
     * point sits r/2 above the higher corner, and a second that runs down the left edge to [5],
     * along the lower curve with its control point r/2 below the lower corner, and back up the
     * right edge to [4]. With x 100, r 20, [3] 78 and [4] 82, the upper curve runs from (80, 78)
     * to (120, 82) through (100, 68).
     */
    private void buildPaths() {
        hairPath = new Path();
        hairPath.reset();
        hairPath.moveTo(hairPoints[0] - hairPoints[2], hairPoints[3]);
        hairPath.cubicTo(hairPoints[0] - hairPoints[2], hairPoints[3], hairPoints[0], (hairPoints[3] < hairPoints[4] ? hairPoints[3] - (hairPoints[2] / 2) : hairPoints[4] - (hairPoints[2] / 2)), hairPoints[0] + hairPoints[2], hairPoints[4]);

        hairPath.moveTo(hairPoints[0] - hairPoints[2], hairPoints[3]);
        hairPath.lineTo(hairPoints[0] - hairPoints[2], hairPoints[5]);
        hairPath.cubicTo(hairPoints[0] - hairPoints[2], hairPoints[5], hairPoints[0], hairPoints[5] > hairPoints[6] ? hairPoints[5] + (hairPoints[2] / 2) : hairPoints[6] + (hairPoints[2] / 2), hairPoints[0] + hairPoints[2], hairPoints[6]);
        hairPath.lineTo(hairPoints[0] + hairPoints[2], hairPoints[4]);

        eyePath = new Path();
        eyePath.reset();
        eyePath.moveTo(eyePoints[0] - eyePoints[2], eyePoints[3]);
        eyePath.cubicTo(eyePoints[0] - eyePoints[2], eyePoints[3], eyePoints[0], (eyePoints[3] < eyePoints[4] ? eyePoints[3] - (eyePoints[2] / 2) : eyePoints[4] - (eyePoints[2] / 2)), eyePoints[0] + eyePoints[2], eyePoints[4]);

        eyePath.moveTo(eyePoints[0] - eyePoints[2], eyePoints[3]);
        eyePath.lineTo(eyePoints[0] - eyePoints[2], eyePoints[5]);
        eyePath.cubicTo(eyePoints[0] - eyePoints[2], eyePoints[5], eyePoints[0], eyePoints[5] > eyePoints[6] ? eyePoints[5] + (eyePoints[2] / 2) : eyePoints[6] + (eyePoints[2] / 2), eyePoints[0] + eyePoints[2], eyePoints[6]);
        eyePath.lineTo(eyePoints[0] + eyePoints[2], eyePoints[4]);

    }

    /**
     * Draws the hair and eye overlays over the image
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Overlays are skipped while comparing, and also when no swatch or path exists yet.
        if (hairSwatch != null && !comparing && hairPath != null) {
            canvas.save();
            // Concatenating the image matrix makes overlays placed in image coordinates follow pan
            // and zoom; save and restore keep that matrix from carrying over to the next overlay.
            canvas.concat(getImageViewMatrix());
            if (hairCache == null) {
                // Rebuilt lazily on the first draw after renderLayers cleared the cache.
                hairCache = renderMaskedBitmap(hairPath, hairSwatch, hairPoints);
            }
            canvas.drawBitmap(hairCache, hairMatrix, overlayPaint);
            canvas.restore();
        }
        if (eyeSwatch != null && !comparing && eyePath != null) {
            canvas.save();
            canvas.concat(getImageViewMatrix());
            if (eyeCache == null) {
                eyeCache = renderMaskedBitmap(eyePath, eyeSwatch, eyePoints);
            }
            canvas.drawBitmap(eyeCache, eyeMatrix, overlayPaint);
            canvas.restore();
        }
    }


}
