/*
 * ImageView showing a picture drawn by native code. The first instance constructed registers
 * itself through nativeInit, guarded by a static flag. Native code decides visibility through
 * shouldDisplay and shouldDisplayOpenButton. The private render() allocates an ARGB_8888 bitmap
 * sized from the layout params, has nativeRender fill it, then either notifies the static Listener
 * or changes its own visibility. setVisibility forwards show and hide to native open() and
 * closeOnce() and frees the bitmap on hide.
 */
package com.ellaza.navi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ExpandView extends ImageView {
	private final static String TAG = "[ExpandView]";

	/**
	 * Static, so only the first instance ever calls nativeInit.
	 */
	private static boolean mInited = false;
	/**
	 * Static, so every view shares the listener set last through setListener.
	 */
	private static Listener mListener = null; 
	
	/**
	 * Copied from the last LayoutParams; render() sizes its bitmap from these.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	private Bitmap mBitmap = null;
	
	/**
	 * Last value passed through setVisibility; repeating the same value does nothing.
	 */
	private int mVisiable = View.VISIBLE;
	private boolean mNeedResize = false;

	public ExpandView(Context context) {
		super(context);
		
		init();
	}
	
	public ExpandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
    }
	
	public ExpandView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}
	
	private void init() {
		if (!mInited) {
			nativeInit(this);
			mInited = true;
		}
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		
		mWidth = params.width;
		mHeight = params.height;
		
		resizeScreen(mWidth, mHeight);
		
		mNeedResize = true;
	}
	
	@Override
	public void setVisibility(int visibility) {
		if (visibility != mVisiable) {
			switch (visibility) {
			case View.VISIBLE:
				// Showing calls native open() only when native code says the open button should be
				// shown.
				if (shouldDisplayOpenButton()) {
					open();
				}
				break;
				
			default:
				// Any value other than VISIBLE, INVISIBLE or GONE, lands here; closeOnce() runs
				// only while native code still wants the view displayed.
				if (shouldDisplay()) {
					closeOnce();
				}
				
				// The image is cleared first, so a view shown again before the next render() does not
				// draw the recycled bitmap.
				setImageDrawable(null);
				if (null != mBitmap
					&& !mBitmap.isRecycled()) {
					mBitmap.recycle();
				}
				mBitmap = null;
				break;
			}
			
			mVisiable = visibility;
			super.setVisibility(visibility);
		}
	}

	/**
	 * Keys for setOtherConfig and getOtherConfig.
	 */
	public class EVConfig {
		public final static int showUnitInHZ = 0x21;
		/** 绘制无关道路 */
		public final static int drawIrrelevantRoads = 0x22;
		/** 隐藏标题栏 */
		public final static int hideTitleBar = 0x23;
	}

	/**
	 * Keys for setColorConfig and getColorConfig.
	 */
	public class EVColor {
		/** 标题栏颜色 0xAARRGGBB*/
		public final static int titleBar = 0x1;
		/** 进度条颜色 0xAARRGGBB*/
		public final static int progressBar = 0x2;
		/** 标题栏文字颜色 0xAARRGGBB*/
		public final static int titleBarText = 0x3;
	}

	/**
	 * Keys for setSizeConfig and getSizeConfig.
	 */
	public class EVSize {
		/** 标题栏高度 */
		public final static int titleBarHeight = 0x10;
	}
	
	public void setListener(Listener l) {
		mListener = l;
	}
	
	public static interface Listener {
		public void onShouldDisplay();
		public void onShouldHidden();
		public void onShouldDisplayOpenButton();
	}
	
	public static void setColorConfig(int key, boolean state, int color) {
		setColor(key, state, color);
	}
	
	public static int getColorConfig(int key, boolean state) {
		return getColor(key, state);
	}
	
	public static int setSizeConfig(int key, int size) {
		return setSize(key, size);
	}
	
	public static int getSizeConfig(int key) {
		return getSize(key);
	}
	
	public static void setOtherConfig(int key, boolean value) {
		setBooleanConfig(key, value);
	}
	
	public static boolean getOtherConfig(int key) {
		return getBooleanConfig(key);
	}

	/**
	 * Draws into the caller's bitmap, unlike the private render() that uses this view's own
	 * bitmap.
	 */
	public static void render(Bitmap bitmap) {
		nativeRender(bitmap);
	}
	
	/**
	 * After setLayoutParams with 300 × 200, mNeedResize is true, so a new 300 × 200 bitmap
	 * replaces the old one. When hidden without a listener, setVisibility(INVISIBLE) frees the
	 * bitmap; with a listener, visibility is untouched, so it is freed here.
	 */
	private void render() {
		if (shouldDisplay()) {
			if (null == mBitmap
				|| mNeedResize) {
				mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
				setImageBitmap(mBitmap);
				
				mNeedResize = false;
			}
			
			nativeRender(mBitmap);
			
			invalidate();
			
			if (null != mListener) {
				mListener.onShouldDisplay();
			} else {
				setVisibility(View.VISIBLE);
			}
		} else {
			if (null != mListener) {
				mListener.onShouldHidden();
				
				setImageDrawable(null);
				if (null != mBitmap
					&& !mBitmap.isRecycled()) {
					mBitmap.recycle();
				}
				mBitmap = null;
			} else {
				setVisibility(View.INVISIBLE);
			}
		}
		
		// Reported only to a listener; there is no fallback without one.
		if (shouldDisplayOpenButton()) {
			if (null != mListener) {
				mListener.onShouldDisplayOpenButton();
			}
		}
	}
	
	/**
	 * Recycles a bitmap still held when the view is collected.
	 */
	@Override
	protected void finalize() {
		if (null != mBitmap
			&& !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}

	private static native void nativeInit(ExpandView ev);
	
	private static native int setSize(int key, int size);
	private static native int getSize(int key);
	
	private static native void setColor(int key, boolean state, int color);
	private static native int getColor(int key, boolean state);
	
	private static native void setBooleanConfig(int key, boolean state); 
	private static native boolean getBooleanConfig(int key); 
	
	private static native void nativeRender(Bitmap bitmap);
	
	/**
	 * 设置显示尺寸
	 * @param width：显示宽度
	 * @param height：显示高度
	 */
	public static native void resizeScreen(int width, int height);
	
	/**
	 * 是否需要显示窗口控件<br>
	 * <Listener#onShouldDisplay>
	 */
	public static native boolean shouldDisplay();
	
	/**
	 * 是否需要显示MapbarExpandView的打开控件<br>
	 * <Listener#onShouldDisplayOpenButton>
	 */
	public static native boolean shouldDisplayOpenButton();
	
	/**
	 * 显示MapbarExpandView
	 */
	public static native void open();
	
	/**
	 * 关闭一次MapbarExpandView
	 */
	public static native void closeOnce();
}
