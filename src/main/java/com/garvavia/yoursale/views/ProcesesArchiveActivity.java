/*
 * Shows an archive list in a RecyclerView with a vertical LinearLayoutManager, sliding in and out
 * with one pair of animations. onCreate applies the saved locale, sets the layout and wires the
 * back icon to onBackPressed; bind then finds the list and init attaches a ProcesesArchiveAdapter
 * built with null as its second argument.
 */
package com.garvavia.yoursale.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garvavia.yoursale.R;
import com.garvavia.yoursale.adapters.ProcesesArchiveAdapter;
import com.garvavia.yoursale.layers.Common;
import com.garvavia.yoursale.localDb.PrefManger;

public class ProcesesArchiveActivity extends AppCompatActivity {
    RecyclerView rvProcessArchive;
    ProcesesArchiveAdapter procesesArchiveAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Common.setLocale(this,new PrefManger(this).getSettingLanguage());
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate so the opening transition uses the slide animations.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_proceses_archive);
        findViewById(R.id.ivBack).setOnClickListener(view -> onBackPressed());
        bind();
        // init must follow bind because it uses rvProcessArchive, which bind looks up.
        init();
    }

    private void bind() {
        rvProcessArchive=(RecyclerView)findViewById(R.id.rvProcessArchive);
    }

    private void init() {
        procesesArchiveAdapter=new ProcesesArchiveAdapter(this,null);
        rvProcessArchive.setLayoutManager(new LinearLayoutManager(this));
        rvProcessArchive.setAdapter(procesesArchiveAdapter);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the closing transition also uses the slide animations.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
