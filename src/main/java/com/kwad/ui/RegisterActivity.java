package com.kwad.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.kwad.whatsbumpin.R;

/**
 * Signed-out landing page, where logging out and a forced update lead: sign up by e-mail
 * (CreateProfileActivity), sign up through Facebook, Twitter or Google+ (the same form, then
 * CreateYourProfileWithSocialActivity after the university), or log in.
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        findViewById(R.id.signUpWithEmailButton).setOnClickListener(this);
        findViewById(R.id.signUpWithSocialButton).setOnClickListener(this);
        findViewById(R.id.logInButton).setOnClickListener(this);

        // Signing out clears the saved data, and sign-up is refused without the stored push
        // registration id ("deviceToken"), so it is stored again here.
        new MainActivtiyForGcm().RegisterWithGCM(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signUpWithEmailButton:
                startActivity(new Intent(this, CreateProfileActivity.class));
                break;
            case R.id.signUpWithSocialButton:
                // The same form asks for the name and e-mail; its Next (rather than "create an
                // account") goes on through the university to CreateYourProfileWithSocialActivity.
                startActivity(new Intent(this, CreateProfileActivity.class));
                break;
            case R.id.logInButton:
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }
}
