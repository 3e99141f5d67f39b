package cn.symetix.aichang.room.gift;

import android.content.Context;

import cn.symetix.aichang.app.KShareApplication;
import com.soldaren.ringtone.kernel.Logger;

import com.garretra.kshare.requestobjs.GiftInfo;
import com.garretra.kshare.requestobjs.GiftListRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The room's gifts by id. The full gift list is the one the room screen saves in the app's file
 * fileName (a GiftListRequest); it is read on the first lookup and read again after resetHash,
 * which the screen calls when it rewrote the file. Gifts put in with putGifts (the room's shout
 * gifts) are kept apart and come first.
 */
public class GiftUtils {
	private static final String TAG = "GiftUtils";
	/** Name of the file the downloaded gift list is saved in. */
	public static final String fileName = "room_gift_list";

	private static final Map<String, GiftInfo> sPut = new HashMap<String, GiftInfo>();
	private static final Map<String, GiftInfo> sList = new HashMap<String, GiftInfo>();
	private static boolean sListRead = false;

	/** Forgets the gift list read from the file, so that the next lookup reads it again. */
	public static synchronized void resetHash() {
		sList.clear();
		sListRead = false;
	}

	/** Adds the gifts (by id) to the table. */
	public static synchronized void putGifts(List<GiftInfo> gifts) {
		if (gifts == null) {
			return;
		}
		for (GiftInfo gift : gifts) {
			if (gift != null) {
				sPut.put(String.valueOf(gift.id), gift);
			}
		}
	}

	/** The gift with this id, or null when neither the put gifts nor the saved list has it. */
	public static synchronized GiftInfo getGift(String id) {
		if (id == null) {
			return null;
		}
		GiftInfo gift = sPut.get(id);
		if (gift != null) {
			return gift;
		}
		if (!sListRead) {
			sListRead = true;
			readList();
		}
		return sList.get(id);
	}

	private static void readList() {
		Context context;
		try {
			context = KShareApplication.getInstance().getApp();
		} catch (Exception e) {
			return;
		}
		if (context == null) {
			return;
		}
		File file = new File(context.getFilesDir(), fileName);
		if (!file.isFile()) {
			return;
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			Object saved = in.readObject();
			if (saved instanceof GiftListRequest && ((GiftListRequest) saved).gifts != null) {
				for (GiftInfo gift : ((GiftListRequest) saved).gifts) {
					if (gift != null) {
						sList.put(String.valueOf(gift.id), gift);
					}
				}
			}
		} catch (Exception e) {
			Logger.e(TAG, "cannot read " + fileName + ": " + e);
		}
	}
}
