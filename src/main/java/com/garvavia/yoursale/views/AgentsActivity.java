/*
 * Shows the list of agents in a two-column grid and lets the user call or message one by number.
 * The activity is also the callback for its single Repository.getAgents request, sent from init
 * once the adapter is attached. Each result handler runs on the UI thread and either fills the
 * shared list or passes a code to Common.controlViews; an unauthenticated response signs the user
 * out.
 */
package com.garvavia.yoursale.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.AgentsAdapter;
import com.garvavia.yoursale.interfaces.OnAgentClicked;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.layers.IntentsForActions;
import com.garvavia.yoursale.localDb.PrefManger;
import com.garvavia.yoursale.models.AgentsModel;
import com.garvavia.yoursale.models.server.ServerResponse;
import com.garvavia.yoursale.network.Repository;
import com.garvavia.yoursale.network.ServerHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class AgentsActivity extends AppCompatActivity implements OnAgentClicked, ServerHandler.MyCallback<ServerResponse<List<AgentsModel>>> {

    RecyclerView rvAgents;
    AgentsAdapter agentsAdapter;

    PrefManger prefManger;
    private List<AgentsModel> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agents);
        Common.setToolBar(this, R.string.agents);
        bind();
        init();
    }

    /**
     * initialize Views
     */
    private void bind() {
        prefManger = new PrefManger(this);
        rvAgents = findViewById(R.id.rvAgents);
    }

    private void init() {
        // The adapter shares list, so the success handler only needs to append and notify.
        agentsAdapter = new AgentsAdapter(this, list, this);
        rvAgents.setLayoutManager(new GridLayoutManager(this, 2));
        rvAgents.setAdapter(agentsAdapter);
        // Code 5 is set before the request is sent and stays until a result handler replaces it.
        Common.controlViews(this, 5);

        // Sent only after the adapter is attached, because the success handler notifies it.
        Repository.getAgents().enqueue(this);
    }

    @Override
    public void onCall(String number) {
        IntentsForActions.callNumber(this, number);
    }

    @Override
    public void onWhatsApp(String number) {
        IntentsForActions.whatsApp(this, number);
    }

    @Override
    public void success(Response<ServerResponse<List<AgentsModel>>> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                list.addAll(response.body().getData());
                // The adapter is notified only when there are agents; an empty response switches
                // straight to code 1.
                if (list.size() == 0) {
                    Common.controlViews(AgentsActivity.this, 1);
                } else {
                    agentsAdapter.notifyDataSetChanged();
                    Common.controlViews(AgentsActivity.this, 0);
                }
            }
        });
    }

    @Override
    public void unauthenticated(Response<?> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                prefManger.unAuthorize(AgentsActivity.this);
            }
        });
    }

    @Override
    public void clientError(Response<?> response) {
        // Client, server and unexpected errors all map to code 3, and network errors to code 2.
        runOnUiThread(() -> Common.controlViews(AgentsActivity.this, 3));
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(() -> Common.controlViews(AgentsActivity.this, 3));
    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(() -> Common.controlViews(AgentsActivity.this, 2));
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(() -> Common.controlViews(AgentsActivity.this, 3));
    }
}
