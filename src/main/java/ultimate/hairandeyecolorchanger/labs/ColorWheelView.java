/*
 * Draws an HSV picker: a hue ring, a saturation/value square inside it, and below it a swatch of
 * the current color labelled with the platform OK string. Touches on the ring set the hue, touches
 * in the square set saturation along x and value along y, and pressing then releasing on the
 * swatch hands its color to OnColorSelectedListener. onTouchEvent updates hue, selectedColor and
 * the hexCode paint color, then invalidates so that onDraw repaints from them.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * A basic HSV color wheel picker
 */
public class ColorWheelView extends View {

	public interface OnColorSelectedListener {
		void onColorSelected(int color);
	}

	private OnColorSelectedListener listener;
	private int radius = 300;
	private int height = 300;
	private int ringWidth = 72;
	private float sliderLeft = -radius / 2;
	private float sliderRight = radius / 2;
	private float sliderTop = (float) (radius * 1.2);
	private float sliderBottom = (float) (radius * 1.5);
	private float hue = 0f;

	private final int[] hueColors = new int[] {
			0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000
	};
	private int[] gradientColors = new int[] {
			0xFF000000, 0xFF888888, 0xFFFFFFFF
	};

	private Paint hexCode, textPaint, ringPaint, sliderPaint;
	private Shader hueShader, gradientShader;
	private RectF ringBounds, sliderBounds;

	/**
	 * Creates a basic HSV color selector. {@link OnColorSelectedListener} enables the creating
	 * class to receive color change callbacks.
	 */
	ColorWheelView(Context context, OnColorSelectedListener listen, int color, float dimens) {
		super(context);

		listener   = listen;
		selectedColor = color;
		radius   = (int) dimens;
		height   = (int) dimens;
		// For dimens 300 this is 72, so the ring's inner edge sits at 0.76 of the radius, outside
		// the square's corners at 0.71.
		ringWidth = (int) (dimens / 4.16);
		// These are offsets from the wheel centre: the square spans -radius/2 to radius/2 on both
		// axes, and the swatch spans 1.2 to 1.5 radii below; for 300 that is -150..150 and
		// 360..450.
		sliderLeft = -radius / 2;
		sliderRight = radius / 2;
		sliderTop = (float) (radius * 1.2);
		sliderBottom = (float) (radius * 1.5);
		hue = extractHue(color);
		// Centred at the origin because onDraw translates the canvas to the wheel centre.
		hueShader = new SweepGradient(0f, 0f, hueColors, null);
		gradientShader = new LinearGradient(sliderLeft, 0, sliderRight, 0,
				gradientColors, null, LinearGradient.TileMode.CLAMP);

		ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setShader(hueShader);
		ringPaint.setStrokeWidth(ringWidth);

		sliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		sliderPaint.setStyle(Paint.Style.FILL);
		sliderPaint.setShader(gradientShader);
		sliderPaint.setStrokeWidth(2);

		hexCode = new Paint(Paint.ANTI_ALIAS_FLAG);
		hexCode.setStyle(Paint.Style.FILL);
		hexCode.setColor(color);
		hexCode.setStrokeWidth(5);

		textPaint = new Paint();
		textPaint.setColor(0xFFFFFFFF);
		textPaint.setTextSize(30);
		textPaint.setAntiAlias(true);

		ringBounds   = new RectF();
		sliderBounds = new RectF();
	}

	private int lerp(int startValue, int endValue, float alpha) {
		// For example, lerp(255, 0, 0.5) is 255 + round(-127.5) = 128.
		return startValue + Math.round(alpha * (endValue - startValue));
	}

	private void drawGradientSlider(Canvas canvas) {
		float stepSize = 0.01f;
		// Draws about a hundred rows from y = -radius/2 to radius/2, each a 10-stop gradient for
		// the current hue with value i and saturation rising from 0 to 0.9 left to right.
		for (float i = 0; i < 1; i = i + stepSize) {
			gradientColors = new int[10];
			float saturation = 0;
			for (int j = 0; j < 10; j++) {
				gradientColors[j] = hsvToColor(hue, saturation, i);
				saturation +=  0.1;
			}
			gradientShader = new LinearGradient(sliderLeft, 0, sliderRight, 0,
					gradientColors, null, LinearGradient.TileMode.CLAMP);
			sliderPaint.setShader(gradientShader);
			canvas.drawLine(sliderLeft, sliderLeft + radius * i,
					sliderRight, sliderLeft + radius * i, sliderPaint);
		}
	}

	private float extractHue(int color) {
		float hsv [] = new float[3];
		Color.colorToHSV(color, hsv);
		return hsv[0];
	}

	private int interpolateColor(int[] colors, float unit) {
		if (unit <= 0f) {
			return colors[0];
		}

		if (unit >= 1f) {
			return colors[colors.length - 1];
		}

		// With seven stops and unit 0.25, p is 1.5, so colors[1] and colors[2] are mixed half and
		// half; the bound checks above keep i + 1 in range.
		float p = unit * (colors.length - 1);
		int i = (int) p;
		p -= i;

		int c0 = colors[i], c1 = colors[i+1];
		int a = lerp(Color.alpha(c0), Color.alpha(c1), p);
		int r = lerp(Color.red  (c0), Color.red  (c1), p);
		int g = lerp(Color.green(c0), Color.green(c1), p);
		int b = lerp(Color.blue (c0), Color.blue (c1), p);

		return Color.argb(a, r, g, b);
	}

	private int hsvToColor(float hue, float saturation, float value) {
		float hsv[] = new float[3];
		if (hue >= 360f){
			hue = 359f;
		}else if(hue < 0){
			hue = 0;
		}
		if(saturation > 1) {
			saturation = 1f;
		}else if(saturation < 0){
			saturation = 0;
		}
		if(value > 1) {
			value = 1f;
		}else if(value < 0){
			value = 0;
		}

		hsv[0] = hue;
		hsv[1] = saturation;
		hsv[2] = value;
		return Color.HSVToColor(hsv);
	}

	private int selectedColor;
	private boolean pressed;
	private boolean active;

	@Override
	protected void onDraw(Canvas canvas) {
		// Pulls the stroke in by half its width so the ring's outer edge lands on radius.
		float r = radius - ringPaint.getStrokeWidth() * 0.5f;
		canvas.translate(radius, radius);
		ringBounds.set(-r, -r, r, r);
		canvas.drawOval(ringBounds, ringPaint);
		drawGradientSlider(canvas);

		sliderBounds.set(sliderLeft, sliderTop, sliderRight, sliderBottom);
		canvas.drawRoundRect(sliderBounds, 5, 5, hexCode);
		canvas.drawText(getResources().getString(android.R.string.ok), -14,
				(float) (radius*1.4) + 2, textPaint);

		// While the swatch is held, an outline 5 pixels larger is drawn, at full alpha while the
		// finger is on it and 0x80 once it slides off; style and color are restored for the next
		// frame's fill.
		if (pressed) {
			int color = hexCode.getColor();
			hexCode.setStyle(Paint.Style.STROKE);
			int alpha = active ? 0xFF : 0x80;
			hexCode.setAlpha(alpha);

			RectF r2 = new RectF(sliderBounds);
			r2.inset(-5, -5);
			canvas.drawRoundRect(r2, 5, 5, hexCode);

			hexCode.setStyle(Paint.Style.FILL);
			hexCode.setColor(color);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Measure specs are ignored: the view is 2 radii wide and 2.6 tall, room for the swatch
		// ending 2.5 radii down; that is 600 by 780 for radius 300.
		setMeasuredDimension(radius * 2, (int) (height * 2.6));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - radius;
		float y = event.getY() - height;
		boolean inHue = false;
		boolean inColor = false;
		boolean inSwatch = false;

		float distance = (float) java.lang.Math.sqrt(x*x + y*y);
		// The swatch lies wholly outside the circle, so it is only tested there.
		if (distance <= radius) {
			if (distance > radius - ringWidth) {
				inHue = true;
			} else if (x >= sliderLeft && x < sliderRight && y >= sliderLeft && y < sliderRight) {
				inColor = true;
			}
		} else {
			if (x >= sliderLeft && x < sliderRight && y >= sliderTop && y < sliderBottom) {
				inSwatch = true;
			}
		}

		switch (event.getAction()) {
			// A press off the swatch falls through to ACTION_MOVE, so a tap on the ring or square
			// picks a color at once.
			case MotionEvent.ACTION_DOWN:
				pressed = inSwatch;
				if (pressed) {
					active = true;
					invalidate();
					break;
				}

			case MotionEvent.ACTION_MOVE:
				if (pressed) {
					if (active != inSwatch) {
						active = inSwatch;
						invalidate();
					}
				} else if (inHue) {
					// atan2 and the sweep gradient both measure from the positive x axis in view
					// coordinates, so the color matches the ring under the finger; straight below
					// the centre unit is 0.25, giving 0xFF8000FF.
					float angle = (float) Math.atan2(y, x);
					float unit = angle / (float) (Math.PI * 2);
					if (unit < 0) {
						unit += 1;
					}
					selectedColor = interpolateColor(hueColors, unit);
					hexCode.setColor(selectedColor);
					hue = extractHue(selectedColor);
					invalidate();
				} else if (inColor) {
					selectedColor = hsvToColor(hue,(x - sliderLeft) / radius,
							(y - sliderLeft) / height);
					hexCode.setColor(selectedColor);
					invalidate();
				}
				break;

			case MotionEvent.ACTION_UP:
				if (pressed) {
					// Only a release over the swatch reports the color.
					if (inSwatch) {
						listener.onColorSelected(hexCode.getColor());
					}
					pressed = false;
					invalidate();
				}
				break;

			default:
				break;
		}

		return true;
	}

}
