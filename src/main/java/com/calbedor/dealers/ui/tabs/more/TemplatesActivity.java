/*
 * Shows the text templates for one Source taken from the launching intent and lets the user add,
 * edit and delete them. initData loads the list from MsgAndMemoCache or ChangyongyuDB into msgList
 * and hands it to the adapter. Taps and the new-template button open TemplateModifyActivity with
 * the source, an operate type and a 1-based index, and onResume reloads the list when the user
 * returns. A long press leads through two dialogs to deletion. Entries with negative ids are
 * removed locally at once; other entries are removed only after the server confirms in
 * onRequestSucceed.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.im.database.ChangyongyuDB;
import com.calbedor.dealers.im.model.MsgMemoEntity;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.login.entity.Account;
import com.calbedor.dealers.ui.tabs.more.TemplateModifyActivity.OperateType;
import com.calbedor.dealers.ui.tabs.more.adapter.MsgMemoAdapter;
import com.calbedor.dealers.util.TemplateTypes;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.OneBtnDialog;
import com.calbedor.dealers.widget.WaitingDialog;
import com.calbedor.framework.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The activity is its own click, item-click and long-click listener, and fillStaticUI attaches it
 * to the views.
 */
public class TemplatesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{

    private ListView msgListView;
    private ProgressBar msgPoploading; 
    private View btbackView; // 返回按钮
    private Button newMsgBtn;
    
    private MsgMemoAdapter adapter;
    /**
     * Stays true until the first onResume, which then skips reloading because onCreate has just
     * loaded the data.
     */
    private boolean mIsFirst = true;
    /**
     * Every switch in this class branches on this value, so it must be set before initData or
     * fillStaticUI run.
     */
    private Source mSource;
    /**
     * Holds the entries currently shown; its size drives the memoIndex passed on and the
     * four-entry limit for memo.
     */
    private ArrayList<MsgMemoEntity> msgList = new ArrayList<MsgMemoEntity>();
    private TextView tvtitle;
    private WaitingDialog waitingDialog;
    /**
     * Rows read from this store get their map key as id, and a negative id on long-press deletion
     * routes the delete here instead of to the server.
     */
    private ChangyongyuDB changyongyuDB;

    private TextView tvRemind;
    
    /**
     * Request code passed to doPostRequest and matched again in onRequestSucceed.
     */
    private static final int DELETE = 0; 

    public static enum Source {
        msg, memo, changyongyu, huanyingyu
    }

    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must put a Source under "source"; a missing extra leaves this null for the
        // switches below.
        mSource = (Source) getIntent().getSerializableExtra("source");
        // Created before initData because the changyongyu branch reads from it.
        changyongyuDB = new ChangyongyuDB(this);
        setContentView(R.layout.msgtemplate);
      
        initData();
    };

    @Override
    public void fillStaticUI() {
        waitingDialog = new WaitingDialog(this);
        waitingDialog.setMessage("正在删除...");
        tvRemind = (TextView) findViewById(R.id.tvremind);
        btbackView = findViewById(R.id.btnback); // 返回按钮
        msgListView = (ListView) findViewById(R.id.msgListView);
        msgPoploading = (ProgressBar) findViewById(R.id.msgPoploading);
        newMsgBtn = (Button) findViewById(R.id.new_msgtemplate);
        newMsgBtn.setOnClickListener(this);
        btbackView.setOnClickListener(this);
        tvtitle = (TextView) findViewById(R.id.tvtitle);
        msgListView.setOnItemClickListener(this);
        msgListView.setOnItemLongClickListener(this);


        // initData calls setList on this adapter, so the adapter must exist before initData runs.
        adapter = new MsgMemoAdapter(TemplatesActivity.this);
        msgListView.setAdapter(adapter);
        switch (mSource) {
        case msg:
            tvtitle.setText("短信模板");
            newMsgBtn.setText("+ 新建短信模板");
            tvRemind.setText("在这里添加的短信模板可在发短信时直接使用。长按标题可删除模板。");
            break;
        case memo:
            tvtitle.setText("备注模板");
            newMsgBtn.setText("+ 新建备注模板");
            tvRemind.setText("长按标题可删除模板。");
            break;
        case changyongyu:
            tvtitle.setText("常用语模板");
            newMsgBtn.setText("+ 新建常用语模板");
            tvRemind.setText("长按标题可删除模板。");
            break;
        }
    
    }
    
    /**
     * Replaces msgList with data for the current source: cache type 2 for msg, type 1 for memo,
     * and for changyongyu the local map followed by cache type 4; huanyingyu keeps the previous
     * list.
     */
    private void initData(){
        switch (mSource) { // 根据语料类型取得其对应的数据
        case msg:
            msgList = MsgAndMemoCache.getInstance(this).getTemplate(2);
            // An empty msg list is seeded with one greeting built from the account's names, phone
            // and address, saved to cache type 2, so after loading it holds at least one entry.
            if(msgList.size() == 0){ 
                Account account = AccountDB.getInstance().getAccount();
                String sms = "您好，我是" + account.getDshortname() + account.getSname() + "，感谢您的关注，欢迎来店看车试驾，我将竭诚为您服务。电话："
                        + account.getSphone() + "，地址：" + account.getAddress();
                MsgMemoEntity entity = new MsgMemoEntity();
                entity.setType(2);
                entity.setContent(sms);
                MsgAndMemoCache.getInstance(this).add(entity, 2);
                msgList.add(entity);
            }
            break;
        case memo:
            msgList = MsgAndMemoCache.getInstance(this).getTemplate(1);
            break;
        case changyongyu:
           msgList = new ArrayList<MsgMemoEntity>();
           Map<Integer, String> data = changyongyuDB.getData();
           Set<Integer> keySet =data.keySet();
           // Each key becomes the entity id and its value the content, so these rows can later be
           // matched for local deletion.
           for(int key : keySet){
               MsgMemoEntity entity = new MsgMemoEntity();
               entity.setId(key);
               entity.setContent(data.get(key));
               msgList.add(entity);
           }
           List<MsgMemoEntity> list = MsgAndMemoCache.getInstance(this).getTemplate(4);
           msgList.addAll(list);
           break;
        case huanyingyu:
            break;
        }
        // Passing the list and then notifying redraws the ListView with the freshly loaded
        // entries.
        adapter.setList(msgList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        // Later resumes, for example after returning from TemplateModifyActivity, reload so that
        // added or edited templates appear.
        if (!mIsFirst) {
            initData();
        }
        mIsFirst = false;
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnback: // 返回
            finishActivity();
            break;
        case R.id.new_msgtemplate:
            handleNewMsgTemplate();
            break;
        default:
            break;
        }
    }

    private void handleNewMsgTemplate() {
        Intent intent = new Intent();
        switch (mSource) {
        case msg:
            intent.setClass(TemplatesActivity.this, TemplateModifyActivity.class);
            intent.putExtra("operateType", OperateType.add);
            intent.putExtra("source", mSource);
            // memoIndex is the 1-based slot the new entry would take: with 3 entries shown it is
            // 4.
            intent.putExtra("memoIndex", msgList.size() + 1);
            startActivity(intent);
            break;
        case changyongyu:
            intent.setClass(TemplatesActivity.this, TemplateModifyActivity.class);
            intent.putExtra("operateType", OperateType.add);
            intent.putExtra("source", mSource);
            intent.putExtra("memoIndex", msgList.size() + 1);
            startActivity(intent);
            break;
        case memo:
            // Memo templates are capped at four: with 3 entries the editor opens, and with 4 the
            // alert asks the user to delete one first.
            if (msgList.size() < 4) {
                intent.setClass(TemplatesActivity.this, TemplateModifyActivity.class);
                intent.putExtra("operateType", OperateType.add);
                intent.putExtra("source", mSource);
                intent.putExtra("memoIndex", msgList.size() + 1);
                startActivity(intent);
            } else {
                alert("您最多可以添加4条备注模板，如想新增请先删除1条");
            }
            
            break;
        case huanyingyu:
        

            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MsgMemoEntity entity = (MsgMemoEntity)adapter.getItem(position);
        Intent intent = new Intent();
        intent.setClass(this, TemplateModifyActivity.class);
        intent.putExtra("source", mSource);
        intent.putExtra("operateType", OperateType.update);
        intent.putExtra("memoIndex", position + 1);
        intent.putExtra("id", entity.getId());
        intent.putExtra("content", entity.getContent());
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {

        OneBtnDialog delete = new OneBtnDialog(TemplatesActivity.this);
        delete.setCancelable(true);
        // The dialog title numbers rows from 1, so a long press on row 2 shows 模板3.
        delete.setTitle("模板" +(position +1), "删除");
        delete.setOnClickListener(new OneBtnDialog.OnClickListener() {
            @Override
            public void onClick() {
                ConfirmDialog confirmDialog = new ConfirmDialog(TemplatesActivity.this, R.style.confirmDialogStyle);
                confirmDialog.setInfo("温馨提示", "删除后的信息不可恢复,你确定要删除吗?");
                confirmDialog.setonConfirmClickListener(new ConfirmDialog.ConfirmClickListener() {
                    @Override
                    public void onOkClick() {
                        waitingDialog.show();
                        // The entity is looked up by position only when OK is pressed, after both
                        // dialogs have been shown.
                        MsgMemoEntity mEntity = (MsgMemoEntity) adapter.getItem(position);
                        // Negative ids are deleted from ChangyongyuDB and removed from the list at
                        // once. Other ids go to the server, and the waiting dialog stays up until
                        // onRequestSucceed or onRequestError dismisses it.
                        if(mEntity.getId() < 0){
                            changyongyuDB.delete(mEntity.getId()+"");
                            msgList.remove(mEntity);
                            Toast.makeText(TemplatesActivity.this, "删除成功", 100).show();
                            adapter.notifyDataSetChanged();
                            waitingDialog.cancel();
                        }else   doDeleteRequest(mEntity );
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
                confirmDialog.show();
            }
        });
        delete.show();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the first back event is handled, not held-key repeats. It returns true to consume
        // the event, and any other key returns false without reaching the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finishActivity();
            flag = true;
        }
        return flag;
    }
  

    /**
     * Both the back button and the back key end here, so the caller always receives RESULT_OK.
     */
    private void finishActivity() {
        setResult(RESULT_OK);
        finish();
    }
    
    /**
     * Sends the template id, the numeric type from TemplateTypes for the current source, and the
     * account's user, token and dealer ids. The entity rides along as the extra argument and comes
     * back as objs[0] in the callbacks.
     */
    private void doDeleteRequest(MsgMemoEntity mEntity ) { 
        String userId = AccountDB.getInstance().getUserID() + "";
        String userToken = AccountDB.getInstance().getUserToken();
        int dealerId = AccountDB.getInstance().getDealerID();
        
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("TemplateId", mEntity.getId()+"");
        map.put("Type", TemplateTypes.getType(mSource)+"");
        map.put("UserId", userId);
        map.put("UserToken", userToken);
        map.put("Source", "android");
        map.put("DealerId", dealerId+"");
        map.put("_appId", "app.android");
        String url = UrlHelper.makeDeleteMobanUrl();
        doPostRequest(DELETE, url, map, NoResultParser.class, mEntity);
       
    }
    
    private void alert(String msg) {
        ConfirmDialog dialog = new ConfirmDialog(TemplatesActivity.this);
        dialog.setInfo("温馨提示", msg);
        dialog.show();
    }

    @Override
    protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
        waitingDialog.dismiss();
        switch (requestCode) { // 根据不同的请求执行不同的操作
        case DELETE: //删除模板
            MsgMemoEntity mEntity = (MsgMemoEntity)objs[0];
            // A non-zero return code shows the server message and leaves the entry in the cache
            // and the list.
            if (response.getReturnCode() != 0) {
                toast(response.getMessage());
                break;
            }
            // On success the entry is removed from the cache by id and type, then from msgList,
            // and the adapter is refreshed.
            MsgAndMemoCache.getInstance(getBaseContext()).removeTemplate(mEntity.getId(), TemplateTypes.getType(mSource));
            msgList.remove(mEntity);
            adapter.notifyDataSetChanged();
            break;
        }
    }

    @Override 
    protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
        // On failure only the waiting dialog is dismissed, and the list is left unchanged.
        waitingDialog.dismiss();
    }

}
