/*
 * Declares an AppCompatActivity subclass that adds no behaviour of its own.
 */
package com.belbelor.activity;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityScan extends AppCompatActivity {

}
