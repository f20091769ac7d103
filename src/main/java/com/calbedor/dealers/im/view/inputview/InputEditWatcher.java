/*
 * Watches the chat text field. On each change it strips emoji characters through EmojiFilter and,
 * if any were removed, rewrites the field and moves the cursor to the end. When the text reaches
 * 200 characters it shows a toast.
 */
package com.calbedor.dealers.im.view.inputview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import com.calbedor.dealers.im.utils.EmojiFilter;

public class InputEditWatcher implements TextWatcher {
	private EditText et;
	private Context context;
	public InputEditWatcher(Context context,EditText et) {
		super();
		this.et = et;
		this.context = context;
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
    // 过滤输入中的表情
	@Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
		String old = s.toString();
		if(!"".equals(old)){
			   CharSequence news =  EmojiFilter.removeEmoji(old);
			   if (!old.equals(news)) {
				   et.setText(news);
				   et.setSelection(et.length());
			}  
		}
	}
	@Override
	public void afterTextChanged(Editable s) { // 限制最大输入
		// The toast shows only at exactly 200 characters, not at other lengths.
		if(s.length()==200){
			Toast.makeText(context, "最多允许输入200个字符！", Toast.LENGTH_LONG).show();
		}
	}
	
}
