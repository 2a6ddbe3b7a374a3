// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView: a plain view with a black
// background in place of the GL surface, plus the static settings the game writes to it.
package org.cocos2dx.lib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxGLSurfaceView extends View {

    public static boolean isAllUse = false;
    public static List<String> mLocalWhiteList = new ArrayList<String>();
    public static int hideGameUITime = 0;
    public static int showGameUITime = 0;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
