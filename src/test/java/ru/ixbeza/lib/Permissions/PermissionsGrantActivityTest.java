/*
 * Drives the permission checklist at the configured SDK level. Storage is shown as granted and its
 * row is hidden, while the camera row is visible and unchecked. Grant starts
 * PermissionCameraActivity for a result. That screen requests CAMERA from the system, and once the
 * permission is granted it finishes with 10008. The checklist takes that result to tick the camera
 * box and finish itself with 10009. Robolectric's shadows carry each handoff by hand, so the steps
 * must run in this order.
 */
package ru.ixbeza.lib.Permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.ixbeza.lib.R;

@RunWith(RobolectricTestRunner.class)
public class PermissionsGrantActivityTest {

    @Test
    public void checklistFinishesWith10009OnceCameraIsGranted() {
        PermissionsGrantActivity checklist = Robolectric.buildActivity(PermissionsGrantActivity.class).setup().get();
        // Right after setup, the checklist stays open while the camera permission is missing.
        assertFalse(checklist.isFinishing());

        // SDK 35: storage needs no permission (MediaStore), the camera does.
        assertTrue(((CheckBox) checklist.findViewById(R.id.checkboxPermissionStorage)).isChecked());
        assertEquals(View.GONE, checklist.findViewById(R.id.ContainerStorage).getVisibility());
        assertEquals(View.VISIBLE, checklist.findViewById(R.id.ContainerCamera).getVisibility());
        assertFalse(((CheckBox) checklist.findViewById(R.id.checkboxPermissionCamera)).isChecked());

        // Grant opens the camera screen, whose Grant asks the system.
        checklist.findViewById(R.id.ButtonGrant).performClick();
        // The intent the checklist started for a result is reused twice: once to build the camera
        // activity and once to deliver its result back.
        Intent cameraIntent = shadowOf(checklist).getNextStartedActivityForResult().intent;
        assertEquals(PermissionCameraActivity.class.getName(), cameraIntent.getComponent().getClassName());

        PermissionCameraActivity camera = Robolectric.buildActivity(PermissionCameraActivity.class, cameraIntent).setup().get();
        camera.findViewById(R.id.ButtonGrant).performClick();
        // Only CAMERA is requested, in a single system request.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(camera).getLastRequestedPermission().requestedPermissions);

        // The permission is granted in the shadow before the callback runs, so the activity sees
        // it as granted whether it reads the result array or queries the permission state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        camera.onRequestPermissionsResult(8, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(10008, shadowOf(camera).getResultCode());
        assertTrue(camera.isFinishing());

        // receiveResult plays the system's part, passing 10008 back through the same intent to the
        // checklist's result handling.
        shadowOf(checklist).receiveResult(cameraIntent, 10008, null);
        assertTrue(((CheckBox) checklist.findViewById(R.id.checkboxPermissionCamera)).isChecked());
        assertEquals(10009, shadowOf(checklist).getResultCode());
        assertTrue(checklist.isFinishing());
    }
}
