/*
 * Pages through image files in a ViewPager using a fixed pool of five PrintFootImageBigItem views
 * built up front; each page reuses the slot at its position modulo five. Returning POSITION_NONE
 * for every page makes a data-set change destroy and rebuild all live pages. No pager state is
 * saved or restored.
 */
package com.renlalia.wanyoucloud.renlalia.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import cn.fentelin.unetworking.transport.model.bean.CommonData;
import cn.fentelin.unetworking.transport.model.file.AbsFile;

import com.renlalia.wanyoucloud.widgets.PrintFootImageBigItem;

import java.util.ArrayList;
import java.util.List;

public class ShowImageAdapter extends PagerAdapter {
	/**
	 * Pool size: position 7 reuses slot 2, so two live pages share a view only when their
	 * positions differ by a multiple of five.
	 */
	private static final int VIEW_COUNT = 5;
    private List<AbsFile> deletes = new ArrayList<>();

	private Context context;
	private List<AbsFile> list;
	private List<PrintFootImageBigItem> mViews;

	String authorization;

	public ShowImageAdapter(Context context,List<AbsFile> list,String authorization) {
		this.context = context;
		this.list = list;
		this.authorization = authorization;

		mViews = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			PrintFootImageBigItem itemView = new PrintFootImageBigItem(context, authorization);
			mViews.add(itemView);
		}

	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * PrintFootImageBigItem作为view，用于创建每个页面要显示的View组件。
	 * @param container ViewPager
	 * @param position  position
	 * @return 创建页视图
	 */
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		if (list != null && position < list.size()) {
			AbsFile photoFile = list.get(position);
			// The built URL is stored as the page view's tag.
			String url = CommonData.getServerUrlPort() + photoFile.getNodePath();
			if (url != null && url.length() > 0) {
				PrintFootImageBigItem itemView = mViews.get(position % VIEW_COUNT);
				itemView.setData(photoFile, position);
				itemView.setTag(url);
				container.addView(itemView);
				return itemView;
			}
		}
		return null;
	}

	/**
	 * 移除不用的页
	 * @param container ViewPager。移除的位置
	 * @param position  position
	 * @param object    object
	 */
	@Override
	public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
		// Removes the pooled view at this position's slot, the same view instantiateItem added.
		PrintFootImageBigItem itemView = mViews.get(position % VIEW_COUNT);
		container.removeView(itemView);
	}

	/**
	 * Dropping the list makes getCount return 0; each pooled view is then asked to clear what it
	 * shows.
	 */
	public void clearData() {
        list = null;
		if (mViews != null) {
			for (PrintFootImageBigItem item : mViews) {
				item.clearView();
			}
		}
	}

	public void setData(List<AbsFile> list) {
        this.list = list;
	}


	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {

	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * 动态更新子View。
	 * 如果重写该方法，删除View时传入的POSITION_NONE的值为-2，移动View时传入的POSITION_UNCHANGED的值为-1。
	 * 默认会返回POSITION_UNCHANGED，表示不更新。
	 * @param object object
	 * @return POSITION_NONE：会调用destroyItem()删除View。
	 * 如果返回POSITION_UNCHANGED（默认）：不更新
	 * 如果返回其他值，会调用instantiateItem()生成新的View。
	 */
	@Override
	public int getItemPosition(@NonNull Object object) {
		return PagerAdapter.POSITION_NONE;
	}
}
