package com.ellaza.filedwork.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dashed line through the middle of the view, along its longer side: vertical when the view is
 * taller than wide, otherwise horizontal. With wrap_content a side is as thick as the line.
 */
public class DashedLine extends View {

	/** 线宽、线段长和间隔(dp) */
	private static final float STROKE_DP = 2;
	private static final float DASH_DP = 4;
	private static final float GAP_DP = 3;

	private Paint mPaint;
	private Path mPath;
	private float mStroke;

	public DashedLine(Context context) {
		super(context);
		init();
	}

	public DashedLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DashedLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		mStroke = STROKE_DP * density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.GRAY);
		mPaint.setStrokeWidth(mStroke);
		mPaint.setPathEffect(new DashPathEffect(new float[] { DASH_DP * density,
				GAP_DP * density }, 0));
		mPath = new Path();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int thickness = (int) Math.ceil(mStroke);
		setMeasuredDimension(resolveSize(thickness, widthMeasureSpec),
				resolveSize(thickness, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		mPath.reset();
		if (height > width) {
			mPath.moveTo(width / 2f, 0);
			mPath.lineTo(width / 2f, height);
		} else {
			mPath.moveTo(0, height / 2f);
			mPath.lineTo(width, height / 2f);
		}
		canvas.drawPath(mPath, mPaint);
	}
}
