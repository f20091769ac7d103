/*
 * Lets the user write a new template text or edit an existing one for one of four sources, then
 * saves it to ChangyongyuDB or to the server. onCreate reads the source, the add/update mode and,
 * for update only, the id and old text from the launching intent. fillStaticUI then sets the input
 * limit, the counter and the titles from those values. Tapping save, or confirming the leave
 * dialog, runs save, which cleans the text and either writes a negative id locally or calls
 * doRequest. The server reply arrives in onRequestSucceed or onRequestError; both re-enable the
 * save button, and a success also updates MsgAndMemoCache and closes the screen.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.im.database.ChangyongyuDB;
import com.calbedor.dealers.im.model.MsgMemoEntity;
import com.calbedor.dealers.im.utils.EmojiFilter;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.more.TemplatesActivity.Source;
import com.calbedor.dealers.ui.tabs.more.entity.TemplateJsonParser;
import com.calbedor.dealers.util.Logger;
import com.calbedor.dealers.util.TemplateTypes;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.volley.parser.NoResultParser;
import com.calbedor.dealers.widget.ConfirmDialog;
import com.calbedor.dealers.widget.ConfirmDialog.ConfirmClickListener;
import com.calbedor.dealers.widget.WaitingDialog;
import com.calbedor.framework.R;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 新增或编辑模板界面
 */
public class TemplateModifyActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 入口标志: 短信, 备注, 常用语, 欢迎语
     */
    private Source   source;
    /**
     * 操作种类标记: 新增，编辑
     */
    private OperateType   operateType;
    /**
     * 操作方式: 新增，编辑
     */
    public enum OperateType {
        add, update
    }

    /**
     * 保存对话框
     */
    private ConfirmDialog saveDialog;
    /**
     * 等待框
     */
    private WaitingDialog waitingDialog;
    /**
     * 返回按钮
     */
    private View     btbackView;
    /**
     * 完成按钮
     */
    private TextView   tvsave;
    /**
     * 标题
     */
    private TextView   tvTitle;
    /**
     * 内容
     */
    private EditText   etContent;
    /**
     * 输入字数统计
     */
    private TextView   tvNumber;
    /**
     * 序号
     */
    private int    templateIndex;
    /**
     * Server id of the template being edited. It stays 0 in add mode and is sent as TemplateId,
     * and a negative value makes save write to ChangyongyuDB instead of calling the server.
     */
    private int templateId;
    /**
     * Original text from the intent, set only in update mode. While it is null, the back button
     * and the back key never show the save dialog.
     */
    private String templateContent;
    /**
     * 请求码: 删除, 新增或编辑
     */
    private static final int   DELETE    = 0;
    /**
     * Request codes passed to doPostRequest and handed back as requestCode in onRequestSucceed, so
     * a delete can be told apart from an add or update.
     */
    private static final int   OPERA     = 1;
    /**提示文字*/
    private TextView noticeTv;
    /**
     * Local store that save uses when templateId is negative. It is created in fillStaticUI, so
     * save must not run before that.
     */
    private ChangyongyuDB changyongyuDB;
    
    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        source = (Source) intent.getSerializableExtra("source");
        operateType = (OperateType) intent.getSerializableExtra("operateType");
        
        templateIndex = intent.getIntExtra("memoIndex", 1);
        // In add mode neither id nor content is read, so templateId stays 0 and templateContent
        // stays null even if the caller supplied them.
        if (operateType == OperateType.update) {
            templateId = intent.getIntExtra("id", 0);
            templateContent = intent.getStringExtra("content");
        }
        setContentView(R.layout.template_modify);
    }

    @Override
    public void fillStaticUI() {
        waitingDialog = new WaitingDialog(this);
        btbackView = findViewById(R.id.btnback);
        btbackView.setOnClickListener(this);
        tvsave = (TextView) findViewById(R.id.tvsave);
        tvsave.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvtitle);
        etContent = (EditText) findViewById(R.id.et_memo_modify);
        tvNumber = (TextView) findViewById(R.id.tv_memo_number);
        noticeTv = (TextView) findViewById(R.id.template_modify_notice_tv);
        // The watcher and the limit are both chosen from source, so onCreate must already have set
        // it. For example, memo accepts 50 characters and its counter starts at 0/50.
        etContent.addTextChangedListener(getTextWatcher(source));
        String name= getTemplateName(source);
        int number = getMaxlength(source);
        etContent.setHint(String.format("最多输入%s个汉字与标点符号",number+""));
        etContent.setFilters(new InputFilter[] { new LengthFilter(number) });
        tvNumber.setText("0/" + number);
        // The welcome-message source gets an explanatory notice, and a sample text replaces the
        // generic length hint.
        if(source==Source.huanyingyu){
            noticeTv.setVisibility(View.VISIBLE);
            noticeTv.setText("欢迎语是网友跟您咨询后，自动回复的内容，建议您的内容中有如何称呼您，联系方式，以及本店最近的优惠活动。");
            etContent.setHint("您好！我是XXX 4S店的销售代表XXX（显示名字），很高兴为您服务！请您稍等，稍后我会与您联系。");
        }
        if(operateType == OperateType.update){
            // The old text is trimmed before it is shown, and the cursor is placed after its last
            // character.
            etContent.setText(templateContent.trim());
            etContent.setSelection(etContent.getText().length());
            tvTitle.setText(String.format("编辑%s模板",name));
        }else if(operateType==OperateType.add){
            tvTitle.setText(String.format("添加新%s模板",name));
        }
        changyongyuDB = new ChangyongyuDB(this);
        saveDialog = new ConfirmDialog(this);
        saveDialog.setBtnName("确定", "取消");
        saveDialog.setInfo("温馨提示",getResources().getString(R.string.save_alert));
        // OK saves the current text; cancel leaves without saving.
        saveDialog.setonConfirmClickListener(new ConfirmClickListener() {
            
            @Override
            public void onOkClick() {
                save();
            }

            @Override
            public void onCancelClick() {
                finish();
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
        // 关闭进度框
        waitingDialog.dismiss();
        // Only OPERA (1) touches the cache here. An accepted DELETE goes straight to the toast and
        // finish. A refused OPERA or DELETE shows the server's message and stays open.
        switch (requestCode) {
            case DELETE:
                if(response.getReturnCode()!=0){
                    tvsave.setClickable(true);
                    toast(response.getMessage());
                    return;
                }
                break;
            case OPERA:
                // objs[0] is the content that doRequest passed as the extra argument to
                // doPostRequest.
                if(response.getReturnCode()==0){
                    MsgAndMemoCache memoDb = MsgAndMemoCache.getInstance(getApplication());
                    String content = (String)objs[0];
                    MsgMemoEntity entity  = new MsgMemoEntity();
                    int type = TemplateTypes.getType(source);
                    if(operateType == OperateType.add){
                        // For a new template, the server result is taken as its Integer id, and
                        // the entry is added to the cache under the source's type.
                        entity.setId((Integer)response.getResult());
                        entity.setContent(content);
                        memoDb.add(entity, type);//添加信息到数据库
                    }else if(operateType==OperateType.update){
                        memoDb.update(templateId, type, content);
                    }
                }else{
                    tvsave.setClickable(true);
                    toast(response.getMessage());
                    return;
                }
                break;
        }
        tvsave.setClickable(true);
        Toast.makeText(this, "保存成功", 100).show();
        finish();
    }

    @Override
    protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
        Logger.i(this, "onRequestError");
        // 关闭进度框
        toastNoneNetwork();
        // Re-enabling the save button lets the user retry after a network failure.
        tvsave.setClickable(true);
        waitingDialog.dismiss();
    }
    /**
     * 根据来源获取能允许输入的最大值
     * @param source
     * @return
     */
    private int getMaxlength(Source source){
        // Maximum characters per source: msg 280, memo 50, changyongyu 30, huanyingyu 100. Any
        // other value gives 0.
        int maxMemoLength = 0;
        switch (source) {
            case msg:
                maxMemoLength =280;
                break;
            case memo:
                maxMemoLength=50;
                break;
            case changyongyu:
                maxMemoLength=30;
                break;
            case huanyingyu:
                maxMemoLength=100;
                break;
            default:
                break;
        }
        return maxMemoLength;
    }
    /**
     * 根据来源获取输入监听
     * @param source
     * @return
     */
    private TextWatcher getTextWatcher(Source source){
        int maxMemoLength = getMaxlength(source);
        // Only msg gets the counter that also shows the 70-character segment count; every other
        // source uses the plain counter.
        return (source == Source.msg)?new MsgTextWatcher(tvNumber, etContent, maxMemoLength):new NomalTextWatcher(tvNumber, etContent, maxMemoLength);
    }
    
    /**
     * 输入监听, 过滤表情并统计字数
     */
    abstract class MyTextWatcher implements TextWatcher{
        protected TextView tv;
        protected EditText et;
        protected  int maxLength;
        public MyTextWatcher(TextView tv,EditText et,int maxLength) {
            this.tv = tv;
            this.et = et;
            this.maxLength = maxLength;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // When the emoji-filtered text differs from the input, the field is rewritten, which
            // fires this watcher again. On that second pass the text is already filtered, so it
            // stops after one rewrite, and the cursor is then placed at the end of the text.
            String string = s.toString();
            if(!"".equals(string)){
                CharSequence changeStr = EmojiFilter.removeEmoji(string);
                if(!string.equals(changeStr)){
                    et.setText(changeStr);
                    et.setSelection(et.length());
                }
            }
        }

        @Override
        abstract public void afterTextChanged(Editable s);
    };
    
    class NomalTextWatcher extends MyTextWatcher{

        public NomalTextWatcher(TextView tv, EditText et, int maxLength) {
            super(tv, et, maxLength);
        }
        
        @SuppressWarnings("deprecation")
        @Override
        public void afterTextChanged(Editable s) {
            String n = s.toString();
            tv.setText(n.length() + "/"+maxLength);
            // The counter turns red once the limit is reached; the LengthFilter keeps the text
            // from going past it.
            if (n.length() >= maxLength){
                tv.setTextColor(Color.RED);
            }else{
                tv.setTextColor(getResources().getColor(R.color.baseblue));
            }
        }
        
    } 
    
    class MsgTextWatcher extends MyTextWatcher{
        
        public MsgTextWatcher(TextView tv, EditText et, int maxLength) {
            super(tv, et, maxLength);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void afterTextChanged(Editable s) {
            String strme = s.toString();
            int len = 0;
            // The segment count is the length divided by 70, rounded up. For 141 characters,
            // 141/70 is 2 with remainder 1, so 3, shown as 141/280 (3); an empty field shows (0).
            if(strme.length() % 70 != 0){
                len = strme.length() / 70 + 1;
            }else{
                len = strme.length() / 70;
            }
            tv.setText(strme.length() +"/"+ maxLength + " ("+len+")");
            if (strme.length() >= maxLength){
                tv.setTextColor(Color.RED);
            }else{
                tv.setTextColor(getResources().getColor(R.color.baseblue));
            }
        }
    }
    
    /**
     * 根据来源获取模板名称
     * @param source
     * @return
     */
    private String getTemplateName(Source source){
        String name = null;
        switch (source) {
            case msg:
                name="短信";
                break;
            case memo:
                name="备注";
                break;
            case changyongyu:
                name="常用语";
                break;
            case huanyingyu:
                name="欢迎语";
                break;
            default:
                break;
        }
        return name;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnback:
                // Only welcome and common-phrase templates in update mode ask before leaving, and
                // only when the field no longer equals the original text.
                if((source==Source.huanyingyu || source==Source.changyongyu) && templateContent!=null && !templateContent.equals(etContent.getText().toString())){
                    saveDialog.show();
                }else{
                    finish();
                }
                break;
            case R.id.tvsave:
                save();
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same rule as the back button. Returning true after showing the dialog consumes the key,
        // so the screen stays open.
        if(keyCode==KeyEvent.KEYCODE_BACK && (source==Source.huanyingyu || source==Source.changyongyu) && templateContent!=null && !templateContent.equals(etContent.getText().toString())){
            saveDialog.show();
        }else{
            return super.onKeyDown(keyCode, event);
        }
        return true;
        
    }
    
    private void save(){
        // 获取备注信息
        String content = etContent.getText().toString().trim();
        content = replaceBlank(content);
        // The text is trimmed and stripped of newlines before this check. An empty welcome message
        // is let through because doRequest treats it as a delete.
        if ("".equals(content) && source !=Source.huanyingyu) {
            Toast.makeText(this, "请输入内容", 100).show();
            return;
        }
        // The save button stays disabled until a server reply arrives, so repeated taps do not
        // send duplicate requests.
        tvsave.setClickable(false);
        waitingDialog.show();
        // This branch writes locally and closes at once; no server callback follows.
        if (templateId < 0) { //模板id为负数时保存到本地常用语库
            changyongyuDB.edit(templateId + "", content);
            Message msg = new Message();
            msg.what = 0;
            msg.obj  = "保存成功!";
            Toast.makeText(this, "保存成功", 100).show();
            finish();
        }else{
            doRequest(content);
        }
    }
    /**
     * 执行网络请求
     * @param content
     */
    private void doRequest(String content){
        //构建下数据包
        String userId = AccountDB.getInstance().getUserID() + "";
        String userToken = AccountDB.getInstance().getUserToken();
        int dealerId = AccountDB.getInstance().getDealerID();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("Content", content);
        // TemplateId is 0 in add mode, and Type is the numeric code that TemplateTypes gives for
        // the source.
        map.put("TemplateId", templateId+"");
        map.put("Type", TemplateTypes.getType(source)+"");
        map.put("UserId", userId);
        map.put("UserToken", userToken);
        map.put("Source", "android");
        map.put("DealerId", dealerId+"");
        map.put("_appId", "app.android");
        try {
            // Clearing a welcome message deletes it on the server. The local cache for that type
            // is cleared right after the request is issued, before its reply arrives.
            if(source==Source.huanyingyu && "".equals(content.trim())){
                String url = UrlHelper.makeDeleteMobanUrl();
                doPostRequest(DELETE, url, map, NoResultParser.class);
                MsgAndMemoCache cache  = MsgAndMemoCache.getInstance(getApplication());
                cache.clearCache(TemplateTypes.getType(source));
            }else{
                String url = UrlHelper.MakeTemplateUrl(null);
                // content is passed as the extra object so that onRequestSucceed can write the
                // same text into the cache.
                doPostRequest(OPERA, url, map, TemplateJsonParser.class,content);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 过滤掉换行符
     * @param src
     * @return
     */
    private String replaceBlank(String src) {
        String dest = "";
        if (src != null) {
            // Only line-feed characters are removed, so a two-line text becomes one joined line. A
            // null input gives an empty string.
            Pattern pattern = Pattern.compile("\n");
            dest = pattern.matcher(src).replaceAll("");
        }
        return dest;
    }
}
