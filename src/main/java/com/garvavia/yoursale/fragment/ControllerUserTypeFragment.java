/*
 * Shows three tappable choices and reports the tapped one to the host activity as a UserTypeEnum
 * value. onAttach takes the activity as the listener. onCreateView inflates the layout and sets
 * this fragment as the click listener of the three views. onClick turns the tapped view's id into
 * an enum constant.
 */
package com.garvavia.yoursale.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.interfaces.OnUserTypeSelected;
import com.garvavia.yoursale.systemEnums.UserTypeEnum;

public class ControllerUserTypeFragment extends Fragment implements View.OnClickListener {
    private View rootView;

    TextView tvUser, tvAgent, tvBusiness;
    OnUserTypeSelected callBack;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_controller_usertype, container, false);
        bind();
        init();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnUserTypeSelected, or this cast throws a
        // ClassCastException when the fragment attaches.
        callBack = (OnUserTypeSelected) getActivity();
    }

    private void bind() {
        tvUser = rootView.findViewById(R.id.tvUser);
        tvAgent = rootView.findViewById(R.id.tvAgent);
        tvBusiness = rootView.findViewById(R.id.tvBusiness);

        // bind runs inside onCreateView, after rootView is inflated, so findViewById above has a
        // view tree to search.
        tvUser.setOnClickListener(this);
        tvAgent.setOnClickListener(this);
        tvBusiness.setOnClickListener(this);
    }

    private void init() {
    }

    @Override
    public void onClick(View v) {
        // tvAgent gives agent, tvBusiness gives business and tvUser gives user; a click from any
        // other view does nothing.
        switch (v.getId()) {
            case R.id.tvAgent:
                callBack.onUserType(UserTypeEnum.agent);
                break;
            case R.id.tvBusiness:
                callBack.onUserType(UserTypeEnum.business);
                break;
            case R.id.tvUser:
                callBack.onUserType(UserTypeEnum.user);
                break;
        }
    }
}
