/*
 * Binds each Conversation to a row showing its name, or its phone when the name is not valid, plus
 * an unread badge, the time of the last message and a short text for it. Checks are kept as a set
 * of row positions, apart from the data list, and every change to them goes through onCheckChanged
 * or clearChecks, which report the count to the Listener. switchEditModel flips the mode, clears
 * checks and redraws, while getView shows the box only in edit mode and sets its state from the
 * set.
 */
package com.calbedor.dealers.im.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calbedor.dealers.im.model.Chat;
import com.calbedor.dealers.im.model.Conversation;
import com.calbedor.dealers.im.utils.DateFormats;
import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.im.utils.TimeUtils;
import com.calbedor.dealers.im.view.emojis.EmojiConversion;
import com.calbedor.framework.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of the conversation list. In edit mode each row shows a check box; the listener hears the
 * number of checked rows after every change.
 */
public class ConversationAdapter extends BaseAdapter {

	public interface Listener {
		void onCheck(int checkedCount);
	}

	private Context context;
	private Listener listener;
	private List<Conversation> data = new ArrayList<Conversation>();
	/** Checked rows, by position. */
	private Set<Integer> checks = new HashSet<Integer>();
	private boolean editModel;
	/**
	 * Static, so every adapter shares one formatter.
	 */
	private static SimpleDateFormat formatYMd = DateFormats.getClone("yyyy-MM-dd");

	public ConversationAdapter(Context context, Listener listener) {
		this.context = context;
		this.listener = listener;
	}

	public List<Conversation> getData() {
		return data;
	}

	/**
	 * Keeps the given list itself and neither redraws nor touches the checks, which stay tied to
	 * positions.
	 */
	public void setData(List<Conversation> data) {
		this.data = data;
	}

	public boolean isEditModel() {
		return editModel;
	}

	/**
	 * Enters or leaves edit mode; either way starts with nothing checked.
	 */
	public void switchEditModel() {
		editModel = !editModel;
		// Clearing first reports 0 to the listener before the redraw shows or hides the boxes.
		clearChecks();
		notifyDataSetChanged();
	}

	public void allCheck() {
		// Adds every position: 3 rows give {0, 1, 2} and the listener hears 3.
		for (int i = 0; i < data.size(); i++) {
			checks.add(i);
		}
		onCheckChanged();
	}

	public void disCheck() {
		checks.clear();
		onCheckChanged();
	}

	public boolean isCheck(int position) {
		return checks.contains(position);
	}

	/**
	 * Toggles one row.
	 */
	public void disCheckOne(int position) {
		// remove returns false when the position was absent, so an unchecked row 2 is added and a
		// checked one removed.
		if (!checks.remove(position)) {
			checks.add(position);
		}
		onCheckChanged();
	}

	/**
	 * Drops all checks without redrawing, for a reload that follows.
	 */
	public void clearChecks() {
		checks.clear();
		// listener is called without a null check, so the constructor must get one.
		listener.onCheck(0);
	}

	private void onCheckChanged() {
		listener.onCheck(checks.size());
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.im_chat_list_item, null);
			holder = new ViewHolder();
			holder.cb = (CheckBox) convertView.findViewById(R.id.group_child_item_cb);
			holder.unreadnumTv = (TextView) convertView.findViewById(R.id.group_child_item_unreadnum_tv);
			holder.nameTv = (TextView) convertView.findViewById(R.id.group_child_item_name_tv);
			holder.timeTv = (TextView) convertView.findViewById(R.id.group_child_item_time_tv);
			holder.messageTv = (TextView) convertView.findViewById(R.id.group_child_item_message_tv);
			holder.phoneTv = (TextView) convertView.findViewById(R.id.group_child_item_phone_tv);
			convertView.setTag(holder);
		}
		// Read back in both branches, so new and recycled rows are handled the same way.
		holder = (ViewHolder) convertView.getTag();

		Conversation conversation = data.get(position);
		String phone = StringUtils.getPhoneNumber(conversation.getFromJID());

		holder.cb.setVisibility(editModel ? View.VISIBLE : View.GONE);
		// Set on every bind, as a recycled row keeps the state of the row it last showed.
		holder.cb.setChecked(isCheck(position));

		int unread = conversation.getUnreadNum();
		// 0 unread hides the badge, though its text is still set.
		holder.unreadnumTv.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
		holder.unreadnumTv.setText(String.valueOf(unread));

		String name = conversation.getFromName();
		holder.nameTv.setText(StringUtils.isValid(name) ? name : phone);
		holder.phoneTv.setText(phone);

		Chat last = conversation.getLastMessage();
		// A conversation with no last message gets blank time and text, clearing any recycled
		// values.
		if (last != null) {
			holder.timeTv.setText(TimeUtils.getTimeDes(last.getTime(), formatYMd));
			holder.messageTv.setText(getContent(last));
		} else {
			holder.timeTv.setText("");
			holder.messageTv.setText("");
		}
		return convertView;
	}

	/**
	 * Text of the last message as the list shows it: the text itself (emoji drawn), or a tag
	 * such as [语音] for other kinds.
	 */
	private CharSequence getContent(Chat chat) {
		switch (chat.getType()) {
		case chat:
			return EmojiConversion.getInstance(context).getExpressionString(String.valueOf(chat.getContent()));
		case ah_voice:
			return "[语音]";
		case ah_image:
			return "[图片]";
		case ah_spec:
			return "[车型]";
		default:
			// Any other type shows empty text.
			return "";
		}
	}

	/**
	 * Caches the views found once per inflated row, so later binds skip findViewById.
	 */
	class ViewHolder {
		CheckBox cb;
		TextView unreadnumTv;
		TextView nameTv;
		TextView timeTv;
		TextView messageTv;
		TextView phoneTv;
	}

}
