/*
 * Full-screen instruction screen: on creation it shows the configured message, and it closes
 * itself on the first tap on its container.
 */
package com.evlanix.android;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.evlanix.android.util.AppConfig;

/**
 * One-time overlay explaining a screen's gestures, with the "instruction_msg" config text. A tap
 * anywhere closes it.
 */
public class InstructionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain both instruction_text and instruction_container, or the lookups
        // below return null and creation fails.
        setContentView(R.layout.activity_instruction);
        ((TextView) findViewById(R.id.instruction_text)).setText(AppConfig.getInstance().get("instruction_msg", ""));
        findViewById(R.id.instruction_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
