/*
 * Shows a static guide screen by inflating the guide layout when the activity is created; it has
 * no other behaviour.
 */
package com.galbevo.dorrerix.ui.start;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.galbevo.dorrerix.R;

public final class GuideActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
    }
}
