package com.soldaren.ui.utils;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's single-page screens (welcome, web pages, login, cailing pages). It adds
 * nothing to AppCompatActivity; the screens share it so that the app's theme and support
 * widgets work the same in all of them.
 */
public class BaseActivity extends AppCompatActivity {
}
