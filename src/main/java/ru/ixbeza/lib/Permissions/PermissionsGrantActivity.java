/*
 * Screen that gathers the storage and camera permissions and closes with result 10009 once
 * Permissions.isCheckAll reports them all. Each permission has a row with a checkbox and a help
 * button. The help buttons and the main Grant button open PermissionStorageActivity or
 * PermissionCameraActivity through showGrantActivity. Those screens return 10004 or 10008, which
 * onActivityResult uses to refresh the matching checkbox. onResume also re-reads both checkboxes
 * and calls checkPermissions, so a grant made anywhere closes the screen on the next resume. The
 * checkboxes always mirror the real grant state rather than user input.
 */
package ru.ixbeza.lib.Permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ru.ixbeza.lib.R;

public class PermissionsGrantActivity extends Activity {

    public Context mContext;
    public Activity mActivity;

    private Context getContext() {
        return mContext;
    }

    private Activity getActivity() {
        return mActivity;
    }

    /**
     * Views are looked up once in init. Many of the fields below stay null because only the
     * storage and camera ones are ever assigned.
     */
    private Button mButtonGrant;

    private LinearLayout mContainerStorage;
    private LinearLayout mContainerCamera;

    private ImageView mButtonHelpStorage;
    private ImageView mButtonHelpCamera;

    private CheckBox mCheckBoxStorage;
    private CheckBox mCheckBoxCamera;

    private ImageView mButtonHelpDoNotDisturb;

    private ImageView mButtonHelpOverlay;
    private ImageView mButtonHelpContacts;
    private ImageView mButtonHelpPhone;
    private ImageView mButtonHelpRunApp;
    private ImageView mButtonHelpLocation;

    private LinearLayout mContainerDoNotDisturb;
    private LinearLayout mContainerOverlay;
    private LinearLayout mContainerContacts;
    private LinearLayout mContainerPhone;
    private LinearLayout mContainerRunApp;
    private LinearLayout mContainerLocation;

    private Button getButtonGrant() {
        return mButtonGrant;
    }

    private LinearLayout getContainerStorage() {
        return mContainerStorage;
    }

    private LinearLayout getContainerCamera() {
        return mContainerCamera;
    }

    private ImageView getButtonHelpLocation() {
        return mButtonHelpLocation;
    }

    private ImageView getButtonHelpContacts() {
        return mButtonHelpContacts;
    }

    private ImageView getButtonHelpPhone() {
        return mButtonHelpPhone;
    }

    private ImageView getButtonHelpStorage() {
        return mButtonHelpStorage;
    }

    private ImageView getButtonHelpRunApp() {
        return mButtonHelpRunApp;
    }

    private ImageView getButtonHelpOverlay() {
        return mButtonHelpOverlay;
    }

    private ImageView getButtonHelpDoNotDisturb() {
        return mButtonHelpDoNotDisturb;
    }

    private ImageView getButtonHelpCamera() {
        return mButtonHelpCamera;
    }

    private CheckBox getCheckBoxStorage() {
        return mCheckBoxStorage;
    }

    private CheckBox getCheckBoxCamera() {
        return mCheckBoxCamera;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_grant);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        init();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Permissions can change while the screen is away, for example in a system dialog, so both
        // boxes are re-read on every resume before the completion check.
        refreshCheckBox(4);
        refreshCheckBox(8);

        checkPermissions();
    }

    @Override
    protected void onActivityResult(int _RequestCode, int _ResultCode, Intent data) {
        super.onActivityResult(_RequestCode, _ResultCode, data);

        // Matching is by result code alone, and the request code is ignored. 10004 comes from
        // PermissionStorageActivity and 10008 from PermissionCameraActivity, whether the user
        // granted or pressed Back, so the box is re-read from the real state.
        if (_ResultCode == 10004) {
            refreshCheckBox(4);
        }

        if (_ResultCode == 10008) {
            refreshCheckBox(8);
        }

        // Runs even for unrelated result codes, so any return to this screen can close it once
        // everything is granted.
        checkPermissions();
    }

    private void init() {
        mContext = this;
        mActivity = this;
        initButtons();
        initCheckBoxs();
        initList();
    }

    /**
     * A row is visible only when the device needs that permission and it is not yet granted. This
     * runs once from init and is not repeated on resume, so a row granted later stays visible
     * until the activity is recreated.
     */
    private void initList() {
        // Keeps a container that is already found and looks it up only when it is missing.
        if (mContainerStorage == null)
            mContainerStorage = findViewById(R.id.ContainerStorage);
        if (mContainerStorage != null) {
            if (Permissions.Storage.isNeedByDevice() && !Permissions.Storage.isGranted(getContext())) {
                mContainerStorage.setVisibility(View.VISIBLE);
            } else {
                mContainerStorage.setVisibility(View.GONE);
            }
        }

        if (mContainerCamera == null)
            mContainerCamera = findViewById(R.id.ContainerCamera);
        if (mContainerCamera != null) {
            if (Permissions.Camera.isNeedByDevice() && !Permissions.Camera.isGranted(getContext())) {
                mContainerCamera.setVisibility(View.VISIBLE);
            } else {
                mContainerCamera.setVisibility(View.GONE);
            }
        }

    }

    private void initButtons() {
        mButtonHelpStorage = findViewById(R.id.ButtonHelpStorage);
        if (mButtonHelpStorage != null) {
            mButtonHelpStorage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Permissions.Storage.showGrantActivity(PermissionsGrantActivity.this.getActivity());
                }
            });
        }

        mButtonHelpCamera = findViewById(R.id.ButtonHelpCamera);
        if (mButtonHelpCamera != null) {
            mButtonHelpCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Permissions.Camera.showGrantActivity(PermissionsGrantActivity.this.getActivity());
                }
            });
        }

        mButtonGrant = findViewById(R.id.ButtonGrant);
        if (mButtonGrant != null) {
            // Each press moves one step in a fixed order: camera first, then storage, then the
            // final check. For example, with the camera granted and storage not, a press opens the
            // storage screen. With both granted it goes straight to checkPermissions.
            mButtonGrant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!Permissions.Camera.isGranted(getContext())) {
                        Permissions.Camera.showGrantActivity(PermissionsGrantActivity.this.getActivity());
                    } else {
                        if (!Permissions.Storage.isGranted(getContext())) {
                            Permissions.Storage.showGrantActivity(PermissionsGrantActivity.this.getActivity());
                        } else {
                            checkPermissions();
                        }
                    }
                }
            });
        }
    }

    private void initCheckBoxs() {
        mCheckBoxStorage = findViewById(R.id.checkboxPermissionStorage);
        if (mCheckBoxStorage != null) {
            mCheckBoxStorage.setChecked(Permissions.Storage.isGranted(getContext()));
            mCheckBoxStorage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tap has already toggled the box, so isChecked is the new state. Checking
                    // an ungranted box unchecks it again and starts the system request, and the
                    // box is corrected on resume. Unchecking re-reads the grant, so a granted
                    // permission snaps back to checked and cannot be revoked here.
                    if (getCheckBoxStorage().isChecked()) {
                        if (Permissions.Storage.isGranted(view.getContext())) {
                            getCheckBoxStorage().setChecked(true);
                        } else {
                            getCheckBoxStorage().setChecked(false);
                            Permissions.Storage.grant(PermissionsGrantActivity.this.getActivity());
                        }
                    } else {
                        refreshCheckBox(4);
                    }
                    checkPermissions();
                }
            });

        }

        mCheckBoxCamera = findViewById(R.id.checkboxPermissionCamera);
        if (mCheckBoxCamera != null) {
            mCheckBoxCamera.setChecked(Permissions.Camera.isGranted(getContext()));
            mCheckBoxCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same rules as the storage box: checking an ungranted box starts the camera
                    // request, and unchecking only re-reads the grant.
                    if (getCheckBoxCamera().isChecked()) {
                        if (Permissions.Camera.isGranted(view.getContext())) {
                            getCheckBoxCamera().setChecked(true);
                        } else {
                            getCheckBoxCamera().setChecked(false);
                            Permissions.Camera.grant(PermissionsGrantActivity.this.getActivity());
                        }
                    } else {
                        refreshCheckBox(8);
                    }
                    checkPermissions();
                }
            });
        }

    }

    /**
     * Called from onResume too, so opening this screen with everything already granted closes it
     * at once with 10009.
     */
    private void checkPermissions() {
        if (Permissions.isCheckAll(getContext())) {
            setResult(10009);
            finish();
        }
    }

    // 4 - storage, 8 - camera
    private void refreshCheckBox(int _Permission) {
        switch (_Permission) {
            case 4:
                if (getCheckBoxStorage() != null)
                    getCheckBoxStorage().setChecked(Permissions.Storage.isGranted(getContext()));
                break;
            case 8:
                if (getCheckBoxCamera() != null)
                    getCheckBoxCamera().setChecked(Permissions.Camera.isGranted(getContext()));
                break;
        }

    }

}
