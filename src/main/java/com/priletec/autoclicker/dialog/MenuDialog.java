/*
 * Shows the stored touch point sets in a list and offers save, call, delete and close actions.
 * onInited wires the buttons and attaches a TouchPointAdapter. onStart reloads the data through
 * TpUtils.loadDataLists and refreshes the adapter each time the menu appears. Saving opens a
 * SaveDialog that is created once and reused. When it closes, its dismiss listener reloads the
 * data so the new set shows up in the list.
 */
package com.priletec.autoclicker.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.priletec.autoclicker.R;
import com.priletec.autoclicker.adapter.TouchPointAdapter;
import com.priletec.autoclicker.utils.DensityUtil;
import com.priletec.autoclicker.utils.TpUtils;

public class MenuDialog extends BaseServiceDialog {

    private RecyclerView rvPoints;
    private TouchPointAdapter touchPointAdapter;
    /**
     * Created on the first save click and kept for later clicks. Because the dismiss listener is
     * attached only at creation, it is registered just once.
     */
    private SaveDialog saveDialog;

    public MenuDialog(@NonNull Context context) {

        super(context);
    }

    @Override
    protected void onInited() {
        Button delBtn = findViewById(R.id.menu_delete);
        Button closeBtn = findViewById(R.id.menu_close);
        Button saveBtn = findViewById(R.id.menu_save);
        Button callBtn = findViewById(R.id.menu_call);


        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A save dialog that is already showing is dismissed first, so the show call below
                // reopens it and its onStart clears the fields again.
                if(saveDialog!=null&&saveDialog.isShowing()){
                    saveDialog.dismiss();
                }
                if(saveDialog==null) {
                    saveDialog = new SaveDialog(getContext());
                    saveDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The reload runs only after the adapter exists, and it must happen
                            // before setTouchPointList so the adapter picks up the freshly saved
                            // data.
                            if (touchPointAdapter != null) {
                                TpUtils.loadDataLists(getContext());
                                touchPointAdapter.setTouchPointList();
                            }
                        }
                    });
                }
                saveDialog.show();
            }
        });


        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected items are handed to the adapter before the menu closes.
                touchPointAdapter.selectedItems();
                MenuDialog.this.dismiss();
            }
        });
        delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: the adapter deletes the selection, the data is reloaded from
                // storage, and only then is the list redrawn.
                touchPointAdapter.selectedDelete();
                TpUtils.loadDataLists(getContext());
                touchPointAdapter.notifyDataSetChanged();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MenuDialog.this.dismiss();
            }
        });

        rvPoints = findViewById(R.id.rv);
        // The adapter is created here, so the null check in onStart guards any start that comes
        // before onInited.
        touchPointAdapter = new TouchPointAdapter(getContext());
        rvPoints.setLayoutManager(new LinearLayoutManager(getContext()));
        rvPoints.setAdapter(touchPointAdapter);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The data is reloaded on every start, so changes made while the menu was hidden appear
        // when it is shown again.
        TpUtils.loadDataLists(getContext());
        if (touchPointAdapter != null) {
            touchPointAdapter.setTouchPointList();
        }

    }

    @Override
    protected int getWidth() {
        return DensityUtil.dip2px(getContext(), 350);
    }

    @Override
    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_menu;
    }

}
