// Stand-in for CameraX's androidx.camera.view.PreviewView (camera-view): the view a Preview draws
// into. A plain view here; its surface provider is only kept by Preview, nothing is drawn.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.camera.core.Preview;

public class PreviewView extends View {

    private final Preview.SurfaceProvider mSurfaceProvider = new Preview.SurfaceProvider() {
    };

    public PreviewView(Context _Context) {
        super(_Context);
    }

    public PreviewView(Context _Context, AttributeSet _Attrs) {
        super(_Context, _Attrs);
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return mSurfaceProvider;
    }
}
