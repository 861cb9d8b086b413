/*
 * Wraps a pointer to a native route and reads its data through native methods: length, times,
 * shape points, driving descriptions, traffic (TMC) sections and display options. The constructor
 * takes one native reference for a nonzero pointer, and finalize gives that reference back. Each
 * accessor first checks that the pointer is nonzero. Otherwise it returns a fixed fallback (0,
 * null, false, Type.offline or TmcStyle.normal) without calling native code. Equality and hashing
 * compare the pointer value, not object identity.
 */
package com.ellaza.navi;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;

import com.ellaza.mapdal.DateTime;

public class RouteBase {
    /**
     * 用于表示不使用当前距离，此时距离按照路线引导的算法进行计算。
     */
    public static final int NO_USE_CURRENT_DISTANCE = 0x7fffffff;
    private static final String TAG = "[RouteBase]";

    /**
     * 路线类型的值。
     */
    public class Type {
        /** 离线容错路线 */
        public static final int offline = 1;
        /** 在线路线，此种路线只有发送算路请求成功后才返回。 */
        public static final int online = 2;
    }

    /**
     * 行车变化描述的容器。
     */
    public class DirectionsFlag {
        /** 使用原始的 */
        public static final int origin = 0;
        /** 使用合并的，即隐藏与生成。 */
        public static final int merged = 1;
        /** 展开，未生成的 */
        public static final int expand = 2;
    }

    /**
     * 路况条类型。
     */
    public class TmcStyle {
        /** 正常类型 */
        public static final int normal = 1;
        /** 弱化 */
        public static final int weaker = 2;
    }

    /**
     * Zero means no route is attached. That is the state after construction with 0 and after
     * finalize, and every method tests for it before calling native code.
     */
    private long mRouteBase = 0;
    /**
     * 利用一个native层路线指针构造一个 <code>RouteBase</code> 对象。
     * 用户不可调用此接口，否则可能引起native层崩溃。
     * @param nativeObj native层路线指针。
     */
    public RouteBase(long nativeObj) {
        // The pointer is stored as given; a wrapper built with 0 returns its fallback from every
        // method.
        mRouteBase = nativeObj;
        if(mRouteBase != 0) {
            // Each nonzero wrapper holds its own native reference, matched by the single
            // nativeRelease in finalize, so two wrappers built from the same pointer hold two
            // references.
            nativeAddRef(mRouteBase);
        }
    }
    /**
     * 返回native层路线指针。
     * 用户不可调用此接口，否则可能引起native层崩溃。
     * @return native层路线指针。
     */
    public long getRouteBase() {
        // This is the value that equals and hashCode compare; it is 0 for a wrapper built with 0.
        return mRouteBase;
    }
    /**
     * 判断其它路线是否与当前指定的路线相等。
     * @param other 其它路线
     * @return 是否相等。
     */
    @Override
    public boolean equals(Object other) {
        // Two wrappers are equal when they point to the same native route, even if they are
        // different Java objects. hashCode is derived from the same pointer, so equal routes land
        // in the same hash bucket.
        if(!(other instanceof RouteBase)) {
            // Also covers null, since instanceof is false for null.
            return false;
        }
        RouteBase otherRouteBase = (RouteBase)other;
        // Subclass instances also compare by pointer, because instanceof accepts them.
        return mRouteBase == otherRouteBase.getRouteBase();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit pointer into 32 bits by XORing its high half into its low half. For
        // pointer 0x100000002 the halves 0x1 and 0x2 give 3.
        return (int)(mRouteBase ^ (mRouteBase >>> 32));
    }

    @Override
    public void finalize() {
        // A zero pointer never had a reference added, so nothing is released. Zeroing after the
        // release keeps a repeated finalize call from releasing the same reference twice.
        if(mRouteBase != 0) {
            nativeRelease(mRouteBase);
            mRouteBase = 0;
        }
    }

    /**
     * 获取路线类型。
     * <p>
     * 取值说明:<br/>
     * {@link Type#offline} 离线容错路线<br/>
     * {@link Type#online} 在线路线
     * @return 路线类型值。
     */
    public int getType() {
        if(mRouteBase != 0) {
            return nativeGetType(mRouteBase);
        } else {
            // With no route the type falls back to offline rather than to an error value.
            return Type.offline;
        }
    }

    /**
     * 获取路线长度。
     * @return 路线长度。
     */
    public int getLength() {
        if(mRouteBase != 0) {
            return nativeGetLength(mRouteBase);
        } else {
            return 0;
        }
    }

    /**
     * 获取剩余时间。
     * <p>
     * vehiclePointIndex小于0，从起点到终点的总用时，剩余时间使用normalSpeed。
     * @param vehiclePointIndex 当前车点所在的 shape 点索引。
     * @param normalSpeed 正常行驶的速度(km/h)(<1并且>120会使用默认速度)。
     * @return 剩余时间(秒)。
     */
    public int getRemainingTime(int vehiclePointIndex, float normalSpeed) {
        if(mRouteBase != 0) {
            // Both arguments are passed unchanged, so the Javadoc's rules for a negative index and
            // an out-of-range speed are not checked here.
            return nativeGetRemainingTime(mRouteBase, vehiclePointIndex, normalSpeed);
        } else {
            return 0;
        }
    }

    /**
     * 获取估计时间。
     * @return 路线估计时间(秒)。
     */
    public int getEstimatedTime() {
        if(mRouteBase != 0) {
            return nativeGetEstimatedTime(mRouteBase);
        } else {
            return 0;
        }
    }

    /**
     * 获取生成路线时使用的方案。
     * @return  返回线路的生成方案信息。
     */
    public RoutePlan getPlan() {
        if(mRouteBase != 0) {
            return nativeGetPlan(mRouteBase);
        } else {
            return null;
        }
    }

    /**
     * 获取行车方向。
     * 若与文档上的结果不一致，建议按照与1进行位与，为1不是右侧通行。若等于0应判断RoutePlan中的值
     * 然后执行地图库中的 Map 方面的 setRightHandDriveEnabled 或
     * RouteSimulator中的setRightHandDriveEnabled，结果不能保证完全正确。
     * <p>
     * 取值说明:
     * 1表示右侧通行，2表示左侧掉头，4表示在Uturn方式下左侧掉头需跟随进入，4与方向同时使用，
     * 如0为左侧掉头不跟随进入Uturn; 4是左侧掉头跟随进入Uturn; 1为右侧掉头不掉跟随进入Uturn; 
     * 5是右侧掉头跟随进入Uturn。
     * @return 返回值<=0表示无效，>=1表示右侧通行,能进行位与，判断是否是左侧掉头或需跟随进入Uturn。
     */
    public int getStartDirection() {
        if(mRouteBase != 0) {
            // The result is a bit set: 5 = 1 | 4 means right-hand travel with following into the
            // U-turn. The 0 returned for no route falls in the range the Javadoc calls invalid.
            return nativeGetStartDirection(mRouteBase);
        } else {
            return 0;
        }
    }

    /**
     * 获取线路整体的包络矩形。
     * <p>
     * 注意,此处返回的数据是未经过引导处理的。
     * @return 包络矩形。
     */
    public Rect getBoundingBox() {
        if(mRouteBase != 0) {
            return nativeGetBoundingBox(mRouteBase);
        } else {
            return null;
        }
    }

    /**
     * 获取线路起点的位置。
     * <p>
     * 注意,此处返回的数据是未经过引导处理的。
     * @return 位置。
     */
    public Point getFirstShapePoint() {
        if(mRouteBase != 0) {
            return nativeGetFirstShapePoint(mRouteBase);
        } else {
            return null;
        }
    }

    /**
     * 获取线路终点的位置。
     * <p>
     * 注意,此处返回的数据是未经过引导处理的。
     * @return 位置。
     */
    public Point getLastShapePoint() {
        if(mRouteBase != 0) {
            return nativeGetLastShapePoint(mRouteBase);
        } else {
            return null;
        }
    }

    /**
     * 设置路线描述的标记。
     * @param flag 路线描述的标记。
     * <p>
     * 取值说明:
     * {@link DirectionsFlag#origin} 使用原始的<br/>
     * {@link DirectionsFlag#merged} 使用合并的，即隐藏与生成<br/>
     * {@link DirectionsFlag#expand} 展开，未生成的
     */
    public void setDirectionsFlag(int flag) {
        if(mRouteBase != 0) {
            // getDescriptionNumber counts the descriptions chosen by this flag, so set it before
            // reading descriptions; with no route the call is ignored.
            nativeSetDirectionsFlag(mRouteBase, flag);
        }
    }

    /**
     * 获取指定位置所在的简单描述索引。
     * @param shapePointIndex shape点的索引。
     * @return 指定位置所在的简单描述索引。
     */
    public int getCurrentIndexInDescriptions(int shapePointIndex) {
        if(mRouteBase != 0) {
            return nativeGetCurrentIndexInDescriptions(mRouteBase, shapePointIndex);
        } else {
            return 0;
        }
    }

    /**
     * 获取使用setDirectionsFlag设定的路线描述个数。
     * 每一个路线描述都有多个子图标。
     * @return 路线描述的个数。
     */
    public int getDescriptionNumber() {
        if(mRouteBase != 0) {
            return nativeGetDescriptionNumber(mRouteBase);
        } else {
            return 0;
        }
    }

    /**
     * 指定路线描述索引获取对应描述的描述信息。
     * @param simpleDescriptionIndex 路线描述的索引，在0到DescriptionNumber-1的范围内。
     * @return 路线描述显示的信息。
     */
    public RouteDescriptionItem getDescriptionItem(int simpleDescriptionIndex, int turnIconIndex) {
        if(mRouteBase != 0) {
            // turnIconIndex reaches native code as its type argument. simpleDescriptionIndex
            // should lie in 0 to getDescriptionNumber() - 1 and is not range-checked here.
            return nativeGetDescriptionItem(mRouteBase, simpleDescriptionIndex, turnIconIndex);
        } else {
            return null;
        }
    }

    /**
     * 根据路况描述项的索引获取对应的tmc信息。
     * 当存在引导时，会获取引导tmc更新区域的tmc信息。
     * @param descIndex tmc描述项索引，从0开始计数。
     * @return tmc信息的集合。
     */
    public TmcSections getDescriptionItemTmcSection(int descIndex) {
        // A negative index is rejected here before reaching native code, so null means either no
        // route or an index below 0.
        if(mRouteBase != 0 && descIndex >= 0) {
            return nativeGetDescriptionItemTmcSection(mRouteBase, descIndex);
        } else {
            return null;
        }
    }

    /**
     * 获取对应的tmc信息的时间。
     * 只有在线路线才含有Tmc时间。
     * @return Tmc时间。
     */
    public DateTime getTmcTime() {
        if(mRouteBase != 0) {
            return nativeGetTmcTime(mRouteBase);
        } else {
            return null;
        }
    }

    /**
     * 获取全览下线路的tmc信息。
     * <br>
     * 全览下的TmcSections返回的是基于路线整条线长度的百分比数据。
     * @param pixelLength 用于计算点数的pixel长度。
     * @return tmc信息的集合。
     */
    public TmcSections getTmcSections(int pixelLength) {
        if(mRouteBase != 0) {
            // pixelLength is passed unchanged. The result's mode field tells whether ends or
            // pixels hold the section positions.
            return nativeGetTmcSections(mRouteBase, pixelLength);
        } else {
            return null;
        }
    }

    /**
     * 限定生成tmc可视的点数范围，并基于限定范围返回过滤后tmcBar(用于点构造)
     * @param pixelLength 用于计算点数的pixel长度
     * @return 符合条件的tmcBar。
     */
    public TmcSections getTmcBar(int pixelLength) {
        if(mRouteBase != 0) {
            return nativeGetTmcBar(mRouteBase, pixelLength);
        } else {
            return null;
        }
    }

    /**
     * 获取路线中划分的段。
     * @return 返回划分段的总数。
     */
    public int getSegmentNumber() {
        if(mRouteBase != 0) {
            return nativeGetSegmentNumber(mRouteBase);
        } else {
            return 0;
        }
    }

    /**
     * 根据路线划分的段索引获取段所包含的细链点。
     * @param segmentIndex 段的索引。
     * @return 位置的数组。
     */
    public Point[] getSegmentFinePoints(int segmentIndex) {
        if(mRouteBase != 0) {
            // segmentIndex should be below getSegmentNumber() and is not range-checked here.
            return nativeGetSegmentFinePoints(mRouteBase, segmentIndex);
        } else {
            return null;
        }
    }

    /**
     * 线路是否含有特殊的交通工具（ 如船等 ）。
     * <p>
     * 若返回true，则需要地图库中的接口setSpecialTrafficTool接口设定线路的交通工具类型。
     * @return 是否包含船等交通工具。
     */
    public boolean hasSailingRoute() {
        if(mRouteBase != 0) {
            return nativeHasSailingRoute(mRouteBase);
        } else {
            return false;
        }
    }

    /**
     * 线路是否包含收费路段。
     * @return 是否包含收费路段。
     */
    public boolean hasToll() {
        if(mRouteBase != 0) {
            return nativeHasToll(mRouteBase);
        }
        // Without a route the method reports no toll section.
        return false;
    }

    /**
     * 获取线路描述信息，此描述是用于显示的，包括了线路长度等信息。
     * @return 线路描述信息，为空时返回null。
     */
    public String getDescription(){
        if(mRouteBase != 0) {
            // The native string is checked before it is returned.
            String desc = nativeGetDescription(mRouteBase);
            if(!TextUtils.isEmpty(desc)){
                return desc;
            }
            // An empty native string becomes null, so callers see null both for no route and for
            // no text, and never an empty string.
            return null;
        } else {
            return null;
        }
    }
    
    /**
     * 启用或禁用在线路线路况的颜色设置功能。
     * <br>
     * 通过调用启用路况颜色功能，并在导航进入引导后调用{@link RouteSimulator}的{@link 
     * RouteSimulator#setTmcStyle(int)}函数，根据实际路况绘制线路可视化的路况，
     * 返回路线类型为{@link Type#offline}的线路和导航结束后路况颜色不再更新。一条路线仅允许切换路况样式一次。
     * @param enable 启用或禁用路况的颜色，默认情况下不启用。
     */
    public void enableTmcColors(boolean enable){
        if(mRouteBase != 0) {
            // Ignored with no route, so enabling before a route is attached has no effect.
            nativeEnableTmcColors(mRouteBase, enable);
        }
    }

    /**
     * 是否启用了路况功能。
     * @return true或false。
     */
    public boolean isTmcColorsEnabled(){
        if(mRouteBase != 0) {
            return nativeIsTmcColorsEnabled(mRouteBase);
        }
        return false;
    }

    /**
     * 在导航进入引导后调用此函数，根据实际路况绘制线路可视化的路况，
     * 返回路线类型为离线的线路和导航结束后路况颜色不再更新。一条路线仅允许切换路况样式一次。
     * 线路可视化的路况是基于用户的引导位置，引导位置至引导路径结束前存在覆盖路段的路况更新项（且更新时间大于收到该项的上一个更新项时间）覆盖该路段，随着引导的进行，
     * 当时间轴较大或索引值大于引导路径中覆盖项的索引时，该覆盖项将失效，覆盖该路段的可能为更新或更早的路况或无覆盖（当失效的是最后一个覆盖项），
     * 在下一次切换路况颜色之前请以最后一次的设置为准（初始值为路况不更新），某些情况下切换路况后该路线的路况可能仍为原始路况（返回RouteBase为非准确类型）。
     * @param tmcStyle 更新路况的样式，{@link TmcStyle}的值之一。
     */
    public void setTmcStyle(int tmcStyle) {
        if(mRouteBase != 0) {
            // tmcStyle is not checked against the TmcStyle values before the native call.
            nativeSetTmcStyle(mRouteBase, tmcStyle);
        }
    }

    /**
     * 获取更新的路况样式。
     * @return TmcStyle的值之一。
     */
    public int getTmcStyle() {
        if(mRouteBase != 0) {
            return nativeGetTmcStyle(mRouteBase);
        }
        // With no route the style reads as TmcStyle.normal.
        return TmcStyle.normal;
    }

    /**
     * 线路是否支持TMC更新。该接口依赖路线desc信息，第一次生成的线路默认desc信息为空，加载后该项会更新。
     * 请用户根据实际需求判断是否需要重新计算路线。
     * @return 如果返回true，则可以使用{@link #setTmcStyle}更新离线路线的路况状态，反之无法使用。
     */
    public boolean isTmcSupported() {
        if(mRouteBase != 0) {
            return nativeIsTmcSupported(mRouteBase);
        }
        return false;
    }

    /**
     * 测试指定的点是否在路线上。
     * @param point 要测试的点。
     * @param tolerance 允许的误差范围(像素，根据放大的层级自动根据该值计算与计算点的误差范围)。
     * @return 是否在路线上。
     */
    public boolean testPoint(Point point, int tolerance) {
        if(mRouteBase != 0) {
            // point must not be null while a route is attached, since its x and y are read before
            // the call; with no route point is never touched.
            return nativeTestPoint(mRouteBase, point.x, point.y, tolerance);
        } else {
            return false;
        }
    }

    // Native functions
    private static native void nativeRelease(long routeBase);
    /**
     * These static natives receive only the pointer, so all route state lives behind it.
     */
    private static native void nativeAddRef(long routeBase);
    private static native int nativeGetType(long routeBase);
    private static native int nativeGetLength(long routeBase);
    private static native int nativeGetRemainingTime(long routeBase, int index, float speed);
    private static native int nativeGetEstimatedTime(long routeBase);
    private static native RoutePlan nativeGetPlan(long routeBase);
    private static native int nativeGetStartDirection(long routeBase);
    private static native Rect nativeGetBoundingBox(long routeBase);
    private static native Point nativeGetFirstShapePoint(long routeBase);
    private static native Point nativeGetLastShapePoint(long routeBase);
    private static native void nativeSetDirectionsFlag(long routeBase, int flag);
    private static native int nativeGetCurrentIndexInDescriptions(long routeBase, int index);
    private static native int nativeGetDescriptionNumber(long routeBase);
    private static native RouteDescriptionItem nativeGetDescriptionItem(long routeBase, int index, int type);
    private static native TmcSections nativeGetDescriptionItemTmcSection(long routeBase, int index);
    private static native DateTime nativeGetTmcTime(long routeBase);
    private static native TmcSections nativeGetTmcSections(long routeBase, int pixelLength);
    private static native TmcSections nativeGetTmcBar(long routeBase, int pixelLength);
    private static native int nativeGetSegmentNumber(long routeBase);
    private static native Point[] nativeGetSegmentFinePoints(long routeBase, int index);
    private static native boolean nativeHasSailingRoute(long routeBase);
    private static native boolean nativeHasToll(long routeBase);
    private static native String nativeGetDescription(long routeBase);
    /**
     * These six are instance natives, so under JNI they also receive this RouteBase object, unlike
     * the static ones above.
     */
    private native void nativeEnableTmcColors(long routeBase, boolean enable);
    private native boolean nativeIsTmcColorsEnabled(long routeBase);
    private native void nativeSetTmcStyle(long routeBase, int tmcType);
    private native int nativeGetTmcStyle(long routeBase);
    private native boolean nativeIsTmcSupported(long routeBase);
    private native boolean nativeTestPoint(long routeBase, int x, int y, int tolerance);
}
