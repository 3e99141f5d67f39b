package com.soldaren.ringtone.activity.makering;

import java.util.Comparator;

/**
 * Orders the maker's songs for its index: by initial, A to Z, songs without a letter initial
 * last ("#"), then by title.
 */
class SongComparator implements Comparator<MakeRingChooseMusicFragment.MusicInfo> {

    SongComparator(MakeRingChooseMusicFragment.ScanThread scan) {
    }

    @Override
    public int compare(MakeRingChooseMusicFragment.MusicInfo a, MakeRingChooseMusicFragment.MusicInfo b) {
        int byInitial = Character.compare(key(a), key(b));
        if (byInitial != 0) {
            return byInitial;
        }
        return String.valueOf(a.title).compareTo(String.valueOf(b.title));
    }

    /** The initial's upper-case letter, or a character after Z for none. */
    private static char key(MakeRingChooseMusicFragment.MusicInfo song) {
        char c = song.initial.isEmpty() ? '#' : Character.toUpperCase(song.initial.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '[';
    }
}
