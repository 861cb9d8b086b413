package com.ellaza.filedwork.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellaza.filedwork.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView that refreshes when pulled down at the top and loads the next page at the bottom.
 * The refresh header is row 0, so click positions are one ahead of the adapter's positions.
 * The screen reports each page's result size through setResultSize: an empty page means all has
 * been loaded, and the footer stops offering more.
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

	/** 松开刷新 */
	private static final int RELEASE_TO_REFRESH = 0;
	/** 下拉刷新 */
	private static final int PULL_TO_REFRESH = 1;
	/** 正在刷新 */
	private static final int REFRESHING = 2;
	/** 头部隐藏 */
	private static final int DONE = 3;

	/** 手指移动距离与头部露出距离的比例 */
	private static final int RATIO = 3;

	/** 底部:什么都不显示 / 可以加载更多 / 正在加载 / 已全部加载 / 无数据 */
	private static final int FOOTER_NONE = 0;
	private static final int FOOTER_MORE = 1;
	private static final int FOOTER_LOADING = 2;
	private static final int FOOTER_FULL = 3;
	private static final int FOOTER_NO_DATA = 4;

	private View header;
	private ImageView arrow;
	private TextView tip;
	private TextView lastUpdate;
	private ProgressBar refreshing;

	private View footer;
	private TextView more;
	private TextView loadFull;
	private TextView noData;
	private ProgressBar loading;

	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private int headerContentHeight;
	private int startY;
	private boolean isRecorded;
	private int state;
	private boolean isBack;

	/** 底部当前状态,只有 FOOTER_MORE 时才能加载下一页 */
	private int footerState;

	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;

	public AutoListView(Context context) {
		super(context);
		init(context);
	}

	public AutoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.refresh_header, null);
		arrow = (ImageView) header.findViewById(R.id.arrow);
		tip = (TextView) header.findViewById(R.id.tip);
		lastUpdate = (TextView) header.findViewById(R.id.lastUpdate);
		refreshing = (ProgressBar) header.findViewById(R.id.refreshing);

		footer = inflater.inflate(R.layout.auto_listview_footer, null);
		more = (TextView) footer.findViewById(R.id.more);
		loadFull = (TextView) footer.findViewById(R.id.loadFull);
		noData = (TextView) footer.findViewById(R.id.noData);
		loading = (ProgressBar) footer.findViewById(R.id.loading);
		// A tap on "more" loads the next page, for lists too short to be scrolled to the bottom.
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});

		measureView(header);
		headerContentHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerContentHeight, 0, 0);
		header.invalidate();
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
		setOnScrollListener(this);

		animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		showFooter(FOOTER_NONE);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		lastUpdate.setText("最近更新:" + getTimeText());
		super.setAdapter(adapter);
	}

	/**
	 * 下拉刷新结束
	 */
	public void onRefreshComplete() {
		state = DONE;
		lastUpdate.setText("最近更新:" + getTimeText());
		refreshHeaderViewByState();
	}

	/**
	 * 加载更多结束
	 */
	public void onLoadComplete() {
		showFooter(FOOTER_MORE);
	}

	/**
	 * The size of the page just received. 0 means nothing more can be loaded; the footer then
	 * says so, or shows "no data" when the list is empty.
	 */
	public void setResultSize(int resultSize) {
		if (resultSize == 0) {
			if (getAdapter() == null
					|| getAdapter().getCount() - getHeaderViewsCount()
							- getFooterViewsCount() == 0) {
				showFooter(FOOTER_NO_DATA);
			} else {
				showFooter(FOOTER_FULL);
			}
		} else {
			showFooter(FOOTER_MORE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Reaching the footer by scrolling starts loading the next page.
		if (scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			load();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private void load() {
		if (onLoadListener == null || footerState != FOOTER_MORE
				|| state == REFRESHING) {
			return;
		}
		showFooter(FOOTER_LOADING);
		onLoadListener.onLoad();
	}

	private void showFooter(int footerState) {
		this.footerState = footerState;
		loading.setVisibility(footerState == FOOTER_LOADING ? View.VISIBLE : View.GONE);
		more.setVisibility(footerState == FOOTER_MORE || footerState == FOOTER_LOADING ? View.VISIBLE
				: View.GONE);
		more.setText(footerState == FOOTER_LOADING ? "正在加载..." : "点击加载更多");
		more.setClickable(footerState == FOOTER_MORE);
		loadFull.setVisibility(footerState == FOOTER_FULL ? View.VISIBLE : View.GONE);
		noData.setVisibility(footerState == FOOTER_NO_DATA ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (onRefreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (getFirstVisiblePosition() == 0 && !isRecorded) {
					isRecorded = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					refreshHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					refreshHeaderViewByState();
					onRefreshListener.onRefresh();
				}
				isRecorded = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) ev.getY();
				if (!isRecorded && getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecorded
						&& footerState != FOOTER_LOADING) {
					int pulled = (tempY - startY) / RATIO;
					int newState;
					if (pulled <= 0) {
						newState = DONE;
					} else if (pulled < headerContentHeight) {
						newState = PULL_TO_REFRESH;
					} else {
						newState = RELEASE_TO_REFRESH;
					}
					if (newState != state) {
						isBack = state == RELEASE_TO_REFRESH
								&& newState == PULL_TO_REFRESH;
						state = newState;
						refreshHeaderViewByState();
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						setSelection(0);
						header.setPadding(0, pulled - headerContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void refreshHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrow.setVisibility(View.VISIBLE);
			refreshing.setVisibility(View.GONE);
			arrow.clearAnimation();
			arrow.startAnimation(animation);
			tip.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			arrow.setVisibility(View.VISIBLE);
			refreshing.setVisibility(View.GONE);
			arrow.clearAnimation();
			if (isBack) {
				isBack = false;
				arrow.startAnimation(reverseAnimation);
			}
			tip.setText("下拉刷新");
			break;
		case REFRESHING:
			header.setPadding(0, 0, 0, 0);
			refreshing.setVisibility(View.VISIBLE);
			arrow.clearAnimation();
			arrow.setVisibility(View.GONE);
			tip.setText("正在刷新...");
			break;
		case DONE:
			header.setPadding(0, -headerContentHeight, 0, 0);
			refreshing.setVisibility(View.GONE);
			arrow.clearAnimation();
			arrow.setVisibility(View.VISIBLE);
			tip.setText("下拉刷新");
			break;
		}
	}

	private String getTimeText() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			child.setLayoutParams(p);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 下拉刷新监听
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * 加载更多监听
	 */
	public interface OnLoadListener {
		public void onLoad();
	}
}
