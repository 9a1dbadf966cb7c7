/*
 * Stand-in for the "ald" game engine's activity (org.aladdin.NGM.MainActivity): a plain activity
 * that the lobby starts for "ald" games; the engine itself is not here.
 */
package org.aladdin.NGM;

import android.app.Activity;

public class MainActivity extends Activity {
}
