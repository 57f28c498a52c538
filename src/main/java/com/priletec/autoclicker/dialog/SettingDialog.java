/*
 * Edits two shared default timings, a duration and a before-delay, kept in the "Delay" shared
 * preferences. onCreate fills the fields from the stored values, falling back to 100 and 500. The
 * save button cleans up the input and writes both keys in one editor before closing. The close
 * button discards the edits.
 */
package com.priletec.autoclicker.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.priletec.autoclicker.R;
import com.priletec.autoclicker.utils.DensityUtil;

public class SettingDialog extends BaseServiceDialog {
    private EditText duration_setting;
    private EditText beforeDelay_setting;
    /**
     * These hold the last parsed values and are read only within the save click.
     */
    private int Multi_duration;
    private int Multi_beforeDelay;

    public SettingDialog(@NonNull Context context) {

        super(context);

    }

    @Override
    protected void onInited() {
        duration_setting = findViewById(R.id.duration_setting);
        beforeDelay_setting = findViewById(R.id.beforeDelay_setting);
        Button saveButton = findViewById(R.id.setting_save_button);
        Button closeButton = findViewById(R.id.close_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank fields get 10 and 500 here, while a missing stored value loads as 100 and
                // 500 in onCreate. So a blank duration saves a different number than the one first
                // shown.
                if (TextUtils.isEmpty(duration_setting.getText().toString())) {
                    duration_setting.setText("10");
                }
                if (TextUtils.isEmpty(beforeDelay_setting.getText().toString())) {
                    beforeDelay_setting.setText("500");
                }
                Multi_duration = Integer.parseInt(duration_setting.getText().toString());
                Multi_beforeDelay = Integer.parseInt(beforeDelay_setting.getText().toString());

                // As in DelayDialog, a 0 becomes 1 for duration and 1000 for before-delay. Other
                // values, including negatives, are stored as typed.
                if(Multi_duration==0)
                    Multi_duration=1;
                if(Multi_beforeDelay==0)
                    Multi_beforeDelay=1000;
                //멀티 데이터 입력받기
                SharedPreferences pref_delay = getContext().getSharedPreferences("Delay", Context.MODE_PRIVATE);
                // Both keys go into one editor, so they are written together.
                SharedPreferences.Editor editor_delay = pref_delay.edit();
                editor_delay.putInt("Multi_duration", Multi_duration);
                editor_delay.putInt("Multi_beforeDelay", Multi_beforeDelay);
                editor_delay.apply(); // 2번 보내지는게 아니라 한번에 커밋


                SettingDialog.this.dismiss();


            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingDialog.this.dismiss();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the same file and keys that the save button writes, so saved values reappear the
        // next time the dialog is created.
        SharedPreferences pref = getContext().getSharedPreferences("Delay", Context.MODE_PRIVATE);
        int duration = pref.getInt("Multi_duration", 100);
        int beforeDelay = pref.getInt("Multi_beforeDelay", 500);


        // The fields are used right after super.onCreate, so they must already be bound by
        // onInited by then, or these calls fail.
        duration_setting.setText(Integer.toString(duration));
        beforeDelay_setting.setText(Integer.toString(beforeDelay));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 여기서부턴 부모 dialog의 onStart()가 부르고 나서 호출되는 라인입니다.
        // 그러므로 dialog 창 전체크기가 정해져 있으니 그 전재하에서 작업하셔야 에러가 나지 않습니다.
    }

    @Override
    protected int getWidth() {
        // Like the other dialogs, it is 350 dp wide and wraps its content vertically.
        return DensityUtil.dip2px(getContext(), 350);
    }

    @Override
    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_setting;
    }

}
