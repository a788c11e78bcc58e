package com.elnoren.mobile.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The plain form of a screen that is only opened: its title (the manifest label) and what it was
 * handed.
 */
public class PlainScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        ((TextView) findViewById(R.id.tvTitle)).setText(getTitle());
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvContent)).setText(describe(getIntent().getExtras()));
    }

    public static String describe(Bundle extras) {
        StringBuilder sb = new StringBuilder();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                sb.append(key).append(": ").append(value instanceof Bundle ? describe((Bundle) value) : value).append('\n');
            }
        }
        return sb.toString().trim();
    }
}
