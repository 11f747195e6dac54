/*
 * Screen where the user picks a recovery question from a spinner and types an answer. A non-empty
 * answer is stored through AppController, the password and app locks are then turned on, and the
 * screen closes.
 */
package com.mivazo.photography.photogalleryhd.gallery.views.LockView;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

public class PasswordRecoverSetActivity extends AppCompatActivity {
    private Spinner questionView;
    private EditText answerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recover_set);
        questionView = findViewById(R.id.recovery_question);
        answerView = findViewById(R.id.recovery_answer);
        findViewById(R.id.recovery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes an answer of only spaces count as empty, so it is rejected with a
                // toast and the screen stays open.
                String answer = answerView.getText().toString().trim();
                if (answer.isEmpty()) {
                    Toast.makeText(PasswordRecoverSetActivity.this, R.string.recovery_enter_answer, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Stores the selected item's string form and the trimmed answer. The recovery
                // screen later reads a question and answer back from AppController to check
                // against.
                AppController.setRecovery(questionView.getSelectedItem().toString(), answer);
                // The locks are enabled only after the recovery data is saved, so reaching this
                // point means a non-empty answer was stored first.
                AppController.setPasswordLockEnabled(true);
                AppController.setAppLockEnabled(true);
                finish();
            }
        });
    }
}
