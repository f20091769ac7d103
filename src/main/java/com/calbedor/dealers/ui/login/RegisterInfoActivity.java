/*
 * First registration screen: it collects a name, phone number and password, enables the next
 * button only when all three pass their checks, and forwards them to RegisterIdcodeActivity. The
 * name and password fields share the activity's own TextWatcher. The phone field has its own
 * listener, which also colors the text and warns about invalid input. Both paths end in
 * setNextEnable, which recomputes the button from all three fields. The password is hashed before
 * it leaves this screen, and no requests are made here, so the request callbacks are empty.
 */
package com.calbedor.dealers.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.util.MD5;
import com.calbedor.dealers.util.NumberCheckUtils;
import com.calbedor.dealers.util.UMHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.dealers.widget.TextChangedListener;
import com.calbedor.framework.R;

public class RegisterInfoActivity extends BaseActivity implements TextWatcher {
    private EditText etName = null;
    private EditText etPhone = null;
    private EditText etPwd = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_info_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMHelper.onEvent(this, UMHelper.View_RegPage_Step2);
    }

    @Override
    protected void fillStaticUI() {
        super.fillStaticUI();
        etName = (EditText) findViewById(R.id.etname);
        etPhone = (EditText) findViewById(R.id.etphone);
        etPwd = (EditText) findViewById(R.id.etpwd);

        findViewById(R.id.btnback).setOnClickListener(this);
        findViewById(R.id.btnnext).setOnClickListener(this);
        // Starts disabled because every field is empty; setNextEnable re-evaluates it on each
        // edit.
        findViewById(R.id.btnnext).setEnabled(false);
        ((TextView) findViewById(R.id.btnnext)).setTextColor(getResources().getColor(R.color.grey_txt));
        etName.addTextChangedListener(this);
        etPhone.addTextChangedListener(new TextChangedListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // More than one character with any non-digit marks the number invalid, for example
                // "1a". A single character such as "a" falls to the else branch and keeps the
                // normal color.
                if (s.length() > 1 && !TextUtils.isDigitsOnly(s.toString())) {
                    etPhone.setTextColor(Color.RED);
                    etPhone.requestFocus();
                    toast("请输入正确的手机号");
                    setNextEnable();
                } else {
                    // The format check runs only after more than 10 characters, for example 11
                    // typed digits. Shorter digit strings keep the normal color while the user is
                    // still typing.
                    if (s.length() > 10) {
                        if (NumberCheckUtils.isCellphoneNoCorrect(s.toString()) && TextUtils.isDigitsOnly(s.toString())) {
                            etPhone.setTextColor(getResources().getColor(R.color.textcolor));
                        } else {
                            etPhone.setTextColor(Color.RED);
                            etPhone.requestFocus();
                            toast("请输入正确的手机号");
                        }
                    } else {
                        etPhone.setTextColor(getResources().getColor(R.color.textcolor));
                    }
                    setNextEnable();
                }
            }
        });
        etPwd.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnback:
                finish();
                break;
            case R.id.btnnext:
                Intent itIdcode = new Intent();
                itIdcode.setClass(this, RegisterIdcodeActivity.class);
                itIdcode.putExtra("DealerName", etName.getEditableText().toString());
                itIdcode.putExtra("DealerPhone", etPhone.getEditableText().toString());
                // MD5 is applied twice to the plain password, so only the double digest reaches
                // the next screen and the register request.
                itIdcode.putExtra("DealerPwd", MD5.md5(MD5.md5(etPwd.getText().toString())));
                // Relays the dealer ID from this activity's own intent, or 0 if it is absent.
                itIdcode.putExtra("DealerID", getIntent().getIntExtra("DealerID", 0));
                startActivity(itIdcode);
                break;
        }
    }

    @Override
    protected void onRequestSucceed(int requestCode, Response response, Object[] attach) {

    }

    @Override
    protected void onRequestError(int requestCode, int returnCode, String errorInfo, Object[] attach) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Name and password edits only recompute the button; they get no coloring or warnings.
        setNextEnable();
    }

    private void setNextEnable() {
        // Enabled only when the name is non-empty, NumberCheckUtils accepts the phone number, and
        // the password has at least 6 characters. For example, a 5-character password keeps the
        // button disabled whatever the other fields hold.
        findViewById(R.id.btnnext).setEnabled(
                etName.length() > 0 && NumberCheckUtils.isCellphoneNoCorrect(etPhone.getEditableText().toString())
                        && etPwd.length() >= 6);
        // The text color follows the enabled state read back from the view: blue when enabled,
        // grey otherwise.
        if (findViewById(R.id.btnnext).isEnabled()) {
            ((TextView) findViewById(R.id.btnnext)).setTextColor(getResources().getColor(R.color.blue_txt));
        } else {
            ((TextView) findViewById(R.id.btnnext)).setTextColor(getResources().getColor(R.color.grey_txt));
        }
    }
}
