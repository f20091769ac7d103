/*
 * Binds chat messages to list rows in which each row holds an incoming bubble, an outgoing bubble,
 * a time header and a spec row, and getView shows only the part that fits the item. Items enter
 * through insert (at the front) or append (at the end), and both also fill index, which is keyed
 * by chat item id. Text rows offer copy on long press, and image rows load a small bitmap and open
 * the original on tap. Voice rows toggle playback through a map of VoicePlayer keyed by voice
 * path. When a voice finishes, playback moves on to the next unplayed received voice below it, and
 * a received voice is marked played in ChatDB and in memory when it is started.
 */
package com.calbedor.dealers.im.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.ClipboardManager;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.im.Config;
import com.calbedor.dealers.im.activity.BigImageActivity;
import com.calbedor.dealers.im.activity.OneBigImageActivity;
import com.calbedor.dealers.im.database.ChatDB;
import com.calbedor.dealers.im.filehandle.ImageBitMapLoaderEngine;
import com.calbedor.dealers.im.media.VoicePlayer;
import com.calbedor.dealers.im.model.Chat;
import com.calbedor.dealers.im.model.ChatItem;
import com.calbedor.dealers.im.model.ChatItem.SendState;
import com.calbedor.dealers.im.model.Image;
import com.calbedor.dealers.im.model.TempSpec;
import com.calbedor.dealers.im.model.Voice;
import com.calbedor.dealers.im.utils.DateFormats;
import com.calbedor.dealers.im.utils.ImageUtils;
import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.im.utils.SysUtils;
import com.calbedor.dealers.im.utils.TimeUtils;
import com.calbedor.dealers.im.view.CopyDialog;
import com.calbedor.dealers.im.view.emojis.EmojiConversion;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.framework.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

public class MessageAdapter extends BaseAdapter {
	private Context context;
	private List<ChatItem> chatItems;
	/**
	 * Players now alive, keyed by voice path; playStopVoice clears all other players before adding
	 * a new one, so normally only the voice that is playing has an entry.
	 */
	private Map<String, VoicePlayer> voicePlayers;
	private ResendListener listener;
	private CopyDialog copyDialog;
	private ClipboardManager cbm;
	/**
	 * Maps chat item id to item for every item added through insert or append; a repeated id
	 * replaces the earlier entry here, while chatItems keeps both.
	 */
	private Map<String, ChatItem> index;
	/**
	 * Pattern passed to TimeUtils.getTimeDes for the time header; it is static, so all adapters
	 * share it.
	 */
	private static SimpleDateFormat formatYMdhm = DateFormats.getClone("yyyy年MM月dd日 HH:mm");

	/**
	 * The CopyDialog and the clipboard service are set up once here and reused for every long
	 * press on a text row.
	 */
	public MessageAdapter(Context context, ResendListener listener) {
		this.context = context;
		chatItems = new ArrayList<ChatItem>();
		voicePlayers = new HashMap<String, VoicePlayer>();
		index = new HashMap<String, ChatItem>();
		this.listener = listener;
		copyDialog = new CopyDialog(context);
		cbm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
	}
	
	public List<ChatItem> getData() {
		return chatItems;
	}
	
	public Map<String, ChatItem> getIndex() {
		return index;
	}

	/**
	 * Prepends the batch in its own order ahead of the existing items, so every existing row's
	 * position shifts by msg.size().
	 */
	public void insert(List<ChatItem> msg) {
		chatItems.addAll(0, msg);
		addIndex(msg);
	}

	public void append(List<ChatItem> msg) {
		chatItems.addAll(msg);
		addIndex(msg);
	}
	
	private void addIndex(List<ChatItem> msg) {
		for (ChatItem item : msg) {
			index.put(item.getChatItemId(), item);
		}
	}

	@Override
	public int getCount() {
		return chatItems.size();
	}

	@Override
	public Object getItem(int position) {
		return chatItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when insert prepends items.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			Holder holder = new Holder();
			
			convertView = View.inflate(context, R.layout.im_chat_item, null);
			
			ViewHolder in = new ViewHolder();
			in.photoIv = (ImageView) convertView.findViewById(R.id.chat_item_in_photo_iv);
			in.textTv = (TextView) convertView.findViewById(R.id.chat_item_in_text_tv);
			in.voiceTv = (TextView) convertView.findViewById(R.id.chat_item_in_voice_tv);
			in.imageIv = (ImageView) convertView.findViewById(R.id.chat_item_in_iv);
			in.thisView = convertView.findViewById(R.id.chat_item_in_ll);
			in.popupLl = convertView.findViewById(R.id.chat_item_in_popup_ll);
			in.sizeTv = (TextView) convertView.findViewById(R.id.chat_item_in_size_tv);
			in.isPlayedTv = (TextView) convertView.findViewById(R.id.chat_item_in_isplayed_tv);
			
			ViewHolder out = new ViewHolder();
			out.photoIv = (ImageView) convertView.findViewById(R.id.chat_item_out_photo_iv);
			out.textTv = (TextView) convertView.findViewById(R.id.chat_item_out_text_tv);
			out.voiceTv = (TextView) convertView.findViewById(R.id.chat_item_out_voice_tv);
			out.imageIv = (ImageView) convertView.findViewById(R.id.chat_item_out_iv);
			out.popupLl = convertView.findViewById(R.id.chat_item_out_popup_ll);
			out.thisView = convertView.findViewById(R.id.chat_item_out_ll);
			out.popupLl = convertView.findViewById(R.id.chat_item_out_popup_ll);
			out.sizeTv = (TextView) convertView.findViewById(R.id.chat_item_out_size_tv);
			out.stateTv = (TextView) convertView.findViewById(R.id.chat_item_out_state_tv);
			out.statePb = convertView.findViewById(R.id.chat_item_out_state_pb);
			out.resendTv = (TextView) convertView.findViewById(R.id.chat_item_out_resend_tv);
			
			holder.in = in;
			holder.out = out;
			
			holder.timeTv = (TextView) convertView.findViewById(R.id.chat_item_time_tv);
			holder.specContentTv = (TextView) convertView.findViewById(R.id.chat_item_spec_content_tv);
			holder.specView = convertView.findViewById(R.id.chat_item_spec_ll);
			
			convertView.setTag(holder);
		}
		
		final Holder holder = (Holder) convertView.getTag();
		
		final ChatItem chatItem = chatItems.get(position);
		final Chat msg = chatItem.getChat();
		// Current account's photo, read again on each bind and used for the outgoing avatar and
		// its full-size viewer.
		final String userPhoto = AccountDB.getInstance().getAccount().getSphoto();
		
		final ViewHolder viewHolder;
		boolean isIn = chatItem.isReceived();
		if (isIn) {
			viewHolder = holder.in;
			holder.out.thisView.setVisibility(View.GONE);
			holder.in.thisView.setVisibility(View.VISIBLE);
		} else {
			viewHolder = holder.out;
			holder.in.thisView.setVisibility(View.GONE);
			holder.out.thisView.setVisibility(View.VISIBLE);
		}
		
		// Set on every bind, incoming rows included; a click does nothing when the photo string is
		// not valid.
		holder.out.photoIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (StringUtils.isValid(userPhoto)) {
					Intent intent = new Intent(context, BigImageActivity.class);
					ArrayList<String> images = new ArrayList<String>();
					images.add(userPhoto);
					intent.putExtra("images", images);
					intent.putExtra("index", 0);
					context.startActivity(intent);
				} 
			}
		});
		
		// Resets everything the branches below may show, because a recycled row still holds the
		// state of the item it displayed before.
		holder.specView.setVisibility(View.GONE);
		holder.timeTv.setVisibility(View.GONE);
		viewHolder.textTv.setVisibility(View.GONE);
		viewHolder.voiceTv.setVisibility(View.GONE);
		viewHolder.voiceTv.setBackgroundDrawable(null);
		viewHolder.imageIv.setVisibility(View.GONE);
		viewHolder.sizeTv.setVisibility(View.GONE);
		viewHolder.popupLl.setOnClickListener(null);
		viewHolder.popupLl.setOnLongClickListener(null);
		
		// The voice case gives the bubble a fixed width, so every bind first returns it to wrap
		// content.
		LayoutParams defParams = viewHolder.popupLl.getLayoutParams();
		defParams.width = LayoutParams.WRAP_CONTENT;
		viewHolder.popupLl.setLayoutParams(defParams);
		
		if (isIn) {
			viewHolder.isPlayedTv.setVisibility(View.GONE);
		} else {
			viewHolder.stateTv.setVisibility(View.GONE);
			viewHolder.statePb.setVisibility(View.GONE);
			viewHolder.resendTv.setVisibility(View.GONE);
			viewHolder.resendTv.setOnClickListener(null);
		}
		
		// A spec message hides both bubbles and the time header and shows only the spec row with
		// the series name and the spec name.
		if (msg.getType() == Message.Type.ah_spec) {
			TempSpec spec = (TempSpec) msg.getContent();
			String specStr = spec.getSeriesName() + " " + spec.getSpecName();  
			holder.specView.setVisibility(View.VISIBLE);
			holder.specView.setVisibility(View.VISIBLE);
			holder.in.thisView.setVisibility(View.GONE);
			holder.out.thisView.setVisibility(View.GONE);
			holder.specContentTv.setText(specStr);
		} else {
			boolean isShowTime = isShow(position, chatItem, msg);
			if (isShowTime) {
				holder.timeTv.setText(TimeUtils.getTimeDes(msg.getTime(), formatYMdhm));
				holder.timeTv.setVisibility(View.VISIBLE);
			} else {
				holder.timeTv.setVisibility(View.GONE);
			}
			
			// Outgoing state: a spinner while sending; on a failed send, a state label plus a
			// resend button that hands this item to the ResendListener; a succeeded send shows
			// neither.
			if (!isIn) {
				if (chatItem.getSendState() == SendState.sending) {
					viewHolder.statePb.setVisibility(View.VISIBLE);
				} else if (chatItem.getSendState() == SendState.failed) {
					viewHolder.stateTv.setVisibility(View.VISIBLE);
					viewHolder.resendTv.setVisibility(View.VISIBLE);
					viewHolder.resendTv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							listener.onReSend(chatItem);
						}
					});
				}
			}
			
			// Outgoing rows load the account photo from the small-image dir; a null bitmap leaves
			// the current avatar as it is.
			if (!isIn && StringUtils.isValid(userPhoto)) {
				new ImageBitMapLoaderEngine(Config.getDir(Config.Dir.imImageReciveSmallDir), new ImageBitMapLoaderEngine.Listener() {
					@Override
					public void imageLoaded(Bitmap bitmap) {
						if (bitmap != null) {
							holder.out.photoIv.setBackgroundDrawable(null);
							holder.out.photoIv.setImageBitmap(bitmap);
						}
					}

				}).load(userPhoto);
			}
			
			switch (msg.getType()) {
			case chat:
				// Emoji codes in the text are turned into images by EmojiConversion, while copy
				// puts the raw text on the clipboard.
				SpannableString spannableString = EmojiConversion.getInstance(context).getExpressionString(msg.getContent().toString());
				viewHolder.textTv.setText(spannableString);
				viewHolder.textTv.setVisibility(View.VISIBLE);
				viewHolder.popupLl.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View arg0) {
						copyDialog.setListener(new CopyDialog.Listener() {
							@Override
							public void onCopy() {
								cbm.setText(msg.getContent().toString());
							}
						});
						copyDialog.show();
						return false;
					}
				});
				
				// A failed row caps the text at 150dp and a succeeded one at 210dp; a row that is
				// still sending is not changed here.
				if (chatItem.getSendState() == SendState.failed) {
					int dip150 = SystemHelper.dip2px(context, 150);
					viewHolder.textTv.setMaxWidth(dip150);
				} else if (chatItem.getSendState() == SendState.succeed) {
					int dip210 = SystemHelper.dip2px(context, 210);
					viewHolder.textTv.setMaxWidth(dip210);
				}
				break;
			case ah_voice :
				final Voice voice = (Voice)msg.getContent();
				viewHolder.voiceTv.setVisibility(View.VISIBLE);
				viewHolder.sizeTv.setVisibility(View.VISIBLE);
				viewHolder.sizeTv.setText(voice.getDuration() + "\"");
				
				viewHolder.popupLl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Logger.i(this, voice);
						playStopVoice(voice.getPath(), viewHolder.voiceTv, position);
						updatePlayState(chatItem);
					}
				});
				
				// The bubble grows with duration as 60dp plus 2dp per unit of duration; for
				// example, a duration of 10 gives 60 + 20 = 80dp.
				int addLen = SysUtils.dip2px(context, voice.getDuration() * 2);
				
				LayoutParams params = viewHolder.popupLl.getLayoutParams();
				params.height = LayoutParams.WRAP_CONTENT;
				params.width = (SysUtils.dip2px(context, 60) + addLen);
				viewHolder.popupLl.setLayoutParams(params);
				
				// If this voice already has a player, that player gets this row's view, so the
				// animation follows the row that now shows the voice.
				VoicePlayer voicePlayer = voicePlayers.get(voice.getPath());
				viewHolder.voiceTv.setBackgroundResource(isIn ? R.anim.voice_playing_l : R.anim.voice_playing_r);
				if (voicePlayer != null) {
					voicePlayer.setAnimaView(viewHolder.voiceTv);
				}
				
				if (isIn) {
					// The unplayed marker stays on a received voice until updatePlayState flags it
					// played and refreshes the list.
					if (!chatItem.isPlayed()) {
						viewHolder.isPlayedTv.setVisibility(View.VISIBLE);
					}
				}
				break;
			case ah_image :
				final Image image = (Image)msg.getContent();
				viewHolder.imageIv.setVisibility(View.VISIBLE);
				viewHolder.sizeTv.setVisibility(View.VISIBLE);
				viewHolder.sizeTv.setText(StringUtils.getFileSize(image.getFileSize()));
				final String url = image.getSmallUrl();
				// A recycled row drops the image of its last item, and a load shows only in the row
				// still bound to its url.
				viewHolder.imageIv.setImageDrawable(null);
				viewHolder.imageIv.setTag(url);
				ImageBitMapLoaderEngine imageLoader = new ImageBitMapLoaderEngine(Config.getDir(Config.Dir.imImageReciveSmallDir), new ImageBitMapLoaderEngine.Listener() {
					@Override
					public void imageLoaded(Bitmap bitmap) {
						if (bitmap != null && url.equals(viewHolder.imageIv.getTag())) {
							viewHolder.imageIv.setImageBitmap(bitmap);
							
							// size[0] and size[1] from ImageUtils.getMax are used as width and
							// height in dp and converted to pixels here.
							int[] size = ImageUtils.getMax(bitmap.getWidth(), bitmap.getHeight());
							LayoutParams params = viewHolder.imageIv.getLayoutParams();
							params.width = SysUtils.dip2px(context, size[0] );
							params.height = SysUtils.dip2px(context, size[1]);
							viewHolder.imageIv.setLayoutParams(params);
							Logger.i("aaa", "完成图片resize！");
						} 
					}
				});
				imageLoader.load(url);
				// A tap opens the original url, while the row itself shows the small url.
				viewHolder.popupLl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(context, OneBigImageActivity.class);
						intent.putExtra("image", image.getOriginalUrl());
						context.startActivity(intent);
					}
				});
				break;
			}
		}
		
		return convertView;
	}
	
	/**
	 * Called with the failed item when its resend button is tapped.
	 */
	public interface ResendListener {
		void onReSend(ChatItem chatItem);
	}
	
	/**
	 * Row-wide views cached in the row tag; in and out hold the two bubble layouts.
	 */
	class Holder {
		ViewHolder in;
		ViewHolder out;
		TextView timeTv;
		TextView specContentTv;
		View specView;
	}
	
	/**
	 * Views of one bubble; isPlayedTv is looked up only for the incoming side, and stateTv,
	 * statePb and resendTv only for the outgoing side, and each side reads only its own fields.
	 */
	class ViewHolder {
		ImageView photoIv;
		ImageView imageIv;
		TextView textTv;
		TextView voiceTv;
		TextView sizeTv;
		TextView isPlayedTv;
		TextView stateTv;
		View statePb;
		TextView resendTv;
		View popupLl;
		View thisView;
	}
	
	/**
	 * A header shows on the first row, on a first-of-page item, or when the gap to the previous
	 * item exceeds 3600000 ms; previous 10:00:00 and current 11:00:01 give 3601000 and a header,
	 * while exactly 11:00:00 gives 3600000 and none.
	 */
	private boolean isShow(int position, ChatItem chatItem, Chat msg) {
		boolean isShowTime = false;
		if (position == 0) {
			isShowTime = true;
		} else {
			long currentTime = chatItem.getChat().getTime();
			long preTime = chatItems.get(position - 1).getChat().getTime();
			if (currentTime - preTime > 3600000) {
				isShowTime = true;
			}
		}
		if (chatItem.isFirstOfPage()) {
			isShowTime = true;
		}
		return isShowTime;
	}
	
	/**
	 * With no player for url, it stops all others, then registers and starts a new one; with a
	 * playing one, it stops, removes and releases it; an existing player that is not playing is
	 * left alone. On completion the new player removes itself and calls playNext from this
	 * position.
	 */
	private void playStopVoice(final String url, final TextView textView, final int position) {
		Logger.i(this, "playVoice :" + url);
		VoicePlayer voicePlayer = voicePlayers.get(url);
		if (voicePlayer == null) {
			stopAndReleaseAll();
			VoicePlayer voicePlayerNew = new VoicePlayer(new VoicePlayer.Listener() {
				@Override
				public void onComplet() {
					voicePlayers.remove(url);
					playNext(textView, position);
				}
			});
			voicePlayers.put(url, voicePlayerNew);
			voicePlayerNew.play(url);
			voicePlayerNew.setAnimaView(textView);
		} else if (voicePlayer.isPlaying()) {
			voicePlayer.stop();
			voicePlayers.remove(url);
			voicePlayer.release();
		}
	}
	
	/**
	 * Empties voicePlayers, stopping and releasing each player it held.
	 */
	public void stopAndReleaseAll() {
		for (String index : voicePlayers.keySet()) {
			VoicePlayer player = voicePlayers.remove(index);
			player.stop();
			player.release();
		}
	}
	
	/**
	 * Only a received voice that is not yet played is written to ChatDB and flagged;
	 * notifyDataSetChanged redraws the rows so its unplayed marker goes away.
	 */
	private void updatePlayState(ChatItem chatItem) {
		if (chatItem.isReceived() && !chatItem.isPlayed()) {
			ChatDB.getInstance(context).updateVoiceState(chatItem.getConversationId(), chatItem.getChatItemId());
			chatItem.setPlayed(true);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Walks forward from position + 1 by recursion, skipping sent items, non-voice items and
	 * played voices; the first unplayed received voice is started with no row view and marked
	 * played, and its completion continues the chain. The walk ends at the last item, and the
	 * depth grows with each skipped item.
	 */
	private void playNext(TextView textView, int position) {
		int index = position + 1;
		if (index < chatItems.size()) {
			ChatItem chatItem = chatItems.get(index);
			if (chatItem.isReceived()) {
				Chat message = chatItem.getChat();
				if (message.getType() != Message.Type.ah_voice) {
					playNext(textView, index);
				} else {
					if (chatItem.isPlayed()) {
						playNext(textView, index);
					} else {
						Voice voice = (Voice)message.getContent();
						playStopVoice(voice.getPath(), null, index);
						updatePlayState(chatItem);
					} 
				}
			} else {
				playNext(textView, index);
			}
		} 
	}
	
}
