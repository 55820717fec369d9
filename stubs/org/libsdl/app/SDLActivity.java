/*
 * Stand-in for SDL2's Java activity. The real one loads the native SDL libraries and the game's "main"
 * and runs the game; no native engine is held here, so this one only names the libraries it would load
 * and gives MainActivity what it uses: the running activity and an AbsoluteLayout as content view.
 */
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

@SuppressWarnings("deprecation")
public class SDLActivity extends Activity {
    public static SDLActivity mSingleton;
    protected static ViewGroup mLayout;

    protected String[] getLibraries() {
        return new String[] { "SDL2", "main" };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        for (String lib : getLibraries()) {
            // Only logs names, where the real SDLActivity calls System.loadLibrary.
            Log.i("SDL", lib);
        }
        mSingleton = this;
        mLayout = new AbsoluteLayout(this);
        setContentView(mLayout);
    }
}
