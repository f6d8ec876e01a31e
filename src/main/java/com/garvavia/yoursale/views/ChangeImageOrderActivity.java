/*
 * Lets the user reorder a list of LocalMedia items by dragging them in a three-column grid, then
 * hands the new order back to the caller. The list arrives as JSON in the "model" extra and is
 * shown by ChangeOrderAdapter. An ItemTouchHelper built on that adapter applies the drags. Done
 * serializes the adapter's list back under the same "model" key with RESULT_OK; leaving through
 * the back arrow sets no result.
 */
package com.garvavia.yoursale.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.TextView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.ChangeOrderAdapter;
import com.garvavia.yoursale.customViews.SimpleItemTouchHelperCallback;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

public class ChangeImageOrderActivity extends AppCompatActivity {
    // bind
    RecyclerView rvChangeOrder;
    ChangeOrderAdapter changeOrderAdapter;
    TextView btnDone;

    // data
    private List<LocalMedia> list;
    private final int VIDEO_TYPE = 0;
    private final int IMAGE_TYPE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common.setLocale(this, new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_image_order);
        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());
        // The TypeToken keeps the generic element type so Gson builds LocalMedia objects rather
        // than maps; a missing extra leaves list null.
        list = new Gson().fromJson(getIntent().getStringExtra("model"), new TypeToken<List<LocalMedia>>() {
        }.getType());
        bind();
        init();
        onClicks();
    }

    private void bind() {
        rvChangeOrder = findViewById(R.id.rvChangeOrder);
        btnDone = findViewById(R.id.btnDone);
    }

    private void init() {
        changeOrderAdapter = new ChangeOrderAdapter(this, list);
        rvChangeOrder.setLayoutManager(new GridLayoutManager(this, 3));
        rvChangeOrder.setAdapter(changeOrderAdapter);
        // The callback is given the adapter so drag gestures can change the adapter's item order.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(changeOrderAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(rvChangeOrder);
    }

    private void onClicks() {
        btnDone.setOnClickListener(v -> {
            Intent intent = new Intent();
            // Reads the order from the adapter, which holds the reordered list, and reuses the
            // "model" key the input came in on.
            intent.putExtra("model", new Gson().toJson(changeOrderAdapter.getList()));
            setResult(RESULT_OK, intent);
            finish();
        });
    }

}
