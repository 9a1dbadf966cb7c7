/*
 * Checks that an unusable data folder makes the lobby toast the copy error and finish without
 * showing the selector. A plain file named slot_data in the app's files directory takes the
 * folder's place.
 */
package com.torvabex.slot.lobby.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.Flavors;
import com.torvabex.slot.LobbyTestBase;
import com.torvabex.slot.lobby.activities.LobbyActivity;

import java.io.File;

import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Opening the lobby when its data cannot be copied. */
@Category(Flavors.All.class)
public class CopyDataTaskTest extends LobbyTestBase {

    /**
     * createNewFile returns false when the file already exists, so the files directory must not
     * hold slot_data at the start.
     */
    @Test
    public void aCopyFailureToastsAndFinishes() throws Exception {
        // a file where the data folder must go
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "slot_data").createNewFile());

        // setup() takes the new activity through create, start and resume.
        controller = Robolectric.buildActivity(LobbyActivity.class).setup();
        activity = controller.get();
        waitFor("the lobby to finish", activity::isFinishing);

        assertEquals(activity.getString(R.string.copy_data_error_message), ShadowToast.getTextOfLatestToast());
        assertFalse(selectorShown());
    }
}
