/*
 * Extends ListView with a pull-down header and a tap-to-load footer, both inflated and added in
 * the constructor. onTouchEvent tracks a drag that starts at the top of the list and updates the
 * header's arrow and hint as the finger moves. A release past PULL_DISTANCE enters the refreshing
 * state and calls the refresh listener. A footer tap enters the loading state and calls the load
 * listener. Both flags stay set until the caller calls onRefreshComplete or onLoadComplete, which
 * restore the idle header and footer.
 */
package com.bririvo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bririvo.droidcore.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * A list that refreshes when pulled down past its head and loads more when its footer is tapped.
 */
public class RefreshAndReadMoreListView extends ListView {
	/** How far, in pixels, the list must be pulled down at its top before a release refreshes it. */
	private static final int PULL_DISTANCE = 80;

	/**
	 * Called once for each release past the pull distance; the caller ends the refresh with
	 * onRefreshComplete.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Called on a footer tap while no load is running; the caller ends the load with
	 * onLoadComplete.
	 */
	public interface OnLoadListener {
		void onLoad();
	}

	private final View head;
	private final View footer;
	private final ImageView arrow;
	private final ProgressBar headProgress;
	private final TextView tips;
	private final TextView lastUpdated;
	private final TextView loadMore;
	private final ProgressBar footerProgress;
	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	/**
	 * Holds the touch-down Y when the gesture began at the top of the list, or -1 when the current
	 * gesture cannot refresh.
	 */
	private float downY = -1;
	/**
	 * Set from the start of a refresh until onRefreshComplete. While it is set, drags leave the
	 * header alone and cannot start another refresh.
	 */
	private boolean refreshing;
	private boolean loading;

	public RefreshAndReadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		head = inflater.inflate(R.layout.refresh_readmore_head, this, false);
		arrow = (ImageView) head.findViewById(R.id.head_arrowImageView);
		headProgress = (ProgressBar) head.findViewById(R.id.head_progressBar);
		tips = (TextView) head.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) head.findViewById(R.id.head_lastUpdatedTextView);
		// The header content starts hidden and is shown only during a drag or a refresh.
		head.findViewById(R.id.head_contentLayout).setVisibility(View.GONE);
		// The header takes position 0, so item positions reported by the list are one higher than
		// the adapter row.
		addHeaderView(head, null, false);
		footer = inflater.inflate(R.layout.refresh_readmore_footer, this, false);
		loadMore = (TextView) footer.findViewById(R.id.load_more);
		footerProgress = (ProgressBar) footer.findViewById(R.id.pull_to_refresh_progress);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				load();
			}
		});
		addFooterView(footer, null, false);
		// The footer starts hidden; callers show it through showFooter or showOrHideMore.
		showFooter(false);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.loadListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a gesture that starts with the first item visible can pull the header; in any
			// other case -1 disables the pull.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (downY >= 0 && !refreshing) {
				// With PULL_DISTANCE 80, a finger 100 px below its down point is past and shows
				// the up arrow. At 60 px the down arrow and the pull hint stay.
				boolean past = ev.getY() - downY > PULL_DISTANCE;
				head.findViewById(R.id.head_contentLayout).setVisibility(View.VISIBLE);
				arrow.setImageResource(past ? R.drawable.arrow_up : R.drawable.arrow_down);
				tips.setText(past ? "松开刷新" : getContext().getString(R.string.vi_list_view_pull_down));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is handled like a release, so a cancelled gesture that went past the
			// distance still refreshes.
			if (downY >= 0 && !refreshing && ev.getY() - downY > PULL_DISTANCE) {
				refresh();
			} else if (!refreshing) {
				head.findViewById(R.id.head_contentLayout).setVisibility(View.GONE);
			}
			downY = -1;
			break;
		}
		// The event still reaches ListView, so normal scrolling carries on during a pull.
		return super.onTouchEvent(ev);
	}

	private void refresh() {
		refreshing = true;
		arrow.setVisibility(View.GONE);
		headProgress.setVisibility(View.VISIBLE);
		tips.setText(getContext().getString(R.string.web_load_msg));
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void load() {
		// Taps during a running load are ignored, so the listener is called once per load.
		if (loading) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		loadMore.setText(getContext().getString(R.string.web_load_msg));
		if (loadListener != null) {
			loadListener.onLoad();
		}
	}

	/**
	 * Also stamps the header with the current time as the last update.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		arrow.setVisibility(View.VISIBLE);
		arrow.setImageResource(R.drawable.arrow_down);
		headProgress.setVisibility(View.GONE);
		lastUpdated.setText(getContext().getString(R.string.vi_list_view_last_update) + " "
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		head.findViewById(R.id.head_contentLayout).setVisibility(View.GONE);
	}

	public void onLoadComplete() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		loadMore.setText(getContext().getString(R.string.vi_list_view_loadmore));
	}

	public void showFooter(boolean show) {
		footer.setVisibility(show ? View.VISIBLE : View.GONE);
		// The footer and its text are toggled together; load and onLoadComplete control the
		// progress bar's visibility.
		loadMore.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Shows the load-more footer while pages come back full: "nowpage" (the rows received) has
	 * reached "totalpages" (the rows asked for). A shorter answer means nothing more is left.
	 */
	public void showOrHideMore(Map<String, Object> paging) {
		// Both values pass through String.valueOf and parseInt, so numbers and numeric strings
		// work. A missing key becomes the text null, and parseInt then throws
		// NumberFormatException.
		showFooter(Integer.parseInt(String.valueOf(paging.get("nowpage"))) >= Integer
				.parseInt(String.valueOf(paging.get("totalpages"))));
	}
}
