/*
 * Lists the device's local MP3 files so the user can pick one to cut into a ringtone. ScanThread
 * queries the external audio table sorted by title on a background thread, keeps only rows that
 * pass isValidMusicFile, records each title's pinyin initial, sorts the list, and posts a message
 * to ScanHandler. ScanHandler runs on the main thread and binds the shared musicList to
 * MusicListAdapter, swapping the loading view for the list. The adapter maps each index letter to
 * a list position for the fast-scroll index. A click passes the chosen path to WavDataProcess
 * together with the host activity's handler, which then reacts to decoding.
 */
package com.soldaren.ringtone.activity.makering;

import com.soldaren.ui.makering.MakeRingActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.ringtone.R;
import com.umeng.analytics.MobclickAgent;
import com.soldaren.ringtone.kernel.Logger;
import com.soldaren.ringtone.util.AppConfig;
import com.soldaren.ringtone.util.CharUtils;
import com.soldaren.util.FileUtils;
import com.soldaren.ringtone.util.PinyinUtils;
import com.soldaren.util.StoragePaths;
import com.soldaren.util.WavDataProcess;
import com.soldaren.ringtone.util.widget.IndexListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 选择本地音乐制作铃声.
 */
public class MakeRingChooseMusicFragment extends Fragment {
    private final static String TAG = "MakeRingChooseMusicFragment";
    /**
     * Codes ScanThread sends to ScanHandler; FINISHED is also sent for an empty query, so the
     * loading view gives way to an empty list rather than spinning.
     */
    private static final int MSG_SCAN_FINISHED = 1, MSG_SCAN_ERROR = 2;
    /**
     * Files of 128 bytes or less are rejected; a path that does not exist reports length 0 from
     * File.length, so it is dropped too.
     */
    private static final int MIN_FILE_SIZE = 128; // 忽略长度过小的文件

    private LayoutInflater inflater;
    private View loadingView;
    private IndexListView listView;
    private MusicListAdapter adapter;
    /**
     * Filled by ScanThread and passed to the adapter by reference, so adapter positions and click
     * positions index the same list.
     */
    private ArrayList<MusicInfo> musicList;
    private TextView hintView;
    /**
     * Set by onDestroy and checked once per cursor row.
     */
    private boolean scanCancelled;
    private ScanHandler scanHandler;
    private Thread scanThread;
    /**
     * Becomes true only when the FINISHED message is handled; onCreateView then shows the existing
     * list instead of scanning again.
     */
    private boolean scanned = false;

    /**
     * One scanned row; initial stays empty when the title is null or empty, and the adapter then
     * files the row under "#".
     */
    class MusicInfo {
        String title = "";
        String artist = "";
        int duration = 0;
        String path = "";
        String initial = "";
    }

    class ScanThread extends Thread {
        @Override
        public void run() {
            Logger.d(TAG, "begin scan");
            // Clearing first keeps a repeated scan from appending duplicates to the list the
            // adapter holds.
            musicList.clear();
            Cursor cursor;

            long time = System.currentTimeMillis();
            cursor = AppConfig.getAppContext()
                    .getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Audio.AudioColumns.ARTIST,
                                    MediaStore.Audio.AudioColumns.TITLE,
                                    MediaStore.Audio.AudioColumns.DURATION,
                                    MediaStore.Audio.AudioColumns.MIME_TYPE,
                                    MediaStore.Audio.AudioColumns.DATA}, null, null,
                            MediaStore.Audio.AudioColumns.TITLE);
            // A null cursor posts an error toast only; the loading view stays and scanned stays
            // false.
            if (cursor == null) {
                scanHandler.sendEmptyMessage(MSG_SCAN_ERROR);
            } else {
                if (cursor.getCount() <= 0) {
                    scanHandler.sendEmptyMessage(MSG_SCAN_FINISHED);
                    cursor.close();
                } else {
                    while (cursor.moveToNext()) {
                        // Breaking out still closes the cursor, sorts what was collected and posts
                        // FINISHED.
                        if (scanCancelled) {
                            // 发送消息前已退出铃声多多
                            break;
                        }

                        String artist = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                        String title = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                        int duration = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                        String mimeType = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.AudioColumns.MIME_TYPE));
                        String url = cursor.getString(cursor
                                .getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                        if (!isValidMusicFile(url)) {
                            // 不是可用的mp3文件
                            continue;
                        }

                        MusicInfo item = new MusicInfo();
                        item.title = title;
                        item.duration = duration;
                        item.artist = artist;
                        item.path = url;
                        if (title != null && title.length() > 0) {
                            item.initial = PinyinUtils.getInitial(title.charAt(0));
                        }

                        musicList.add(item);
                    }
                    cursor.close();

                    //排序
                    Collections.sort(musicList, new SongComparator(this));

                    scanHandler.sendEmptyMessage(MSG_SCAN_FINISHED);

                    Logger.i(TAG, "first scan thread time:" + (System.currentTimeMillis() - time));
                    super.run();
                }
            }
        }
    }

    /**
     * Returns true only for a file with an "mp3" extension (any case), longer than MIN_FILE_SIZE,
     * not hidden, and not directly inside the recordings or cache directory; for example a 4 KB
     * "song.MP3" in a music folder passes, while "song.m4a" fails on the extension.
     */
    private boolean isValidMusicFile(String filePath) {
        File file = new File(filePath);
        String extName = FileUtils.getExtension(filePath);
        if ((extName == null)
                || (file == null)
                || (file.length() <= MIN_FILE_SIZE)
                || (file.isHidden())
                || (!extName.equalsIgnoreCase("mp3"))) {
            return false;
        }

        boolean validFlag = true;
        // Only the immediate parent is compared, so files in subfolders of these directories are
        // still accepted.
        if ((file.getParent().equals(StoragePaths.getPath(StoragePaths.StorageDir.RECORDINGS)))
                || (file.getParent().equals(StoragePaths.getPath(StoragePaths.StorageDir.CACHE)))) {
            Logger.d(TAG, "铃声多多自录铃声，过滤。path：" + filePath);
            validFlag = false;
        }
        return validFlag;
    }

    private class ScanHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_FINISHED:
                    scanned = true;
                    adapter.setItems(musicList);
                    listView.setAdapter(adapter);
                    loadingView.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    break;

                case MSG_SCAN_ERROR:
                    Toast.makeText(getActivity(), R.string.search_local_music_error,
                            Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created in onCreate rather than onCreateView so they outlive a recreated view, which the
        // scanned branch below relies on.
        musicList = new ArrayList<MusicInfo>();
        scanHandler = new ScanHandler();
        adapter = new MusicListAdapter();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        View convertView = inflater.inflate(R.layout.fragment_makering_choose_music, container, false);
        listView = (IndexListView) convertView.findViewById(R.id.lv_choose_music_list);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setVisibility(View.INVISIBLE);
        loadingView = convertView.findViewById(R.id.layout_scan_loading);

        if(!scanned) { // 未搜索过则扫描；已搜索过，直接显示，不重新搜索
            // No second thread is started while an earlier scan is still running; its FINISHED
            // message binds to whichever listView the field holds by then.
            if ((scanThread == null) || (!scanThread.isAlive())) {
                scanThread = new ScanThread();
                scanThread.start();
            }
        }
        else {
            // Same steps as ScanHandler's finish case, reusing the list already scanned.
            adapter.setItems(musicList);
            listView.setAdapter(adapter);
            loadingView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public void onDestroy() {
        // Only the flag is set; the thread is not interrupted and stops at its next row check.
        if ((scanThread != null) && (scanThread.isAlive())) {
            scanCancelled = true;
        }
        super.onDestroy();
    }

    private class MusicListAdapter extends BaseAdapter implements SectionIndexer {
        /**
         * Maps each index letter, plus any other key getInitial returns, to a list position;
         * filled by setItems.
         */
        private HashMap<String, Integer> positions;
        private final static String indexStr = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
        private ArrayList<MusicInfo> items;

        /**
         * Two passes: first the first position of each initial, then every missing letter of
         * indexStr takes the last present letter's position; for initials A, A, C this gives A=0,
         * B=0, C=2, and D through Z and # all 2.
         */
        public void setItems(ArrayList<MusicInfo> items) {
            this.items = items;
            positions = new HashMap<String, Integer>();

            //建立首字母与列表的索引
            for (int i = 0; i < items.size(); ++i) {
                String initial = getInitial(i);
                if (!positions.containsKey(initial)) {
                    positions.put(initial, i);
                }
            }

            int pos = 0;
            for (int i = 0; i < indexStr.length(); ++i) {
                if (!positions.containsKey(indexStr.charAt(i) + "")) {
                    //如果歌曲首字母中没有字母表中的某个字母，则以前一个字母的索引为准（若无则为0）
                    positions.put(indexStr.charAt(i) + "", pos);
                } else {
                    //如果存在某一个字母索引，则更新pos，这样不存在字母表中的字母则默认选中前一个字母索引
                    pos = positions.get(indexStr.charAt(i) + "");
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Takes the first character of the stored initial, falls back to "#" when it is empty or
         * CharUtils does not count it as a letter, and upper-cases the result; the local indexStr
         * shadows the section constant.
         */
        private String getInitial(int position) {
            String indexStr = "";
            if (items.get(position).initial.length() > 0) {
                indexStr = "" + items.get(position).initial.charAt(0);
            }
            if (indexStr.equals("") || (!CharUtils.isLetter(indexStr.charAt(0)))) {
                indexStr = "#";
            }
            indexStr = indexStr.toUpperCase();
            return indexStr;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_local_song, null);
                holder = new ViewHolder();
                holder.alphaView = (TextView) convertView.findViewById(R.id.tv_local_song_item_alpha);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_local_song_title);
                holder.pathView = (TextView) convertView.findViewById(R.id.tv_local_song_path);
                holder.indexView = (TextView) convertView.findViewById(R.id.tv_local_song_index);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MusicInfo item = items.get(position);
            holder.alphaView.setText(getInitial(position));
            holder.titleView.setText(item.title);

            String filePath = "";
            // Shows the path relative to the SD card root, e.g. root "/mnt/sdcard" turns
            // "/mnt/sdcard/Music/a.mp3" into "/Music/a.mp3"; paths outside that root show an empty
            // line.
            if (item.path.contains(StoragePaths.getPath(StoragePaths.StorageDir.SDCARD))) {
                filePath = item.path.replace(StoragePaths.getPath(StoragePaths.StorageDir.SDCARD), "");
            }
            holder.pathView.setText(filePath);
            // One-based row number.
            holder.indexView.setText(String.valueOf(position + 1));

            String alpha = getInitial(position);
            // Position 0 compares against " ", which getInitial never returns, so the first row
            // always shows its letter header; later rows show it only where the initial changes.
            String lastAlpha = (position - 1 >= 0) ? getInitial(position - 1) : " ";
            if (lastAlpha.equals(alpha)) {
                holder.alphaView.setVisibility(View.GONE);
            } else {
                holder.alphaView.setVisibility(View.VISIBLE);
                holder.alphaView.setText(alpha);
            }
            return convertView;
        }

        @Override
        public Object[] getSections() {
            // One single-character section per letter of indexStr, 27 in all.
            String[] sections = new String[indexStr.length()];
            for (int i = 0; i < indexStr.length(); i++)
                sections[i] = String.valueOf(indexStr.charAt(i));
            return sections;
        }

        @Override
        public int getPositionForSection(int section) {
            int pos = 0;
            try {
                // Any exception here (a section index past 26, or positions still null before
                // setItems) is caught and position 0 is returned.
                pos = positions.get(getSections()[section]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pos;
        }

        @Override
        public int getSectionForPosition(int position) {
            // Every position reports section 0.
            return 0;
        }
    }

    private class ViewHolder {
        TextView alphaView;
        TextView titleView;
        TextView pathView;
        TextView indexView;
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads musicList directly; it is the same list the adapter shows, so position maps to
            // the clicked row.
            MusicInfo item = musicList.get(position);
            Logger.i(TAG,"choose music click item, path:"+item.path);
            // Decode progress comes back as messages to the activity's DecodeHandler; the cast
            // requires the host to be MakeRingActivity.
            WavDataProcess.getInstance().startParseLocal(item.path, ((MakeRingActivity) getActivity()).getHandler());
            MobclickAgent.onEvent(getActivity(), "EDIT_RING");
        }
    }
}
