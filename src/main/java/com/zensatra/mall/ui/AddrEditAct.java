/*
 * Edits one address, or starts from a blank one when no Address extra arrives. onCreate reads the
 * optional address and redictUrl extras and fills the fields through updateView. Picking an area
 * opens AreaSelectDlg, which writes readable text into areaTv and the chosen id into its tag.
 * Saving validates the fields, then posts them to Config.Urls.member_changeaddress; on success it
 * sets RESULT_OK, may broadcast a redirect and finishes, while a failure leaves the screen as it
 * is.
 */
package com.zensatra.mall.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.common.ui.base.BaseAct;
import com.common.utils.CUtil;
import com.common.utils.LogUtil;
import com.zensatra.mall.Config;
import com.zensatra.mall.R;
import com.zensatra.mall.bean.Address;
import com.zensatra.mall.bean.Area;
import com.zensatra.mall.core.HttpTask;
import com.zensatra.mall.ui.widget.AreaSelectDlg;
import com.zensatra.mall.utils.MyUtil;

public class AddrEditAct extends BaseAct {

    private EditText nameEt;
    private EditText cellEt;
    private TextView areaTv;
    private EditText addrEt;

    /**
     * Never null once onCreate has run; an id of 0 or below marks an unsaved address, so httpSave
     * then sends no id field.
     */
    private Address address;

    /**
     * Optional path from the launching Intent; when non-empty, a successful save broadcasts
     * Config.HOST_WAP plus this value under Config.Actions.redictUrl.
     */
    String redictUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addr_edit_act);
        setHeader();

        nameEt = (EditText) findViewById(R.id.nameEt);
        cellEt = (EditText) findViewById(R.id.cellEt);
        addrEt = (EditText) findViewById(R.id.addrEt);
        areaTv = (TextView) findViewById(R.id.areaTv);

        redictUrl = getIntent().getStringExtra("redictUrl");
        LogUtil.i("redictUrl" + "=" + redictUrl);


        address = (Address) getIntent().getSerializableExtra("address");
        // Without the extra a blank Address is used, so area_id and id are 0 and the fields show
        // empty text.
        if (address == null) {
            address = new Address();
        }
        updateView();
    }

    /**
     * Sets the title and turns the header action view into the save button that onViewClick routes
     * to httpSave.
     */
    private void setHeader() {
        TextView titleTv = (TextView) findViewById(R.id.header_title_tv);
        TextView rightTv = (TextView) findViewById(R.id.header_action_tv);

        titleTv.setText("收货地址管理");
        rightTv.setText("保存");
    }

    /**
     * avoidNull keeps null fields from reaching setText; the area label is looked up from area_id,
     * while the tag stays unset until a new pick.
     */
    private void updateView() {
        nameEt.setText("" + CUtil.avoidNull(address.realname));
        cellEt.setText("" + CUtil.avoidNull(address.phone));
        addrEt.setText("" + CUtil.avoidNull(address.address));
        areaTv.setText(MyUtil.getAreaStr(address.area_id));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_tv:
                finish();
                break;
            case R.id.areaTv:
                new AreaSelectDlg(mAct, new AreaSelectDlg.OnSelectListener() {
                    @Override
                    public void onSelect(Area province, Area city, Area district) {
                        StringBuilder sb = new StringBuilder();
                        // Starts at "0" and each non-null level overwrites it, so the deepest
                        // chosen level wins: province 3, city 12 and no district give "12".
                        String areaId = "0";

                        if (province != null) {
                            sb.append(province.name + "，");
                            areaId = province.id + "";
                        }
                        if (city != null) {
                            sb.append(city.name + "，");
                            areaId = city.id + "";
                        }
                        if (district != null) {
                            sb.append(district.name);
                            areaId = district.id + "";
                        }

                        // The id travels as a String in the tag for httpSave to cast back; the
                        // text is only for display and for the emptiness check.
                        areaTv.setTag(areaId);
                        areaTv.setText("" + sb.toString());
                    }
                }).show();
                break;
            case R.id.header_action_tv:
                httpSave();
                break;
        }
    }

    private void httpSave() {
        String name = nameEt.getText().toString();
        String phone = cellEt.getText().toString();
        String areaStr = areaTv.getText().toString();
        // Null unless onSelect ran, because only the dialog callback sets this tag.
        String areaId = (String) areaTv.getTag();
        // keep the stored area when it was not reselected
        if (areaId == null && address.area_id > 0) {
            areaId = address.area_id + "";
        }
        String addr = addrEt.getText().toString();

        // Checks run in this order and stop at the first failure with one toast; nothing is sent
        // until all of them pass.
        if (CUtil.isEmpty(name)) {
            MyUtil.toast("请填写联系人姓名");
        } else if (CUtil.isEmpty(phone) || CUtil.checkCellError(phone)) {
            MyUtil.toast("请填写正确的手机号");
        } else if (CUtil.isEmpty(areaStr)) {
            MyUtil.toast("请选择所在区域");
        } else if (CUtil.isEmpty(addr)) {
            MyUtil.toast("请填写详细地址");
        } else {
            HttpTask t = new HttpTask(mAct, Config.Urls.member_changeaddress);
            // An existing address sends its id; a new one omits it on the same endpoint.
            if (address.id > 0) {
                t.addBodyParameter("id", address.id + "");
            }
            t.addBodyParameter("phone", phone);
            t.addBodyParameter("realname", name);
            t.addBodyParameter("area_id", areaId);
            t.addBodyParameter("address", addr);
            t.addResponseListener(new HttpTask.ResponseListener() {
                @Override
                public void onSuccess(Object data, String msg) throws Exception {
                    // AddrListAct checks for RESULT_OK in onActivityResult and then reloads its
                    // list.
                    setResult(Activity.RESULT_OK);

                    if (!CUtil.isEmpty(redictUrl)) {
                        LocalBroadcastManager.getInstance(mAct).sendBroadcast(
                                new Intent(Config.Actions.redictUrl).putExtra("redictUrl", Config.HOST_WAP + redictUrl));
                    }

                    finish();
                }

                @Override
                public void onFailed(int code, String errorMsg) {
                }
            }).start();
        }
    }
}
