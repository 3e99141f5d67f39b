// Stand-in for the Kuaishou content SDK (not served): the fragment its pages are shown in.
package com.kwad.sdk.api.core.fragment;

import android.support.v4.app.Fragment;

public class KsFragment extends Fragment {
}
