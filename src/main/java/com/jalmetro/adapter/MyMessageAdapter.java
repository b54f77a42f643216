/*
 * Lists messages with title, content and time, a dot on unread ones, and a checkbox per row in
 * delete mode. The selection lives on each message entity: the checkbox shows isSelect and a click
 * writes the new state back, so the deleting code can scan the list for selected entries. setShow
 * only flips the flag and takes effect on the next notifyDataSetChanged. setNotifiyChange swaps in
 * a new list and redraws at once.
 */
package com.jalmetro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmetro.R;
import com.jalmetro.entity.MyMessageEntity;

import java.util.List;

/**
 * 我的消息：标题、内容、时间，未读红点（tag 为消息 id），删除模式下的勾选框
 */
public class MyMessageAdapter extends BaseAdapter {

	private List<MyMessageEntity.MessageEntity> list;
	private Context context;
	/**
	 * When true, every row shows its checkbox; it starts false, so the list opens without
	 * checkboxes.
	 */
	private boolean show;

	public MyMessageAdapter(List<MyMessageEntity.MessageEntity> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public void setNotifiyChange(List<MyMessageEntity.MessageEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_message, parent, false);
			holder = new ViewHolder();
			holder.ivRead = (ImageView) convertView.findViewById(R.id.iv_read);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvCreateTime = (TextView) convertView.findViewById(R.id.tv_createTime);
			holder.rlCheckbox = (RelativeLayout) convertView.findViewById(R.id.rl_checkBox);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MyMessageEntity.MessageEntity entity = list.get(position);
		holder.tvTitle.setText(entity.getTitle());
		holder.tvContent.setText(entity.getContent());
		holder.tvCreateTime.setText(entity.getCreateTime());
		// MyMessageActivity finds this dot by the message id when the row is tapped
		holder.ivRead.setTag(entity.getId());
		// The dot shows only when the message has no read time and is not flagged read locally, so
		// either one hides it.
		holder.ivRead.setVisibility(entity.getReadTime() == null && !entity.isRead() ? View.VISIBLE : View.GONE);
		holder.rlCheckbox.setVisibility(show ? View.VISIBLE : View.GONE);
		holder.checkBox.setChecked(entity.isSelect());
		// A new listener is bound on every bind, so a recycled checkbox writes to the message it
		// now shows, not the one it showed before.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				entity.setSelect(((CheckBox) v).isChecked());
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView ivRead;
		TextView tvTitle;
		TextView tvContent;
		TextView tvCreateTime;
		RelativeLayout rlCheckbox;
		CheckBox checkBox;
	}
}
