/*
 * Holds fixed lists of ARGB colour ints and maps any key object to one of them by its hash code,
 * so equal keys always get the same colour from a given palette. Playlist.applyPalette uses this
 * to colour a playlist's letter icon from its name.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class ColorPalette {
    /**
     * Public, static and not final, so assigning a new palette here changes the result for every
     * later caller.
     */
    public static ColorPalette primaryPalette = ColorPalette.create(
            Arrays.asList(
                    0xFFF16364,
                    0xFFF58559,
                    0xFFF9A43E,
                    0xFFE4C62E,
                    0xFF67BF74,
                    0xFF59A2BE,
                    0xFF2093CD,
                    0xFFAD62A7,
                    0xFF805781
            )
    );

    public static ColorPalette accentPalette = ColorPalette.create(
            Arrays.asList(
                    0xFF673AB7,
                    0xFF3F51B5,
                    0xFF2196F3,
                    0xFF03A9F4,
                    0xFFF44336,
                    0xFFFF1744,
                    0xFFD50000,
                    0xFFC51162,
                    0xFF00BFA5,
                    0xFF33691E,
                    0xFF795548,
                    0xFFFF9100,
                    0xFFBF360C,
                    0xFFF44336,
                    0xFF9C27B0,
                    0xFF76FF03,
                    0xFF4CAF50
            )
    );

    private final List<Integer> colors;
    private final Random random;

    /**
     * The list is kept by reference, not copied, so later changes to it show up in pickColor.
     */
    public static ColorPalette create(List<Integer> colors) {
        return new ColorPalette(colors);
    }

    private ColorPalette(List<Integer> colors) {
        this.colors = colors;
        random = new Random(System.currentTimeMillis());
    }

    /**
     * Needs a non-null key and a non-empty list; an empty list makes the remainder divide by zero.
     * Example: hash code -13 with nine colours gives -13 % 9 = -4, and abs turns it into index 4.
     * Taking the remainder before abs keeps Math.abs away from Integer.MIN_VALUE.
     */
    public int pickColor(Object key) {
        return colors.get(Math.abs(key.hashCode() % colors.size()));
    }
}
