/*
 * Provides an abstract confirm dialog with the mDialog style whose subclasses supply onOk and
 * onCancel. show(String) stores the message and shows the dialog, and onCreate puts the stored
 * message in the view. Either button closes the dialog before calling its hook.
 */
package com.zensatra.mall.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zensatra.mall.R;

public abstract class ConfirmDlg extends Dialog {
    TextView msgTv;
    TextView cancelBtTv;
    TextView okBtTv;
    String msg;


    public ConfirmDlg(Context context) {
        super(context, R.style.mDialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_dlg);

        msgTv=(TextView)findViewById(R.id.msgTv);
        cancelBtTv=(TextView)findViewById(R.id.cancelBtTv);
        okBtTv=(TextView)findViewById(R.id.okBtTv);

        okBtTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is already dismissed when onOk runs.
                ConfirmDlg.this.dismiss();
                onOk();
            }
        });

        cancelBtTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmDlg.this.dismiss();
                onCancel();
            }
        });

        // String concatenation shows the text "null" if the dialog is created without a message
        // having been set through show(String).
        msgTv.setText(""+msg);
    }

    public void show(String msg) {
        // Stored before show() so onCreate can put it in msgTv; a dialog shown before gets it at once.
        this.msg=msg;
        if (msgTv != null) msgTv.setText("" + msg);
        show();
    }

    public abstract void onOk();

    public abstract void onCancel();


}
