/*
 * Menu screen that sends each of four rows to the matching template screen. The message, memo and
 * common-phrase rows open TemplatesActivity with the source as an extra. The welcome-message row
 * skips the list and opens TemplateModifyActivity directly: in update mode when the cache holds a
 * welcome template, and in add mode otherwise.
 */
package com.calbedor.dealers.ui.tabs.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calbedor.dealers.db.MsgAndMemoCache;
import com.calbedor.dealers.im.model.MsgMemoEntity;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.tabs.more.TemplateModifyActivity.OperateType;
import com.calbedor.dealers.ui.tabs.more.TemplatesActivity.Source;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.framework.R;

import java.util.List;

/**
 * 模板设置界面
 */
public class TemplateSetActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.template_set);
        findViewById(R.id.btnback).setOnClickListener(this);
        findViewById(R.id.template_set_dx_ll).setOnClickListener(this);
        findViewById(R.id.template_set_bz_ll).setOnClickListener(this);
        findViewById(R.id.template_set_changyongyu_ll).setOnClickListener(this);
        findViewById(R.id.template_set_huanyingyu_ll).setOnClickListener(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * This screen issues no requests, so both request callbacks are empty.
     */
    @Override
    protected void onRequestSucceed(int requestCode, Response response, Object[] objs) {
    }

    @Override
    protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs) {
    }

    @Override
    public void onClick(View v) {
        Intent it  = new Intent();
        switch (v.getId()) {
            case R.id.btnback:
                finish();
                break;
            case R.id.template_set_dx_ll:
                it.setClass(this, TemplatesActivity.class);
                it.putExtra("source", Source.msg);
                startActivity(it);
                break;
            case R.id.template_set_bz_ll:
                it.setClass(this, TemplatesActivity.class);
                it.putExtra("source", Source.memo);
                startActivity(it);
                break;
            case R.id.template_set_changyongyu_ll:
                it.setClass(this, TemplatesActivity.class);
                it.putExtra("source", Source.changyongyu);
                startActivity(it);
                break;
            case R.id.template_set_huanyingyu_ll:
                MsgAndMemoCache cache = MsgAndMemoCache.getInstance(this);
                // Type 3 is the cache type this screen reads welcome templates from. Only the last
                // entry of the returned list is edited.
                List<MsgMemoEntity> memoList =  cache.getTemplate(3);//加载欢迎语模板
                String content  = "";
                int id  = 0;
                OperateType operateType = OperateType.add;
                // With an empty list, id stays 0, content stays empty and the mode is add, so
                // TemplateModifyActivity ignores both extras. With entries, the last one is opened
                // in update mode.
                if(memoList.size() > 0){
                    MsgMemoEntity entity = memoList.get(memoList.size()-1);
                    id  = entity.getId();
                    content = entity.getContent();
                    operateType = OperateType.update;
                }
                it.setClass(this, TemplateModifyActivity.class);
                it.putExtra("source", Source.huanyingyu);
                // memoIndex is one more than the number of cached welcome templates, for example 2
                // when one exists.
                it.putExtra("memoIndex", memoList.size()+1);
                it.putExtra("operateType", operateType);
                it.putExtra("id", id);
                it.putExtra("content", content);
                startActivity(it);
                break;
            default:
                break;
        }
    }
}
