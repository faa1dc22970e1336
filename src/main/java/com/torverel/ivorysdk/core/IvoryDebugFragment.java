package com.torverel.ivorysdk.core;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Debug overlay that ShowIvoryDebug adds to the content view. The native core draws the debug
 * panel into its GL surface view; instance is set while the overlay is shown.
 */
public class IvoryDebugFragment extends Fragment
{
    /**
     * Static so that native callbacks can reach the shown overlay. It is null while no overlay is
     * shown.
     */
    public static IvoryDebugFragment instance = null;

    private View _glSurfaceView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.ivorydebugfragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        _glSurfaceView = view.findViewById(R.id.glSurfaceViewID);
        // Set after the GL view is found, so a caller that reaches the fragment through instance
        // finds the view already there.
        instance = this;
    }

    @Override
    public void onDestroyView()
    {
        // Clear only our own entry. A newer overlay may already have replaced it.
        if (instance == this)
        {
            instance = null;
        }
        _glSurfaceView = null;
        super.onDestroyView();
    }

    /**
     * Places the GL view at (x, y) with the given size, in pixels.
     */
    public void SetGLSurfaceViewRect(float x, float y, float w, float h)
    {
        // Calls made before onViewCreated or after onDestroyView do nothing.
        if (_glSurfaceView == null)
        {
            return;
        }
        // The casts truncate toward zero, e.g. a w of 120.9 becomes 120 pixels.
        _glSurfaceView.setLayoutParams(new FrameLayout.LayoutParams((int) w, (int) h));
        _glSurfaceView.setX(x);
        _glSurfaceView.setY(y);
    }
}
