/*
 * Turns emoji text into images: the shared instance reads the entries from Emojis.getEmojis, maps
 * each entry's text to a drawable id and splits the entries into pages for a picker.
 * getExpressionString scans text for bracketed tokens and covers each one found in that map with
 * an ImageSpan, while addFace wraps a whole string in one span. All bitmaps come from BitmapCache,
 * so repeated emojis reuse one decoded bitmap while it survives.
 */
package com.calbedor.dealers.im.view.emojis;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.calbedor.framework.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiConversion {
	private static EmojiConversion instance;
	private Context context;
	private BitmapCache bitmapCache;
	
	// 用来存储表情页面数据的集合
	private static List<List<Emoji>> emojiPages = new ArrayList<List<Emoji>>();
	private static Map<String, Integer> emojiMap = new HashMap<String, Integer>();
	
	private int pageSize = 20;
	
	public EmojiConversion(Context context) {
		this.context = context;
		bitmapCache = BitmapCache.getInstance(context);
		initData(context);
	}
	
	public static EmojiConversion getInstance(Context context) {
		if(instance==null){
			synchronized (EmojiConversion.class) {
				if(instance==null){
					instance = new EmojiConversion(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Every emoji's text is mapped to its drawable id. Each page holds up to pageSize emojis plus a
	 * trailing delete entry with null fields; the last page may be shorter.
	 */
	private void initData(Context context){
		List<Emoji> emojis = Emojis.getEmojis(context);
		
		List<Emoji> onePage = new ArrayList<Emoji>();
		for (int i = 0; i < emojis.size(); i++) {
			Emoji emoji = emojis.get(i);
			// getIdentifier looks up the drawable named by the entry's image attribute and yields
			// 0 when no drawable has that name.
			emoji.resId =  context.getResources().getIdentifier(emoji.image, "drawable", context.getPackageName());
			onePage.add(emoji);
			// If two entries share the same text, the later one's id replaces the earlier in the
			// map.
			emojiMap.put(emoji.getText(), emoji.resId);
			// With pageSize 20 and 45 entries, pages hold 20, 20 and 5 emojis, each followed by
			// the delete entry, giving sizes 21, 21 and 6.
			if (onePage.size() == pageSize || i == emojis.size() - 1) {
				Emoji deemoji = new Emoji(null, null, null);
				deemoji.resId = R.drawable.face_del_icon;
				onePage.add( deemoji);
				emojiPages.add(onePage);
				onePage = new ArrayList<Emoji>();
			}
		}
	}
	
	
	/**
	 * @descrption 获取所有表情页面数据
	 * @return
	 */
	public List<List<Emoji>> getEmojiPages() {
		return emojiPages;
	}
	
	/**
	 * @Description: 解析字符串中的表情，并直接输出表情
	 * @param text
	 * @return
	 */
	public SpannableString getExpressionString(String text) {
		SpannableString spannableString = new SpannableString(text);
		// Matches "[" followed by one or more characters other than "]" and then "]"; in "hi [a]b"
		// the token is "[a]" at indices 3 to 6.
		Pattern sinaPatten = Pattern.compile("\\[[^\\]]+\\]", Pattern.CASE_INSENSITIVE);
		// Any exception is printed and the string is returned with whatever spans were already
		// set.
		try {
            dealExpression(context, spannableString,  sinaPatten, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return spannableString;
	}
	
	/**
	 * @Description: 赋予表情
	 * @param imgId 表情资源
	 */
	public SpannableString addFace(int imgId, String spannableString) {
		// Null or empty input yields null, not an empty SpannableString, so callers must check for
		// it.
		if (TextUtils.isEmpty(spannableString)) {
			return null;
		}
		ImageSpan imageSpan = createImageSpan(imgId);
		SpannableString spannable = new SpannableString(spannableString);
		// The span covers the full string, so the whole text is drawn as the single image.
		spannable.setSpan(imageSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}
	
	/**
	 * @descrption 使用ImageSpan替换emoji字符串
	 * @param imgId
	 * @return
	 */
	private ImageSpan createImageSpan(int imgId) {
		return new ImageSpan(context, bitmapCache.getBitmap(imgId));
	}
	
	/**
	 * @descrption 使用正则表达式produce表情
	 * @param context
	 * @param spannableString
	 * @param patten
	 * @param start
	 * @throws Exception
	 */
	private void dealExpression(Context context,SpannableString spannableString,Pattern patten, int start) throws Exception{
	        Matcher matcher = patten.matcher(spannableString);
	        // Each call rescans from index 0 and skips matches before start; after one span is set
	        // it recurses from that token's end and breaks. For "[a]x[b]" the first call spans 0
	        // to 3 and recurses with start 3, which skips "[a]", spans 4 to 7 and stops because 7
	        // equals the length.
	        while (matcher.find()) {
	            String key = matcher.group();
	            if (matcher.start() < start) {
	                continue;
	            }
	            Integer resId = emojiMap.get( key);
	            // Tokens missing from the map stay plain text and the loop moves on to the next
	            // match.
	            if (resId == null) {
	                continue;
	            }
	            ImageSpan imageSpan = createImageSpan(resId);
	            int end = matcher.start() + key.length();
	            spannableString.setSpan(imageSpan, matcher.start(), end,
	                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
	            if (end < spannableString.length()) {
	                dealExpression(context, spannableString,  patten,end);
	            }
	            break;
	        }
	}
}
