/*
 * Builds a popup menu in code: each added ActionItem becomes a TextView in a LinearLayout inside a
 * ScrollView, and the PopupWindow holding them drops down under the view passed to show. An item's
 * position is its index in actionItems, fixed when it is added. Both listeners are optional and
 * are read only at tap or dismiss time, so they can be set before or after items are added.
 */
package com.lanrerio.imageconverter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu shown under an anchor view. The orientation is a LinearLayout one: VERTICAL lists
 * the items one under another. A tap on an item reports its position and action id, then dismisses the popup.
 */
public class QuickAction {
	private final Context context;
	private final LinearLayout track;
	private final PopupWindow window;
	/**
	 * Kept in step with the views in track, so getActionItem(pos) returns the item whose pos the
	 * click listener received.
	 */
	private final List<ActionItem> actionItems = new ArrayList<ActionItem>();
	private OnActionItemClickListener itemClickListener;
	private OnDismissListener dismissListener;

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	public interface OnDismissListener {
		void onDismiss();
	}

	public QuickAction(Context context, int orientation) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation);
		ScrollView scroller = new ScrollView(context);
		scroller.addView(track);
		// The last argument makes the window focusable, so it takes key events such as back while
		// it is shown.
		window = new PopupWindow(scroller, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// Forwards each dismissal, whether from an item tap or from anything else, to
		// dismissListener when one is set.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismiss();
				}
			}
		});
	}

	public void addActionItem(final ActionItem action) {
		// Read before the add, so the first item gets 0, the second 1, and so on.
		final int pos = actionItems.size();
		actionItems.add(action);
		TextView item = new TextView(context);
		item.setText(action.getTitle());
		item.setTextColor(Color.BLACK);
		item.setPadding(24, 16, 24, 16);
		item.setCompoundDrawablesWithIntrinsicBounds(action.getIcon(), null, null, null);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onItemClick(QuickAction.this, pos, action.getActionId());
				}
				// Dismissing after the callback means the listener runs while the popup is still
				// open; the dismiss listener then runs.
				window.dismiss();
			}
		});
		track.addView(item);
	}

	/**
	 * Throws IndexOutOfBoundsException for a pos outside 0 to the item count minus one.
	 */
	public ActionItem getActionItem(int pos) {
		return actionItems.get(pos);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnDismissListener(OnDismissListener listener) {
		dismissListener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
