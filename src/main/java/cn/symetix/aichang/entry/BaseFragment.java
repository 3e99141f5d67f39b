package cn.symetix.aichang.entry;

import android.support.v4.app.Fragment;

/**
 * Base of the singing-rooms pages (the rooms tab, its room and song lists, the download panel):
 * a support-library Fragment, so the pages nest in the host's child fragment managers.
 */
public class BaseFragment extends Fragment {
}
