/*
 * Page with no layout of its own: onCreateView returns null, and goNext only runs the navigation
 * inherited from FragEasyYZLinkBackBase, adding nothing of its own.
 */
package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.app.IInitView;

public class FragEasyYZLinkSuccess extends FragEasyYZLinkBackBase implements IInitView {


    private TextView titleView = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return null;
    }



    @Override
    public void goNext() {
        super.goNext();


    }

}
