/*
 * Gives every screen xUtils injection, the shared title bar, a progress indicator and slide
 * transitions, plus the invite lookup that repoints TrackingApiConfig. The progress view is held
 * in one static field, which is re-aimed at the front screen's view on create, resume and init.
 * That lets static callers hide it without holding an activity.
 */
package com.galravio.main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravio.api.TrackingRequest;
import com.galravio.application.TrackingApiConfig;
import com.galravio.cloud_lgcl.R;
import com.galravio.util.CommonUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.x;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the screens: injects the xUtils annotations and runs the shared title bar
 * (layout_base_title) with its back, right text, note and progress views.
 */
public class BaseActivity extends FragmentActivity {
    protected ImageView mIvBack;
    protected TextView mTvTitle;
    protected TextView mTvRight;
    protected TextView mTvRight2;
    protected ImageView mIvNote;
    /**
     * Static and shared by all screens; it keeps pointing at the last screen that had the view,
     * even after that screen is gone.
     */
    protected static ImageView mIvProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs first, so the annotated layout and views are in place before findProgress
        // looks up the progress view.
        x.view().inject(this);
        findProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();
        findProgress();
    }

    /** The shared progress view is the front screen's; a screen without one leaves it as it was. */
    private void findProgress() {
        ImageView progress = (ImageView) findViewById(R.id.activity_base_progress_iv);
        if (progress != null) {
            mIvProgress = progress;
        }
    }

    /**
     * Fills the title bar: a back arrow that closes the screen, the title, a right text shown when
     * not empty, and the note icon shown when a listener is given.
     */
    public void init(boolean showBack, String title, String rightText, View.OnClickListener noteListener) {
        // The layout has to include the title bar, because each view found here is used without a
        // null check.
        mIvBack = (ImageView) findViewById(R.id.activity_base_back1_iv);
        mTvTitle = (TextView) findViewById(R.id.activity_base_title1_tv);
        mTvRight = (TextView) findViewById(R.id.activity_base_right_tv);
        mTvRight2 = (TextView) findViewById(R.id.activity_base_right2_tv);
        mIvNote = (ImageView) findViewById(R.id.activity_base_note_iv);
        findProgress();
        mIvBack.setVisibility(showBack ? View.VISIBLE : View.GONE);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition override has to follow finish to apply to this close.
                finish();
                showBackwardAnim();
            }
        });
        mTvTitle.setText(title);
        mTvRight.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
        mTvRight.setText(rightText);
        // A null listener hides the icon and also clears any earlier listener.
        mIvNote.setVisibility(noteListener == null ? View.GONE : View.VISIBLE);
        mIvNote.setOnClickListener(noteListener);
    }

    public void showProgressBar() {
        if (mIvProgress != null) {
            mIvProgress.setVisibility(View.VISIBLE);
            // The animation is loaded again on every call; disMissProgressBar clears it before
            // hiding the view.
            mIvProgress.startAnimation(AnimationUtils.loadAnimation(this, R.anim.cloud_progressbar_loading));
        }
    }

    public static void disMissProgressBar() {
        if (mIvProgress != null) {
            mIvProgress.clearAnimation();
            mIvProgress.setVisibility(View.GONE);
        }
    }

    public void showForwardAnim() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public void showBackwardAnim() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Looks up the server addresses of an invite code and keeps them for the next requests.
     */
    public void requestInvite(String invite) {
        Map<String, String> params = new HashMap<>();
        params.put("Invite", invite);
        // The error listener is null, so a failed lookup leaves the addresses unchanged and tells
        // no one.
        TrackingRequest.sendInviteRequest(this, params, new TrackingRequest.SuccessResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject joResult = new JSONObject(response);
                    // Saved before the statics change. If "center" is missing, getString throws
                    // after CommonUrl has been saved, and the statics stay as they were.
                    CommonUtil.setPreferences("CommonUrl", joResult.getString("web"));
                    CommonUtil.setPreferences("CenterAdress", joResult.getString("center"));
                    // Later sendRequest calls read this base at call time, so action "validate"
                    // then goes to the invite's web value + "validate".
                    TrackingApiConfig.TRACKING_COMMON_URL = joResult.getString("web");
                    TrackingApiConfig.TRACKING_COMMON_CENTER = joResult.getString("center");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null);
    }
}
