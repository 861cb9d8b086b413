package com.ellaza.navi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ellaza.mapdal.InitializationException;

/**
 * Draws the route ahead of the vehicle on top of the image. Native code pushes new points through
 * a callback, and the view then projects them to the screen.
 */
public class RoutePointView extends ImageView {
	/** 车点之后的路点个数。 */
	private static final int ROUTE_POINT_LEN = 2000;	
	/** 每次投影的点个数。 */
	private static final int ROUTE_UPDATE_LEN = 100;
	/** 无效的分离标记值。 */
	private static final float INVALID_VALUE = (float) -10000.0;
	/**
	 * The view is unusable until init() has been called. Before that, setters return without doing
	 * anything and getters return their defaults.
	 */
	private static final String TAG = "[RoutePointView]";
	/** 最大缩放级别。 */
	private static final float MAX_SCALE = (float) (40.0);

	/** Native对象句柄。 */
	private volatile long mHandle = 0;
	/** 画笔。 */
	private Paint mPaint = null;
	/** 绘制用路径。 */
	private Path mPath = null;
	/** 线路外边缘的宽度。 */
	private float mRouteOutlineWidth = (float) (20.0);
	/** 线路的宽度。 */
	private float mRouteWidth = (float) (12.0);
	/** 线路的颜色。 */
	private int mRouteColor = 0xFFFFFF00;
	/** 线路外边缘的颜色。 */
	private int mRouteOutlineColor = (0xFFFF<<16);
	/** 是否已经初始化。 */
	private boolean mInited = false;
	/** 当前的地图模式。 */
	private int mMode = Mode.SKY;
	/** 是否需要绘制。 */
	private boolean mNeedDraw = false;
	/** 是否应该清除，路线为空，或者线少于2个点，此时应该清屏。 */
	private boolean mClearBackground = false;
	/** 线路点数据。 */
	private float[] mRoutePoints = null;
	/** 线路外边缘点坐标数据。 */
	private float[] mRouteOutlinePoints = null;
	/** 是否启用平滑路线。 */
	private boolean mEnableSmooth = true;
	/** NAVIX Engine事件种类。 */
	private static final class Event{
		/** 路线点变化。 */
		public static final int pointsChanged = 0;
	};
	/** 内部使用的回调。 */
	private interface InternalEventHandler{
		/**
		 * Called by native code, which may not be on the UI thread; the view posts updatePoint to
		 * its UI thread.
		 */
		public void onRoutePointViewEvent(final int eventType);
	};
	/** 构造函数。
	 * @param context 上下文。
	 */
	public RoutePointView(Context context) {
		super(context);
		init(context);
	}
	
	/** 构造函数。
	 * @param context 上下文。
	 * @param attr 界面属性。
	 */
	public RoutePointView(Context context, AttributeSet attr) {
		super(context, attr);
		init(context);
	}
	
	public RoutePointView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init(context);
	}
	
	/** 初始化工作。
	 * @param context 上下文。
	 */
	private void init(Context context) {
		mPaint = new Paint();
		mPath = new Path();
	}
	
	/** 初始化。
	 * @throws InitializationException 如果底层环境没初始化，则抛出异常。
	 */
	public void init() throws InitializationException {
		// NaviSession must be initialized first, otherwise this throws. A second init() call while
		// already initialized does nothing.
		if(!NaviSession.getInstance().isInited()) {
			throw new InitializationException(
					"NativeEnv is not initialized, so that NaviSession cann't be initialized!");
		}
		if(!mInited) {
			mHandle = nativeAlloc(ROUTE_POINT_LEN, ROUTE_UPDATE_LEN, 
					new RoutePointView.InternalEventHandler() {
				@Override
				public void onRoutePointViewEvent(final int eventType) {
					switch(eventType) {
					case Event.pointsChanged:
						// The points are fetched and drawn on the UI thread, whichever thread calls.
						post(new Runnable() {
							@Override
							public void run() {
								updatePoint();
							}
						});
						break;
					default:
						break;
					}
				}
			});
			mInited = true;
		}
	}
	
	/** 清空当前资源。 */
	public void cleanup() {
		// Frees the native handle and resets the flags, so init() can allocate a new handle later.
		if(mInited) {
			if(mHandle != 0) {
				nativeFree(mHandle);
				mHandle = 0;
			}
			mInited = false;
		}
	}
	
	/** 获得绘制的点坐标。
	 * @param pointSize 指定点大小（以平均一个点占用的屏幕像素数为参考）。
	 * @return 绘制点共享数据空间，使用者不用主动释放。
	 */
	protected float[] getDrawPoints(float pointSize) {
		if(!mInited || mHandle == 0) return null;
		return nativeGetDrawPoint(mHandle, pointSize);	
	}
	
	/** 设置查询车点的误差范围。
	 * @param eps 查询范围的误差。
	 */
	public void setEps(float eps) {
		if(!mInited || mHandle == 0) return;
		nativeSetEps(mHandle, eps);
	}
	
	/** 获得查询车点的误差范围。
	 * @return 查询范围的误差。
	 */
	public float getEps() {
		if(!mInited || mHandle == 0) return (float)0.0;
		return nativeGetEps(mHandle);
	}
	
	/** 设置地图模式。
	 * @param mode 地图模式。
	 */
	public void setMode(int mode) {
		if(!mInited) return;
		mMode = mode;
	}
	
	/** 获得当前地图模式。
	 * @return 地图模式。
	 */
	public int getMode() {
		return mMode;
	}
	
	/** 设置 Engine的摄像机位置。
	 * 
	 * @param x X坐标。
	 * @param y Y坐标。
	 * @param z Z坐标。
	 */
	public void setEyePos(float x, float y, float z) {
		if(!mInited || mHandle == 0) return;
		nativeSetEyePos(mHandle, x, y, z);
	}
	
	/** 设置缩放级别。
	 * @param scale 缩放级别。
	 */
	public void setScale(float scale) {
		if(!mInited || mHandle == 0) return;
		// The scale is stored as an angle equal to MAX_SCALE minus scale. For example, scale 10 is
		// stored as angle 30, and getScale turns it back the same way.
		nativeSetAngle(mHandle, (MAX_SCALE - scale));
	}
	
	/** 获得缩放级别。
	 * @return 缩放级别。
	 */
	public float getScale() {
		if(!mInited || mHandle == 0) return (float)0.0;
		return (MAX_SCALE - nativeGetAngle(mHandle));
	}
	
	/** 设置视距与屏幕纵向一半的比值。
	 * @param aspectRatio 屏幕纵横比。
	 */
	public void setAspectRatio(float aspectRatio) {
		if(!mInited || mHandle == 0) return;
		nativeSetAspectRatio(mHandle, aspectRatio);
	}
	
	/** 得到屏幕纵横比。
	 * @return 屏幕纵横比。
	 */
	public float getAspectRatio() {
		if(!mInited || mHandle == 0) return (float)0.0;
		return nativeGetAspectRatio(mHandle);
	}
	
	/** 设置导航路线的宽度。
	 * @param width 路线宽度，须大于4。
	 */
	public void setRouteWidth(float width) {
		if(!mInited) return;
		// Widths of 4 or less are ignored and the old width is kept. setRouteOutlineWidth does the
		// same with a limit of 8.
		if(width > 4) {
			mRouteWidth = width;
		}
	}
	
	/** 获得导航路线的宽度。
	 * @return 路线宽度。
	 */
	public float getRouteWidth() {
		return mRouteWidth;
	}
	
	/** 设置导航路线外轮廓的线宽。
	 * @param width 线宽，须大于8。
	 */
	public void setRouteOutlineWidth(float width) {
		if(!mInited) return;
		if(width > 8) {
			mRouteOutlineWidth = width;
		}
	}
	
	/** 获得导航路线外轮廓的线宽。
	 * @return 线宽。
	 */
	public float getRouteOutlineWidth() {
		return mRouteOutlineWidth;
	}
	
	/** 设置导航路线的颜色。
	 * @param color 颜色。
	 */
	public void setRouteColor(int color) {
		if(!mInited) return;
		mRouteColor = color;
	}
	
	/** 获得导航路线的颜色。
	 * @return 颜色。
	 */
	public int getRouteColor() {
		return mRouteColor;
	}
	
	/** 设置导航路线外轮廓的颜色。
	 * @param color 颜色。
	 */
	public void setRouteOutlineColor(int color) {
		if(!mInited) return;
		mRouteOutlineColor = color;
	}
	
	/** 获得导航路线外轮廓的颜色。
	 * @return 颜色。
	 */
	public int getRouteOutlineColor() {
		return mRouteOutlineColor;
	}
	
	/** 设置是否启用平滑路线。
	 * @param enable true 为启用，false 为不启用。
	 */
	public void enableSmooth(boolean enable) {
		if(!mInited) return;
		mEnableSmooth = enable;
	}
	
	/** 获得是否启用平滑路线。
	 * @return true 为启用，false 为不启用。
	 */
	public boolean isSmoothEnabled() {
		return mEnableSmooth;
	}

	/* (non-Javadoc)
	 * @see android.widget.ImageView#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(mNeedDraw) {
			drawPath(canvas);
		}
		// The route is drawn before super.onDraw, so the image is painted on top of it.
		super.onDraw(canvas);
	}
	
	/** 绘制路径。
	 * @param canvas 要绘制的画布。
	 */
	private void drawPath(Canvas canvas) {
		// One transparent clear, then drawing stops until the next points update sets mNeedDraw
		// again. drawColor with TRANSPARENT draws with SRC_OVER, so it leaves the canvas
		// unchanged.
		if(mClearBackground) {
			canvas.drawColor(Color.TRANSPARENT);
			mClearBackground = false;
			mNeedDraw = false;
		} else {
			drawPath(canvas, mRouteOutlinePoints, mRouteOutlineColor);
			drawPath(canvas, mRoutePoints, mRouteColor);
		}
	} 

	/**
	 * 绘制该视图。
	 * @param canvas 被绘制的画布。
	 * @param points  数据点坐标。
	 * @param color 线条颜色。
	 */
	private void drawPath(Canvas canvas, float[] points, int color) {
		// halfHeight is the full measured height, not half. In ROAD mode, y is flipped as
		// halfHeight minus y, so y = 0 lands on the bottom edge of the view.
		final float halfWidth = this.getMeasuredWidth() / 2;
		final float halfHeight = this.getMeasuredHeight();
		// points holds x,y pairs. It must be non-null with at least 2 values; updatePoint only
		// skips arrays shorter than 4 values for the main route.
		float startPointX = points[0] + halfWidth;
		float startPointY;
		// SKY mode uses y as it comes. ROAD mode flips y against the view height.
		if(mMode == Mode.SKY) {
			startPointY = points[1];
		} else {
			startPointY = -points[1] + halfHeight;
		}
		mPath.reset();
		mPaint.reset();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setAntiAlias(true);
		mPaint.setColor(color);
		mPath.setFillType(Path.FillType.EVEN_ODD);
		mPath.moveTo(startPointX, startPointY);
		for(int i = 2; i < points.length; i+=2) {
			float endPointX = points[i];
			float endPointY = points[i + 1];
			if(endPointX != INVALID_VALUE && endPointY != INVALID_VALUE) {
				endPointX += halfWidth;
				if(mMode == Mode.ROAD) {
					endPointY = -endPointY + halfHeight;
				}
				if(mEnableSmooth) {
					// With smoothing on, each old point becomes a control point and the curve runs
					// to the midpoint. For example, from (0,0) toward (10,10) the curve ends at
					// (5,5), so the last real point is never reached.
					mPath.quadTo(startPointX, startPointY, 
							(startPointX + endPointX) / 2, (startPointY + endPointY) / 2);		
				} else {
					mPath.lineTo(endPointX, endPointY);
				}
				startPointX = endPointX;
				startPointY = endPointY;
			} else {
				// 判断是否到了最后断掉的位置
				if(i + 4 < points.length) {
					canvas.drawPath(mPath, mPaint);
					
					startPointX = points[i + 2] + halfWidth;
					if(mMode == Mode.SKY) {
						startPointY = points[i + 3];
					} else {
						startPointY = -points[i + 3] + halfHeight;
					}
					i += 2;
					
					mPath.reset();
					mPath.setFillType(Path.FillType.EVEN_ODD);
					mPath.moveTo(startPointX, startPointY );				
				}	        
			}
		}
		canvas.drawPath(mPath, mPaint);		
	}
	
	/** 更新当前需要绘制的点。 */
	private void updatePoint() 
	{
		// The outline points are only fetched when the route has at least 2 points. If not,
		// mRouteOutlinePoints keeps its earlier contents, and the clear flag prevents it from
		// being drawn.
		mRoutePoints = getDrawPoints(mRouteWidth);
		if (mRoutePoints == null || mRoutePoints.length < 4) {
			mClearBackground = true;
		} else {
			mRouteOutlinePoints = getDrawPoints(mRouteOutlineWidth);
		}
		mNeedDraw = true;
		this.invalidate();
	}
	
	/** Native函数：分配空间。
	 * @param routePointLen 车点后的路点个数。
	 * @param updateLen 每次投影的点个数。
	 * @param handler 用于处理事件的回调。
	 * @return long 类型，指向Native层的句柄。
	 */
	private static native long nativeAlloc(int routePointLen, int updateLen, 
			InternalEventHandler handler);
	/** Native函数：释放资源。
	 * @param handle 指向Native层的句柄。
	 */
	private static native void nativeFree(long handle);
	/** Native函数：设置Engine的摄像机位置。
	 * 
	 * @param handle 指向Native层的句柄。
	 * @param x X坐标。
	 * @param y Y坐标。
	 * @param z Z坐标。
	 */
	private static native void nativeSetEyePos(long handle, float x, float y, float z);
	/** Native函数：设置查询车点的误差范围。
	 * @param handle 指向Native层的句柄。
	 * @param eps 查询范围的误差。
	 */
	private static native void nativeSetEps(long handle, float eps);
	/** Native函数：获得查询车点的误差范围。
	 * @param handle 指向Native层的句柄。
	 * @return 查询范围的误差。
	 */
	private static native float nativeGetEps(long handle);
	/** Native函数：设置缩放级别。
	 * @param handle 指向Native层的句柄。
	 * @param scale 缩放级别。
	 */
	private static native void nativeSetAngle(long handle, float scale);
	/** Native函数：获得缩放级别。
	 * @param handle 指向Native层的句柄。
	 * @return 缩放级别。
	 */
	private static native float nativeGetAngle(long handle);
	/** Native函数：设置视距与屏幕纵向一半的比值。
	 * @param handle 指向Native层的句柄。
	 * @param aspectRatio 视距与屏幕纵向一半的比值。
	 */
	private static native void nativeSetAspectRatio(long handle, float aspectRatio);
	/** Native函数：得到屏幕纵横比。
	 * @param handle 指向Native层的句柄。
	 * @return 屏幕纵横比。
	 */
	private static native float nativeGetAspectRatio(long handle);
	/** Native函数：获得绘制的点坐标。
	 * @param handle 指向Native层的句柄。
	 * @param pointSize 指定点大小（以平均一个点占用的屏幕像素数为参考）。
	 * @return 绘制点共享数据空间，使用者不用主动释放。
	 */
	private static native float[] nativeGetDrawPoint(
			long handle, float pointSize);
	
	/**
	 * 地图模式(绘制路线的坐标模式)。
	 */
	public static final class Mode {
		/** 曲面模式。 */
		public static final int SKY = 0;
		/** 平面模式。 */
		public static final int ROAD = 1;
	};
}
