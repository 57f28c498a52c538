/*
 * Collects a name and a cycle count for the current touch points. The save button fills in
 * defaults for blank fields and stores the set through TpUtils.saveTouchPoints. onStart resets
 * both fields whenever the dialog is shown, because MenuDialog shows the same instance again and
 * again.
 */
package com.priletec.autoclicker.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.priletec.autoclicker.R;
import com.priletec.autoclicker.utils.DensityUtil;
import com.priletec.autoclicker.utils.TpUtils;

/**
 * Asks for a name and a cycle count and passes them to TpUtils.saveTouchPoints. MenuDialog reuses
 * one instance of it.
 */
public class SaveDialog extends BaseServiceDialog {

    private EditText name_ED;
    private EditText cycle_ED;

    public SaveDialog(@NonNull Context context) {

        super(context);
    }

    @Override
    protected void onInited() {

        name_ED = findViewById(R.id.name_ED);
        cycle_ED = findViewById(R.id.cycle_ED);


        findViewById(R.id.infinity_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes 0 into the cycle field, the same value a blank field falls back to on
                // save.
                cycle_ED.setText("0");
            }
        });
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank name is saved as "Empty" and a blank cycle count as 0. The defaults are
                // written into the fields before they are read.
                if (TextUtils.isEmpty(name_ED.getText().toString())) {
                    name_ED.setText("Empty");
                }
                if (TextUtils.isEmpty(cycle_ED.getText().toString())) {
                    cycle_ED.setText("0");
                }

                String name = name_ED.getText().toString();
                int cycle = Integer.parseInt(cycle_ED.getText().toString());

                TpUtils.saveTouchPoints(getContext(), name, cycle);

                // The dialog dismisses itself only if it is still showing, which in turn fires the
                // dismiss listener set by MenuDialog.
                if (SaveDialog.this.isShowing()) {
                    SaveDialog.this.dismiss();
                }
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveDialog.this.dismiss();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each show starts with an empty name and a cycle count of 0, so values typed earlier do
        // not carry over.
        name_ED.setText("");
        cycle_ED.setText("0");


    }

    @Override
    protected int getWidth() {
        return DensityUtil.dip2px(getContext(), 350);
    }

    @Override
    public void setOnDismissListener(@Nullable DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    @Override
    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_save;
    }

}
