/*
 * Shows a timed agree/disagree vote inside a frame. The constructor inflates the layout and wires
 * both buttons. bindVote fills in the content and counts, re-enables both buttons and makes the
 * view visible. updateCounts, updateProgress and setVoteMessage only take effect while the view is
 * visible, and reset clears the message and hides it. A click on either button disables both,
 * styles the chosen one and reports the bound vote and the choice to the listener, so only one
 * vote is cast per binding.
 */
package com.soldaren.ui.chat.v2;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldaren.ringtone.R;
import com.soldaren.ui.chat.VoteInfo;
import com.soldaren.util.widget.TextSwitcherView;

public class ChatVoteView extends FrameLayout {
	private TextSwitcherView messageSwitcher;
	private ProgressBar progressBar;
	private TextView timeText;
	private TextView contentText;
	private TextView agreeButton;
	private TextView agreeCount;
	private TextView disagreeButton;
	private TextView disagreeCount;

	/**
	 * Last vote given to bindVote and the object passed back in onVote. It stays null until
	 * bindVote receives a non-null vote, and that null is what a listener would receive from an
	 * earlier click.
	 */
	private VoteInfo voteInfo;
	private VoteListener voteEventListener;


	/**
	 * Must run after inflate in the constructor, because findViewById searches the children that
	 * inflate attached.
	 */
	private void initViews() {
		messageSwitcher = findViewById(R.id.textSwitcher);
		progressBar = findViewById(R.id.timeProgress);
		timeText = findViewById(R.id.timeText);
		contentText = findViewById(com.umeng.umcrash.R.id.content);
		agreeButton = findViewById(R.id.agreeButton);
		agreeCount = findViewById(R.id.agreeCount);
		disagreeButton = findViewById(R.id.disagreeButton);
		disagreeCount = findViewById(R.id.disagreeCount);

		agreeButton.setOnClickListener(view -> {
			onAgreeClicked(view);
		});

		disagreeButton.setOnClickListener((view) -> {
			onDisagreeClicked(view);
		});
	}

	/**
	 * Disabling both buttons locks the choice until the next bindVote. The agree button gets the
	 * green outline and the disagree button the #dddddd color and outline.
	 */
	private void onAgreeClicked(View view) {
		agreeButton.setEnabled(false);
		agreeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.text_green));
		agreeButton.setBackgroundResource(R.drawable.shape_radius_12_stroke_green);
		disagreeButton.setEnabled(false);
		disagreeButton.setTextColor(Color.parseColor("#dddddd"));
		disagreeButton.setBackgroundResource(R.drawable.shape_radius_12_stroke_dddddd);

		// The listener is optional; without one the buttons still lock and restyle.
		if (voteEventListener != null) {
			voteEventListener.onVote(voteInfo, true);
		}
	}

	/**
	 * Mirror of onAgreeClicked: the disagree button gets the #ff855a color and outline, and agree
	 * is dimmed.
	 */
	private void onDisagreeClicked(View view) {
		agreeButton.setEnabled(false);
		agreeButton.setTextColor(Color.parseColor("#dddddd"));
		agreeButton.setBackgroundResource(R.drawable.shape_radius_12_stroke_dddddd);
		disagreeButton.setEnabled(false);
		disagreeButton.setTextColor(Color.parseColor("#ff855a"));
		disagreeButton.setBackgroundResource(R.drawable.shape_radius_12_stroke_ff855a);

		if (voteEventListener != null) {
			voteEventListener.onVote(voteInfo, false);
		}
	}

	/**
	 * INVISIBLE keeps the view's layout space. Because the update methods check visibility, they
	 * become no-ops until bindVote shows the view again.
	 */
	public void reset() {
		messageSwitcher.setText("");
		setVisibility(View.INVISIBLE);
	}

	public void bindVote(VoteInfo newVoteInfo) {
		// A null vote is ignored, so the previous vote, counts and button states stay as they
		// were.
		if (newVoteInfo == null) {
			return;
		}

		voteInfo = newVoteInfo;
		contentText.setText(voteInfo.getContent());
		agreeCount.setText(String.valueOf(voteInfo.getAgreeCount()));
		disagreeCount.setText(String.valueOf(voteInfo.getDisagreeCount()));
		// Restores the enabled, filled look that a click replaced with the outlined look.
		agreeButton.setEnabled(true);
		agreeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.text_white));
		agreeButton.setBackgroundResource(R.drawable.shape_radius_12_bkg_green);
		disagreeButton.setEnabled(true);
		disagreeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.text_white));
		disagreeButton.setBackgroundResource(R.drawable.shape_radius_12_bkg_ff855a);
		// Integer division drops the fraction, so 15999 ms shows as "15s".
		timeText.setText(String.valueOf(voteInfo.getRemainingMillis() / 1000) + "s");
		progressBar.setProgress(0);

		setVisibility(View.VISIBLE);
	}

	public void updateCounts(VoteInfo info) {
		if (info == null) {
			return;
		}

		// Count updates that arrive while the vote is hidden are dropped, not kept for later.
		if (getVisibility() != View.VISIBLE) {
			return;
		}

		agreeCount.setText(String.valueOf(info.getAgreeCount()));
		disagreeCount.setText(String.valueOf(info.getDisagreeCount()));
	}

	/**
	 * progress is a fraction scaled by the bar's max, so 0.25 with a max of 100 sets 25. Values
	 * outside 0..1 are not clamped here.
	 */
	public void updateProgress(long surplusMillis, float progress) {
		if (getVisibility() != View.VISIBLE) {
			return;
		}
		timeText.setText(surplusMillis / 1000 + "s");
		progressBar.setProgress((int) (progress * progressBar.getMax()));
	}

	public interface VoteListener {
		void onVote(VoteInfo vote, boolean agree);
	}

	public void setVoteEventListener(VoteListener eventListener) {
		this.voteEventListener = eventListener;
	}


	public void setVoteMessage(String text) {
		if (getVisibility() != View.VISIBLE) {
			return;
		}

		messageSwitcher.setText(text);
	}

	public ChatVoteView(@NonNull Context context) {
		this(context, null);
	}

	public ChatVoteView(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChatVoteView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// inflate adds the layout as children of this frame, which initViews then looks up.
		inflate(context, R.layout.layout_chat_vote_view, this);
		initViews();
	}

}
