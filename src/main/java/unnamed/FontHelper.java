/*
 * Picks a Typeface for a TextView through Fonts.getTypeface and applies it with anti-aliased,
 * subpixel text. An explicit android:typeface attribute wins. Without one, family, weight and
 * style are read, each defaulting to 0.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.custom.musicplayer.R;

public class FontHelper {

    public static void applyFont(TextView target, Context context, AttributeSet attrs) {
        Typeface typeface;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
            if (typedArray.hasValue(R.styleable.RobotoTextView_android_typeface)) {
                // The same 4 is used below when there are no attributes at all.
                int typefaceAsInt = typedArray.getInt(R.styleable.RobotoTextView_android_typeface, 4);
                typeface = Fonts.getTypeface(context, typefaceAsInt);
            } else {
                int fontFamily = typedArray.getInt(R.styleable.RobotoTextView_android_fontFamily, 0);
                int textWeight = typedArray.getInt(R.styleable.RobotoTextView_android_textFontWeight, 0);
                int textStyle = typedArray.getInt(R.styleable.RobotoTextView_android_textStyle, 0);
                typeface = Fonts.getTypeface(context, fontFamily, textWeight, textStyle);
            }
            // Recycled only after every read, since a recycled TypedArray must not be read.
            typedArray.recycle();
        } else {
            typeface = Fonts.getTypeface(context, 4);
        }

        applyTypeface(target, typeface);
    }

    public static void applyTypeface(TextView view, Typeface typeface) {
        int flags = view.getPaintFlags();
        // ORs the flags in, so flags already set on the paint are kept.
        flags |= Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG;
        view.setPaintFlags(flags);

        view.setTypeface(typeface);
    }
}
