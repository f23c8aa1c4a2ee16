/*
 * Lets the user choose one of fifteen fixed security questions and type an answer, then saves both
 * and moves on. setupSpinner wraps questionList in an adapter that sets the text size and color.
 * When a question number other than "-1" is stored, onCreate preselects that question and fills in
 * the saved answer. The Next button is enabled only while the answer has non-blank text. Clicking
 * it stores the chosen position and the trimmed answer, then opens password setup if no password
 * exists yet, or the main screen otherwise, and closes this screen.
 */
package com.cyrovio.cm.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.cyrovio.cm.R;
import com.cyrovio.cm.data.AppComponents;

import java.util.ArrayList;
import java.util.List;

public class Question_Activity extends AppCompatActivity {

    AppCompatSpinner questionSpinner;
    /**
     * Order matters: the saved value is the spinner position, not the question text, so reordering
     * entries changes which question a saved number refers to.
     */
    List<String> questionList = new ArrayList<>();

    public void setupSpinner() {
        questionSpinner = findViewById(R.id.spinnerquestion);
        // The closed spinner shows 13sp white text, while dropdown rows get 13sp text with the row
        // layout's own color.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, questionList) {
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = ((TextView) view);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                return view;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView tv = ((TextView) view);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                tv.setTextColor(Color.WHITE);
                return view;
            }
        };
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionSpinner.setAdapter(spinnerAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Forgot Password");
        setSupportActionBar(toolbar);
        // Filled before setupSpinner so the adapter starts with all fifteen entries.
        questionList.add("What was your childhood nickname?");
        questionList.add("What is the name of your childhood bestfriend?");
        questionList.add("What is your oldest sibling's middle name?");
        questionList.add("What is the name of your first animal?");
        questionList.add("In what city or town was your first job?");
        questionList.add("What is your favorite color?");
        questionList.add("What is your favorite animal?");
        questionList.add("What is your favorite teacher?");
        questionList.add("What is your favorite movie?");
        questionList.add("What is your hometown?");
        questionList.add("What is your favorite bestfriend?");
        questionList.add("What is your computer password?");
        questionList.add("What is your phone number?");
        questionList.add("What is your nickname?");
        questionList.add("What is your favorite android game?");
        setupSpinner();
        // "-1" means no question is saved; otherwise the string is parsed as a position, so "3"
        // selects "What is the name of your first animal?".
        if (AppComponents.appDatabase.getQuestionNo().compareToIgnoreCase("-1") != 0) {
            questionSpinner.setSelection(Integer.parseInt(AppComponents.appDatabase.getQuestionNo()));
            ((EditText) findViewById(R.id.input_email)).setText(AppComponents.appDatabase.getAnswer());
        }
        ((EditText) findViewById(R.id.input_email)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Length is measured after trimming, so an answer of only spaces keeps the button
                // disabled; a disabled button is drawn at 0.7 alpha.
                int inputlength = s.toString().trim().length();
                findViewById(R.id.btn_next).setEnabled(inputlength > 0);
                (findViewById(R.id.btn_next)).setAlpha(inputlength > 0 ? 1.0f : 0.7f);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is stored as a decimal string, which the prefill step in onCreate
                // reads back with Integer.parseInt.
                AppComponents.appDatabase.setQuestionNo("" + questionSpinner.getSelectedItemPosition());
                AppComponents.appDatabase.setAnswer(((EditText) findViewById(R.id.input_email)).getText().toString().trim());
                // An empty stored password, ignoring surrounding whitespace, means first-time
                // setup, so the user goes on to create one; otherwise the main screen opens.
                startActivity(AppComponents.appDatabase.getPassword().trim().isEmpty() ? new Intent(Question_Activity.this, Password_change_Activity.class) : new Intent(Question_Activity.this, MainActivity.class));
                finish();
            }
        });
    }
}
