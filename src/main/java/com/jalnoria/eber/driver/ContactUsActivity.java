/*
 * Contact screen that fills two clickable fields with the admin email and phone from AdminContacts
 * and opens an email app or the dialer when either is tapped. onCreate binds the views, sets the
 * thank-you text and registers this activity as the click listener, and onClick routes each tap by
 * view id. The network and GPS overrides turn the base activity's state callbacks into showing or
 * closing its notices.
 */
package com.jalnoria.eber.driver;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dadataxiltd.driver.R;
import com.jalnoria.eber.driver.components.MyFontEdittextView;
import com.jalnoria.eber.driver.components.MyFontTextView;
import com.jalnoria.eber.driver.utils.ToastUtils;

public class ContactUsActivity extends BaseActivity {

    private MyFontEdittextView adminEmailView, adminPhoneView;
    private MyFontTextView thankYouView;

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call is placed without
     * the user's action. Null or empty numbers do nothing.
     */
    private void dialPhone(String phoneNo) {
        if (!TextUtils.isEmpty(phoneNo)) {
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + phoneNo));
            startActivity(callIntent);
        }
    }

    private void sendEmail(String emailId) {
        if (!TextUtils.isEmpty(emailId)) {
            // ACTION_SENDTO with a mailto URI matches email apps only. When none is installed, a
            // toast is shown instead.
            Intent sendEmailIntent = new Intent(Intent.ACTION_SENDTO);
            sendEmailIntent.setData(Uri.parse("mailto:" + emailId));
            try {
                startActivity(sendEmailIntent);
            } catch (ActivityNotFoundException exception) {
                ToastUtils.showToast(getString(R.string.text_no_email_app),this);
            }
        }
    }

    /**
     * Reads AdminContacts once at creation. Clicks read it again rather than the field text.
     */
    private void showAdminContacts() {
        String adminEmail = AdminContacts.getAdminEmail();
        String adminPhone = AdminContacts.getAdminPhone();

        adminEmailView.setText(adminEmail);
        adminPhoneView.setText(adminPhone);
    }

    @Override
    public void handleBack() {
        onBackPressed();
    }

    @Override
    public void applyNetworkToggle(boolean online) {
        // True closes the no-internet notice, false shows it.
        if (online) {
            closeNetworkNotice();
        } else {
            showNetworkNotice();
        }
    }

    @Override
    public void onNetworkRefresh() {
        handleNetworkRefresh();
    }

    @Override
    public void applyGpsToggle(boolean enabled) {
        // Works like applyNetworkToggle: true closes the GPS notice, false shows it.
        if (enabled) {
            closeGpsNotice();
        } else {
            showGpsNotice();
        }
    }

    @Override
    public void onGpsRefresh() {
        handleGpsRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etAdminEmail:
                // Tapping opens the email app on the admin address rather than editing the field.
                sendEmail(AdminContacts.getAdminEmail());
                break;
            case R.id.etAdminPhoneNo:
                dialPhone(AdminContacts.getAdminPhone());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initToolbar();
        setToolbarTitle(getResources()
                .getString(R.string.text_contact_us));
        adminEmailView = findViewById(R.id.etAdminEmail);
        thankYouView = findViewById(R.id.tvThankYouFor);
        adminPhoneView = findViewById(R.id.etAdminPhoneNo);
        // The string resource takes the app name as its format argument.
        thankYouView.setText(getString(R.string.text_thank_you_for_choosing, getString(R.string.app_name)));
        // Both fields share this activity's onClick, which tells them apart by id.
        adminEmailView.setOnClickListener(this);
        adminPhoneView.setOnClickListener(this);
        showAdminContacts();
    }
}
