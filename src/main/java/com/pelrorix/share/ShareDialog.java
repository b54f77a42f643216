/*
 * A bottom sheet that offers two share targets in a grid and sends a MediaMessage through
 * SharedUtil. Callers pass the content to initShareDetails, which stores it and shows the dialog.
 * onCreate fills the grid from maps whose keys "img" and "name" match the SimpleAdapter
 * from-array. A tap sets the target and scene on the message, starts the share and dismisses the
 * dialog.
 */
package com.pelrorix.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 底部分享框：微信好友、微信朋友圈
 */
public class ShareDialog extends ShareBaseDialog implements AdapterView.OnItemClickListener {
	private MediaMessage mMedia;

	public ShareDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share_other);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// The order matters: position 0 is a friend and position 1 is Moments, as onItemClick
		// assumes.
		items.add(item(R.drawable.me_icon_wechat, R.string.invite_link_share_wx));
		items.add(item(R.drawable.me_icon_wechat_circle, R.string.invite_link_share_wx_circle));
		GridView grid = (GridView) findViewById(R.id.share_other_grid);
		grid.setAdapter(new SimpleAdapter(mContext, items, R.layout.item_img_word,
				new String[] { "img", "name" }, new int[] { R.id.iv_img, R.id.tv_name }));
		grid.setOnItemClickListener(this);
		findViewById(R.id.share_other_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The image is stored as an Integer resource id, which SimpleAdapter binds to the ImageView as
	 * a resource.
	 */
	private Map<String, Object> item(int img, int name) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img", img);
		map.put("name", mContext.getString(name));
		return map;
	}

	/**
	 * 设置分享内容并显示
	 */
	public void initShareDetails(MediaMessage media) {
		mMedia = media;
		show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// SHARE_TARGET_WX sends to the scene (friend or Moments) that the flag names.
		mMedia.shareTarget = MediaMessage.SHARE_TARGET_WX;
		mMedia.isShareToFriendCircle = position == 1;
		new SharedUtil(mContext).shareMediaMessage(mMedia);
		dismiss();
	}
}
