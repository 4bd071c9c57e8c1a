/*
 * Shows a bitmap fitted into the view and lets the user place two square eye markers over it,
 * either by tapping a detected face or by dragging the markers by hand. While faces is set the
 * view is in face-picking mode: onDraw outlines each face and a touch picks one. On release,
 * pickEyePoints turns that face's first two landmarks into the markers and clears faces. Otherwise
 * a touch drags the marker it lands on, and a 3x magnifier follows it. Drawing, touches and
 * showOutlineEditor all rely on onSizeChanged having set imageBounds and the scales that convert
 * between bitmap and view pixels.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;


import app.media.BitmapUtils;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

/**
 * Custom ImageView that displays two draggable rectangles representing selected eyes.
 */
public class EyeSelectView extends AppCompatImageView {

    /**
     * Half the side of each eye marker square in pixels; markers are 2 * handleRadius wide, and
     * the crosshair arms and drag clamps are measured from it.
     */
    private final float handleRadius =
            getResources().getDimension(DimenIds.eyeHandleRadius);

    /**
     * Half the side of the magnifier square, so the magnifier is 6 * handleRadius across; for
     * example, a radius of 10px gives a 60px square shifted 60px away from the touch point.
     */
    private final float markerSize = 3 * handleRadius;

    /**
     * Detected faces; non-null means face-picking mode. It is set by setEyeFaces and cleared by
     * pickEyePoints.
     */
    private SparseArray faces;

    /**
     * Region treated as the bitmap's area in view coordinates, set in onSizeChanged; every
     * bitmap/view conversion adds or subtracts its left and top.
     */
    RectF imageBounds;
    /**
     * View pixels per bitmap pixel: bitmap x maps to x * scaleX + imageBounds.left. For example, a
     * 1000px-wide bitmap in 800px-wide bounds gives 0.8, so bitmap x 250 lands at left + 200.
     */
    float scaleX;
    float scaleY;

    /**
     * Eye markers in view coordinates, each a square of side 2 * handleRadius whose center is the
     * eye position.
     */
    private RectF leftEyeRect;
    private RectF rightEyeRect;

    /**
     * Set on ACTION_DOWN inside a marker and cleared on up or cancel; the down branches are an
     * else-if chain, so one down flags at most one marker, and either flag turns on the magnifier.
     */
    private boolean leftDragging = false;
    private boolean rightDragging = false;

    private Paint strokePaint;
    private Paint crossPaint;
    private Paint faceBoxPaint;

    private Matrix magnifierMatrix;
    /**
     * Eye positions to place the markers from; they arrive in bitmap pixels and are rewritten in
     * place to view pixels by onSizeChanged or pickEyePoints.
     */
    private PointF leftEyePoint;
    private PointF rightEyePoint;
    /**
     * Reused on each draw to hold the center of the marker being dragged.
     */
    PointF magnifierCenter = new PointF();
    Paint magnifierPaint;

    /**
     * Index into faces.valueAt of the tapped face, or -1 until one is hit; ACTION_UP picks eye
     * points only once it is set.
     */
    private int activeFaceIndex = -1;

    /**
     * Kept for its width and height, which onSizeChanged needs to compute imageBounds and the
     * scales.
     */
    Bitmap sourceBitmap;

    public EyeSelectView(Context context, Bitmap sourceBitmap) {
        this(context, null, sourceBitmap);
    }

    /**
     * The bitmap is used right here both as the displayed image and as the magnifier's shader
     * source.
     */
    public EyeSelectView(Context context, AttributeSet attrs, Bitmap sourceBitmap) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.FIT_CENTER);
        setImageBitmap(sourceBitmap);

        // 20dp in pixels; stroke widths are a quarter of it and the shadow radius an eighth.
        float textHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getResources().getDisplayMetrics());

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(textHeight / 4);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setTextSize(textHeight);

        crossPaint = new Paint();
        crossPaint.setAntiAlias(true);
        crossPaint.setStyle(Paint.Style.FILL);
        crossPaint.setStrokeWidth(getResources().getDimension(DimenIds.crossStrokeWidth));
        crossPaint.setColor(Color.WHITE);
        // The black shadow outlines the white crosshair so it stays visible over light parts of
        // the image.
        crossPaint.setShadowLayer(crossPaint.getStrokeWidth() / 2, 0, 0,
                Color.BLACK);

        faceBoxPaint = new Paint();
        faceBoxPaint.setAntiAlias(true);
        faceBoxPaint.setStyle(Paint.Style.STROKE);
        faceBoxPaint.setStrokeWidth(textHeight / 4);
        // Face boxes start green; once a face is hit, ACTION_DOWN turns this single shared paint
        // red, so every box is then drawn red.
        faceBoxPaint.setColor(Color.GREEN);

        strokePaint.setShadowLayer(textHeight / 8, 0, 0, Color.BLACK);
        magnifierMatrix = new Matrix();
        magnifierPaint = new Paint();
        magnifierPaint.setAntiAlias(true);
        magnifierPaint.setFilterBitmap(true);
        // The magnifier fills its square with the bitmap itself through this shader; CLAMP repeats
        // the edge pixels when the zoomed area reaches past the bitmap.
        magnifierPaint.setShader(new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP));
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * Draws the magnifier.
     */
    private void drawMagnifier(Canvas canvas) {
        // Centers on the marker being dragged; the (0,0) fallback is never drawn because the block
        // below requires a drag flag.
        magnifierCenter.set(leftDragging ? leftEyeRect.centerX() : rightDragging ?
                rightEyeRect.centerX() : 0,
                leftDragging ? leftEyeRect.centerY() : rightDragging ? rightEyeRect.centerY() : 0);
        if (leftDragging || rightDragging) {
            magnifierMatrix.reset();
            // Starts from the matrix that places the bitmap in the view, then zooms 3x about the
            // marker center. The shader therefore shows the area around the marker at three times
            // its on-screen size, with that center held fixed.
            magnifierMatrix.set(getImageMatrix());
            magnifierMatrix.postScale(3f, 3f, magnifierCenter.x, magnifierCenter.y);
            magnifierPaint.getShader().setLocalMatrix(magnifierMatrix);

            // Translating the canvas moves the shader along with the square, so the offset
            // magnifier still shows the area under the finger.
            canvas.save();
            // Near the top edge the magnifier is shown below the touch point, otherwise above it
            canvas.translate(0,
                    (magnifierCenter.y - handleRadius) <= (markerSize * 2) ?
                            (markerSize * 2) : -(markerSize * 2));
            canvas.drawRect(magnifierCenter.x - markerSize, magnifierCenter.y -
                    markerSize, magnifierCenter.x + markerSize,
                    magnifierCenter.y + markerSize, magnifierPaint);
            // Outlines the magnified square, then adds a crosshair with arms of markerSize/2 each
            // way and a dot, sized by the cross stroke width, at the exact center.
            canvas.drawRect(magnifierCenter.x - markerSize, magnifierCenter.y - markerSize,
                    magnifierCenter.x + markerSize, magnifierCenter.y + markerSize, strokePaint);
            canvas.drawLine(magnifierCenter.x, magnifierCenter.y - markerSize / 2,
                    magnifierCenter.x, magnifierCenter.y + markerSize / 2, crossPaint);
            canvas.drawLine(magnifierCenter.x - markerSize / 2, magnifierCenter.y,
                    magnifierCenter.x + markerSize / 2, magnifierCenter.y, crossPaint);
            canvas.drawCircle(magnifierCenter.x, magnifierCenter.y, crossPaint.getStrokeWidth(),
                    crossPaint);
            canvas.restore();
        }
    }

    /**
     * Picks the selected eye points.
     */
    private void pickEyePoints() {
        // Walks the landmarks so the first becomes leftEyePoint and the second rightEyePoint: at
        // i=0 both take landmark 0; at i=1 right takes landmark 1 and the loop stops. With one
        // landmark both points are that landmark; with none they keep their earlier values.
        int i = 0;
        for (Landmark landmark : ((Face)
                faces.valueAt(activeFaceIndex)).getLandmarks()) {
            rightEyePoint = landmark.getPosition();
            if (i++ == 1) {
                break;
            }
            leftEyePoint = landmark.getPosition();
        }
        // Rewrites the positions from bitmap to view pixels and centers a 2 * handleRadius square
        // on each; if either point is still null, the markers placed by onSizeChanged stay.
        if (leftEyePoint != null && rightEyePoint != null) {
            leftEyePoint.x = leftEyePoint.x * scaleX + imageBounds.left;
            leftEyePoint.y = leftEyePoint.y * scaleY + imageBounds.top;
            rightEyePoint.x = rightEyePoint.x * scaleX + imageBounds.left;
            rightEyePoint.y = rightEyePoint.y * scaleY + imageBounds.top;

            leftEyeRect = new RectF(
                    leftEyePoint.x - handleRadius, leftEyePoint.y - handleRadius,
                    leftEyePoint.x + handleRadius, leftEyePoint.y + handleRadius);
            rightEyeRect = new RectF(
                    rightEyePoint.x - handleRadius, rightEyePoint.y - handleRadius,
                    rightEyePoint.x + handleRadius, rightEyePoint.y + handleRadius);
        }

        // Leaves face-picking mode, so onDraw and onTouchEvent now handle the eye markers.
        faces = null;
    }

    /**
     * Converts each marker center back to bitmap pixels with (view - bounds origin) / scale, the
     * inverse of the mapping used elsewhere; for example, center x 300 with left 100 and scaleX
     * 0.8 gives 250. The arrays go into the fragment's arguments under leftEye and rightEye.
     */
    public void showOutlineEditor(FragmentManager fm) {
        Intent intent = new Intent();

        intent.putExtra("leftEye", new float[] {(leftEyeRect.centerX() - imageBounds.left) / scaleX,
                (leftEyeRect.centerY() - imageBounds.top) / scaleY});
        intent.putExtra("rightEye", new float[] {(rightEyeRect.centerX() - imageBounds.left) /
                scaleX, (rightEyeRect.centerY() - imageBounds.top) / scaleY});

        // Added on top of the container rather than replacing its contents, tagged selectEye, and
        // put on the back stack so Back removes it.
        FragmentTransaction ft = fm.beginTransaction();
        Fragment outlineEditor = new EyeOutlineFragment();
        outlineEditor.setArguments(intent.getExtras());
        ft.add(ViewIds.fragmentContainer, outlineEditor,
               "selectEye");
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Set the two eye points.
     */
    public void setEyePoints(PointF leftEye, PointF rightEye) {
        this.leftEyePoint = leftEye;
        this.rightEyePoint = rightEye;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Face-picking mode draws one box per face and returns before the eye handles. The right
        // edge is getPosition().x + getWidth() and the bottom is getPosition().y + getHeight(),
        // all scaled into view pixels.
        if (faces != null) {
            for (int i = 0; i < faces.size(); i++) {
                canvas.drawRect(((Face)
                                faces.valueAt(i)).getPosition().x * scaleX + imageBounds.left,
                        ((Face)
                                faces.valueAt(i)).getPosition().y * scaleY + imageBounds.top,
                        (((Face)
                                faces.valueAt(i)).getPosition().x + ((Face)
                                faces.valueAt(i)).getWidth()) * scaleX + imageBounds.left,
                        (((Face)
                                faces.valueAt(i)).getPosition().y + ((Face) faces.valueAt(i)).getHeight()) * scaleY + imageBounds.top,
                        faceBoxPaint);
            }
            return;
        }
        // Fallback when no marker exists yet, based on the whole view rather than imageBounds.
        // Centers sit at width/2 ∓ width/8 with tops at height/4; for example, an 800x1200 view
        // puts the centers at x 300 and 500 with tops at y 300.
        if (leftEyeRect == null) {
            leftEyeRect = new RectF(
                    getWidth() / 2f - getWidth() / 8f - handleRadius, getHeight() / 2f / 2f,
                    getWidth() / 2f - getWidth() / 8f + handleRadius,
                    getHeight() / 2f / 2f + handleRadius * 2);
            rightEyeRect = new RectF(getWidth() / 2f + getWidth() / 8f - handleRadius,
                    getHeight() / 2f / 2f,
                    getWidth() / 2f + getWidth() / 8f + handleRadius,
                    getHeight() / 2f / 2f + handleRadius * 2);
        }
        canvas.drawRect(leftEyeRect, strokePaint);
        canvas.drawRect(rightEyeRect, strokePaint);
        // Crosshair in each marker: the vertical arm at left + handleRadius and the horizontal arm
        // at top + handleRadius cross at the center of the 2r square, each trimmed by r/2 at both
        // ends.
        canvas.drawLine(leftEyeRect.left + handleRadius, leftEyeRect.top + handleRadius / 2,
                leftEyeRect.left + handleRadius, leftEyeRect.bottom - handleRadius / 2, crossPaint);
        canvas.drawLine(rightEyeRect.left + handleRadius, rightEyeRect.top + handleRadius / 2,
                rightEyeRect.left + handleRadius, rightEyeRect.bottom - handleRadius / 2, crossPaint);
        canvas.drawLine(leftEyeRect.left + handleRadius / 2, leftEyeRect.top + handleRadius,
                leftEyeRect.right - handleRadius / 2, leftEyeRect.top + handleRadius, crossPaint);
        canvas.drawLine(rightEyeRect.left + handleRadius / 2, rightEyeRect.top + handleRadius,
                rightEyeRect.right - handleRadius / 2, rightEyeRect.top + handleRadius, crossPaint);
        canvas.drawCircle(leftEyeRect.centerX(), leftEyeRect.centerY(), crossPaint.getStrokeWidth(),
                crossPaint);
        canvas.drawCircle(rightEyeRect.centerX(), rightEyeRect.centerY(), crossPaint.getStrokeWidth(),
                crossPaint);
        // Drawn last so it sits above both markers; it draws nothing unless a marker is being
        // dragged.
        drawMagnifier(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Recomputed on every size change so marker placement and the touch clamps follow the
        // current layout.
        imageBounds = BitmapUtils.fitCenterRect(sourceBitmap.getWidth(),
                sourceBitmap.getHeight(), w, h);

        scaleX = imageBounds.width() / sourceBitmap.getWidth();
        scaleY = imageBounds.height() / sourceBitmap.getHeight();

        // Points given through setEyePoints take precedence: they are mapped from bitmap to view
        // pixels, the markers are centered on them, and the default placement is skipped.
        if (leftEyePoint != null && rightEyePoint != null) {

            leftEyePoint.x = leftEyePoint.x * scaleX + imageBounds.left;
            leftEyePoint.y = leftEyePoint.y * scaleY + imageBounds.top;
            rightEyePoint.x = rightEyePoint.x * scaleX + imageBounds.left;
            rightEyePoint.y = rightEyePoint.y * scaleY + imageBounds.top;

            leftEyeRect = new RectF(
                    leftEyePoint.x - handleRadius, leftEyePoint.y - handleRadius,
                    leftEyePoint.x + handleRadius, leftEyePoint.y + handleRadius);
            rightEyeRect = new RectF(
                    rightEyePoint.x - handleRadius, rightEyePoint.y - handleRadius,
                    rightEyePoint.x + handleRadius, rightEyePoint.y + handleRadius);
            return;
        }

        // Default placement inside the image: centers at width/2 ∓ width/8 of imageBounds with top
        // edges a quarter of the way down. For example, bounds 0 to 800 wide put the centers at x
        // 300 and 500.
        leftEyeRect = new RectF(
                imageBounds.left + imageBounds.width() / 2f -
                        imageBounds.width() / 8f - handleRadius,
                imageBounds.top + imageBounds.height() / 2f / 2f,
                imageBounds.left + imageBounds.width() / 2f -
                        imageBounds.width() / 8f + handleRadius,
                imageBounds.top + imageBounds.height() / 2f / 2f +
                        handleRadius * 2);
        rightEyeRect = new RectF(
                imageBounds.left + imageBounds.width() / 2f +
                        imageBounds.width() / 8f - handleRadius,
                imageBounds.top + imageBounds.height() / 2f / 2f,
                imageBounds.left + imageBounds.width() / 2f +
                        imageBounds.width() / 8f + handleRadius,
                imageBounds.top + imageBounds.height() / 2f / 2f +
                        handleRadius * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // In face-picking mode a touch only selects a face; the markers ignore it.
                if (faces != null) {
                    for (int i = 0; i < faces.size(); i++) {
                        // The same bitmap-to-view box that onDraw outlines, so a hit matches what
                        // the user sees.
                        RectF face = new RectF(
                                ((Face)
                                        faces.valueAt(i)).getPosition().x * scaleX + imageBounds.left,
                                ((Face)
                                        faces.valueAt(i)).getPosition().y * scaleY + imageBounds.top,
                                (((Face)
                                        faces.valueAt(i)).getPosition().x + ((Face)
                                        faces.valueAt(i)).getWidth()) * scaleX + imageBounds.left,
                                (((Face)
                                        faces.valueAt(i)).getPosition().y + ((Face) faces.valueAt(i)).getHeight()) * scaleY + imageBounds.top
                        );
                        // Every face is tested in order, so with overlapping boxes the last one
                        // containing the touch becomes active.
                        if (face.contains(event.getX(), event.getY())) {
                            faceBoxPaint.setColor(Color.RED);
                            activeFaceIndex = i;
                            Rect faceRect = new Rect();
                            new RectF(
                                    ((Face)
                                            faces.valueAt(i)).getPosition().x * scaleX + imageBounds.left,
                                    ((Face)
                                            faces.valueAt(i)).getPosition().y * scaleY + imageBounds.top,
                                    (((Face)
                                            faces.valueAt(i)).getPosition().x + ((Face)
                                            faces.valueAt(i)).getWidth()) * scaleX + imageBounds.left,
                                    (((Face)
                                            faces.valueAt(i)).getPosition().y + ((Face) faces.valueAt(i)).getHeight())
                                            * scaleY + imageBounds.top).round(faceRect);
                            invalidate();
                        }
                    }
                }
                else if (leftEyeRect.contains(event.getX(), event.getY())) {
                    leftDragging = true;
                }
                else if (rightEyeRect.contains(event.getX(), event.getY())) {
                    rightDragging = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (leftDragging) {
                    // Keeps the marker centered under the finger by putting its top-left
                    // handleRadius up and left of the touch. It then clamps x between
                    // imageBounds.left and rightEyeRect.left - handleRadius, and y inside
                    // imageBounds. For example, radius 10, touch x 100 and a right marker at left
                    // 95 give min(85, 90) = 85.
                    leftEyeRect.offsetTo(
                            Math.max(imageBounds.left, Math.min(rightEyeRect.left
                                    - handleRadius, event.getX() - handleRadius)),
                            Math.max(imageBounds.top, Math.min(imageBounds.bottom
                                    - (handleRadius * 2f), event.getY() - handleRadius)));
                    invalidate();
                }
                else if (rightDragging) {
                    // The right marker's left edge may go neither left of the left marker's center
                    // nor past imageBounds.right less the marker width.
                    rightEyeRect.offsetTo(
                            Math.max(leftEyeRect.centerX(), Math.min(imageBounds.right
                                    - (handleRadius * 2f), event.getX() - handleRadius)),
                            Math.max(imageBounds.top, Math.min(imageBounds.bottom
                                    - (handleRadius * 2f), event.getY() - handleRadius)));
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The chosen face becomes markers only on release; until then the boxes stay on
                // screen.
                if (faces != null && activeFaceIndex != -1) {
                    pickEyePoints();
                }

                // Clearing both flags hides the magnifier on the redraw that follows.
                leftDragging = rightDragging = false;
                invalidate();
        }
        // Consumes every event so that ACTION_MOVE and ACTION_UP keep arriving, even after a down
        // that hit nothing.
        return true;
    }

    /**
     * Switches the view into face-picking mode; nothing invalidates here, so it shows at the next
     * draw or touch.
     */
    public void setEyeFaces(SparseArray<Face> faces) {
        this.faces = faces;
    }
}
