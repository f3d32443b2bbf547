/*
 * Shows the activity_main layout when the activity is created; the activity holds no other logic
 * or state.
 */
package com.valvanor.dongkai;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }


}
