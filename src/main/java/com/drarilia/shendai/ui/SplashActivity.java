/*
 * Chooses the first screen: initViews only sets the layout, and initActions requests the base
 * info, then either opens main at once or starts a chain of three consent dialogs. Each dialog's
 * listener opens the next one. Declining the data notice or failing the age check finishes the app
 * without clearing the first-launch flag, so the chain shows again on the next launch.
 */
package com.drarilia.shendai.ui;

import android.content.Intent;

import com.drarilia.shendai.R;
import com.drarilia.shendai.dialog.AgeVerificationDialog;
import com.drarilia.shendai.dialog.DataCollectionDialog;
import com.drarilia.shendai.dialog.XieyiDialog;
import com.drarilia.shendai.model.BaseInfoModel;

/**
 * The launcher. On first launch: the agreement, then the data-collection notice, then the age
 * check; after them setFirst(false) and the main screen. Later launches go straight to main.
 * Each launch stores the app's ad settings from getBaseInfo's platform for the screens to read.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void initActions() {
        // Requested before either branch, so the ad settings are fetched on every launch; the
        // answer arrives later through resultBaseInfoModel.
        getBaseInfo();
        if (!sharedPreferencesDB.isFirst()) {
            goMain();
            return;
        }
        XieyiDialog xieyiDialog = new XieyiDialog(this, R.style.dialog);
        xieyiDialog.setListener(this::showDataCollection);
        xieyiDialog.show();
    }

    @Override
    protected void resultBaseInfoModel(BaseInfoModel baseInfoModel) {
        BaseInfoModel.PlatFromModel platform = baseInfoModel.platform;
        sharedPreferencesDB.setAdPower(platform.ad_power);
        sharedPreferencesDB.setBannerCode(platform.banner_adv);
        sharedPreferencesDB.setCPCode(platform.cp_adv);
        sharedPreferencesDB.setJiLiCode(platform.jili_adv);
    }

    private void showDataCollection() {
        DataCollectionDialog dialog = new DataCollectionDialog(this, R.style.dialog);
        dialog.setListener(new DataCollectionDialog.DialogClickListener() {
            @Override
            public void onConfirm() {
                showAgeVerification();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        dialog.show();
    }

    private void showAgeVerification() {
        AgeVerificationDialog dialog = new AgeVerificationDialog(this, R.style.dialog);
        dialog.setListener(new AgeVerificationDialog.DialogClickListener() {
            @Override
            public void onAgeConfirmed(int age) {
                // The first-launch flag is cleared only here, after all three steps have been
                // accepted.
                sharedPreferencesDB.setFirst(false);
                goMain();
            }

            @Override
            public void onUnderAge() {
                finish();
            }
        });
        dialog.show();
    }

    private void goMain() {
        // The splash finishes after starting main, so pressing back on the main screen does not
        // return here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
