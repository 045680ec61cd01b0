/*
 * Builds a portrait, themed screen with a dark-font status bar and a white navigation bar, and
 * registers it in the shared ActivityStack list. onCreate fixes the order: theme, then the layout
 * from getLayoutId, then registration, then initAll. By default initAll runs initData and then
 * initListeners. onDestroy takes the activity back out of that list.
 */
package com.dranevex.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.hzdj.photo.syxjzt.R
import app.location.util.ActivityStack

abstract class BaseActivity : AppCompatActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        // The theme is set before super.onCreate so it applies when the window is built.
        setTheme(R.style.ucrop_ThemeChild)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        try
        {
            // Any exception from forcing portrait is swallowed, so creation still continues.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        catch (e: Exception)
        {
        
        }
        ActivityStack.instance.activities.add(this)
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.white)
            .init()
        initAll(savedInstanceState)
    }
    
    override fun onDestroy()
    {
        super.onDestroy()
        val activityStack = ActivityStack.instance
        // Only a registered activity is removed and finished; if it is absent, nothing happens.
        if (activityStack.activities.contains(this))
        {
            activityStack.activities.remove(this)
            finish()
        }
    }
    
    open fun initAll(bundle: Bundle?)
    {
        initData(bundle)
        initListeners()
    }
    
    abstract fun initData(savedInstanceState: Bundle?)
    
    abstract fun getLayoutId(): Int
    
    abstract fun initListeners()
}
