/*
 * Single-method callback that hands a raw, untyped SparseArray to its implementer.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.util.SparseArray;

interface SparseArrayConsumer
{
    void accept(SparseArray faces);
}
