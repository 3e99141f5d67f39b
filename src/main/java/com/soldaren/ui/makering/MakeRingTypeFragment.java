package com.soldaren.ui.makering;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.soldaren.ringtone.R;

/**
 * 铃声制作的第一页：选择录音制作还是剪辑本地歌曲，由 MakeRingActivity 切换到对应页面。
 */
public class MakeRingTypeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_makering_type, container, false);
        view.findViewById(R.id.btn_make_by_record).setOnClickListener(
                v -> switchPage(MakeRingActivity.Page.record_edit));
        view.findViewById(R.id.btn_make_by_song).setOnClickListener(
                v -> switchPage(MakeRingActivity.Page.choose_song));
        return view;
    }

    private void switchPage(MakeRingActivity.Page page) {
        if (getActivity() instanceof MakeRingActivity) {
            ((MakeRingActivity) getActivity()).switchPage(page);
        }
    }
}
