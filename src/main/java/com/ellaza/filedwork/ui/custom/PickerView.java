package com.ellaza.filedwork.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items. The selected item sits in the middle, larger and darker; its
 * neighbours shrink and fade with their distance from the middle. Dragging moves the wheel, which
 * wraps round at both ends, and on release it settles on the nearest item and reports it to the
 * OnSelectListener.
 */
public class PickerView extends View {

	/** 可见的行数 */
	private static final int VISIBLE_ROWS = 5;
	/** wrap_content 时每行的高度(dp) */
	private static final int DEFAULT_ROW_DP = 32;

	private List<String> mDataList = new ArrayList<String>();
	/** 当前选中项的下标 */
	private int mCurrentSelected;

	private Paint mPaint;
	private float mRowHeight;
	private float mMaxTextSize;
	private float mMinTextSize;
	private static final int MAX_ALPHA = 255;
	private static final int MIN_ALPHA = 80;
	private int mTextColor = Color.rgb(0x21, 0x21, 0x21);

	private int mViewWidth;
	private int mViewHeight;

	/** 手指拖动造成的偏移,向下为正 */
	private float mMoveLen;
	private float mLastDownY;
	private ValueAnimator mSettleAnimator;

	private OnSelectListener mSelectListener;

	public PickerView(Context context) {
		super(context);
		init();
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PickerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Align.CENTER);
		mPaint.setColor(mTextColor);
	}

	public void setOnSelectListener(OnSelectListener listener) {
		mSelectListener = listener;
	}

	/**
	 * Replaces the items and selects the middle one, e.g. "12" of the 24 hours 0..23.
	 */
	public void setData(List<String> datas) {
		mDataList = datas;
		mCurrentSelected = datas.size() / 2;
		mMoveLen = 0;
		invalidate();
	}

	/**
	 * 当前选中的文字
	 */
	public String getCurrentText() {
		return mDataList.get(mCurrentSelected);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int defaultHeight = (int) (VISIBLE_ROWS * DEFAULT_ROW_DP
				* getResources().getDisplayMetrics().density);
		setMeasuredDimension(
				getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(defaultHeight, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mViewWidth = w;
		mViewHeight = h;
		mRowHeight = Math.max(1f, h / (float) VISIBLE_ROWS);
		mMaxTextSize = mRowHeight * 0.6f;
		mMinTextSize = mMaxTextSize * 0.5f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int size = mDataList.size();
		if (size == 0) {
			return;
		}
		float centerY = mViewHeight / 2f;
		int half = VISIBLE_ROWS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			float y = centerY + i * mRowHeight + mMoveLen;
			// 0 in the middle, 1 at two rows away or further.
			float ratio = Math.min(1f, Math.abs(y - centerY) / (2 * mRowHeight));
			float textSize = mMaxTextSize - (mMaxTextSize - mMinTextSize) * ratio;
			int alpha = (int) (MAX_ALPHA - (MAX_ALPHA - MIN_ALPHA) * ratio);
			mPaint.setTextSize(textSize);
			mPaint.setAlpha(alpha);
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			float baseline = y - (fm.ascent + fm.descent) / 2f;
			canvas.drawText(mDataList.get(indexAt(mCurrentSelected + i)),
					mViewWidth / 2f, baseline, mPaint);
		}
	}

	/**
	 * Wraps any offset into the list, e.g. -1 becomes the last item.
	 */
	private int indexAt(int index) {
		int size = mDataList.size();
		return ((index % size) + size) % size;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mDataList.size() == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (mSettleAnimator != null) {
				mSettleAnimator.cancel();
			}
			mLastDownY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastDownY;
			mLastDownY = event.getY();
			// A drag of more than half a row hands the middle to the neighbouring item.
			while (mMoveLen > mRowHeight / 2) {
				mCurrentSelected = indexAt(mCurrentSelected - 1);
				mMoveLen -= mRowHeight;
			}
			while (mMoveLen < -mRowHeight / 2) {
				mCurrentSelected = indexAt(mCurrentSelected + 1);
				mMoveLen += mRowHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			settle();
			break;
		}
		return true;
	}

	/**
	 * Slides the remaining offset back to 0, then reports the selected text.
	 */
	private void settle() {
		if (Math.abs(mMoveLen) < 0.5f) {
			mMoveLen = 0;
			invalidate();
			performSelect();
			return;
		}
		mSettleAnimator = ValueAnimator.ofFloat(mMoveLen, 0);
		mSettleAnimator.setDuration(150);
		mSettleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mMoveLen = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		mSettleAnimator.addListener(new AnimatorListenerAdapter() {
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!cancelled) {
					mMoveLen = 0;
					performSelect();
				}
			}
		});
		mSettleAnimator.start();
	}

	private void performSelect() {
		if (mSelectListener != null) {
			mSelectListener.onSelect(mDataList.get(mCurrentSelected));
		}
	}

	public interface OnSelectListener {
		void onSelect(String text);
	}
}
