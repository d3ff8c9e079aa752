/*
 * Base activity that reports each resume and pause to the analytics agent and swaps fragments in
 * one container with id fragment_container. setContentViewDefault provides that container through
 * the empty layout and must run before any fragment helper. Subclasses supply the waiting
 * indicator.
 */
package renneren.com.o2o.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.elnemex.fxl.R;
import com.umeng.analytics.MobclickAgent;

public abstract class O2oActivityBase extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    public void setContentViewDefault() {
        // Must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_empty);
    }

    protected abstract void showWaiting();

    protected abstract void hideWaiting();

    /**
     * Adds rather than replaces, so a second call stacks another fragment in the container.
     */
    public void setSingleFragment(Fragment f) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.add(R.id.fragment_container, f);
        // Allows the commit after state is saved, at the cost of losing the change if the activity
        // is restored.
        ft.commitAllowingStateLoss();
    }

    public void replaceFragmentIn(Fragment f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
        ft.replace(R.id.fragment_container, f);
        ft.commitAllowingStateLoss();
    }

    public void replaceFragmentOut(Fragment f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Enter and exit animations are swapped compared with replaceFragmentIn; neither method
        // adds to the back stack, so Back does not undo the swap.
        ft.setCustomAnimations(R.anim.out_to_left, R.anim.in_from_right);
        ft.replace(R.id.fragment_container, f);
        ft.commitAllowingStateLoss();
    }

    /**
     * Package-private; closing the activity is the whole back action.
     */
    void onBackClicked() {
        finish();
    }
}
