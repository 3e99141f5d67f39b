/*
 * Builds a test screen of nested pagers. The activity's ViewPager shows ten InnerFragment pages.
 * Each InnerFragment inflates a layout with its own ViewPager, whose adapter uses the child
 * fragment manager and serves a single TestFragment. TestFragment turns its zero-based index
 * argument into a 1-based page number, paints even-numbered pages red, and fills a RecyclerView
 * with thirty strings through a diffing ListAdapter. The activity's fragments list is built once
 * in onCreate and supplies the outer adapter's count and items.
 */
package com.soldaren.ui.chat;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.recyclerview.extensions.ListAdapter;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.soldaren.ringtone.R;
import com.umeng.umzid.pro.SimpleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class TestVerticalVpActivity extends SwipeBackActivity {
    /**
     * Filled in onCreate. The outer adapter hands out these same instances by position, never new
     * ones.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_vertical_vp);
        viewPager = findViewById(R.id.viewPager);

        // The outer page count is the list size, so this loop alone decides that there are ten
        // pages.
        for (int i = 0; i < 10; i++) {
            fragments.add(new InnerFragment());
        }

        viewPager.setAdapter(new FragmentListAdapter(getSupportFragmentManager()));
    }

    /**
     * A non-static inner class, so it can read the activity's fragments list directly.
     */
    private class FragmentListAdapter extends FragmentStatePagerAdapter {

        public FragmentListAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentStatePagerAdapter calls getItem only when no fragment exists yet for a
            // position. Here it then receives the pre-built instance for that position.
            return fragments.get(position);
        }
    }

    /**
     * 内层 fragment
     */
    public static class InnerFragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflating with a null parent means the root's layout params from the XML are not
            // applied.
            return inflater.inflate(R.layout.activity_ring_chat, null);
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            ViewPager viewPager = view.findViewById(R.id.viewPager);
            // The child fragment manager ties the nested page to this fragment's lifecycle instead
            // of the activity's.
            viewPager.setAdapter(new VpAdapter(getChildFragmentManager()));
            viewPager.setOffscreenPageLimit(1);
        }

        /**
         * With a count of 1, only position 0 is requested. getItem(0) leads to newInstance(0),
         * then pageNumber 1, so the page is not red.
         */
        public class VpAdapter extends FragmentStatePagerAdapter {

            public VpAdapter(FragmentManager fm) {
                super(fm);
            }

            @Override
            public Fragment getItem(int i) {
                return TestFragment.newInstance(i);
            }

            @Override
            public int getCount() {
                return 1;
            }
        }
    }
    public static class TestFragment extends Fragment {
        private int pageNumber;

        /**
         * Stores the zero-based position under "index". onCreate reads it back.
         */
        private static Fragment newInstance(int pageNumber) {
            Fragment fragment = new TestFragment();
            Bundle args = new Bundle();
            args.putInt("index", pageNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                // Stored 1-based: index 0 becomes page 1. Without arguments, pageNumber stays 0.
                pageNumber = args.getInt("index") + 1;
            }
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_test_vertical_vp, null);
            // Even page numbers get a red background. Index 1 gives page 2, which is red. Index 0
            // gives page 1, which keeps the layout's background. A fragment without arguments has
            // page 0, which is even and so red.
            if (pageNumber % 2 == 0) {
                view.setBackgroundColor(Color.RED);
            }
            return view;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            // DiffUtil treats items as the same only when they are the same String reference. It
            // treats contents as equal by equals.
            ListAdapter<String, SimpleViewHolder> adapter = new StringListAdapter(new DiffUtil.ItemCallback<String>() {
                @Override
                public boolean areItemsTheSame(@NonNull String s, @NonNull String t1) {
                    return s == t1;
                }

                @Override
                public boolean areContentsTheSame(@NonNull String s, @NonNull String t1) {
                    return s.equals(t1);
                }
            });
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
            List<String> strings = new ArrayList<>();
            // i runs from 1 to 30, giving thirty rows such as "fragment 1string 1". No space is
            // inserted before "string".
            for (int i = 1; i < 31; i++) {
                strings.add("fragment " + pageNumber + "string " + i);
            }
            // This is the first submission, so there is no previous list to diff against and all
            // thirty rows are inserted.
            adapter.submitList(strings);
        }

        private static class StringListAdapter extends ListAdapter<String, SimpleViewHolder> {

            /**
             * Creates a ListAdapter.
             *
             * @param diffCallback The class that checks whether an item has changed.
             */
            protected StringListAdapter(@NonNull DiffUtil.ItemCallback<String> diffCallback) {
                super(diffCallback);
            }

            @Override
            public void onBindViewHolder(@NonNull SimpleViewHolder simpleViewHolder, int i) {
                // getItem reads from the list last submitted to the ListAdapter and puts that
                // string into the sheetTitle view.
                simpleViewHolder.setText(R.id.sheetTitle, getItem(i));
            }

            @NonNull
            @Override
            public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                // Inflating against the parent with attachToRoot false gives each row RecyclerView
                // layout params without adding it twice.
                return new SimpleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_add_sheet_to_room, viewGroup, false));
            }
        }
    }
}
