/*
 * Hosts an SDK-supplied detail fragment in a full-screen activity without a title bar. The intent
 * extras are wrapped in a map under the key "telnenorDetail" and given to the SDK, which returns
 * the fragment to show. The activity builds a FrameLayout as its content and adds the fragment to
 * it only on a fresh start.
 */
package com.telnenor.mobile.sdk.shell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.telnenor.mobile.sdk.config.MmuSDKFactory;
import com.telnenor.mobile.sdk.config.system.MmuSDKImpl;

import java.util.HashMap;
import java.util.Map;

public class TelnenorDetail extends FragmentActivity {

	/**
	 * Stays null when the intent carries no extras, and null is then passed to findFragment.
	 */
	Map<String, Object> map = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null) {
			map = new HashMap<String, Object>();
			map.put("telnenorDetail", bundle);

		}
		
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature cannot be applied.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            FrameLayout fl = new FrameLayout(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
            fl.setLayoutParams(params);
            // The fixed id lets the transaction target this frame and lets a restored fragment
            // find its container again.
            fl.setId(android.R.id.primary);
            setContentView(fl);

            // The fragment manager restores the detail fragment from the saved state
            if (savedInstanceState != null) {
                return;
            }

            // Add the detail fragment to the FrameLayout
            Fragment detailFragment = ((MmuSDKImpl) MmuSDKFactory.getMmuSDK())
                    .getApfSystem().findFragment(map);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.add(android.R.id.primary, detailFragment);

            // Commit the transaction
            ft.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
		
		
	}

	@Override
	public void finish(){
		super.finish();
	}
	
	
}
