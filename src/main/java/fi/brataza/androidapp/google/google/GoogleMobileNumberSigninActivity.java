package fi.brataza.androidapp.google.google;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import fi.brataza.androidapp.google.R;
import fi.brataza.androidapp.google.data.SharedPrefManager;

/**
 * Asks the phone number of the user and saves it
 */
public class GoogleMobileNumberSigninActivity extends AppCompatActivity {

    /**
     * The shortest phone number accepted, as SharedPrefManager.hasPhoneNumber checks it
     */
    private static final int MIN_PHONE_NUMBER_LENGTH = 5;

    /**
     * Where the user types the phone number
     */
    private EditText mEditTextPhoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_number_signin);

        mEditTextPhoneNumber = (EditText) findViewById(R.id.editTextPhoneNumber);

        Button buttonSave = (Button) findViewById(R.id.buttonPhoneNumberSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhoneNumber();
            }
        });
    }

    /**
     * Saves an acceptable phone number and finishes, otherwise shows an error on the field
     */
    public final void savePhoneNumber() {
        String phoneNumber = mEditTextPhoneNumber.getText().toString().trim();

        if (phoneNumber.length() < MIN_PHONE_NUMBER_LENGTH) {
            mEditTextPhoneNumber.setError(getString(R.string.phone_number_invalid));
            return;
        }

        new SharedPrefManager(this).putString(SharedPrefManager.PHONE_NUMBER, phoneNumber);
        setResult(RESULT_OK);
        finish();
    }
}
