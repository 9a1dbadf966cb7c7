/*
 * Shows the lobby's game buttons in a ViewPager, 20 per page on a 4×5 grid. The constructor
 * creates one LobbyButton per entry of the activity's mGamesDescriptions. It then sets each
 * button's state from ZipDataManager: memory fit, installed, or update available. Buttons are made
 * once and reused. instantiateItem places them into a new SelectorPage, and destroyItem detaches
 * them again. Clicks go through setOnItemClickListener, and disableButtons and enableButtons
 * switch clicking off for all but one game and back on.
 */
package com.torvabex.slot.lobby.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.fimacomarketing.ngmcasino.R;
import com.torvabex.slot.datamanager.ZipDataManager;
import com.torvabex.slot.exceptions.ModuleNotFoundException;
import com.torvabex.slot.lobby.activities.LobbyActivity;
import com.torvabex.slot.lobby.items.GameDescription;
import com.torvabex.slot.lobby.views.LobbyButton;
import com.torvabex.slot.lobby.views.SelectorPage;
import com.torvabex.slot.utils.MemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Адаптер для списка игровых кнопок.
 */
public class SelectorPagerAdapter extends PagerAdapter {

    private static final String TAG = SelectorPagerAdapter.class.getName();

    /**
     * Device total memory, read once here and compared with each module's required size.
     */
    long mTotalMem = 0;

    /**
     * Index, button id and description index are the same number for each game.
     */
    List<LobbyButton> mGamesButtons;

    LobbyActivity mActivity;

    private View.OnClickListener mOnItemClickListener;

    public SelectorPagerAdapter(LobbyActivity activity) {
        mActivity = activity;
        mTotalMem = MemUtil.totalMem(activity);

        // Creation must come first, because the update step looks up buttons by index.
        createGamesButtons();
        updateGamesButtons();
    }

    /**
     * game is a list index, which is also the button id.
     */
    public void focusButton(int game) {
        mGamesButtons.get(game).requestFocus();
    }

    /**
     * Restores clicking after disableButtons; mOnItemClickListener must be set before a click
     * arrives.
     */
    public void enableButtons() {
        for (int i = 0; i < mGamesButtons.size(); i++) {
            mGamesButtons.get(i).setClickable(true);
            mGamesButtons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(v);
                }
            });
        }
    }

    /**
     * Every button except the one whose id equals game loses clicking; for example,
     * disableButtons(3) leaves only button 3 active.
     */
    public void disableButtons(int game) {
        for (int i = 0; i < mGamesButtons.size(); i++) {
            LobbyButton button = mGamesButtons.get(i);
            if (button.getId() == game) {
                continue;
            }

            button.setClickable(false);
            button.setOnClickListener(null);
        }
    }

    public void updateButtons() {
        updateGamesButtons();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        mOnItemClickListener = listener;
        for (int i = 0; i < mGamesButtons.size(); i++) {
            mGamesButtons.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(v);
                }
            });
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewGroup layout = (ViewGroup) object;
        // The buttons are detached from the page so the same instances can be added to a later
        // page, because a View can have only one parent.
        layout.removeAllViews();
        container.removeView(layout);
    }

    @Override
    public int getCount() {
        // Ceiling division by 20: 21 buttons → (21 + 19) / 20 = 2 pages, and 0 buttons → 0 pages.
        int items = 4 * 5;
        return (mGamesButtons.size() + items - 1) / items;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        SelectorPage page = new SelectorPage(mActivity);

        int items = 4 * 5;
        // Page p holds buttons 20p to 20p + 19, filled row by row. For example, page 1, row 2,
        // column 3 gets button 20 + 2×5 + 3 = 33.
        int offset = items * position;
        int rows = 4;
        int columns = items / rows;

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                int child = offset + r * columns + c;
                // This break leaves only the column loop, but every later row starts at a higher
                // index and breaks at once.
                if (child >= mGamesButtons.size()) {
                    break;
                }
                page.setView(r, c, mGamesButtons.get(child));
            }
        }

        container.addView(page);

        return page;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view == object;
    }

    private void createGamesButtons() {
        mGamesButtons = new ArrayList<>(mActivity.mGamesDescriptions.size());

        // На каждое описание игры создаем игровую кнопку
        for (int i = 0; i < mActivity.mGamesDescriptions.size(); i++) {
            GameDescription description = mActivity.mGamesDescriptions.get(i);
            LobbyButton gameButton = new LobbyButton(mActivity);
            // The id equals the list index, so focusButton and disableButtons can find this
            // button, and focus order can chain by index.
            gameButton.setId(i);
            gameButton.setTag(description);
            gameButton.setEnabled(true);
            // Forward focus wraps from the last button back to id 0.
            if (i == mActivity.mGamesDescriptions.size() - 1) {
                gameButton.setNextFocusForwardId(0);
            } else {
                gameButton.setNextFocusForwardId(i+1);
            }

            // Gives 0 if no drawable has that name.
            int iconId = mActivity.getResources().getIdentifier(description.icon, "drawable", mActivity.getPackageName());
            gameButton.setImageResource(iconId);
            mGamesButtons.add(gameButton);
        }
    }

    private void updateGamesButtons() {
        for (int i = 0; i < mActivity.mGamesDescriptions.size(); i++) {
            LobbyButton button = mGamesButtons.get(i);
            GameDescription description = mActivity.mGamesDescriptions.get(i);

            updateButton(button, description);
        }
    }

    private void updateButton(LobbyButton button, GameDescription description) {
        try {
            // The size is read for disabled games too. A ModuleNotFoundException is rethrown
            // unchecked.
            int size = ZipDataManager.getInstance().getMemorySize(description.module);
            // Cases are checked in this order: a disabled description gets the coming-soon badge,
            // a module larger than total memory is disabled with the memory badge, a module not
            // yet installed gets DOWNLOAD, an available update gets UPDATE, and anything else is
            // READY.
            if (description.enabled) {
                if (size > mTotalMem) {
                    button.setEnabled(false);
                    button.showBadge(R.drawable.not_enough_memory);
                } else if (!ZipDataManager.getInstance().isInstalled(description.module)) {
                    button.setState(LobbyButton.State.DOWNLOAD);
                } else {
                    if (ZipDataManager.getInstance().isUpdateAvailable(description.module)) {
                        button.setState(LobbyButton.State.UPDATE);
                    } else {
                        button.setState(LobbyButton.State.READY);
                    }
                }
            } else {
                button.setEnabled(false);
                button.showBadge(R.drawable.coming_soon);
            }
        } catch (ModuleNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
