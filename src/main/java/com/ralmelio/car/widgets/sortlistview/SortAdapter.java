/*
 * Backs a car type list. The constructor copies the data, collects the distinct section headers in
 * first-seen order, orders them (alphabetically with '#' last in Letter mode, unchanged in
 * Category mode), then sorts the rows by section position. getView shows a header only where the
 * section changes, and getPositionForSection lets a SideBar jump to a letter. All grouping goes
 * through getSection, so changing how rows are grouped only touches that method.
 */
package com.ralmelio.car.widgets.sortlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralmelio.car.R;
import com.ralmelio.car.models.CarTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Car types in groups, each group headed on its first row: brands by index letter (A to Z, then
 * '#' for anything else), series by category in the order the categories first come.
 */
public class SortAdapter extends BaseAdapter {

	public enum SortOption {
		Letter, Category
	}

	private LayoutInflater mInflater;
	private List<CarTypeInfo> mData;
	private SortOption sortOption;

	public SortAdapter(Context ctx, List<CarTypeInfo> data, SortOption sortOption) {
		mInflater = LayoutInflater.from(ctx);
		this.sortOption = sortOption;
		// A copy, so sorting never reorders the caller's list; null gives an empty adapter.
		mData = data == null ? new ArrayList<CarTypeInfo>() : new ArrayList<CarTypeInfo>(data);
		final List<String> sections = new ArrayList<String>();
		for (CarTypeInfo info : mData) {
			// Sections keep first-seen order, and in Category mode that order is final.
			if (!sections.contains(getSection(info)))
				sections.add(getSection(info));
		}
		if (sortOption == SortOption.Letter) {
			Collections.sort(sections);
			// '#' sorts before the letters; it goes last, as on the SideBar.
			if (sections.remove("#"))
				sections.add("#");
		}
		// A stable sort, so rows keep the server's order within a group.
		Collections.sort(mData, new Comparator<CarTypeInfo>() {
			@Override
			public int compare(CarTypeInfo a, CarTypeInfo b) {
				// The difference of indexes orders the rows. E.g. with sections [A, B, #] a B row
				// (1) goes after an A row (0). indexOf never gives -1 here, because every row's
				// section was collected above.
				return sections.indexOf(getSection(a)) - sections.indexOf(getSection(b));
			}
		});
	}

	/**
	 * The header text of a row: the upper-case index letter, '#' when it is not A to Z, or the
	 * category.
	 */
	private String getSection(CarTypeInfo info) {
		if (sortOption == SortOption.Category)
			return info.getCategory() == null ? "" : info.getCategory();
		// E.g. " bmw" gives "B", "3er" gives "#", and null or blank gives "#".
		String letter = info.getLetter() == null ? "" : info.getLetter().trim().toUpperCase();
		return letter.length() > 0 && letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z' ? letter.substring(0, 1) : "#";
	}

	/**
	 * First position whose header starts with the given character (a SideBar letter), or -1.
	 */
	public int getPositionForSection(int section) {
		// A linear scan over the sorted rows, comparing the section's first char with section as a
		// char code ('B' is 66). In Category mode this finds the first category starting with that
		// character.
		for (int i = 0; i < mData.size(); i++) {
			String s = getSection(mData.get(i));
			if (s.length() > 0 && s.charAt(0) == section)
				return i;
		}
		return -1;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mData.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Rows are recycled: the ViewHolder kept as the tag saves the findViewById calls on reuse,
		// so both views must be set again on every call.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listitem_cartype, null);
			viewholder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			viewholder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		CarTypeInfo info = mData.get(position);
		String section = getSection(info);
		// The header shows only on a group's first row, and not for rows without a category.
		if (section.length() > 0 && (position == 0 || !section.equals(getSection(mData.get(position - 1))))) {
			viewholder.catalog.setVisibility(View.VISIBLE);
			viewholder.catalog.setText(section);
		} else {
			// GONE makes a hidden header take no space, and resets a recycled view that showed one
			// before.
			viewholder.catalog.setVisibility(View.GONE);
		}
		viewholder.tvName.setText(info.getName());
		return convertView;
	}

	static class ViewHolder {
		TextView catalog;
		TextView tvName;
	}
}
