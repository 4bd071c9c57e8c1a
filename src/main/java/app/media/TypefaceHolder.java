/*
 * Process-wide holder for one Typeface, created eagerly. getTypeface returns null until
 * setTypeface runs, and each set replaces the value for every reader.
 */
package app.media;

import android.graphics.Typeface;

public class TypefaceHolder {

    static TypefaceHolder instance = new TypefaceHolder();

    Typeface typeface;

    private TypefaceHolder() {

    }

    public static TypefaceHolder getInstance() {
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

}
