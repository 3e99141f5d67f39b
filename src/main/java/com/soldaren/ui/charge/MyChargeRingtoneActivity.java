/*
 * Screen for setting up charge ringtones: a master switch, and for each of four charge events
 * (connect, unconnect, full, low) an enable switch, the stored ring name and a preview button.
 * Settings are read from and written straight to DuoChargeReceiver, so the screen keeps no copy of
 * them. Previews share one lazily created MediaPlayer tracked by playingType, and each event's
 * PlayStateView is updated from togglePlay and the player callbacks. While a preview plays, the
 * app's PlayerService is paused and its earlier state is kept in serviceState so onDestroy can
 * resume it.
 */
package com.soldaren.ui.charge;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.melnodex.duonewslib.widget.swipeback.app.SwipeBackActivity;
import com.jaeger.library.StatusBarUtil;
import com.soldaren.charge.ChargeManager;
import com.soldaren.charge.DuoChargeReceiver;
import com.soldaren.player.PlayerService;
import com.soldaren.ringtone.R;
import com.soldaren.ui.utils.ColorUtils;
import com.soldaren.util.PlayerManager;
import com.soldaren.util.StringUtils;
import com.soldaren.util.widget.DuoAppBar;
import com.soldaren.util.widget.PlayStateView;
import com.soldaren.util.DeviceUtils;

import java.io.IOException;

public class MyChargeRingtoneActivity extends SwipeBackActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	private PlayStateView unconnectState, fullState,lowState,connectState;
	private TextView unconnectRingName, fullRingName,lowRingName,tipText,connectRingName;
	private Switch chargeSwitch,unconnectSwitch,fullSwitch,lowSwitch,connectSwitch;
	private View chargeItemContainer;

	/**
	 * Charge type currently preparing or playing, or -1 when nothing is; getStateView uses it to
	 * find which indicator to update.
	 */
	private int playingType = -1;
	/**
	 * Created only on the first preview and released in onDestroy, so it may be null.
	 */
	private MediaPlayer mediaPlayer;
	// 播放铃声前播放器的状态
	private int serviceState = 3;

	/**
	 * Maps a ChargeManager type to its indicator; any other value, including -1, gives null, which
	 * is why every caller checks for null.
	 */
	private PlayStateView getStateView(int type) {
		if(type == ChargeManager.CONNECT) {
			return connectState;
		}else if (type == ChargeManager.UNCONNECT) {
			return unconnectState;
		} else if (type == ChargeManager.LOW) {
			return lowState;
		} else if (type == ChargeManager.FULL) {
			return fullState;
		}

		return null;
	}

	/**
	 * Falls back to a fixed placeholder text when no ringtone name is stored for the type.
	 */
	private String getRingName(int type) {
		String ring = DuoChargeReceiver.getChargeName(this, type);
		return StringUtils.isEmpty(ring)?"暂未设置提示音":ring;
	}

	/**
	 * The callbacks forward to member methods, so they all read and change the shared playingType.
	 */
	private void initMediaPlayer() {
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(mp -> onPlayerPrepared(mp));
		mediaPlayer.setOnCompletionListener(mp -> onPlayerCompletion(mp));
		mediaPlayer.setOnErrorListener((mp, what, extra) -> onPlayerError(mp, what, extra));
	}

	private void initViews() {
		chargeItemContainer = findViewById(R.id.chargeItemContainer);
		chargeSwitch = findViewById(R.id.switchButton);
		tipText = findViewById(R.id.tipText);

		connectRingName = findViewById(R.id.connectRingName);
		connectSwitch = findViewById(R.id.connectSwitch);
		connectState = findViewById(R.id.connectState);

		unconnectRingName = findViewById(R.id.unconnectRingName);
		unconnectState = findViewById(R.id.unconnectState);
		unconnectSwitch = findViewById(R.id.unconnectSwitch);

		fullRingName = findViewById(R.id.fullRingName);
		fullState = findViewById(R.id.fullState);
		fullSwitch = findViewById(R.id.fullSwitch);

		lowRingName = findViewById(R.id.lowRingName);
		lowState = findViewById(R.id.lowState);
		lowSwitch = findViewById(R.id.lowSwitch);

		// Characters 0–9 are the question and indices 10 to 16 cover the last six characters,
		// "立刻查看教程", which are coloured as the tappable link.
		SpannableStringBuilder spannableString = new SpannableStringBuilder("充电提示音很快失效？立刻查看教程");
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#2b83e5")), 10, 16, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		tipText.setText(spannableString);

		// Switches are set before bindListeners attaches their listeners, so loading the stored
		// values does not write them back.
		boolean isOpen = DuoChargeReceiver.isChargeRingtoneEnable(this);
		chargeSwitch.setChecked(isOpen);
		chargeItemContainer.setVisibility(isOpen?View.VISIBLE:View.GONE);

		connectSwitch.setChecked(DuoChargeReceiver.isChargeRingEnable(this, ChargeManager.CONNECT));
		unconnectSwitch.setChecked(DuoChargeReceiver.isChargeRingEnable(this, ChargeManager.UNCONNECT));
		fullSwitch.setChecked(DuoChargeReceiver.isChargeRingEnable(this, ChargeManager.FULL));
		lowSwitch.setChecked(DuoChargeReceiver.isChargeRingEnable(this, ChargeManager.LOW));

		connectRingName.setText(getRingName(ChargeManager.CONNECT));
		unconnectRingName.setText(getRingName(ChargeManager.UNCONNECT));
		fullRingName.setText(getRingName(ChargeManager.FULL));
		lowRingName.setText(getRingName(ChargeManager.LOW));
	}

	/**
	 * A preview stopped or replaced before preparation finishes leaves playingType at -1 or
	 * another type, and the check stops a stale prepare from starting playback.
	 */
	private void onPlayerPrepared(MediaPlayer mp) {
		if(playingType != -1) {
			mp.start();
			PlayStateView state = getStateView(playingType);
			if(state != null) {
				// State 0 is set on start, 1 on stop or completion and 2 on error throughout this
				// class.
				state.setState(0);
			}
		}
	}

	private void onPlayerCompletion(MediaPlayer mp) {
		PlayStateView state = getStateView(playingType);
		if(state != null) {
			state.setState(1);
		}
		playingType = -1;
	}

	/**
	 * Returning false lets MediaPlayer also call the completion listener, which by then sees
	 * playingType as -1.
	 */
	private boolean onPlayerError(MediaPlayer mp, int what, int extra) {
		PlayStateView state = getStateView(playingType);
		if(state != null) {
			state.setState(2);
		}

		playingType = -1;
		return false;
	}

	/**
	 * Tapping the type already playing stops it; tapping another type switches the single player
	 * over to that type's file.
	 */
	private void togglePlay(int type) {
		if(playingType == type) {
			// click同一个按钮，停止播放
			PlayStateView state = getStateView(playingType);
			if(state != null) {
				state.setState(1);
			}

			if(mediaPlayer != null)
				mediaPlayer.stop();
			playingType = -1;
		} else {
			// click不同按钮，尝试播放
			// 首先检测路径是否为空
			String path = DuoChargeReceiver.getChargePath(this, type);
			// With no stored path the tap does nothing, and any current preview keeps playing.
			if(TextUtils.isEmpty(path))
				return;

			// Resets the indicator of the preview being replaced before playingType moves to the
			// new type.
			PlayStateView state = getStateView(playingType);
			if(state != null) {
				state.setState(1);
			}

			playingType = type;

			if(mediaPlayer == null) {
				initMediaPlayer();
			}

			try {
				// reset is needed before setDataSource because the player may still hold the
				// previous type's file.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepareAsync();
				PlayerService service = PlayerManager.getInstance().getService();
				if(service != null) {
					// The service state is recorded only once: with the service at 2, a first
					// preview pauses it, and a second preview must not overwrite 2 with the paused
					// state it would then report.
					if(serviceState != 2) {
						serviceState = service.getPlayState();
					}
					service.pause();
				}
			} catch (IOException e) {
				e.printStackTrace();
				// A failed setDataSource is routed through the same path as a player error, so the
				// indicator shows the error state and playingType is cleared.
				onPlayerError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	/**
	 * Also moves chargeSwitch to match, because that switch has no listener and is changed only
	 * through the chargeSwitchButton click.
	 */
	private void setChargeItemVisible(boolean visible) {
		ViewPropertyAnimator animator = chargeItemContainer.animate();
		ViewPropertyAnimator textAnimator = tipText.animate();
		chargeSwitch.setChecked(visible);

		if(visible) {
			// Views are made visible before fading in so the alpha change can be seen.
			chargeItemContainer.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.VISIBLE);
			animator.alpha(1.0f)
					.setDuration(300)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationCancel(Animator animation) {
							super.onAnimationCancel(animation);
							chargeItemContainer.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							chargeItemContainer.setVisibility(View.VISIBLE);
						}
					}).start();

			textAnimator.alpha(1.0f).setDuration(300)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationCancel(Animator animation) {
							super.onAnimationCancel(animation);
							tipText.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							tipText.setVisibility(View.VISIBLE);
						}
					}).start();
		} else {
			// Visibility becomes GONE only in the end or cancel callbacks so the fade-out plays
			// first.
			animator.alpha(0.0f)
					.setDuration(300)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationCancel(Animator animation) {
							super.onAnimationCancel(animation);
							chargeItemContainer.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							chargeItemContainer.setVisibility(View.GONE);
						}
					}).start();

			textAnimator.alpha(0f)
					.setDuration(300)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationCancel(Animator animation) {
							super.onAnimationCancel(animation);
							tipText.setVisibility(View.GONE);
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							tipText.setVisibility(View.GONE);
						}
					}).start();
		}
	}

	private void bindListeners() {
		findViewById(R.id.chargeSwitchButton).setOnClickListener(this);
		findViewById(R.id.connectButton).setOnClickListener(this);
		findViewById(R.id.unconnectButton).setOnClickListener(this);
		findViewById(R.id.fullButton).setOnClickListener(this);
		findViewById(R.id.lowButton).setOnClickListener(this);

		connectSwitch.setOnCheckedChangeListener(this);
		unconnectSwitch.setOnCheckedChangeListener(this);
		fullSwitch.setOnCheckedChangeListener(this);
		lowSwitch.setOnCheckedChangeListener(this);

		tipText.setOnClickListener(this);

		DuoAppBar appBar = findViewById(R.id.appBar);
		appBar.setOnBackClickListener(this::finish);
	}

	/**
	 * Persists each per-type switch straight away; the master switch is not handled here.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(buttonView == connectSwitch) {
			DuoChargeReceiver.setChargeRingEnable(this, ChargeManager.CONNECT, isChecked);
		}else if(buttonView == unconnectSwitch) {
			DuoChargeReceiver.setChargeRingEnable(this, ChargeManager.UNCONNECT, isChecked);
		} else if(buttonView == fullSwitch) {
			DuoChargeReceiver.setChargeRingEnable(this, ChargeManager.FULL, isChecked);
		} else if(buttonView == lowSwitch) {
			DuoChargeReceiver.setChargeRingEnable(this, ChargeManager.LOW, isChecked);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			// Flips the stored master flag based on its stored value rather than the switch's
			// checked state.
			case R.id.chargeSwitchButton:
				if(DuoChargeReceiver.isChargeRingtoneEnable(this)){
					DuoChargeReceiver.setChargeRingtoneEnable(this, false);
					setChargeItemVisible(false);
				}else {
					DuoChargeReceiver.setChargeRingtoneEnable(this, true);
					setChargeItemVisible(true);
				}

				break;
			case R.id.connectButton:
				togglePlay(ChargeManager.CONNECT);
				break;
			case R.id.unconnectButton:
				togglePlay(ChargeManager.UNCONNECT);
				break;
			case R.id.fullButton:
				togglePlay(ChargeManager.FULL);
				break;
			case R.id.lowButton:
				togglePlay(ChargeManager.LOW);
				break;
			case R.id.tipText:
				ChargeManager.showChargeTutorial(this);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtil.setColor(this, ColorUtils.getColor(com.bytedance.applog.R.color.white), 0);

		// Dark status-bar icons are requested only on API 23 and up, and only outside night mode,
		// to suit the white bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !DeviceUtils.isNightMode(this)) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		}

		setContentView(R.layout.activity_my_charge_ringtone);

		initViews();
		bindListeners();
	}

	/**
	 * The player is reset and released, then nulled so later code treats it as absent.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayer != null){
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		PlayerService service = PlayerManager.getInstance().getService();
		if(service != null) {
			// The service is resumed only if it was recorded at 2 before the first preview paused
			// it; serviceState keeps its starting value of 3 if no preview ever paused the
			// service.
			if(serviceState == 2) {
				service.resume();
			}
		}
	}
}
