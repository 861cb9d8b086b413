/*
 * Runs a bus-transfer query between the start and end points carried in the launching Intent,
 * lists the returned plans, shows the segments of a chosen plan, and on "use" draws that plan on
 * the map owned by the NaviManager singleton before closing. The NaviManager holds the state
 * shared with the map screen: the result array, the selected index mBusRouteIndex, the overlay and
 * annotation lists and the fitted area. BusQuery reports progress through onBusQuery, which drives
 * the wait dialog and, on completion, stores the results and shows the list. The visibility of
 * btn_use marks which of the two modes is shown: visible means plan detail, gone means the plan
 * list.
 */
package com.ellaza.filedwork;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.bus.BusQuery;
import com.ellaza.bus.BusQueryInitParams;
import com.ellaza.bus.BusRoute;
import com.ellaza.bus.BusRoutePlan;
import com.ellaza.bus.BusSegment;
import com.ellaza.bus.BusSegmentBase;
import com.ellaza.bus.BusWalkSegment;
import com.ellaza.filedwork.model.bean.BusPoint;
import com.ellaza.filedwork.resource.NaviManager;
import com.ellaza.filedwork.resource.NaviSetting;
import com.ellaza.filedwork.ui.custom.spinner.MBSingleSpinner;
import com.ellaza.map.CustomAnnotation;
import com.ellaza.map.PolylineOverlay;
import com.ellaza.map.Vector2D;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 公交线路查询
 *
 */
public class MBBusActivity extends Activity implements OnClickListener,BusQuery.Listener{



	/**
	 * Header row for the detail list, inflated from the same layout as the footer and marked as
	 * the start point.
	 */
	private View headView;
	/**
	 * Footer row for the detail list, marked as the end point.
	 */
	private View footView;
	/**
	 * Parameters with a height of 1 pixel, used in the detail list to collapse walk rows that
	 * should not be seen.
	 */
	private LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, 1);
	//标识
	private static final String TAG = "[MBBusActivity]";
	//公交查询
	private BusQuery mBusQuery = null;
	//公交列表
	private ListView mListView = null;
	//适配器
	private ResultItemAdapter mResultItemAdapter = null;
	//公交类型List
	private ArrayList<String> mNaviTypeList = new ArrayList<String>();
	//标题
	private TextView mTitle;
	//导航方式
	private ImageButton mNaviCar,mNaviBus,mNaviWalk;
	//显示行程简洁信息
	private RelativeLayout mRouteNameLayout;
	//线路名称，公交时间，公交费用
	private TextView mRouteNameTextView,mRouteTimeTextView,mRoutePriceTextView;
	//路线方案选项
	private BusRoutePlan mRoutePlan = new BusRoutePlan();
	//目的地
	private String mEndName = "";
	//显示等待对话框
	ProgressDialog myDialog;
	//是否第一次进入本页
	private boolean isInit = true;
	//长度格式化
	private DecimalFormat df = new DecimalFormat("#.##千米");
	//列表头尾中的起点、终点布局
	private RelativeLayout hlayout;
	/**
	 * Footer grid layout; it is shown in detail mode and hidden in list mode, like hlayout for the
	 * header.
	 */
	RelativeLayout flayout;
	//路线区域边界
	int xMin = 0,yMin = 0, xMax = 0, yMax = 0;
	//是否已记录第一个点
	int rindex = 0;
	
	
	//UI线程
	Handler handler = new Handler(){
		// What 1 rebuilds the adapter in segment mode (type 2) for the plan whose index is in
		// arg1. What 2 removes the bus route from the map and closes the screen. In this class,
		// only showChild sends a message, and it uses what 1.
		public void handleMessage(Message msg) {
			switch( msg.what ) {
	            case 1:
	            	// The stored results are read from NaviManager rather than from BusQuery, so
	            	// this also works when the screen is opened in detail mode without a new
	            	// query.
	            	mResultItemAdapter = new ResultItemAdapter(MBBusActivity.this, mNaviManager.getmResultObjects(), 2, msg.arg1);
	            	mListView.setAdapter(mResultItemAdapter);
	            	break;
	            case 2:
	            	mNaviManager.getmMapActivity().delBusRoute();
	            	finish();
	        }
			
		}
	};
	
	private NaviManager mNaviManager;

	 

	/**
	 * The order matters. initBus must run before initData, because initData may start a query at
	 * once. initView must also run before initData, because showChild and showParent change the
	 * views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus);
		mNaviManager = NaviManager.getNaviManager();
		//初始化公交查询
		initBus();
		//初始化view
		initView();
		//初始化数据
		initData();
		
		
	}
	/**
	 * Binds the click handlers and caches the views. It also builds the fixed header and footer
	 * rows, which start hidden until detail mode is shown.
	 */
	private void initView() {
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.tv_bus_route_type).setOnClickListener(this);
		findViewById(R.id.btn_use).setOnClickListener(this);
		
		mTitle = (TextView) findViewById(R.id.text_title);
		mRouteNameLayout = (RelativeLayout) findViewById(R.id.layout_route_simple_info);
		mRouteNameTextView = (TextView) findViewById(R.id.tv_route_name);
		mRouteTimeTextView = (TextView) findViewById(R.id.tv_route_time);
		mRoutePriceTextView = (TextView) findViewById(R.id.tv_route_price);
		mNaviBus = (ImageButton) findViewById(R.id.ibtn_bus);
		mNaviBus.setOnClickListener(this);
		mNaviCar = (ImageButton) findViewById(R.id.ibtn_car);
		mNaviCar.setOnClickListener(this);
		mNaviWalk = (ImageButton) findViewById(R.id.ibtn_walk);
		mNaviWalk.setOnClickListener(this);
		// userOption is used as an index into mNaviTypeList, so 0 selects its first entry. shift
		// is set to 0 before any query.
		mRoutePlan.userOption = 0;
		mRoutePlan.shift = 0;
		
		//设置显示listview
		mListView = (ListView) findViewById(R.id.bus_listview);
		LayoutInflater mLayoutInflater = LayoutInflater.from(this);
		headView = mLayoutInflater.inflate(R.layout.item_bus_list_foot, null);
		hlayout = (RelativeLayout) headView.findViewById(R.id.layout_grid);
		ImageView hiv = (ImageView) headView.findViewById(R.id.iv_bus_segment_icon);
		TextView htv = (TextView) headView.findViewById(R.id.tv_bus_segment_detail);
		hiv.setBackgroundResource(com.ellaza.filedwork.R.drawable.img_start);
		htv.setText("我的位置");
		hlayout.setVisibility(View.GONE);
		
		footView = mLayoutInflater.inflate(R.layout.item_bus_list_foot, null);
		flayout = (RelativeLayout) footView.findViewById(R.id.layout_grid);
		ImageView fiv = (ImageView) footView.findViewById(R.id.iv_bus_segment_icon);
		TextView ftv = (TextView) footView.findViewById(R.id.tv_bus_segment_detail);
		fiv.setBackgroundResource(com.ellaza.filedwork.R.drawable.img_end);
		mEndName = getIntent().getStringExtra("en");
		ftv.setText(TextUtils.isEmpty(mEndName)?"终点":mEndName);
		flayout.setVisibility(View.GONE);
		
		// The header and footer are added before showParent or showChild sets an adapter. On older
		// Android versions, ListView accepts headers only before setAdapter.
		mListView.addHeaderView(headView);
		mListView.addFooterView(footView);
		
	}
	
	
	/**
	 * 初始化公交查询
	 */
	private void initBus(){
		
		// Any failure during setup is swallowed. This is why onDestroy checks mBusQuery for null
		// before using it.
		try{
			mBusQuery = BusQuery.getInstance();
			BusQueryInitParams param = new BusQueryInitParams();
			param.callback = this;
			mBusQuery.init(param);
			int id = 1;
			
			// City id 1 is the fallback used when the settings report -1.
			if(-1 != NaviSetting.getInstance().getCurrentCityId()){
				id = NaviSetting.getInstance().getCurrentCityId();
			}
			mBusQuery.setWmrId(id);
		}catch ( Exception e )
		{
			
		}
	}
	
	/**
	 * Reads the start and end coordinates and the destination name from the Intent. Missing
	 * coordinates become 0. Then one of three paths is chosen. If "_form" is "init", a fresh query
	 * starts and its result arrives later in onBusQuery. If "_data" is "detail", the stored plan
	 * at mBusRouteIndex is shown. Any other case shows the stored plan list.
	 */
	private void initData() {
		
		String type = getIntent().getStringExtra("_form");
		String data = getIntent().getStringExtra("_data");
		mRoutePlan.startPoint = new Point();
		mRoutePlan.startPoint.x = getIntent().getIntExtra("sx", 0);
		mRoutePlan.startPoint.y = getIntent().getIntExtra("sy", 0);
		mRoutePlan.endPoint = new Point();
		mRoutePlan.endPoint.x = getIntent().getIntExtra("ex", 0);
		mRoutePlan.endPoint.y = getIntent().getIntExtra("ey", 0);
		mEndName = getIntent().getStringExtra("en");
		if("init".equals(type)){
			isInit = true;
			//开始查询
			startQuery();
		}else if(!TextUtils.isEmpty(data)&&"detail".equals(data)){
			isInit = false;
			//显示换乘详情
			showChild();
		}else{
			//显示换乘列表
			showParent();
		}

		// The spinner choices are filled after the mode is chosen. The spinner returns the
		// position of a choice, and that position becomes userOption, so the order of these
		// entries must match the option codes that BusQuery expects.
		mNaviTypeList.add("步行最少");
		mNaviTypeList.add("换乘最少");
		mNaviTypeList.add("最快到达");
		mNaviTypeList.add("不乘地铁");
	}
	
	/**
	 * 开始查询
	 */
	private void  startQuery(){
		
		try{
			// A userOption of 4 switches to the walk-only query. Any other value uses the normal
			// transfer query.
			if(mRoutePlan.userOption == 4){
				mBusQuery.queryBusRoutesWalkOnly(mRoutePlan);
			}else{
				mBusQuery.queryBusRoutes(mRoutePlan);
			}

		}catch(Exception e) {
			e.printStackTrace ();
		}
	}

	/**
	 * 查询状态返回
	 */
	public void onBusQuery(int event) {
		
		switch(event) {
			case 0:
			{
				disDialog();
				break ;
			}
			
			case 1:
			{
				waitDialog("计算中，请稍后……", false);
				break ;
			}
			
			case 2:
			{
				disDialog();
				Toast.makeText(MBBusActivity.this, "请连接网络", Toast.LENGTH_SHORT).show();
				disDialog();
				break ;
				
			}
			
			case 3:
			{
				Log.d(TAG, "Failed to query BUS!");
				
				disDialog();
				break ;
			}
			
			case 4:
			{
				Log.d(TAG, "No result!");
				Toast.makeText(MBBusActivity.this, "无结果", Toast.LENGTH_SHORT).show();
				disDialog();
				break ;
			}
			
			case 5:
			{
				Log.d(TAG, "Query completed!");
				//获取结果显示
				showQueryResult();
				// The list is rebuilt before the dialog closes, so the user never sees a stale
				// list without the dialog in front of it.
				disDialog();
				break ;
			}
		}
	}
	
	/**
	 * 获取结果显示
	 */
	private void showQueryResult() {	
		
		//获取结果个数
		int num = mBusQuery.getResultNumber();
		// If there are no results, the shared array is set to null and the current list is
		// cleared. Otherwise the inclusive range 0 to num-1 is fetched. For example, num = 3
		// requests plans 0 through 2.
		if( num < 1 ) {	
			mNaviManager.setmResultObjects(null);
			mListView.setAdapter(null);
		} else {
			mNaviManager.setmResultObjects(mBusQuery.getResultAsBusRoute(0, num - 1));
			showParent();
		}
	}
	/**
	 * 在地图上显示单段路线
	 * @param type
	 * @param points
	 */
	private void showChildSe(int type,Point[] points){
    	mNaviManager.getmMapActivity().delBusRoute();
    	if(mNaviManager.getPolyLineList()==null){
    		mNaviManager.setPolyLineList(new ArrayList<PolylineOverlay>());
    	}
    	if(mNaviManager.getCustomAnnotList()==null){
    		mNaviManager.setCustomAnnotList(new ArrayList<CustomAnnotation>());
    	}
    	// The same pivot is used for every marker icon, horizontally centred and near the bottom
    	// of the bitmap.
    	Vector2D pivot = new Vector2D(0.5f, 0.82f);
    	PolylineOverlay mBusQueryOverlay = null;
    	int res = 0;
    	 mBusQueryOverlay = new PolylineOverlay(points, false);
	    	if(type==1){
	    		//地铁路线
	    		mBusQueryOverlay.setStrokeStyle(4);
		        mBusQueryOverlay.setColor(0xFF4AA1CF);
		        mBusQueryOverlay.setOutlineColor(0xFF37579C);
		        mBusQueryOverlay.setWidth( 10 );
		        res = R.drawable.img_subway;
	    	}else if(type==2){
	    		//公车路线
	    		mBusQueryOverlay.setStrokeStyle(5);
		        mBusQueryOverlay.setColor(0xFF67B9E4);
		        mBusQueryOverlay.setOutlineColor(0xFF2D83B0);
		        mBusQueryOverlay.setWidth( 10 );
		        res = R.drawable.img_bus;
	    	}else if(type==3){
	    		//步行路线
	    		mBusQueryOverlay.setStrokeStyle(1);
		        mBusQueryOverlay.setColor(0xFF7AE295);
		        mBusQueryOverlay.setOutlineColor(0xFF34964D);
		        mBusQueryOverlay.setWidth( 5 );
		        res = R.drawable.img_walk;
	    	}
        mNaviManager.getmMapView().getMapRenderer().addOverlay(mBusQueryOverlay);
        mNaviManager.getPolyLineList().add(mBusQueryOverlay);
        
        CustomAnnotation mCustomAnnotation = new CustomAnnotation(1, points[0], 1,
                pivot, BitmapFactory.decodeResource(getResources(),res));
        mCustomAnnotation.setClickable(false);
        mCustomAnnotation.setSelected(false);
	    mNaviManager.getmMapView().getMapRenderer().addAnnotation(mCustomAnnotation);
	    mNaviManager.getCustomAnnotList().add(mCustomAnnotation);
    	mNaviManager.getmMapActivity().delRouteByBus();
    	
    	// The bounds and rindex are reset so that rectPoint seeds the box from this segment's
    	// first point rather than from an earlier route.
    	xMin = 0;
		yMin = 0;
		xMax = 0;
		yMax = 0;
		rindex = 0;
    	for(Point info : points){
    		//计算区域
    		rectPoint(info);
    	}
    	Rect area = new Rect(xMin, yMin, xMax, yMax);
        mNaviManager.setmRect(area);
    	mNaviManager.getmMapView().getMapRenderer().fitWorldArea(area);
		//返回主页显示路线
    	finish();
	}
	
	
	
	/**
	 * 显示换乘详情
	 */
	private void showChild() {	
		
		mTitle.setText("换乘详情");
		BusRoute busRoute = mNaviManager.getmResultObjects()[mNaviManager.mBusRouteIndex];
		mRouteNameTextView.setText(busRoute.transferBrief);
		// The distance is treated as metres and shown in kilometres with up to two decimals. For
		// example, 12340 becomes "12.34千米" and 5000 becomes "5千米".
		double flen = busRoute.distance/1000.0;
		mRouteTimeTextView.setText(busRoute.travelTime+"分钟 / "+df.format(flen));
		mRoutePriceTextView.setText("打车约"+busRoute.taxiCost+"元");

		Message msg = new Message();
        msg.arg1 = mNaviManager.mBusRouteIndex;
        msg.what = 1;
        handler.sendMessage(msg);
        
		// Making btn_use visible is what marks detail mode for the back button and the back key.
		findViewById(R.id.btn_use).setVisibility(View.VISIBLE);

        flayout.setVisibility(View.VISIBLE);
        ImageView fivf = (ImageView) footView.findViewById(R.id.iv_bus_segment_icon);
        View linef = (View) footView.findViewById(R.id.line_top);
        TextView  ftvf = (TextView) footView.findViewById(R.id.tv_bus_segment_detail);
        fivf.setVisibility(View.VISIBLE);
        linef.setVisibility(View.VISIBLE);
    	ftvf.setVisibility(View.VISIBLE);
    	footView.findViewById(R.id.layout_grid).setVisibility(View.VISIBLE);
	    footView.findViewById(R.id.line).setVisibility(View.VISIBLE);
        
		hlayout.setVisibility(View.VISIBLE);
		ImageView fivh = (ImageView) hlayout.findViewById(R.id.iv_bus_segment_icon);
		TextView ftvh = (TextView) hlayout.findViewById(R.id.tv_bus_segment_detail);
		fivh.setVisibility(View.VISIBLE);
    	ftvh.setVisibility(View.VISIBLE);
    	headView.findViewById(R.id.layout_grid).setVisibility(View.VISIBLE);
	    headView.findViewById(R.id.line).setVisibility(View.VISIBLE);
	    
	    
        findViewById(R.id.layout_bus_nav_type).setVisibility(View.GONE);
    	mRouteNameLayout.setVisibility(View.VISIBLE);
    	findViewById(R.id.v_bus_line_h).setVisibility(View.VISIBLE);
	
	}
	
	/**
	 * 显示换乘列表
	 */
	private void showParent() {	
		
		mTitle.setText("换乘方案");
		findViewById(R.id.btn_use).setVisibility(View.GONE);
		mResultItemAdapter = new ResultItemAdapter(this, mNaviManager.getmResultObjects(), 1, 0);
		mListView.setAdapter(mResultItemAdapter);
        
		findViewById(R.id.btn_use).setVisibility(View.GONE);
        
        flayout.setVisibility(View.GONE);
        ImageView fivf = (ImageView) footView.findViewById(R.id.iv_bus_segment_icon);
        TextView  ftvf = (TextView) footView.findViewById(R.id.tv_bus_segment_detail);
    	fivf.setVisibility(View.GONE);
    	ftvf.setVisibility(View.GONE);
    	footView.findViewById(R.id.layout_grid).setVisibility(View.GONE);
	    footView.findViewById(R.id.line).setVisibility(View.GONE);
	    
		hlayout.setVisibility(View.GONE);
		ImageView fivh = (ImageView) hlayout.findViewById(R.id.iv_bus_segment_icon);
		TextView ftvh = (TextView) hlayout.findViewById(R.id.tv_bus_segment_detail);
		fivh.setVisibility(View.GONE);
    	ftvh.setVisibility(View.GONE);
    	headView.findViewById(R.id.layout_grid).setVisibility(View.GONE);
	    headView.findViewById(R.id.line).setVisibility(View.GONE);
        //显示导航类型按钮
        findViewById(R.id.layout_bus_nav_type).setVisibility(View.VISIBLE);

    	mRouteNameLayout.setVisibility(View.GONE);
    	findViewById(R.id.v_bus_line_h).setVisibility(View.GONE);
	
	}

	/**
	 * Handles every click. Car and walk hand routing back to the map screen and close this one.
	 * Use draws the chosen plan. Route type opens the option picker.
	 */
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
			//退出
			case R.id.btn_back:
			{ 
				// Any query still running is cancelled first, so a late result cannot replace the
				// screen the user returns to.
				mBusQuery.cancel();
				//如果是query结果显示返回query列表
				if(findViewById(R.id.btn_use).getVisibility()==View.VISIBLE){
					showParent();
				}else{
					//返回上1页
					finish();
				}
				
				break;
			}
			//使用
			case R.id.btn_use:
			{ 
				//显示导航类型按钮
	    		mNaviManager.getmMapActivity().mNaviTypeIndex = 1;
	    		// Sets the navigation type index to 1 (the bus type) on the map screen, then shows
	    		// its navigation controls. The old bus drawing is removed before the chosen plan
	    		// is drawn by getRoutePoint.
	    		NaviManager.getNaviManager().getmMapActivity().mNaviTypeIndex = 1;
	    		mNaviManager.getmMapActivity().btnNavList.setVisibility(View.VISIBLE);
	    		mNaviManager.getmMapActivity().layoutNaviType.setVisibility(View.VISIBLE);
	    		mNaviManager.getmMapActivity().delBusRoute();
	    		mNaviManager.getmMapActivity().layoutCurrentPosition.setVisibility(View.GONE);
	        	BusRoute route = mNaviManager.getmResultObjects()[mNaviManager.mBusRouteIndex];
	        	getRoutePoint(route);
	        	mNaviManager.getmMapActivity().changeNaviType();
	        	mNaviManager.getmMapActivity().findViewById(R.id.layout_car_route).setVisibility(View.GONE);
	        	
	        	finish();
				
				break;
			}
			// This only sets the flag. The bus query is already the current mode, so no query
			// starts here.
			case R.id.ibtn_bus:
			{ 
				//公交查询
				isInit = true;
				break;
			}
			//驾车查询
			case R.id.ibtn_car:
			{ 
				// isReroute is set on the map screen before it recomputes the route for the new
				// mode.
				mNaviManager.getmMapActivity().isReroute = true;
				mNaviManager.getmMapActivity().carRoute();
				finish();
				break;
			}
			//步行查询
			case R.id.ibtn_walk:
			{ 
				mNaviManager.getmMapActivity().isReroute = true;
				
				mNaviManager.getmMapActivity().walkRoute();
				finish();
				break;
			}
			//换乘类型
			case R.id.tv_bus_route_type:
			{
				// Request code 1000 is matched in onActivityResult. The spinner receives the
				// option labels and returns the selected position.
				Intent intent = new Intent();
				intent.putStringArrayListExtra("spinner_list", mNaviTypeList);
				intent.setClass(this, MBSingleSpinner.class);
				startActivityForResult(intent, 1000);
				break;
			}
			
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case 1000:{
				if(data!=null){
					int index = data.getIntExtra("spinner_select_index", -1);
					//设置显示类型
					mRoutePlan.userOption = index;
					//再次公交查询
					mBusQuery.queryBusRoutes(mRoutePlan);
				}else{
					return;
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 公交查询显示路线
	 * @param route
	 */
	private void getRoutePoint(BusRoute route) {
		int ptNum = 0;
		int i;
		for(i = 0; i < route.segments.length; ++i) {	
			// The non-short-circuit | evaluates both comparisons, but for booleans it gives the
			// same result as ||.
			if( (route.segments[i].type == 2) | (route.segments[i].type == 1) ) {	
				ptNum += ((BusSegment)route.segments[i]).points.length;
			} else if( route.segments[i].type == 3 ) {	
				ptNum += ((BusWalkSegment)route.segments[i]).points.length;
			}
		}
		Point[] ps = new Point[ptNum];
		// The counter is reused as the write position into ps during the second pass.
		ptNum = 0;
		List<BusPoint> bus = new ArrayList<BusPoint>();
		xMin = 0;
		yMin = 0;
		xMax = 0;
		yMax = 0;
		rindex = 0;
		for(i = 0; i < route.segments.length; ++i) {	
			if( route.segments[i].type == 1 ) {	
				Point[] points = ((BusSegment)route.segments[i]).points;
				for(int j = 0; j < points.length; ++j, ++ptNum) {	
					ps[ptNum] = points[j];
					//计算区域
					rectPoint(points[j]);
				}
				bus.add(new BusPoint(1,points));
			} else if( route.segments[i].type == 2 ) {	
				Point[] points = ((BusSegment)route.segments[i]).points;
				for(int j = 0; j < points.length; ++j, ++ptNum) {	
					ps[ptNum] = points[j];
					//计算区域
					rectPoint(points[j]);
				}
				bus.add(new BusPoint(2,points));
			} else if( route.segments[i].type == 3 ) {	
				Point[] points = ((BusWalkSegment)route.segments[i]).points;
				for(int j = 0; j < points.length; ++j, ++ptNum) {	
					ps[ptNum] = points[j];
					//计算区域
					rectPoint(points[j]);
				}
				bus.add(new BusPoint(3,points));
			} 
		}
		if(mNaviManager.getPolyLineList()==null){
    		mNaviManager.setPolyLineList(new ArrayList<PolylineOverlay>());
    	}
    	if(mNaviManager.getCustomAnnotList()==null){
    		mNaviManager.setCustomAnnotList(new ArrayList<CustomAnnotation>());
    	}
    	Vector2D pivot = new Vector2D(0.5f, 0.82f);
    	PolylineOverlay mBusQueryOverlay = null;
    	// Markers are numbered from 1, and each annotation's id is its number plus 10000. The
    	// first segment gets 10001, the second 10002, and so on.
    	int index = 1;
    	int res = 0;
    	Point sepoint = null;
    	for(BusPoint info : bus){
    		// A segment with no points ends the drawing at once. Lines already added stay on the
    		// map, and the fit to the area is skipped.
    		if(info.getPoints()==null||info.getPoints().length<1){
    			return;
    		}
    		// There is no previous end point before the first segment, so no connector is drawn
    		// for it. Each later segment is joined from where the previous one ended.
    		if(sepoint!=null){
    			//连接上一段终点与本段起点
    			Point[] tmppoint = new Point[2];
    			tmppoint[0] = sepoint;
    			tmppoint[1] = info.getPoints()[0];
    			mBusQueryOverlay = new PolylineOverlay(tmppoint, false);
	    		//步行路线
	    		mBusQueryOverlay.setStrokeStyle(1);
		        mBusQueryOverlay.setColor(0xFF7AE295);
		        mBusQueryOverlay.setOutlineColor(0xFF34964D);
		        mBusQueryOverlay.setWidth( 5 );
		        res = R.drawable.img_walk;
	        	mNaviManager.getmMapView().getMapRenderer().addOverlay(mBusQueryOverlay);
	        	mNaviManager.getPolyLineList().add(mBusQueryOverlay);
    		}
    		mBusQueryOverlay = new PolylineOverlay(info.getPoints(), false);
    		// The last point is copied so that it can start the connector to the next segment.
    		sepoint = new Point(info.getPoints()[info.getPoints().length-1]);
	    	if(info.getType()==1){
	    		//地铁路线
	    		mBusQueryOverlay.setStrokeStyle(4);
		        mBusQueryOverlay.setColor(0xFF4AA1CF);
		        mBusQueryOverlay.setOutlineColor(0xFF37579C);
		        mBusQueryOverlay.setWidth( 9 );
		        res = R.drawable.img_subway;
	    	}else if(info.getType()==2){
	    		//公车路线
	    		mBusQueryOverlay.setStrokeStyle(5);
		        mBusQueryOverlay.setColor(0xFF67B9E4);
		        mBusQueryOverlay.setOutlineColor(0xFF2D83B0);
		        mBusQueryOverlay.setWidth( 9 );
		        res = R.drawable.img_bus;
	    	}else if(info.getType()==3){
	    		//步行路线
	    		mBusQueryOverlay.setStrokeStyle(1);
		        mBusQueryOverlay.setColor(0xFF7AE295);
		        mBusQueryOverlay.setOutlineColor(0xFF34964D);
		        mBusQueryOverlay.setWidth( 5 );
		        res = R.drawable.img_walk;
	    	}
        	mNaviManager.getmMapView().getMapRenderer().addOverlay(mBusQueryOverlay);
        	mNaviManager.getPolyLineList().add(mBusQueryOverlay);
        	
        	// Each segment's marker is placed at that segment's first point. Its icon is the
        	// resource that matches the segment type.
        	CustomAnnotation mCustomAnnotation = new CustomAnnotation(index+10000, info.getPoints()[0], index,
                                    pivot, BitmapFactory.decodeResource(getResources(),res));
	        mCustomAnnotation.setClickable(false);
	        mCustomAnnotation.setSelected(false);
		    mNaviManager.getmMapView().getMapRenderer().addAnnotation(mCustomAnnotation);
		    mNaviManager.getCustomAnnotList().add(mCustomAnnotation);   
		    index++;
    	}
    	
        // isReroute is set and the map screen's delRouteByBus is called before the map is fitted
        // to the plan's bounding box.
        mNaviManager.getmMapActivity().isReroute = true;
    	mNaviManager.getmMapActivity().delRouteByBus();
    	Rect area = new Rect(xMin, yMin, xMax, yMax);
        mNaviManager.setmRect(area);
    	mNaviManager.getmMapView().getMapRenderer().fitWorldArea(area);
    	
	}
    /**
     * Grows the box held in xMin/yMin/xMax/yMax. The first point after rindex is reset seeds all
     * four values. Each later point widens the box. For example, the points (5,8) then (2,10) give
     * x from 2 to 5 and y from 8 to 10.
     */
    private void rectPoint(Point point){
    	if(rindex == 0){
    		rindex = 1;
    		xMin = point.x;
			xMax = point.x;
			yMin = point.y;
			yMax = point.y;
    	}else{
    		xMin = Math.min(xMin, point.x);
			xMax = Math.max(xMax, point.x);
			yMin = Math.min(yMin, point.y);
			yMax = Math.max(yMax, point.y);
    	}
    }

	/** 
	 * 显示等待对话框
	 * @param msg
	 * @param flag
	 */
	public void waitDialog(String msg,boolean flag){
		
		myDialog = new ProgressDialog(this);
		myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog.setMessage(msg);
		myDialog.setIndeterminate(false);
		myDialog.setCancelable(flag);
		myDialog.show();
	}

	/**
	 *关闭等待对话框
	 */
	public void disDialog(){
		
		// Nothing happens if no dialog has been shown yet.
		if(myDialog!=null){
			myDialog.dismiss();
		}
	}
	
	//按键结果
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// In detail mode, back returns to the plan list and the key is consumed. Otherwise the
		// screen finishes and false is returned.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			mBusQuery.cancel();
			//如果是query结果显示返回query列表
			if(findViewById(R.id.btn_use).getVisibility()==View.VISIBLE){
				showParent();
				return true;
			}else{
				finish();
			}
        } 
        return false;
	};	
	
	/**
	 * 用于显示路线列表的适配器
	 *
	 */
	private class ResultItemAdapter extends BaseAdapter {
		
		private LayoutInflater mLayoutInflater = null;
		private BusRoute[] mResultObjects;
		private int mType = 1;
		private int mIndex = 0;
		
		/**
		 * 初始化
		 * @param mContext
		 * @param busRoutes
		 * @param type
		 * @param index
		 */
		public ResultItemAdapter( Context mContext, BusRoute[] busRoutes, int type,int index ) {
			
			mResultObjects = busRoutes;
			mLayoutInflater = LayoutInflater.from( mContext );
			mType = type;
			mIndex = index;
		}

		/**
		 * 个数
		 */
		public int getCount() {
			
			// For example, if there are 3 plans and plan 1 has 4 segments, type 1 gives 3 rows and
			// type 2 with mIndex 1 gives 4 rows. Any other type gives 0 rows.
			return mType==1?mResultObjects.length:mType == 2?mResultObjects[mIndex].segments.length:0;
		}

		/**
		 * 对象
		 */
		public Object getItem( int position ) {
			
			return mType==1?mResultObjects[position]:mType == 2?mResultObjects[mIndex].segments[position]:null;
		}

		/**
		 * itemID
		 */
		public long getItemId( int position ) { 
			
			return position; 
		}

		/**
		 * 结果显示
		 */
		public View getView( final int position, View view, ViewGroup parent ) {
	    	
			if(mType == 1){
				BusRouteItem bri;
				if ( view == null ) {
					bri = new BusRouteItem();
					view = mLayoutInflater.inflate( R.layout.item_bus_route, null );
					view.setTag( bri );
				} else {
					bri = (BusRouteItem)view.getTag();
				}	
				
				// The views are looked up again on every call, even when the row is recycled.
				bri.layout = (RelativeLayout)view.findViewById( R.id.bus_item );
				bri.brief = (TextView)view.findViewById( R.id.tv_bus_route_brief );
				bri.other = (TextView)view.findViewById( R.id.tv_bus_route_other );
				
				BusRoute busRoute = mResultObjects[position];
				// Each ":" in the brief becomes a line break followed by a bold red "换乘:" label.
				// So "A:B" shows as A, and then "换乘: B" on the next line.
				String brief = busRoute.transferBrief.replaceAll(":","<br/><font color='red'><b>换乘: </b></font>");
				bri.brief.setText(Html.fromHtml(brief));
				double flen = busRoute.distance/1000.0;
				bri.other.setText("全程"+df.format(flen)+" 约"+busRoute.travelTime+"分钟");
				//路线点击事件
				bri.layout.setOnClickListener( new OnClickListener() {	
					public void onClick(View v) {	
						mNaviManager.mBusRouteIndex = position;
						showChild();
					}
				});
			}else if(mType == 2){
				Segment se;
				if ( view == null ) {
					se = new Segment();
					view = mLayoutInflater.inflate( R.layout.item_bus_segment, null );
					se.layout = (RelativeLayout)view.findViewById( R.id.bus_item );
					se.icon = (ImageView)view.findViewById( R.id.iv_bus_segment_icon );
					se.detail = (TextView)view.findViewById( R.id.tv_bus_segment_detail );
					se.arrow = (ImageButton)view.findViewById( R.id.image_arrow );
					view.setTag( se );
				} else {
					se = (Segment)view.getTag();
				}
				
				//不需要显示箭头
				se.arrow.setVisibility(View.GONE);
				view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				
				BusSegmentBase sebase = mResultObjects[mIndex].segments[position];
				StringBuilder stringBuilder = new StringBuilder();
				if(sebase.type == 2||sebase.type == 1){
					BusSegment segment = (BusSegment)sebase;
					//公交段
					if(segment.stationIds.length > 1 )
					{	
						switch( segment.type )
						{
							// The outer check lets only types 1 and 2 reach this switch, so case 0
							// is not reached from here.
							case 0:
								se.icon.setBackgroundResource(R.drawable.btn_poi_normal);
								break ;
					
							case 1:
								//地铁
								se.icon.setBackgroundResource(R.drawable.subway);
								break ;
								
							case 2:
								//公车
								se.icon.setBackgroundResource(R.drawable.bus);
								break ;
						}				
						// Names the line and the segment's first and last stations.
						String html= "乘坐<font color='green'><b>"+segment.lineName+"</b></font>,"+" 从"+segment.stationNames[0]+"站到"+segment.stationNames[segment.stationNames.length-1]+"站";
						se.detail.setText(Html.fromHtml(html));
					}
				}else if(sebase.type == 3){
					//步行段
					if(position == 0){
						//过滤开始
						view.setLayoutParams(lp);
					}else{
						se.icon.setBackgroundResource(R.drawable.walk);
						BusWalkSegment wsegment = (BusWalkSegment)sebase;
						String des = wsegment.desc;
						// A walk segment with an empty description is also collapsed, rather than
						// shown as a blank row.
						if("".equals(des)){
							view.setLayoutParams(lp);
						}else{
							stringBuilder.append(wsegment.desc);
							se.detail.setText(stringBuilder.toString());
						}
					}	
				}
				
			}

			return view;
		}
	}

	/**
	 * Holder for the views of a plan row, kept as the row's tag.
	 */
	class BusRouteItem { 
		
		RelativeLayout layout;
		TextView brief;
		TextView other;
	}

	/**
	 * Holder for the views of a segment row, kept as the row's tag.
	 */
	class Segment {
	
		RelativeLayout layout;
		ImageView icon;
		TextView detail;
		ImageButton arrow;
	}

	/**
	 * Hides the map screen's custom position panel whenever this screen comes to the front.
	 */
	@Override
    protected void onResume() {
		super.onResume();
		mNaviManager.getmMapActivity().layoutCustomPostionInfo.setVisibility(View.GONE);
	}
	/**
	 * Stops any running query and releases BusQuery. It is skipped when initBus never obtained an
	 * instance.
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		if(mBusQuery != null) {
			mBusQuery.cancel();
			mBusQuery.cleanup();
		}
	}


}
