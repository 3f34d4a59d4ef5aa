package com.dorletec.batteryrepairlife2018.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.dorletec.batteryrepairlife2018.R;
import com.skyfishjy.library.RippleBackground;

/**
 * Tapping the center image starts the RippleBackground's ripple. The local is final so the click
 * listener can capture it.
 */
public class RippleBackgroundActivity extends AppCompatActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ripple);

        final RippleBackground rippleBackground = findViewById(R.id.content);
        ImageView imageView = findViewById(R.id.centerImage);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                rippleBackground.startRippleAnimation();
            }
        });
    }
}
