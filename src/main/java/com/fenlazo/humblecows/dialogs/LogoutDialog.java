/*
 * Confirms logout. Yes removes the stored API keys and sends the user to SelectLanguageActivity;
 * No, or any other click, just closes the dialog.
 */
package com.fenlazo.humblecows.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import com.fenlazo.humblecows.R;
import com.fenlazo.humblecows.activities.SelectLanguageActivity;
import com.fenlazo.humblecows.storage.MySharedPreferences;

public class LogoutDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "LogoutDialog";

    private Activity mActivity;

    public LogoutDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.logout_dialog);

        ImageButton imageButtonYes = findViewById(R.id.logout_dialog_yes);
        ImageButton imageButtonNo = findViewById(R.id.logout_dialog_no);

        imageButtonYes.setOnClickListener(this);
        imageButtonNo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout_dialog_yes:
                // Logout runs before dismiss, so the dialog is closed after the host activity has
                // been asked to finish.
                resetAndLogout();
                dismiss();
                break;
            case R.id.logout_dialog_no:
                //nothing to do just close
                dismiss();
                break;
            default:
                this.dismiss();//just close
        }
    }

    /**
     * Only the three API key entries are removed; other saved values such as the farmer name and
     * code stay in preferences.
     */
    private void resetAndLogout() {
        MySharedPreferences sharedPrefs = MySharedPreferences.getInstance(mActivity);
        sharedPrefs.removeKey("api_key");
        sharedPrefs.removeKey("agent_api_key");
        sharedPrefs.removeKey("farmer_api_key");

        Intent intent = new Intent(mActivity, SelectLanguageActivity.class);
        // CLEAR_TOP drops any activities above an existing SelectLanguageActivity in the task.
        // Finishing the host below removes the screen that opened this dialog.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);

        mActivity.finish();
    }
}
