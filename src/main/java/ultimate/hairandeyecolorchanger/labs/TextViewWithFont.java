/*
 * Text view that applies the Lato-Regular asset font when constructed, taking the typeface from
 * the TypefaceHolder singleton and loading it there first if the holder has none.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import app.media.TypefaceHolder;

public class TextViewWithFont extends androidx.appcompat.widget.AppCompatTextView
{
    public TextViewWithFont(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        initFont(context, attributeSet);
    }

    private void initFont(Context context, AttributeSet attrs)
    {
        String fontName = "Fonts/Lato-Regular.ttf";
        loadTypeface(context, fontName);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
    }

    /**
     * The asset is only read while TypefaceHolder holds no typeface, so fontName matters only
     * then. Returns false and leaves the current typeface in place if creating it from assets
     * throws.
     */
    public boolean loadTypeface(Context context, String fontName)
    {
        Typeface typeface = TypefaceHolder.getInstance().getTypeface();
        if (typeface == null)
        {
            try
            {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
                TypefaceHolder.getInstance().setTypeface(typeface);
            }
            catch (Exception e)
            {
                Log.e("TextView", "Could not get typeface: " + e.getMessage());
                return false;
            }
        }
        setTypeface(typeface);
        return true;
    }
}
