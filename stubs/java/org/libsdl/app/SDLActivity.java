/*
 * Stand-in for the SDL engine's activity (org.libsdl.app.SDLActivity): a plain activity that
 * GameActivity extends; the engine itself is not here.
 */
package org.libsdl.app;

import android.app.Activity;

public class SDLActivity extends Activity {
}
