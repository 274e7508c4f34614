package com.jallatra.heart.fragment.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallatra.heart.R;

public class GuideThreeFragment extends Fragment {

    /**
     * The content argument is ignored. Each call returns a new fragment that only inflates
     * fragment_viewpage03, the third and last guide page.
     */
    public static GuideThreeFragment newInstance(String content) {
        return new GuideThreeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewpage03,container,false);
    }

}
