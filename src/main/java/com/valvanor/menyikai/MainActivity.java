/*
 * Defines an AppCompatActivity whose onCreate only calls the superclass, setting no layout.
 */
package com.valvanor.menyikai;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
