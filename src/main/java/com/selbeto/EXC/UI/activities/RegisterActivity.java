package com.selbeto.EXC.UI.activities;

// TEMPORARY placeholder so PhoneLoginFragment compiles; replaced by the registration issue.
public class RegisterActivity extends androidx.appcompat.app.AppCompatActivity {
}
