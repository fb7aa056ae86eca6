/*
 * Builds one drawer row from an inflated layout, holding its icon, title and badge views, and
 * tracks whether the row is highlighted. A click highlights navigation rows only, then reports to
 * the public listener field. dispatchClick reports instead to the listener given to the
 * constructor, which is how NavigationDrawer and its toggle forward a selection once the drawer
 * has handled it. activate and deactivate keep the selected flag and the row's colours in step.
 */
package com.evdelia.library.drawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordevex.mobile.R;

public final class DrawerItem implements View.OnClickListener {
	
	private Context context;
	public View view;
	public ImageView icon;
	public TextView titleView;
	int badgeCount;
	TextView badgeView;
	BadgeProvider badgeProvider;
	ItemType type;
	boolean selected;
	public DrawerItemListener listener;
	private DrawerItemListener parentListener;
	public String label;
	
	public DrawerItem(Context context, ItemType type, DrawerItemListener listener) {
		this.context = context;
		this.type = type;
		this.parentListener = listener;
		
		view = LayoutInflater.from(this.context).inflate(R.layout.item_drawer, null);
		view.setOnClickListener(this);
		icon = (ImageView) view.findViewById(R.id.drawer_item_icon);
		// The icon starts hidden, so a caller that wants one shown must make it visible.
		icon.setVisibility(View.GONE);

		titleView = (TextView) view.findViewById(R.id.drawer_item_title);
		badgeView = (TextView) view.findViewById(R.id.drawer_item_badge);
	}
	
	public final void activate() {
		selected = true;

		titleView.setTextColor(context.getResources().getColor(R.color.dominate_theme));
		icon.setColorFilter(context.getResources().getColor(R.color.dominate_theme), PorterDuff.Mode.SRC_ATOP);
	}

	public final void deactivate() {
		selected = false;

		titleView.setTextColor(Color.BLACK);
		icon.setColorFilter(null);
	}

	@Override
	public void onClick(View v) {
		if(ItemType.NAVIGATION.equals(type)) {
			this.activate();
		}
		
		if(listener != null) {
			listener.onDrawerItemSelected(this);
		}
	}

	public void dispatchClick() {
		if(parentListener != null) {

			parentListener.onDrawerItemSelected(this);
		}
	}

	public enum ItemType {
		NAVIGATION,
		FUNCTION
	}
}
