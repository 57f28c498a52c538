/*
 * Main screen that keeps the two clicker services behind the accessibility and overlay
 * permissions, shows a banner ad and now and then asks for a Play in-app review. onResume turns
 * the current permission state into the text of main_permission. The start buttons act only when
 * that text is the completion string, and tapping the label opens whichever permission flow it
 * names. Both setting buttons open one lazily created SettingDialog. Each onCreate bumps a stored
 * counter, and the review flow runs when that counter wraps to zero.
 */
package com.priletec.autoclicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.priletec.autoclicker.dialog.SettingDialog;
import com.priletec.autoclicker.permission.FloatWinPermissionCompat;
import com.priletec.autoclicker.service.AutoTouchService;
import com.priletec.autoclicker.service.FloatingService;
import com.priletec.autoclicker.service.FloatingService_Simple;
import com.priletec.autoclicker.utils.AccessibilityUtil;
import com.priletec.autoclicker.utils.ToastUtil;

public class MainActivity extends AppCompatActivity {

    private TextView main_start1,main_start2;
    private TextView main_permission;

    private AdView adView;

    /**
     * Created on first use by onShowSelectDialog and reused for later taps from either setting
     * button.
     */
    private SettingDialog multi_settingDialog;

    /**
     * Static so AdActivity reads it directly; it must hold a loaded ad before AdActivity starts.
     */
    public static InterstitialAd interstitialAd;


    /**
     * Kept as fields because the nested callbacks in reviewStart use them after the request
     * completes.
     */
    private ReviewManager manager;
    private ReviewInfo reviewInfo;


    /**
     * The text of main_permission doubles as the setup state, and the click handlers branch on
     * these strings.
     */
    private final String STRING_START = "Setting Completion";
    private final String STRING_ALERT = "Floating Permission Setting";
    private final String STRING_ACCESS = "Access Permission Setting";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        main_start1 = findViewById(R.id.main_start1);
        main_start2 = findViewById(R.id.main_start2);

        main_permission = findViewById(R.id.main_permission);
        ImageButton simpleSettingButton = findViewById(R.id.simple_setting);
        ImageButton multiSettingButton = findViewById(R.id.multi_setting);

        setBannerAd();


        main_start1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until the label reads STRING_START; the label is hidden then,
                // but its text still carries the state.
                if (main_permission.getText().toString().equals(STRING_START)) {
                    startService(new Intent(MainActivity.this, FloatingService_Simple.class));
                    // finishAndRemoveTask closes this screen and drops the task from recents while
                    // the started service keeps running.
                    finishAndRemoveTask();
                }
            }

        });

        main_start2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (main_permission.getText().toString().equals(STRING_START)) {
                    // Same gate as main_start1, but starts FloatingService instead of
                    // FloatingService_Simple.
                    startService(new Intent(MainActivity.this, FloatingService.class));
                    finishAndRemoveTask();
                }
            }
        });

        main_permission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (main_permission.getText().toString().equals(STRING_ALERT)) {
                    // The overlay permission is checked again because it may have been granted
                    // after checkState last ran; if so, the label moves straight to the done state
                    // without waiting for onResume.
                    if (FloatWinPermissionCompat.getInstance().check(getApplicationContext())) {
                        main_permission.setText(STRING_START);
                        main_permission.setVisibility(View.GONE);
                    } else {
                        requestPermissionAndShow();
                    }
                } else if(main_permission.getText().toString().equals(STRING_ACCESS)){
                    requestAccessibility();
                }
            }
        });


        // Both setting buttons run the same handler, so they open the same dialog.
        simpleSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowSelectDialog();
            }
        });

        multiSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowSelectDialog();
            }
        });

        ToastUtil.init(this);


        reviewCheck();

    }


    /**
     * Requests a ReviewInfo from Play and launches the review flow with it only when that request
     * succeeds; a failure at either stage is reported with a toast.
     */
    private void reviewStart() {
        manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                // An unsuccessful request just skips the flow here; its toast comes from the
                // failure listener attached below, since a failed task reaches both listeners.
                if (task.isSuccessful()) {
                    // inApp評価フローを起動
                    reviewInfo = task.getResult();

                    Task<Void> flow = manager.launchReviewFlow(MainActivity.this, reviewInfo);

                    // On a failed flow this toast shows and the completion listener sees an
                    // unsuccessful task, so exactly one toast appears either way.
                    flow.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Toast.makeText(MainActivity.this,"Rating Failed",Toast.LENGTH_SHORT).show();
                        }
                    }).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful())
                                Toast.makeText(MainActivity.this,"Review Completed, Thank You!",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(MainActivity.this,"In-App Request Failed",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Counts screen creations in preferences and starts the review flow once per 21 calls.
     */
    private void reviewCheck(){
        SharedPreferences preferences = getApplicationContext().getSharedPreferences("reviewcount", Context.MODE_PRIVATE); //インスタンス生成
        int count = preferences.getInt("review_count",0);
        count =  count + 1;
        SharedPreferences.Editor editor = preferences.edit();
        // Wraps after 20: a stored 20 becomes 21, resets to 0 and triggers the review. The default
        // 0 becomes 1 on the first run, so the review comes on the 21st call and every 21st after
        // that.
        if(count > 20)count = 0;
        // apply writes in the background; the check below uses the in-memory count, so it does not
        // wait for the write.
        editor.putInt("review_count",count);
        editor.apply();

        if(count == 0){
            reviewStart();
        }
    }

    /**
     * Starts MobileAds.initialize with an empty callback and loads the banner right away without
     * waiting for initialization to finish; the listener set afterwards overrides no events, so ad
     * events are ignored.
     */
    private void setBannerAd(){
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();  //広告リクエストの発行
        adView.loadAd(adRequest);  //いよいよ広告を読み込ませる

        adView.setAdListener(new AdListener() {
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume so that permissions granted in system settings take effect
        // when the user comes back.
        checkState();
    }

    private void checkState() {
        //判断无障碍服务和悬浮窗权限
        boolean openAcc = AccessibilityUtil.isSettingOpen(AutoTouchService.class, MainActivity.this);
        boolean openFloat = FloatWinPermissionCompat.getInstance().check(this);
        main_permission.setVisibility(View.VISIBLE);
        // Accessibility is checked first, so the overlay prompt appears only once accessibility is
        // on. Once both are granted, the label is hidden; it shows again if one is revoked.
        if (openAcc) {
            if (openFloat) {
                //設定完了
                main_permission.setText(STRING_START);
                main_permission.setVisibility(View.GONE);
            } else {
                main_permission.setText(STRING_ALERT);
            }
        } else {
            main_permission.setText(STRING_ACCESS);
        }
    }


    /**
     * Shows a dialog whose positive button jumps to the accessibility settings; an exception from
     * the jump is only printed, leaving the user here. The outcome is read by checkState on the
     * next onResume.
     */
    private void requestAccessibility() {
        new AlertDialog.Builder(this).setTitle("Permission not allowed").
                setMessage(getResources().getString(R.string.hint_1)).
                setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            AccessibilityUtil.jumpToSetting(MainActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).
                setNegativeButton(R.string.cancel, null).
                show();
    }

    /**
     * Same dialog pattern for the overlay permission, handing the settings jump to
     * FloatWinPermissionCompat.apply; the result is likewise picked up in onResume.
     */
    private void requestPermissionAndShow() {
        new AlertDialog.Builder(this).setTitle("No floating window privileges").
                setMessage(getResources().getString(R.string.hint_2)).
                setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            FloatWinPermissionCompat.getInstance().apply(MainActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).
                setNegativeButton(R.string.cancel, null).
                show();
    }


    private void onShowSelectDialog() {
        // Any showing instance is dismissed first, then the single instance is shown again,
        // created only on the first call.
        hideDialog(multi_settingDialog);
        if (multi_settingDialog == null) {
            multi_settingDialog = new SettingDialog(this);
        }
        multi_settingDialog.show();
    }

    /**
     * Does nothing for a null or already hidden dialog, so callers need no checks of their own.
     */
    public void hideDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
