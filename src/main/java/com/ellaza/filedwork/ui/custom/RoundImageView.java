package com.ellaza.filedwork.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its bitmap cropped to fill the view, with rounded corners. Other drawables,
 * or no drawable, are drawn as a plain ImageView would; the background is never rounded.
 */
public class RoundImageView extends ImageView {

	/** 圆角半径占短边的比例 */
	private static final float CORNER_RATIO = 0.1f;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mShaderMatrix = new Matrix();
	private final RectF mDrawRect = new RectF();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0
				|| width <= 0 || height <= 0) {
			super.onDraw(canvas);
			return;
		}
		// Centre-crop: scale so the bitmap covers the whole view, then centre it.
		float scale = Math.max(width / (float) bitmap.getWidth(),
				height / (float) bitmap.getHeight());
		float dx = getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f;
		float dy = getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f;
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(dx, dy);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);

		mDrawRect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width,
				getPaddingTop() + height);
		float radius = Math.min(width, height) * CORNER_RATIO;
		canvas.drawRoundRect(mDrawRect, radius, radius, mBitmapPaint);
	}
}
