/*
 * Lists the images of one picture set. findView binds the header and reads the set id from the
 * intent's "id" extra. initData then requests the list and, in its success callback, inflates one
 * row with thumbnail and description for each entry into lin_image. Rows whose thumb is empty, or
 * whose cache lookup returns false, show the no_pic drawable.
 */
package com.bririvo.luzhounews.jinriluzhou;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bririvo.activity.BaseActivity;
import com.bririvo.kits.http.HttpError;
import com.bririvo.kits.http.HttpKit;
import com.bririvo.kits.http.HttpPathMapResp;
import com.bririvo.luzhounews.R;
import com.bririvo.luzhounews.util.ImageUtil;
import com.bririvo.luzhounews.util.ResizableImageView;
import com.bririvo.util.PathMap;

import java.util.ArrayList;
import java.util.List;

public class JinRiImageActivity extends BaseActivity implements View.OnClickListener {
	private Button top_btn_back;
	private TextView top_tv_title;
	private String imageid="";
	private LinearLayout lin_image;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_jinriluzhou_image);
		
		findView();
		
		initData();
	}

	private void initData() {
		// The container is emptied before the request so that a repeat call does not stack a
		// second set of rows.
		lin_image.removeAllViews();
		PathMap map=new PathMap();
		map.put("imagelistid", imageid);
		
		HttpKit.create().get(this, "/Hotel/LuzhouApi/LZImagelist/", map, new HttpPathMapResp() {
			
			@Override
			public void success(PathMap result) {
				List<PathMap> images=new ArrayList<PathMap>();
				// The rows come from show_data's "data" list. A failed request leaves the
				// container empty and shows the error message.
				images.addAll(result.getPathMap("show_data").getList("data", PathMap.class));
				for(int i=0;i<images.size();i++){
					View view = View.inflate(getApplicationContext(), R.layout.activity_jinriluzhou_image_item, null);
					ResizableImageView img_image_title=(ResizableImageView) view.findViewById(R.id.img_image_title);
					TextView tv_image_content=(TextView) view.findViewById(R.id.tv_image_content);
					// The tag holds the thumbnail URL and is set before the cache lookup for this
					// view.
					img_image_title.setTag(images.get(i).getString("thumb"));
					if(!images.get(i).getString("thumb").equals("")){
						// When the lookup returns false, the placeholder is set at once so the row
						// is not left blank.
						if(!ImageUtil.IMAGE_SD_CACHE.get(images.get(i).getString("thumb"), img_image_title)){
							img_image_title.setImageDrawable(getResources().getDrawable(R.drawable.no_pic));
						}
					}else{
						img_image_title.setImageDrawable(getResources().getDrawable(R.drawable.no_pic));
					}
					
					tv_image_content.setText(images.get(i).getString("description"));
					
					lin_image.addView(view);
				}
			}

			@Override
			public void fail(HttpError result) {
				Toast.makeText(JinRiImageActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void findView() {
		top_tv_title=(TextView) findViewById(R.id.top_tv_title);
		top_tv_title.setText("圈子详情");
		top_btn_back=(Button) findViewById(R.id.top_btn_back);
		top_btn_back.setVisibility(View.VISIBLE);
		top_btn_back.setOnClickListener(this);
	
		lin_image=(LinearLayout) findViewById(R.id.lin_image);
		
		// The intent must carry extras with "id". findView runs before initData because the
		// request sends this value as imagelistid.
		imageid=this.getIntent().getExtras().getString("id");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_back:
			onBackPressed();
			break;
		}

	}
	
}
