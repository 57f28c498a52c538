/*
 * Edits the duration and before-delay of one touch point, picked by its number. The constructor
 * fills both fields from TpUtils.getDelay. The confirm button cleans up the input and writes it
 * back through TpUtils.addTouchPoint, together with the coordinates kept from construction. The
 * close button dismisses the dialog without saving.
 */
package com.priletec.autoclicker.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.priletec.autoclicker.R;
import com.priletec.autoclicker.utils.DensityUtil;
import com.priletec.autoclicker.utils.TpUtils;

public class DelayDialog extends BaseServiceDialog {
    private  EditText duration_Ed;
    private  EditText beforeDelay_Ed;
    private int duration, before_delay;
    private int number,f_x,f_y;

    /**
     * num picks which stored delay pair is shown. x and y are only kept here and passed
     * unchanged to TpUtils.addTouchPoint on confirm.
     */
    public DelayDialog(@NonNull Context context,int num,int x,int y) {

        super(context);
        this.number=num;
        this.f_x=x;
        this.f_y=y;

        duration_Ed = findViewById(R.id.duration_Ed);
        beforeDelay_Ed = findViewById(R.id.beforeDelay_Ed);
        // The returned array holds the duration at index 0 and the before-delay at index 1.
        int[] value = TpUtils.getDelay(num);
        duration_Ed.setText(Integer.toString(value[0]));
        beforeDelay_Ed.setText(Integer.toString(value[1]));
    }

    @Override
    protected void onInited() {

        findViewById(R.id.delay_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field is filled with its default in the view itself, so the parse below
                // always sees text: 10 for duration and 500 for before-delay.
                if (TextUtils.isEmpty(duration_Ed.getText().toString())) {
                    duration_Ed.setText("10");
                }
                if (TextUtils.isEmpty(beforeDelay_Ed.getText().toString())) {
                    beforeDelay_Ed.setText("500");
                }
                duration = Integer.parseInt(duration_Ed.getText().toString());
                before_delay = Integer.parseInt(beforeDelay_Ed.getText().toString());

                // A zero entry gets a different fallback than an empty one. For example, typing 0
                // for the before-delay stores 1000, while leaving it blank stores 500. Negative
                // values pass through unchanged.
                if(duration==0)
                    duration=1;
                if(before_delay==0)
                    before_delay=1000;

                TpUtils.addTouchPoint(number,f_x,f_y,duration, before_delay);

                DelayDialog.this.dismiss();
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DelayDialog.this.dismiss();
            }
        });
    }

    @Override
    protected int getWidth() {
        // 350 dp is converted to pixels for the current screen density.
        return DensityUtil.dip2px(getContext(), 350);
    }

    @Override
    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_delay;
    }
    @Override
    protected void onStart() {
        super.onStart();

    }

}
