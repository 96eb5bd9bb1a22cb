/*
 * Screen that explains the storage permission and lets the user request it. The Grant button calls
 * Permissions.Storage.grant and raises the mClickedGrant flag. When the permission result arrives
 * or the activity resumes, a raised flag triggers a re-check. If the permission is now granted,
 * the screen returns result 10004 and closes. The flag is lowered after each check, so a later
 * resume without a new tap leaves the screen open. Back returns the same 10004.
 */
package ru.ixbeza.lib.Permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import ru.ixbeza.lib.R;

public class PermissionStorageActivity extends Activity {

    private Context mContext;
    private Activity mActivity;
    /**
     * Records that the user tapped Grant, so onResume and onRequestPermissionsResult act only
     * after a request started here.
     */
    private boolean mClickedGrant = false;

    private Context getContext() {
        return mContext;
    }

    private Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_storage);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        init();
    }

    private void init() {
        mActivity = this;
        mContext = this;

        // Tints the background image with the inactive color resource.
        int color = getResources().getColor(R.color.colorNotActive);
        ((ImageView) findViewById(R.id.imageBackgroud)).setColorFilter(color);

        initButtons();
    }

    private void initButtons() {
        Button buttonGrant = findViewById(R.id.ButtonGrant);
        buttonGrant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Permissions.Storage.grant(getActivity());
                setClickedGrant(true);
            }
        });
        // When the permission is already held, the Grant button is hidden and only Back stays.
        if (Permissions.Storage.isGranted(this)) buttonGrant.setVisibility(View.GONE);

        ImageView buttonBack = findViewById(R.id.ButtonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back returns the same code as a grant, so the caller has to re-read the real
                // permission state rather than trust the code.
                setResult(10004);
                finish();
            }
        });

    }

    private void setClickedGrant(boolean _Value) {
        mClickedGrant = _Value;
    }

    private boolean isClickedGrant() {
        return mClickedGrant;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Handles the case where the grant finished while the screen was paused. Whichever of this
        // method and onRequestPermissionsResult runs first with the flag raised consumes it.
        if (isClickedGrant()) {
            if (Permissions.Storage.isGranted(getContext())) {
                setResult(10004);
                finish();
            }
            setClickedGrant(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The request code and result arrays are ignored; the decision rests only on a fresh
        // Permissions.Storage.isGranted check.
        if (isClickedGrant()) {
            if (Permissions.Storage.isGranted(getContext())) {
                setResult(10004);
                finish();
            }
            setClickedGrant(false);
        }
    }
}
