/*
 * Runs the search screen: a text box with a drop-down of past searches and live suggestions, plus
 * a keyword fragment and a result fragment that swap in one container. Every search goes through
 * searchListener, whether it comes from the button, the keyboard, a drop-down pick, a keyword or
 * related-word callback, or a push intent. searchListener saves the word to history, handles a few
 * special command words, and otherwise shows the results for the word and its source. The from*
 * flags record where the next search came from. They also stop suggestions while the text is set
 * in code, and searchListener clears them after each search.
 */
package com.soldaren.ui.search;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jaeger.library.StatusBarUtil;
import com.soldaren.ringtone.R;
import com.soldaren.ringtone.RingDDApp;
import com.soldaren.mod.search.SearchSuggester;
import com.soldaren.ui.cailing.RingMonthTestActivity;
import com.soldaren.ui.cailing.TestCmccWeb;
import com.soldaren.ui.cailing.TestCtcc;
import com.soldaren.ui.cailing.TestCucc;
import com.soldaren.ui.utils.SlidingActivity;
import com.soldaren.ui.utils.AutoCompleteHelper;
import com.soldaren.util.PrefsUtils;
import com.soldaren.util.StringUtils;
import com.soldaren.util.CommonUtils;
import com.soldaren.util.widget.ToastUtils;
import com.soldaren.util.DeviceUtils;

import core.ring.base.log.LogConfig;
import com.soldaren.ringtone.kernel.Logger;
import core.lib.app.observer.ObserverManager;

import java.io.IOException;

public class SearchActivity extends SlidingActivity {
    private static final String TAG = "SearchActivity";
    /**
     * Intent extra holding the default keyword. Its text before the first " | " becomes the input
     * hint, and the whole value is passed to SearchKeywordFragment.
     */
    public static final String EXTRA_DEFAULT_KEYWORD = "extra_default_keyword";
    /**
     * History is one comma-joined string in this preferences file. Saving prepends new words, so
     * entries run newest first, and the CLEAR_HISTORY_TEXT entry is always last. A stored value
     * equal to CLEAR_HISTORY_TEXT alone means the history is empty.
     */
    private static final String HISTORY_PREFS = "search_history";
    private static final String HISTORY_KEY = "history";
    private static final String CLEAR_HISTORY_TEXT = "清空搜索历史";
    /**
     * Maximum number of drop-down rows, counting the trailing clear entry, so at most 24 real
     * words are kept.
     */
    private static final int MAX_HISTORY = 25;

    private AutoCompleteTextView searchInput;
    private ImageButton backButton;
    private ImageButton clearButton;
    private SearchResultFrag resultFragment;
    private SearchKeywordFragment keywordFragment;
    private Button searchButton;

    /**
     * These flags are set just before the text is changed in code. onTextChanged returns early
     * while any of them except fromSuggest is set, so no suggestion request is made.
     * searchListener also reads them to pick the source label.
     */
    private boolean fromHotword = false;  // 是否来自热词
    private boolean ridMode = false;  // 根据id搜索
    private boolean fromPush = false;  // 从push消息调转过来
    private boolean fromSuggest = false;
    private boolean fromVideoSearch = false;
    private boolean fromTopWord = false;
    private boolean fromRelated = false;  //热词为来自于相关搜索词
    private boolean finishOnBack = false;
    private boolean showRing = true;

    private String currentWord;

    /**
     * Backing data for the history drop-down. It is shown again whenever the input becomes empty.
     */
    private String[] historyItems;  // 历史记录下拉

    /**
     * Sent to focusHandler after suggestions arrive. FocusHandler ignores msg.what, so any message
     * triggers it.
     */
    private static int MSG_SHOW_DROPDOWN = 1;
    private FocusHandler focusHandler = new FocusHandler();
    /**
     * Set when a drop-down row is picked. Picking a row changes the text, which starts a new
     * suggestion request. This flag stops the reply to that request from reopening the list, and
     * it is cleared once a non-empty reply arrives.
     */
    private boolean itemClicked;

    @Override
    public void onSwipeLeft() {

    }

    // 清除历史纪录
    private void clearHistory() {
        // Resets the stored history to just the clear entry, which later checks read as "no
        // history". The drop-down then holds only that entry.
        RingDDApp.getContext().getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE)
                .edit().putString(HISTORY_KEY, CLEAR_HISTORY_TEXT).commit();
        historyItems = new String[1];
        historyItems[0] = CLEAR_HISTORY_TEXT;
        showSuggestions(historyItems);
    }

    // 读取历史纪录
    public static String[] getHistory() {
        SharedPreferences pref = RingDDApp.getContext().getSharedPreferences(HISTORY_PREFS, Context.MODE_PRIVATE);
        String historySet = pref.getString(HISTORY_KEY, CLEAR_HISTORY_TEXT);
        String[] temp = historySet.split(",");

        if (temp.length > MAX_HISTORY) {
            String[] result = new String[MAX_HISTORY];
            System.arraycopy(temp, 0, result, 0, MAX_HISTORY - 1);
            result[MAX_HISTORY - 1] = CLEAR_HISTORY_TEXT;
            return result;
        } else {
            return temp;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) RingDDApp.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Wires the input to the history adapter, the keyboard search action, the focus and click
     * drop-down rules, row picks, and live suggestions. It must run after searchButton and
     * clearButton are looked up, because the listeners use both.
     */
    private void setupAutoComplete(final AutoCompleteTextView autoCompleteTextView) {
        historyItems = getHistory();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dropdown_item, historyItems);

        autoCompleteTextView.setOnEditorActionListener((textView, i, keyEvent) -> {
            // IME_ACTION_UNSPECIFIED is also accepted, so an enter key that reports no specific
            // action still searches. Returning true consumes the event.
            if (i == EditorInfo.IME_ACTION_SEARCH || i == EditorInfo.IME_ACTION_UNSPECIFIED) {
                searchButton.performClick();
                searchInput.dismissDropDown();
                return true;
            }
            return false;
        });
        autoCompleteTextView.setAdapter(adapter);
        autoCompleteTextView.setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Threshold 1 means typing alone never opens the list for empty text. The focus and click
        // listeners below open the history for that case.
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setOnFocusChangeListener((view, b) -> {
            AutoCompleteTextView word = (AutoCompleteTextView) view;
            Logger.log(TAG, "autocompletetextview, onFocusChange:" + b);
            // Opens the drop-down on focus only when the view is on screen and the stored history
            // has at least one real word.
            if (b && word.isShown()) {
                SharedPreferences pref = RingDDApp.getContext().getSharedPreferences(HISTORY_PREFS,
                        Context.MODE_PRIVATE);
                String historySet = pref.getString(HISTORY_KEY, CLEAR_HISTORY_TEXT);
                if (!historySet.equals(CLEAR_HISTORY_TEXT)) {
                    AutoCompleteHelper.showDropDownWithoutForceDark(word);
                }
            }
        });

        autoCompleteTextView.setOnClickListener(view -> {
            String word = searchInput.getText().toString();
            // Tapping a non-empty input does nothing here. Only an empty input shows the history
            // list.
            if (word.length() == 0) {
                SharedPreferences pref = RingDDApp.getContext().getSharedPreferences(HISTORY_PREFS,
                        Context.MODE_PRIVATE);
                String historySet = pref.getString(HISTORY_KEY, CLEAR_HISTORY_TEXT);
                if (!historySet.equals(CLEAR_HISTORY_TEXT)) {
                    AutoCompleteHelper.showDropDownWithoutForceDark(searchInput);
                }
            }
        });
        autoCompleteTextView.setOnItemClickListener((adapterView, view, i, l) -> {
            TextView tv = view.findViewById(R.id.auto_complete_item);
            itemClicked = true;
            // The row text is compared with CLEAR_HISTORY_TEXT. Picking the clear row wipes
            // history and empties the input instead of searching.
            if (tv.getText().equals(CLEAR_HISTORY_TEXT)) {
                clearHistory();
                searchInput.dismissDropDown();
                searchInput.setText("");
            } else {
                if (searchButton != null) {
                    // Marks the search as coming from a suggestion so searchListener reports the
                    // "suggest" source. The picked text is already in the input when performClick
                    // runs.
                    fromSuggest = true;
                    searchButton.performClick();
                }
            }
        });
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.log(TAG, "onTextChanged, :" + s);
                // The clear button shows whenever there is text, even while code-set changes skip
                // suggestions below.
                if (s != null && s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }

                if (fromHotword || fromPush || ridMode || fromVideoSearch
                        || fromTopWord || fromRelated) {
                    return;
                }

                // currentWord is kept when s is null, so the empty check below then tests the
                // previous word.
                if (s != null) {
                    currentWord = s.toString();
                }

                if (TextUtils.isEmpty(currentWord)) {
                    showSuggestions(historyItems);
                    return;
                }

                // A new SearchSuggester is made per keystroke, so several requests can be in
                // flight at once. The key check in the callback drops replies for words that are
                // no longer current.
                SearchSuggester suggester = new SearchSuggester();
                suggester.requestSuggestions(currentWord,
                        (key, data) -> {
                            // 检查当前检索词和接口返回的联想检索词是否一致，如果不一致，则不再弹出联想的下拉列表
                            if (key != null && key.length() > 0 && !key.equals(currentWord)) {
                                Logger.log(TAG, "不是当前检索词的联想结果，" +
                                        " curword:" + currentWord + ", return word:" + key);
                                return;
                            }

                            if (data != null && data.length > 0) {
                                Logger.log(TAG, "onSuggestData, key:" + key + " ,data:"
                                        + TextUtils.join(",", data));
                                if (!itemClicked) {
                                    showSuggestions(data);
                                    Logger.log(TAG, "show drop down");
                                    // The message lets FocusHandler focus the input and open the
                                    // refreshed list after the new adapter is set.
                                    focusHandler.sendEmptyMessage(MSG_SHOW_DROPDOWN);
                                } else {
                                    Logger.log(TAG, "from item click, not show");
                                }
                                itemClicked = false;
                            } else {
                                Logger.log(TAG, "onSuggestData, key:" + key + ", data:null");
                            }
                        });
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Removes any fragment already in content_layout, such as ones the manager restored, before
     * adding fresh instances. This leaves exactly one keyword fragment and one hidden result
     * fragment. commitAllowingStateLoss lets the commit happen even after state has been saved.
     */
    private void setupFragments() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        for (Fragment fragment : fm.getFragments()) {
            if (fragment != null && fragment.getId() == R.id.content_layout) {
                transaction.remove(fragment);
            }
        }
        transaction.add(R.id.content_layout, keywordFragment);
        transaction.add(R.id.content_layout, resultFragment);
        transaction.hide(resultFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Handles both the starting intent and later ones from onNewIntent. A "push" source fills in
     * "key" and searches at once, skipping the keyword list. A "video_search" source makes back
     * and swipe close the screen. All other cases show the keyword list.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String from = intent.getStringExtra("from");
            String key = intent.getStringExtra("key");
            showRing = intent.getBooleanExtra("show_ring", true);

            if (!TextUtils.isEmpty(from)) {
                if (from.equals("push")) {
                    // fromPush is set before setText so onTextChanged skips suggestions, and
                    // searchListener then labels the search "push".
                    fromPush = true;
                    searchInput.setText(key);
                    searchButton.performClick();
                    return;
                } else if (from.equalsIgnoreCase("video_search")) {
                    fromVideoSearch = true;
                    finishOnBack = true;
                }
            }
            showHotwordList();
        }
    }

    /**
     * Replaces the adapter each time, so the drop-down shows exactly this array until the next
     * call.
     */
    private void showSuggestions(String[] data) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.dropdown_item, data);
        searchInput.setAdapter(adapter);
    }

    /**
     * Runs on the thread that created the activity. It does nothing once the activity is
     * finishing, so a late suggestion reply cannot act on a closing screen.
     */
    private class FocusHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing()) {
                return;
            }
            searchInput.requestFocus();
            AutoCompleteHelper.showDropDownWithoutForceDark(searchInput);
        }
    }

    /**
     * Prepends a word to the stored history unless it is already there. An existing word is not
     * moved to the front. Example: with "b,a,CLEAR" stored, saving "a" checks ",b,a,CLEAR" for
     * ",a," and finds it, so nothing changes. Saving "c" stores "c,b,a,CLEAR".
     */
    private void saveHistory(String key) {
        SharedPreferences pref = RingDDApp.getContext().getSharedPreferences(HISTORY_PREFS,
                Context.MODE_PRIVATE);
        String historySet = pref.getString(HISTORY_KEY, CLEAR_HISTORY_TEXT);
        // 按完整条目比较，避免把其它记录的后缀当成已存在
        if (!("," + historySet).contains("," + key + ",")) {
            StringBuilder histories = new StringBuilder(historySet);
            histories.insert(0, key + ",");

            String[] temp = histories.toString().split(",");
            // When the new list runs past the limit, the oldest word is dropped and the clear
            // entry stays last. Example: 24 words plus the clear entry plus the new word gives 26
            // items. Items 0 to 23 are kept and the clear entry is added, giving 25.
            if (temp.length > MAX_HISTORY) {
                String[] result = new String[MAX_HISTORY];
                System.arraycopy(temp, 0, result, 0, MAX_HISTORY - 1);
                result[MAX_HISTORY - 1] = CLEAR_HISTORY_TEXT;
                String saveHis = TextUtils.join(",", result);
                pref.edit().putString(HISTORY_KEY, saveHis).commit();
                historyItems = result;
                showSuggestions(result);
            } else {
                pref.edit().putString(HISTORY_KEY, histories.toString()).commit();
                historyItems = temp;
                showSuggestions(historyItems);
            }
        }
    }

    /**
     * backListener has no field initializer, so the value set here is not overwritten. While
     * results are showing, back returns to the keyword list. Otherwise, or when finishOnBack is
     * set, back closes the screen.
     */
    public SearchActivity() {
        backListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!keywordFragment.isVisible() && !finishOnBack) {
                    showHotwordList();
                } else {
                    finish();
                }
            }
        };
    }

    /**
     * A right swipe closes the screen from the keyword list. From the result view it acts only
     * when the result fragment reports position 0. Then it closes or returns to keywords, the same
     * as the back button.
     */
    @Override
    public void onSwipeRight() {
        if (keywordFragment.isVisible()) {
            finish();
        } else {
            if (resultFragment.getCurrentPosition() == 0) {
                if (finishOnBack) {
                    finish();
                } else {
                    showHotwordList();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_left_in, 0);     // 界面从左边push进入
        setContentView(R.layout.activity_search);
        // Sets a white status bar. On API 23 and up, outside dark mode, it also switches to dark
        // status-bar icons so they stay visible on white.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!DeviceUtils.isDarkMode(this)) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }
        }
        searchInput = findViewById(R.id.search_input);
        searchInput.setHint("搜索铃声、用户、视频、铃单");
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(backListener);

        clearButton = findViewById(R.id.clear_edit_text);
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(view -> {
            searchInput.setText("");
            clearButton.setVisibility(View.INVISIBLE);
        });

        searchButton = findViewById(R.id.search_button);

        resultFragment = new SearchResultFrag();
        // A related keyword from the results is treated as a new search. fromRelated is set before
        // setText so no suggestions are requested, and the search is labelled "search_relate".
        resultFragment.setResultListener(keyword -> {
            Logger.log(TAG, "onRelatedKeywordClicked: " + keyword);
            if (searchButton != null) {
                fromHotword = false;
                fromTopWord = false;
                fromRelated = true;
                searchInput.clearFocus();
                searchInput.setText(keyword);
                searchButton.performClick();
            }
        });

        String from = null;
        String defaultKeyword = null;
        Intent intent = getIntent();
        if (intent != null) {
            showRing = intent.getBooleanExtra("show_ring", true);
            from = intent.getStringExtra("from");
            defaultKeyword = intent.getStringExtra(EXTRA_DEFAULT_KEYWORD);
        }

        Logger.log(TAG, "showRing:" + showRing);
        Bundle args = new Bundle();
        Bundle keywordArgs = new Bundle();
        args.putBoolean("show_ring", showRing);
        if (!StringUtils.isEmpty(from)) {
            args.putString("from", from);
            keywordArgs.putString("from", from);

        }

        if (!StringUtils.isEmpty(defaultKeyword)) {
            // The regex splits on a literal " | ". Example: "a | b" gives hint "a". The hint is
            // used as the search word when the button is pressed with empty input.
            String[] temp = defaultKeyword.split(" \\| ");
            if (temp.length > 0 && temp[0] != null) {
                searchInput.setHint(temp[0]);
            }
            keywordArgs.putString("extra_default_keyword", defaultKeyword);
        }

        keywordFragment = SearchKeywordFragment.newInstance(from, defaultKeyword);
        // A keyword pick sets exactly one of fromHotword and fromTopWord from the callback flag.
        // That decides whether the search is labelled "hot" or "top".
        keywordFragment.setKeywordListener((keyword, fromHotWord) -> {
            Logger.log(TAG, "onKeywordSelected: " + keyword);
            if (searchButton != null) {
                fromHotword = fromHotWord;
                fromTopWord = !fromHotWord;
                fromRelated = false;
                searchInput.clearFocus();
                searchInput.setText(keyword);
                searchButton.performClick();
            }
        });
        keywordFragment.setUserVisibleHint(true);

        resultFragment.setArguments(args);

        if (searchButton != null) {
            searchButton.setOnClickListener(searchListener);
        }

        // The autocomplete setup needs searchButton, which the lines above have already bound. The
        // fragments are created before setupFragments adds them.
        setupAutoComplete(searchInput);
        setupFragments();
        // handleIntent is handed to ObserverManager rather than called here. It may search or
        // switch fragments, which needs the views and fragments set up above.
        ObserverManager.getInstance().post(new ObserverManager.Runner(){
            @Override
            public void run() {
                handleIntent();
            }
        });
        Logger.log(TAG, "onCreate");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending show-drop-down messages so nothing runs against the views after destroy.
        if (focusHandler != null) {
            focusHandler.removeCallbacksAndMessages(null);
        }
        Logger.log(TAG, "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The hardware back key goes through backButton, so it follows backListener's rules
            // and is always consumed.
            backButton.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    /**
     * Adds the keyword fragment if needed and shows it, then hides the results if they are
     * visible. showSearchResults does the mirror of this.
     */
    public void showHotwordList() {
        Logger.log(TAG, "showHotwordlist");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (!keywordFragment.isAdded()) {
            transaction.add(R.id.content_layout, keywordFragment);
        }
        transaction.show(keywordFragment);
        if (resultFragment.isAdded() && resultFragment.isVisible()) {
            transaction.hide(resultFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    public void showSearchResults() {
        Logger.log(TAG, "showSearchRingList");
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (!resultFragment.isAdded()) {
            transaction.add(R.id.content_layout, resultFragment);
        }
        transaction.show(resultFragment);
        if (keywordFragment.isAdded() && keywordFragment.isVisible()) {
            transaction.hide(keywordFragment);
        }
        transaction.commitAllowingStateLoss();
    }

    private View.OnClickListener backListener;
    private View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.log(TAG, "Search Button Clicked!");

            // With empty input, a custom hint (such as a default keyword) becomes the search word
            // and is labelled "top". A missing hint, or the default prompt hint, shows a toast
            // instead of searching.
            String keyString = searchInput.getText().toString();
            if (TextUtils.isEmpty(keyString)) {
                CharSequence hint = searchInput.getHint();
                if (hint == null) {
                    ToastUtils.show("请输入搜索关键词");
                    return;
                }
                keyString = hint.toString();
                if (!StringUtils.isEmpty(keyString)
                        && !keyString.equals("搜索铃声、用户、视频、铃单")) {
                    fromTopWord = true;
                } else {
                    ToastUtils.show("请输入搜索关键词");
                    return;
                }
            }


            // History is saved before the command words below are checked, so those words are
            // stored in history too.
            searchInput.clearFocus();
            hideKeyboard();

            // 存储搜索历史记录
            saveHistory(keyString);

            // 模式小功能的实现
            if (keyString.equals("playmode1")) {
                PrefsUtils.putInt(RingDDApp.getContext(), "playmode", 1);
            } else if (keyString.equals("playmode2")) {
                PrefsUtils.putInt(RingDDApp.getContext(), "playmode", 2);
            }

            // The "*#06#" words are commands, not searches. Each shows install info, opens a test
            // screen, turns on debug logging, or dumps logcat to a file, and then returns without
            // searching or resetting the flags.
            if (keyString.equalsIgnoreCase("*#06#getinstallsrc")) {
                Toast.makeText(SearchActivity.this, CommonUtils.getInstallSource(), Toast.LENGTH_LONG).show();
                return;
            } else if (keyString.equalsIgnoreCase("*#06#testctcc")) {
                Intent intent = new Intent(SearchActivity.this, TestCtcc.class);
                // 调用startActivity()方法发送意图
                SearchActivity.this.startActivity(intent);
                return;
            } else if (keyString.equalsIgnoreCase("*#06#testcucc")) {
                Intent intent = new Intent(SearchActivity.this, TestCucc.class);
                // 调用startActivity()方法发送意图
                SearchActivity.this.startActivity(intent);
                return;
            } else if (keyString.equalsIgnoreCase("*#06#testcmcc")) {
                Intent intent = new Intent(SearchActivity.this, TestCmccWeb.class);
                // 调用startActivity()方法发送意图
                SearchActivity.this.startActivity(intent);
                return;
            } else if (keyString.equalsIgnoreCase("*#06#testcmring")) {
                Intent intent = new Intent(SearchActivity.this, RingMonthTestActivity.class);
                // 调用startActivity()方法发送意图
                SearchActivity.this.startActivity(intent);
                return;
            } else if (keyString.equalsIgnoreCase("*#06#debug")) {
                Logger.debugEnabled = true;
                LogConfig.releaseMode = false;
                ToastUtils.show("已开启调试模式， 日志文件路径：/sdcard/soldaren/melnodex.log");
                return;
            } else if (keyString.equalsIgnoreCase("*#06#logcat")) {
                String[] args = new String[]{"logcat", "-v", "time", "-d", "-f", "/sdcard/logcat.log"};

                Runtime runtime = Runtime.getRuntime();
                try {
                    // exec and waitFor block the calling thread until logcat finishes writing.
                    Process process = runtime.exec(args);
                    process.waitFor();
                    process.exitValue();
                    Toast.makeText(SearchActivity.this, "日志已取出，请拷贝/sdcard/logcat.log", Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return;
            }

            // 根据id搜索
            if (ridMode) {
                // In rid mode the word is sent with a "&rid=" prefix for a search by id.
                keyString = "&rid=" + keyString;
            }

            // 搜索来源
            String from = "input";
            // When more than one flag is set, the earliest in this chain wins: push, related, top,
            // hot, suggest, video search, then "input".
            if (fromPush) {
                from = "push";
            } else if (fromRelated) {
                from = "search_relate";
            } else if (fromTopWord) {
                from = "top";
            } else if (fromHotword) {
                from = "hot";
            } else if (fromSuggest) {
                from = "suggest";
            } else if (fromVideoSearch) {
                from = "video_search";
            }

            final String word = keyString;
            final String fromString = from;
            // Read before showSearchResults hides the keyword fragment, so it records whether the
            // search began from the keyword list.
            final boolean isHotword = keywordFragment.isVisible();

            showSearchResults();
            // The result fragment is first shown, then asked for the results through
            // ObserverManager with the word, source and keyword-list state captured above.
            ObserverManager.getInstance().post(new ObserverManager.Runner(){
                @Override
                public void run() {
                    resultFragment.showResult(word, fromString, isHotword);
                }
            });

            // 重置来源状态
            fromHotword = false;
            fromPush = false;
            ridMode = false;
            fromSuggest = false;
            fromVideoSearch = false;
            fromTopWord = false;
            fromRelated = false;
        }
    };

}
