/*
 * Shows the stored IM conversations, each paired with its newest ChatDB message and sorted by
 * ConversationComparator, with a search box as the list header and an empty-result text as the
 * list footer. Every reload goes through initData, which queries the databases and posts the list
 * to the handler; the handler then updates the footer, the edit button and the adapter. Typing in
 * the search box, resuming, a received-message broadcast and a deletion all trigger that reload.
 * Connection broadcasts from XmppService only change the title, also through the handler.
 * Conversations are deleted in batches in edit mode or singly by long press, and both ways remove
 * them from both databases and broadcast the deletion.
 */
package com.calbedor.dealers.im.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calbedor.dealers.handler.ContactHandler;
import com.calbedor.dealers.im.adapter.ConversationAdapter;
import com.calbedor.dealers.im.database.ChatDB;
import com.calbedor.dealers.im.database.ConversationDB;
import com.calbedor.dealers.im.model.ChatItem;
import com.calbedor.dealers.im.model.Conversation;
import com.calbedor.dealers.im.service.XmppService;
import com.calbedor.dealers.im.utils.ConversationComparator;
import com.calbedor.dealers.im.utils.Notifys;
import com.calbedor.dealers.im.utils.StringUtils;
import com.calbedor.dealers.im.utils.SysUtils;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.framework.R;

import java.util.Collections;
import java.util.List;

/**
 * 聊天历史记录页面
 */
@SuppressLint("HandlerLeak")
public class ChatListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, TextWatcher {

    /**
     * Message codes for the handler below; each selects one branch of handleMessage.
     */
    private static final int UPDATE_CONVERSATIONS = 1;
    private static final int UPDATE_NET_STATE = 2;
    private static final int CHECK_CONNECTION_STATE = 3;

    /**
     * Action and codes for the broadcasts this activity sends: code 0 asks for the connection
     * state, code 1 announces deleted conversations.
     */
    public static final String BROADCAST_ACTION = "com.calbedor.dealers.im.activity.ChatListActivity";
    public static final int BROADCAST_ACTION_CODE_CHECK_CONNECT_STATE = 0;
    public static final int BROADCAST_ACTION_CODE_DELETE_CONVERSATION = 1;

    private ConversationAdapter adapter;
    /** 没有记录时的底部view,加在listView里*/
    private TextView footer;
    /** 搜索框父view*/
    private RelativeLayout searchRl;
    /** 搜索框*/
    private EditText searchEt;
    /** 全选、删除按钮父view*/
    private View operateLl;

    /** 删除按钮*/
    private Button deleteBtn;
    /** 编辑模式*/
    private TextView tvedit,tvtitle;
    /** 接收XmppService广播*/
    private BroadcastReceiver receiver;
    /**
     * Used by getData to order the list once last messages are attached.
     */
    private ConversationComparator comparator;
    private View btback;
    private LayoutInflater inflater;
    public static boolean isStart;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_chat_list);

        btback=findViewById(R.id.btnback);
        btback.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.chat_list_lv);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        tvtitle=(TextView)findViewById(R.id.tvtitle);
        tvtitle.setText(R.string.talk_history);

        
        tvedit = (TextView) findViewById(R.id.tvedit);
        tvedit.setOnClickListener(this);
        findViewById(R.id.chat_list_all_select_btn).setOnClickListener(this);
        findViewById(R.id.chat_list_dis_select_btn).setOnClickListener(this);
        deleteBtn = (Button) findViewById(R.id.chat_list_delete_btn);
        deleteBtn.setOnClickListener(this);
        operateLl = findViewById(R.id.chat_list_operate_ll);

        inflater = LayoutInflater.from(this);
        searchRl = (RelativeLayout) inflater.inflate(R.layout.im_search_edit, null);
        searchEt = (EditText)searchRl.findViewById(R.id.search_edit_et);
        searchRl.findViewById(R.id.search_clear_tv).setOnClickListener(this);
        searchEt.setOnClickListener(this);
        searchEt.addTextChangedListener(this);
        footer = (TextView) inflater.inflate(R.layout.im_chat_list_footer, null);

        // The adapter reports the number of checked rows through onCheck, which keeps the delete
        // button in step: with 3 checked it reads 删除(3) in white and is clickable; with 0 it reads
        // 删除 in dark gray and ignores clicks.
        adapter = new ConversationAdapter(this,new ConversationAdapter.Listener() {

			@Override
			public void onCheck(int num) {
		         if (num > 0) {
		             deleteBtn.setBackgroundResource(R.drawable.btn_pressed);
		             deleteBtn.setTextColor(getResources().getColor(R.color.white));
		         } else {
		             deleteBtn.setBackgroundResource(R.drawable.btn_pressed);
		             deleteBtn.setTextColor(getResources().getColor(R.color.text_dark_gary));
		         }

		         // Padding of 5 dp vertically and 15 dp horizontally is converted to pixels and
		         // set again after every background change.
		         int b = SysUtils.dip2px(ChatListActivity.this, 5);
		         int h = SysUtils.dip2px(ChatListActivity.this, 15);
		         deleteBtn.setPadding(h, b, h, b);
		         deleteBtn.setClickable(num > 0);
		         deleteBtn.setText(num > 0 ? "删除(" + num + ")" : "删除");
			}
		});


        // Header and footer are added before setAdapter and shift list positions by one, so
        // adapter row i is list position i+1.
        listView.addHeaderView(searchRl);
        listView.addFooterView(footer);
        listView.setAdapter(adapter);

        comparator = new ConversationComparator();

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The default -1 matches no branch, so intents without a code are ignored.
                int code = intent.getIntExtra("code", -1);
                if (code == XmppService.BROADCAST_ACTION_CODE_RECEIVE_MESSAGE) {
                    ChatItem chatItem = (ChatItem) intent.getSerializableExtra("chatItem");
                    Logger.i(ChatListActivity.this, "received from:" + chatItem.getChat().getFromJID());
                    // A new message may add or reorder a conversation, so the whole list is
                    // reloaded with the current search keyword.
                    initData();
                } else if (code == XmppService.BROADCAST_ACTION_CODE_CONNECTION_STATE) {
                    boolean isOnNet = intent.getBooleanExtra("isOnNet", false);
                    Logger.i(ChatListActivity.class, "connection state:" + isOnNet);
                    updateTitle(isOnNet ? "即时联系" : "即时联系(未连接)");
                } else if (code == XmppService.BROADCAST_ACTION_CODE_CONNECTED) {
                	updateTitle("即时联系");
                } else if (code == XmppService.BROADCAST_ACTION_CODE_DISCONNECTED) {
                	updateTitle("即时联系(未连接)");
                } else if (code == XmppService.BROADCAST_ACTION_CODE_START_CONNECT) {
                	updateTitle("即时联系(开始连接)");
                }
            }
        };

        // Registered here and unregistered only in onDestroy, so title updates keep arriving while
        // the activity is stopped. Only this app's service may send here.
        XmppService.registerOwnReceiver(this, receiver, new IntentFilter(XmppService.BROADCAST_ACTION));

        //500毫秒后检测一次xmpp连接状态
        handler.sendEmptyMessageDelayed(CHECK_CONNECTION_STATE, 500L);
    }

    /**
     * Clearing a non-empty keyword fires afterTextChanged, which reloads; initData is therefore
     * called only in the else branch, and the list loads exactly once either way.
     */
    @Override
    protected void onResume() {
        //重置搜索关键词
        if(!"".equals(searchEt.getText().toString())){
            searchEt.setText("");
        }else{
        	initData();
        }

        //清除所有消息提醒
        Notifys.cancleAll(getApplicationContext());
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
         // Hides any keyboard the search box opened before finishing.
         case R.id.btnback:
          InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
  				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			finish();
	        break;
        case R.id.tvedit://编辑
            adapter.switchEditModel();
            // The operation bar is visible exactly while the adapter is in edit mode.
            operateLl.setVisibility(adapter.isEditModel() ? View.VISIBLE : View.GONE);
            break;
        case R.id.chat_list_all_select_btn: //全选
            adapter.allCheck();
            break;
        case R.id.chat_list_dis_select_btn: //取消选择
            adapter.disCheck();
            break;
        case R.id.chat_list_delete_btn://删除
            final ConfirmDialog deleteOneDialog = new ConfirmDialog(
                    this);
            deleteOneDialog.setBtnName("确定", "取消");
            deleteOneDialog.setInfo("温馨提示", getResources().getString(R.string.alert_chat_history));
            deleteOneDialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener(){

				@Override
				public void onOkClick() {
	                // Loops over adapter rows, not list positions, so index i needs no header
	                // offset; each checked conversation is removed from both ConversationDB and
	                // ChatDB by its JID.
	                for (int i = 0; i < adapter.getCount(); i++) {
	                     if(adapter.isCheck(i)){
	                    	 String jid = adapter.getData().get(i).getFromJID();
	                    	 ConversationDB.getInstance(ChatListActivity.this).delete(jid);
	                    	 ChatDB.getInstance(ChatListActivity.this).delete(jid);
	                     }
	                }
	                // Checks are cleared before the reload so no index stays checked once the new
	                // list replaces the old one.
	                adapter.clearChecks();
	                initData();
	                deleteConversationBroadcast();
	                UMHelper.onEvent(ChatListActivity.this,
	                        UMHelper.Click_IMDetailPage_IMRecordClear);
				}

				@Override
				public void onCancelClick() {
				}
            });
            deleteOneDialog.show();
        	break;
        case R.id.search_clear_tv: //清除搜索
        	searchEt.setText("");
        	break;
        default:
            break;
        }
    }

    @SuppressWarnings("unchecked")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // An empty result shows the no-result footer, hides the edit button and leaves edit
            // mode, so an empty list is never left in edit mode.
            case UPDATE_CONVERSATIONS: {
                List<Conversation> conversations = (List<Conversation>) msg.obj;
                if (conversations.size() > 0) {
                    footer.setVisibility(View.GONE);
                    //有对话时才有编辑选项
                    tvedit.setVisibility(View.VISIBLE);
                } else {
                    //显示搜索提示
                    String keyword = searchEt.getText().toString();
                    if ("".equals(keyword)) {
                        footer.setText(R.string.no_result);
                    } else {
                        // no_search_result is a format string whose placeholder receives the
                        // keyword.
                        String info = String.format(getResources().getString(R.string.no_search_result),keyword);
                        footer.setText(info);

                    }
                    footer.setVisibility(View.VISIBLE);
                    //无对话时无编辑选项
                    tvedit.setVisibility(View.INVISIBLE);
                    //关闭编辑
                    if (adapter.isEditModel()) {
                        adapter.switchEditModel();
                        operateLl.setVisibility(View.GONE);
                    }
                }

                // The list is set even when empty, so old rows disappear.
                adapter.setData(conversations);
                adapter.notifyDataSetChanged();
                break;
            }
            case UPDATE_NET_STATE: {
                String title = (String) msg.obj;
                tvtitle.setText(title);
                break;
            }
            case CHECK_CONNECTION_STATE:
                checkConnectStateBroadcast();
                break;
            }
        }
    };

    /**
     * The query runs on the caller's thread; only the view updates are posted to the handler.
     */
    private void initData(){
        String keyword = searchEt.getText().toString();
        handler.obtainMessage(UPDATE_CONVERSATIONS,getData(keyword)).sendToTarget();
    }

    private List<Conversation> getData(String keyword) {
        ConversationDB conversatinDb = ConversationDB.getInstance(this);
        List<Conversation> conversations;

        // A null or empty keyword lists every conversation; otherwise ConversationDB filters by
        // the keyword.
        if(keyword==null || "".equals(keyword)){
            //查询所有对话
            conversations = conversatinDb.getConversations();
        }else{
            //搜索对话
            conversations = conversatinDb.getConversations(keyword);
        }

        // Each conversation gets the newest ChatDB item for its JID as its last message; one with
        // no stored items keeps its previous value.
        for (Conversation conversation : conversations) {
            ChatItem item = ChatDB.getInstance(this).getLastChatItem(conversation.getFromJID());
            if (item != null) {
                conversation.setLastMessage(item.getChat());
            }
        }
        
        // Sorting happens after the last messages are attached.
        Collections.sort(conversations, comparator);
        return conversations;
    }

    /**
     * 广播请求检测xmpp连接状态
     */
    private void checkConnectStateBroadcast() {
        // Sent 500 ms after onCreate via the handler, with code 0 under this class's action.
        Intent checkConnectionIntent = new Intent(ChatListActivity.BROADCAST_ACTION);
        checkConnectionIntent.putExtra("code", BROADCAST_ACTION_CODE_CHECK_CONNECT_STATE);
        sendBroadcast(checkConnectionIntent);
    }

    /**
     * 广播对话已删除
     */
    private void deleteConversationBroadcast() {
        Intent deleteConversation = new Intent(ChatListActivity.BROADCAST_ACTION);
        deleteConversation.putExtra("code", BROADCAST_ACTION_CODE_DELETE_CONVERSATION);
        sendBroadcast(deleteConversation);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parnet, View view, int position, long id) {

        //跳过头部搜索框和底部view
        if (position - 1 < 0 || position - 1 == adapter.getCount()) {
            return;
        }

        //编辑模式下点击下选中状况
        if (adapter.isEditModel()) {
            // In edit mode a tap only passes the row to disCheckOne and opens nothing.
            adapter.disCheckOne(position - 1);
            return;
        }

        //调用联系处理
        Conversation conversation = adapter.getData().get(position - 1);
        // The phone number is taken from the conversation's JID and passed with the display name
        // to ContactHandler; its callbacks here only log or do nothing.
        String number=StringUtils.getPhoneNumber(conversation.getFromJID());
        ContactHandler.getInstance().imHandleChatList(this, conversation.getFromName(), number, new ContactHandler.ContactCallback(){

			@Override
			public void onSuccess() {
                Logger.i(ChatListActivity.this,"imHandleChatList.handled");
				
			}

			@Override
			public void onCancel() {
				
			}
        });
    }

    @Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
    	
        //跳过头部搜索框和底部view
    	if(position-1 >=0 &&position-1 <adapter.getData().size()&& !adapter.getData().isEmpty()){
    		position=position -1;
    	}else{
    		return true;
    	}
        // The JID is captured now, so OK deletes the pressed conversation even if the list reloads
        // while the dialog is open.
        final String jid = adapter.getData().get(position).getFromJID();
		final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setBtnName("确定", "取消");
        dialog.setInfo("温馨提示", getResources().getString(R.string.alert_chat_history));
        dialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener(){

			@Override
			public void onOkClick() {
				 ConversationDB.getInstance(getApplicationContext()).delete(jid);
		         ChatDB.getInstance(getApplication()).delete(jid);
		         initData();
		         deleteConversationBroadcast();

		         //友盟统计删除 客户端：IM聊天记录详情页-清除聊天记录
		         UMHelper.onEvent(ChatListActivity.this,UMHelper.Click_IMDetailPage_IMRecordClear);
			}
			@Override
			public void onCancelClick() {

			}
        	
        });
        dialog.show();
		// Returning true consumes the long press, so onItemClick is not also called.
		return true;
	}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each edit reloads with the new keyword, including the clears from onResume and the clear
        // button.
        initData();
    }
    
    /**
     * 通过handler在UI线程修改标题文案
     */
    private void updateTitle(String title) {
    	// Receiver callbacks route titles through here so tvtitle is changed only in
    	// handleMessage.
    	handler.obtainMessage(UPDATE_NET_STATE, title).sendToTarget();
    }

	@Override
	protected void onRequestSucceed(int requestCode, Response response,
			Object[] args) {
	}

	@Override
	protected void onRequestError(int requestCode, int errorCode, String error,
			Object[] extra) {
	}
}
