package com.evrizo.mobile.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.AppUtils;

import app.ui.binding.NotConfiguredBinding;

/**
 * Shown at start when the app is not activated and the build does not activate by itself: the
 * app's icon and version, a button that starts the activation and one that logs in with user name
 * and password instead.
 */
public class NotConfiguredActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotConfiguredBinding binding = NotConfiguredBinding.inflate(getLayoutInflater());
        setContentView(binding.getRootView());
        binding.versionInfo.setText(AppUtils.getFullVersionString(this));
        binding.activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGettingStarted(false);
            }
        });
        binding.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGettingStarted(true);
            }
        });
    }

    private void startGettingStarted(boolean usePassword) {
        Intent intent = new Intent(this, GettingStartedActivity.class);
        if (usePassword) {
            intent.putExtra("login_using_password", true);
        }
        startActivity(intent);
        finish();
    }
}
