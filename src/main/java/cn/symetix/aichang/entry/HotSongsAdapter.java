/*
 * Lists songs with singer picture, song name and singer name, and sends a tapped row to the
 * singing screen for that song. getView reuses rows through a ViewHolder kept in the row tag.
 * showSong stores each Song in the image view's tag, which onClick reads back to find the song.
 * The adapter is the click listener for every row it creates.
 */
package cn.symetix.aichang.entry;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.app.res.R;
import cn.symetix.aichang.utils.ImageUtil;
import cn.symetix.aichang.utils.KShareUtil;
import cn.symetix.aichang.utils.UIUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.NotifyKey;
import com.garretra.kshare.requestobjs.Song;

public class HotSongsAdapter extends ArrayListAdapter<Song> implements View.OnClickListener {

	private ImageLoader imgLoader;
	DisplayImageOptions options = ImageUtil.getDefaultPlayerImageAminOption(1);

	public HotSongsAdapter(Activity activity) {
		super(activity);
		imgLoader = ImageLoader.getInstance();
	}

	@Override
	public void onClick(View v) {
		// Jumping needs a FragmentActivity; with any other context, or none, the click does
		// nothing.
		if (mContext != null && mContext instanceof FragmentActivity) {

		} else {
			return;
		}
		if (v != null) {
			// The listener sits on the whole row, so the song is found through the image view
			// inside it, whose tag showSong set.
			View des = v.findViewById(R.id.player_fans_face);
			if (des != null && des.getTag() != null && des.getTag() instanceof Song) {
				Song fan = (Song) des.getTag();
				// The notify key is set in shared static state just before the jump.
				KShareUtil.mCurrentNotifyKey = NotifyKey.Type.SONG_SING;
				KShareUtil.jumpSingsing((FragmentActivity) mContext, fan.songId);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row without a tag gets a fresh layout and holder, like a new row.
		if (convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.item_player_super_fans, null);
			holder = createHolder(convertView);
			convertView.setTag(holder);
		}
		showSong(holder, getSong(position));
		return convertView;
	}

	private Song getSong(int position) {
		Song result = null;
		// Past the end, null is returned and showSong leaves the row as it was.
		int index = position;
		if (index < mList.size()) {
			result = mList.get(index);
		}
		return result;
	}

	private void showSong(ViewHolder holder, Song song) {
		if (holder == null || song == null) {
			return;
		}
		// The tag is replaced on each bind, so a recycled row's click goes to the song it now
		// shows.
		holder.mSongImage.setTag(song);
		imgLoader.displayImage(song.singerPic, holder.mSongImage, options);
		holder.mSongName.setText(song.name);
		holder.mSingerName.setText(song.singer);
	}

	private ViewHolder createHolder(View item) {
		ViewHolder holder = new ViewHolder();
		// Set once per created row; recycled rows keep it.
		item.setOnClickListener(this);
		holder.mSongImage = (ImageView) item.findViewById(R.id.player_fans_face);
		holder.mSongName = (TextView) item.findViewById(R.id.player_fans_name);
		holder.mSingerName = (TextView) item.findViewById(R.id.player_fans_gift_value);
		// setTextSize with one argument uses sp units.
		holder.mSongName.setTextSize(16);
		holder.mSingerName.setTextSize(14);

		ImageView imgGift = (ImageView) item.findViewById(R.id.player_gift_img);
		// The row's gift icon is replaced by the singing button and sized to a 33 dp square.
		imgGift.setImageResource(R.drawable.btn_i_want_singing);
		ViewGroup.LayoutParams lp = imgGift.getLayoutParams();
		// The density is scaled before the cast to int, e.g. 2.0 gives 66 px per side.
		lp.width = (int) (UIUtil.getInstance().getDensity() * 33);
		lp.height = (int) (UIUtil.getInstance().getDensity() * 33);
		return holder;
	}

	class ViewHolder {
		ImageView mSongImage;
		TextView mSongName;
		TextView mSingerName;
	}

}
