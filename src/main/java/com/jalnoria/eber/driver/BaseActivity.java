/*
 * Gives each screen a toolbar with an up arrow, starts the chat head service, and tracks network
 * and GPS state while the screen is resumed. Broadcasts arrive at one receiver, which reads the
 * relevant system service and hands a boolean to the subclass's applyNetworkToggle or
 * applyGpsToggle. The subclass then calls the show or close methods on two notices built in
 * onCreate, whose Retry buttons call onNetworkRefresh or onGpsRefresh.
 */
package com.jalnoria.eber.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Toolbar;

import com.dadataxiltd.driver.R;

/**
 * The screens' toolbar, the chat head, and the notices while the network or GPS is off.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    private AlertDialog networkNotice, gpsNotice;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action is taken as a GPS provider change, since the filter in onResume
            // lets only these two actions through.
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                handleNetworkRefresh();
            } else {
                handleGpsRefresh();
            }
        }
    };

    public abstract void handleBack();

    public abstract void applyNetworkToggle(boolean online);

    public abstract void onNetworkRefresh();

    public abstract void applyGpsToggle(boolean enabled);

    public abstract void onGpsRefresh();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both notices must exist before any show or close call, so the toggles can only be driven
        // after onCreate.
        networkNotice = createNotice(R.string.text_no_internet, v -> onNetworkRefresh());
        gpsNotice = createNotice(R.string.text_gps_off, v -> onGpsRefresh());
        startService(new Intent(this, ChatHeadService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // Live only between onResume and onPause, so state changes while paused reach no toggle.
        registerReceiver(stateReceiver, filter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(stateReceiver);
        super.onPause();
    }

    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setActionBar(toolbar);
        // getActionBar is non-null here only because setActionBar ran first.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> handleBack());
    }

    protected void setToolbarTitle(String title) {
        getActionBar().setTitle(title);
    }

    protected void handleNetworkRefresh() {
        NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network and counts as offline.
        applyNetworkToggle(network != null && network.isConnected());
    }

    protected void handleGpsRefresh() {
        applyGpsToggle(((LocationManager) getSystemService(LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    protected void closeNetworkNotice() {
        networkNotice.dismiss();
    }

    protected void showNetworkNotice() {
        networkNotice.show();
    }

    protected void closeGpsNotice() {
        gpsNotice.dismiss();
    }

    protected void showGpsNotice() {
        gpsNotice.show();
    }

    private AlertDialog createNotice(int messageId, View.OnClickListener retry) {
        AlertDialog notice = new AlertDialog.Builder(this).setMessage(messageId).setCancelable(false)
                .setPositiveButton(R.string.text_retry, null).create();
        // create() builds the dialog's views now, so getButton below returns the button instead of
        // null before the first show.
        notice.create();
        // Set on the button itself, so that a failed check keeps the notice open.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(retry);
        return notice;
    }
}
