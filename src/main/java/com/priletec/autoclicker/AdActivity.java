/*
 * Shows the interstitial held in MainActivity's static field over this activity's own layout and
 * finishes as soon as the ad opens. The field must already hold an ad, because it is used without
 * a null check.
 */
package com.priletec.autoclicker;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;

public class AdActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // インタースティシャル広告用のレイアウトを表示
        setContentView(R.layout.activity_ad);

        // InterstitialAdEventListenerの設定
        MainActivity.interstitialAd.setAdListener(new AdListener() {
            // 広告が開かれたときに呼び出される
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                finish();
            }

        });

        // 表示する
        MainActivity.interstitialAd.show();
    }
}
