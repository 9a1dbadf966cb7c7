/*
 * Event object holding its own ArrayList copy of the given RegInfo profiles, so later changes to
 * the caller's list do not show here.
 */
package com.torvabex.slot.lobby.events;

import com.torvabex.slot.lobby.items.RegInfo;

import java.util.ArrayList;
import java.util.List;

public class RegistrationInfoSuccessEvent {

    public ArrayList<RegInfo> profiles;

    public RegistrationInfoSuccessEvent(List<RegInfo> profiles) {
        this.profiles = new ArrayList<>(profiles);
    }

}
