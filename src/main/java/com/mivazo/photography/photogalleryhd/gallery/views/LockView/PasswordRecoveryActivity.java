/*
 * Screen that shows the stored recovery question and checks the typed answer. A match opens
 * LockScreenActivity to create a new password and closes this screen, while a miss shows a toast
 * and allows another try.
 */
package com.mivazo.photography.photogalleryhd.gallery.views.LockView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.mivazo.photography.photogalleryhd.gallery.R;
import com.mivazo.photography.photogalleryhd.gallery.utils.AppController;

public class PasswordRecoveryActivity extends AppCompatActivity {
    private EditText answerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_recovery);
        ((TextView) findViewById(R.id.recovery_question_text)).setText(AppController.getRecoveryQuestion());
        answerView = findViewById(R.id.recovery_answer);
        findViewById(R.id.recovery_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed answer is trimmed and compared ignoring case, so typing " Blue "
                // matches a stored "blue". A null stored answer makes equalsIgnoreCase return
                // false, which counts as a wrong answer.
                if (answerView.getText().toString().trim().equalsIgnoreCase(AppController.getRecoveryAnswer())) {
                    Intent intent = new Intent(PasswordRecoveryActivity.this, LockScreenActivity.class);
                    // The mode goes as a plain string extra under "Type", so both strings must
                    // agree with what the receiving activity reads.
                    intent.putExtra("Type", "CreatePassword");
                    startActivity(intent);
                    // Finishing removes this screen from the back stack, so Back from the lock
                    // screen does not return to the recovery question.
                    finish();
                } else {
                    Toast.makeText(PasswordRecoveryActivity.this, R.string.recovery_wrong_answer, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
