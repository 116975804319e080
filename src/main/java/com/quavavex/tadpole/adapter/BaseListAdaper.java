/*
 * Generic list adapter base that holds row data in a list and answers the count, item and id
 * queries an Android list view makes. It also offers helpers for getting a layout inflater and
 * inflating row layouts. Subclasses supply the row views by overriding getView, since this base
 * returns no view itself. Rows are appended with addItemDatas or swapped with setItemdatas, and
 * getCount and getItem read whichever list is current.
 */
package com.quavavex.tadpole.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BaseListAdaper<T> extends BaseAdapter {
	private List<T> itemdatas = new ArrayList<T>();

	public int getColorFromRes(View contextview, int colorResid) {
		return contextview.getContext().getResources().getColor(colorResid);
	}

	/**
	 * Null or empty collections are ignored. Adding does not call notifyDataSetChanged, so callers
	 * must notify afterwards for the list to redraw.
	 */
	public void addItemDatas(Collection<T> addlistdatas) {
		if (addlistdatas != null && !addlistdatas.isEmpty())
			this.itemdatas.addAll(addlistdatas);
	}

	/**
	 * Empties the whole list whatever the argument holds, then notifies the view so it redraws
	 * with zero rows.
	 */
	public void clearItemDatas(Collection<T> addlistdatas) {
		this.itemdatas.removeAll(addlistdatas);
		this.itemdatas.clear();
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		int datatotal = 0;
		// Guards against a null list set through setItemdatas, which reports zero rows.
		if (itemdatas != null && !itemdatas.isEmpty()) {
			datatotal = this.getItemdatas().size();
		}
		return datatotal;
	}

	public List<T> getItemdatas() {
		return itemdatas;
	}

	/**
	 * Keeps the caller's list reference, so later changes to it show through. No notify is sent.
	 */
	public void setItemdatas(List<T> itemdatas) {
		this.itemdatas = itemdatas;
	}

	@Override
	public Object getItem(int pos) {
		// Null when the list is null or empty; otherwise an out-of-range pos makes get throw.
		Object rowdata = null;
		if (itemdatas != null && !itemdatas.isEmpty()) {
			rowdata = this.getItemdatas().get(pos);
		}
		return rowdata;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	protected LayoutInflater getLayoutInflater(View pview) {
		LayoutInflater layoutInflater = (LayoutInflater) pview.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return layoutInflater;
	}

	/**
	 * A null root means the layout's root layout params are not resolved against any parent.
	 */
	protected View buildViewFomrConfig(LayoutInflater layoutInflater, int id) {
		View view = layoutInflater.inflate(id, null);
		return view;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parentView) {
		return null;
	}
}
