/*
 * Shows the no-connection layout; tapping the reload button returns RESULT_OK to the activity that
 * started it for a result and closes.
 */
package com.melranor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melranor7589.app.R;

public class NetworkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_connection);

        // Must come after setContentView, because ButterKnife looks up reload_button in the
        // inflated views.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.reload_button)
    protected void reload(View view) {
        setResult(Activity.RESULT_OK);
        finish();
    }


}
