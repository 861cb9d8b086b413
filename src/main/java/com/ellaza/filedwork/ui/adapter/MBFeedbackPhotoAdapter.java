/*
 * Fills a photo grid for feedback fields, one cell per map in photoList, with each map read
 * through the key constants below. Every getView call inflates a new cell and makes the photo
 * square at itemWidth. It decodes and crops the saved file when there is one, and tags the
 * ImageView with the map's tag value or, failing that, with the field key. The ImageView is then
 * stored in the caller's photoMap under the field key, so the caller can reach the image view of a
 * given field later.
 */
package com.ellaza.filedwork.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.filedwork.R;
import com.ellaza.filedwork.model.bean.parser.FeedBackFieldBean;
import com.ellaza.filedwork.util.GraphicsUtil;

import java.util.HashMap;
import java.util.List;

public class MBFeedbackPhotoAdapter extends BaseAdapter {
	/**
	 * The constants below are the keys of each map in photoList.
	 */
	public final static String PHOTO_PATH = "path";
	public final static String NAME = "name";
	public final static String BEAN = "bean";
	public final static String ID = "id";
	public final static String WIDTH = "width";
	public final static String PHOTO_TAG = "tag";
	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * 数据列表
	 */
	private List<HashMap<String, Object>> photoList;
	/**
	 * 宽度
	 */
	private int itemWidth;
	/**
	 * 显示图片列表
	 */
	private HashMap<String, ImageView> photoMap;

	/**
	 * 上传图片的Adapter
	 * 
	 * @param context
	 *            上下文
	 * @param photoList
	 *            图片列表
	 * @param width
	 *            宽度
	 * @param photoMap
	 *            图片列表
	 */
	public MBFeedbackPhotoAdapter(Context context,
			List<HashMap<String, Object>> photoList, int width,
			HashMap<String, ImageView> photoMap) {
		this.context = context;
		this.photoList = photoList;
		this.itemWidth = width;
		this.photoMap = photoMap;
	}

	@Override
	public int getCount() {
		return photoList != null ? photoList.size() : 0;
	}

	public Object getItem(int position) {
		// Returns the position, not the map.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FeedBackFieldBean.FeedBackFieldSubBean subBean = null;
		String name = null;
		String path = null;
		// convertView is not reused: each call inflates a new cell and a new CustomView.
		CustomView customView = new CustomView();
		View itemview = LayoutInflater.from(this.context).inflate(
				R.layout.gridview_photo_item, null);

		HashMap<String, Object> map = photoList.get(position);
		subBean = (FeedBackFieldBean.FeedBackFieldSubBean) map.get(BEAN);
		name = (String) map.get(NAME);
		path = (String) map.get(PHOTO_PATH);
		customView.imgPhoto = (ImageView) itemview.findViewById(R.id.img_photo);
		customView.imgNeed = (ImageView) itemview.findViewById(R.id.img_need);
		// An isNull value of 1 marks the field as required with the required-field image.
		if (subBean.getIsNull() == 1) {
			customView.imgNeed.setBackgroundResource(R.drawable.img_required);
		}
		// 设置宽度相等
		RelativeLayout.LayoutParams photoParams = new RelativeLayout.LayoutParams(
				itemWidth, itemWidth);
		customView.imgPhoto.setLayoutParams(photoParams);
		// This keyed tag always holds the bean, separate from the plain tag set below, which holds
		// either the tag value or the field key.
		customView.imgPhoto.setTag(R.id.tag_need, subBean);
		if (path != null) {
			// 直接展示缩略图
			Bitmap bm = BitmapFactory.decodeFile(path);
			if (bm != null) {

				// 再进行裁剪处理
				Bitmap newbm = GraphicsUtil.imageCrop(bm);
				// The source bitmap is recycled only when cropping produced a different bitmap;
				// recycling the one about to be displayed would leave the view drawing a recycled
				// bitmap.
				if (newbm != bm) {
					bm.recycle();
				}
				customView.imgPhoto.setImageBitmap(newbm);
				String pathTag = (String) map.get(PHOTO_TAG);
				customView.imgPhoto.setTag(pathTag);
			} else {
				customView.imgPhoto.setTag(subBean.getKey());
			}
		} else {
			customView.imgPhoto.setTag(subBean.getKey());
		}

		// 名称
		customView.textName = (TextView) itemview.findViewById(R.id.text_name);
		customView.textName.setText(name);
		// Rebinding a field replaces its entry, so the map always holds the most recently created
		// ImageView for each key.
		photoMap.put(subBean.getKey(), customView.imgPhoto);
		return itemview;
	}

	class CustomView {
		/** 图片 */
		ImageView imgPhoto;
		/** 名称 */
		TextView textName;
		/** 必填 */
		ImageView imgNeed;
	}

}
