/*
 * Collects a new password twice and submits it with the phone, country id and activation code
 * passed in as fragment arguments. The fragment is its own callback for the ChangePassword
 * request. On success it shows a toast and restarts into MainActivity. Client errors go to
 * Common.handleServerError, and other failures show a generic or offline toast after dismissing
 * the progress HUD.
 */
package com.garvavia.yoursale.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.layers.AppLogger;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.ValidationLayer;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;
import com.garvavia.yoursale.views.MainActivity;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

public class ControllerResetPasswordFragment extends Fragment implements ServerHandler.MyCallback<ServerResponse<List<Object>>>
{
    private View rootView;
    EditText etRePassword, etPassword;
    TextView tvSubmit;

    /**
     * Filled from the arguments in onCreate and sent unchanged with the new password.
     */
    private String phone;
    private int country_id;
    private int active_code;
    KProgressHUD kProgressHUD;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // When an argument key is absent, country_id and active_code fall back to -1. With no
        // arguments at all they stay 0 and phone stays null.
        Bundle bundle = getArguments();
        if (bundle != null)
        {
            phone = bundle.getString("phone");
            country_id = bundle.getInt("country_id", -1);
            active_code = bundle.getInt("active_code", -1);
            AppLogger.log("data", "---> " + phone + "//" + country_id);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // bind must run before init, because the submit listener set in init uses the button, the
        // fields and the HUD.
        rootView = inflater.inflate(R.layout.fragment_controller_resetpassword, container, false);
        bind();
        init();
        return rootView;
    }

    private void bind()
    {
        tvSubmit = (TextView) rootView.findViewById(R.id.tvSubmit);
        etPassword = (EditText) rootView.findViewById(R.id.etPassword);
        etRePassword = (EditText) rootView.findViewById(R.id.etRePassword);
        kProgressHUD = Common.getDialog(getActivity());
    }

    private void init()
    {
        // Only etPassword is sent; etRePassword serves just to confirm the match in validate.
        tvSubmit.setOnClickListener(view -> {
            if (validate())
            {
                kProgressHUD.show();
                Repository.ChangePassword(phone, etPassword.getText().toString(), active_code, country_id).enqueue(ControllerResetPasswordFragment.this);
            }
        });
    }

    /**
     * The length check runs first and the match check second; the first failure stops validation
     * and the request is not sent.
     */
    private boolean validate()
    {
        if (!ValidationLayer.validateLength(etPassword))
        {
            AppLogger.log("Here", "etPhone");
            return false;
        }
        // The re-entered field is passed first and the original password second.
        if (!ValidationLayer.validateMatch(etRePassword, etPassword))
        {
            return false;
        }

        return true;
    }

    /**
     * The response body is not read; reaching this callback is enough to report success.
     */
    @Override
    public void success(Response<ServerResponse<List<Object>>> response)
    {
        // The callback can arrive after the fragment is detached; getActivity() is then null and
        // nothing on screen is touched.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                kProgressHUD.dismiss();
                Toast.makeText(getActivity(), R.string.success, Toast.LENGTH_SHORT).show();
                Common.restart(getActivity(), MainActivity.class);
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response)
    {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                kProgressHUD.dismiss();
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Client errors pass the raw error body to Common.handleServerError rather than showing a
     * fixed toast.
     */
    @Override
    public void clientError(final Response<?> response)
    {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                kProgressHUD.dismiss();
                Common.handleServerError(getActivity(), response.errorBody());
            }
        });
    }

    @Override
    public void serverError(Response<?> response)
    {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                kProgressHUD.dismiss();
                Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public void networkError(IOException e)
    {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                kProgressHUD.dismiss();
                Toast.makeText(getContext(), R.string.offline, Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Unexpected errors also log the throwable's message through AppLogger.
     */
    @Override
    public void unexpectedError(Throwable t)
    {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
            kProgressHUD.dismiss();
            Toast.makeText(getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            AppLogger.log("unexpectedError", "--> " + t.getMessage());

        });
    }
}
