/*
 * Shows the splash screen while it creates local storage folders, starts the timer service, clears
 * the log and sends a start-info request, then moves the user on after a short minimum display
 * time. onCreate records startDate and picks the target: if the stored login date is within one
 * week, startApp opens MainActivity, otherwise login opens LoginActivity. Both routes post a
 * delayed task to the content view, so the splash stays up for at least ShowTime milliseconds
 * counted from startDate, and then finish the splash so Back does not return to it. Request
 * results arrive through BaseActivity's callbacks, keyed by request code.
 */
package com.calbedor.dealers.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.calbedor.dealers.data.Constants;
import com.calbedor.dealers.db.AccountDB;
import com.calbedor.dealers.handler.LogHandler;
import com.calbedor.dealers.handler.TimerHandler;
import com.calbedor.dealers.internet.NetworkStateWatcher;
import com.calbedor.dealers.internet.UrlHelper;
import com.calbedor.dealers.ui.base.BaseActivity;
import com.calbedor.dealers.ui.login.LoginActivity;
import com.calbedor.dealers.ui.tabs.more.entity.StartJsonParser;
import com.calbedor.dealers.util.SystemHelper;
import com.calbedor.dealers.volley.entry.Response;
import com.calbedor.framework.R;

import java.io.File;

public class SplashActivity extends BaseActivity
{
    /**
     * Request code whose success or error sends the user to MainActivity or LoginActivity in the
     * callbacks below.
     */
    private static final int AutoLogin = 0xEEEF;
    /**
     * Minimum splash display time in milliseconds; startApp and login subtract the time already
     * spent since startDate.
     */
    private static final long ShowTime = 500;
    /**
     * Request code attached to the start-info GET sent by getStartInfo.
     */
    private final int Start_Request = 0XABCD;
    private long      startDate     = 0L;
    /**
     * A stored login newer than this one-week window skips the login screen.
     */
    private static final long AutoLoginTime   = DateUtils.WEEK_IN_MILLIS;
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // BaseActivity.setContentView runs fillStaticUI right after inflating the layout, so the
        // version label is filled during this call.
        setContentView(R.layout.main_splashactivity);
        // Creates the base, image and save directories if they are absent; mkdirs also creates
        // missing parent directories, and its result is not checked.
        File baseCatalog = new File(Constants.APP_PATH_BASE);
        if (!baseCatalog.exists())
        {
            baseCatalog.mkdirs();
        }

        File imgCatalog = new File(Constants.APP_PATH_IMG);
        if (!imgCatalog.exists())
        {
        	imgCatalog.mkdirs();
        }
        File saveCatalog = new File(Constants.APP_PATH_SAVE);
        if (!saveCatalog.exists())
        {
        	saveCatalog.mkdirs();
        }
        // The timer is started only when a network is available at launch.
        if (NetworkStateWatcher.isNetworkEnable())
        {
            TimerHandler.getInstance().start();
        }
        
        LogHandler.getInstance().cleanLog();
        getStartInfo();
        // Taken after the start-info request is queued, so the display time is measured from this
        // point.
        startDate = System.currentTimeMillis();
        // Example: a login three days ago is under WEEK_IN_MILLIS and goes straight to
        // MainActivity; a login eight days ago exceeds it and leads to LoginActivity.
        if(System.currentTimeMillis() - AccountDB.getInstance().getLoginDate() <= AutoLoginTime)
        {
            startApp();
            
        }
        else
        {
            login();
        }
    }

    @Override
    protected void fillStaticUI()
    {
    	TextView tvversion = (TextView) findViewById(R.id.tvversion);
    	// Shows the version name with a "V " prefix; if the layout lacks tvversion this throws,
    	// and BaseActivity catches it and reports it as a UI error.
    	tvversion.setText("V "+SystemHelper.getVersionName());
        super.fillStaticUI();
    }

    /**
     * Required by BaseActivity's View.OnClickListener; the splash reacts to no clicks.
     */
    @Override
    public void onClick(View v)
    {
    }

    private void startApp()
    {
        long current = System.currentTimeMillis();
        // Remaining display time: if 120 ms have passed since startDate, delta is 500 - 120 = 380
        // ms; after 700 ms it would be -200 and is clamped to 0.
        long delta = ShowTime - (current - startDate);
        if(delta < 0)
        {
            delta = 0;
        }
        // Posting to the content view runs the screen switch on the UI thread after delta
        // milliseconds.
        findViewById(android.R.id.content).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the splash from the back stack.
                finish();
            }
        }, delta);
    }
    /**
     * Same timing as startApp, but opens LoginActivity.
     */
    private void login()
    {
        long current = System.currentTimeMillis();
        long delta = ShowTime - (current - startDate);
        if(delta < 0)
        {
            delta = 0;
        }
        findViewById(android.R.id.content).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }, delta);
    }

    private void getStartInfo()
    {
        doGetRequest(Start_Request, UrlHelper.makeStartUrl(), StartJsonParser.class);
    }

    @Override
    protected void onRequestSucceed(int requestCode, Response response, Object[] objs)
    {
        // Only AutoLogin responses change the route: return code 0 opens MainActivity and any
        // other code opens LoginActivity; other request codes fall to the default branch.
        switch (requestCode)
        {
            case AutoLogin:
                if(response.getReturnCode() == 0)
                {
                    startApp();
                }
                else
                {
                    login();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRequestError(int requestCode, int returnCode, String message, Object[] objs)
    {
        // An AutoLogin failure, whether a network or a parse error, falls back to the login
        // screen.
        switch (requestCode)
        {
            case AutoLogin:
                login();
                break;
            default:
                break;
        }
    }
}
