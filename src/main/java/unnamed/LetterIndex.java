/*
 * A drawable that fills its bounds with one colour and centres white text on it. The text size
 * follows the bounds on every draw, so one instance fits any size.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A tile filled with one colour with a letter drawn in white at its centre.
 */
public class LetterIndex extends Drawable {
	private final String text;
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private LetterIndex(String text, int color) {
		this.text = text;
		fillPaint.setColor(color);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public static Builder builder() {
		return new Builder();
	}

	@Override
	public void draw(Canvas canvas) {
		Rect r = getBounds();
		canvas.drawRect(r, fillPaint);
		// The text is half the shorter side. For example, 96x64 bounds give a 32px text size.
		textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
		// The ascent is negative, so subtracting half of descent plus ascent moves the baseline
		// down. This puts the glyphs' vertical middle on the centre line.
		float y = r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(text, r.exactCenterX(), y, textPaint);
	}

	/**
	 * Alpha and filter go to both paints so the tile and the letter fade together.
	 */
	@Override
	public void setAlpha(int alpha) {
		fillPaint.setAlpha(alpha);
		textPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		fillPaint.setColorFilter(colorFilter);
		textPaint.setColorFilter(colorFilter);
	}

	/**
	 * It reports translucent because setAlpha can make both paints see-through.
	 */
	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public static class Builder {

		/**
		 * Starts the shape settings; the tile is a plain rectangle.
		 */
		public Builder shape() {
			// Keeps no state and returns the same builder.
			return this;
		}

		public LetterIndex build(String text, int color) {
			return new LetterIndex(text, color);
		}
	}
}
