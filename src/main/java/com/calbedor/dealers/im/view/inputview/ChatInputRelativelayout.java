/*
 * A chat input bar that switches between typed text and hold-to-talk voice recording, offers a
 * paged emoji grid, and opens an expansion panel with album, camera and quick-reply actions. The
 * constructor inflates the layout, but views are looked up and wired only in onFinishInflate.
 * initView must run before initData, which builds the emoji pager and its row of position dots
 * from the EmojiConversion pages. The single onClick and onTouch handlers toggle panel visibility,
 * the soft keyboard and the text or voice mode held in chatModel. Each user action is reported to
 * a ChatInputListener, while RecordingDialog and TimeOutTimer give feedback during a recording.
 */
package com.calbedor.dealers.im.view.inputview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calbedor.dealers.im.view.emojis.Emoji;
import com.calbedor.dealers.im.view.emojis.EmojiConversion;
import com.calbedor.framework.R;

import java.util.ArrayList;
import java.util.List;

public class ChatInputRelativelayout extends LinearLayout implements View.OnClickListener, View.OnTouchListener {   // 聊天底部输入框
    private enum ChatModel { // 对话类型
        TEXT, VOICE
    }
    /**
     * Message code for handler that hides the emoji panel and shows the selection and add panels;
     * it is sent 400 ms late when the keyboard is being hidden first.
     */
    private final static int SHOW_EXPEND = 0;
    private Context context; // 上下文信息
    private View countView;
    private ChatModel chatModel = ChatModel.TEXT; // 聊天所处的状态
    /**
     * Emoji grid pages from EmojiConversion; the pager holds emojiPages.size() + 2 pages because
     * createPagers adds a blank page at each end.
     */
    private List<List<Emoji>> emojiPages;
    private RelativeLayout chatInputTextRl; // 输入框调框
    private EditText chatInputTextEt; // 输入框
    private Button chatModelBtn; // 聊天模式（文字、音频）
    private RelativeLayout chatExpendSelectionRl; // 扩展功能主面板
    private RelativeLayout chatExpendAddRl; // +号显示面板
    private View chatCommonlanguageLl; // 常用语面板
    private RelativeLayout chatExpendEmojiRl; // 表情显示面板
    private LinearLayout chatEmojiPointLl; // 表情的游标
    private ViewPager chatEmojiVp;// 表情区域的ViewPage
    private Button chatInputVoiceTv; // 音频聊天的声音按钮
    private Button expendBtn; // 扩展按钮
    private RecordingDialog recordingDialog;
    /**
     * Set on each accepted press; ACTION_DOWN ignores a press within 800 ms of it, and ACTION_UP
     * treats a release under 1000 ms after it as too short.
     */
    private long start; // 音频聊天开始时间（用于限制聊天音的时间长度）
    /**
     * Starts at 0 to match initPointers, which marks the first dot as current.
     */
    private int pre = 0; // 游标的前一个位置
    private Handler handler;
    /**
     * Reset to 60 seconds on each accepted press. On expiry it ends the recording itself, reports
     * onStopRecord(true) and sets isTimeOut so the later finger release does nothing;
     * notice(times) shows the remaining seconds in the dialog.
     */
    private TimeOutTimer timeOutTimer = new TimeOutTimer(new TimeOutTimer.Callback() {
        @Override
        public void onTimeOut() {
            isTimeOut = true;
            chatInputVoiceTv.setText(R.string.chat_voice_down_speak);
            recordingDialog.dismiss();
            listener.onStopRecord(true);
        }
        @Override
        public void notice(int times) {
            recordingDialog.noticeTvUpdate("录音剩余时间" + times + "秒");
        }
    }); // 计时器
    private boolean isTimeOut; // 音频录制是否超过了规定时间

    public void setListener(ChatInputListener listener) {
        this.listener = listener;
    }
    
    /**
     * Starts as the no-op NULL listener, so callbacks can be made before setListener is called.
     */
    private ChatInputListener listener = ChatInputListener.NULL;
    public ChatInputRelativelayout(Context context, AttributeSet attrs) { // 初始化信息
        super(context, attrs);
        this.context = context;
        // Inflated with no parent and added as this layout's only child; all later view lookups go
        // through countView.
        countView = LayoutInflater.from(context).inflate(
                R.layout.im_chat_input, null);
        addView(countView);

        // Handles SHOW_EXPEND messages on the thread that creates the view, so the panels can be
        // shown after a delay.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SHOW_EXPEND:
                        chatExpendEmojiRl.setVisibility(View.GONE);
                        chatExpendSelectionRl.setVisibility(View.VISIBLE);
                        chatExpendAddRl.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onFinishInflate() {
        // Lookups happen here, not in the constructor; initData uses chatEmojiVp and
        // chatEmojiPointLl, which initView sets.
        initView();
        initData();
        super.onFinishInflate();
    }

    private void initView() { // 初始化控件
        chatInputTextEt = (EditText) countView
                .findViewById(R.id.chat_input_text_et);
        chatModelBtn = (Button) countView.findViewById(R.id.chat_chatmodel_btn);
        chatExpendAddRl = (RelativeLayout) countView
                .findViewById(R.id.chat_expend_add_rl);
        chatExpendEmojiRl = (RelativeLayout) countView
                .findViewById(R.id.chat_expend_emoji_rl);
        chatEmojiPointLl = (LinearLayout) countView
                .findViewById(R.id.chat_emoji_point_ll);
        chatEmojiVp = (ViewPager) countView.findViewById(R.id.chat_emoji_vp);
        chatInputVoiceTv = (Button) countView
                .findViewById(R.id.chat_input_voice_btn);
        expendBtn = (Button) countView.findViewById(R.id.chat_expend_btn);
        chatInputTextRl = (RelativeLayout) countView
                .findViewById(R.id.chat_input_text_rl);
        chatExpendSelectionRl = (RelativeLayout) countView
                .findViewById(R.id.chat_expend_selection_rl);

        countView.findViewById(R.id.chat_photoalbum_ll)
                .setOnClickListener(this);
        countView.findViewById(R.id.chat_camera_ll).setOnClickListener(this);
        chatCommonlanguageLl = countView.findViewById(R.id.chat_commonlanguage_ll);
        chatCommonlanguageLl.setOnClickListener(this);
        countView.findViewById(R.id.chat_input_send_btn).setOnClickListener(
                this); // 发送按钮
        countView.findViewById(R.id.chat_face_ll).setOnClickListener(this); // 表情按钮

        chatModelBtn.setOnClickListener(this);
        chatInputVoiceTv.setOnTouchListener(this); // 音频聊天中的声音事件监听
        expendBtn.setOnClickListener(this); // 扩展按键的监听
        chatInputTextEt.setOnTouchListener(this);

        // Strips emoji characters typed from the keyboard and warns when the text reaches 200
        // characters.
        chatInputTextEt.addTextChangedListener(new InputEditWatcher(context,chatInputTextEt));
    }

    private void initData() { // 初始化数据
        emojiPages = EmojiConversion.getInstance(context).getEmojiPages();

        chatEmojiVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { // 表情区域的右滑，左滑的改变游标位置
            @Override
            public void onPageSelected(int position) {
                // Pager position p maps to dot p - 1 because page 0 is blank padding. Landing on
                // either blank end page bounces to the nearest real page. With 3 emoji pages,
                // position 4 gives dot 3, which does not exist, so changePointView ignores it, and
                // setCurrentItem(3) then selects dot 2.
                changePointView(position - 1);
                if (position == 0) {
                    chatEmojiVp.setCurrentItem(1);
                } else if (position == emojiPages.size() + 1) {
                    chatEmojiVp.setCurrentItem(emojiPages.size());
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        initPointers(chatEmojiPointLl, emojiPages.size()); // 初始化游标
        chatEmojiVp.setAdapter(new ViewPagerAdapter(createPagers(emojiPages))); // 初始化表情
        chatEmojiVp.setCurrentItem(1); // 开始位置是第一页的位置
    }

    /**
     * Moves the highlight from the dot at pre to the dot at cur. getChildAt returns null for an
     * index outside the dot row, which leaves both dots and pre unchanged.
     */
    private void changePointView(int cur) { // 改变游标图标
        View view = chatEmojiPointLl.getChildAt(pre);
        View curView = chatEmojiPointLl.getChildAt(cur);

        if (view == null || curView == null) {
            return;
        }

        ImageView _PreView = (ImageView) view;
        ImageView _CurView = (ImageView) curView;

        _PreView.setBackgroundResource(R.drawable.feature_point);
        _CurView.setBackgroundResource(R.drawable.feature_point_cur);
        pre = cur;
    }

    private void initPointers(LinearLayout _pointerLl, int count) { // 初始化游标，参数一是加载游标的布局，参数二是游标的数量
        for (int i = 0; i < count; i++) {
            ImageView  _pointeIv = new ImageView(context);
            // Each dot is a 10 by 10 pixel view with 10 pixel side margins; width and height
            // overwrite the WRAP_CONTENT values passed to the constructor.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 10; // 边值为10
            layoutParams.rightMargin = 10;
            layoutParams.width = 10; // 大小为10
            layoutParams.height = 10;

            // The first dot starts highlighted, matching pre = 0 and the pager opening at item 1.
            if (i == 0) {
                _pointeIv.setBackgroundResource(R.drawable.feature_point_cur);
            } else {
                _pointeIv.setBackgroundResource(R.drawable.feature_point);
            }
            _pointerLl.addView(_pointeIv, layoutParams);
        }
    }

    /**
     * Builds a blank page, one seven-column GridView per emoji page, then a second blank page;
     * onPageSelected relies on the padding at index 0 and index size + 1.
     */
    private List<View> createPagers(List<List<Emoji>> emojiPages) { // 创建GridView（表情）
        List<View> pageViews = new ArrayList<>();
        View nullView1 = new View(context);
        nullView1.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView1);

        for (int i = 0; i < emojiPages.size(); i++) {
            final List<Emoji> emojiPage = emojiPages.get(i);
            GridView view = new GridView(context);
            GridAdapter adapter = new GridAdapter(context, emojiPage);
            view.setAdapter(adapter);
            view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Each grid's listener keeps its own page list, so position indexes the emoji
                    // within that page.
                    onSelect(emojiPage.get(position));
                }
            });
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            view.setVerticalSpacing(2);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            view.setPadding(5, 0, 5, 0);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }
        View nullView2 = new View(context);
        nullView2.setBackgroundColor(Color.TRANSPARENT);
        pageViews.add(nullView2);

        return pageViews;
    }

    /**
     * Handles a tapped emoji. The delete icon removes text before the cursor, and any emoji with
     * text is appended as an image span.
     */
    private void onSelect(Emoji emoji) {
        if (emoji.resId == R.drawable.face_del_icon) { // 退格键
            int selection = chatInputTextEt.getSelectionStart();
            String text = chatInputTextEt.getText().toString();
            if (selection > 0) {
                String beforeCursor = text.substring(0, selection);
                // If the text before the cursor ends in "]" and contains a "[", everything from
                // the last "[" to the cursor is removed as one emoji code. For "ab[xy]" with the
                // cursor at the end, "[xy]" goes; otherwise one character is deleted, and a cursor
                // at 0 deletes nothing.
                if (beforeCursor.endsWith("]") && beforeCursor.lastIndexOf("[") >= 0) { // 整体删除一个表情
                    chatInputTextEt.getText().delete(beforeCursor.lastIndexOf("["),
                            selection);
                    return;
                } else {
                    chatInputTextEt.getText().delete(selection - 1, selection);
                }
            }
        }
        if (!TextUtils.isEmpty(emoji.text)) {
            SpannableString spannableString = EmojiConversion.getInstance(
                    context).addFace(emoji.resId, emoji.text); // 获得表情图片
            // Counts the plain characters of the current text plus the emoji code so the field
            // stays at 200 or fewer; an emoji that would pass that is dropped. The span is added
            // at the end of the text, not at the cursor.
            if (chatInputTextEt.getText().toString().length() + spannableString.toString().length() <= 200) {
                chatInputTextEt.append(spannableString);
                Log.i("onSelect:", spannableString.toString());
            }
        }
    }

    /**
     * Serves a fixed list of prebuilt page views. instantiateItem adds the view at a position to
     * the pager and returns that view as its key, which isViewFromObject matches by identity;
     * destroyItem removes it again.
     */
    class ViewPagerAdapter extends PagerAdapter { // 表情适配器
        private List<View> pageViews; // ViewPager的各个页面

        public ViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ViewPager pViewPager = ((ViewPager) container);
            pViewPager.removeView(pageViews.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ViewPager pViewPager = ((ViewPager) container);
            pViewPager.addView(pageViews.get(position));
            return pageViews.get(position);
        }
    }

    /**
     * Shows one emoji image per cell, inflating a new item view on each getView call. getItem and
     * getItemId both return the position; clicks resolve the Emoji from the page list captured in
     * createPagers.
     */
    class GridAdapter extends BaseAdapter {
        private List<Emoji> data;
        private LayoutInflater inflater;

        public GridAdapter(Context context, List<Emoji> data) {
            this.data = data;
            this.inflater = LayoutInflater.from(context);
        }

        public void setData(List<Emoji> emojis) {
            this.data = emojis;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.im_emoji_item, null);
            ImageView iv = (ImageView) view.findViewById(R.id.emoji_item_iv);
            Emoji emoji = data.get(position);
            iv.setImageResource(emoji.resId);
            return view;
        }
    }

    @Override
    public void onClick(View v) { // 控件的监听
        // The emoji button returns to text mode, which shows the field that emojis are appended
        // to, and swaps the selection panel for the emoji panel.
        if (v.getId() == R.id.chat_face_ll) {
            if (chatModel == ChatModel.VOICE) {
                switchTo(ChatModel.TEXT);
            }
            chatExpendSelectionRl.setVisibility(View.GONE);
            chatExpendEmojiRl.setVisibility(View.VISIBLE);

        } else if (v.getId() == R.id.chat_expend_btn) {
            listener.onExpendClick();
            // When the add panel is hidden in text mode, the keyboard is hidden and the panel is
            // shown 400 ms later through handler; in voice mode it is shown at once. When the add
            // panel is shown, an open emoji panel goes back to the selection panel; otherwise the
            // add panel closes and, in text mode, the keyboard reopens.
            if (chatExpendAddRl.getVisibility() == View.GONE) {
                if (chatModel == ChatModel.TEXT) {
                    hideSf();
                    handler.sendEmptyMessageDelayed(SHOW_EXPEND, 400);
                } else {
                    handler.sendEmptyMessage(SHOW_EXPEND);
                }
            } else {
                if (chatExpendEmojiRl.getVisibility() == View.VISIBLE) {
                    chatExpendEmojiRl.setVisibility(View.GONE);
                    chatExpendSelectionRl.setVisibility(View.VISIBLE);
                } else {
                    chatExpendAddRl.setVisibility(View.GONE);
                    if (chatModel == ChatModel.TEXT) {
                        showSf();
                    }
                }
            }

        } else if (v.getId() == R.id.chat_chatmodel_btn) {
            // Toggles between text and voice mode along with the keyboard, then closes both the
            // add and emoji panels in either direction.
            listener.onSwitchChatModel();
            if (chatModel == ChatModel.TEXT) {
                hideSf();
                switchTo(ChatModel.VOICE);

            } else {
                switchTo(ChatModel.TEXT);
                showSf();
            }

            if (chatExpendAddRl.getVisibility() == View.VISIBLE) {
                chatExpendAddRl.setVisibility(View.GONE);
            }
            if (chatExpendEmojiRl.getVisibility() == View.VISIBLE) {
                chatExpendEmojiRl.setVisibility(View.GONE);
            }

        } else if (v.getId() == R.id.chat_photoalbum_ll) {
            listener.onPicSelect();

        } else if (v.getId() == R.id.chat_camera_ll) {
            listener.onCameraPic();

        } else if (v.getId() == R.id.chat_commonlanguage_ll) {
            listener.onfastReply();

        } else if (v.getId() == R.id.chat_input_send_btn) {
            toSend();

        }
    }
    
    /**
     * 隐藏常用语按钮
     */
    public void hiddenFastReply(){
    	chatCommonlanguageLl.setVisibility(View.GONE);
    }
    
    /**
     * 隐藏整个控件
     */
    public void hidden(){ 
    	// Hides the keyboard and both panels, but leaves the mode and the selection panel as they
    	// are.
    	hideSf();
    	chatExpendEmojiRl.setVisibility(View.GONE);
    	chatExpendAddRl.setVisibility(View.GONE);
    }
    
    /**
     * Callbacks for each action of the input bar; NULL implements all nine as empty methods and is
     * the default listener.
     */
    public interface ChatInputListener{
    	 // 对话框数据的更改监听
        ChatInputListener  NULL=new ChatInputListener(){

			@Override
			public void onSend(String content) {
				
			}
			@Override
			public void onStartRecord() {
				
			}
			@Override
			public void onPicSelect() {
				
			}
			@Override
			public void onCameraPic() {
				
			}
			@Override
			public void onfastReply() {
				
			}
			@Override
			public void onStopRecord(boolean isSend) {
				
			}
			@Override
			public void onResize(boolean isBigger) {
				
			}
			@Override
			public void onSwitchChatModel() {
				
			}
			@Override
			public void onExpendClick() {
				
			}
        };
    	void onSend(String content); 
    	void onStartRecord();
    	void onPicSelect();
    	void onCameraPic();
    	void onfastReply();
    	/**
    	 * isSend is true after a release at least 1000 ms after the press or after a timeout; it
    	 * is false after a slide-up cancel or a too-short recording.
    	 */
    	void onStopRecord(boolean isSend); 
    	/**
    	 * isBigger is true when this bar's height grew, as reported by onSizeChanged.
    	 */
    	void onResize(boolean isBigger);
    	void onSwitchChatModel();
    	void onExpendClick();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) { // 尺寸变化监听
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout, so the initial sizing is not reported. After that, any
        // height change is reported; going from 120 to 400 gives onResize(true).
        if(oldh!=0&&h!=oldh){
        	listener.onResize(h>oldh);
        }
    }

    private void hideSf() { // 隐藏软键盘
        SoftKeybordUtils.hideSoftKeybord(context, chatInputTextEt);
    }

    private void showSf() { // 显示软键盘
        SoftKeybordUtils.showSoftKeybord(context, chatInputTextEt);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.chat_input_text_et) {
            // A press on the text field closes both expansion panels.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                chatExpendAddRl.setVisibility(View.GONE);
                chatExpendEmojiRl.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.chat_input_voice_btn) {
            voiceBtnOnTouch(event);
        }
        return false;
    }

    /**
     * Hold-to-talk handling. DOWN starts a recording, and MOVE toggles the cancel hint by whether
     * the finger is above the button. UP ends with a cancel, a too-short notice or a send, unless
     * a timeout has already ended it.
     */
    private void voiceBtnOnTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // start is 0 until the first accepted press, so the first press always passes; a press
            // 500 ms after the last accepted one is ignored.
            if (System.currentTimeMillis() - start >= 800) {// 两次点击间隔不能少于800ms
                chatInputVoiceTv.setText(R.string.chat_voice_up_send);
                start = System.currentTimeMillis();
                // A dialog left from an earlier press is dismissed and replaced, so only one popup
                // is shown at a time.
                if (recordingDialog != null) {
                    recordingDialog.dismiss();
                    recordingDialog = null;
                }
                recordingDialog = new RecordingDialog(context, chatInputTextEt);
                recordingDialog.show();
                recordingDialog.setRecording();
                listener.onStartRecord();
                // 60 * 1000 ms is the recording limit; isTimeOut is cleared so this press's
                // release is handled.
                timeOutTimer.reset(60 * 1000);
                isTimeOut = false;
            } else {
                // The ignored press's release must not report a stop again.
                isTimeOut = true;
            }

        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // getY is relative to the button, so a negative value means the finger is above its
            // top edge.
            if (event.getY() < 0) {// 往上滑动，表示取消
                recordingDialog.setCancleRecord();
            } else {
                recordingDialog.setRecording();
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // After a timeout the recording has already been stopped and reported, so this release
            // does nothing; nor does the release of an ignored press.
            if (!isTimeOut) {
                timeOutTimer.stop();
                chatInputVoiceTv.setText(R.string.chat_voice_down_speak);
                // Released above the button: the recording is cancelled and not sent.
                if (event.getY() < 0) {
                    recordingDialog.dismiss();
                    listener.onStopRecord(false);
                } else {
                    // A release 700 ms after the press shows the too-short hint, closes the popup
                    // 800 ms later and reports no send.
                    if (System.currentTimeMillis() - start < 1000) {// 发送的时间间隔太短
                        recordingDialog.setTooShort();
                        recordingDialog.dismissDaly();
                        listener.onStopRecord(false);
                    } else {
                        recordingDialog.dismiss();// 隐藏提示框
                        listener.onStopRecord(true);
                    }
                }
            }
        }
    }

    private void toSend() {
        // Whitespace-only input is neither sent nor cleared. Otherwise the field is cleared before
        // the listener gets the trimmed text.
        String _msg = chatInputTextEt.getText().toString().trim();
        if (!"".equals(_msg)) {
            chatInputTextEt.setText("");
            listener.onSend(_msg);
        }
    }

    /**
     * The mode button shows the icon of the other mode: the voice icon in text mode and the
     * keyboard icon in voice mode. Hidden parts use INVISIBLE, so they keep their layout space.
     */
    private void switchTo(ChatModel model) {
        switch (model) {
            case TEXT:
                chatModelBtn
                        .setBackgroundResource(R.drawable.chatting_voice);
                chatInputTextRl.setVisibility(View.VISIBLE);
                chatInputVoiceTv.setVisibility(View.INVISIBLE);
                chatInputTextEt.requestFocus();
                chatInputTextEt.setCursorVisible(true);

                break;

            case VOICE:
                chatModelBtn
                        .setBackgroundResource(R.drawable.chatting_keyboard);
                chatInputTextRl.setVisibility(View.INVISIBLE);
                chatInputVoiceTv.setVisibility(View.VISIBLE);

                break;
        }

        this.chatModel = model;
    }
}
