/*
 * Base fragment for the steps of a device-linking flow. It finds the previous and next buttons and
 * the title text in a step's layout by id, sets their text and visibility, and wires the two
 * buttons to the overridable onPrevClick and onNextClick callbacks. A step calls setupButtons on
 * its inflated root view after building it. When shouldTranslateHeader returns true, a one-shot
 * global-layout listener passes the laid-out root to LinkDeviceAddActivity.translateHeaderMenu.
 * The empty set-up hooks let each step fill in only the stages it needs.
 */
package com.galsaza.view.pagesmsccontent.easylink.new_easylink;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class FragEasyNewLinkBackBase extends Fragment implements IPrevOrNextListener{

    /**
     * The layout must contain the id. findViewById returns null otherwise, and the setText call
     * then throws a NullPointerException; the same holds for setNextText and setTitleText.
     */
    public void setPrevText(View view, String title){
        Button btn = (Button)view.findViewById(R.id.veasy_link_prev);
        btn.setText(title);
    }
    public void setNextText(View view, String title){
        Button btn = (Button)view.findViewById(R.id.veasy_link_next);
        btn.setText(title);
    }

    public void setTitleText(View view, String title){
        TextView text = (TextView)view.findViewById(R.id.vtxt_title);
        text.setText(title);
    }

    /**
     * Call this after the layout is inflated. A button whose id is not in the layout is skipped,
     * so the same method serves steps that have only one of the two buttons.
     */
    public void setupButtons(final View rootView){
        if(shouldTranslateHeader()){
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener is removed before the header call, so the call runs
                            // only on the first layout pass and not on every later relayout.
                            rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            LinkDeviceAddActivity.translateHeaderMenu(rootView);
                        }
                    });
        }
        rootView.findViewById(R.id.easy_link_step_btm);
        View button = rootView.findViewById(R.id.veasy_link_prev);
        if(button != null){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPrevClick();
                }
            });
        }
        button = rootView.findViewById(R.id.veasy_link_next);
        if(button != null){
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNextClick();
                }
            });
        }
    }

    /**
     * The setXxxVisible methods use GONE, so a hidden view also gives up its space in the layout.
     */
    public void setPrevVisible(View view,  boolean visible){
        View prev = view.findViewById(R.id.veasy_link_prev);
        setVisibleOrGone(prev, visible);
    }

    public void setNextVisible(View view, boolean visible){
        View next = view.findViewById(R.id.veasy_link_next);
        setVisibleOrGone(next, visible);
    }
    public void setTitleVisible(View view, boolean visible){
        View next = view.findViewById(R.id.vtxt_title);
        setVisibleOrGone(next, visible);
    }

    /**
     * Passing true shows the button and false makes it INVISIBLE. Unlike setPrevVisible, the
     * button keeps its place, so the other button does not shift.
     */
    public void setPrevHidden(View view, boolean visible){
        View button = view.findViewById(R.id.veasy_link_prev);
        setVisibleOrInvisible(button, visible);
    }
    public void setNextHidden(View view, boolean visible){
        View button = view.findViewById(R.id.veasy_link_next);
        setVisibleOrInvisible(button, visible);
    }

    private void setVisibleOrInvisible(View view, boolean visible){
        if(visible){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.INVISIBLE);
        }
    }

    private void setVisibleOrGone(View view, boolean visible){
        if(visible){
            view.setVisibility(View.VISIBLE);
        }else{
            view.setVisibility(View.GONE);
        }
    }

    /**
     * The click callbacks default to doing nothing; a step overrides the ones its buttons need.
     */
    @Override
    public void onPrevClick() {

    }
    @Override
    public void onNextClick() {

    }

    /**
     * By default this follows the activity's legacy status bar check; a step can override it to
     * force the header adjustment or to skip it.
     */
    protected boolean shouldTranslateHeader() {
        return LinkDeviceAddActivity.isLegacyStatusBar();
    }

    // Set-up steps of the screens; each screen overrides the ones it has
    public void initViews() {
    }

    public void ensureRootView() {
    }

    public void initOptions() {
    }

    public void initStates() {
    }
}
