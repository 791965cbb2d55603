/*
 * Shows the announcement layout over a transparent window background and closes itself when its OK
 * button is tapped.
 */
package com.calvevia.sdk.annoucement;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calvevia.sdk.R;

public class AnnoucementActivity extends Activity {

    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the decor view's background lets whatever lies behind the activity show around
        // the layout.
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        setContentView(R.layout.jiuwan_sdk_announcement);

        okButton = findViewById(R.id.jiuwan_bt_agreement_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
