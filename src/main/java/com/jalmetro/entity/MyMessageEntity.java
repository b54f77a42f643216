/*
 * The message list response. Each entry carries display text, extras that depend on its type, and
 * two flags that exist only on the client.
 */
package com.jalmetro.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 消息列表
 */
public class MyMessageEntity extends PublicEntity {

	private List<MessageEntity> data;

	public List<MessageEntity> getData() {
		return data;
	}

	/**
	 * 一条消息。readTime 为 null 表示未读；type：1 余额，2 维修记录，3 其它（url）。
	 * select、read 只在本地使用（删除勾选、已点开）。
	 */
	public static class MessageEntity implements Serializable {
		private String id;
		private String type;
		private String title;
		private String content;
		private String createTime;
		private String url;
		private String readTime;
		private String cjdId;
		private String orderStatus;
		private String orderNo;
		private String brandName;
		/**
		 * Gson skips transient fields, and Java serialization does too. So a message decoded from
		 * JSON, or passed through an Intent, comes back with select false.
		 */
		private transient boolean select;
		/**
		 * Also transient, so a message that has been opened reads as unread again after
		 * serialization. Use readTime for what the server recorded.
		 */
		private transient boolean read;

		public String getId() {
			return id;
		}

		public String getType() {
			return type;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getCreateTime() {
			return createTime;
		}

		public String getUrl() {
			return url;
		}

		public String getReadTime() {
			return readTime;
		}

		public String getCjdId() {
			return cjdId;
		}

		public String getOrderStatus() {
			return orderStatus;
		}

		public String getOrderNo() {
			return orderNo;
		}

		public String getBrandName() {
			return brandName;
		}

		public boolean isSelect() {
			return select;
		}

		public void setSelect(boolean select) {
			this.select = select;
		}

		public boolean isRead() {
			return read;
		}

		public void setRead(boolean read) {
			this.read = read;
		}
	}
}
