/*
 * Shows the private-letter session list by putting a DDListFragment into the
 * activity_private_letters layout. The fragment gets an adapter type through its arguments and a
 * new LetterSessionList as its list, and the back button closes the screen.
 */
package com.soldaren.ui.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.BaseFragmentActivity;
import com.soldaren.ui.utils.DDListFragment;
import com.soldaren.ui.utils.SessionHelper;

import com.soldaren.data.list.LetterSessionList;

// 私信会话列表页面
public class SessionActivity extends BaseFragmentActivity{
	private final static String TAG = "SessionActivity";
	private SessionHelper sessionHelper;
	private LetterSessionList listCallback;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_private_letters);

		DDListFragment f = new DDListFragment();

		Bundle args = new Bundle();
		// setArguments must run before the fragment is added, so the bundle is filled and attached
		// ahead of the transaction.
		args.putString("adapter_type", "letter_session_adapter");
		f.setArguments(args);
		f.setPlayList(new LetterSessionList());

		FragmentTransaction t = getSupportFragmentManager().beginTransaction();
		// replace rather than add, so a fragment already in list_frag_layout is swapped out
		// instead of a second one being stacked on top.
		t.replace(R.id.list_frag_layout, f);
		t.commit();
	
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SessionActivity.this.finish();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


}
