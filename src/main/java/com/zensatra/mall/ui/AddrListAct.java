/*
 * Shows the addresses returned by Config.Urls.member_shippingaddress and lets the user add, edit
 * or delete them. onCreate binds an AddrAdapter to the ListView and fetches the list; a successful
 * reply is parsed by Gson into a List of Address and handed to the adapter. Add and the per-row
 * edit icon both open AddrEditAct with request code 101, and any RESULT_OK return triggers a full
 * refetch. Delete asks through ConfirmDlg, posts the id to member_deladdress and drops the row
 * only after success; failed requests are ignored.
 */
package com.zensatra.mall.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.common.ui.adapter.CBaseAdapter2;
import com.common.ui.base.BaseAct;
import com.common.utils.CUtil;
import com.google.gson.reflect.TypeToken;
import com.zensatra.mall.App;
import com.zensatra.mall.Config;
import com.zensatra.mall.R;
import com.zensatra.mall.bean.Address;
import com.zensatra.mall.core.HttpTask;
import com.zensatra.mall.ui.widget.ConfirmDlg;
import com.zensatra.mall.utils.MyUtil;

import java.util.List;

public class AddrListAct extends BaseAct {

    ListView listView;
    TextView addbt;

    /**
     * Holds the rows shown; filled by each fetch and shrunk in place after a delete.
     */
    AddrAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addr_list_act);
        setHeader();

        addbt = (TextView) findViewById(R.id.addbt);
        listView = (ListView) findViewById(R.id.listView);

        listAdapter = new AddrAdapter(mAct);
        listView.setAdapter(listAdapter);

        // Initial load; later loads happen only from onActivityResult.
        httpGetAddrList();
    }

    private void setHeader() {
        TextView titleTv = (TextView) findViewById(R.id.header_title_tv);
        TextView rightTv = (TextView) findViewById(R.id.header_action_tv);

        titleTv.setText("收货地址管理");
        rightTv.setText("注册");
        // The header action is hidden, so this screen offers no right-side action and onViewClick
        // handles only back and add.
        rightTv.setVisibility(View.INVISIBLE);
    }

    private void httpGetAddrList() {
        new HttpTask(mAct, Config.Urls.member_shippingaddress)
                .addResponseListener(new HttpTask.ResponseListener() {
                    @Override
                    public void onSuccess(Object data, String msg) throws Exception {
                        // Parses the reply text as a JSON array whose objects map by field name
                        // onto Address, e.g. area_id, phone, realname, address and id.
                        List<Address> list = App.get().gson.fromJson(
                                data.toString(), new TypeToken<List<Address>>() {
                                }.getType());
                        listAdapter.setDataList(list);
                    }

                    @Override
                    public void onFailed(int code, String errorMsg) {
                    }
                }).start();

    }

    private void httpDelAddr(final int pos) {
        // Resolves the row to its Address object now, so the request and the later removal both
        // use that object; a null result sends nothing.
        final Address address = listAdapter.getItem(pos);
        if (address != null) {
            // Only the id is sent, and the row stays visible until the server reports success.
            new HttpTask(mAct, Config.Urls.member_deladdress).addBodyParameter("id", address.id + "")
                    .addResponseListener(new HttpTask.ResponseListener() {
                        @Override
                        public void onSuccess(Object data, String msg) throws Exception {
                            // Removes the deleted address itself, whatever its row is by now.
                            listAdapter.getDataList().remove(address);
                            // Removing from the list alone does not redraw the ListView; this
                            // tells it the data changed.
                            listAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFailed(int code, String errorMsg) {
                        }
                    }).start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Add and edit both use request code 101 and the code is not checked, so any RESULT_OK
        // return, such as a save in AddrEditAct, reloads the whole list.
        if (resultCode == Activity.RESULT_OK) {
            httpGetAddrList();
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_tv:
                finish();
                break;
            case R.id.addbt:
                // No extra, so AddrEditAct starts from a blank Address and saves without an id.
                startActivityForResult(new Intent(mAct, AddrEditAct.class), 101);
                break;
        }
    }


    /**
     * Row adapter over Address items; each row shows four text fields and two icons for edit and
     * delete.
     */
    class AddrAdapter extends CBaseAdapter2<Address> {

        public AddrAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            VH vh = null;
            // Views are looked up once per inflated row and cached in a VH tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                convertView = View.inflate(mAct, R.layout.addr_list_item, null);

                vh = new VH();
                vh.addrTv = (TextView) convertView.findViewById(R.id.addrTv);
                vh.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
                vh.phoneTv = (TextView) convertView.findViewById(R.id.phoneTv);
                vh.areaTv = (TextView) convertView.findViewById(R.id.areaTv);
                vh.editIv = (ImageView) convertView.findViewById(R.id.editIv);
                vh.delIv = (ImageView) convertView.findViewById(R.id.delIv);

                convertView.setTag(vh);
            } else {
                vh = (AddrAdapter.VH) convertView.getTag();
            }

            // Rows are recycled, so the text and both listeners are set again on each call to
            // capture this position and item.
            final Address item = getItem(position);
            vh.addrTv.setText("" + CUtil.avoidNull(item.address));
            vh.phoneTv.setText("" + CUtil.avoidNull(item.phone));
            vh.nameTv.setText("" + CUtil.avoidNull(item.realname));
            vh.areaTv.setText("" + MyUtil.getAreaStr(item.area_id));

            vh.editIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the Serializable Address so the edit screen pre-fills it and sends
                    // its id when saving.
                    startActivityForResult(new Intent(mAct, AddrEditAct.class).putExtra("address", item), 101);
                }
            });

            vh.delIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ConfirmDlg(mAct) {
                        @Override
                        public void onOk() {
                            // Uses the position from when this row was last bound; httpDelAddr
                            // turns it into an Address only after the user confirms.
                            httpDelAddr(position);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }.show("确认删除该地址？");
                }
            });

            return convertView;
        }

        /**
         * Caches the six child views of one inflated row.
         */
        class VH {

            public TextView addrTv;
            public TextView nameTv;
            public TextView phoneTv;
            public TextView areaTv;
            public ImageView editIv;
            public ImageView delIv;
        }
    }
}
