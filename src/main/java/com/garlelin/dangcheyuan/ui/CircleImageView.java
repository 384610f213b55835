/*
 * Draws the image's bitmap cut to a circle centred in the padded area, then an optional ring on
 * top. The three border fields come from XML attributes in the styled constructor and are read
 * only in onDraw. The bitmap is scaled to cover the circle's diameter and centred through a shader
 * matrix, so the circle shows the middle of the image. Any drawable that is not a BitmapDrawable,
 * or a zero-sized bitmap or view, falls back to plain ImageView drawing.
 */
package com.garlelin.dangcheyuan.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garlelin.dangcheyuan.R;

/**
 * 圆形头像：把图片裁成圆形，可加一圈边框（border_width、border_color；border_overlay 为 true 时
 * 边框压在图片上，否则图片缩在边框里）。不是位图的图片按普通 ImageView 画。
 */
public class CircleImageView extends ImageView {
	private int borderWidth;
	/**
	 * Black is the default both here and in the styled constructor; the one-argument constructor
	 * leaves it and a zero border width in place.
	 */
	private int borderColor = Color.BLACK;
	private boolean borderOverlay;
	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		borderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Besides non-bitmap drawables, this guards the scale division below against a zero bitmap
		// size and skips drawing when padding leaves no room.
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0 || width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		float outer = Math.min(width, height) / 2f;
		// Example: a 100x100 view with no padding and a border of 4 gives outer = 50. Without
		// overlay the image radius is 46, so it sits inside the ring; with overlay it is 50 and
		// the ring covers the image's rim.
		float radius = borderOverlay ? outer : outer - borderWidth;

		// 图片按中心裁剪铺满圆
		float scale = Math.max(2 * radius / bitmap.getWidth(), 2 * radius / bitmap.getHeight());
		// Using the larger of the two ratios makes the bitmap cover the whole circle. A 200x100
		// bitmap with radius 46 scales by max(0.46, 0.92) = 0.92 to 184x92, then shifts by (50 -
		// 92, 50 - 46) = (-42, 4) so its centre lands on (50, 50).
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, bitmapPaint);

		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			// A stroke is centred on its path, so radius outer - w/2 keeps the ring between outer
			// - w and outer. With w = 4 and outer = 50 that is 46 to 50.
			canvas.drawCircle(cx, cy, outer - borderWidth / 2f, borderPaint);
		}
	}
}
