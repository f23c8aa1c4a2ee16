package com.cyrovio.cm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyrovio.cm.R;
import com.cyrovio.cm.data.AppComponents;
import com.cyrovio.cm.lib.toast.ToastUtils;

/**
 * The question screen with the stored question fixed: the right answer opens
 * Password_change_Activity for a new password, a wrong one changes nothing.
 */
public class Forgot_Activity extends Question_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText answerInput = findViewById(R.id.input_email);
        // Question_Activity fills in the stored answer; here it has to be typed.
        answerInput.setText("");
        questionSpinner.setEnabled(false);
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answerInput.getText().toString().trim().equalsIgnoreCase(AppComponents.appDatabase.getAnswer())) {
                    startActivity(new Intent(Forgot_Activity.this, Password_change_Activity.class));
                    finish();
                } else {
                    ToastUtils.error(Forgot_Activity.this, "Wrong answer").show();
                }
            }
        });
    }
}
