/*
 * Dialog that lists the player service's current queue and has a control that cycles the play
 * mode. onCreate fills a PlayListAdapter from the service's play list, moves the list to the
 * current track and shows the current mode. Tapping a row restarts that list at the tapped
 * position. Tapping the mode icon or label moves to the next mode and sends it to the service. The
 * adapter is started in onCreate and stopped on dismiss; with no bound service the list stays
 * empty and the mode stays null until the first tap.
 */
package com.soldaren.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldaren.base.bean.DDList;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.widget.ToastUtils;

public class PlayListDialog extends BaseDialog implements View.OnClickListener{
    private String TAG = "PlayListDialog";;
    private ListView playlistView;
    private PlayerService.PlayMode playMode;
    private ImageView playModeImage;
    private TextView playModeText;
    private PlayListAdapter adapter;

    public PlayListDialog(Context context, int theme) {
        super(context, getThemeResId(context, theme));
    }

    /**
     * In multi-window mode the caller's theme is replaced by PlayListDialogCompat; this is checked
     * only from API 24, where isInMultiWindowMode exists. Other contexts keep the given theme.
     */
    private static int getThemeResId(Context context, int theme) {
        if (context instanceof Activity) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && ((Activity) context).isInMultiWindowMode()) {
                return R.style.PlayListDialogCompat;
            }
        }
        return theme;
    }

    /**
     * Replays the service's own list from the tapped row, then refreshes the adapter so its rows
     * redraw against the new playback state.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PlayerService service = PlayerManager.getInstance().getService();
            if (service != null) {
                service.playList(service.getPlayList(), position);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onClick(View v) {
        PlayerService service = PlayerManager.getInstance().getService();
        if (service != null) {
            switch (v.getId()) {
                case R.id.iv_play_mode:
                case R.id.tv_play_mode:
                    // Cycles list loop → random → single loop → list loop. A null mode, left when
                    // no service was bound at onCreate, falls into the last branch and becomes
                    // single loop.
                    if (playMode == PlayerService.PlayMode.circle) {
                        ToastUtils.show("随机播放");
                        playModeText.setText("随机播放");
                        playMode = PlayerService.PlayMode.random;
                        playModeImage.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_random));
                    } else if (playMode == PlayerService.PlayMode.one_circle) {
                        ToastUtils.show("列表循环");
                        playModeText.setText("列表循环");
                        playMode = PlayerService.PlayMode.circle;
                        playModeImage.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_circle));
                    } else {
                        ToastUtils.show("单曲循环");
                        playModeText.setText("单曲循环");
                        playMode = PlayerService.PlayMode.one_circle;
                        playModeImage.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_one_circle));
                    }
                    break;
                default:
                    break;
            }
            // Runs for any click while the service is bound, so the service receives the same mode
            // the dialog now shows.
            service.setPlayMode(playMode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_playlist_layout);
        playlistView = this.findViewById(R.id.cur_playlist_view);
        playModeImage = this.findViewById(R.id.iv_play_mode);
        playModeText = this.findViewById(R.id.tv_play_mode);
        playModeImage.setOnClickListener(this);
        playModeText.setOnClickListener(this);
        adapter = new PlayListAdapter(getContext());
        adapter.start();
        PlayerService playing = PlayerManager.getInstance().getService();
        if (playing != null) {
            DDList list = playing.getPlayList();
            adapter.setData(list);
        }
        playlistView.setAdapter(adapter);
        playlistView.setOnItemClickListener(itemClickListener);
        PlayerService service = PlayerManager.getInstance().getService();
        if (service != null) {
            playMode = service.getPlayMode();
            // Any mode other than circle or one_circle is both displayed and stored as random.
            if (playMode == PlayerService.PlayMode.circle) {
                playModeText.setText("列表循环");
                playModeImage.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_circle));
            } else if (playMode == PlayerService.PlayMode.one_circle) {
                playModeText.setText("单曲循环");
                playMode = PlayerService.PlayMode.one_circle;
                playModeImage.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_one_circle));
            } else {
                playModeText.setText("随机播放");
                playMode = PlayerService.PlayMode.random;
                playModeImage.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_play_random));
            }
            int index = service.getCurrentIndex();
            // Moves the list's selection to the currently playing index.
            playlistView.setSelection(index);
        }

        // Stopping the adapter here pairs with adapter.start() above.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (adapter != null) {
                    adapter.stop();
                }
            }
        });
    }
}
