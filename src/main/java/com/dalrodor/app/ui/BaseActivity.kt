/*
 * Common abstract base class that the app's activities extend from AppCompatActivity.
 */
package com.dalrodor.app.ui

import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {

}
