/*
 * Inflates the business signup layout and returns it. bind, init and onClicks are empty, so the
 * screen gets no field bindings or click behaviour.
 */
package com.garvavia.yoursale.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garvavia.yoursale.R;

public class ControllerSignupBusinessFragment extends Fragment
{
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_controller_signup_business, container, false);
        // The three hooks run in the same bind, init, onClicks order as the login fragment, and
        // each does nothing.
        bind();
        init();
        onClicks();
        return rootView;
    }

    private void bind()
    {

    }

    private void init()
    {

    }

    private void onClicks()
    {

    }
}
