/*
 * Extends SimpleAdapter so that quote rows bind by view name, then recolours every row in getView
 * according to the theme passed in. The constructor replaces the from keys with the entry names of
 * the to ids. getView reads tvChange and uiChange from the row's map to choose the text and
 * background colours.
 */
package com.lorrilix.yourstock.listview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrilix.xustock.R;
import com.lorrilix.yourstock.data.StockConstants;

import java.util.List;
import java.util.Map;

/**
 * A quote row adapter. Each view in "to" shows the row's value under the key named as the view
 * (tvChange shows "tvChange"), whatever "from" lists. Price, change and percent are coloured by
 * the sign of the change, and the row's "uiChange" ("1" waiting, "2" just updated) tints it.
 */
public class StockListAdapter extends SimpleAdapter {
	private final int themeMode;

	public StockListAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to,
			int themeMode) {
		super(context, data, resource, viewNames(context, to), to);
		this.themeMode = themeMode;
	}

	private static String[] viewNames(Context context, int[] to) {
		String[] names = new String[to.length];
		for (int i = 0; i < to.length; i++) {
			// R.id.tvChange gives "tvChange", so the data maps must use the view names as their
			// keys.
			names[i] = context.getResources().getResourceEntryName(to[i]);
		}
		return names;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row layout must contain all six text views looked up below, or the casts meet null.
		View row = super.getView(position, convertView, parent);
		Map<?, ?> item = (Map<?, ?>) getItem(position);
		boolean light = themeMode == StockConstants.themeWhite;
		int neutral = light ? Color.BLACK : Color.WHITE;

		String change = String.valueOf(item.get("tvChange"));
		int color = neutral;
		if (change.startsWith("+")) {
			color = light ? Color.rgb(0x00, 0x80, 0x00) : Color.GREEN;
		} else if (change.startsWith("-") && change.length() > 1) {
			color = Color.RED;
		}
		((TextView) row.findViewById(R.id.tvStrikePrice)).setTextColor(color);
		((TextView) row.findViewById(R.id.tvChange)).setTextColor(color);
		((TextView) row.findViewById(R.id.tvChangePercent)).setTextColor(color);
		((TextView) row.findViewById(R.id.tvStockNumber)).setTextColor(neutral);
		((TextView) row.findViewById(R.id.tvStockName)).setTextColor(neutral);
		((TextView) row.findViewById(R.id.tvTime)).setTextColor(neutral);

		Object state = item.get("uiChange");
		if ("1".equals(state)) {
			row.setBackgroundColor(light ? Color.rgb(0xEE, 0xEE, 0xEE) : Color.rgb(0x42, 0x42, 0x42));
		} else if ("2".equals(state)) {
			row.setBackgroundColor(light ? Color.rgb(0xFF, 0xF5, 0x9D) : Color.rgb(0x5D, 0x40, 0x37));
		} else {
			// Rows are recycled through convertView, so every branch sets a background to replace
			// the previous one.
			row.setBackgroundColor(Color.TRANSPARENT);
		}
		return row;
	}
}
