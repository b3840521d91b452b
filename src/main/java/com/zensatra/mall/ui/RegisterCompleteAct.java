/*
 * Final registration step: collects password, contact name, phone, area and address, validates
 * them locally, and posts them to account_register with the "code" extra from the launching
 * Intent. LoginAct opens on success. The phone field is prefilled from the "phone" extra but stays
 * editable. The area is chosen in AreaSelectDlg, whose callback stores the label in areaTv's text
 * and the chosen area id in its tag for httpDoRegister to read.
 */
package com.zensatra.mall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ui.base.BaseAct;
import com.common.utils.CUtil;
import com.zensatra.mall.Config;
import com.zensatra.mall.R;
import com.zensatra.mall.bean.Area;
import com.zensatra.mall.core.HttpTask;
import com.zensatra.mall.ui.widget.AreaSelectDlg;
import com.zensatra.mall.utils.MyUtil;

/**
 * 注册信息完善
 *
 */
public class RegisterCompleteAct extends BaseAct {

    private EditText pwEt;
    private EditText pw2Et;
    private EditText nameEt;
    private EditText cellEt;
    /**
     * Also holds state: its tag stores the selected area id as a String.
     */
    private TextView areaTv;
    private EditText addrEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registercomplete_act);
        setHeader();
        pwEt = (EditText) findViewById(R.id.pwEt);
        pw2Et = (EditText) findViewById(R.id.pw2Et);
        nameEt = (EditText) findViewById(R.id.nameEt);
        cellEt = (EditText) findViewById(R.id.cellEt);
        addrEt = (EditText) findViewById(R.id.addrEt);
        areaTv = (TextView) findViewById(R.id.areaTv);
        // A missing "phone" extra displays as the text "null", since "" + null yields that.
        cellEt.setText("" + getIntent().getStringExtra("phone"));
    }

    private void setHeader() {
        TextView titleTv = (TextView) findViewById(R.id.header_title_tv);
        TextView actionTv = (TextView) findViewById(R.id.header_action_tv);
        titleTv.setText("注册");
        actionTv.setVisibility(View.INVISIBLE);
    }


    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.areaTv:
                new AreaSelectDlg(mAct, new AreaSelectDlg.OnSelectListener() {
                    @Override
                    public void onSelect(Area province, Area city, Area district) {
                        StringBuilder sb = new StringBuilder();
                        // The id ends up as that of the deepest non-null level; "0" remains only
                        // when all three are null. Example: province id 11, city id 1101, district
                        // null gives tag "1101", and the text is the province and city names, each
                        // followed by "，".
                        String id = "0";
                        if (province != null) {
                            sb.append(province.name + "，");
                            id = province.id + "";
                        }
                        if (city != null) {
                            sb.append(city.name + "，");
                            id = city.id + "";
                        }
                        if (district != null) {
                            sb.append(district.name);
                            id = district.id + "";
                        }
                        areaTv.setTag(id);
                        areaTv.setText("" + sb.toString());
                    }
                }).show();
                break;
            case R.id.header_back_tv:
                finish();
                break;
            case R.id.okBt:
                httpDoRegister();
                break;
        }
    }

    private void httpDoRegister() {
        String pw = pwEt.getText().toString();
        String pw2 = pw2Et.getText().toString();
        String name = nameEt.getText().toString();
        String phone = cellEt.getText().toString();
        String area = areaTv.getText().toString();
        // The cast holds because onSelect only ever stores a String tag.
        String areaId = (String) areaTv.getTag();
        String addr = addrEt.getText().toString();
        // Validation stops at the first failure in this order: passwords filled, equal, valid
        // format, then name, phone, area and address. Each failure shows one toast and sends
        // nothing.
        if (CUtil.isEmpty(pw) || CUtil.isEmpty(pw2)) {
            MyUtil.toast("请填写密码");
            return;
        }
        if (!pw.equals(pw2)) {
            MyUtil.toast("密码不一致");
            return;
        }
        if (CUtil.checkPasswordError(pw)) {
            MyUtil.toast("密码格式不正确，请填写6-16位的数字和字母");
            return;
        }
        if (CUtil.isEmpty(name)) {
            MyUtil.toast("请填写联系人姓名");
            return;
        }
        // The phone is taken from the field, so an edited number is submitted with the code issued
        // for the original one.
        if (CUtil.isEmpty(phone) || CUtil.checkCellError(phone)) {
            MyUtil.toast("请填写正确的手机号");
            return;
        }
        // This check reads the displayed area text, not the tag that is sent as area_id.
        if (CUtil.isEmpty(area)) {
            MyUtil.toast("请选择所在区域");
            return;
        }
        if (CUtil.isEmpty(addr)) {
            MyUtil.toast("请填写详细地址");
            return;
        }
        // getStringExtra returns null if no "code" extra was passed in.
        new HttpTask(mAct, Config.Urls.account_register)
                .addBodyParameter("code", getIntent().getStringExtra("code"))
                .addBodyParameter("phone", phone)
                .addBodyParameter("password", pw)
                .addBodyParameter("realname", name)
                .addBodyParameter("area_id", areaId)
                .addBodyParameter("address", addr)
                .addResponseListener(new HttpTask.ResponseListener() {
                    // This screen is not finished on success, so it stays on the back stack
                    // beneath LoginAct.
                    @Override
                    public void onSuccess(Object data, String msg) throws Exception {
                        // 进入登录页面
                        startActivity(new Intent(mAct, LoginAct.class));
                    }

                    @Override
                    public void onFailed(int error, String msg) {
                    }
                }).start();
    }
}
