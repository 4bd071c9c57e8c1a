/*
 * Lets the user fit a circle and two eyelid curves over one eye at a time on a zoomed photo, with
 * a live lens preview clipped to that eye shape in the top-left corner. Touches either pinch-zoom
 * the image matrix or, through hitTest, drag the radius handle, a lid handle or the whole circle,
 * and each edit rebuilds the curves via updatePaths. onDraw rebuilds the preview only while
 * needsRedraw is set, which finger lifts and eye switches do. setEyePoints must run before
 * onSizeChanged, which zooms onto the current eye. switchEye stores the left eye, moves to the
 * right, then hands both eyes to a fragment.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.IOException;
import java.io.InputStream;

public class EyeEditorView extends AppCompatImageView {

	private Paint greenFillPaint;
	private Paint bitmapPaint;
	private Paint pupilPaint;
	private Bitmap resultBitmap;
	private Paint greenStrokePaint;
	private Paint textPaint;
	private Bitmap eyeBitmap;
	private PointF leftEyePoint;
	private Paint redStrokePaint;
	private Canvas maskCanvas;
	private Bitmap maskBitmap;
	private PointF rightEyePoint;
	private Paint maskPaint;
	private Bitmap sourceBitmap;
	private Paint xferPaint;
	private Canvas resultCanvas;
	/**
	 * Set on each ACTION_DOWN and cleared when a drag overshoots its handle's allowed range; while
	 * cleared, a move edits again only once isNearHandle finds the finger back over that handle.
	 */
	boolean dragActive = true;
	float radius = 0;
	PointF center = null;
	Path topLashPath = null;
	/**
	 * Absolute Y positions of the six lid handles; the left and right ones sit at center.x minus
	 * and plus radius, and the two center ones are stored and restored but not drawn.
	 */
	float eyelashTopLeftY = 0.0f;

	/**
	 * Side in pixels of the square preview bitmaps, read from the preview dimension in the
	 * constructor.
	 */
	float eyeSize;

	float eyelashTopCenterY = 0.0f;
	float eyelashTopRightY = 0.0f;
	float eyelashBottomLeftY = 0.0f;
	float eyelashBottomCenterY = 0.0f;
	float eyelashBottomRightY = 0.0f;
	Path bottomLashPath = null;
	/**
	 * Base unit for overlay sizes: handle dots are two or three times it and the label sits four
	 * times it below the center.
	 */
	private float strokeWidth = this.getResources().getDimension
	(DimenIds.handleStrokeWidth);

	/**
	 * Set once initialScale has been taken from the image matrix, in onSizeChanged or on the first
	 * touch, whichever comes first.
	 */
	private boolean scaleInitialized = false;

	/**
	 * When true, the next onDraw rebuilds the lens preview; it is cleared right after the rebuild.
	 */
	private boolean needsRedraw = true;
	/**
	 * Set by restoreState when a saved bottom-left handle is non-zero, so onSizeChanged keeps the
	 * restored circle instead of laying out a default one.
	 */
	private boolean radiusSet = false;
	/**
	 * Uniform zoom used when rebuilding the matrix for an eye; also kept at index 9 of the per-eye
	 * location arrays.
	 */
	private float scale;

	private float maxScale = 1.0f;
	private float initialScale;
	private float transX;
	private float transY;

	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();

	/**
	 * Pinch handling runs in ZOOM; FINISHED, set when one finger of a pinch lifts, blocks handle
	 * edits until ACTION_UP resets NONE.
	 */
	private final static int NONE = 0;

	private final static int DRAG = 1;

	private final static int ZOOM = 2;

	private final static int FINISHED = 3;

	int touchMode = NONE;
	PointF midPoint = new PointF();
	float startSpacing = 1f;
	/**
	 * Fourteen-float snapshots per eye: bottom left, center and right Y, top left, center and
	 * right Y, center x and y, radius, scale, transX, transY, and the point that was at the view
	 * center in the unzoomed frame.
	 */
	private float[] leftEyeLocation;
	private float[] rightEyeLocation;
	private float[] matrixValues = new float[9];
	/**
	 * Hit and re-engage tolerance, 20 dp converted to pixels in the constructor.
	 */
	private final float touchSlop;
	/**
	 * Last processed touch and circle center Y; a move shifts the lid handles by how far the
	 * center moved since lastCenterY.
	 */
	private float lastTouchX, lastTouchY, lastCenterY;
	/**
	 * Bit mask from hitTest for the current gesture; DRAG equals bit 0 alone, which matches no
	 * handle branch in onTouchEvent.
	 */
	private int dragMode = DRAG;
	private final Context context;

	public EyeEditorView(Context context) {
		this(context, null);

	}

	/**
	 * Throws if count points of two floats each would not fit in either array from its offset.
	 * OR-ing the values is negative when any one is negative, which also catches an offset plus
	 * twice the count that overflowed int. Example: 3 points from offset 2 need indices up to 7,
	 * so an array of length 7 throws.
	 */
	private static void checkRange(float[] array, int offset, float[] mapped, int mappedOffset, int count) {
		if ((count | offset | mappedOffset | (offset + (count << 1)) | (mappedOffset + (count << 1))) < 0 ||
				offset + (count << 1) > array.length || mappedOffset + (count << 1) > mapped.length) {
			throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * Draws the editing overlay: red circle outline, a red dot on its right edge marking the
	 * radius handle, a green center dot, both lid curves and a green dot at each of the four
	 * corner lid handles. Paints are created here on first use.
	 */
	private void drawEyes(Canvas canvas) {
		if (greenStrokePaint == null) {
			initPaints();
		}

		canvas.drawCircle(center.x, center.y,
				radius, redStrokePaint);

		canvas.drawCircle(center.x + radius, center.y, strokeWidth * 2,
				pupilPaint);
		canvas.drawCircle(center.x, center.y,
				strokeWidth * 3, greenFillPaint);

		canvas.drawPath(topLashPath, greenStrokePaint);
		canvas.drawPath(bottomLashPath, greenStrokePaint);
		canvas.drawCircle(center.x - radius, eyelashTopLeftY, strokeWidth * 2,
				greenFillPaint);
		canvas.drawCircle(center.x + radius, eyelashTopRightY, strokeWidth * 2,
				greenFillPaint);
		canvas.drawCircle(center.x - radius, eyelashBottomLeftY,
				strokeWidth * 2, greenFillPaint);

		canvas.drawCircle(center.x + radius, eyelashBottomRightY, strokeWidth * 2, greenFillPaint);

	}

	/**
	 * Places the lid handles at default heights inside the circle: corners a sixth of the radius
	 * in from top and bottom, centers an eighteenth. Example: center.y 500 and radius 120 give top
	 * corners 400, top center about 386.7, bottom corners 600 and bottom center about 613.3.
	 */
	private void updateHandles() {
		eyelashTopLeftY = center.y - radius + (radius / 6);
		eyelashTopCenterY = center.y - radius + (radius / 18);
		eyelashTopRightY = center.y - radius + (radius / 6);
		eyelashBottomLeftY = center.y + radius - (radius / 6);
		eyelashBottomCenterY = center.y + radius - (radius / 18);
		eyelashBottomRightY = center.y + radius - (radius / 6);
	}

	/**
	 * Builds the overlay paints; both stroke paints round their path corners with a 10 px
	 * CornerPathEffect, and the label paint draws centered text at the label text size.
	 */
	private void initPaints() {

		greenStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		greenStrokePaint.setStyle(Paint.Style.STROKE);
		greenStrokePaint.setStrokeWidth(strokeWidth);
		greenStrokePaint.setDither(true);
		greenStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		greenStrokePaint
				.setColor(Color.parseColor("#12f507"));
		greenStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		greenStrokePaint.setPathEffect(new CornerPathEffect(10));

		redStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		redStrokePaint.setStyle(Paint.Style.STROKE);
		redStrokePaint.setStrokeWidth(strokeWidth);
		redStrokePaint.setDither(true);
		redStrokePaint.setStrokeJoin(Paint.Join.ROUND);
		redStrokePaint.setColor(Color.RED);
		redStrokePaint.setStrokeCap(Paint.Cap.ROUND);
		redStrokePaint.setPathEffect(new CornerPathEffect(10));

		greenFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		greenFillPaint.setStyle(Paint.Style.FILL);
		greenFillPaint.setDither(true);
		greenFillPaint.setColor(Color.parseColor("#12f507"));

		pupilPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pupilPaint.setStyle(Paint.Style.FILL);
		pupilPaint.setDither(true);
		pupilPaint.setColor(Color.RED);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(getResources().getDimension(DimenIds.labelTextSize));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setDither(true);
		textPaint.setAlpha(100);
		textPaint.setColor(Color.RED);

	}

	/**
	 * Checks one axis only: mode 1 compares x with the radius handle, modes 2 to 5 compare y with
	 * top left, top right, bottom left and bottom right, mode 6 compares y with the center. Any
	 * other mode returns false.
	 */
	private boolean isNearHandle(int mode, MotionEvent event) {
		boolean returnValue = false;
		if (mode == 1) {
			if (Math.abs(center.x + radius - event.getX()) < touchSlop) {
				returnValue = true;
			}
		} else if (mode == 2) {
			if (Math.abs(eyelashTopLeftY - event.getY()) < touchSlop) {
				returnValue = true;
			}
		} else if (mode == 3) {
			if (Math.abs(eyelashTopRightY - event.getY()) < touchSlop) {
				returnValue = true;
			}
		} else if (mode == 4) {
			if (Math.abs(eyelashBottomLeftY - event.getY()) < touchSlop) {
				returnValue = true;
			}
		} else if (mode == 5) {
			if (Math.abs(eyelashBottomRightY - event.getY()) < touchSlop) {
				returnValue = true;
			}
		} else if (mode == 6) {
			if (Math.abs(center.y - event.getY()) < touchSlop) {
				returnValue = true;
			}
		}
		return returnValue;
	}

	/**
	 * Averages the first two pointers into point; with fewer than two pointers point is left
	 * unchanged.
	 */
	private void computeMidPoint(PointF point, MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return;
		}
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Saves seven floats for the current eye: center x, center y, radius, then top left, top
	 * right, bottom left and bottom right Y. Any indication other than "L" is stored as the right
	 * eye.
	 */
	private void storeEyeCoords(float circleCenterX, float circleCenterY,
			float topLeftY,
			float topRightY, float bottomLeftY, float bottomRightY,
			float radious) {

		if (eyeIndication.equals("L")) {
			leftEyeData = new float[]{circleCenterX, circleCenterY,
					radious, topLeftY, topRightY, bottomLeftY, bottomRightY};
		} else {
			rightEyeData = new float[]{circleCenterX, circleCenterY,
					radious, topLeftY, topRightY, bottomLeftY, bottomRightY};
		}
	}

	/**
	 * Per-eye results in the unzoomed frame, passed to the lens fragment under the keys leftEye
	 * and rightEye.
	 */
	float[] leftEyeData;
	float[] rightEyeData;

	/**
	 * Returns 1 with fewer than two pointers, so a zoom ratio built from it stays finite.
	 */
	private float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 1f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Moves the circle center to the middle of the view while keeping each lid handle's vertical
	 * offset from the center, since the handles are stored as absolute Y values.
	 */
	private void centerCircle() {
		float topLeftYDelta = center.y - eyelashTopLeftY;
		float topCenterYDelta = center.y - eyelashTopCenterY;
		float topRightYDelta = center.y - eyelashTopRightY;

		float bottomLeftYDelta = eyelashBottomLeftY - center.y;
		float bottomCenterYDelta = eyelashBottomCenterY - center.y;
		float bottomRightYDelta = eyelashBottomRightY - center.y;

		center.x = getWidth() / 2.0f;
		center.y = getHeight() / 2.0f;
		eyelashTopLeftY = center.y - topLeftYDelta;
		eyelashTopCenterY = center.y - topCenterYDelta;
		eyelashTopRightY = center.y - topRightYDelta;

		eyelashBottomLeftY = center.y + bottomLeftYDelta;
		eyelashBottomCenterY = center.y + bottomCenterYDelta;
		eyelashBottomRightY = center.y + bottomRightYDelta;
	}

	/**
	 * Rebuilds both lid curves as cubics from the left to the right handle; the first control
	 * point equals the start and the second sits above center.x, half a radius beyond the more
	 * extreme handle. Example: top handles at 400 and 410 with radius 120 put that control at Y
	 * 340; bottom handles at 600 and 590 put it at 660. Must run after any change to center,
	 * radius or handle Y, because drawEyes only draws these paths.
	 */
	private void updatePaths() {
		topLashPath.reset();
		topLashPath.moveTo(center.x - radius, eyelashTopLeftY);
		topLashPath.cubicTo(center.x - radius, eyelashTopLeftY,
				center.x, eyelashTopLeftY < eyelashTopRightY ? eyelashTopLeftY - radius / 2 : eyelashTopRightY - radius / 2,
				center.x + radius, eyelashTopRightY);
		bottomLashPath.reset();
		bottomLashPath.moveTo(center.x - radius, eyelashBottomLeftY);
		bottomLashPath
				.cubicTo(center.x - radius, eyelashBottomLeftY,
						center.x, eyelashBottomLeftY > eyelashBottomRightY ? eyelashBottomLeftY + radius / 2 : eyelashBottomRightY + radius / 2,
						center.x + radius, eyelashBottomRightY);
	}

	/**
	 * Converts the current eye to the unzoomed view frame: f holds the view rectangle as mapped by
	 * the matrix, so a screen point's fraction of that rectangle times the view size undoes pan
	 * and zoom. On the left eye it snapshots the editing state and moves to the right eye; on the
	 * right eye it passes both eyes' data to a new LensEditorFragment.
	 */
	public void switchEye(FragmentManager manager) {

		float[] f = new float[] { 0.0f, 0.0f, getWidth(), getHeight() };
		matrix.mapPoints(f);
		// The point now at the view center, in the unzoomed frame; stored at indices 12 and 13 so
		// the same view can be rebuilt later.
		float xMapped = ((getWidth() / 2.0f - f[0]) / (f[2] - f[0])) * getWidth();
		float yMapped = ((getHeight() / 2.0f - f[1]) / (f[3] - f[1]))
				* getHeight();

		float x = ((center.x - f[0]) / (f[2] - f[0])) * getWidth();
		float y = ((center.y - f[1]) / (f[3] - f[1])) * getHeight();
		float eyeLashTopLeftYMapped = ((eyelashTopLeftY - f[1]) / (f[3] - f[1]))
				* getHeight();
		float eyeLashTopRightYMapped = ((eyelashTopRightY - f[1]) / (f[3] - f[1]))
				* getHeight();
		float eyeLashBottomLeftYMapped = ((eyelashBottomLeftY - f[1]) / (f[3] - f[1]))
				* getHeight();
		float eyeLashBottomRightYMapped = ((eyelashBottomRightY - f[1]) / (f[3] - f[1]))
				* getHeight();

		// Inverse of the zoom: with the matrix zooming by 4, a radius of 100 maps to 400, giving
		// 0.25 and a stored radius of 25.
		float mappedRadius = radius / matrix.mapRadius(radius);

		storeEyeCoords(x, y, eyeLashTopLeftYMapped, eyeLashTopRightYMapped,
				eyeLashBottomLeftYMapped, eyeLashBottomRightYMapped,
				radius * mappedRadius);

		if (eyeIndication.equals("R")) {
			matrix.getValues(this.matrixValues);
			float scaleX = this.matrixValues[Matrix.MSCALE_X];
			float skewY = this.matrixValues[Matrix.MSKEW_Y];
			scale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);

			rightEyeLocation = new float[] { eyelashBottomLeftY,
					eyelashBottomCenterY, eyelashBottomRightY, eyelashTopLeftY,
					eyelashTopCenterY, eyelashTopRightY, center.x, center.y,
					radius, scale, transX, transY, xMapped, yMapped };

			// The Intent only gathers both float arrays into a Bundle that becomes the fragment's
			// arguments.
			final Intent intent = new Intent();
			intent.putExtra("leftEye", leftEyeData);
			intent.putExtra("rightEye", rightEyeData);

			FragmentTransaction ft = manager.beginTransaction();
			Fragment newFragment = new LensEditorFragment();
			newFragment.setArguments(intent.getExtras());
			// Added on top with the tag changeEye and put on the back stack, so popping the stack
			// returns to this view.
			ft.add(ViewIds.fragmentContainer, newFragment, "changeEye");

			ft.addToBackStack(null);

			ft.commit();

			((Activity) context)
					.overridePendingTransition(AnimRes.eyeSwitchIn,
							AnimRes.eyeSwitchOut);
		} else {
			// Leaving the left eye: its full state is kept so switchToLeftEye can bring it back.
			startAnimation(AnimationUtils.loadAnimation(context,
					AnimRes.eyeSwitchIn));
			matrix.getValues(this.matrixValues);
			float scaleX = this.matrixValues[Matrix.MSCALE_X];
			float skewY = this.matrixValues[Matrix.MSKEW_Y];
			this.transX = this.matrixValues[Matrix.MTRANS_X];
			this.transY = this.matrixValues[Matrix.MTRANS_Y];
			scale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);

			leftEyeLocation = new float[] { eyelashBottomLeftY,
					eyelashBottomCenterY, eyelashBottomRightY, eyelashTopLeftY,
					eyelashTopCenterY, eyelashTopRightY, center.x, center.y,
					radius, scale, transX, transY, xMapped, yMapped };

			// A right eye edited before comes back as it was; the first visit starts from a
			// centered default circle.
			if (rightEyeLocation != null) {
				eyelashBottomLeftY = rightEyeLocation[0];
				eyelashBottomCenterY = rightEyeLocation[1];
				eyelashBottomRightY = rightEyeLocation[2];
				eyelashTopLeftY = rightEyeLocation[3];
				eyelashTopCenterY = rightEyeLocation[4];
				eyelashTopRightY = rightEyeLocation[5];
				center = new PointF(rightEyeLocation[6], rightEyeLocation[7]);
				radius = rightEyeLocation[8];
				scale = rightEyeLocation[9];
				transX = rightEyeLocation[10];
				transY = rightEyeLocation[11];
				this.rightEyePoint.x = rightEyeLocation[12];
				this.rightEyePoint.y = rightEyeLocation[13];

			} else {
				centerCircle();
				updateHandles();
			}
			updatePaths();

			// Rebuilt from identity: translating rightEyePoint to the view center and then scaling
			// about the center keeps that point in the middle at the given zoom.
			matrix.reset();
			matrix.postTranslate(getWidth() / 2.0f - rightEyePoint.x,
					getHeight() / 2.0f - rightEyePoint.y);
			matrix.postScale(scale, scale, getWidth() / 2.0f, getHeight() / 2.0f);
			setImageMatrix(matrix);
			needsRedraw = true;
			eyeIndication = "R";

		}

		invalidate();

	}

	/**
	 * Takes the first two values of each array as x and y of an eye; does nothing unless both
	 * arrays are given.
	 */
	public void setEyePoints(float[] leftEyePoint, float[] rightEyePoint) {
		if (leftEyePoint == null || rightEyePoint == null) {
			return;
		}
		this.leftEyePoint = new PointF(leftEyePoint[0], leftEyePoint[1]);
		this.rightEyePoint = new PointF(rightEyePoint[0], rightEyePoint[1]);

	}

	// bit 0: default, 1: top left, 2: top right, 3: bottom left,
	// 4: bottom right, 5: radius handle, 6: circle center (alone)
	public int hitTest(float x, float y) {
		// Example: a touch on the right edge at center.y yields bit 5 plus bit 0, which is 33; a
		// touch away from both edges but within touchSlop of the center yields 64; bit 0 alone
		// means no handle was hit.
		int hitModes = NONE;
		// Left-edge handles are tested only near the left edge and right-edge handles only near
		// the right edge; the left test wins if both hold.
		boolean hitLeftLine = Math.abs(center.x - radius - x) < touchSlop;
		boolean hitRightLine = Math.abs(center.x + radius - x) < touchSlop;
		if (hitLeftLine) {
			if (Math.abs(eyelashTopLeftY - y) < touchSlop) {
				hitModes |= 1 << 1;
			}
			if (Math.abs(eyelashBottomLeftY - y) < touchSlop) {
				hitModes |= 1 << 3;
			}
			hitModes |= 1 << 0;
		} else if (hitRightLine) {
			if (Math.abs(center.y - y) < touchSlop) {
				hitModes |= 1 << 5;
			}
			if (Math.abs(eyelashTopRightY - y) < touchSlop) {
				hitModes |= 1 << 2;
			}
			if (Math.abs(eyelashBottomRightY - y) < touchSlop) {
				hitModes |= 1 << 4;
			}
			hitModes |= 1 << 0;
		} else {
			hitModes |= 1 << 0;
		}

		// Only a touch that hit no handle can pick up the whole circle, and the mask is replaced
		// so bit 0 is cleared.
		if (hitModes == 1) {
			if ((x - center.x) * (x - center.x) + (y - center.y) * (y - center.y) < touchSlop * touchSlop) {
				hitModes = 1 << 6;
			}
		}
		return hitModes;
	}

	/**
	 * Sets the photo to edit and allocates the preview: mask and result bitmaps of side eyeSize
	 * with a canvas on each, plus the lens image from the app assets. Must run before onDraw has a
	 * circle, since onDraw uses these bitmaps and the lid paths created here. An IOException is
	 * only printed, leaving eyeBitmap null.
	 */
	protected void initWithBitmap(Bitmap bitmap) {
		setScaleType(ScaleType.FIT_CENTER);

		maskBitmap = Bitmap.createBitmap((int) eyeSize,
				(int) eyeSize, Bitmap.Config.ARGB_8888);

		AssetManager assets = context.getAssets();
		try (InputStream eyeStream = assets.open("eyes/"+"ueyeaa_1"+".png")) {
			eyeBitmap = BitmapFactory.decodeStream(eyeStream);
		} catch (IOException e) {
			e.printStackTrace();
		}

		resultBitmap = Bitmap.createBitmap((int) eyeSize,
				(int) eyeSize, Bitmap.Config.ARGB_8888);

		sourceBitmap = bitmap;
		maskCanvas = new Canvas(maskBitmap);
		resultCanvas = new Canvas(resultBitmap);
		setImageBitmap(sourceBitmap);

		maskPaint = new Paint();
		maskPaint.setAntiAlias(true);
		maskPaint.setColor(Color.RED);
		maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		maskPaint.setFilterBitmap(true);

		xferPaint = new Paint();
		xferPaint.setAntiAlias(true);
		xferPaint.setFilterBitmap(true);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		// The lens image is drawn at 150 of 255 alpha, about 59 percent opacity.
		bitmapPaint.setAlpha(150);

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		topLashPath = new Path();
		bottomLashPath = new Path();

		initPaints();
	}

	/**
	 * Maps pts through the current matrix in place, read as x, y pairs.
	 */
	public void mapPointsInPlace(float[] pts) {
		mapPoints(pts, 0, pts, 0, pts.length >> 1);
	}

	/**
	 * Applies the affine part of the matrix to pointCount x, y pairs, without the perspective row.
	 * Because srcIndex and dstIndex each grow by one per pass as well as i, pass i reads element
	 * srcIndex plus 2i, so pairs are visited in order. Example: from srcIndex 0, pass 1 reads
	 * elements 2 and 3. In-place use works since each pair is read before it is written.
	 */
	public void mapPoints(float[] dst, int dstIndex, float[] src, int srcIndex,
			int pointCount) {
		checkRange(src, srcIndex, dst, dstIndex, pointCount);

		float[] M = new float[9];
		matrix.getValues(M);

		for (int i = 0; i < pointCount; i++) {
			float srcX = src[srcIndex + i];
			float srcY = src[srcIndex + i + 1];

			float dstX = M[Matrix.MSCALE_X] * srcX + M[Matrix.MSKEW_X] * srcY
					+ M[Matrix.MTRANS_X];
			float dstY = M[Matrix.MSKEW_Y] * srcX + M[Matrix.MSCALE_Y] * srcY
					+ M[Matrix.MTRANS_Y];

			dst[dstIndex + i] = dstX;
			dst[dstIndex + i + 1] = dstY;
			dstIndex++;
			srcIndex++;
		}
	}

	/**
	 * Reads back every field saveState writes, under the same keys; the indication is compared
	 * with "R" at once, so it must be present. On the right eye the activity title becomes the
	 * step title plus the right-eye label, which needs the context to be an AllNewMain.
	 */
	public void restoreState(Bundle savedInstanceState) {
		eyeIndication = savedInstanceState.getString("mEyeIndicationText");
		leftEyeLocation = savedInstanceState.getFloatArray("mLeftEyeLoction");
		rightEyeLocation = savedInstanceState.getFloatArray("mRightEyeLoction");
		eyelashBottomLeftY = savedInstanceState
				.getFloat("mEyeLashBottomHandelPointLeft");
		eyelashBottomCenterY = savedInstanceState
				.getFloat("mEyeLashBottomHandelPointCenter");
		eyelashBottomRightY = savedInstanceState
				.getFloat("mEyeLashBottomHandelPointRight");
		eyelashTopLeftY = savedInstanceState
				.getFloat("mEyeLashTopHandelPointLeft");
		eyelashTopCenterY = savedInstanceState
				.getFloat("mEyeLashTopHandelPointCenter");
		eyelashTopRightY = savedInstanceState
				.getFloat("mEyeLashTopHandelPointRight");
		center = new PointF(savedInstanceState.getFloat("mEyeCircleCenterX"),
				savedInstanceState.getFloat("mEyeCircleCenterY"));
		radius = savedInstanceState.getFloat("mEyeCircleRadious");
		if (eyelashBottomLeftY != 0) {
			radiusSet = true;
		}

		leftEyeData = savedInstanceState.getFloatArray("mLeftEyeLoc");
		rightEyeData = savedInstanceState.getFloatArray("mRightEyeLoc");

		if (eyeIndication.equals("R")) {
			((AllNewMain) context)
					.setTitleText(context.getString(StringResources.stepTitle) + " : " + this.getResources()
							.getString(StringResources.rightEyeTitle));
		}

	}

	/**
	 * Draws the photo, the eye label below the circle and the overlay; when needsRedraw is set it
	 * rebuilds the lens preview, which is then drawn with a green border in the top-left square of
	 * side eyeSize. Nothing beyond the photo is drawn until center exists.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (center != null) {
			canvas.drawText(eyeIndication, center.x, center.y + strokeWidth
					* 4 + textPaint.getTextSize(), textPaint);
			drawEyes(canvas);
			if (needsRedraw) {
				float[] f = new float[] { 0.0f, 0.0f, getWidth(), getHeight() };
				mapPointsInPlace(f);
				// Circle center and radius in the unzoomed frame, as in switchEye; the photo crop
				// below is a square of four radii around that point.
				float xMapped = ((center.x - f[0]) / (f[2] - f[0]))
						* getWidth();
				float yMapped = ((center.y - f[1]) / (f[3] - f[1]))
						* getHeight();
				float mappedRadius = radius / matrix.mapRadius(radius)
						* radius;

				// Closed eye outline: top curve, down the left edge, bottom curve, back up the
				// right edge; it becomes the mask.
				Path eyelashPath = new Path();
				eyelashPath.reset();
				eyelashPath.moveTo(center.x - radius, eyelashTopLeftY);
				eyelashPath.cubicTo(center.x - radius, eyelashTopLeftY,
						center.x, eyelashTopLeftY < eyelashTopRightY ? eyelashTopLeftY - radius / 2 : eyelashTopRightY - radius / 2,
						center.x + radius, eyelashTopRightY);
				eyelashPath.moveTo(center.x - radius, eyelashTopLeftY);
				eyelashPath.lineTo(center.x - radius, eyelashBottomLeftY);
				eyelashPath
						.cubicTo(center.x - radius, eyelashBottomLeftY,
								center.x, eyelashBottomLeftY > eyelashBottomRightY ? eyelashBottomLeftY + radius / 2 : eyelashBottomRightY + radius / 2,
								center.x + radius, eyelashBottomRightY);
				eyelashPath.lineTo(center.x + radius, eyelashTopRightY);

				// Scales the circle's diameter to half the preview and places its bounding square
				// from eyeSize/4 to three quarters of eyeSize, the square the lens image is drawn
				// into. Example: eyeSize 200 and radius 25 give scaleAmount 2; the left edge
				// translates to 25 and scales to 50, which is eyeSize/4.
				float scaleAmount = eyeSize
						/ 2
						/ (radius * 2);
				Matrix scaleMatrix = new Matrix();
				scaleMatrix.reset();
				scaleMatrix.postTranslate(-center.x + eyeSize / 4 / scaleAmount
						+ (radius), -center.y + eyeSize / 4 / scaleAmount
						+ (radius));
				scaleMatrix.postScale(scaleAmount, scaleAmount);
				eyelashPath.transform(scaleMatrix);

				// Both bitmaps are reused between rebuilds, so they are cleared first.
				maskBitmap.eraseColor(Color.TRANSPARENT);
				resultBitmap.eraseColor(Color.TRANSPARENT);
				maskCanvas.drawPath(eyelashPath, maskPaint);
				resultCanvas.save();
				resultCanvas.drawBitmap(eyeBitmap, null, new RectF(eyeSize / 4,
						eyeSize / 4, eyeSize / 4 + eyeSize / 2, eyeSize / 4
								+ eyeSize / 2), bitmapPaint);
				// DST_IN keeps the lens only where the mask returned by StackBlur.blur has alpha,
				// taking on that alpha.
				xferPaint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.DST_IN));
				resultCanvas.drawBitmap(StackBlur.blur(maskBitmap, 5), 0, 0,
						xferPaint);
				resultCanvas.restore();
				// DST_ATOP then draws the photo crop across the whole preview square with the lens
				// kept on top of it.
				xferPaint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.DST_ATOP));
				resultCanvas.drawBitmap(
						sourceBitmap,
						new Rect((int) (xMapped - mappedRadius * 2),
								(int) (yMapped - mappedRadius * 2),
								(int) (xMapped + mappedRadius * 2),
								(int) (yMapped + mappedRadius * 2)), new RectF(
								0, 0, context.getResources().getDimension(DimenIds.eyePreviewSize), context
										.getResources().getDimension(DimenIds.eyePreviewSize)), xferPaint);

				needsRedraw = false;
			}
			if (resultBitmap != null) {
				canvas.drawBitmap(resultBitmap, 0, 0, maskPaint);
				canvas.drawRect(0, 0, eyeSize, eyeSize, greenStrokePaint);
			}

		}
	}

	/**
	 * touchSlop and eyeSize are resolved here; strokeWidth comes from its field initializer, which
	 * runs after super and before this body.
	 */
	public EyeEditorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		touchSlop = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 20, getResources()
						.getDisplayMetrics());
		eyeSize = context.getResources().getDimension(DimenIds.eyePreviewSize);
	}

	/**
	 * Lays out the circle and zooms onto the current eye once the view has a size. Without a
	 * restored circle the radius is a quarter of the width and the circle sits in the middle. The
	 * zoom is the width over half the eye distance: width 1000 with eyes at x 300 and 500 gives
	 * 1000 / 100 = 10. If either eye point is missing the activity is finished and the matrix is
	 * left as it was.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!radiusSet) {
			radius = getWidth() / 4.0f;
			center = new PointF(getWidth() / 2.0f, getHeight() / 2.0f);
			updateHandles();
		}
		updatePaths();
		if (leftEyePoint != null && rightEyePoint != null) {
			float eyeDistance = rightEyePoint.x - leftEyePoint.x;
			scale = w / (eyeDistance / 2);
		} else {
			((Activity) context).finish();
			return;
		}

		setScaleType(ScaleType.MATRIX);
		matrix.set(getImageMatrix());

		matrix.getValues(matrixValues);
		float scaleX = matrixValues[Matrix.MSCALE_X];
		float skewY = matrixValues[Matrix.MSKEW_Y];
		// Zoom of the fit-center matrix, taken as the length of its x column; the pinch snaps back
		// toward it when released.
		initialScale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
		maxScale = initialScale * 8;
		scaleInitialized = true;
		// The right eye rebuilds the matrix from identity, while the left eye's translate and
		// scale are appended to the fit-center matrix.
		if (eyeIndication.equals("R")) {
			matrix.reset();
			matrix.postTranslate(w / 2.0f - rightEyePoint.x, h / 2.0f
					- rightEyePoint.y);
			matrix.postScale(scale, scale, w / 2.0f, h / 2.0f);
		} else {
			matrix.postTranslate(w / 2.0f - leftEyePoint.x, h / 2.0f
					- leftEyePoint.y);
			matrix.postScale(scale, scale, w / 2.0f, h / 2.0f);
		}

		setImageMatrix(matrix);
		this.invalidate();

	}

	/**
	 * Routes each event to pinch zoom or handle editing and applies the matrix at the end; every
	 * event is consumed. The first block covers a touch that arrives before onSizeChanged has
	 * captured the initial zoom.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!scaleInitialized) {
			setScaleType(ScaleType.MATRIX);
			matrix.set(getImageMatrix());

			matrix.getValues(matrixValues);
			float scaleX = matrixValues[Matrix.MSCALE_X];
			float skewY = matrixValues[Matrix.MSKEW_Y];
			initialScale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);
			maxScale = initialScale * 8;
			scaleInitialized = true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			savedMatrix.set(matrix);
			dragActive = true;
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			// The hit mask decides which handle this gesture edits; masks naming several handles
			// are narrowed on the first real move.
			dragMode = hitTest(event.getX(), event.getY());
			lastCenterY = center.y;
			break;
		// When one finger of a pinch lifts, a zoom below initialScale minus 0.1 is raised to that
		// level around the last midpoint; otherwise zoomScale is 1. Example: initial 2 and current
		// 1.5 give 1.9 / 1.5, about 1.27, landing at 1.9.
		case MotionEvent.ACTION_POINTER_UP:
			touchMode = FINISHED;
			matrix.getValues(matrixValues);
			float scaleX = matrixValues[Matrix.MSCALE_X];
			float skewY = matrixValues[Matrix.MSKEW_Y];
			float currentScale = (float) Math.sqrt(scaleX * scaleX + skewY
					* skewY);
			float zoomScale = Math.max(currentScale, initialScale - 0.1f)
					/ currentScale;
			matrix.postScale(zoomScale, zoomScale, midPoint.x, midPoint.y);

			break;
		case MotionEvent.ACTION_UP:
			// Lifting the last finger ends the gesture, forgets the handle choice and asks onDraw
			// for a fresh preview.
			touchMode = NONE;
			dragMode = DRAG;
			needsRedraw = true;
			invalidate();
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			startSpacing = spacing(event);
			/**
			 * only remember the matrix when 2 fingers are down
			 */
			savedMatrix.set(matrix);
			computeMidPoint(midPoint, event);
			touchMode = ZOOM;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == DRAG || touchMode == ZOOM) {
				// two-finger pan and zoom relative to the saved matrix
				matrix.set(savedMatrix);
				// Pan follows the midpoint, and zoom is the ratio of finger spacing to the spacing
				// at pointer down, so drift does not build up across moves.
				PointF newMidPoint = new PointF();
				computeMidPoint(newMidPoint, event);
				matrix.postTranslate(newMidPoint.x - midPoint.x, newMidPoint.y
						- midPoint.y);
				float newDist = spacing(event);
				// Spacing of 5 px or less is ignored, which keeps the image from shrinking toward
				// nothing when the fingers nearly meet.
				if (newDist > 5f) {
					float scale = newDist / startSpacing;
					matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				}
			} else if (touchMode != FINISHED) {

				// Moves under 2 px on both axes are skipped without updating the last touch, so
				// slow drags accumulate until they pass the threshold; a last touch at exactly 0
				// on either axis also skips.
				if (lastTouchX != 0 && lastTouchY != 0) {
					float dx = event.getX() - lastTouchX;
					float dy = event.getY() - lastTouchY;
					if (!(Math.abs(dx) >= 2 || Math.abs(dy) >= 2)) {
						break;
					}

					// resolve ambiguous hits by the direction of the movement
					boolean xGreater = Math.abs(dx) > Math.abs(dy);
					// Example: with radius, top-right and bottom-right all hit, a mostly
					// horizontal move picks the radius, a downward one the bottom-right lid and an
					// upward one the top-right lid.
					if ((dragMode & (1 << 5 | 1 << 4 | 1 << 2)) == (1 << 5 | 1 << 4 | 1 << 2)) {
						if (xGreater) {
							dragMode = 1 << 5 | 1 << 0;
						} else if (dy > 0) {
							dragMode = 1 << 4 | 1 << 0;
						} else {
							dragMode = 1 << 2 | 1 << 0;
						}

					} else if ((dragMode & (1 << 5 | 1 << 2)) == (1 << 5 | 1 << 2)) {
						if (xGreater) {
							dragMode = 1 << 5 | 1 << 0;
						} else {
							dragMode = 1 << 2 | 1 << 0;
						}
					} else if ((dragMode & (1 << 4 | 1 << 5)) == (1 << 4 | 1 << 5)) {
						if (xGreater) {
							dragMode = 1 << 5 | 1 << 0;
						} else {
							dragMode = 1 << 4 | 1 << 0;
						}
					} else if ((dragMode & (1 << 1 | 1 << 3)) == (1 << 1 | 1 << 3)) {
						if (dy > 0) {
							dragMode = 1 << 3 | 1 << 0;
						} else {
							dragMode = 1 << 1 | 1 << 0;
						}
					}

					// The radius follows the finger's distance right of the center. Going below
					// touchSlop or past half the width plus touchSlop drops dragActive, and the
					// radius is clamped between twice touchSlop and half the width. The center is
					// then pushed back inside the view, and the four corner handles follow its
					// vertical shift.
					if ((dragMode & 1 << 5) == 1 << 5) {// resize circle
						if (dragActive || (dragActive = isNearHandle(1, event))) {
							radius = event.getX() - center.x;
							if (Math.min(getWidth() / 2.0f + touchSlop,
									Math.max(radius, touchSlop)) != radius) {
								dragActive = false;
							}
							radius = Math.min(getWidth() / 2.0f,
									Math.max(radius, touchSlop * 2));
							center.y = Math.min(getHeight() - radius,
									Math.max(center.y, radius));
							center.x = Math.min(getWidth() - radius,
									Math.max(center.x, radius));
							// lastCenterY comes from the previous processed move, so difY is only
							// the shift caused by this step's clamping.
							float difY = center.y - lastCenterY;
							eyelashTopLeftY += difY;
							eyelashTopRightY += difY;
							eyelashBottomLeftY += difY;
							eyelashBottomRightY += difY;

							updatePaths();
						}
					} else if ((dragMode & 1 << 1) == 1 << 1) {
						// Top-left lid ranges from the circle top to the center; going more than
						// touchSlop past either end drops dragActive until the finger returns near
						// the handle.
						if (dragActive || (dragActive = isNearHandle(2, event))) {
							eyelashTopLeftY = event.getY();
							if (Math.min(center.y + touchSlop,
									Math.max(eyelashTopLeftY,
											center.y - radius - touchSlop)) != eyelashTopLeftY) {
								dragActive = false;
							}
							eyelashTopLeftY = Math.min(center.y, Math.max(
									eyelashTopLeftY, (center.y - radius)));

							updatePaths();
						}
					} else if ((dragMode & 1 << 2) == 1 << 2) {
						// Same range and overshoot rule as the top-left lid.
						if (dragActive || (dragActive = isNearHandle(3, event))) {
							eyelashTopRightY = event.getY();
							if (Math.min(center.y + touchSlop, Math.max(
									eyelashTopRightY, center.y - radius
											- touchSlop)) != eyelashTopRightY) {
								dragActive = false;
							}
							eyelashTopRightY = Math.min(center.y,
									Math.max(eyelashTopRightY,
											(center.y - radius)));
							updatePaths();
						}
					} else if ((dragMode & 1 << 3) == 1 << 3) {
						// Bottom lids range from the center to the circle bottom, with the same
						// touchSlop overshoot rule.
						if (dragActive || (dragActive = isNearHandle(4, event))) {
							eyelashBottomLeftY = event.getY();
							if (Math.min(
									center.y + radius + touchSlop,
									Math.max(eyelashBottomLeftY, center.y
											- touchSlop)) != eyelashBottomLeftY) {
								dragActive = false;
							}
							eyelashBottomLeftY = Math.min(
									center.y + radius,
									Math.max(eyelashBottomLeftY,
											(center.y)));
							updatePaths();
						}
					} else if ((dragMode & 1 << 4) == 1 << 4) {
						if (dragActive || (dragActive = isNearHandle(5, event))) {
							eyelashBottomRightY = event.getY();
							if (Math.min(
									center.y + radius + touchSlop,
									Math.max(eyelashBottomRightY, center.y
											- touchSlop)) != eyelashBottomRightY) {
								dragActive = false;
							}
							eyelashBottomRightY = Math.min(
									center.y + radius,
									Math.max(eyelashBottomRightY,
											(center.y)));
							updatePaths();
						}
					} else if (dragMode == 1 << 6) {// move circle
						center.y = event.getY();
						center.x = event.getX();
						center.y = Math.min(getHeight() - radius,
								Math.max(center.y, radius));
						center.x = Math.min(getWidth() - radius,
								Math.max(center.x, radius));
						float difY = center.y - lastCenterY;
						eyelashTopLeftY += difY;
						eyelashTopRightY += difY;
						eyelashBottomLeftY += difY;
						eyelashBottomRightY += difY;

						updatePaths();
					}
					lastTouchX = event.getX();
					lastTouchY = event.getY();
					lastCenterY = center.y;

					invalidate();

				}

			}
			break;

		}
		// Applied after every event, so pinch changes show at once; handle-only events reapply the
		// unchanged matrix.
		setImageMatrix(matrix);
		return true;
	}

	/**
	 * Which eye is being edited, "L" or "R"; also drawn as the label under the circle.
	 */
	public String eyeIndication = "L";

	/**
	 * Writes the fields restoreState reads, under the same keys; center must already exist.
	 */
	public void saveState(Bundle outState) {
		outState.putString("mEyeIndicationText", eyeIndication);
		outState.putFloatArray("mLeftEyeLoction", leftEyeLocation);
		outState.putFloatArray("mRightEyeLoction", rightEyeLocation);
		outState.putFloat("mEyeLashBottomHandelPointLeft", eyelashBottomLeftY);
		outState.putFloat("mEyeLashBottomHandelPointCenter",
				eyelashBottomCenterY);
		outState.putFloat("mEyeLashBottomHandelPointRight",
				eyelashBottomRightY);
		outState.putFloat("mEyeLashTopHandelPointLeft", eyelashTopLeftY);
		outState.putFloat("mEyeLashTopHandelPointCenter", eyelashTopCenterY);
		outState.putFloat("mEyeLashTopHandelPointRight", eyelashTopRightY);
		outState.putFloat("mEyeCircleCenterX", center.x);
		outState.putFloat("mEyeCircleCenterY", center.y);
		outState.putFloat("mEyeCircleRadious", radius);
		outState.putFloatArray("mLeftEyeLoc", leftEyeData);
		outState.putFloatArray("mRightEyeLoc", rightEyeData);

	}

	/**
	 * Reverse of the left-to-right step in switchEye: plays the back animation and restores the
	 * left eye's handles, circle, zoom and view-center point, or a centered default if no left
	 * snapshot exists. It then rebuilds the matrix around leftEyePoint and requests a fresh
	 * preview.
	 */
	void switchToLeftEye() {

		matrix.getValues(matrixValues);
		startAnimation(AnimationUtils.loadAnimation(context,
				AnimRes.eyeSwitchBack));
		float scaleX = matrixValues[Matrix.MSCALE_X];
		float skewY = matrixValues[Matrix.MSKEW_Y];
		this.transX = matrixValues[Matrix.MTRANS_X];
		this.transY = matrixValues[Matrix.MTRANS_Y];
		scale = (float) Math.sqrt(scaleX * scaleX + skewY * skewY);

		if (leftEyeLocation != null) {
			eyelashBottomLeftY = leftEyeLocation[0];
			eyelashBottomCenterY = leftEyeLocation[1];
			eyelashBottomRightY = leftEyeLocation[2];
			eyelashTopLeftY = leftEyeLocation[3];
			eyelashTopCenterY = leftEyeLocation[4];
			eyelashTopRightY = leftEyeLocation[5];
			center = new PointF(leftEyeLocation[6], leftEyeLocation[7]);
			radius = leftEyeLocation[8];
			scale = leftEyeLocation[9];
			transX = leftEyeLocation[10];
			transY = leftEyeLocation[11];
			leftEyePoint.x = leftEyeLocation[12];
			leftEyePoint.y = leftEyeLocation[13];
		} else {
			centerCircle();
			updateHandles();
		}

		updatePaths();

		matrix.reset();
		matrix.postTranslate(getWidth() / 2.0f - leftEyePoint.x,
				getHeight() / 2.0f - leftEyePoint.y);
		matrix.postScale(scale, scale, getWidth() / 2.0f, getHeight() / 2.0f);

		setImageMatrix(matrix);
		needsRedraw = true;
		eyeIndication = "L";

		this.invalidate();

	}
}
