/*
 * Binds the news feed rows of a list from PathMap entries, read by string key. getView uses one
 * inflated layout for every row and switches between three sections by visibility: the
 * advertisement pager, the photo row and the common row. Images for all rows go through the shared
 * ImageUtil SD-card cache, keyed by full URL. Each view is tagged with that URL before the lookup,
 * and no_pic is shown when the lookup returns false. For row 0, getView builds the pager from the
 * three setAdvertisement helpers, which read advList and the holder that getView has just set.
 */
package com.bririvo.luzhounews.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririvo.kits.Apps;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.jinriluzhou.AdvertisementDetailActivity;
import com.bririvo.luzhounews.jinriluzhou.NewsDetailActivity;
import com.bririvo.luzhounews.mall.MallWebActivty;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.luzhounews.util.MainListImageView;
import com.bririvo.util.PathMap;
import com.bririvo.widget.VTPageView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the news feed. When advList is non-empty, row 0 becomes an advertisement pager
 * built from advList. Every other row is drawn from list, as a three-image photo row or a common
 * text row.
 */
public class NewsAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Both lists start empty, but the constructor replaces them with the caller's list objects,
	 * which are kept by reference rather than copied.
	 */
	private List<PathMap> list = new ArrayList<PathMap>();
	private List<PathMap> advList = new ArrayList<PathMap>();
	/**
	 * Holder of the row most recently bound. setAdvertisementText writes into it, so it is only
	 * meaningful right after getView has set it.
	 */
	private Holder holder = null;

	public NewsAdapter(Context context, List<PathMap> list,
			List<PathMap> advList) {
		this.context = context;
		this.list = list;
		this.advList = advList;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the PathMap at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A new row view is inflated and its child views looked up once; a recycled view brings
		// its Holder back through the view tag.
		if (view == null) {
			holder = new Holder();
			view = inflater.inflate(R.layout.jinriluzhou_item, null);
			holder.img_log = (ImageView) view
					.findViewById(R.id.jinriluzhou_item_img);
			holder.tv_title = (TextView) view
					.findViewById(R.id.jinriluzhou_item_tv_title);
			holder.tv_description = (TextView) view
					.findViewById(R.id.jinriluzhou_item_tv_description);
			holder.tv_news_message = (TextView) view
					.findViewById(R.id.tv_news_message);
			holder.view_index_layout = (RelativeLayout) view
					.findViewById(R.id.view_index_layout);
			holder.lin_common = (LinearLayout) view
					.findViewById(R.id.lin_common);
			holder.adv_pager = (ViewPager) view.findViewById(R.id.adv_pager);
			holder.viewGroup = (ViewGroup) view.findViewById(R.id.viewGroup);
			holder.lin_photo = (LinearLayout) view.findViewById(R.id.lin_photo);
			holder.img_1 = (MainListImageView) view.findViewById(R.id.img_1);
			holder.img_2 = (MainListImageView) view.findViewById(R.id.img_2);
			holder.img_3 = (MainListImageView) view.findViewById(R.id.img_3);
			holder.tv_photo_title = (TextView) view
					.findViewById(R.id.tv_photo_title);
			holder.tv_viewpager_title = (TextView) view
					.findViewById(R.id.tv_viewpager_title);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		// With a non-empty advList, row 0 always shows the pager, even though list still counts it.
		// The entry at list index 0 is then never drawn.
		if (position == 0 && advList.size() != 0) {
			holder.view_index_layout.setVisibility(View.VISIBLE);
			holder.lin_common.setVisibility(View.GONE);
			holder.lin_photo.setVisibility(View.GONE);
			// The common row's texts are blanked so a recycled view shows nothing stale under the
			// pager.
			holder.tv_title.setText("");
			holder.tv_description.setText("");
			// A new VTPageView is built and initViewPager called every time row 0 is bound. It
			// gets the ad image views, the shared title view and the plain titles, all in advList
			// order.
			VTPageView aPage = new VTPageView(holder.adv_pager,
					holder.viewGroup, setAdvertisementData(), context,
					setAdvertisementText(), setAdvertisementStr());
			aPage.initViewPager();
		} else {

			// Any type other than "photo" falls to the common row, including "video", which only
			// changes the title lines and the description visibility.
			String type = list.get(position).getString("type");
			if (type.equals("photo")) {
				holder.view_index_layout.setVisibility(View.GONE);
				holder.lin_common.setVisibility(View.GONE);
				holder.lin_photo.setVisibility(View.VISIBLE);
				holder.tv_photo_title.setText(list.get(position).getString(
						"title"));
				// Photo thumbnails always get Apps.imageUrl() prefixed, with no "http" check as in
				// the common row. The tag is set to the same URL passed to the cache, so it
				// matches the lookup key.
				holder.img_1.setTag(Apps.imageUrl()
						+ list.get(position).getString("thumb"));
				// An empty thumb skips the cache and shows no_pic; the same pattern repeats for
				// thumb1 and thumb2 in the second and third image.
				if (!list.get(position).getString("thumb").equals("")) {
					if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl()
							+ list.get(position).getString("thumb"),
							holder.img_1))
						holder.img_1.setImageResource(R.drawable.no_pic);
				} else {
					holder.img_1.setImageResource(R.drawable.no_pic);
				}

				holder.img_2.setTag(Apps.imageUrl()
						+ list.get(position).getString("thumb1"));
				if (!list.get(position).getString("thumb1").equals("")) {
					if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl()
							+ list.get(position).getString("thumb1"),
							holder.img_2))
						holder.img_2.setImageResource(R.drawable.no_pic);
				} else {
					holder.img_2.setImageResource(R.drawable.no_pic);
				}

				holder.img_3.setTag(Apps.imageUrl()
						+ list.get(position).getString("thumb2"));
				if (!list.get(position).getString("thumb2").equals("")) {
					if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl()
							+ list.get(position).getString("thumb2"),
							holder.img_3))
						holder.img_3.setImageResource(R.drawable.no_pic);
				} else {
					holder.img_3.setImageResource(R.drawable.no_pic);
				}

			} else {
				holder.view_index_layout.setVisibility(View.GONE);
				holder.lin_common.setVisibility(View.VISIBLE);
				holder.lin_photo.setVisibility(View.GONE);
				// A recycled view may come from a video row, so the layout's one title line and
				// the shown description are set back first.
				holder.tv_title.setMaxLines(1);
				holder.tv_description.setVisibility(View.VISIBLE);
				// Video titles may wrap onto two lines.
				if (type.equals("video")) {
					holder.tv_title.setMaxLines(2);
					// A video row with no description hides it.
					if (list.get(position).getString("nohtml")
							.equals(""))
						holder.tv_description.setVisibility(View.GONE);
				}

				holder.tv_title.setText(list.get(position).getString("title"));
				// Descriptions of 25 or more characters are cut to the first 25 and get "..."
				// appended. A 30-character text and a 25-character text both show 25 characters
				// plus "...", while a 24-character text is shown whole.
				if (list.get(position).getString("nohtml").length() >= 25) {
					holder.tv_description.setText(list.get(position)
							.getString("nohtml").subSequence(0, 25)
							+ "...");
				} else {
					holder.tv_description.setText(list.get(position)
							.getString("nohtml"));
				}
				// The message view shows the comment count with a one-character suffix on one line
				// and fbtime on the next.
				holder.tv_news_message.setText(list.get(position).getString(
						"commentcount")
						+ "评\n"
						+ list.get(position).getString("fbtime"));
				// A thumb that already starts with "http" is used as is; otherwise it is a path
				// appended to Apps.imageUrl(), so "a.jpg" becomes Apps.imageUrl() + "a.jpg". The
				// same choice is made again for the cache key, so tag and key agree.
				holder.img_log.setTag(list.get(position).getString("thumb")
						.startsWith("http") ? list.get(position).getString(
						"thumb") : Apps.imageUrl()
						+ list.get(position).getString("thumb"));
				if (!list.get(position).getString("thumb").equals("")) {
					if (!ImageUtil.IMAGE_SD_CACHE.get(list.get(position)
							.getString("thumb").startsWith("http") ? list
							.get(position).getString("thumb") : Apps
							.imageUrl()
							+ list.get(position).getString("thumb"),
							holder.img_log))
						holder.img_log.setImageResource(R.drawable.no_pic);
				} else {
					holder.img_log.setImageResource(R.drawable.no_pic);
				}
				holder.img_log.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}
		return view;
	}

	/**
	 * Static, so it keeps no reference to the adapter; there is one instance per inflated row,
	 * stored in the view tag.
	 */
	private static class Holder {
		private TextView tv_title, tv_description, tv_photo_title,
				tv_viewpager_title;
		private TextView tv_news_message;
		private ImageView img_log;
		private RelativeLayout view_index_layout;
		private LinearLayout lin_common, lin_photo;
		private ViewPager adv_pager;
		private ViewGroup viewGroup;
		private MainListImageView img_1, img_2, img_3;

	}

	/**
	 * 广告界面数据
	 */
	private List<View> setAdvertisementData() {
		// Builds one clickable ImageView per advList entry, in the same order as the titles from
		// setAdvertisementStr.
		List<View> advPics = new ArrayList<View>();
		for (int i = 0; i < advList.size(); i++) {
			ImageView img = new ImageView(context);
			// A final copy of the loop index, so each listener opens its own entry.
			final int position = i;
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// opentype picks the target. "indata" opens AdvertisementDetailActivity with
					// identity and push false, "urldata" opens MallWebActivty with title and
					// outurl as url, and "newsid" opens NewsDetailActivity with open_newsid as id.
					// Any other value falls back to the "indata" case.
					String opentype = advList.get(position).getString("opentype");
					Bundle bundle = new Bundle();
					if (opentype.equals("indata")) {
						bundle.putString("identity", advList.get(position).getString(
								"identity"));
						bundle.putBoolean("push", false);
						// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
						// Activity.
						context.startActivity(new Intent(context,
								AdvertisementDetailActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								.putExtras(bundle));
					} else if (opentype.equals("urldata")) {
						bundle.putString("title", advList.get(position).getString(
								"title"));
						bundle.putString("url", advList.get(position).getString(
								"outurl"));
						context.startActivity(new Intent(context,
								MallWebActivty.class).setFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(
								bundle));
					} else if (opentype.equals("newsid")) {
						bundle.putString("id", advList.get(position).getString(
								"open_newsid"));
						context.startActivity(new Intent(context,
								NewsDetailActivity.class).setFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(
								bundle));
					} else {
						bundle.putString("identity", advList.get(position).getString(
								"identity"));
						bundle.putBoolean("push", false);
						context.startActivity(new Intent(context,
								AdvertisementDetailActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
								.putExtras(bundle));
					}
				}
			});
			img.setTag(Apps.imageUrl() + advList.get(i).getString("image"));
			// A null or empty image key gives no_pic without a cache lookup, as does a lookup that
			// returns false.
			if (advList.get(i).getString("image") != null
					&& !advList.get(i).getString("image").equals("")) {
				if (!ImageUtil.IMAGE_SD_CACHE.get(Apps.imageUrl()
						+ advList.get(i).getString("image"), img)) {
					img.setImageResource(R.drawable.no_pic);
				}
			} else {
				img.setImageResource(R.drawable.no_pic);
			}
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			advPics.add(img);
		}
		return advPics;
	}

	/**
	 * 广告界title
	 */
	private List<TextView> setAdvertisementText() {
		List<TextView> advText = new ArrayList<TextView>();
		for (int i = 0; i < advList.size(); i++) {
			// Adds the same TextView once per ad and sets only the first title. With three ads,
			// the list holds three references to one view showing the title of advList entry 0;
			// this relies on holder having been set by getView.
			advText.add(holder.tv_viewpager_title);
			if (i == 0)
				holder.tv_viewpager_title.setText(advList.get(i).getString(
						"title"));
		}
		return advText;
	}

	/**
	 * 广告界title
	 */
	private List<String> setAdvertisementStr() {
		List<String> advText = new ArrayList<String>();
		for (int i = 0; i < advList.size(); i++) {
			// Plain titles in advList order, one per ad.
			advText.add(advList.get(i).getString("title"));
		}
		return advText;
	}

}
